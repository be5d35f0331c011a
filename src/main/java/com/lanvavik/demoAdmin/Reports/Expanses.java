/*
 * Lists every expense record, highest no first, as a text block with date, time, amount, reason
 * and who recorded it. onCreateView inflates the layout and starts LoadDetails. The task's worker
 * step reads all EXPANSES rows into reports, and its main-thread step attaches a ReportAdapter or
 * shows the SQL error in a dialog.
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

public class Expanses extends Fragment {
    View view;
    ListView listView;
    ArrayList<String> reports = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_expanses, container, false);
        // listView is assigned on the next line, still before the task's onPostExecute, which is
        // posted to the main thread and so waits for this method to return.
        new LoadDetails().execute();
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
                String sql = "select expanseDate,expanseTime," +
                        "amount,reason,expanseBy from EXPANSES order by no desc";

                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();
                // Cleared on the worker thread before filling, so re-creating the view starts the
                // list afresh.
                reports.clear();
                while (rs.next()) {
                    // Columns are read by position in select order: 1 is the date, 2 the time, 3
                    // the amount, 4 the reason and 5 expanseBy.
                    String report =" Date  "+rs.getString(1)+ "\n"+
                            " Time  "+rs.getString(2)+ "\n" +
                            "..........................................................\n" +
                            " Amount      :    "+rs.getInt(3)+" \n" +
                            " Reason      :    "+rs.getString(4)+" \n" +
                            "..........................................................\n" +
                            " By :    "+rs.getString(5)+"\n";
                    reports.add(report);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // On an SQL failure, reports keeps whatever rows were added so far, and only the
                // error dialog is shown.
                return false;
            }
            return true;
        }
    }
}
