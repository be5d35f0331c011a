/*
 * Shows a payment summary per teacher in a list. onCreateView starts a background query and
 * inflates the layout. The query groups TEACHERPAYMENT rows by teacher, for teachers not marked
 * deleted, and each group becomes one preformatted text block that ReportAdapter displays. The
 * shared reports list is filled on the background thread and handed to the adapter on the UI
 * thread once the query succeeds; on an SQLException the message appears in an error dialog
 * instead.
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

public class TeacherWiseReport extends Fragment {
    ListView listView;
    View view;
    /**
     * Holds one formatted string per teacher and is rebuilt on every load.
     */
    ArrayList<String> reports = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The task starts before listView is assigned, but onPostExecute runs on the UI thread
        // only after onCreateView has returned, so listView is set by the time the adapter is
        // attached.
        new LoadDetails().execute();
        view = inflater.inflate(R.layout.fragment_batch_wise_report, container, false);
        listView = (ListView)view.findViewById(R.id.list);
        return view;
    }
    private class LoadDetails extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                HelperFunction.showErrorDialog(getContext(), "Error", error);
            } else {
                ReportAdapter adapter = new ReportAdapter(getContext(),reports);
                listView.setAdapter(adapter);

            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection connection = Database.getConnection();
                // Because of the inner join, a teacher with no payment rows gets no entry;
                // sum(amount) and count(*) give the total paid and the number of payments for each
                // teacherCode.
                PreparedStatement statement = connection.prepareStatement(" select teacherName, phoneNo ,  sum(amount), count(*) from TEACHER t, TEACHERPAYMENT tp where " +
                        "t.deleted = 0 and t.teacherCode =  tp.teacherCode group by t.teacherCode");

                ResultSet resultSet = statement.executeQuery();
                // The list is cleared before reading so that a repeated load does not append a
                // second copy of each teacher.
                reports.clear();
                while (resultSet.next()) {
                    String teacherName = resultSet.getString(1);
                    String phoneNo  = resultSet.getString(2);
                    int totalAmount = resultSet.getInt(3);
                    // For a teacher with 3 payments totalling 4500, the block holds the name,
                    // "Phone No :" and the number, a dotted rule, "Total Transaction : 3", another
                    // rule and "Total : 4500".
                    String report = " "+teacherName + "\n Phone No : "+phoneNo
                            + "\n..........................................................\n Total Transaction     :    "
                            +resultSet.getInt(4)
                            + " \n..........................................................\n Total                            :    "
                    + totalAmount+"\n";
                    reports.add(report);
                }

            } catch (SQLException e) {
                // errorCode is stored, but only the message reaches the dialog.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;

        }
    }
}
