/*
 * Collects one student's fee for one batch, starting from the batch fee information, the student
 * and an index passed in the fragment arguments. onCreateView finds the views and sets up data,
 * dialogs and listeners in a fixed order. Choosing a to-date, from the spinner list or the manual
 * date picker, sets the month count; for fee type 0 it also recomputes the fee, payable amount and
 * next payment date. Editing the amount and balance fields keeps amount, balance, s_bal and the
 * advance and balance-change flags up to date. Submit checks those values and runs UploadFee,
 * which inserts a STUDENTFEE row and updates STUDENTBATCH in one transaction, then prints a
 * receipt, sends an SMS and notifies the FeeSubmit listener. LoadTransaction reads the student's
 * earlier STUDENTFEE rows for the batch into a full-screen list dialog.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Adapter.StudentTransactionAdapter;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.FeePaymentBatchInformation;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.Models.StudentTransactionModel;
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

public class FeeCollection extends Fragment {

    /**
     * Reads this student's STUDENTFEE rows for the current batch on a background thread into
     * allTransaction, then shows them in previousDialog. An SQLException is caught, its message is
     * kept, and onPostExecute shows that message in an error dialog.
     */
    private class LoadTransaction extends AsyncTask<Void,Void,Boolean> {
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tasks share the one ProgressDialog created in init, so only one "Loading
            // Details" dialog is shown at a time, and each onPostExecute dismisses it.
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success) {
                HelperFunction.showErrorDialog(getContext(), "Error", error);
                return;
            }
            // With no rows the task only shows a toast, and the transaction dialog stays closed.
            if(allTransaction.size() == 0){
                Toast.makeText(getContext(),"No Transaction Found",Toast.LENGTH_SHORT).show();
                return;
            }

            // A blank model is inserted at position 0 ahead of the fetched rows, so the adapter
            // always gets one extra first item: three fetched rows become a four-item list.
            allTransaction.add(0,new StudentTransactionModel());
            StudentTransactionAdapter adapter = new StudentTransactionAdapter(getContext(),allTransaction);
            previousDialogList.setAdapter(adapter);

            previousDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                Connection connection = Database.getConnection();
                PreparedStatement statement = connection.prepareStatement("select receiptNo,amount,paidOn,paidTo,balance,paidBy,nextPaymentDate,advance,fromDate,toDate,payableAmount from STUDENTFEE " +
                        "where studentCode = ? and  batchcode = ?");
                statement.setString(1,studentModel.getStudentCode());
                statement.setString(2,information.getBatchCode());
                ResultSet set = statement.executeQuery();
                // The list is cleared only after executeQuery returns, so a failed query leaves
                // the earlier rows in the list.
                allTransaction.clear();
                while(set.next()){
                    int receiptNo = set.getInt(1);
                    int amount = set.getInt(2);
                    String paidOn = set.getString(3);
                    String paidTo = set.getString(4);
                    int balance = set.getInt(5);
                    String paidBy = set.getString(6);
                    String nextPaymentDate = set.getString(7);
                    // advance is read as text because UploadFee writes it as the "Y" or "N" flag
                    // rather than an amount.
                    String advance = set.getString(8);
                    String from = set.getString(9);
                    String to  = set.getString(10);
                    int payableAmount = set.getInt(11);

                    StudentTransactionModel model = new StudentTransactionModel();
                    model.setReceiptNo(receiptNo);
                    model.setAmout(amount);
                    model.setPaidOn(paidOn);
                    model.setPaidTo(paidTo);
                    model.setBalance(balance);
                    model.setPaidBy(paidBy);
                    model.setNextPaymentDate(nextPaymentDate);
                    model.setAdvance(advance);
                    model.setFrom(from);
                    model.setTo(to);
                    model.setPayableAmount(payableAmount);
                    allTransaction.add(model);

                }
                return true;
            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
        }
    }

    /**
     * Records the payment. The next receipt number, the STUDENTFEE insert and the STUDENTBATCH
     * update run in a single transaction. On success the task prints the receipt, sends an SMS and
     * calls the FeeSubmit listener.
     */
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
            if(!success){
                HelperFunction.showErrorDialog(getContext(),"Error",error);
                return;
            }
            HelperFunction.showToast(getContext(),"Fee Submitted Successfully.");
            // Print runs only after the commit, so the receipt shows the receiptNo that
            // doInBackground assigned to the inserted row.
            Print();

            // The SMS goes to the number from studentModel.getfPhoneNo() and quotes the amount
            // field, which is what validate accepted.
            HelperFunction.SendSms(getContext(),null,studentModel.getfPhoneNo(),"Payment received of "+amount+" for batch " +information.getBatchDescription() + ". Thank you");

            // The listener is optional: it stays null unless the host called
            // bindFeeCollectionListener, and then nothing is notified.
            if(feeSubmit!=null)
                feeSubmit.onFeeSubmit();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection = null;
            try{
                connection = Database.getConnection();
                // Auto-commit is off, so the insert and the batch update are committed together
                // below or both undone by the rollback in the catch.
                connection.setAutoCommit(false);

                // The next receipt number is the largest stored one plus one. On an empty table
                // MAX gives SQL NULL, which JDBC getInt reads as 0, so the first receipt is 1. The
                // else branch handles a result with no row at all.
                PreparedStatement st = connection.prepareStatement("select max(receiptNo) from STUDENTFEE");
                ResultSet resultSet = st.executeQuery();
                if(resultSet.next()){
                    receiptNo = resultSet.getInt(1) + 1;
                }else {
                    receiptNo = 1;
                }





                // The balance-change and advance booleans are stored as "Y" or "N" text, in both
                // STUDENTFEE and STUDENTBATCH.
                String changedFlag = "N";
                String advanceFlag = "N";
                if(hasBalChanged) changedFlag = "Y";
                if(hasAdvance) advanceFlag = "Y";
                PreparedStatement statement = connection.prepareStatement("insert into STUDENTFEE (studentCode,batchCode,amount,payableAmount,paidOn" +
                        ",balance,paidTo,paidBy,teacher,balancedChanged,balanceChangeAmount,reason,nextPaymentDate,centerCode,advance" +
                        ",fromDate,toDate,deleted,numMonths,shared,receiptNo,payMode) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                statement.setString(1,studentModel.getStudentCode());
                statement.setString(2,information.getBatchCode());
                // amount is the figure typed in the amount field, payableAmount is what was due,
                // and s_bal is the figure in the balance field, which may differ from the computed
                // balance.
                statement.setInt(3,amount);
                statement.setInt(4,payableAmount);
                statement.setString(5,paymentDate);
                statement.setInt(6,s_bal);
                // paidTo is filled with the session user's phone number, and centerCode also comes
                // from the session.
                statement.setString(7,Session.getSession().getPhoneNo());
                statement.setString(8,paidBy);
                statement.setString(9,teacher);
                statement.setString(10,changedFlag);
                // The change amount is stored negated. changedBalance is the computed balance
                // minus the entered one, so a computed 500 and an entered 300 give changedBalance
                // 200, and -200 is written.
                statement.setInt(11,-changedBalance);
                statement.setString(12,reason);
                statement.setString(13,nextPaymentDate);
                statement.setString(14,Session.getSession().getCenterCode());
                statement.setString(15,advanceFlag);
                // fromDate is the paidTill value from before this payment, and toDate is the end
                // date chosen from the spinner or the manual picker.
                statement.setString(16,information.getPaidTill());
                statement.setString(17,toDate);
                statement.setInt(18,0);
                // numMonths is the month count last set by a to-date selection, or the value that
                // came with the arguments if none was made.
                statement.setInt(19,information.getMonth());
                statement.setInt(20,0);
                statement.setInt(21,receiptNo);
                statement.setString(22,payMode);
                statement.execute();

                // The batch row gets the new balance, the advance flag and paidTill = toDate, so
                // the next collection for this batch starts from the date chosen here. lastPaidOn
                // gets lastPaymentDate, which calculateToDateSpinner set to the previous paidTill,
                // not paymentDate.
                PreparedStatement statement1 = connection.prepareStatement("update STUDENTBATCH set balance = ?,lastPaidOn = ?,nextPaymentDate = ?,advance =?,paidTill =?, deleted = ? where studentCode = ? and batchCode = ?");
                statement1.setInt(1,s_bal);
                statement1.setString(2,lastPaymentDate);
                statement1.setString(3,nextPaymentDate);
                statement1.setString(4,advanceFlag);
                statement1.setString(5,toDate);
                statement1.setInt(6,0);
                statement1.setString(7,studentModel.getStudentCode());
                statement1.setString(8,information.getBatchCode());
                statement1.execute();

                connection.commit();


                // The local log entry is written only after the commit succeeds, so a rolled-back
                // payment is not logged.
                LocalDatabaseConnection.InsertLog(getContext(),amount+" fee is paid by "+studentModel.getStudentName());






                return true;
            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // Whether the rollback works or throws, the task returns false, and the message
                // shown is the one from the original exception.
                try {
                    if (connection != null) connection.rollback();
                } catch (SQLException e1) {
                    return false;                }
                return false;
            }
        }
    }

    /**
     * Batch fee details from the arguments. Its month field changes with each to-date selection
     * and is read back when the fee row is inserted.
     */
    FeePaymentBatchInformation information;

    View view;

    TextView mFromDate,toDateText;
    Spinner mToDate;
    EditText mAmount,mBalance,mBalChangeReason;
    TextView mBatchFee,mFee,tv_bal;
    Spinner mPayMode;
    LinearLayout mBalChangeHolder;
    TextView mPaymentDate,mDiscountAmount,mFeeAmt,mPreBalance,mPayableAmount;
    Spinner mTeacherSpinner;
    TextView mNextPaymentDate;
    Button msubmit;
    Spinner mPaidBy;
    Button mTransaction;


    /**
     * Set by UploadFee before the insert and read by Print after success.
     */
    int receiptNo;
    String lastPaymentDate;
    datetime lastPaymentDateTime;
    StudentModel studentModel;
    /**
     * amount is the paid figure; payableAmount is the amount due. balance is payableAmount minus
     * amount, so a negative value means an advance. s_bal is the figure entered in the balance
     * field, and changedBalance is |balance| minus s_bal.
     */
    int index,amount,payableAmount,balance,changedBalance,s_bal;
    boolean hasBalChanged,hasAdvance;
    String paidBy,teacher,payMode,reason;

    /**
     * Index 0 holds "Manual" and index n holds paidTill moved forward n - 1 months, so a spinner
     * position minus one gives the month count.
     */
    ArrayList<String> allToDate = new ArrayList<>();
    ArrayList<StudentTransactionModel> allTransaction = new ArrayList<>();

    /**
     * preBalance and advance split information.getBalance() into an amount owed and a credit; at
     * most one of them is non-zero after setInitialData.
     */
    int preBalance,feeAmount;
    int advance;


    String toDate;
    AlertDialog toDateDialog;
    DatePicker toDatePikcer;

    String paymentDate;
    datetime paymentdatetime;

    String nextPaymentDate;
    datetime nextpayementdatetime;

    AlertDialog paymentDateDialog;
    DatePicker paymentDatePicker;

    AlertDialog nextPaymentDateDialog;
    DatePicker nextPaymentDatePicker;

    ProgressDialog dialog;
    ArrayList<ClassModel> allClasses;

    Dialog previousDialog;
    ImageView previousDialogCancle;
    ListView previousDialogList;

    FeeSubmit feeSubmit;

    /**
     * The host registers here to get onFeeSubmit after a successful upload. Binding after a
     * submission has completed misses that notification.
     */
    public void bindFeeCollectionListener(FeeSubmit feeSubmit){
        this.feeSubmit = feeSubmit;
    }

    datetime toDateTime;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fee_collection, container, false);
        // The arguments must hold "fee info", "student" and "index"; if getArguments() is null,
        // these calls throw a NullPointerException.
        information =  (FeePaymentBatchInformation)getArguments().getSerializable("fee info");
        studentModel =  (StudentModel)getArguments().getSerializable("student");
        index = getArguments().getInt("index");
        // init must run first because every later step uses the views it finds. setInitialData
        // runs before the text watchers are attached, so its setText calls for fee type 1 do not
        // trigger the amount and balance listeners. The spinner listener reads toDate,
        // nextpayementdatetime and the pickers that setUpAlertDialog creates.
        init();
        initPreviousDialog();
        setInitialData();
        setUpAlertDialog();
        setUpDateClickListener();
        calculateToDateSpinner();
        setUpToDateSpinnerListener();
        setUpAmountTextListner();
        setUpBalTextListener();
        setUpSubmitButton();
        setUpToDateTextListener();
        setUpTransactionListener();
        return view;
    }

    private void setUpTransactionListener() {
        // A new task is created on each click because an AsyncTask instance can be executed only
        // once.
        mTransaction.setOnClickListener(view -> new LoadTransaction().execute());
    }

    private void setUpToDateTextListener() {
        toDateText.setOnClickListener(view -> toDateDialog.show());
    }

    private void init(){
        dialog = new ProgressDialog(getContext());
        mFromDate = (TextView) view.findViewById(R.id.fromDate);
        mToDate = (Spinner) view.findViewById(R.id.toDate);
        toDateText = (TextView) view.findViewById(R.id.toDateText);
        mAmount = (EditText) view.findViewById(R.id.amount);
        mBalance = (EditText) view.findViewById(R.id.balance);
        mBalChangeReason = (EditText) view.findViewById(R.id.balChangeReason);
        mBatchFee = (TextView) view.findViewById(R.id.batchFee);
        mFee = (TextView) view.findViewById(R.id.fee);
        tv_bal = (TextView) view.findViewById(R.id.tv_bal);
        mPayMode = (Spinner) view.findViewById(R.id.payMode);
        mBalChangeHolder = (LinearLayout) view.findViewById(R.id.balChangeReasonHolder);
        mPaymentDate = (TextView) view.findViewById(R.id.paymentDate);
        mDiscountAmount = (TextView) view.findViewById(R.id.discountAmount);
        mFeeAmt = (TextView) view.findViewById(R.id.feeAmt);
        mPreBalance = (TextView) view.findViewById(R.id.pre_balance);
        mPayableAmount = (TextView) view.findViewById(R.id.payableAmount);
        mTeacherSpinner = (Spinner) view.findViewById(R.id.teacherSpinner);
        mNextPaymentDate = (TextView) view.findViewById(R.id.nextPaymentDate);
        msubmit = (Button) view.findViewById(R.id.submit);
        mPaidBy = (Spinner) view.findViewById(R.id.paidBy);
        mTransaction = (Button) view.findViewById(R.id.viewTransactio);
    }

    private void initPreviousDialog(){
        // The dialog uses the platform Theme_Light style and is built once, then reused each time
        // LoadTransaction finishes.
        previousDialog = new Dialog(getContext(), android.R.style.Theme_Light);
        previousDialog.setContentView(R.layout.dialog_previous_layout);

        previousDialogCancle = (ImageView) previousDialog.findViewById(R.id.close);
        previousDialogList= (ListView) previousDialog.findViewById(R.id.list);

        previousDialogCancle.setOnClickListener(view -> previousDialog.dismiss());
    }

    /**
     * A negative stored balance is treated as credit. For example, -200 becomes advance 200 and
     * preBalance 0, while +200 stays as preBalance with advance 0. The pre-balance text below
     * still shows the raw signed value.
     */
    private void setInitialData(){
        preBalance = information.getBalance();
        if(preBalance<0){
            advance = -preBalance;
            preBalance = 0;
        }

        mFromDate.setText(""+information.getPaidTill());
        mBatchFee.setText(""+information.getBatchFee());
        mFee.setText(""+information.getFee());
        mDiscountAmount.setText(""+information.getDiscount());
        mPreBalance.setText(""+information.getBalance());
        lastPaymentDate = information.getPaidTill();
        lastPaymentDateTime = HelperFunction.getValueFromDate(lastPaymentDate);



        // For fee type 1 the whole stored balance is payable and is offered as the amount, with a
        // zero balance. For fee type 0 these values are set later by the to-date spinner listener.
        if(information.getFeeType() == 1){
            payableAmount = information.getBalance();
            mPayableAmount.setText(""+payableAmount);
            amount = payableAmount;
            mAmount.setText(""+amount);
            balance = 0;
            s_bal = 0;
            mBalance.setText("0");
        }
    }

    private void setUpAlertDialog(){

        // The defaults are today for payment, one month from today for the next payment, and
        // paidTill plus the argument's month count for the to-date.
        paymentDate = HelperFunction.getCurrentDate();
        nextPaymentDate = HelperFunction.getDateAfterMonth(1);

        toDate = HelperFunction.getDateAfterMonthFromDate(information.getPaidTill(),information.getMonth());

        mNextPaymentDate.setText(nextPaymentDate);
        mPaymentDate.setText(paymentDate);
        toDateText.setText(toDate);

        paymentdatetime = HelperFunction.getValueFromDate(paymentDate);
        nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);

        toDateTime = HelperFunction.getValueFromDate(toDate);

        nextPaymentDatePicker = new DatePicker(getContext());
        paymentDatePicker = new DatePicker(getContext());
        toDatePikcer = new DatePicker(getContext());

        // DatePicker months count from 0, so the datetime month is lowered by one here, and each
        // Pick handler adds one back when it formats the date.
        nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());

        toDatePikcer.updateDate(toDateTime.getYear(),toDateTime.getMonth() - 1,toDateTime.getDay());
        // The manual picker cannot go earlier than paidTill, so the month difference worked out on
        // Pick starts from that date.
        toDatePikcer.setMinDate(HelperFunction.getLongFromDate(information.getPaidTill()));

        paymentDateDialog = new AlertDialog.Builder(getContext())
                .setView(paymentDatePicker)
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paymentDateDialog.dismiss();
                        // The year, month + 1 and day are each padded to at least two digits and
                        // joined with hyphens, so a picker month index of 0 is written as "01".
                        paymentDate = String.format("%02d",paymentDatePicker.getYear())+"-"+String.format("%02d",paymentDatePicker.getMonth() + 1) + "-" + String.format("%02d",paymentDatePicker.getDayOfMonth());
                        mPaymentDate.setText(paymentDate);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paymentDateDialog.dismiss();
                    }
                })
                .create();

        nextPaymentDateDialog = new AlertDialog.Builder(getContext())
                .setView(nextPaymentDatePicker)
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nextPaymentDateDialog.dismiss();
                        nextPaymentDate = String.format("%02d",nextPaymentDatePicker.getYear())+"-"+String.format("%02d",nextPaymentDatePicker.getMonth() + 1) + "-" + String.format("%02d",nextPaymentDatePicker.getDayOfMonth());
                        mNextPaymentDate.setText(nextPaymentDate);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nextPaymentDateDialog.dismiss();
                    }
                })
                .create();

        toDateDialog = new AlertDialog.Builder(getContext())
                .setView(toDatePikcer)
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDateDialog.dismiss();

                        String selectedDate = String.format("%02d",toDatePikcer.getYear())+"-"+String.format("%02d",toDatePikcer.getMonth() + 1) + "-" + String.format("%02d",toDatePikcer.getDayOfMonth());
                        toDateText.setText(selectedDate);
                        toDate = selectedDate;

                        // The month count between the chosen date and paidTill replaces
                        // information's month, which is later stored as numMonths.
                        int monthDiff = HelperFunction.getMonthDiff(selectedDate,information.getPaidTill());
                        information.setMonth(monthDiff);
                        // As in the spinner listener, only fee type 0 recomputes the amounts; fee
                        // type 1 keeps the whole balance as payable.
                        if(information.getFeeType() != 0) return;
                        // For example, fee 500 for 3 months with preBalance 200 and no advance
                        // gives feeAmount 1500 and payable 1700. With advance 2000 instead,
                        // payable is -300, and the amount and balance fields are disabled.
                        feeAmount = information.getFee() * monthDiff;
                        payableAmount = feeAmount + preBalance - advance;
                        if(payableAmount<0){
                            mAmount.setEnabled(false);
                            mBalance.setEnabled(false);
                            mBalChangeHolder.setVisibility(View.GONE);
                        }else {
                            mAmount.setEnabled(true);
                            mBalance.setEnabled(true);
                        }
                        toDateTime = HelperFunction.getValueFromDate(toDate);
                        // Setting the amount text runs the amount watcher, which recomputes
                        // balance from the new payableAmount and hides the reason row.
                        mAmount.setText(""+payableAmount);
                        mFeeAmt.setText(""+feeAmount);
                        mPayableAmount.setText(""+payableAmount);

                        // If the to-date falls in a later year than the current next payment date,
                        // the next payment date is recomputed from toDate with
                        // getDateAfterMonthFromDate(toDate, 0, 15), and the picker is updated to
                        // match.
                        if(toDateTime.getYear()>nextpayementdatetime.getYear()){
                            nextPaymentDate = HelperFunction.getDateAfterMonthFromDate(toDate,0,15);
                            nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);
                            mNextPaymentDate.setText(nextPaymentDate);
                            nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());
                            return;
                        }

                        // Only months are compared here, with the picker's zero-based month raised
                        // by one. A to-date in month 6 moves the next payment date when the picker
                        // shows month 6 or earlier, but not when it shows month 7.
                        if(toDateTime.getMonth()>=nextPaymentDatePicker.getMonth() + 1){
                            nextPaymentDate = HelperFunction.getDateAfterMonthFromDate(toDate,0,15);
                            nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);
                            mNextPaymentDate.setText(nextPaymentDate);
                            nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());
                            return;
                        }

                        // In every other case the next payment date goes back to one month from
                        // today, replacing any date picked earlier.
                        nextPaymentDate = HelperFunction.getDateAfterMonth(1);
                        nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);
                        mNextPaymentDate.setText(nextPaymentDate);
                        nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDateDialog.dismiss();
                    }
                })
                .setNeutralButton("List", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDateDialog.dismiss();
                        mToDate.setVisibility(View.VISIBLE);
                        // Switching back to the list selects the position for the current month
                        // count, offset by one for "Manual", or the last entry past the list's end.
                        mToDate.setSelection(Math.min(information.getMonth() + 1, allToDate.size() - 1));
                        toDateText.setVisibility(View.GONE);
                    }
                })
                .create();

    }

    /**
     * Builds the list of to-dates from paidTill. The offset i - rangeStart makes the first date
     * paidTill itself (offset 0), which is why the spinner position minus one equals the month
     * count.
     */
    private void calculateToDateSpinner() {
        lastPaymentDate = information.getPaidTill();
        lastPaymentDateTime = HelperFunction.getValueFromDate(lastPaymentDate);

        int day = lastPaymentDateTime.getDay();
        int rangeStart = lastPaymentDateTime.getMonth();
        int year = lastPaymentDateTime.getYear();

        allToDate.clear();

        // The list holds months from the paidTill month through December, then January to March of
        // the next year, all using the paidTill day, or the month's last day when the month is
        // shorter. For example, paidTill month 10 gives months 10, 11, 12, 1, 2, 3, plus "Manual"
        // at index 0: seven entries.
        for(int i = rangeStart;i<=12;i++){
            String date = HelperFunction.getDateAfterMonthFromDate(lastPaymentDate, i - rangeStart);
            allToDate.add(date);
        }

        for(int i=1;i<=3;i++){

            String date = HelperFunction.getDateAfterMonthFromDate(lastPaymentDate, 12 + i - rangeStart);
            allToDate.add(date);
        }

        allToDate.add(0,"Manual");

        ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,allToDate);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mToDate.setAdapter(adapter);
        // The list position is the month count plus one, because of the "Manual" entry; past the
        // list's end the last entry is selected.
        mToDate.setSelection(Math.min(information.getMonth() + 1, allToDate.size() - 1));
    }

    /**
     * An empty field or a lone "-" counts as 0. For example, payable 1000 with 1200 typed gives
     * balance -200, the label "Advance", hasAdvance true, and 200 in the balance field.
     */
    private void setUpAmountTextListner(){
        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String amountStr = charSequence.toString();
                if(amountStr.equals("") || amountStr.equals("-")) amountStr = "0";
                int s_amount = Integer.parseInt(amountStr);
                amount = s_amount;
                balance = payableAmount - s_amount;
                if(balance<0) {
                    tv_bal.setText("Advance");
                    hasAdvance = true;
                }else {
                    tv_bal.setText("Balance");
                    hasAdvance = false;
                }
                // This setText runs the balance watcher right away. The shown value equals
                // |balance|, so that watcher clears hasBalChanged and sets s_bal to the same
                // figure.
                mBalance.setText(""+Math.abs(balance));
                // This runs after the balance watcher fired by the line above, so editing the
                // amount always hides the reason row.
                mBalChangeHolder.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Tracks edits to the balance field. For example, computed balance 500 with 300 entered gives
     * changedBalance 200 and s_bal 300. hasBalChanged becomes true, the reason row is shown, and
     * validate then requires a reason.
     */
    private void setUpBalTextListener(){
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This local string hides the balance field, which is why the computed balance is
                // read as FeeCollection.this.balance below.
                String balance = charSequence.toString();
                if(balance.equals("")) balance = "0";
                if(balance.equals("-")) {
                    // clearing the text re-enters this listener with an empty value
                    mBalance.setText("");
                    return;
                }
                int s_balance = Integer.parseInt(balance);
                changedBalance = Math.abs(FeeCollection.this.balance) - Math.abs(s_balance);
                s_bal = s_balance;
                if(s_balance == Math.abs(FeeCollection.this.balance)){
                    hasBalChanged = false;
                    mBalChangeHolder.setVisibility(View.GONE);
                }else {
                    hasBalChanged = true;
                    mBalChangeHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setUpSubmitButton(){
        msubmit.setOnClickListener(view -> validate());
    }

    /**
     * Position 0 ("Manual") swaps the spinner for the to-date text, and tapping that text opens
     * the picker. Any other position i gives a month count of i - 1; for example, position 3 means
     * two months and allToDate.get(3) as the to-date.
     */
    private void setUpToDateSpinnerListener() {
        mToDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i==0){
                    toDateText.setVisibility(View.VISIBLE);
                    toDateText.setText(toDate);
                    mToDate.setVisibility(View.GONE);
                    return;
                }

                int monthDiff = i-1;
                information.setMonth(monthDiff);

                toDate = allToDate.get(monthDiff+1);
                toDateTime = HelperFunction.getValueFromDate(toDate);
                feeAmount = information.getFee() * monthDiff;

                // For fee type 1 only the month count, toDate and feeAmount change. The payable
                // amount stays the whole balance set in setInitialData.
                if(information.getFeeType() == 0){
                    payableAmount = feeAmount + preBalance - advance;
                    if(payableAmount<0){
                        mAmount.setEnabled(false);
                        mBalance.setEnabled(false);
                        mBalChangeHolder.setVisibility(View.GONE);
                        // A negative payable amount also disables submit on this path, and any
                        // non-negative result enables it again.
                        msubmit.setEnabled(false);
                    }else {
                        mAmount.setEnabled(true);
                        mBalance.setEnabled(true);
                        msubmit.setEnabled(true);
                    }
                    mAmount.setText(""+payableAmount);
                    mFeeAmt.setText(""+feeAmount);
                    mPayableAmount.setText(""+payableAmount);


                    if(toDateTime.getYear()>nextpayementdatetime.getYear()){
                        nextPaymentDate = HelperFunction.getDateAfterMonthFromDate(toDate,0,15);
                        nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);
                        mNextPaymentDate.setText(nextPaymentDate);
                        nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());
                        return;
                    }

                    if(toDateTime.getMonth()>=nextPaymentDatePicker.getMonth() + 1){
                        nextPaymentDate = HelperFunction.getDateAfterMonthFromDate(toDate,0,15);
                        nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);
                        mNextPaymentDate.setText(nextPaymentDate);
                        nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());
                        return;
                    }

                    nextPaymentDate = HelperFunction.getDateAfterMonth(1);
                    nextpayementdatetime = HelperFunction.getValueFromDate(nextPaymentDate);
                    mNextPaymentDate.setText(nextPaymentDate);
                    nextPaymentDatePicker.updateDate(nextpayementdatetime.getYear(),nextpayementdatetime.getMonth() - 1,nextpayementdatetime.getDay());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setUpDateClickListener(){
        mNextPaymentDate.setOnClickListener(view -> nextPaymentDateDialog.show());
        mPaymentDate.setOnClickListener(view -> paymentDateDialog.show());
    }

    /**
     * Reads the form into fields, checks them, and starts UploadFee. The payment date and next
     * payment date are taken from fields already set by their dialogs or listeners.
     */
    private void validate(){
        reason = mBalChangeReason.getText().toString();
        paidBy = mPaidBy.getSelectedItem().toString();
        teacher = mTeacherSpinner.getSelectedItem().toString();
        payMode = mPayMode.getSelectedItem().toString();

        // The teacher spinner's text is not stored. Position 0 stores the batch's teacher code,
        // and any other position stores the literal "previous".
        if(mTeacherSpinner.getSelectedItemPosition() == 0){
            teacher = information.getTeacherCode();
        }else {
            teacher = "previous";
        }

        // amount comes from the amount watcher, so an empty field (read as 0) or a negative entry
        // is rejected here.
        if(amount<=0){
            mAmount.setError("Please Enter Amount");
            return;
        }

        if(hasBalChanged && reason.equals("")){
            mBalChangeReason.setError("Please Enter Reason For Balance Change");
            return;
        }

        boolean hasBalanceChanged = hasBalChanged;
        boolean hasAdvanceChanged = hasAdvance;

        new UploadFee().execute();
    }

    /**
     * Builds a fixed-width receipt and prints it. The header centres the date in 10 columns, the
     * subject in 25 and the time in 11, giving 46 columns in total.
     */
    private void Print() {

        String date = HelperFunction.centerText(HelperFunction.getCurrentDate(), 10);
        String time = HelperFunction.centerText(HelperFunction.getCurrentTime(), 11);
        String subject = HelperFunction.centerText(information.getSubjectName(), 25);
        String name = studentModel.getStudentName();
        String student_code = studentModel.getStudentCode();


        String receipt = "\n" + date + subject + time + "\n";
        receipt += "................................................\n";
        receipt += "Receipt No        : "+receiptNo+"\n";
        receipt += "Student Code      : " + student_code + "\n";
        receipt += "Student Name      : " + name + "\n";
        receipt += "Payable Amount    : " + payableAmount + "\n";
        receipt += "Paid Amount       : " + amount + "\n";
        // The advance line prints the negated computed balance, so -200 prints as 200. The
        // computed balance is used, not s_bal.
        if(hasAdvance)
            receipt += "Advance           : " + (-balance) + "\n";
        else
            receipt += "Balance           : " + (balance) + "\n";

        receipt += "................................................\n";
        receipt += "From Date         : " + information.getPaidTill() + "\n";
        receipt += "To Date           : " + toDate + "\n";
        receipt += "Next Payment Date : "+nextPaymentDate+"\n" +
                "................................................\n" +
                "Received By :  "+ Session.getSession().getUserName()+"\n" +
                "................................................E.& O.E.\n" +
                "\n" +
                "\n" +
                "\n" +
                "Signature";

        PrinterClass printerClass = new PrinterClass();
        SharedPreferences preferences = getContext().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The number of copies comes from the "count" preference and defaults to 1; zero or a
        // negative value prints nothing.
        int count = preferences.getInt("count",1);

        for (int i = 1; i <= count; i++)
            printerClass.print(getContext(), receipt);
    }

    /**
     * Callback for the host, fired once after each successful fee upload and after the receipt is
     * printed and the SMS is sent.
     */
    public interface FeeSubmit{
        void onFeeSubmit();
    }
}
