/*
 * Shows one fee receipt, lets the user print it, and lets the user cancel (void) it. The receipt
 * number and a student model arrive through the Intent. LoadFeeDetails queries the receipt row on
 * a background thread, writes it into the shared studentFeeModel, subjectName and day fields, and
 * fills the form in onPostExecute. Print formats those same fields as a 48-column receipt text.
 * VoidBill marks the receipt void and restores the student's batch balance in a single
 * transaction, then texts the reason to the stored phone number and closes the screen.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Models.StudentFeeModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.lanvavik.demoAdmin.Util.PrinterClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StudentFeeRecordDetail extends AppCompatActivity {

    /**
     * A single progress dialog shared by both background tasks; each task shows it in onPreExecute
     * and dismisses it in onPostExecute.
     */
    ProgressDialog dialog;
    /**
     * Comes from the Intent extra "student"; LoadFeeDetails overwrites its fee fields from the
     * database row, and Print and VoidBill later read those values.
     */
    StudentFeeModel studentFeeModel;
    /**
     * Read from the Intent extra "receipt no", where -1 means the extra was absent; it is the key
     * for both the load query and the void updates.
     */
    int receiptNo;
    TextView mFromDate, mToDate, toDateText;
    TextView mBatchFee, mStudentName, mStudentCode, mSubjectName;
    TextView mFee, tv_bal;
    TextView mPaymentDate, mDiscountAmount,
            mFeeAmt;
    TextView mPaidBy;
    TextView mPreBalance;
    EditText mBalance;
    TextView mNextPaymentDate;
    TextView mTeacherSpinner;
    EditText mAmount;
    EditText mBalChangeReason;
    EditText mPayableAmount;
    Button mVoid, mVoidSubmit, mTransaction, msubmit;
    EditText mVoidReason;
    String balChangeReason;
    String paymentDate, amount, balance, payableAmount, nextPaymentDate, toDate;

    /**
     * Filled from column 18 of the loaded row; it stays empty until a load succeeds, so printing
     * earlier centres an empty subject.
     */
    private String subjectName = "";
    LinearLayout mBalChangeHolder, container;
    /**
     * Whole days from the payment date to now, taken from the query's datediff column; it stays 0
     * if the load fails, which leaves the void button visible.
     */
    private int day = 0;
    EditText mReceipt;
    /**
     * Captured by the void submit listener before VoidBill starts; both the database update and
     * the SMS text use it.
     */
    String voidReason;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fee_record_detail);

        receiptNo = getIntent().getIntExtra("receipt no", -1);
        studentFeeModel = (StudentFeeModel) getIntent().getSerializableExtra("student");

        if(receiptNo==-1)
        {
            finish();
        }
        // Views must be bound before the listeners and setText calls below dereference them.
        init();
        (new LoadFeeDetails()).execute();
        setUpSubmitListener();
        setUpVoidListener();
        setUpVoidSubmitListener();
        mStudentName.setText(studentFeeModel.getStudentName());
        mStudentCode.setText(studentFeeModel.getStudentCode());
        mReceipt.setText("" + receiptNo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setUpVoidSubmitListener() {

        mVoidSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                voidReason = mVoidReason.getText().toString();

                // An empty reason blocks submission with an inline error, while whitespace-only
                // text passes this check.
                if(voidReason.equals("")){
                    mVoidReason.setError("Please Enter Message To Send To Student");
                    return;
                }

                new VoidBill().execute();

            }
        });

    }

    private void setUpVoidListener() {
        // The first click only reveals the reason field and the submit button; the bill is voided
        // only through mVoidSubmit.
        mVoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mVoidReason.setVisibility(View.VISIBLE);
                mVoidSubmit.setVisibility(View.VISIBLE);
                mVoid.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar up arrow enabled in onCreate and just closes this
        // screen, while R.id.home starts HomeScreen in a fresh task that clears the back stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.info:
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.student_payment_record_detail_screen));
                break;
        }
        // The two menu items handled with break fall through to here and report false.
        return false;
    }

    private void setUpSubmitListener() {
        msubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Prints from the model as it was last loaded; there is no check that
                // LoadFeeDetails has finished.
                Print();

            }
        });

    }

    private void init() {
        dialog = new ProgressDialog(this);
        mFromDate = (TextView) findViewById(R.id.fromDate);
        mToDate = (TextView) findViewById(R.id.toDate);
        toDateText = (TextView) findViewById(R.id.toDateText);
        mAmount = (EditText) findViewById(R.id.amount);
        mBalance = (EditText) findViewById(R.id.balance);
        mBalChangeReason = (EditText) findViewById(R.id.balChangeReason);
        mBatchFee = (TextView) findViewById(R.id.batchFee);
        mFee = (TextView) findViewById(R.id.fee);
        mVoid = (Button) findViewById(R.id.voidBill);
        mVoidSubmit = (Button) findViewById(R.id.voidSubmit);
        mReceipt = (EditText) findViewById(R.id.receiptNo);
        mVoidReason = (EditText) findViewById(R.id.voidReason);
        container = (LinearLayout) findViewById(R.id.container);
        tv_bal = (TextView) findViewById(R.id.tv_bal);
        mBalChangeHolder = (LinearLayout) findViewById(R.id.balChangeReasonHolder);
        mPaymentDate = (TextView) findViewById(R.id.paymentDate);
        mDiscountAmount = (TextView) findViewById(R.id.discountAmount);
        mFeeAmt = (TextView) findViewById(R.id.feeAmt);
        mPreBalance = (TextView) findViewById(R.id.pre_balance);
        mPayableAmount = (EditText) findViewById(R.id.payableAmount);
        mTeacherSpinner = (TextView) findViewById(R.id.teacherSpinner);
        mNextPaymentDate = (TextView) findViewById(R.id.nextPaymentDate);
        msubmit = (Button) findViewById(R.id.submit);
        mPaidBy = (TextView) findViewById(R.id.paidBy);
        mTransaction = (Button) findViewById(R.id.viewTransactio);
        mSubjectName = (TextView) findViewById(R.id.subjectName);
        mStudentName = (TextView) findViewById(R.id.studentName);
        mStudentCode = (TextView) findViewById(R.id.studentCode);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadFeeDetails extends AsyncTask<Void, Void, Boolean> {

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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (!result) {
                HelperFunction.showErrorDialog(StudentFeeRecordDetail.this, "Error", error);
                return;
            }
            mSubjectName.setText("" + subjectName);
            mFromDate.setText(studentFeeModel.getFromDate());
            mToDate.setText(studentFeeModel.getToDate());
            mAmount.setText("" + studentFeeModel.getAmount());
            mBalance.setText("" + studentFeeModel.getBalance());
            mBalChangeReason.setText("" + studentFeeModel.getReason());
            tv_bal = (TextView) findViewById(R.id.tv_bal);

            // Only the exact value "Y" shows the balance-change reason row; any other value hides
            // it.
            if (studentFeeModel.getBalanceChanged().equals("Y")) {
                mBalChangeHolder.setVisibility(View.VISIBLE);
            } else
                mBalChangeHolder.setVisibility(View.GONE);

            mPaymentDate.setText(studentFeeModel.getPaidOn());
            mPayableAmount.setText("" + studentFeeModel.getPayableAmount());
            mNextPaymentDate.setText(studentFeeModel.getNextPaymentDate());

            // A void column value of 1 marks an already cancelled bill; the button stays visible
            // but disabled, unless the day check below hides it.
            if (studentFeeModel.getVoidBill() == 1) {
                mVoid.setText("Bill Already Cancelled");
                mVoid.setEnabled(false);
            }

            // Bills older than two days can no longer be cancelled
            if (day > 2)
            {
                mVoid.setVisibility(View.GONE);
                mVoid.setEnabled(false);
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Connection connectionn = Database.getConnection();
                // Joins the fee row to its batch, subject and student so that the subject name and
                // parent phone number come back in one query. The dates are preformatted by
                // date_format as day, full month name and year. Columns are read by position, so
                // the order of this select list must match the getX indexes below.
                PreparedStatement preparedStatement = connectionn.prepareStatement("select sf.receiptNo,sf.studentCode,sf.batchCode,sf.amount,sf.payableAmount,date_format(sf.paidOn,'%d %M, %Y'),sf.balance,sf.paidTo,sf.paidBy,sf.balancedChanged,sf.balanceChangeAmount,sf.reason,date_format(sf.nextPaymentDate,'%d %M, %Y'),sf.advance,date_format(sf.fromDate,'%d %M, %Y'),date_format(sf.toDate,'%d %M, %Y'),sf.numMonths,s.subjectName,sf.void,sf.voidReason,ss.fPhoneNo, datediff(now(),sf.paidOn) from STUDENTFEE sf,BATCH b, SUBJECT s,STUDENT ss " +
                        " where sf.batchCode = b.batchCode and b.subjectCode = s.subjectCode and receiptNo = ? and sf.studentCode = ss.studentCode");

                preparedStatement.setInt(1, receiptNo);
                ResultSet r = preparedStatement.executeQuery();

                // Only the first matching row is used; if any joined batch, subject or student row
                // is missing, the inner join returns nothing and the task reports no record.
                if (r.next()) {

                    // This local receiptNo shadows the activity field of the same name inside this
                    // block.
                    int receiptNo = r.getInt(1);
                    String studentCode = r.getString(2);
                    String batchCode = r.getString(3);
                    int amount = r.getInt(4);
                    int payableAmount = r.getInt(5);
                    String paidOn = r.getString(6);
                    int balance = r.getInt(7);
                    String paidTo = r.getString(8);
                    String paidBy = r.getString(9);
                    String balanceChanged = r.getString(10);
                    int balanceChangeAmount = r.getInt(11);
                    String reason = r.getString(12);
                    String nextPaymentDate = r.getString(13);
                    String advance = r.getString(14);
                    String fromDate = r.getString(15);
                    String toDate = r.getString(16);
                    int numMonths = r.getInt(17);
                    subjectName = r.getString(18);
                    int voidBill = r.getInt(19);
                    String voidReason = r.getString(20);
                    String phoneNo = r.getString(21);
                    // Used by onPostExecute to hide the void button once the payment is more than
                    // two days old, for example a day value of 3.
                    day = r.getInt(22);

                    studentFeeModel.setReceiptNo(receiptNo);
                    studentFeeModel.setStudentCode(studentCode);
                    studentFeeModel.setBatchCode(batchCode);
                    studentFeeModel.setAmount(amount);
                    studentFeeModel.setPayableAmount(payableAmount);
                    studentFeeModel.setPaidOn(paidOn);
                    studentFeeModel.setBalance(balance);
                    studentFeeModel.setPaidTo(paidTo);
                    studentFeeModel.setPaidBy(paidBy);
                    studentFeeModel.setBalanceChanged(balanceChanged);
                    studentFeeModel.setBalanceChangeAmount(balanceChangeAmount);
                    studentFeeModel.setReason(reason);
                    studentFeeModel.setNextPaymentDate(nextPaymentDate);
                    studentFeeModel.setAdvance(advance);
                    studentFeeModel.setFromDate(fromDate);
                    studentFeeModel.setToDate(toDate);
                    studentFeeModel.setNumMonths(numMonths);
                    studentFeeModel.setVoidBill(voidBill);
                    studentFeeModel.setVoidReason(voidReason);
                    studentFeeModel.setPhoneNo(phoneNo);

                } else {
                    error = "Some Error Occured. No Record Found.";
                    return false;
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    private void Print() {
        StringBuilder printString = new StringBuilder();

        // The field widths 10, 27 and 11 add up to the 48 columns of the header line: date on the
        // left, subject in the middle, time on the right.
        String dateCenter = HelperFunction.centerText(HelperFunction.getCurrentDate(), 10);
        String timeCenter = HelperFunction.centerText(HelperFunction.getCurrentTime(), 11);
        String subjectCenter = HelperFunction.centerText(subjectName, 27);
        String studentName = studentFeeModel.getStudentName();
        String studentCode = studentFeeModel.getStudentCode();

        printString.append("\n" + dateCenter + subjectCenter + timeCenter + "\n");
        printString.append("................................................\n");
        printString.append("Receipt No        : " + receiptNo + "\n");
        printString.append("Student Code      : " + studentCode + "\n");
        printString.append("Student Name      : " + studentName + "\n");
        printString.append("Payable Amount    : " + studentFeeModel.getPayableAmount() + "\n");
        printString.append("Paid Amount       : " + studentFeeModel.getAmount() + "\n");
        // With the advance flag set, matched here without regard to case, the stored balance is
        // labelled Advance instead of Balance.
        if (studentFeeModel.getAdvance().equalsIgnoreCase("y"))
            printString.append("Advance           : " + studentFeeModel.getBalance() + "\n");
        else
            printString.append("Balance           : " + studentFeeModel.getBalance() + "\n");

        printString.append("................................................\n");
        printString.append("From Date         : " + studentFeeModel.getFromDate() + "\n");
        printString.append("To Date           : " + studentFeeModel.getToDate() + "\n");
        printString.append("Next Payment Date : " + studentFeeModel.getNextPaymentDate() + "\n");
        printString.append("................................................\n");
        printString.append("E.& O.E.\n\n\n\n");
        printString.append("Signature");

        PrinterClass p = new PrinterClass();

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        // The number of copies comes from the shared preferences and defaults to 1; a value of 0
        // or less prints nothing.
        int count = sharedPreferences.getInt("count", 1);

        // Each copy is a separate print call with the same text.
        for (int i = 1; i <= count; i++) {
            p.print(this, printString.toString());
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class VoidBill extends AsyncTask<Void, Void, Boolean> {


        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reuses the shared dialog, so the loading and void tasks are not meant to show it at
            // the same time.
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (!result) {
                HelperFunction.showErrorDialog(StudentFeeRecordDetail.this, "Error", error);
                return;
            }

            Toast.makeText(StudentFeeRecordDetail.this, "Fee Cancelled", Toast.LENGTH_SHORT).show();

            // Reached only after the commit succeeded; for example, a payment of 500 on receipt 12
            // voided with reason "typo" sends "Fee payment of Rs.500 (Receipt No. 12) is cancelled
            // because of  typo".
            HelperFunction.SendSms(StudentFeeRecordDetail.this, null, studentFeeModel.getPhoneNo(),
                    "Fee payment of Rs." + studentFeeModel.getAmount() + " (Receipt No. " + studentFeeModel.getReceiptNo() + ") is cancelled because of  " + voidReason);
            finish();


        }

        @Override
        protected Boolean doInBackground(Void... voids) {


            Connection connection = null;
            try {
                connection = Database.getConnection();

                // With auto-commit off, the void flag and the batch balance change commit
                // together; an exception in either update leads to the rollback below.
                connection.setAutoCommit(false);

                PreparedStatement ps1 = connection.prepareStatement("update STUDENTFEE set void = 1 ,voidReason = ? where  receiptNo = ?");
                ps1.setString(1, voidReason);
                ps1.setInt(2, receiptNo);
                ps1.execute();

                // Besides the balance, this update clears the batch's advance flag and sets its
                // next payment date to today.
                ps1 = connection.prepareStatement("update STUDENTBATCH set balance = ?, advance = 'N' ,nextPaymentDate= ? where studentCode = ? and  batchCode = ?");

                // Undo the effect of the cancelled payment on the batch balance
                int balance;

                // Example: a payment of 1000 that left an advance of 200 sets the batch balance to
                // 800, and a payment of 500 that left a balance of 300 also sets it to 800.
                if (studentFeeModel.getAdvance().equals("Y")) {
                    balance = studentFeeModel.getAmount() - studentFeeModel.getBalance();
                } else {
                    balance = studentFeeModel.getAmount() + studentFeeModel.getBalance();
                }
                ps1.setInt(1, balance);
                // Today's date, in whatever format HelperFunction.getCurrentDate returns, is
                // stored as the new next payment date.
                ps1.setString(2, HelperFunction.getCurrentDate());
                ps1.setString(3, studentFeeModel.getStudentCode());
                ps1.setString(4, studentFeeModel.getBatchCode());
                ps1.execute();

                connection.commit();

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();

                try {
                    // A failed rollback is swallowed; either way the task returns false, with
                    // error holding the message from the original exception.
                    if (connection != null) connection.rollback();

                    return false;
                } catch (SQLException e1) {
                    return false;
                }
            }

            return true;
        }
    }
}
