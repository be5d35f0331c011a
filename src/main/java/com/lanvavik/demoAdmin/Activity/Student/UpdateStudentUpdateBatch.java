/*
 * Shows and edits the discount on one student's enrollment in one batch at the session's center.
 * The student and batch codes arrive as string extras. onCreate starts LoadStudentBatchDetail,
 * which reads the stored discount, reason, fee and batch fee into fields and fills the form. A
 * text watcher recomputes the payable fee from batchFee as the discount is typed and caps the
 * discount at the batch fee. Submit requires a reason for any positive discount, then runs
 * UploadDiscout, which writes the discount and the new fee and closes the screen.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateStudentUpdateBatch extends AppCompatActivity {

    EditText mDiscountReason,mDiscout;
    Button mSubmit;
    ProgressDialog dialog;
    String studentCode,batchCode,discountReason;
    /**
     * discount and discountReason are written by the load task, the watcher and submit. batchFee
     * comes only from the load and is the base for every fee shown.
     */
    int discount,fee,batchFee;
    TextView mFee,mBatchFee;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student_update_batch);
        studentCode = getIntent().getStringExtra("student");
        batchCode = getIntent().getStringExtra("batch");
        init();
        setUpSubmit();
        setUpDiscoutListener();
        // The details are loaded once, at creation, not on each resume.
        new LoadStudentBatchDetail().execute();
        getSupportActionBar().setTitle("Update Student");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the app's home item restarts HomeScreen in a cleared
        // task. Every item is reported as handled.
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

        return true;
    }

    private void setUpDiscoutListener(){
        mDiscout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                // An empty field or "0" shows the full batch fee and clears discountReason. The
                // discount field is left as it is, and submit reads its value again.
                if(value.equals("") || value.equals("0")){
                    mFee.setText(batchFee+"");
                    discountReason ="";
                }else{
                    discount = Integer.parseInt(value);
                    // Example: batchFee 500 and 650 typed. The discount is capped to 500, the
                    // field is rewritten to "500" and the fee shows 0. That setText fires this
                    // watcher again with "500", which takes the else branch and shows 500 - 500 =
                    // 0.
                    if(discount > batchFee){
                        discount = batchFee;
                        mDiscout.setText(discount+"");
                        mFee.setText("0");
                    }else{
                        // Example: batchFee 500 with a discount of 120 shows 380.
                        mFee.setText((batchFee-discount)+"");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void init(){
        mDiscountReason = (EditText)findViewById(R.id.discountReason);
        mDiscout = (EditText)findViewById(R.id.discountAmount);
        mSubmit = (Button)findViewById(R.id.submit);
        dialog = new ProgressDialog(this);
        mFee = (TextView)findViewById(R.id.fee);
        mBatchFee = (TextView)findViewById(R.id.batchFee);
    }

    private void setUpSubmit(){
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String disc = mDiscout.getText().toString();
                discountReason = mDiscountReason.getText().toString();
                // A blank field means no discount, and a zero discount needs no reason.
                if(disc.length() == 0){
                    discount = 0;
                }else{
                    discount = Integer.parseInt(disc);
                }
                // Any positive discount needs a reason. setError marks the field, and the upload
                // does not start.
                if(discount > 0 && discountReason.equals("")){
                    mDiscountReason.setError("Please Enter Discount Reason");
                    return;
                }
                new UploadDiscout().execute();
            }
        });
    }


    private class UploadDiscout extends AsyncTask<Void,Void,Boolean>{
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
            // On failure the screen stays open with the form as entered.
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateStudentUpdateBatch.this,"Error",error);
                return;
            }

            Toast.makeText(UpdateStudentUpdateBatch.this,"Discount Updated",Toast.LENGTH_SHORT).show();
            // Closing returns to the batch list, whose onResume reloads it.
            finish();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The database computes the new fee from the stored batchfee, not from the fee
                // shown on screen. For example, batchfee 500 with a discount of 120 stores FEE
                // 380. The row is matched by student, batch and center.
                PreparedStatement statement = Database.getConnection().prepareStatement("update STUDENTBATCH set discount = ? , discountReason = ?,FEE = batchfee -? where studentcode = ? and batchcode = ? and centerCode = ?");
                statement.setInt(1,discount);
                statement.setString(2,discountReason);
                statement.setInt(3,discount);
                statement.setString(4,studentCode);
                statement.setString(5,batchCode);
                statement.setString(6 , Session.getSession().getCenterCode());
                statement.executeUpdate();
                // The log entry is written only when the update throws no exception.
                LocalDatabaseConnection.InsertLog(UpdateStudentUpdateBatch.this," "+ studentCode+ " discount updated. New discount is "+discount+" because of "+discountReason  );

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    private class LoadStudentBatchDetail extends AsyncTask<Void,Void,Boolean>{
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
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateStudentUpdateBatch.this,"Error",error);
                // Without the stored fees nothing may be written over the row.
                mSubmit.setEnabled(false);
                return;
            }

            mDiscountReason.setText(discountReason);
            // Setting the discount text fires the watcher, which overwrites the fee view using
            // batchFee. mFee is set on the next line with the stored fee, so the stored value is
            // what shows.
            mDiscout.setText(discount+"");
            mFee.setText(fee+"");
            mBatchFee.setText(batchFee+"");

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                PreparedStatement statement = Database.getConnection().prepareStatement("select discount,discountReason,fee,batchfee from STUDENTBATCH where studentcode = ? and batchcode = ? and centerCode = ?");
                statement.setString(1,studentCode);
                statement.setString(2,batchCode);
                statement.setString(3 , Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                // Only the first matching row is read. If no row matches, the fields keep their
                // defaults and the task still reports success.
                if(rs.next()){
                        discount = rs.getInt(1);
                        discountReason = rs.getString(2);
                        fee = rs.getInt(3);
                        batchFee = rs.getInt(4);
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
