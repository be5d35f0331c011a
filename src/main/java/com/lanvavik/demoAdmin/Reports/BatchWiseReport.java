/*
 * Loads a per-batch fee summary from the database and shows it as a list. onCreateView starts
 * LoadDetails and inflates the layout. The task's worker-thread step runs one grouped query over
 * STUDENTFEE and BATCH and turns each result row into a text block in reports. Its main-thread
 * step then hands reports to a ReportAdapter on listView, or shows the SQL error text in a dialog
 * when the query failed. reports is the only state the two steps share.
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

/**
 * One text block per batch, giving the summed fee amount and the count of students with non-void
 * STUDENTFEE rows joined to BATCH.
 */
public class BatchWiseReport extends Fragment {
    View view;
    ListView listView;

    /**
     * Filled on the worker thread and read only after the task finishes; it is cleared at the
     * start of each load so a re-created view does not show rows twice.
     */
    ArrayList<String> reports = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starting the task before listView is assigned works because onPostExecute runs on the
        // main thread, so it cannot run until this method has returned.
        new LoadDetails().execute();

        view = inflater.inflate(R.layout.fragment_batch_wise_report, container, false);
        listView = view.findViewById(R.id.list);
        return view;
    }

    private class LoadDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // True only when the query and the row loop finished without an SQLException.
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
                // Grouped by batchCode. The count is of distinct non-null studentCodes, so one
                // student with two fee rows is counted once.
                String sql = "select sum(amount) , " +
                        "batchDescription," +
                        "count(distinct sf.studentCode) from STUDENTFEE sf, " +
                        " BATCH b " +
                        " where " +
                        " sf.batchCode  = b.batchCode " +
                        "and  sf.void =0 " +
                        "group by b.batchCode";
                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();
                reports.clear();

                while (rs.next()) {
                    int total = rs.getInt(1);
                    // Example: a batch described as B1 whose fee rows sum to 1500 from 3 students
                    // gives the lines B1, a dotted rule, the enrolled count 3, another rule and
                    // the total 1500.
                    String report =" "+rs.getString(2)+ "\n" +
                            "..........................................................\n" +
                            " Total Student Enrolled      :    "+rs.getInt(3)+" \n" +
                            "..........................................................\n" +
                            " Total                                    :    "+total+"\n";
                    reports.add(report);
                }
                rs.close();
                stmt.close();
                con.close();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // Returning false skips the adapter and shows the stored message in the error
                // dialog instead.
                return false;
            }
            return true;
        }
    }
}
