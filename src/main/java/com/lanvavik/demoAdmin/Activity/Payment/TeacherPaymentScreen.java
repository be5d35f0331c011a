/*
 * Records a payment made to one teacher and prints a receipt for it. On start, the teacher passed
 * in the intent is loaded from the TEACHER table in the background. Its paid-till date, monthly
 * rate and carried balance or advance fill the screen and build a spinner of candidate "to" dates.
 * Choosing a date sets the fee to the monthly rate times the months and the payable amount to that
 * fee plus the carried balance; typing the paid amount then derives the new balance or advance,
 * and editing that figure requires a reason. Submitting writes a teacher update, a numbered
 * payment row and a STUDENTFEE flag in one transaction, then texts the teacher, prints copies and
 * closes; listeners and tasks pass values to each other only through the activity's fields.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.lanvavik.demoAdmin.Util.PrinterClass;
import com.lanvavik.demoAdmin.Util.datetime;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The listeners and the two AsyncTask inner classes read and write the fields below directly, so
 * each step sees whatever the previous step left in them.
 */
public class TeacherPaymentScreen extends AppCompatActivity {
    TextView mMonthlyPayment, mLastPaidOn, mFromDate, mToDateText, mTVBalance,mTvBal,mTvPreBal;
    Spinner mToDate;
    EditText mBalance, mAmount, mBalChangeReason;
    ProgressDialog dialog;
    TextView mFeeAmt, mPayableAmount, mTeacherPaymentDate, mTeacherName;
    LinearLayout mBalChangeHolder;
    /**
     * hasAdvance is true when the paid amount exceeds the payable amount; it picks the Advance
     * label and the Y/N advance flag that gets stored. hasBalanceChanged is true when the balance
     * field differs from the computed figure, and it makes a reason mandatory.
     */
    boolean hasAdvance, hasBalanceChanged;
    /**
     * receiptNo is assigned inside the upload transaction and read by Print afterwards; s_bal is
     * the unsigned balance or advance figure as it stands in the field, which is the value stored.
     */
    int receiptNo = 0,s_bal;
    /**
     * Backs the to-date spinner: index 0 is "Manual" and index i holds the date i - 1 months after
     * paid-till.
     */
    ArrayList<String> allToDate = new ArrayList<>();

    AlertDialog dateDialog, nextPaymentDateDialog;
    DatePicker datePicker, nextPaymentDatePicker;
    datetime paidTillDateTime,nextPaymentDateTime,lastPaymentDateTime;


