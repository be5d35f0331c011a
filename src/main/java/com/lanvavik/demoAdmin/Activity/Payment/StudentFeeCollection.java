/*
 * Shows a student's fee status as one tab per batch the student is in at the session's center,
 * each tab a FeeCollection fragment. onCreate reads the student passed under "student" and starts
 * LoadStudentDetails. That task's doInBackground fills allBatchFeeInfo from a join of SUBJECT,
 * STUDENTBATCH and BATCH. Its onPostExecute then builds one fragment per entry and attaches them
 * to the pager and tabs. Each fragment is bound back to this activity. Its onFeeSubmit callback
 * clears the tabs, fragments, data and adapter, then runs the load again so the tabs show updated
 * balances.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.ViewPagerAdapter;
import com.lanvavik.demoAdmin.Models.FeePaymentBatchInformation;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StudentFeeCollection extends AppCompatActivity implements FeeCollection.FeeSubmit {

    StudentModel studentModel;
    ProgressDialog dialog;
    /**
     * Filled on the background thread and read on the UI thread only after doInBackground
     * finishes; entry i is the data for fragment i.
     */
    ArrayList<FeePaymentBatchInformation> allBatchFeeInfo = new ArrayList<>();
    TabLayout tabs;
    ViewPager pager;
    ArrayList<Fragment> allFragments = new ArrayList<>();
    ViewPagerAdapter adapter;
    /**
     * The same message is shown for the first load and for each reload after a fee submission.
     */
    String msg = "Loading Details";
    PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fee_collection);
        // The student code of this object drives the query, and the whole object is handed to
        // every fragment.
        studentModel = (StudentModel) getIntent().getSerializableExtra("student");
        init();
        new LoadStudentDetails().execute();
        getSupportActionBar().setTitle("Student Fee Collection");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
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
                HelperFunction.showErrorDialog(this, "Information", getString(R.string.student_fee_collection));
            }
        }
        return true;
    }

    private void init() {
        dialog = new ProgressDialog(this);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tab);
    }

    /**
     * Runs when a bound FeeCollection fragment reports a submission; the old state is torn down so
     * the reload does not append tabs or batches to the previous ones.
     */
    @Override
    public void onFeeSubmit() {
        tabs.removeAllTabs();
        allFragments.clear();
        allBatchFeeInfo.clear();
        // Detaching the adapter releases the pager from the old fragment list before the reload
        // replaces it.
        pager.setAdapter(null);
        new LoadStudentDetails().execute();
    }

    private class LoadStudentDetails extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(StudentFeeCollection.this, "Error", error);
                return;
            }
            int size = allBatchFeeInfo.size();
            // These clears also make onPostExecute correct on the first load, where the lists are
            // already empty, and after a reload.
            allFragments.clear();
            tabs.removeAllTabs();
            for (int i = 0; i < size; i++) {
                FeeCollection feeCollection = new FeeCollection();
                Bundle bundle = new Bundle();
                bundle.putSerializable("fee info", allBatchFeeInfo.get(i));
                bundle.putSerializable("student", studentModel);
                // The batch's position in allBatchFeeInfo travels with its data, so the fragment
                // knows which tab it is.
                bundle.putInt("index", i);
                feeCollection.setArguments(bundle);
                // The listener is set on the fragment object rather than in the bundle, so it
                // lives on that instance only.
                feeCollection.bindFeeCollectionListener(StudentFeeCollection.this);
                allFragments.add(feeCollection);
            }

            // A fresh local adapter over the current fragment list is built on each load; the
            // adapter field is not used here.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), allFragments);
            pager.setAdapter(adapter);
            tabs.setupWithViewPager(pager);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Connection connection = null;
            try {
                connection = Database.getConnection();
                // Auto-commit is turned off for this read, so it ends with an explicit commit, or
                // with a rollback on error.
                connection.setAutoCommit(false);
                // Column 4 is the whole days from paidTill to today: positive when paidTill is in
                // the past, negative when it is in the future. Rows are limited to this student,
                // the session's center and batches not marked deleted.
                PreparedStatement statement = connection.prepareStatement("select s.subjectName,b.batchCode,b.batchDescription, datediff(date(now()),sb.paidTill)," +
                        "sb.fee,sb.batchfee,sb.discount,sb.discountreason,sb.balance,sb.feetype ,sb.advance,sb.paidTill,b.teacherCode from SUBJECT s,STUDENTBATCH sb, BATCH b where " +
                        "b.subjectCode = s.subjectCode and b.batchCode = sb.batchCode and studentCode = ? " +
                        "and sb.centercode = ?  and sb.deleted = 0");
                statement.setString(1, studentModel.getStudentCode());
                statement.setString(2, Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                allBatchFeeInfo.clear();
                while (rs.next()) {
                    String subjectName = rs.getString(1);
                    String batchCode = rs.getString(2);
                    String batchDescription = rs.getString(3);
                    // Per JDBC, getInt returns 0 for an SQL NULL, so a missing paidTill gives zero
                    // days.
                    int days = rs.getInt(4);
                    int fee = rs.getInt(5);
                    int batchFee = rs.getInt(6);
                    int discount = rs.getInt(7);
                    String discountReason = rs.getString(8);
                    int balance = rs.getInt(9);
                    int feeType = rs.getInt(10);
                    // The advance column is read as text and only its first character is used as
                    // the flag.
                    char advance = rs.getString(11).charAt(0);
                    String paidTill = rs.getString(12);
                    String teacherCode = rs.getString(13);
                    FeePaymentBatchInformation feePaymentBatchInformation = new FeePaymentBatchInformation();
                    feePaymentBatchInformation.setSubjectName(subjectName);
                    feePaymentBatchInformation.setBatchCode(batchCode);
                    feePaymentBatchInformation.setBatchDescription(batchDescription);
                    feePaymentBatchInformation.setDays(days);
                    feePaymentBatchInformation.setFee(fee);
                    feePaymentBatchInformation.setBatchFee(batchFee);
                    feePaymentBatchInformation.setDiscount(discount);
                    feePaymentBatchInformation.setDiscountReason(discountReason);
                    // An advance payment is kept as a negative balance
                    if(advance == 'Y'){
                        // Math.abs is applied first, so the sign depends only on the flag: stored
                        // 200 with 'Y' becomes -200, and stored -200 with any other flag becomes
                        // 200.
                        feePaymentBatchInformation.setBalance(-Math.abs(balance));
                    }else{
                        feePaymentBatchInformation.setBalance(Math.abs(balance));
                    }

                    feePaymentBatchInformation.setFeeType(feeType);
                    feePaymentBatchInformation.setAdvance(advance);
                    feePaymentBatchInformation.setPaidTill(paidTill);
                    // Months are whole 30-day blocks by integer division: 75 days gives 2, 29
                    // gives 0, and a negative day count is set to 0 instead of a negative month.
                    if(days >= 0) {
                        feePaymentBatchInformation.setMonth(feePaymentBatchInformation.getDays()/30);
                    }else{
                        feePaymentBatchInformation.setMonth(0);
                    }
                    allBatchFeeInfo.add(feePaymentBatchInformation);
                    // Set after add(), but the list holds this same object, so the entry still
                    // receives the teacher code.
                    feePaymentBatchInformation.setTeacherCode(teacherCode);

                }
                connection.commit();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // If the rollback also fails, error still holds the message of the first
                    // exception.
                    if (connection != null) connection.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            } finally {
                // Closing the connection also closes its statement and result set.
                try {
                    // Runs on both the success and failure paths, after commit or rollback.
                    if (connection != null) connection.close();
                } catch (SQLException e) {
                    // Nothing is left to release.
                }
            }
            return true;
        }
    }
}
