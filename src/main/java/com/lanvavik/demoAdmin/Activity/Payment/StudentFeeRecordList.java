/*
 * Shows fee payment records joined with student names from the database in a paged list, with a
 * search box and a detail screen for each row. onCreate wires the views and listeners, then starts
 * LoadStudentFeeDetails, which fetches a page off the UI thread and appends it to allFees, the
 * list the adapter renders. The load-more button in the footer starts another page, with loadIndex
 * as the page counter. SearchStudentFeeDetails looks records up by student code or receipt number
 * and swaps in a new list and adapter. Tapping a row sends the record at that position in allFees
 * to StudentFeeRecordDetail.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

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

public class StudentFeeRecordList extends AppCompatActivity {

    ProgressDialog dialog;
    ListView listView;
    /**
     * Row clicks look records up here by position, so a search reassigns this field together with
     * the adapter to keep the two in step.
     */
    ArrayList<StudentFeeModel> allFees = new ArrayList<StudentFeeModel>();
    SearchView searchView;
    View footerView;
    Button loadMore;
    StudentFeeRecordAdapter adapter;
    LinearLayout noItem;
    ProgressBar progressBar;
    /**
     * Last submitted search text, which SearchStudentFeeDetails binds to both of its query
     * parameters.
     */
    String seachQuery = "";
    /**
     * Page counter for LoadStudentFeeDetails, whose row offset is loadIndex*50: 0 asks for rows
     * 0–49 and 2 for rows 100–149. The blocking progress dialog appears only while it is 0, and a
     * short page sets it to -1.
     */
    int loadIndex = 0;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_student_fee_record_list);

        //init
        init();
        // Listeners are attached after init() because init() looks up the views they are set on.
        setUpLoadMoreListener();
        setUpListListener();
        setUpSearchListener();

        //load student fee details
        new LoadStudentFeeDetails().execute();
        getSupportActionBar().setTitle("Student Payment Record");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void setUpSearchListener(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submission shows a toast and returns false, which leaves the SearchView
                // to its default handling; any other text starts a search.
                seachQuery = s;
                if(seachQuery.equals("")){
                    Toast.makeText(StudentFeeRecordList.this,"Nothing To Search",Toast.LENGTH_LONG).show();
                    return false;
                }
                //perform search action
                new SearchStudentFeeDetails().execute();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does nothing; a search runs only on submit.
                return true;
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action-bar up arrow enabled in onCreate, which is separate from
        // the menu's own R.id.home item.
        if(id == android.R.id.home){
            finish();
        }else {
            if(id == R.id.home){
                Intent intent = new Intent(this,HomeScreen.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
                // HomeScreen starts as the only screen, and this one finishes as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }else if(id == R.id.info){
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.student_payment_record_list_screen));
            }
        }
        return true;
    }

    private void setUpListListener(){
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(StudentFeeRecordList.this,StudentFeeRecordDetail.class);
            // Position i matches allFees because the footer is added after the rows and is not
            // selectable, so it never shifts item positions or fires this listener.
            StudentFeeModel student = allFees.get(i);
            // The record goes both whole and as its receipt number under "receipt no"; passing the
            // model to putExtra requires StudentFeeModel to be Serializable or Parcelable.
            intent.putExtra("receipt no",student.getReceiptNo());
            intent.putExtra("student",student);
            startActivity(intent);
            }
            });
    }


    private void setUpLoadMoreListener(){
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the next page with the current loadIndex; the button hides and the
                // footer spinner shows until onPostExecute swaps them back.
                new LoadStudentFeeDetails().execute();
                loadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init(){
        dialog = new ProgressDialog(this);

        //list
        listView = (ListView) findViewById(R.id.list);
        noItem = (LinearLayout) findViewById(R.id.noItem);
        searchView = (SearchView) findViewById(R.id.search);
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer,null);
        // Inflated with no parent and added as a non-selectable footer, so it sits under the last
        // row and scrolls with the list.
        listView.addFooterView(footerView, null, false);
        loadMore = (Button) footerView.findViewById(R.id.loadMore);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        // Both footer controls start hidden; the size of the first page decides whether load-more
        // appears.
        loadMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // The adapter holds allFees itself, so LoadStudentFeeDetails only has to append to that
        // list and call notifyDataSetChanged.
        adapter = new StudentFeeRecordAdapter(this,allFees);
        listView.setAdapter(adapter);
    }


    /**
     * Fetches every record whose student code or receipt number equals the submitted text, newest
     * receipt first, with no paging.
     */
    private class SearchStudentFeeDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        ArrayList<StudentFeeModel> localFeeRecord = new ArrayList<StudentFeeModel>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared dialog, keeping the message and cancelable setting that the
            // initial load gave it.
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(dialog.isShowing())
                dialog.dismiss();

            if(!success){
                HelperFunction.showErrorDialog(StudentFeeRecordList.this,"Error",error);
            }else{
                // Replaces allFees and the adapter instead of appending, so row clicks resolve
                // against the search results; load-more is hidden because results come back in one
                // batch.
                allFees = localFeeRecord;
                adapter = new StudentFeeRecordAdapter(StudentFeeRecordList.this,localFeeRecord);
                listView.setAdapter(adapter);
                loadMore.setVisibility(View.GONE);

                // An empty result swaps the list for the noItem panel.
                if(localFeeRecord.size() == 0){
                    listView.setVisibility(View.GONE);
                    noItem.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    noItem.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                Connection connection = Database.getConnection();
                // date_format turns paidOn into a day, month-name and year string, so column 5
                // arrives already formatted for display.
                PreparedStatement preparedStatement = connection.prepareStatement("select sf.receiptNo,sf.studentCode,s.studentName,amount,date_format(date(paidOn),'%d %M, %Y'),sf.void,sf.voidReason from  STUDENTFEE sf,STUDENT s where sf.studentCode = s.studentCode  and (sf.studentCode = ? or sf.receiptNo = ?) order by receiptNo desc ");
                // The same text fills both parameters, so an input of 42 matches student code 42
                // or receipt number 42.
                preparedStatement.setString(1,seachQuery);
                preparedStatement.setString(2,seachQuery);
                ResultSet resultSet = preparedStatement.executeQuery();
                localFeeRecord.clear();
                while (resultSet.next()){
                    int receiptNo = resultSet.getInt(1);
                    String studentCode = resultSet.getString(2);
                    String studentName = resultSet.getString(3);
                    int amount = resultSet.getInt(4);
                    String paidOn = resultSet.getString(5);
                    int voidBill = resultSet.getInt(6);
                    String voidReason = resultSet.getString(7);
                    StudentFeeModel studentFeeModel = new StudentFeeModel();
                    studentFeeModel.setReceiptNo(receiptNo);
                    studentFeeModel.setStudentCode(studentCode);
                    studentFeeModel.setStudentName(studentName);
                    studentFeeModel.setAmount(amount);
                    studentFeeModel.setPaidOn(paidOn);
                    studentFeeModel.setVoidReason(voidReason);
                    studentFeeModel.setVoidBill(voidBill);
                    localFeeRecord.add(studentFeeModel);
                }
            }catch (SQLException ex){
                // The SQL error message is kept for the error dialog that onPostExecute shows.
                error = ex.getMessage();
                errorCode = ex.getErrorCode();
                return  false;
            }
            return true;
        }
    }


    /**
     * Fetches one page of up to 50 records, starting at offset loadIndex*50, and appends it to
     * allFees.
     */
    private class LoadStudentFeeDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        ArrayList<StudentFeeModel> localFeeRecord = new ArrayList<StudentFeeModel>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page blocks with a non-cancelable dialog; later pages rely on the
            // footer spinner that the load-more click shows.
            if(loadIndex == 0) {
                dialog.setMessage("Loading Details");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(dialog.isShowing())
                dialog.dismiss();
            if(!success){
                HelperFunction.showErrorDialog(StudentFeeRecordList.this,"Error",error);
            }else{
                // Appending to the list the adapter holds means notifyDataSetChanged is enough to
                // show the new rows.
                allFees.addAll(localFeeRecord);
                // A page of fewer than 10 rows ends paging by setting loadIndex to -1 and keeping
                // load-more hidden. Otherwise loadIndex advances and the button returns: a first
                // page of 50 rows moves loadIndex to 1, so the next click asks for offset 50.
                if(localFeeRecord.size() < 10){
                    loadIndex = -1;
                    loadMore.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else{
                    loadIndex++;
                    progressBar.setVisibility(View.GONE);
                    loadMore.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // The empty panel depends on the total in allFees, not on this page, so a short
                // later page keeps the list visible.
                if(allFees.size() == 0){
                    noItem.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    noItem.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                Connection connection = Database.getConnection();
                PreparedStatement preparedStatement = connection.prepareStatement("select sf.receiptNo,sf.studentCode,s.studentName,amount,date_format(date(paidOn),'%d %M, %Y'),sf.void,sf.voidReason from  STUDENTFEE sf,STUDENT s where sf.studentCode = s.studentCode  order by receiptNo desc limit ?,50");
                preparedStatement.setInt(1,(loadIndex*50));
                ResultSet resultSet = preparedStatement.executeQuery();
                localFeeRecord.clear();
                while (resultSet.next()){
                    int receiptNo = resultSet.getInt(1);
                    String studentCode = resultSet.getString(2);
                    String studentName = resultSet.getString(3);
                    int amount = resultSet.getInt(4);
                    String paidOn = resultSet.getString(5);
                    int voidBill = resultSet.getInt(6);
                    String voidReason = resultSet.getString(7);
                    StudentFeeModel studentFeeModel = new StudentFeeModel();
                    studentFeeModel.setReceiptNo(receiptNo);
                    studentFeeModel.setStudentCode(studentCode);
                    studentFeeModel.setStudentName(studentName);
                    studentFeeModel.setAmount(amount);
                    studentFeeModel.setPaidOn(paidOn);
                    studentFeeModel.setVoidReason(voidReason);
                    studentFeeModel.setVoidBill(voidBill);
                    localFeeRecord.add(studentFeeModel);
                }
            }catch (SQLException ex){
                error = ex.getMessage();
                errorCode = ex.getErrorCode();
                return  false;
            }
            return true;
        }
    }
}
