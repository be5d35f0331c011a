/*
 * Shows one teacher payment and reprints it as a text receipt. onCreate reads a receipt number and
 * a StudentFeeModel from the launching intent. init then binds the text views and starts
 * LoadStudentFeeDetails, which queries that receipt on a background thread and replaces the shared
 * model field with the row it reads. onPostExecute fills the views from that model on the UI
 * thread. reprint builds a fixed-width receipt from the same model and sends it to PrinterClass,
 * so until the load finishes it works from the intent's copy.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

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
import java.util.ArrayList;

public class TeacherPaymentReportDetail extends AppCompatActivity {
    ProgressDialog dialog;

    TextView mReceiptNo, mTeacherCode, mTeacherName,  mPaymentDate, mPaymentAmount, mBalanceAmount;
    /**
     * Stays -1, the getIntExtra default, when the intent carries no "receipt no" extra, and the
     * detail query then binds -1.
     */
    int receiptNo = -1;
    /**
     * Starts as the intent's model and is overwritten by doInBackground with the loaded row; Print
     * and onPostExecute both read whichever object is current when they run.
     */
    StudentFeeModel model;
   String amount,balance,teacherCode,teacherName,paymentDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_payment_report_detail);
        receiptNo = getIntent().getIntExtra("receipt no",-1);
        model =(StudentFeeModel)getIntent().getSerializableExtra("teacher");
        init();
        getSupportActionBar().setTitle("Payment Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        // The action bar up arrow closes this screen only, while the menu item R.id.home starts
        // HomeScreen in a fresh task with the back stack cleared and then finishes this activity.
        if(id == android.R.id.home)
            finish();
            else if( id == R.id.home){
                Intent mMenuIntent = new Intent(this, HomeScreen.class);

            mMenuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mMenuIntent);

            finish();
            return true;
        }else if( id == R.id.info){
            HelperFunction.showErrorDialog(TeacherPaymentReportDetail.this, "Information",getResources().getString(R.string.teacher_payment_record_details));
        }


        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private void init(){
        dialog = new ProgressDialog(this);

        mReceiptNo = (TextView) findViewById(R.id.receiptNo);
        mTeacherCode = (TextView) findViewById(R.id.teacherCode);
        mTeacherName = (TextView) findViewById(R.id.teacherName);

        mPaymentDate = (TextView) findViewById(R.id.paymentDate);
        mPaymentAmount = (TextView) findViewById(R.id.paidAmount);
        mBalanceAmount = (TextView) findViewById(R.id.balAmount);
        // The load starts only after every view is bound, because onPostExecute writes to these
        // fields.
        new LoadStudentFeeDetails().execute();
    }

    public void reprint(View view){
        Print();

    }
    /**
     * Builds the whole receipt as one string and sends it to the printer once per stored copy.
     */
    private void Print(){
        String mDate = HelperFunction.getCurrentDate();

        // The date, title and time are centred in widths 10, 27 and 11, which add up to 48 columns
        // for the heading line.
        mDate = HelperFunction.centerText(mDate, 10);

        String mTime = HelperFunction.getCurrentTime(); 
        mTime = HelperFunction.centerText(mTime, 11);

        String mStudentName = model.getStudentName();
        String mStudentCode = model.getStudentCode();
        // Payable Amount is derived rather than stored: paid amount plus balance, so a payment of
        // 500 with a balance of 200 prints 700.
        String mPrintString = "\n" + mDate + HelperFunction.centerText("PAYMENT RECEIPT", 27) + mTime +
                "\n................................................" +
                "\nReceipt No        : " + receiptNo +
                "\nTeacher Code      : " + mStudentCode +
                "\nTeacher Name      : " + mStudentName +
                "\nPayable Amount    : " + (model.getAmount() + model.getBalance()) +
                "\nPaid Amount       : " + (model.getAmount()) + "\n";

            // An advance flag of exactly "Y" labels the balance figure as Advance; any other value
            // prints it as Balance.
            if(model.getAdvance().equals("Y"))
           mPrintString += "Advance           : " + model.getBalance() + "\n";
           else
           mPrintString += "Balance           : " + model.getBalance() + "\n";
           mPrintString += "................................................" +
                "\nPayment Date       : " + model.getPaidOn() + "\n";

        PrinterClass mPrinterClass = new PrinterClass();

        SharedPreferences mPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The copy count comes from shared preferences under "count" and defaults to 1; a stored 3
        // prints the same string three times, and 0 or less prints nothing.
        int mCount = mPreferences.getInt("count", 1);

        for(int i=1; i<=mCount; i++) {
            mPrinterClass.print(this, mPrintString);
        }
    }

    private class LoadStudentFeeDetails extends AsyncTask<Void, Void, Boolean>{

        String error;
        int errorCode;
        ArrayList<StudentFeeModel> localFeeRecord = new ArrayList<StudentFeeModel>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean isCompleted) {
            super.onPostExecute(isCompleted);

            if(dialog.isShowing()){
                dialog.dismiss();
            }

            // On failure the views keep their layout text and the SQL message is shown; on success
            // every field comes from the model loaded in doInBackground, not the intent's copy.
            if(!isCompleted){

                HelperFunction.showErrorDialog(TeacherPaymentReportDetail.this, "Error", error);
            }else{
            // Concatenating with "" turns ints into text, and turns a null string into the text
            // "null".
            mReceiptNo.setText(""+receiptNo);
                mTeacherCode.setText(""+model.getStudentCode());
                mTeacherName.setText(""+model.getStudentName());
                mPaymentDate.setText(""+model.getPaidOn());
                mPaymentAmount.setText(""+model.getAmount());
                mBalanceAmount.setText(""+model.getBalance());
                teacherCode = model.getStudentCode();
                teacherName = model.getTeacher();

            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Connection mConnection = Database.getConnection();
                // The join keeps only payments whose teacherCode exists in TEACHER and whose
                // amount is positive. Column 5 is the date already formatted by the database as
                // day, month name and year, so it is read as text.
                PreparedStatement mStatement = mConnection.prepareStatement("select sf.receiptNo,sf.teacherCode,s.teacherName,sf.amount,date_format(date(sf.paidOn),'%d %M, %Y'),sf.balance," +
                        " sf.advance,sf.balanceChanged,sf.balanceChangedReason from  TEACHERPAYMENT sf,TEACHER s"+
                        " where sf.teacherCode = s.teacherCode  and sf.amount > 0 and sf.receiptNo = ?");
                mStatement.setInt(1, receiptNo);
                ResultSet mSet = mStatement.executeQuery();
                    // Only the first matching row is read, and receiptNo is the single bound
                    // parameter.
                    mSet.next();
                    int mReceiptNo = mSet.getInt(1);
                    String mStudentCode = mSet.getString(2);
                    String mStudentName = mSet.getString(3);
                    int mAmount = mSet.getInt(4);
                    String mPaidOn = mSet.getString(5);
                    int mBalance = mSet.getInt(6);
                    String mAdvance = mSet.getString(7);
                    String mBalChanged = mSet.getString(8);
                    String mReason = mSet.getString(9);
                    // The new model replaces the field on the background thread, and the views see
                    // it only when onPostExecute runs.
                    model  = new StudentFeeModel();
                    model.setReceiptNo(mReceiptNo);
                    model.setStudentCode(mStudentCode);
                    model.setStudentName(mStudentName);
                    model.setAmount(mAmount);
                    model.setPaidOn(mPaidOn);
                    model.setBalance(mBalance);
                    model.setAdvance(mAdvance);
                    model.setBalanceChanged(mBalChanged);
                    model.setReason(mReason);


            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }
}
