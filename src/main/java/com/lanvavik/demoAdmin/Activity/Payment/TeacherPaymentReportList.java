/*
 * Lists teacher payments newest first, one page at a time, and opens the detail screen for a
 * tapped row. init builds the ListView with a load-more footer and binds StudentFeeRecordAdapter
 * to the shared allFees list. onCreate then wires the footer button and item clicks and starts the
 * first LoadStudentFeeDetails. Each load reads one page in the background into its own list, and
 * onPostExecute appends that page to allFees, refreshes the adapter and uses loadIndex to decide
 * whether the footer offers another page.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class TeacherPaymentReportList extends AppCompatActivity {

    ProgressDialog dialog;
    ProgressBar progressBar;
    Button loadMore;
    View footerView;
    ListView listView;
    /**
     * Page counter for the query offset: 0 for the first page, incremented after each page of 10
     * rows or more, and set to -1 once a shorter page ends paging.
     */
    int loadIndex = 0;
    StudentFeeRecordAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only appended to in onPostExecute and followed
     * by notifyDataSetChanged on the UI thread.
     */
    ArrayList<StudentFeeModel> allFees = new ArrayList<StudentFeeModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fee_record_list);

        init();
        setUpLoadMoreListener();
        setUpListListener();
        // Runs after init and the listeners, so the footer, buttons and adapter exist before any
        // results arrive.
        new LoadStudentFeeDetails().execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Teacher Payment Record");
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_option_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // The up arrow closes the list; the menu's home item restarts HomeScreen in a cleared
        // task.
        if(id == android.R.id.home)
            finish();
        else if( id == R.id.home){
            Intent mMenuIntent = new Intent(this, HomeScreen.class);

            mMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mMenuIntent);

            finish();
            return true;
        }else if( id == R.id.info){
            HelperFunction.showErrorDialog(TeacherPaymentReportList.this, "Information",getResources().getString(R.string.teacher_payment_list));
        }


        return true;
    }

    private void setUpListListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent mIntent = new Intent(TeacherPaymentReportList.this, TeacherPaymentReportDetail.class);
                // The list has no header views and its footer takes no item clicks, so position i
                // indexes allFees directly.
                StudentFeeModel model = allFees.get(i);
                // The receipt number goes as its own extra as well as inside the model, because
                // the detail screen queries by that number.
                mIntent.putExtra("receipt no", model.getReceiptNo());
                mIntent.putExtra("teacher",model);
                startActivity(mIntent);
            }
        });
    }

    private void setUpLoadMoreListener(){
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden while the page loads, so a second tap cannot start an
                // overlapping request; onPostExecute decides whether it comes back.
                new LoadStudentFeeDetails().execute();
                loadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init(){
        dialog = new ProgressDialog(this);

            listView = (ListView) findViewById(R.id.list);

            footerView =  LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
            // The footer is added before setAdapter, which ListView requires on releases before
            // API 19. It is not selectable, so a tap on it reaches no item click.
            listView.addFooterView(footerView, null, false);

            loadMore = (Button) footerView.findViewById(R.id.loadMore);
            progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);

            // Both footer widgets start hidden, and the first page's result decides whether load
            // more appears.
            loadMore.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            adapter = new StudentFeeRecordAdapter(this,allFees);
            listView.setAdapter(adapter);

    }

    private class LoadStudentFeeDetails extends AsyncTask<Void, Void, Boolean>{

        String error;
        int errorCode;
        ArrayList<StudentFeeModel> localFeeRecord = new ArrayList<StudentFeeModel>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog appears only for the first page; later pages show the footer
            // progress bar instead.
            if(loadIndex == 0){
                dialog.setMessage("Loading Details");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean isCompleted) {
            super.onPostExecute(isCompleted);

            if(dialog.isShowing()){
                dialog.dismiss();
            }

            if(!isCompleted){
                // A later page's footer goes back to load more, so the page can be asked again.
                progressBar.setVisibility(View.GONE);
                if(loadIndex > 0) loadMore.setVisibility(View.VISIBLE);
                HelperFunction.showErrorDialog(TeacherPaymentReportList.this, "Error", error);
            }else{
                allFees.addAll(localFeeRecord);
                // Fewer than 10 rows ends paging: a page of 7 sets loadIndex to -1 and hides the
                // footer, while a page of 40 or 100 advances loadIndex and shows load more again.
                if(localFeeRecord.size() < 10) {
                    loadIndex = -1;
                    loadMore.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else{
                    loadIndex++;
                    progressBar.setVisibility(View.GONE);
                    loadMore.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Connection mConnection = Database.getConnection();
                // Each page asks for up to 100 rows, ordered by receipt number descending, from an
                // offset of loadIndex * 100, so loadIndex 2 reads rows 200 to 299 of that order.
                PreparedStatement mStatement = mConnection.prepareStatement("select sf.receiptNo,sf.teacherCode,s.teacherName,sf.amount,date_format(date(paidOn),'%d %M, %Y') from  TEACHERPAYMENT sf,TEACHER s"+
                        " where sf.teacherCode = s.teacherCode  and sf.amount > 0 order by receiptNo desc limit ?,100");
                mStatement.setInt(1, loadIndex * 100);
                ResultSet mSet = mStatement.executeQuery();
                int mReceiptNo;
                String  mStudentCode, mStudentName,mPaidOn;
                int mAmount;
                    // The task's own list is emptied before filling, so only this page's rows
                    // reach allFees.
                    localFeeRecord.clear();

                while(mSet.next()){
                    mReceiptNo = mSet.getInt(1);
                    mStudentCode = mSet.getString(2);
                    mStudentName = mSet.getString(3);
                    mAmount = mSet.getInt(4);
                    mPaidOn = mSet.getString(5);

                    // List rows carry only receipt number, code, name, amount and formatted date;
                    // the detail screen loads balance and advance itself.
                    StudentFeeModel model = new StudentFeeModel();
                    model.setReceiptNo(mReceiptNo);
                    model.setStudentCode(mStudentCode);
                    model.setStudentName(mStudentName);
                    model.setAmount(mAmount);
                    model.setPaidOn(mPaidOn);

                    localFeeRecord.add(model);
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
