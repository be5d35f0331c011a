/*
 * Shows today's unapproved class-cancellation requests and, once the user confirms one, approves
 * it, texts the requester and posts a batch notification. LoadAllRequest fills three parallel
 * lists (display text, phone and request number) that share one index per row, and the ListView
 * shows the display list. A tap opens a confirmation dialog. On confirm, the tapped index copies
 * the number, phone and text into fields that the CancelClass task reads in the background.
 * CancelClass runs its updates, lookup and insert with autocommit off. It commits at the end or
 * rolls back on an SQLException, and it closes the screen on success.
 */
package com.lanvavik.demoAdmin.Others;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class CancleClassRequest extends AppCompatActivity {


    ListView listView;
    ProgressDialog dialog;
    /**
     * no, allRequest and allPhone are parallel lists: entry i of each belongs to the same
     * CANCELCLASSREQUEST row, so they are always appended together.
     */
    ArrayList<Integer> no = new ArrayList<>();
    ArrayList<String> allRequest = new ArrayList<>();
    ArrayList<String> allPhone = new ArrayList<>();
    int chooseNo;
    String msg, choosePhone;
    CustomConfirmationDialog confirmationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_class_request);
        listView = (ListView) findViewById(R.id.list);
        dialog = new ProgressDialog(this);

        // Started before the listener is set, but no row can be tapped until onPostExecute
        // attaches the adapter, so the lists are filled by then.
        new LoadAllRequest().execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {


                confirmationDialog = new CustomConfirmationDialog(CancleClassRequest.this, "Cancel Class Request", "Approve Message ", new CustomConfirmationDialog.OnDialogCancleListener() {
                    @Override
                    public void onDialogCancle() {
                        confirmationDialog.dismiss();
                    }
                }, new CustomConfirmationDialog.OnDialogConfirmationListener() {
                    @Override
                    public void onDialogConfirm() {
                        // The chosen values are copied into fields before the task starts because
                        // CancelClass reads them from doInBackground.
                        confirmationDialog.dismiss();
                        chooseNo = no.get(i);
                        choosePhone = allPhone.get(i);
                        msg = allRequest.get(i);
                        new CancelClass().execute();
                    }
                });
                confirmationDialog.show();
            }
        });

        getSupportActionBar().setTitle("Class Cancellation Request");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_screen , menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home :
                finish();
                break;

            case R.id.info :
                HelperFunction.showErrorDialog(CancleClassRequest.this,"Information",getResources().getString(R.string.cancel_class_request));
                break;

        }

        return true;
    }

    private class LoadAllRequest extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(CancleClassRequest.this, "Error", error);
            } else {
                // The adapter is created only after loading succeeds and wraps allRequest
                // directly, so its rows line up with no and allPhone.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CancleClassRequest.this, android.R.layout.simple_list_item_1, allRequest);
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection con = Database.getConnection();
                // Only requests with approved = 0 whose createdOn equals
                // HelperFunction.getCurrentDate() are listed, so requests from earlier days do not
                // appear.
                PreparedStatement ps = con.prepareStatement("select message,teacher,sendString,no from CANCELCLASSREQUEST  where approved = 0 and createdOn=?");
                ps.setString(1, HelperFunction.getCurrentDate());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Display text is the teacher column, " : " and a line break, then the
                    // message; for example, teacher "T1" with message "Sick today" shows "T1 : "
                    // above "Sick today".
                    String req = rs.getString(2) + " : \n" + rs.getString(1);
                    allPhone.add(rs.getString(3));
                    allRequest.add(req);
                    no.add(rs.getInt(4));
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    private class CancelClass extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            // On failure the screen stays open with the SQL message; on success it closes.
            if (!aBoolean) {
                HelperFunction.showErrorDialog(CancleClassRequest.this, "Error", error);
            } else {
                 finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection con = null;
            try {
                con = Database.getConnection();
                // With autocommit off, the two updates and the insert take effect together at
                // commit, and the rollback in the catch discards all of them.
                con.setAutoCommit(false);
                PreparedStatement ps = con.prepareStatement("update CANCELCLASSREQUEST set approved = 1,approvedBy = ?  where no = ?");
                ps.setString(1, Session.getSession().getUserName());
                ps.setInt(2, chooseNo);
                ps.execute();
                // Texts the stored sendString number with the request text chosen when the user
                // confirmed.
                HelperFunction.SendSms(CancleClassRequest.this, null, choosePhone, msg);
                PreparedStatement ps1 = con.prepareStatement("update CANCLECLASS set approved = 1 where no = ?");
                ps1.setInt(1, chooseNo);
                ps1.execute();
                // The same no value keys both CANCELCLASSREQUEST and CANCLECLASS; the CANCLECLASS
                // row supplies the batch, teacher name and message for the notification.
                PreparedStatement ps2 = con.prepareStatement("select batchCode,teacherName,message from CANCLECLASS where no = ?");
                ps2.setInt(1, chooseNo);
                ResultSet rs = ps2.executeQuery();
                rs.next();
                String batchCode = rs.getString(1);
                String teacherName = rs.getString(2);
                String msg = rs.getString(3);
                // The teacher name from CANCLECLASS becomes createdby, and createdon and auxDate
                // both receive the current date.
                PreparedStatement ps3 = con.prepareStatement("insert into NOTIFICATION (notificationType,batchCode,message,createdby,createdon,auxDate) values (2,?,?,?,?,?)");
                ps3.setString(1, batchCode);
                ps3.setString(2, msg);
                ps3.setString(3, teacherName);
                ps3.setString(4, HelperFunction.getCurrentDate());
                ps3.setString(5, HelperFunction.getCurrentDate());

                ps3.execute();
                con.commit();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // con is null only when getConnection itself threw, so there is nothing to
                    // roll back; a failing rollback is only printed.
                    if (con != null) con.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                return false;
            }
            return true;
        }
    }
}
