/*
 * Shows, as a list, one fee summary per class, built from fee rows that reach their class through
 * BATCH and SUBJECT. onCreateView starts LoadDetails, inflates the layout and finds listView. The
 * task runs the grouped query on a worker thread and formats each row into reports. Back on the
 * main thread it either attaches a ReportAdapter over reports or shows the SQL error message in a
 * dialog.
 */
package com.lanvavik.demoAdmin.Reports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Adapter.ReportAdapter;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ClassWiseReport extends Fragment {
    View view;
    ListView listView;
    /**
     * Written only by doInBackground and read by onPostExecute after it returns; the clear before
     * the row loop keeps a new load from appending to an old one.
     */
    ArrayList<String> reports = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The task's result is delivered on the main thread, which is busy with this method, so
        // listView is set before onPostExecute can use it.
        new LoadDetails().execute();
        view = inflater.inflate(R.layout.fragment_class_wise_report, container, false);
        listView = view.findViewById(R.id.list);
        return view;
    }

    private class LoadDetails extends AsyncTask<Void,Void,Boolean> {
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                ReportAdapter adapter;
                adapter = new ReportAdapter(getContext(),reports);
                listView.setAdapter(adapter);
            }else {
                HelperFunction.showErrorDialog(getContext(),"Error",error);
            }
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection con = Database.getConnection();
                // Grouped by classCode, so every batch of every subject in a class adds to one
                // total. The count is of distinct students, however many fee rows each has.
                String sql = "select sum(amount) , " +
                        "c.className,count(distinct sf.studentcode) from STUDENTFEE sf, CLASS c,SUBJECT s, " +
                        "BATCH b " +
                        " where " +
                        " sf.batchCode  = b.batchCode " +
                        "and c.classCode = s.classCode  and " +
                          "s.subjectCode  = b.subjectCode " +
                        "and sf.void =0 " +
                        "group by c.classCode";
                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();
                reports.clear();
                while (rs.next()) {
                    int total = rs.getInt(1);
                    // Example: className Ten with a sum of 4200 and 7 distinct students gives a
                    // block headed Ten showing 7 enrolled and a total of 4200.
                    String report =" "+rs.getString(2)+ "\n" +
                            "..........................................................\n" +
                            " Total Student Enrolled      :    "+rs.getInt(3)+" \n" +
                            "..........................................................\n" +
                            " Total                                    :    "+total+"\n";
                    reports.add(report);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // Returning false skips the adapter and shows the stored message in the dialog
                // instead.
                return false;
            }
            return true;
        }
    }
}
