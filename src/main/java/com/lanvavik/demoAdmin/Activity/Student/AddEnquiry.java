/*
 * Records a student enquiry in the ENQUIRY table and can text it to a chosen teacher. onCreate
 * disables submit and starts LoadTeacherDetails, which reads the non-deleted teachers. On success
 * it puts a blank entry first, binds the spinner and enables submit, so an enquiry cannot be sent
 * before the teacher list exists. validate checks the fields and starts UploadEnquiry. That task
 * inserts the row and writes a local log. On success it texts the selected teacher unless the
 * blank entry is chosen, and then closes.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.TeacherAdapter;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AddEnquiry extends AppCompatActivity {

    EditText mStudentName;
    EditText mStudentPhone;
    EditText mEnquiry;
    Button mSubmit;
    ProgressDialog dialog;
    String studentName;
    String studentPhone;
    String enquiry;
    Spinner mTeacherSpinner;
    boolean isTeacherDetailLoaded = false;
    /**
     * Rebuilt on each load; the spinner adapter is built over this same list, so a spinner
     * position is also an index into it.
     */
    ArrayList<TeacherModel> allTeacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_enquiry);

        init();
        setUpSubmitListener();
        getSupportActionBar().setTitle("Student Enquiry");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stays disabled if the teacher load fails, so in that case the user only sees the error
        // dialog and cannot submit.
        mSubmit.setEnabled(false);
        new LoadTeacherDetails().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
        }
        else if (id == R.id.home){
            Intent intent = new Intent(this, HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
        else if (id == R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.add_student_enquiry));
        }

        return true;

    }

    private void init() {

        mStudentName = (EditText)findViewById(R.id.studentName);
        mStudentPhone = (EditText)findViewById(R.id.phoneNo);
        mEnquiry = (EditText)findViewById(R.id.enquiry);
        mSubmit = (Button)findViewById(R.id.submit);
        mTeacherSpinner = (Spinner)findViewById(R.id.teacherSpinner);
        dialog = new ProgressDialog(this);
    }

    private void setUpSubmitListener() {

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    /**
     * Unlike a stop-at-first check, every test runs, so all invalid fields show their errors
     * together.
     */
    private void validate(){

        studentName = mStudentName.getText().toString();
        studentPhone = mStudentPhone.getText().toString();
        enquiry = mEnquiry.getText().toString();

        boolean isValid = true;

        if (studentName.equals("")){
            mStudentName.setError("Please enter Student Name");
            isValid = false;
        }

        // The empty check is also covered by the length test; for example, a nine-character entry
        // gets the same message.
        if (studentPhone.equals("") || studentPhone.length() != 10){
            mStudentPhone.setError("Please enter Student Phone");
            isValid = false;
        }

        if (enquiry.equals("")){
            mEnquiry.setError("Please enter Enquiry");
            isValid = false;
        }

        if (!isValid){
            return;
        }
        // The field values were copied into studentName, studentPhone and enquiry above, and the
        // background task reads those copies.
        new UploadEnquiry().execute();
    }

    private class UploadEnquiry extends AsyncTask<Void,Void,Boolean>{

        String error = "";
        int errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Uploading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            if (!aBoolean){
                HelperFunction.showErrorDialog(AddEnquiry.this,"Error",error);
            }
            else {
                // position 0 is the empty "no teacher" entry
                int selectedTearcher = mTeacherSpinner.getSelectedItemPosition();
                // Position 0 means no teacher is chosen, so no SMS is sent. For example, position
                // 2 reads allTeacher.get(2), the second loaded teacher, because of the placeholder
                // at 0.
                if (selectedTearcher > 0){
                    TeacherModel teacherModel = allTeacher.get(selectedTearcher);
                    // Sent only after the insert has succeeded, on the UI thread, with no
                    // connection passed.
                    HelperFunction.SendSms(AddEnquiry.this,null,teacherModel.getPhoneNo(),"New Enquiry : "+enquiry);
                }
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // The center code and creator come from Session.getSession() at upload time.
                String query = "insert into ENQUIRY (studentName,enquiry,phoneNo,centerCode,createdby) values (?,?,?,?,?)";

                Connection connection = Database.getConnection();
                // A null connection is treated as a network failure with a fixed message, and
                // errorCode stays 0.
                if (connection == null){
                    error = "Cannot Establish Connection. Please check your internet  connection and try again!!!";
                    return false;
                }
                PreparedStatement statement = connection.prepareStatement(query);
                statement.setString(1,studentName);
                statement.setString(2,enquiry);
                statement.setString(3,studentPhone);
                statement.setString(4,Session.getSession().getCenterCode());
                statement.setString(5,Session.getSession().getUserName());
                statement.execute();

                // Logged only after the insert succeeds. The log text carries the enquiry text,
                // not the student's name.
                LocalDatabaseConnection.InsertLog(AddEnquiry.this,
                        " new enquiry added for " + enquiry);
            } catch (SQLException e) {

                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{

        int errorCode = 0 ;
        String error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isTeacherDetailLoaded = false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            isTeacherDetailLoaded = true;

            if (!aBoolean){
                // The title includes errorCode, so a null connection shows "Error : 0".
                HelperFunction.showErrorDialog(AddEnquiry.this,
                        "Error : "+errorCode,error);

            } else {

                // The default TeacherModel at index 0 is the empty choice that onPostExecute of
                // UploadEnquiry skips.
                allTeacher.add(0,new TeacherModel());
                TeacherAdapter teacherAdapter =
                        new TeacherAdapter(AddEnquiry.this,allTeacher);
                mTeacherSpinner.setAdapter(teacherAdapter);
                mSubmit.setEnabled(true);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {


            // A fresh list is made before the query, so if an SQLException occurs, any rows
            // already read stay in a list that is never bound.
            allTeacher = new ArrayList<>();
            try {

                // Only rows with deleted = 0 are offered as teachers.
                String query = "select teacherCode,teacherName,phoneNo from TEACHER where deleted  = 0";

                Connection connection = Database.getConnection();
                if (connection == null){
                    error = "Cannot Establish Connection. Please check your internet  connection and try again!!!";
                    return false;
                }
                PreparedStatement statement = connection.prepareStatement(query);

                ResultSet resultSet = statement.executeQuery();

                while(resultSet.next()){
                    TeacherModel teacherModel = new TeacherModel();
                    teacherModel.setTeacherCode(resultSet.getString(1));
                    teacherModel.setTeacherName(resultSet.getString(2));
                    teacherModel.setPhoneNo(resultSet.getString(3));

                    allTeacher.add(teacherModel);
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
