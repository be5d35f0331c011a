/*
 * Edits the about details of one teacher: subjects, qualification, experience and specialization,
 * stored in the TEACHER row whose teacherCode matches the TeacherModel passed in the intent. On
 * creation the views are bound, both buttons are wired, and LoadTeacherDetails fetches the row
 * into the four string fields and then into the text boxes. Update runs validate, which copies the
 * boxes into the same fields and starts UploadTeacherInfo only when all four are non-empty. Remove
 * starts RemoveTeacherDetails, which only clears the aboutAvail flag. All three tasks share one
 * ProgressDialog, and the upload and remove tasks close the screen on success.
 */
package com.lanvavik.demoAdmin.Others;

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

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateAboutTeacher extends AppCompatActivity {


    EditText mTeacherSubject;
    EditText mTeacherQualification;
    EditText mTeacherExperiance;
    EditText mTeacherSpecilization;


    /**
     * Supplied by the caller under the intent key "teacher". Every query keys on its teacherCode,
     * so this must be set before any task runs.
     */
    TeacherModel teacherModel;
    ProgressDialog dialog;
    Button updateButton;
    Button removeButton;
    /**
     * These four strings hand data between threads. The load task fills them for display, and
     * validate refills them from the boxes before the upload reads them.
     */
    String teacherSubject;

    String teacherQualification;
    String teacherExperiance;
    String teacherSpecilization;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_about_teacher);

        teacherModel= (TeacherModel) getIntent().getSerializableExtra("teacher");

        // init must run before the two button setups, because they attach listeners to the buttons
        // init looks up; calling them earlier would dereference null fields.
        init();
        setUpSubmitButton();
        setUpRemoveButton();
        new LoadTeacherDetails().execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update About Teacher");

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the menu's home item restarts HomeScreen in a
        // cleared task. Any other item id, such as R.id.info, falls through to return true and
        // does nothing here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;

            }
            case R.id.home:{
                Intent intent=new Intent(this,HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;

            }
        }

        return true;
    }



    /**
     * Removal starts as soon as the button is tapped, with no validation or confirmation step.
     */
    private void setUpRemoveButton() {
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RemoveTeacherDetails().execute();
            }
        });
    }

    private void init() {
        dialog=new ProgressDialog(this);
        mTeacherSubject= (EditText) findViewById(R.id.teacherSubjects);
        mTeacherQualification= (EditText) findViewById(R.id.teacherQualification);
        mTeacherExperiance= (EditText) findViewById(R.id.workExperiance);
       mTeacherSpecilization= (EditText) findViewById(R.id.teacherSpecilization);
        removeButton= (Button) findViewById(R.id.remove);
        updateButton= (Button) findViewById(R.id.submit);

    }
    private void setUpSubmitButton() {

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }


        });
    }

    /**
     * Every field is checked rather than stopping at the first empty one, so all empty boxes get
     * an error marker at once. The test is equals(""), so a box holding only spaces passes.
     * Example: subjects empty and experience " " gives a single error on subjects, and no upload
     * starts.
     */
    private void validate() {
        teacherSubject=mTeacherSubject.getText().toString();
        teacherQualification=mTeacherQualification.getText().toString();
        teacherExperiance=mTeacherExperiance.getText().toString();
        teacherSpecilization=mTeacherSpecilization.getText().toString();
        boolean validate=true;
        if (teacherSubject.equals("")){
            mTeacherSubject.setError("Teacher Subjects Cannot Be Empty");
            validate=false;
        }
        if (teacherSpecilization.equals("")){
            mTeacherSpecilization.setError("Teacher Specilization Cannot Be Empty");
            validate=false;
        }
        if (teacherExperiance.equals("")){
            mTeacherExperiance.setError("Teacher Experiance Cannot Be Empty");
            validate=false;
        }
        if (teacherQualification.equals("")){
            mTeacherQualification.setError("Teacher Qualification Cannot Be Empty");
            validate=false;
        }
        if (validate){
            new UploadTeacherInfo().execute();
        }
    }

    /**
     * Fetches the teacher's row and, on success, fills the four boxes. A missing row is reported
     * as an error instead of showing blank fields.
     */
    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean> {
        int errorCode;
        String error;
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
            if (!aBoolean){
                HelperFunction.showErrorDialog(UpdateAboutTeacher.this,"Error",error);
            }else {
                mTeacherExperiance.setText(teacherExperiance);
                mTeacherQualification.setText(teacherQualification);
                mTeacherSpecilization.setText(teacherSpecilization);
                mTeacherSubject.setText(teacherSubject);


            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Connection connection=Database.getConnection();
                PreparedStatement preparedStatement=connection.prepareStatement("select qualification,specilization,teacherSubjects,experiance " +
                        "from TEACHER  where teacherCode = ?");
                preparedStatement.setString(1,teacherModel.getTeacherCode());
                ResultSet resultSet=preparedStatement.executeQuery();
                // Column indices follow the SELECT order, which differs from the field order: 1 is
                // qualification, 2 specilization, 3 teacherSubjects and 4 experiance. Only the
                // first matching row is read.
                if (resultSet.next()){
                    teacherQualification=resultSet.getString(1);
                    teacherSpecilization=resultSet.getString(2);
                    teacherSubject=resultSet.getString(3);
                    teacherExperiance=resultSet.getString(4);
                }else {
                    error="Cannot Load Teacher Details. Please Try Again";
                    return false;
                }
            }catch (SQLException e){
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Writes the four validated fields back to the teacher's row and sets aboutAvail to 1.
     * Parameter indices 1 to 5 must match the placeholder order in the UPDATE text, not the field
     * order.
     */
    private class UploadTeacherInfo extends AsyncTask<Void,Void,Boolean> {
        int errorCode;
        String error;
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
            if (!aBoolean){
                HelperFunction.showErrorDialog(UpdateAboutTeacher.this,"Error",error);
            }else {
               HelperFunction.showToast(UpdateAboutTeacher.this,"Teacher Information updated successfully");
                finish();

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Connection connection=Database.getConnection();
                PreparedStatement preparedStatement=connection.prepareStatement("update TEACHER set qualification = ? ," +
                        "experiance = ? , specilization = ?,  teacherSubjects = ?,aboutAvail = 1 where teacherCode = ?");
                preparedStatement.setString(1,teacherQualification);
                preparedStatement.setString(2,teacherExperiance);
                preparedStatement.setString(3,teacherSpecilization);
                preparedStatement.setString(4,teacherSubject);
                preparedStatement.setString(5,teacherModel.getTeacherCode());
                // If no row has this teacherCode, the update changes nothing but raises no
                // SQLException, so the success toast is still shown.
                preparedStatement.execute();
            }catch (SQLException e){
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Sets aboutAvail to 0 for this teacher. The qualification and other columns keep their
     * values, and the load query does not filter on aboutAvail, so reopening the screen still
     * shows them.
     */
    private class RemoveTeacherDetails extends AsyncTask<Void,Void,Boolean> {
        int errorCode;
        String error;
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
            if (!aBoolean){
                HelperFunction.showErrorDialog(UpdateAboutTeacher.this,"Error",error);
            }else {
                HelperFunction.showToast(UpdateAboutTeacher.this,"Updated Successfully");
                finish();

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                Connection connection=Database.getConnection();
                PreparedStatement preparedStatement=connection.prepareStatement("update TEACHER set aboutAvail = 0 where teacherCode = ?");
                preparedStatement.setString(1,teacherModel.getTeacherCode());
                preparedStatement.execute();
            }catch (SQLException e){
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }

}