    Button mSubmit;
    /**
     * paidtill and lastPaymentDate come from the TEACHER row; nextPaymentDate is the chosen
     * to-date and becomes the new paidTill; paymentDate is the date written on the payment row.
     */
    String advance, paidtill,lastPaymentDate,nextPaymentDate,paymentDate,balChangeReason ="";
    /**
     * preBalance is carried from the teacher row and is negated when it is an advance; month
     * counts the months being paid for; days is the number of days since the last payment.
     */
    int monthly, balance, preBalance, days, month,feeAmount,balChangeAmount;
    TeacherModel teacherModel;
    /**
     * amount is what is paid now; payableAmount is monthly * month + preBalance.
     */
    int amount,payableAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_payment_screen);
        // The intent must carry a serialized TeacherModel under "teacher", because its name and
        // code are read from it immediately and again at upload.
        teacherModel = (TeacherModel) getIntent().getSerializableExtra("teacher");
        init();
        monthlyInit();
        setUpTeacherPaymentDate();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Teacher Payment");
        mTeacherName.setText(teacherModel.getTeacherName());
        // The load is started last, after every view and listener exists, because its result
        // writes into those views and builds the spinner.
        new LoadTeacherDetails().execute();
    }

    private void setUpTeacherPaymentDate() {
        mTeacherPaymentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog.show();
            }
        });
    }

    private void init() {
        dialog = new ProgressDialog(this);
        mTeacherPaymentDate = findViewById(R.id.paymentDate);
        mTeacherName = findViewById(R.id.teacherName);
        // The DatePicker is built in code and set as the dialog's view, so its value is read in
        // the Pick handler instead of from the layout.
        datePicker = new DatePicker(this);
        // Defaults to today so a payment can be saved without ever opening the picker.
        paymentDate = HelperFunction.getCurrentDate();
        mTeacherPaymentDate.setText(HelperFunction.getCurrentDate());
        dateDialog = new AlertDialog.Builder(this).setTitle("Payment Date")
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int year = datePicker.getYear();
                        // DatePicker months are zero-based
                        int month = datePicker.getMonth() + 1;
                        int date = datePicker.getDayOfMonth();
                        // Zero-padding gives yyyy-MM-dd text, e.g. day 5 of month 3 ends in
                        // "-03-05".
                        paymentDate = String.format("%04d",year) + "-" + String.format("%02d",month) + "-" + String.format("%02d",date);
                        mTeacherPaymentDate.setText(paymentDate);
                        dateDialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dateDialog.dismiss();
                    }
                }).setView(datePicker).create();
    }

    private void monthlyInit() {
        mFromDate = findViewById(R.id.fromDate);
        mToDate = findViewById(R.id.toDate);
        mToDateText = findViewById(R.id.toDateText);
        mLastPaidOn = findViewById(R.id.lastPaymentDate);
        mFeeAmt = findViewById(R.id.feeAmt);
        mTVBalance = findViewById(R.id.tv_balance);
        mTvBal = findViewById(R.id.tv_bal);
        mBalance = findViewById(R.id.balance);
        mBalChangeReason = findViewById(R.id.balChangeReason);
        mBalChangeHolder = findViewById(R.id.balChangeReasonHolder);


        mMonthlyPayment = findViewById(R.id.monthlyPayment);
        mPayableAmount = findViewById(R.id.payableAmount);


        mAmount = findViewById(R.id.amount);

        mSubmit = findViewById(R.id.submit);
        mTvPreBal = findViewById(R.id.tv_prebal);
        nextPaymentDatePicker = new DatePicker(this);

        setUpToDateSpinnerListener();

        setUpDateClickListener();

        setUpAmountTextListner();

        setUpBalanceTextListener();

        submitListener();

        nextPaymentDateDialog = new AlertDialog.Builder(this).setView(nextPaymentDatePicker)
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        nextPaymentDateDialog.dismiss();
                        // %02d on a four-digit year still prints all of its digits, so this gives
                        // the same yyyy-MM-dd form as the payment date.
                        nextPaymentDate = String.format("%02d",nextPaymentDatePicker.getYear()) + "-" + String.format("%02d",nextPaymentDatePicker.getMonth() + 1) + "-" + String.format("%02d",nextPaymentDatePicker.getDayOfMonth());
                        mToDateText.setText(nextPaymentDate);
                        // The month count between paid-till and the picked date comes from
                        // HelperFunction; e.g. monthly 5000, 3 months and an advance of 1000
                        // (preBalance -1000) give a payable of 14000.
                        month = HelperFunction.getMonthDiff(nextPaymentDate,paidtill);
                        payableAmount = (monthly * month) + preBalance;
                        mPayableAmount.setText(""+payableAmount);
                        mFeeAmt.setText(""+(monthly * month));
                        // Setting the amount fires the amount watcher, which recomputes the
                        // balance field from the new payable.
                        mAmount.setText(""+payableAmount);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        nextPaymentDateDialog.dismiss();
                    }
                }).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.home) {
            Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.teacher_payment_screen));
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    /**
     * Builds the "To Date" choices. Index 0 is "Manual". Then come the months from the paid-till
     * month through December, then January to March of the next year, each keeping the paid-till
     * day, or the month's last day when the month is shorter. For a paid-till month of 10 the list
     * is Manual, 10, 11, 12, 1, 2, 3.
     */
    private void calculateToDateSpinner() {
        // The parsed date is used only for its month; the dates themselves are produced from month
        // offsets relative to paid-till.
        paidTillDateTime = HelperFunction.getValueFromDate(paidtill);
        int datetime = paidTillDateTime.getDay();
        int monthtime = paidTillDateTime.getMonth();
        int yeartime = paidTillDateTime.getYear();
        allToDate.clear();

        // Remaining months of this year, then the first three of the next
        while (monthtime <= 12){
            // The offset is monthtime minus the paid-till month, so the first entry (offset 0) is
            // the paid-till date itself.
            String datemonthyear = HelperFunction.getDateAfterMonthFromDate(paidtill, monthtime - paidTillDateTime.getMonth());
            allToDate.add(datemonthyear);
            monthtime++;
        }
        monthtime = 1;
        yeartime++;
        for (;monthtime<=3;monthtime++){
            // Offsets continue as 12 + monthtime - paid-till month; for a paid-till month of 10
            // that gives 3, 4 and 5.
            String datemonthyear = HelperFunction.getDateAfterMonthFromDate(paidtill, 12 + monthtime - paidTillDateTime.getMonth());
            allToDate.add(datemonthyear);
        }

        // Inserted after filling, which shifts every date up one index; the list has 16 - m
        // entries for paid-till month m, e.g. 7 for month 10 and 15 for month 1.
        allToDate.add(0,"Manual");

        ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,allToDate);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mToDate.setAdapter(arrayAdapter);

        // Position month + 1 is the entry that lies `month` months after paid-till, where month
        // comes from the day count loaded for this teacher; past the list's end the last entry is
        // selected.
        mToDate.setSelection(Math.min(month + 1, allToDate.size() - 1));
    }

    private void setUpToDateSpinnerListener() {
        mToDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "Manual" swaps the spinner for the text view, whose click opens the next-payment
                // picker.
                if (i == 0) {
                    mToDateText.setVisibility(View.VISIBLE);
                    mToDateText.setText("");
                    mToDate.setVisibility(View.GONE);
                } else {
                    // Index i means i - 1 months, so index 1 (the paid-till date) gives a fee of 0
                    // and a payable equal to preBalance.
                    month = i - 1;
                    nextPaymentDate = allToDate.get(month + 1);
                    nextPaymentDateTime = HelperFunction.getValueFromDate(nextPaymentDate);
                    // Example: monthly 5000 and i = 3 give month 2 and a fee of 10000; with a
                    // balance of 1000 the payable is 11000, and with an advance of 1000 it is
                    // 9000.
                    feeAmount = monthly * month;
                    payableAmount = feeAmount + preBalance;
                    // This setText fires the amount watcher, which in turn fires the balance
                    // watcher, so both balance fields follow the new payable.
                    mAmount.setText(""+payableAmount);
                    mFeeAmt.setText(""+feeAmount);
                    mPayableAmount.setText("" + payableAmount);
                    // A negative payable means the advance exceeds the fee, e.g. an advance of
                    // 3000 against a fee of 0 gives -3000; input and Submit are disabled and the
                    // amount is forced to 0.
                    if (payableAmount < 0){
                        mAmount.setEnabled(false);
                        mBalance.setEnabled(false);
                        mSubmit.setEnabled(false);
                        mAmount.setText("0");
                        mFeeAmt.setText("" + feeAmount);
                        mPayableAmount.setText("" + payableAmount);
                    } else {
                        mAmount.setEnabled(true);
                        mBalance.setEnabled(true);
                        mSubmit.setEnabled(true);
                        mAmount.setText("" + payableAmount);
                        mFeeAmt.setText("" + feeAmount);
                        mPayableAmount.setText("" + payableAmount);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setUpDateClickListener() {
        mToDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPaymentDateDialog.show();
            }
        });
    }

    private void setUpAmountTextListner() {

        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String amountText = charSequence.toString();
                // Empty text counts as 0 so clearing the field does not make parseInt throw.
                if (amountText.equals("") || amountText == null) {
                    amountText = "0";
                }
                amount = Integer.parseInt(amountText);
                // balance keeps its sign: positive means still owed, negative means overpaid.
                balance = payableAmount - amount;

                mTvBal.setText("Balance");
                // With a payable of 11000: paying 8000 shows Balance 3000, paying 12000 shows
                // Advance 1000 (the absolute value of -1000), and paying 11000 shows 0.
                if (amount < payableAmount) {
                    // Writing the balance fires the balance watcher with the same figure it
                    // compares against, so these automatic updates never count as a change.
                    mBalance.setText("" + balance);
                    hasAdvance = false;
                } else if (amount > payableAmount) {
                    hasAdvance = true;
                    mTvBal.setText("Advance");
                    mBalance.setText("" + Math.abs(balance));
                } else {
                    mBalance.setText("0");
                    hasAdvance = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setUpBalanceTextListener(){
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String balanceText = charSequence.toString();
                // A lone "-" would make parseInt throw, so it is treated like empty text and
                // counts as 0.
                if (balanceText.equals("") || balanceText.equals("-")){
                    balanceText = "0";
                }
                s_bal = Integer.parseInt(balanceText);
                // Compared against the absolute value because the amount watcher writes the
                // unsigned figure; only a differing entry, e.g. 2500 typed over a computed 3000,
                // shows the reason box.
                if (s_bal != Math.abs(balance)){
                    hasBalanceChanged = true;
                    mBalChangeHolder.setVisibility(View.VISIBLE);
                } else {
                    hasBalanceChanged = false;
                    mBalChangeHolder.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void submitListener() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
    }

    private void validate(){
        // An empty field counts as 0, as in the watchers, so an empty amount gets the error below.
        amount = mAmount.getText().length() == 0 ? 0 : Integer.parseInt(mAmount.getText().toString());
        s_bal = mBalance.getText().length() == 0 ? 0 : Integer.parseInt(mBalance.getText().toString());
        balChangeReason = mBalChangeReason.getText().toString();

        if (amount == 0) {
            mAmount.setError("Please Enter Amount");
            return;
        }
        // The reason is required only when the balance field last differed from the computed
        // figure.
        if (hasBalanceChanged){
            if (balChangeReason.equals("")){
                mBalChangeReason.setError("Please Enter Reason For Balance Change");
                return;
            }
        }

        // The upload starts only after both checks pass, and it writes the values just read into
        // the fields.
        new UploadFee().execute();
    }

    private void Print() {
        // Widths 10 + 27 + 11 give a 48-character header line.
        String date = HelperFunction.centerText(HelperFunction.getCurrentDate(), 10);
        String time = HelperFunction.centerText(HelperFunction.getCurrentTime(), 11);
        String teacheName = teacherModel.getTeacherName();
        String teacherCode = teacherModel.getTeacherCode();
        String printableText = "\n" + date + HelperFunction.centerText("PAYMENT RECEIPT", 27) + time +
                "\n................................................\n" +
                "Receipt No        : " + receiptNo + "\n" +
                "Student Code      : " + teacherCode + "\n" +
                "Student Name      : " + teacheName + "\n" +
                "Payable Amount    : " + payableAmount + "\n" +
                "Paid Amount       : " + amount + "\n";
        // hasAdvance only picks the label. The figure is the unsigned balance field as stored (s_bal).
        if (hasAdvance) {
            printableText += "Advance           : " + s_bal + "\n";
        } else {
            printableText += "Balance           : " + s_bal + "\n";
        }
        printableText += "................................................\n";
        // From shows the last payment date and To the paid-till date, both as loaded at start;
        // Next Payment Date is the chosen to-date.
        printableText = printableText + "From Date         : " + lastPaymentDate + "\n";
        printableText = printableText + "To Date           : " + paidtill + "\n";
        printableText = printableText + "Next Payment Date : " + nextPaymentDate + "\n";
        printableText = printableText + "................................................\n" +
                "Paid By :  " + Session.getSession().getUserName() + "\n" +
                "................................................E.& O.E.\n\n\n\nSignature";
        PrinterClass PClass = new PrinterClass();
        SharedPreferences pref = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        // The number of copies comes from the shared preference "count", default 1; a value of 0
        // or less prints nothing.
        int count = pref.getInt("count", 1);
        for (int i = 1; i <= count; i++) {
            PClass.print(TeacherPaymentScreen.this, ""+printableText);
        }
    }

    private class UploadFee extends AsyncTask<Void,Void,Boolean>{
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success){
                HelperFunction.showErrorDialog(TeacherPaymentScreen.this,"Error",error);
                return;
            }
            Toast.makeText(TeacherPaymentScreen.this, "Transaction Saved Successfully", Toast.LENGTH_SHORT).show();
            // The SMS, printing and closing happen only after a successful commit; Print reads the
            // receiptNo set during the upload, then the screen finishes.
            HelperFunction.SendSms(TeacherPaymentScreen.this, null, teacherModel.getPhoneNo(), "Payment recived of Rs." + amount);
            Print();
            TeacherPaymentScreen.this.finish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection = null;
            try {
                connection = Database.getConnection();
                // With auto-commit off, the three writes below are committed together or rolled
                // back together.
                connection.setAutoCommit(false);
                // paidTill becomes the chosen nextPaymentDate, so the next load starts from it;
                // lastPaymentDate is set to today whatever payment date was picked.
                String sql = "update TEACHER set balance = ? ,lastPaymentDate = ?,advance = ? ,paidTill = ? where  teacherCode = ? and centerCode = ? ";
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                preparedStatement.setInt(1,s_bal);
                preparedStatement.setString(2, HelperFunction.getCurrentDate());
                if (hasAdvance) {
                    preparedStatement.setString(3, "Y");
                } else {
                    preparedStatement.setString(3, "N");
                }
                preparedStatement.setString(4, nextPaymentDate);
                preparedStatement.setString(5, teacherModel.getTeacherCode());
                preparedStatement.setString(6,Session.getSession().getCenterCode());
                preparedStatement.execute();

                // max over an empty table is SQL NULL, which getInt reads as 0, so the first
                // receipt number is 1.
                String maxReceiptNoSql = "select max(receiptNo) from TEACHERPAYMENT";
                ResultSet rs = connection.prepareStatement(maxReceiptNoSql).executeQuery();
                if (rs.next()) {
                    receiptNo = rs.getInt(1) + 1;
                } else {
                    receiptNo = 1;
                }

                String paidFeeSql = "insert into TEACHERPAYMENT (teacherCode,paidon,amount,balance,advance,paidBy,centercode,deleted,balanceChanged,balanceChangedReason,abstime,receiptNo)" +
                        " values(?,?,?,?,?,?,?,?,?,?,?,?)";
                preparedStatement = connection.prepareStatement(paidFeeSql);
                preparedStatement.setString(1, teacherModel.getTeacherCode());
                // paidon takes the picked payment date, while abstime (parameter 11) records
                // today.
                preparedStatement.setString(2, paymentDate);
                preparedStatement.setInt(3, amount);
                preparedStatement.setInt(4, s_bal);
                if (hasAdvance) {
                    preparedStatement.setString(5, "Y");
                } else {
                    preparedStatement.setString(5, "N");
                }
                preparedStatement.setString(6, Session.getSession().getPhoneNo());
                preparedStatement.setString(7, Session.getSession().getCenterCode());
                // New payment rows are stored with deleted = 0.
                preparedStatement.setInt(8,0);
                if (hasBalanceChanged) {
                    preparedStatement.setString(9, "Y");
                } else {
                    preparedStatement.setString(9, "N");
                }
                preparedStatement.setString(10, balChangeReason);
                preparedStatement.setString(11, HelperFunction.getCurrentDate());
                preparedStatement.setInt(12, receiptNo);
                preparedStatement.execute();

                // Flags every STUDENTFEE row for this teacher as shared, inside the same
                // transaction as the payment.
                String SharedSql = "update STUDENTFEE set shared = 1 where teacher = ?";
                preparedStatement = connection.prepareStatement(SharedSql);
                preparedStatement.setString(1,teacherModel.getTeacherCode());
                preparedStatement.execute();

                connection.commit();
                // The local log entry is written only after the commit succeeds.
                LocalDatabaseConnection.InsertLog(TeacherPaymentScreen.this," " + amount + " is paid to " + teacherModel.getTeacherName());
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // A rollback is attempted so no partial payment stays; the method returns false
                // either way, and onPostExecute shows the saved message.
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

    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success) {
                HelperFunction.showErrorDialog(getApplicationContext(), "Error", error);
                return;
            }
            mLastPaidOn.setText(paidtill);
            mMonthlyPayment.setText(""+monthly);
            // The From field shows the paid-till date, the point from which the new payment
            // counts.
            mFromDate.setText(paidtill);
            mTVBalance.setText(""+preBalance);
            calculateToDateSpinner();
            // An advance is stored as a positive number with flag Y; negating it here makes the
            // payable formula fee + preBalance subtract it.
            if (advance.equals("Y")){
                mTvPreBal.setText("Advance");
                mTVBalance.setText("" + preBalance);
                preBalance = -1 * preBalance;
            } else {
                mTvPreBal.setText("Balance");
                mTVBalance.setText("" + preBalance);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection;
            try {
                connection = Database.getConnection();
                // datediff(today, lastPaymentDate) gives the number of days since the last
                // payment.
                String sql = "select datediff(?,lastPaymentDAte),balance,advance,monthly,lastPaymentDate ,paidTill from TEACHER where teacherCode = ? and centerCode = ?";
                PreparedStatement preparedStatement = connection.prepareStatement(sql);
                preparedStatement.setString(1, HelperFunction.getCurrentDate());
                preparedStatement.setString(2, teacherModel.getTeacherCode());
                preparedStatement.setString(3, Session.getSession().getCenterCode());
                ResultSet rs = preparedStatement.executeQuery();
                // If several rows match, the values of the last one remain; if none match, the
                // fields keep their previous values.
                while (rs.next()) {
                    days = rs.getInt(1);
                    preBalance = rs.getInt(2);
                    advance = rs.getString(3);
                    monthly = rs.getInt(4);
                    lastPaymentDate = rs.getString(5);
                    paidtill = rs.getString(6);
                    // Integer division by 30: 75 days give 2 months and 29 days give 0; this sets
                    // the spinner's initial selection.
                    month = days / 30;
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
