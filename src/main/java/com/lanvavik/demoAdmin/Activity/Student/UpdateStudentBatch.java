/*
 * Lists the batches a student is enrolled in at the session's center, and lets an admin open, add
 * or remove one. The student arrives as a serializable intent extra. Each onResume runs
 * LoadStudentBatch, which queries the database off the main thread into its own list and then
 * swaps those rows into allBatch, the list the adapter shows. Row clicks open the batch editing
 * screen with the batch and student codes, and the floating button opens the add-batch screen with
 * the whole student. A delete click stores the row in deleteBatch and shows the confirmation
 * dialog; confirming runs DeleteBatch, which works on that stored row.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.UpdateStudentBatchAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.Models.StudentBatchModel;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class UpdateStudentBatch extends AppCompatActivity {

    /**
     * The adapter holds this same list object (see init), so loads and deletes must change its
     * contents rather than assign a new list, or the adapter would keep showing the old rows.
     */
    ArrayList<StudentBatchModel>allBatch = new ArrayList<>();
    String studentCode;
    LinearLayout noItem;
    String OTP = "";
    RelativeLayout content;
    CustomConfirmationDialog confirmationDialog;
    ListView list;
    ProgressDialog dialog;
    StudentModel studentModel;
    UpdateStudentBatchAdapter adapter;
    FloatingActionButton addBatch;
    /**
     * Row chosen for deletion. The adapter's delete callback sets it before the confirmation
     * dialog opens, and DeleteBatch reads it, so it must be set before that task starts.
     */
    StudentBatchModel deleteBatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student_batch);
        studentModel = (StudentModel) getIntent().getSerializableExtra("student");
        // With no student extra the screen closes at once, and the return keeps init and the
        // action bar setup from running.
        if(studentModel == null){
            finish();
            return;
        }
        init();
        setUpAddBatchListener();
        getSupportActionBar().setTitle("Student Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar up arrow and only closes this screen. R.id.home is
        // the app's own item from home_option_menu, which starts HomeScreen in a fresh task with
        // every activity above it cleared.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.home:
                Intent intent = new Intent(this,HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;

        }

        // Every item is reported as handled, including ids that neither case matches.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the add or edit screens reloads the list with
        // their changes.
        new LoadStudentBatch().execute();
    }

    private void init(){
        list = (ListView)findViewById(R.id.list);
        content = (RelativeLayout)findViewById(R.id.content);
        noItem = (LinearLayout)findViewById(R.id.noItem);
        dialog = new ProgressDialog(this);
        addBatch = (FloatingActionButton)findViewById(R.id.addBatch);
        allBatch = new ArrayList<>();
        adapter = new UpdateStudentBatchAdapter(this,allBatch);
        list.setAdapter(adapter);
        adapter.bindBatchClick(new UpdateStudentBatchAdapter.BatchClick() {
            @Override
            public void onBatchClick(StudentBatchModel model) {
                Intent intent = new Intent(UpdateStudentBatch.this,UpdateStudentUpdateBatch.class);
                // Only codes are passed here, because the editing screen reads both as string
                // extras.
                intent.putExtra("batch",model.getBatchCode());
                intent.putExtra("student",studentModel.getStudentCode());
                startActivity(intent);
            }
        });

        adapter.bindBatchDeleteClick(new UpdateStudentBatchAdapter.BatchDeleteClick() {
            @Override
            public void onBatchDelete(StudentBatchModel model) {
                // confirmationDialog is assigned further down in init, but this callback only runs
                // on a row click, after init has finished.
                deleteBatch = model;
                confirmationDialog.show();
            }
        });


        confirmationDialog = new CustomConfirmationDialog(this,
                "Delete Student" ,
                "Do you want to delete student. This action cannot be undone." ,
                new CustomConfirmationDialog.OnDialogCancleListener() {
                    @Override
                    public void onDialogCancle() {
                        confirmationDialog.dismiss();
                    }
                },
                new CustomConfirmationDialog.OnDialogConfirmationListener() {
                    @Override
                    public void onDialogConfirm() {
                        // The confirmation dialog closes before the task starts, so DeleteBatch's
                        // progress dialog is the only one on screen.
                        confirmationDialog.dismiss();
            new DeleteBatch().execute();

                    }
                });
    }


    private void setUpAddBatchListener(){
        addBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpdateStudentBatch.this,UpdateStudentAddBatch.class);
                // The add screen receives the whole StudentModel as a serializable extra, unlike
                // the edit screen, which gets only codes.
                intent.putExtra("student",studentModel);
                startActivity(intent);
            }
        });
    }

    private void sendOTP(){
        // four-digit code in the range 1000..9998
        int otp = new SecureRandom().nextInt(8999) + 1000;
        String msg = "OTP for removing you from "+deleteBatch.getBatchDescription()+" is : "+otp;
        OTP = otp+"";
        HelperFunction.SendSms(this,null,studentModel.getfPhoneNo(),msg);


    }
    /**
     * Soft-deletes the chosen enrollment and the student's fee rows for that batch in one
     * transaction, then drops the row from allBatch.
     */
    private class DeleteBatch extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Deleting Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // On failure the list is not refreshed and the SQL error message is shown.
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateStudentBatch.this,"Error",error);
                return;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection = null;
            try {
                connection = Database.getConnection();
                // With auto-commit off, the two updates commit together. If either one throws, the
                // catch rolls back, so neither row is changed.
                connection.setAutoCommit(false);
                // Matches the enrollment by the row number from the load query, limited to the
                // session's center. The row stays in the table with deleted = 1, which the load
                // query filters out.
                PreparedStatement statement = connection.prepareStatement("update STUDENTBATCH set deleted = 1 where no = ? and centercode = ?");
                statement.setInt(1,deleteBatch.getNo());
                statement.setString(2 , Session.getSession().getCenterCode());
                statement.execute();

                // Fee rows are matched by student and batch code rather than by row number, so
                // every fee row for that pair is flagged.
                PreparedStatement feeStmt = connection.prepareStatement("update STUDENTFEE set deleted = 1 where studentCode = ? and  batchCode = ?");
                feeStmt.setString(1,studentModel.getStudentCode());
                feeStmt.setString(2,deleteBatch.getBatchCode());
                feeStmt.execute();

                allBatch.remove(deleteBatch);
                connection.commit();
                // Auto-commit is turned back on after the commit, so later statements on this
                // connection commit one at a time again.
                connection.setAutoCommit(true);
                // The log entry is written only after the commit has succeeded.
                LocalDatabaseConnection.InsertLog(UpdateStudentBatch.this," "+ studentModel.getStudentName()+ " is removed  from "+deleteBatch.getBatchDescription()    );
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // If the rollback itself fails, the task still returns false, and error keeps the
                // message from the first exception, not from the rollback.
                try {
                    if(connection != null){
                        connection.rollback();
                    }
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Fetches the student's active batches into loadedBatch off the main thread; onPostExecute
     * copies them into allBatch.
     */
    private class LoadStudentBatch extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        /**
         * Each task instance gets a fresh list, so every resume starts from empty.
         */
        ArrayList<StudentBatchModel> loadedBatch = new ArrayList<>();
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
            // On failure allBatch keeps its previous rows, and the empty or content toggle is
            // skipped.
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateStudentBatch.this,"Error",error);
                return;
            }
            // Cleared first because this task runs on every resume; otherwise each return to
            // the screen would append duplicates. Done here, on the thread that lays out the list.
            allBatch.clear();
            allBatch.addAll(loadedBatch);

            // An empty result shows the noItem layout instead of the list container.
            if(allBatch.size() == 0 ){
                noItem.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
            }else{
                noItem.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Joins the enrollment to its batch, subject and class to get display names. It
                // returns only rows with deleted = 0 for this student and center, so soft-deleted
                // enrollments drop out.
                PreparedStatement statement = Database.getConnection().prepareStatement("select c.className,s.subjectName,b.batchDescription,b.batchCode,t.no from STUDENTBATCH t,CLASS c,SUBJECT s,BATCH b where t.batchCode = b.batchCode and b.subjectCode = s.subjectCode and c.classCode = s.classCode and t.studentCode = ? and t.centerCode = ? and  t.deleted = 0");
                statement.setString(1,studentModel.getStudentCode());
                statement.setString(2 , Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                while (rs.next()){
                    String className = rs.getString(1);
                    String subjectname = rs.getString(2);
                    String batchDescription = rs.getString(3);
                    String batchCode = rs.getString(4);
                    // t.no is the row key that DeleteBatch later uses to mark this enrollment
                    // deleted.
                    int no = rs.getInt(5);
                    StudentBatchModel model = new StudentBatchModel();
                    model.setClassName(className);
                    model.setSubjectName(subjectname);
                    model.setBatchDescription(batchDescription);
                    model.setBatchCode(batchCode);
                    // The student code is copied from this screen's student and is not read from
                    // the query.
                    model.setStudentCode(studentModel.getStudentCode());
                    model.setNo(no);
                    loadedBatch.add(model);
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
