/*
 * Lets the user post a cancellation notice for one batch and optionally text it to the students in
 * that batch. The batch code arrives as the "batch code" intent extra. On submit, the message is
 * checked for a minimum length. If it passes, the message text and checkbox state are copied into
 * fields that the LoadStudents task reads on a background thread. That task first inserts one
 * NOTIFICATION row; only when the checkbox was ticked does it send an SMS to each phone number of
 * the enrolled students. The screen closes on success.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Information.StudentInfo;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class CancelClassBatchScreen extends AppCompatActivity {

    ListView listView;
    ProgressDialog dialog;
    ArrayList<StudentModel> allStudent = new ArrayList<>();
    StudentInfo.StudentClick studentClick;
    View view;
    String batchCode;
    EditText mMessage;
    Button mSubmit;
    CheckBox sentToStudent;
    /**
     * msg and send are taken in onClick so the background task reads fixed values and never reads
     * the views itself.
     */
    String msg;
    boolean send;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_class_batch_screen);
        listView = (ListView) findViewById(R.id.list);
        dialog = new ProgressDialog(this);
        mMessage = (EditText) findViewById(R.id.msg);
        mSubmit = (Button) findViewById(R.id.submit);
        sentToStudent = (CheckBox) findViewById(R.id.sentToStudent);
        // Read once here and reused by both statements in LoadStudents.
        batchCode = getIntent().getStringExtra("batch code");
        setUpSubmitListener();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cancel Batch Class");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.info:{
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.cancel_batch_class));
                break;
            }
        }
        return true;
    }

    private void setUpSubmitListener() {

        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                msg = mMessage.getText().toString();

                // A 19-character message is rejected with a toast, while 20 or more starts the
                // task; spaces count toward the length.
                if (msg.length() < 20) {
                    Toast.makeText(CancelClassBatchScreen.this, "Please Enter Atleast 20 character Long Message", Toast.LENGTH_SHORT).show();
                } else {
                    // Read only after validation passes, so a rejected submit leaves the previous
                    // send value as it was.
                    send = sentToStudent.isChecked();
                    new LoadStudents().execute();
                }

            }
        });

    }

    private class LoadStudents extends AsyncTask<Void, Void, Boolean> {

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
            // On failure the screen stays open with the SQL message so the user can submit again;
            // on success it closes.
            if (!aBoolean) {
                HelperFunction.showErrorDialog(CancelClassBatchScreen.this, "Error", error);
            } else {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection con = Database.getConnection();

                // The notification is written before any SMS, so it is stored whether or not
                // students are texted.
                PreparedStatement ps = con.prepareStatement("insert into NOTIFICATION (notificationType,batchCode,message,createdby,createdon) values (2,?,?,?,?)");
                ps.setString(1, batchCode);
                ps.setString(2, msg);
                ps.setString(3, Session.getSession().getUserName());
                ps.setString(4, HelperFunction.getCurrentDate());
                ps.execute();

                if (send) {
                    // Joins STUDENTBATCH to STUDENT so only students whose enrollment in this
                    // batch has deleted = 0 are texted.
                    PreparedStatement ps1 = con.prepareStatement("select s.sPhoneNO from  STUDENT s, STUDENTBATCH sb where sb.studentCode = s.studentCode and sb.deleted = 0 and sb.batchCode = ?");
                    ps1.setString(1, batchCode);
                    ResultSet rs = ps1.executeQuery();
                    while (rs.next()) {
                        // Each SMS is the typed message, a newline, two spaces and the sender's
                        // user name; for example, "Class is off today" from user "admin" is sent
                        // as that text followed by a line holding "  admin".
                        String message = msg + "\n  " + Session.getSession().getUserName();
                        HelperFunction.SendSms(CancelClassBatchScreen.this, con, rs.getString(1), message);
                    }

                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }


    }
}
