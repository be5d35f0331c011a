/*
 * Shows one soft-deleted student, found by the code passed in the launching intent, and lets the
 * user edit the details and restore the student into an active class. onCreate starts two
 * background loads: one reads the student row into studentModel and fills the form, and the other
 * reads active classes into allClass and builds the class spinner from them. Restore runs
 * validate, which copies the form into the string fields and picks cm from allClass by spinner
 * position. UpdateStudentInfo then writes those values back, clears the deleted flag and stores a
 * local log entry. All three tasks share one progress dialog.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DeletedStudentDetail extends AppCompatActivity {

    EditText  mStudentName,mStudentPhone,mFatherName,mFatherPhone;
    ImageView mStudentImage;
    Button deleteForever,restore;
    ProgressDialog  dialog;
    /**
     * Snapshot of the form taken by validate; UpdateStudentInfo reads these on its worker thread,
     * so they are set before that task is executed.
     */
    String studentCode , studentName , studentPhoneNo , fatherName , fatherPhoneNo;
    TextView mPreviousClass;
    Spinner mClassSpinner;

    /**
     * Class chosen in validate; its name and code are written to the student row on restore.
     */
    ClassModel cm;

    StudentModel studentModel;

    /**
     * Filled by LoadClassDetails and used as the spinner adapter's data, so spinner position N is
     * entry N of this list.
     */
    ArrayList<ClassModel> allClass = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deleted_student_detail);

        // Key of the student to show, put under "student" by the list screen; it is the only
        // lookup key used for the row.
        studentCode = getIntent().getStringExtra("student");
        init();
        setUpRestoreButton();
        // Both loads show the shared dialog but fill different views: this one the form and image,
        // the next one the class spinner.
        new LoadStudentDetails().execute();
        new LoadClassDetails().execute();

        getSupportActionBar().setTitle("Restore Student");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen and the info item shows a help text dialog; every item
        // is reported as handled by returning true.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.info:
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.deleted_student_screen));

        }
        return true;
    }

    private void init(){
        mStudentName = (EditText)findViewById(R.id.studentName);
        mStudentPhone = (EditText)findViewById(R.id.studentPhoneNo);
        mFatherName = (EditText)findViewById(R.id.fatherName);
        mFatherPhone = (EditText)findViewById(R.id.fatherPhoneNo);
        mStudentImage = (ImageView)findViewById(R.id.studentImage);
        mPreviousClass = (TextView)findViewById(R.id.previousClass);
        mClassSpinner = (Spinner)findViewById(R.id.classSpinner);
        deleteForever = (Button)findViewById(R.id.deleteForever);
        restore = (Button)findViewById(R.id.restore);

        dialog = new ProgressDialog(this);
    }

    private void setUpRestoreButton(){
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    /**
     * Copies the form into fields, resolves the chosen class, then checks each field, marking
     * every failing one with an error instead of stopping at the first, and starts the update only
     * if all of them pass.
     */
    private void validate(){


        studentName = mStudentName.getText().toString();
        studentPhoneNo = mStudentPhone.getText().toString();


        fatherName = mFatherName.getText().toString();
        fatherPhoneNo = mFatherPhone.getText().toString();

        // Spinner positions match indexes in allClass because the spinner adapter is built from
        // that list. Restore only becomes clickable after the list has loaded successfully; with
        // no active class nothing is selected.
        if(mClassSpinner.getSelectedItemPosition() == -1)
        {
            HelperFunction.showToast(this,"Please Select a Class");
            return;
        }
        cm = allClass.get(mClassSpinner.getSelectedItemPosition());


        boolean valid = true;

        // Only an exactly empty name fails; a name made of spaces passes.
        if(studentName.equals(""))
        {
            mStudentName.setError("Please Enter Student Name");
            valid = false;
        }

        // Length is the only check: "98765" fails, while any ten characters pass, digits or not.
        if(studentPhoneNo.length()!=10)
        {
            mStudentPhone.setError("Please Enter Valid 10 digit no");
            valid = false;
        }

        if(fatherName.equals(""))
        {
            mFatherName.setError("Please Enter Teacher Name");
            valid = false;
        }

        if(fatherPhoneNo.length()!=10)
        {
            mFatherPhone.setError("Please Enter Valid 10 digit no");
            valid = false;
        }

        if(valid)
            new UpdateStudentInfo().execute();


    }

    /**
     * Restores the student with one UPDATE that sets the edited fields, the chosen class and
     * deleted = 0 on the row matching studentCode. onPostExecute then shows either the driver's
     * message or a success dialog.
     */
    private class UpdateStudentInfo extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Loading Student Detail");
            dialog.setTitle("Please Wait");
            dialog.show();

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            // On failure the form keeps its edits, so the user can press restore again.
            if(!aBoolean)
            {
                HelperFunction.showErrorDialog(DeletedStudentDetail.this,"Error",error);
                return;
            }

            HelperFunction.showErrorDialog(DeletedStudentDetail.this,"Update Successful","Student record is updated successfully. " +
                    "Continue to update student batch");

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                PreparedStatement ps = Database.getConnection().prepareStatement("update STUDENT set studentName = ? ," +
                        "fatherName = ?,sPhoneno = ?,fPhoneno = ?,deleted = 0 , className = ?, classCode = ?  where studentCode = ?");

                ps.setString(1,studentName);
                ps.setString(2,fatherName);
                ps.setString(3,studentPhoneNo);
                ps.setString(4,fatherPhoneNo);
                ps.setString(5,cm.getClassName());
                ps.setString(6,cm.getClassCode());

                ps.setString(7,studentCode);

                ps.execute();

                // Reached only if the update returned without throwing, so a failed update leaves
                // no log entry.
                LocalDatabaseConnection.InsertLog(DeletedStudentDetail.this," "+studentName + " is restored in class "+cm.getClassName());

            } catch (SQLException e) {
                // Kept for onPostExecute, which shows it on the UI thread.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }

    /**
     * Loads every class whose deleted flag is 0 into allClass and binds it to the spinner. The
     * restore and delete buttons stay disabled until this succeeds, so validate can rely on
     * allClass matching the spinner.
     */
    private class LoadClassDetails extends AsyncTask<Void,Void,Boolean>{

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();

            restore.setEnabled(false);
            deleteForever.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            if(!aBoolean)
            {
                HelperFunction.showErrorDialog(DeletedStudentDetail.this,"Error",error);
                return;
            }

            // The adapter is given allClass itself, so spinner positions index straight into it.
            ClassAdapter adapter = new ClassAdapter(DeletedStudentDetail.this,allClass);
            mClassSpinner.setAdapter(adapter);


            // Re-enabled only on success; after a failure both buttons stay disabled.
            restore.setEnabled(true);
            deleteForever.setEnabled(true);



        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            ResultSet rs;
            try {
                PreparedStatement ps = Database.getConnection().prepareStatement("select classCode,className from CLASS where deleted = 0");
                rs = ps.executeQuery();

                // Emptied before filling so the list holds only this query's rows.
                allClass.clear();

                while (rs.next())
                {
                    ClassModel c = new ClassModel();
                    String classCode = rs.getString(1);
                    String className = rs.getString(2);

                    c.setClassCode(classCode);
                    c.setClassName(className);

                    allClass.add(c);

                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }

    /**
     * Reads the row for studentCode into studentModel and copies it into the form, showing the
     * current class name as plain text beside the spinner. A missing row is reported as "No Record
     * Found".
     */
    private class LoadStudentDetails extends AsyncTask<Void,Void,Boolean> {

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

            if(!aBoolean)
            {
                HelperFunction.showErrorDialog(DeletedStudentDetail.this,"Error",error);
                return;
            }

            mStudentName.setText(studentModel.getStudentName());
            mStudentPhone.setText(studentModel.getsPhoneNo());
            mFatherName.setText(studentModel.getFatherName());
            mFatherPhone.setText(studentModel.getfPhoneNo());
            mPreviousClass.setText(studentModel.getClassName());

            // A null or empty path shows the bundled person image; otherwise Picasso loads the
            // path and falls back to the same image if loading fails.
            if(studentModel.getImagePath()==null || studentModel.getImagePath().equals(""))
            {
                mStudentImage.setImageResource(R.drawable.person);
            }
            else
            {
                Picasso.get().load(studentModel.getImagePath()).error(R.drawable.person).into(mStudentImage);
            }



        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                PreparedStatement ps = Database.getConnection().prepareStatement("select " +
                        "no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,imagePath,className, " +
                        "centercode,sms,deleted, classcode from STUDENT where studentCode = ? ");

                ps.setString(1,studentCode);

                ResultSet rs = ps.executeQuery();



                // Only the first matching row is read. studentModel stays unset when nothing
                // matches, and onPostExecute reads it only after a true result.
                if(rs.next())
                {
                    studentModel = new StudentModel();

                    // Columns are read by position, so these indexes follow the order of the
                    // SELECT list.
                    int no = rs.getInt(1);
                    String studentCode = rs.getString(2);
                    String studentName = rs.getString(3);
                    String fatherName = rs.getString(4);
                    String sPhoneNo = rs.getString(5);
                    String fPhoneNo = rs.getString(6);
                    String imagePath = rs.getString(7);
                    String className = rs.getString(8);
                    String centerCode = rs.getString(9);
                    int sms = rs.getInt(10);
                    rs.getInt(11);
                    String classCode = rs.getString(12);

                    studentModel.setNo(no);
                    studentModel.setStudentCode(studentCode);
                    studentModel.setStudentName(studentName);
                    studentModel.setFatherName(fatherName);
                    studentModel.setsPhoneNo(sPhoneNo);
                    studentModel.setfPhoneNo(fPhoneNo);
                    studentModel.setImagePath(imagePath);
                    studentModel.setClassName(className);
                    studentModel.setCenterCode(centerCode);
                    studentModel.setSms(sms);
                    studentModel.setClassCode(classCode);

                }
                else
                {
                    error = "No Record Found";
                    return false;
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
