/*
 * Edits one teacher batch link: its percentage, only when the teacher's pay type is 0, and the
 * batch description. onCreate reads the "teacher" and "teacher batch" extras, binds the views,
 * fills them from the batch and wires the update button. validate checks the fields and stores the
 * entered values in percentage and batchDescription; UpdateBatch then compares them with the batch
 * it received and writes only the changed values in one transaction. On success the screen closes,
 * and the list screen reloads when it resumes.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Models.TeacherBatchModel;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateTeacherModifyBatch extends AppCompatActivity {

    TeacherBatchModel batchModel;
    TeacherModel teacherModel;
    TextView mClassName,mSubjectName,mTVBatchDescription;
    EditText mPercentage,mBatchDescription;
    Button mUpdate;
    ProgressDialog dialog;
    LinearLayout mPercentageHolder;
    /**
     * Both are written by validate on the main thread and read by UpdateBatch, which starts only
     * after validate has set them.
     */
    int percentage;
    String batchDescription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_teacher_modify_batch);
        teacherModel = (TeacherModel) getIntent().getSerializableExtra("teacher");
        batchModel = (TeacherBatchModel) getIntent().getSerializableExtra("teacher batch");
        init();
        getInitialData();
        setUpdateListener();
        getSupportActionBar().setTitle("Modify Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init(){
        mClassName = (TextView) findViewById(R.id.className);
        mSubjectName = (TextView) findViewById(R.id.subjectName);
        mTVBatchDescription = (TextView) findViewById(R.id.tv_batchDescription);
        mBatchDescription = (EditText) findViewById(R.id.batchDescription);

        mPercentage = (EditText) findViewById(R.id.teacherPercentage);
        mPercentageHolder = (LinearLayout) findViewById(R.id.teacherPercentageHolder);
        mUpdate = (Button) findViewById(R.id.update);
        dialog = new ProgressDialog(this);
    }

    private void getInitialData(){
        mClassName.setText(batchModel.getClassName());
        mSubjectName.setText(batchModel.getSubjectName());
        mTVBatchDescription.setText(batchModel.getBatchDescription());
        mBatchDescription.setText(batchModel.getBatchDescription());
        // Only pay type 0 shows the percentage field, filled with the stored value (40 shows as
        // "40"); other pay types hide it and set "0", and validate and UpdateBatch then skip the
        // percentage.
        if(teacherModel.getPayType() == 0){
            mPercentageHolder.setVisibility(View.VISIBLE);
            mPercentage.setText(batchModel.getPercentage()+"");
        }else{
            mPercentageHolder.setVisibility(View.GONE);
            mPercentage.setText("0");
        }
    }

    private void setUpdateListener(){
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
    }

    private void validate(){
        String Percentage = mPercentage.getText().toString();
        // The description is read for every pay type, but the percentage text is checked only for
        // pay type 0.
        batchDescription = mBatchDescription.getText().toString();

       boolean valid = true;
        if(teacherModel.getPayType() == 0) {
            if (Percentage.equals("")) {
                mPercentage.setError("Please Enter Percentage");
                valid = false;

            } else {
                // Parsed as a float and then truncated toward zero: "12.7" becomes 12 and "-0.5"
                // becomes 0. Text that is no number, such as a lone ".", is refused.
                try {
                    percentage = (int) Float.parseFloat(Percentage);
                } catch (NumberFormatException e) {
                    mPercentage.setError("Please Enter Percentage");
                    valid = false;
                }
            }
        }

            // Only a completely empty text fails, so a description made only of spaces passes.
            if(batchDescription.equals("")){
                mBatchDescription.setError("Please Enter Batch Description");
                valid = false;
            }



        // valid collects every failure first, so both field errors can appear at once before
        // anything is saved.
        if(valid){
            new UpdateBatch().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the list screen there is no info case; any other item does nothing and still
        // returns true.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent i = new Intent(this, HomeScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                break;

        }
        return true;
    }

    /**
     * Writes only the edited values, with a progress dialog the user cannot cancel shown while it
     * runs.
     */
    private class UpdateBatch extends AsyncTask<Void,Void,Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Updating Record");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateTeacherModifyBatch.this,"Error",error);
                return;
            }else{
                HelperFunction.showToast(UpdateTeacherModifyBatch.this,"Batch Modified Successfully");
                // Closing returns to UpdateTeacherBatch, whose onResume reloads the list with the
                // new values.
                finish();
            }
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection = null;
            try{
                connection = Database.getConnection();
                // Auto-commit is off so both updates commit or roll back together.
                connection.setAutoCommit(false);

                if(teacherModel.getPayType() == 0) {
                    // An unchanged value sends no statement: a stored 40 and an entry of "40.9",
                    // truncated to 40, leave the table untouched.
                    if (batchModel.getPercentage() != percentage) {
                        // Rows match on teacher, batch and center with no deleted filter, so a
                        // soft-deleted link for the same pair changes as well.
                        PreparedStatement update = connection.prepareStatement("update TEACHERBATCH set percentage = ? where teacherCode = ? and batchCode = ? and centerCode  = ?");
                        update.setInt(1, percentage);
                        update.setString(2, teacherModel.getTeacherCode());
                        update.setString(3, batchModel.getBatchCode());
                        update.setString(4, Session.getSession().getCenterCode());
                        update.execute();
                    }
                }

                // When neither value changed, the commit runs with no statements and the task
                // still reports success.
                if(!batchModel.getBatchDescription().equals(batchDescription)){
                    // The filter includes teacherCode, so a batch whose teacher code no longer
                    // matches this teacher is left unchanged, with no error raised.
                    PreparedStatement update = connection.prepareStatement("update BATCH set batchdescription = ? where teacherCode = ? and batchCode =? and centercode = ?");
                    update.setString(1,batchDescription);
                    update.setString(2, teacherModel.getTeacherCode());
                    update.setString(3, batchModel.getBatchCode());
                    update.setString(4,Session.getSession().getCenterCode());
                    update.execute();
                }

                connection.commit();

            }catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // A failed rollback still returns false with the first error's message.
                    if (connection != null) connection.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            }
            return true;
        }
    }
}
