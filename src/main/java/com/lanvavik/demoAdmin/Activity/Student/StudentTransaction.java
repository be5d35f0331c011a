/*
 * Shows one student's fee receipts. On create it reads the student code and name from the
 * launching intent, builds the list with a hidden footer, and starts one background load. The
 * background task queries the server database for the student's fee rows, joined to batch and
 * subject, and collects them into its own list. Back on the UI thread it appends them to the list
 * the adapter wraps, then shows either the list or the empty-state view.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.StudentFeeRecordAdapter;
import com.lanvavik.demoAdmin.Models.StudentFeeModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StudentTransaction extends AppCompatActivity{
    /**
     * Backing list shared with the adapter; it is only changed on the UI thread in onPostExecute,
     * which then calls notifyDataSetChanged.
     */
    ArrayList<StudentFeeModel> allFees = new ArrayList<>();
    String studentCode,studentName;
    ListView listView;
    ProgressDialog dialog;
    LinearLayout noItem;
    ProgressBar progressBar;
    View footerView;
    Button loadMore;
    StudentFeeRecordAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_transaction);
        // The student code comes from the extra keyed "teacher code", so the launching screen must
        // put it under that key.
        studentCode = getIntent().getStringExtra("teacher code");
        studentName = getIntent().getStringExtra("student");
        init();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(studentName);
        // The load runs once, here; nothing else restarts it, so the list reflects the data at the
        // time the screen was created.
        new LoadStudentFeeDetails().execute();
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The framework's up arrow (android.R.id.home) just closes this screen, while the menu's
        // own home item (R.id.home) starts HomeScreen in a fresh task, clearing the back stack,
        // then finishes.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent i = new Intent(StudentTransaction.this, HomeScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                return true;

        }
        // Every item, including unknown ids, is reported as handled.
        return true;
    }

    private void init(){
        dialog = new ProgressDialog(this);
        listView = (ListView)findViewById(R.id.list);
        noItem = (LinearLayout)findViewById(R.id.noItem);
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer ,null);
        // The footer is attached before the adapter is set; its load-more button and spinner start
        // hidden.
        listView.addFooterView(footerView);
        loadMore = (Button)footerView.findViewById(R.id.loadMore);
        progressBar = (ProgressBar)footerView.findViewById(R.id.progressBar);
        loadMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        adapter = new StudentFeeRecordAdapter(this,allFees);
        listView.setAdapter(adapter);
    }
    private class LoadStudentFeeDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        /**
         * Rows are gathered here on the background thread so the adapter's list is never touched
         * off the UI thread.
         */
        ArrayList<StudentFeeModel> localFeeRecord  = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            // Not cancelable, so the user cannot dismiss it while the query runs; onPostExecute
            // dismisses it on both success and failure.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if(dialog.isShowing())
                dialog.dismiss();
            // On failure the shared list is left as it was and only the SQL message is shown; the
            // empty-state view is not toggled.
            if(!isSuccess){
                HelperFunction.showErrorDialog(StudentTransaction.this,"Error",error);
                return;
            }

            allFees.addAll(localFeeRecord);
            adapter.notifyDataSetChanged();
            // Example: a student with three receipts sees the list; with none, the noItem layout
            // replaces it.
            if(allFees.size() == 0){
                noItem.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else{
                noItem.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                String query = "select sf.receiptNo,sub.subjectName,b.batchDescription,amount,paidOn,sf.void,sf.voidReason from " +
                        "  STUDENTFEE sf,STUDENT s,BATCH b,SUBJECT sub  where sf.studentCode = s.studentCode  and s.studentCode = ? " +
                        " and b.batchCode = sf.batchCode and sub.subjectCode =  b.subjectCode  order by receiptNo";

                Connection connection = Database.getConnection();
                PreparedStatement prepared = connection.prepareStatement(query);
                prepared.setString(1,studentCode);
                ResultSet rs = prepared.executeQuery();
                localFeeRecord.clear();
                while (rs.next()){
                    int receiptNo,amount,void_;
                    String subject,paidOn,voidReason;
                    receiptNo = rs.getInt(1);
                    subject = rs.getString(2);
                    amount = rs.getInt(4);
                    paidOn = rs.getString(5);
                    void_ = rs.getInt(6);
                    voidReason = rs.getString(7);

                    StudentFeeModel model = new StudentFeeModel();
                    model.setReceiptNo(receiptNo);
                    // The subject name is carried in the model's student-code field and the
                    // student name is left empty; the adapter shows these fields as given.
                    model.setStudentCode(subject);
                    model.setStudentName("");
                    model.setAmount(amount);
                    model.setPaidOn(paidOn);
                    model.setVoidReason(voidReason);
                    model.setVoidBill(void_);
                    localFeeRecord.add(model);
                }


            }catch (SQLException e){
                // Only SQLException is caught; its message and vendor error code are kept for
                // onPostExecute.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
