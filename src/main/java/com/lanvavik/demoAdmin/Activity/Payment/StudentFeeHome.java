/*
 * Starting point of fee collection. As soon as it opens, the screen launches StudentSearch for a
 * result with request code 100. A returned student's code, name and father details are copied into
 * studentModel. LoadStudent then fetches the phone number, image path, class and sms flag for that
 * student from STUDENT joined with CLASS, and shows the details in place of the search panel. The
 * pay button opens StudentFeeCollection with the filled studentModel. Any result other than a
 * successful search, including the return from fee collection, closes this screen.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Activity.Student.StudentSearch;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StudentFeeHome extends AppCompatActivity {

    LinearLayout mSearch, mContent, mSearchHolder;
    EditText mStudentName, mStudentPhone, mFatherName, mFatherPhone;
    ImageView mStudentImage;
    ProgressDialog dialog;
    Button mProceedToPay;
    /**
     * searchedStudent is only the raw search result; studentModel is the one instance filled here
     * and passed on, and it is reused across repeated searches.
     */
    StudentModel searchedStudent;
    StudentModel studentModel = new StudentModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fee_home);
        // The search is launched before the views are bound; its result arrives through
        // onActivityResult only after onCreate has finished, so init() has already run.
        startActivityForResult(new Intent(this,StudentSearch.class),100);
        init();
        setUpSearchListener();
        setUpProceedToPay();
        getSupportActionBar().setTitle("Fee Collection");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }
            if (id == R.id.info) {
                HelperFunction.showErrorDialog(this,"Information",getString(R.string.student_fee_home_screen));
            }
        }
        return true;
    }

    private void init() {
        mSearchHolder = (LinearLayout)findViewById(R.id.searchHolder);
        mStudentName = (EditText)findViewById(R.id.studentName);
        mStudentPhone = (EditText)findViewById(R.id.studentPhoneNo);
        mFatherName = (EditText)findViewById(R.id.fatherName);
        mFatherPhone = (EditText)findViewById(R.id.fatherPhoneNo);
        mStudentImage = (ImageView) findViewById(R.id.studentImage);
        dialog = new ProgressDialog(this);
        mContent = (LinearLayout)findViewById(R.id.content);
        mSearch = (LinearLayout)findViewById(R.id.searchContent);
        mProceedToPay =  (Button)findViewById(R.id.submit);

        // The screen starts in search mode, and the content panel appears only after a student
        // loads.
        mContent.setVisibility(View.GONE);
        mSearch.setVisibility(View.VISIBLE);
    }


    private void setUpSearchListener() {
        mSearchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentFeeHome.this,StudentSearch.class);
                // The same request code as the startup search, so a student picked here follows
                // the same load path.
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every other case ends this screen: a cancelled search, or the return from
        // StudentFeeCollection under request code 1, since 1 is not 100.
        if(requestCode == 100 && resultCode == RESULT_OK){
            searchedStudent = (StudentModel) data.getSerializableExtra("student");
            // Only these four fields are copied; the rest of studentModel is filled by LoadStudent
            // from the database.
            studentModel.setStudentCode(searchedStudent.getStudentCode());
            studentModel.setStudentName(searchedStudent.getStudentName());
            studentModel.setFatherName(searchedStudent.getFatherName());
            studentModel.setfPhoneNo(searchedStudent.getfPhoneNo());
            new LoadStudent().execute();
        }else{
            finish();
        }
    }

    private void setUpProceedToPay() {
        mProceedToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentFeeHome.this,StudentFeeCollection.class);
                // The student is passed under "student", the key that StudentFeeCollection reads.
                intent.putExtra("student",studentModel);
                // Because onActivityResult finishes this screen for request code 1, leaving fee
                // collection also leaves this screen.
                startActivityForResult(intent,1);
            }
        });
    }

    private class LoadStudent extends AsyncTask<Void,Void,Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Student Detail");
            dialog.setTitle("Please Wait");
            // This dialog is not made non-cancelable, unlike the ones on the other payment
            // screens.
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                // On failure the screen goes back to the search panel, so the user can tap it and
                // search again.
                mContent.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                HelperFunction.showErrorDialog(StudentFeeHome.this,"Error",error);
                return;
            }
            mContent.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.GONE);

            mStudentName.setText(studentModel.getStudentName());
            mStudentPhone.setText(studentModel.getsPhoneNo());
            mFatherName.setText(studentModel.getFatherName());
            mFatherPhone.setText(studentModel.getfPhoneNo());

            // The image is loaded only for a non-null, non-empty path; Picasso fetches it off the
            // UI thread and sets it into the view when ready.
            if (studentModel.getImagePath() != null && !studentModel.getImagePath().equals("")) {
                Picasso.get().load(studentModel.getImagePath()).into(mStudentImage);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The student is matched by code within the session's center, and the class is
                // joined by class name; only the first matching row is read.
                PreparedStatement statement = Database.getConnection().prepareStatement("select s.sPhoneNO,s.imagePath,c.className ,c.classCode,s.sms from STUDENT s,CLASS c where " +
                        "s.studentCode = ? and s.centercode = ? and c.className = s.className");
                statement.setString(1,searchedStudent.getStudentCode());
                statement.setString(2,Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                if(rs.next()){
                    String sPhoneNo = rs.getString(1);
                    String imagePath = rs.getString(2);
                    String className = rs.getString(3);
                    String classCode = rs.getString(4);
                    int sms = rs.getInt(5);

                    // These fields are set on the background thread, and onPostExecute reads them
                    // only after this method returns.
                    studentModel.setsPhoneNo(sPhoneNo);
                    studentModel.setImagePath(imagePath);
                    studentModel.setClassName(className);
                    studentModel.setClassCode(classCode);
                    studentModel.setSms(sms);
                }else{
                    // This message, and not an SQL one, is what the error dialog shows when the
                    // student has no matching row.
                    error = "No student found for the searched record";
                    return false;
                }
            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;

        }
    }
}
