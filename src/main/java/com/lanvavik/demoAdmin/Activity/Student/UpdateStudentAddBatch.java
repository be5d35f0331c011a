/*
 * Assigns an existing student to more batches. On create it loads, in the background, the center's
 * undeleted subjects for the student's class and the batches of those subjects. It then prunes
 * subjects with no batch and seeds the holder layout with one editable subject/batch row. The
 * floating button appends more rows, and each row's close button removes that row. Submit collects
 * the rows, stopping if a discounted row lacks a reason, and a second task inserts one
 * STUDENTBATCH row per entry in a single transaction before closing the screen. Both tasks share
 * one progress dialog.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.CustomView.CustomBatchDayView;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.CustomView.CustomStudentSubjectView;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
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

public class UpdateStudentAddBatch extends AppCompatActivity{
    /**
     * Deserialized from the "student" extra; its class code scopes both queries, and its code and
     * name are used during upload.
     */
    StudentModel studentModel;
    FloatingActionButton addBatch;
    LinearLayout mBatchHolder;
    Button mSubmit;
    ProgressDialog dialog;
    /**
     * Snapshot of the row views taken at submit time; UploadData reads it from the background
     * thread.
     */
    ArrayList<CustomStudentSubjectView> batches = new ArrayList<>();
    ArrayList<ClassModel> allClasses = new ArrayList<>();
    ArrayList<SubjectModel> allSubjects = new ArrayList<>();
    /**
     * LoadDetails replaces these lists with new instances, and the current references are passed
     * to each row view when it is built.
     */
    ArrayList<BatchModel> allBatches = new ArrayList<>();

    ArrayList<SubjectModel> selectedSubject = new ArrayList<>();
    ArrayList<BatchModel> selectedBatch = new ArrayList<>();
    CustomInfromationDialog informationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student_add_batch);
        studentModel = (StudentModel)getIntent().getSerializableExtra("student");

        init();
        // The load starts before the listeners are attached, but its results reach the UI thread
        // only after onCreate returns, so the views they touch already exist.
        new LoadDetails().execute();
        setUpAddBatchListener();
        setUpSubmitListener();

        getSupportActionBar().setTitle("Add Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent i = new Intent(UpdateStudentAddBatch.this, HomeScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                return true;

        }
        return true;
    }
    private void init(){
        addBatch = (FloatingActionButton)findViewById(R.id.addBatch);
        mBatchHolder = (LinearLayout)findViewById(R.id.batchHolder);
        mSubmit = (Button)findViewById(R.id.submit);
        dialog  = new ProgressDialog(this);
    }
    private void setUpAddBatchListener(){
        addBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each new row gets the pruned subject and batch lists; the close callback
                // captures this row, so only it is removed.
                final CustomStudentSubjectView subjectView = new CustomStudentSubjectView(UpdateStudentAddBatch.this
                        ,allSubjects,allBatches);
                mBatchHolder.addView(subjectView);
                subjectView.bindCloseListener(new CustomBatchDayView.CloseClick() {
                    @Override
                    public void onCloseClick() {
                        mBatchHolder.removeView(subjectView);
                    }
                });
            }
        });

    }
    private void setUpSubmitListener(){
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt on each press so rows from an earlier submit are not uploaded twice.
                batches.clear();

                int count = mBatchHolder.getChildCount();
                for(int i =0 ;i<count;i++){
                    // Every child of the holder is assumed to be a CustomStudentSubjectView; both
                    // code paths that add children add only that type.
                    CustomStudentSubjectView v = (CustomStudentSubjectView)mBatchHolder.getChildAt(i);
                    // A discounted row with an empty reason aborts the whole submit with no
                    // message and no upload, even though earlier rows were already added to
                    // batches.
                    if(v.hadDiscount()){
                        String s = v.getDiscountReason();
                        if(s.length() == 0 || s == null)
                            return;
                    }
                    batches.add(v);
                }

                // With zero rows the task still runs, commits an empty transaction and closes the
                // screen.
                new UploadData().execute();
            }
        });
    }

    /**
     * Also serves as the confirmation listener for the "nothing found" dialog, whose confirm
     * closes the activity.
     */
    private class LoadDetails extends AsyncTask<Void,Void,Boolean> implements CustomInfromationDialog.OnDialogConfirmationListener{
        String error;
        int errorId;
        Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Loading Batch");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            dialog.dismiss();
            if(!isSuccess){
                HelperFunction.showErrorDialog(UpdateStudentAddBatch.this,"Error : "+errorId,error);
                return;
            }
            else{
                // Subjects are checked before batches, so when both are missing only the subject
                // message appears; in either case the screen waits on the dialog's confirm.
                if(allSubjects.size()<1){
                    informationDialog = new CustomInfromationDialog(UpdateStudentAddBatch.this,"No Subject Found",
                            "Please Add Subject Before Add Student",this);
                    informationDialog.show();
                    return;
                }else if(allBatches.size()<1){
                    informationDialog = new CustomInfromationDialog(UpdateStudentAddBatch.this,"No Batch Found",
                            "Please Add Batch Before Add Student",this);
                    informationDialog.show();
                    return;
                }
                // Pruning runs before the first row is built, so rows never offer a subject
                // without a batch.
                filterData();
                // Clears any existing rows so exactly one starting row is present after a load.
                mBatchHolder.removeAllViews();
                final CustomStudentSubjectView s= new CustomStudentSubjectView(UpdateStudentAddBatch.this
                        ,allSubjects,allBatches);
                mBatchHolder.addView(s);
                s.bindCloseListener(new CustomBatchDayView.CloseClick() {
                    @Override
                    public void onCloseClick() {
                        mBatchHolder.removeView(s);
                    }
                });
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Fresh lists on each run; they are filled on the background thread and read on the UI
            // thread only after onPostExecute.
            allClasses = new ArrayList<>();
            allSubjects = new ArrayList<>();
            allBatches = new ArrayList<>();
            try{
                Connection connection  = Database.getConnection();
                // Scoped to the session's center and the student's class, skipping soft-deleted
                // subjects.
                PreparedStatement prepared = connection.prepareStatement("select subjectName,subjectCode,classCode,batchFee,feeType" +
                        " from SUBJECT where centerCode = ? and classCode = ? and deleted = 0");
                prepared.setString(1,Session.getSession().getCenterCode());
                prepared.setString(2,studentModel.getClassCode());
                String subjectName,subjectCode,classCode;
                int batchFee,feeType;

                ResultSet rs = prepared.executeQuery();
                while (rs.next()){
                    subjectName = rs.getString(1);
                    subjectCode = rs.getString(2);
                    classCode = rs.getString(3);
                    batchFee = rs.getInt(4);
                    feeType = rs.getInt(5);
                    SubjectModel model = new SubjectModel();

                    model.setSubjectName(subjectName);
                    model.setSubjectCode(subjectCode);
                    model.setClassCode(classCode);
                    model.setBatchFee(batchFee);
                    model.setFeeType(feeType);

                    allSubjects.add(model);
                }

                // The right outer join keeps batches with no matching teacher, whose teacher name
                // then comes back null; the subquery limits results to subjects of the student's
                // class.
                prepared = connection.prepareStatement("select b.batchCode,b.batchDescription,b.subjectCode,t.teacherName from " +
                        "TEACHER t right OUTER JOIN BATCH b  ON t.teachercode = b.teacherCode where b.centerCode = ? " +
                        "and b.subjectCode in (select subjectcode from SUBJECT where classCode = ? )  and b.deleted = 0");
                prepared.setString(1,Session.getSession().getCenterCode());
                prepared.setString(2,studentModel.getClassCode());



                rs = prepared.executeQuery();
                while (rs.next()){
                    String batchCode = rs.getString(1);
                    String batchDescrition =rs.getString(2);
                    String subjectCode1 = rs.getString(3);
                    String teacherName = rs.getString(4);
                    // Example: a batch described "Morning" with no teacher becomes "(NA)
                    // Morning"; the teacher field holds the name, not a code.
                    if(teacherName == null)
                        teacherName = "NA";

                    BatchModel model = new BatchModel();
                    model.setBatchCode(batchCode);
                    model.setBatchDescription("("+teacherName+")   "+batchDescrition);
                    model.setSubjectCode(subjectCode1);
                    model.setTeacherCode(teacherName);
                    allBatches.add(model);
                }

            }catch (SQLException e){
                // Only SQLException is caught; the message and vendor code feed the error dialog
                // and its title.
                error = e.getMessage();
                errorId = e.getErrorCode();
                return false;
            }
            return true;
        }

        @Override
        public void onDialogConfirm() {
            finish();
        }
    }

    /**
     * Builds selectedSubject from subjects whose class code matches, then selectedBatch from
     * batches whose subject is among those.
     */
    private void filterData(String classCode){
        selectedSubject  = new ArrayList<>();
        selectedBatch = new ArrayList<>();
        int limit  = allSubjects.size();

        ArrayList<String>subCode  =new ArrayList<>();
        for(int i = 0;i<limit;i++){
            SubjectModel model = allSubjects.get(i);
            if(model.getClassCode().equals(classCode)){
                selectedSubject.add(model);
                subCode.add(model.getSubjectCode());
            }
        }
        limit = allBatches.size();
        for(int i =0;i<limit;i++){
            BatchModel model = allBatches.get(i);
            if(subCode.contains(model.getSubjectCode())){
                this.selectedBatch.add(model);
            }
        }
    }

    // Drops subjects that have no batch and classes that have no remaining subject
    private void filterData(){
        // Collects the subject code of each batch; duplicates are harmless because the list is
        // only searched with contains.
        ArrayList<String>subCode = new ArrayList<>();
        for(int i =0;i<allBatches.size();i++){
            BatchModel m = allBatches.get(i);
            subCode.add(m.getSubjectCode());
        }
        ArrayList<String>classCode = new ArrayList<>();
        for(int i  = 0;i<allSubjects.size();i++){
            SubjectModel m = allSubjects.get(i);
            if(subCode.contains(m.getSubjectCode())){
                classCode.add(m.getClassCode());
            }
            else{
                // Removing shifts later items left, so i steps back to re-check the same index.
                // Example: subjects [A,B,C] with batches only for A and C: at i=1 B is removed, i
                // becomes 0, the loop raises it to 1 and checks C.
                allSubjects.remove(i);
                i--;
            }
        }
        // Same in-place removal pattern for classes whose code has no kept subject.
        for(int i =0;i<allClasses.size();i++){
            ClassModel m = allClasses.get(i);
            if(!classCode.contains(m.getClassCode())){
                allClasses.remove(i);
                i--;
            }
        }

    }
    private class UploadData extends AsyncTask<Void,Integer,Boolean>{
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Uploading Student Data");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // On failure the screen stays open with its rows intact so the user can submit again;
            // on success it closes.
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateStudentAddBatch.this,"Error : "+errorCode,error);
                return;
            }else{
               finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection = null;
            try{
                connection = Database.getConnection();
                // Auto-commit is off, so all rows for this student are inserted together or, on an
                // SQLException, rolled back together.
                connection.setAutoCommit(false);
                // The server computes the next payment date as the joining date plus 15 days with
                // date_add; joiningDate and paidTill both take the row's joining date, and advance
                // is fixed at 'N'.
                PreparedStatement statement = connection.prepareStatement("insert into STUDENTBATCH (studentcode,batchCode," +
                        "fee,batchFee,discount,discountreason,balance,FEETYPE,NEXTPAYMENTDATE,centercode,joiningDate,paidTill,advance) " +
                        "values(?,?,?,?,?,?,?,?,date_add(?,interval 15 DAY),?,?,?,'N')");

                for(int i =0; i<batches.size();i++){
                    CustomStudentSubjectView v = batches.get(i);
                    String batchCode  = v.getBatchCode();
                    int fee = v.getFee();
                    int batchFee = v.getBatchFee();
                    int discount = v.getDiscount();
                    String reason = v.getDiscountReason();
                    int feeType = v.getFeeType();
                    String joiningDate = v.getJoiningDate();
                    // Clears the previous row's bindings before all twelve placeholders are bound
                    // again.
                    statement.clearParameters();
                    statement.setString(1,studentModel.getStudentCode());
                    statement.setString(2,batchCode);
                    statement.setInt(3,fee);
                    statement.setInt(4,batchFee);
                    statement.setInt(5,discount);
                    statement.setString(6,reason);
                    // Balance starts at zero for fee type 0 and at the full fee otherwise; for
                    // example, fee 500 with fee type 1 stores a balance of 500.
                    if(feeType == 0)
                        statement.setInt(7,0);
                    else
                        statement.setInt(7,fee);
                    statement.setInt(8,feeType);
                    statement.setString(9,joiningDate);
                    statement.setString(10,Session.getSession().getCenterCode());
                    statement.setString(11,joiningDate);
                    statement.setString(12,joiningDate);
                    statement.execute();

                    // The local log entry is written right after each insert, separately from the
                    // server transaction, so commit and rollback do not cover it.
                    LocalDatabaseConnection.InsertLog(UpdateStudentAddBatch.this,studentModel.getStudentName()+" joined "+batchCode);

                    // A second log line is added only for rows with a positive discount.
                    if(discount>0){
                        LocalDatabaseConnection.InsertLog(UpdateStudentAddBatch.this," "+discount+" is given to "+studentModel.getStudentName());

                    }
                }

                // Committed only after every row has been inserted.
                connection.commit();
            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // A failed rollback is swallowed; in both cases the task reports failure with the
                // original insert error.
                try {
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
