/*
 * Posts a cancellation notice for all classes and can text it to student phone numbers. On submit,
 * the message text and checkbox state are read into fields. A message shorter than 20 characters
 * is flagged on the field; otherwise the CancelClass task runs. In the background it inserts one
 * CANCLECLASS row with "NA" for teacher id, teacher name and batch code. Then, if the box was
 * ticked, it sends the message plus the user name to each distinct sPhoneNo in STUDENT. The screen
 * closes on success.
 */
package com.lanvavik.demoAdmin.Others;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CancleClassScreen extends AppCompatActivity {

    EditText mMsg;
    Button mSubmit;
    ProgressDialog dialog;
    String msg;
    CheckBox sendToStudent;
    /**
     * Written on every submit, before validation, and read by the background task.
     */
    boolean send = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_class_screen);
        init();
        setUpSubmitListener();
        getSupportActionBar().setTitle("Cancle All Classes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setUpSubmitListener() {

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msg = mMsg.getText().toString();
                // Both values are captured on the UI thread before validation, so send is
                // refreshed even when the message is rejected.
                send = sendToStudent.isChecked();
                // The error is shown on the field rather than in a toast; exactly 20 characters is
                // accepted.
                if (msg.length() < 20) {
                    mMsg.setError("Message should be of atleast 20 character");
                } else {
                    new CancelClass().execute();
                }
            }
        });

    }

    /**
     * Must run before setUpSubmitListener, which uses mSubmit, mMsg and sendToStudent.
     */
    private void init() {
        mMsg = (EditText) findViewById(R.id.msg);
        mSubmit = (Button) findViewById(R.id.submit);
        dialog = new ProgressDialog(this);
        sendToStudent = (CheckBox) findViewById(R.id.sentToStudent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Toolbar home restarts HomeScreen on a cleared task stack, up only finishes, and info
            // shows help text; the method returns true for any item.
            case R.id.home: {
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.info:{
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.cancel_all_class));
                break;
            }
        }
        return true;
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
            // Failure keeps the screen open with the SQL message; success closes it.
            if (!aBoolean) {
                HelperFunction.showErrorDialog(CancleClassScreen.this, "Error", error);
            } else {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection con = Database.getConnection();
                PreparedStatement ps = con.prepareStatement("insert into CANCLECLASS (teacherId,teacherName,message,date,batchCode) values (?,?,?,?,?)");
                // The literal "NA" is written for teacherId, teacherName and batchCode, while the
                // message and date come from the form and the current date.
                ps.setString(1, "NA");
                ps.setString(2, "NA");
                ps.setString(3, msg);
                ps.setString(4, HelperFunction.getCurrentDate());
                ps.setString(5, "NA");
                ps.execute();
                if (send) {
                    // distinct collapses repeated phone numbers, so a number shared by several
                    // students receives one SMS.
                    PreparedStatement ps1 = con.prepareStatement("select distinct (sPhoneNo) from STUDENT ");
                    ResultSet rs = ps1.executeQuery();
                    while (rs.next()) {
                        // The SMS body is the typed text, a newline, two spaces and the logged-in
                        // user name.
                        String message = msg + "\n  " + Session.getSession().getUserName();
                        HelperFunction.SendSms(CancleClassScreen.this, con, rs.getString(1), message);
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
