/*
 * Shows one registration record passed in the launching intent and lets the user dial the student
 * or father, forward the record to the add-student screen, or mark it deleted in the registration
 * database. onCreate reads the record and four connection settings from the intent before init
 * fills the views and the listeners are attached, so those extras must be present at launch.
 * Delete runs a background task that connects with those settings, then closes the screen on
 * success or shows the SQL error message on failure. AddStudent receives the same record and
 * settings unchanged.
 */
package com.lanvavik.demoAdmin.Register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.Student.AddStudent;
import com.lanvavik.demoAdmin.Models.RegisterStudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.RegistrationDatabase;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RegisterDetails extends AppCompatActivity {

    TextView date,time,studentName,fatherName,studentPhone,fatherPhone,location;
    Button submit,delete;
    ProgressDialog dialog;
    RegisterStudentModel model;
    Intent parentIntent;
    /**
     * Connection settings taken from the launching intent, used by the delete task and forwarded
     * to AddStudent.
     */
    String host,db,user,pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_details);

        parentIntent = getIntent();
        // The "student" extra must hold a RegisterStudentModel, because init calls getters on
        // model and would throw if it were null.
        model = (RegisterStudentModel) parentIntent.getSerializableExtra("student");
        host = parentIntent.getStringExtra("host");
        db = parentIntent.getStringExtra("db");
        user = parentIntent.getStringExtra("user");
        pass = parentIntent.getStringExtra("pass");

        // init has to run first, since the setUp methods attach listeners to views that init looks
        // up.
        init();
        setUpSubmitListener();
        setUpDeleteListener();
        setUpCallStudent();
        setUpCallParent();

        getSupportActionBar().setTitle("Registration Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.info: {
                // The info item reuses the error dialog helper to show a fixed explanatory text.
                HelperFunction.showErrorDialog(RegisterDetails.this,"Information",getResources().getString(R.string.registered_student_detail));
                break;
            }
        }

        // True is returned for every item, including ids not handled above, so the selection is
        // always reported as consumed.
        return true;
    }

    private void setUpDeleteListener() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                new DeleteRegistration().execute();
            }
        });
    }

    private void setUpSubmitListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes on the record and the same connection settings so the next screen can
                // work with this registration.
                Intent intent = new Intent(RegisterDetails.this, AddStudent.class);
                intent.putExtra("student", model);
                intent.putExtra("host", host);
                intent.putExtra("db", db);
                intent.putExtra("user", user);
                intent.putExtra("pass", pass);
                startActivity(intent);
            }
        });
    }


    private void setUpCallStudent() {
        studentPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.setData(Uri.parse("tel:"+model.getStudentPhone()));
                startActivity(intent);
            }
        });
    }

    private void setUpCallParent() {
        fatherPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+model.getFatherPhone()));
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the views and copies each model field into its view; called once from onCreate, after
     * model is set.
     */
    private void init() {

        dialog = new ProgressDialog(this);

        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        studentName = (TextView) findViewById(R.id.studentName);
        fatherName = (TextView) findViewById(R.id.fatherName);
        studentPhone = (TextView) findViewById(R.id.studentPhoneNo);
        fatherPhone = (TextView) findViewById(R.id.fatherPhoneNo);
        location = (TextView) findViewById(R.id.location);
        submit = (Button) findViewById(R.id.submit);
        delete = (Button) findViewById(R.id.delete);

        date.setText(model.getRegisterDate());
        time.setText(model.getRegisterTime());
        studentName.setText(model.getStudentName());
        fatherName.setText(model.getFatherName());
        studentPhone.setText(model.getStudentPhone());
        fatherPhone.setText(model.getFatherPhone());
        location.setText(model.getLocation());
    }

    /**
     * Runs the delete off the main thread; the non-cancelable progress dialog keeps the screen
     * blocked until onPostExecute.
     */
    private class DeleteRegistration extends AsyncTask<Void,Void,Boolean> {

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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // False means doInBackground caught an SQLException and error holds its message; true
            // closes this screen and returns to the previous one.
            if(result == false) {
                HelperFunction.showErrorDialog(RegisterDetails.this,"Error",error);
            }
            else {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try
            {
                Connection conn= RegistrationDatabase.getConnection(host,db,user,pass);
                // Soft delete: the row is only flagged as deleted
                String sql = "update register set deleted = 1 where no = ?";
                PreparedStatement statement = conn.prepareStatement(sql);
                // The record's no column value identifies the single row to flag.
                statement.setInt(1,model.getNo());
                statement.execute();
            }
            catch (SQLException se)
            {
                error = se.getMessage();
                // errorCode is recorded here, but only error is shown to the user.
                errorCode = se.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
