/*
 * Lists the batches linked to one teacher at the session's center, and lets the user open a batch
 * for editing, add a batch, or remove one after confirming a code sent by SMS. LoadTeacherBatch
 * fills the shared allBatch list on a background thread and the adapter displays it; it runs on
 * every onResume once init has built the views. A removal stores the chosen row in deleteBatch and
 * the sent code in OTP, and the dialog's verify listener checks the typed code against OTP before
 * starting DeleteBatch. DeleteBatch marks the link deleted, unassigns the batch and flags its fee
 * rows in one transaction.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanvavik.demoAdmin.Activity.Batch.AddBatch;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.UpdateTeacherBatchAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomOTPDialog;
import com.lanvavik.demoAdmin.Models.TeacherBatchModel;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class UpdateTeacherBatch extends AppCompatActivity {

    /**
     * The adapter is built on the list that init assigns here, so the tasks clear, fill and remove
     * rows in this same instance and then call notifyDataSetChanged.
     */
    ArrayList<TeacherBatchModel> allBatch = new ArrayList<>();
    ListView list;
    RelativeLayout content;
    LinearLayout noItem;
    UpdateTeacherBatchAdapter adapter;
    String teacherCode;
    ProgressDialog dialog;
    FloatingActionButton addBatch;
    /**
     * Read from the "teacher" extra: init passes its pay type to the adapter, sendOTP texts its
     * phone number and DeleteBatch uses its teacher code, so a missing extra makes init throw a
     * NullPointerException.
     */
    TeacherModel teacherModel = null;
    CustomOTPDialog otpDialog;
    /**
     * Holds the code from the latest sendOTP call; the verify listener accepts only an exact
     * string match with it.
     */
    String OTP = "";
    /**
     * The row picked for removal; sendOTP builds the SMS text from it and DeleteBatch takes its
     * row number and batch code.
     */
    TeacherBatchModel deleteBatch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_teacher_batch);
        teacherCode = getIntent().getStringExtra("teacher code");
        teacherModel = (TeacherModel) getIntent().getSerializableExtra("teacher");
        // A missing or empty "teacher code" ends setup here: init never runs, so dialog stays
        // null, onResume loads nothing and the title is never set.
        if(teacherCode == null)
            return;
        if(teacherCode.equals(""))
            return;
        init();
        setUpAddBatchListener();
        getSupportActionBar().setTitle("Teacher Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so that changes made in AddBatch or UpdateTeacherModifyBatch
        // show when the user returns here. Nothing loads when onCreate returned before init().
        if(dialog != null)
            new LoadTeacherBatch().execute();
    }

    private void init(){
        list = (ListView) findViewById(R.id.list);
        content = (RelativeLayout) findViewById(R.id.content);
        noItem = (LinearLayout) findViewById(R.id.noItem);
        dialog = new ProgressDialog(this);
        addBatch = (FloatingActionButton) findViewById(R.id.addBatch);
        otpDialog = new CustomOTPDialog(this, android.R.style.Theme_Light_NoTitleBar);
        allBatch = new ArrayList<>();
        // The teacher's pay type goes to the adapter along with the list.
        adapter = new UpdateTeacherBatchAdapter(UpdateTeacherBatch.this,allBatch,teacherModel.getPayType());
        list.setAdapter(adapter);

         adapter.bindBatchClick(new UpdateTeacherBatchAdapter.BatchClick() {
             @Override
             public void onBatchClick(TeacherBatchModel batch) {
                 // Opens the edit screen with both the tapped row and the teacher; edits there
                 // show here through the reload in onResume.
                 Intent i = new Intent(UpdateTeacherBatch.this, UpdateTeacherModifyBatch.class);
                 i.putExtra("teacher batch",batch);
                 i.putExtra("teacher", teacherModel);
                 startActivity(i);
             }
         });

         adapter.bindBatchDeleteClick(new UpdateTeacherBatchAdapter.BatchDeleteClick() {
             @Override
             public void onBatchDelete(TeacherBatchModel deleteBatch) {
                 // The row has to be stored before sendOTP, because the SMS text reads its batch
                 // description.
                 UpdateTeacherBatch.this.deleteBatch = deleteBatch;
                 sendOTP();
                 otpDialog.show();
                 UpdateTeacherBatch.this.deleteBatch = deleteBatch;
             }
         });

                otpDialog.bindCancelButtonListener(new CustomOTPDialog.Cancle() {
            @Override
            public void onCancel() {
                otpDialog.dismiss();
            }
        });

        otpDialog.bindResendListener(new CustomOTPDialog.ResendOTP() {
            @Override
            public void resendOTP() {
            }
        });

        otpDialog.bindVerifyListener(new CustomOTPDialog.Verify() {
            @Override
            public void onVerify(String OTP) {
                // On a match the dialog closes and DeleteBatch removes whichever row deleteBatch
                // holds; on a mismatch only a toast appears and the dialog stays open for another
                // attempt.
                if(OTP.equals(UpdateTeacherBatch.this.OTP)) {
                    otpDialog.dismiss();
                    HelperFunction.showToast(UpdateTeacherBatch.this,"OTP Verified");
                    new DeleteBatch().execute();
                }else
                    HelperFunction.showToast(UpdateTeacherBatch.this,"OTP Not verified");
            }
        });

    }

    private void setUpAddBatchListener(){
        addBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddBatch gets the teacher; any batch added there appears when onResume reloads
                // the list.
                Intent i = new Intent(UpdateTeacherBatch.this, AddBatch.class);
                i.putExtra("teacher", teacherModel);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar up arrow and only closes this screen, while
        // R.id.home is the menu's own item; every item returns true.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent i = new Intent(this, HomeScreen.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so HomeScreen becomes
                // the only activity in the task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                break;
            case R.id.info:
                HelperFunction.showErrorDialog(UpdateTeacherBatch.this,"Information",getResources().getString(R.string.update_teacher_update_batch));
                break;

        }
        return true;
    }

    /**
     * Each call draws a fresh code and overwrites OTP, so only the code in the latest SMS passes
     * verification.
     */
    private void sendOTP(){

        // four-digit code between 1000 and 9998
        int otp = new SecureRandom().nextInt(8999) + 1000;
        // The text names the batch from deleteBatch and includes the code, for example "OTP for
        // removing you from Morning Batch is : 4821. ...".
        String message  = "OTP for removing you from "+deleteBatch.getBatchDescription()+" is : " + otp + ". Please note that , all the due payment from this batch will be lost.";
        OTP = otp+"";
        HelperFunction.SendSms(UpdateTeacherBatch.this,null,teacherModel.getPhoneNo(),message);
    }

    /**
     * Runs the list query off the main thread while a progress dialog the user cannot cancel
     * blocks the screen.
     */
    private class LoadTeacherBatch extends AsyncTask<Void,Void,Boolean>{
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
            // On failure the error dialog shows and the return skips both the visibility switch
            // and the adapter refresh.
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateTeacherBatch.this,"Error",error);
                return;
            }else{
                // An empty result shows the noItem panel and hides the list; otherwise the
                // reverse.
                if(allBatch.size() == 0){
                    noItem.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }else{
                    noItem.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                // Joins TEACHERBATCH to BATCH, SUBJECT and CLASS to get class and subject names,
                // keeping only this teacher's rows at the session's center that are not marked
                // deleted.
                PreparedStatement teacherBatches = Database.getConnection().prepareStatement("select t.no,t.teacherCode,t.percentage,c.className,s.subjectName,b.batchDescription,b.batchCode from TEACHERBATCH t,CLASS c,SUBJECT s,BATCH b where t.batchCode = b.batchCode and b.subjectCode = s.subjectCode and c.classCode = s.classCode and t.teacherCode = ? and t.centerCode = ? and  t.deleted = 0");
                teacherBatches.setString(1,teacherCode);
                teacherBatches.setString(2, Session.getSession().getCenterCode());
                ResultSet resultSet = teacherBatches.executeQuery();
                // Clearing happens only after the query has succeeded, so a failure while querying
                // leaves the previous rows in the list.
                allBatch.clear();
                while (resultSet.next()){
                    int no = resultSet.getInt(1);
                    // Column 2 is skipped; each model takes teacherCode from the field, which
                    // equals the filter value anyway.
                    int percent = resultSet.getInt(3);
                    String className = resultSet.getString(4);
                    String subjectName = resultSet.getString(5);
                    String batchDescription = resultSet.getString(6);
                    String batchCode = resultSet.getString(7);

                    TeacherBatchModel batch = new TeacherBatchModel();
                    batch.setNo(no);
                    batch.setPercentage(percent);
                    batch.setTeacherCode(teacherCode);
                    batch.setClassName(className);
                    batch.setSubjectName(subjectName);
                    batch.setBatchDescription(batchDescription);
                    batch.setBatchCode(batchCode);
                    allBatch.add(batch);

                }

            }catch (SQLException e) {
                // The message is kept so onPostExecute can show it on the main thread.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Removes the link in deleteBatch through three updates that commit together.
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
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateTeacherBatch.this,"Error",error);
                return;
            }else{
                // Only the adapter is refreshed; the noItem panel is not re-evaluated, so removing
                // the last row leaves an empty list shown until the next reload.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection = null;
            try{
                connection = Database.getConnection();
                // With auto-commit off, the three updates below either commit together or roll
                // back together in the catch block.
                connection.setAutoCommit(false);
                // A soft delete: setting deleted = 1 hides the row from LoadTeacherBatch, whose
                // query filters on deleted = 0.
                PreparedStatement delete = connection.prepareStatement("update TEACHERBATCH set deleted = 1 where no = ? and centercode = ? ");
                delete.setInt(1,deleteBatch.getNo());
                delete.setString(2,Session.getSession().getCenterCode());
                delete.execute();

                // Sets the batch's teacher code to 'NA', so the batch no longer points to this
                // teacher.
                PreparedStatement batch = connection.prepareStatement("update BATCH set teachercode = 'NA' where batchCode = ? and centerCode = ?");
                batch.setString(1,deleteBatch.getBatchCode());
                batch.setString(2,Session.getSession().getCenterCode());
                batch.execute();
                // The row leaves allBatch here, before the fee update and the commit; a later
                // failure rolls back the database but does not put the row back into the list.
                allBatch.remove(deleteBatch);

                // Flags this teacher's fee rows for the batch with shared = 1; the SMS warns that
                // dues from the batch will be lost.
                PreparedStatement studentFee = connection.prepareStatement("update STUDENTFEE set shared = 1 where teacher = ? and batchCode = ?");
                studentFee.setString(1,teacherModel.getTeacherCode());
                studentFee.setString(2,deleteBatch.getBatchCode());
                studentFee.execute();


                connection.commit();
                connection.setAutoCommit(true);

            }catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // A failed rollback still returns false, and the error shown remains that of
                    // the first exception.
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
