/*
 * Records a payment to a teacher whose pay is a percentage of the student fees collected in that
 * teacher's batches. On creation it loads the teacher's stored balance and advance flag. Only
 * after that finishes does it start a second task that sums unshared fees per batch, so the
 * payable amount is the share total plus the previous balance, or minus it when that was an
 * advance. Two text watchers keep the amount, balance and advance flag in step as the user types.
 * Submitting runs one transaction that updates the teacher, inserts a numbered payment row and
 * marks the counted fees shared, then sends an SMS, prints a receipt and closes the screen.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.TeacherPercentageFeeAdapter;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.Models.TeacherPercentageFeeModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.lanvavik.demoAdmin.Util.PrinterClass;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Screen for a single teacher passed in the launching intent under the key "teacher"; its fields
 * are shared between the UI thread, the three background tasks and the receipt printer.
 */
public class TeacherPaymentPercentage extends AppCompatActivity {
    TeacherModel teacherModel;
    ProgressDialog dialog;
    /**
     * Set by UploadFee inside its transaction and read afterwards by Print.
     */
    int receiptNo=0;
    String paymentDate;
    EditText mAmount;
    TextView mTvBal;

    TextView mPaymentDate;
    EditText mBalance,mBalChangeReason;
    LinearLayout mBalChangeReasonHolder;
    /**
     * amount is the typed payment, balance is payableAmount minus amount (negative means an
     * advance), preBalance is the teacher's stored balance, s_bal is the unsigned number in the
     * balance box, feeAmount is the summed share and lastFeeReceipt is the highest fee receipt the
     * share query read.
     */
    int amount,balance,preBalance,s_bal,payableAmount,feeAmount,lastFeeReceipt;
    TextView mTvPreBal;
    String balanceChangeReason;
    /**
     * hasBalChanged is true when the user edited the balance box away from the computed value;
     * hasAdvance is true when the amount exceeds what is payable.
     */
    boolean hasBalChanged,hasAdvance;
    Button mSubmit;
    AlertDialog paymentDateDialog;
    DatePicker paymentDatePicker;
    TextView mFeeAmount,mTeacherName;
    TextView mPayableAmount,mLastPaidOn;
    TextView mPreBalance;
    ListView listView;
    /**
     * One entry per batch from the share query, reused as the list adapter's data.
     */
    ArrayList<TeacherPercentageFeeModel> allList = new ArrayList<>();
    /**
     * advance holds the TEACHER.advance column, compared against "Y"; lastPaidOn is shown as is.
     */
    String advance,lastPaidOn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_payment_percentage);
        teacherModel = (TeacherModel)getIntent().getSerializableExtra("teacher");
        init();
        setUpListClickListner();
        setUpAmountListener();
        setUpBalanceListener();
        setUpSumbitListener();
        setUpPaymentDateListener();
        // Starts the load chain; the per-batch share load is started from this task's
        // onPostExecute because it needs preBalance and advance first.
        new LoadTeacherBasicDetails().execute();
        getSupportActionBar().setTitle("Teacher Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTeacherName.setText(teacherModel.getTeacherName());
    }

    private void setUpPaymentDateListener() {
        mPaymentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentDateDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar up arrow just closes this screen, while the menu's home item starts
            // HomeScreen on a fresh task and clears the back stack.
            case android.R.id.home : finish();
                break;
            case R.id.info : HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.teacher_payment_screen));
                break;
            case R.id.home :
                Intent go = new Intent(TeacherPaymentPercentage.this,HomeScreen.class);
                go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(go);
                finish();
                return true;

            default: break;
        }
        return true;
    }

    private void setUpSumbitListener() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    private void validate() {
        balanceChangeReason = mBalChangeReason.getText().toString();
        // A zero amount, including an empty box or a lone "-", blocks submission, and an edited
        // balance needs a reason before the upload starts.
        if(amount == 0)
            mAmount.setError("Please Enter Some Amount");
        else if(hasBalChanged && balanceChangeReason.equals(""))
            mBalChangeReason.setError("Please Enter Reason To Change Balance");
          else
            new UploadFee().execute();
    }

    private void setUpBalanceListener() {
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box or a lone minus sign is read as 0 so parseInt does not fail
                // mid-typing.
                String st = s.toString();
                if (st.equals("") || st.equals("-"))
                    st = "0";
                s_bal = Integer.parseInt(st);
                // The box shows an unsigned value, so it is compared with the absolute computed
                // balance. For example, with payable 1300 and amount 1500 the computed balance is
                // -200 and the box shows 200, which counts as unchanged; typing 150 marks it
                // changed and shows the reason field.
                if(s_bal != Math.abs(balance)){
                    hasBalChanged = true;
                    mBalChangeReasonHolder.setVisibility(View.VISIBLE);
                }else{
                    hasBalChanged = false;
                    mBalChangeReasonHolder.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setUpAmountListener() {
        mAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String st = s.toString();
                if(st.equals("") || st.equals("-"))
                    st="0";

                // Setting mBalance below fires the balance watcher, so s_bal and hasBalChanged are
                // refreshed whenever the amount changes.
                amount = Integer.parseInt(st);
                balance = payableAmount - amount;
                if(amount > payableAmount){
                    hasAdvance = true;
                    // An overpayment is shown as a positive figure labelled Advance. For example,
                    // payable 1300 and amount 1500 give balance -200, shown as 200.
                    mBalance.setText(""+Math.abs(balance));
                    mTvBal.setText("Advance");
                }else{
                    hasAdvance = false;
                    mBalance.setText(""+balance);
                    mTvBal.setText("Balance");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void init() {
        mLastPaidOn = (TextView)findViewById(R.id.lastPaymentDate);
        mTvBal = (TextView) findViewById(R.id.tv_bal);
        mTvPreBal = (TextView)findViewById(R.id.tv_prebal);
        listView = (ListView)findViewById(R.id.list);
        dialog = new ProgressDialog(this);
        mPayableAmount = (TextView)findViewById(R.id.payableAmount);
        mFeeAmount = (TextView)findViewById(R.id.share);
        mAmount = (EditText)findViewById(R.id.amount);
        mPreBalance = (TextView)findViewById(R.id.tv_balance);
        mBalance = (EditText)findViewById(R.id.balance);
        mBalChangeReason = (EditText)findViewById(R.id.balChangeReason);
        mBalChangeReasonHolder = (LinearLayout)findViewById(R.id.balChangeReasonHolder);
        mSubmit = (Button)findViewById(R.id.submit);
        mTeacherName = (TextView)findViewById(R.id.teacherName);
        mPaymentDate = (TextView)findViewById(R.id.paymentDate);
        // The payment date defaults to today and is only replaced when the picker's Pick button is
        // pressed.
        paymentDate = HelperFunction.getCurrentDate();
        mPaymentDate.setText(paymentDate);
        paymentDatePicker = new DatePicker(this);
        paymentDateDialog = new AlertDialog.Builder(this)
                .setView(paymentDatePicker)
                .setTitle("Select Payment Date")
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int year = paymentDatePicker.getYear();
                        // DatePicker months are zero-based
                        int month = paymentDatePicker.getMonth() + 1;
                        int day = paymentDatePicker.getDayOfMonth();
                        // Builds a zero-padded year-month-day string, so month 3 and day 7 become
                        // "-03-07".
                        paymentDate = String.format("%04d", year) + "-"+ String.format("%02d", month)+"-"+String.format("%02d", day);
                        mPaymentDate.setText(paymentDate);
                        paymentDateDialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        paymentDateDialog.dismiss();
                    }
                })
                .create();
    }

    private void setUpListClickListner() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs second, after LoadTeacherBasicDetails, and computes each batch's share and the amount
     * payable.
     */
    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{
        String error;int errorCode;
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
            if(!aBoolean)
                HelperFunction.showErrorDialog(TeacherPaymentPercentage.this,"Error",error);
            else{
                TeacherPercentageFeeAdapter adapter = new TeacherPercentageFeeAdapter(TeacherPaymentPercentage.this,allList);
                listView.setAdapter(adapter);
                // preBalance is negated only here, after the basic-details task has already
                // displayed it unsigned. With feeAmount 1500 and a stored advance of 200 the
                // payable amount is 1300; without the advance flag it would be 1700.
                if(advance.equals("Y"))
                    preBalance = -preBalance;
                payableAmount = feeAmount+preBalance;
                mFeeAmount.setText(""+feeAmount);
                mPayableAmount.setText(""+payableAmount);
                // Setting the amount fires the amount watcher, which recomputes the balance as 0
                // before the box is also set to "0" explicitly.
                mAmount.setText(""+payableAmount);
                mBalance.setText("0");

                // When a stored advance exceeds the new share, for example share 100 and advance
                // 300 giving -200, nothing is payable and input is locked.
                if(payableAmount<0){
                    mSubmit.setEnabled(false);
                    mAmount.setEnabled(false);
                    mSubmit.setText("Already Advance");
                }else{
                    mSubmit.setEnabled(true);
                    mAmount.setEnabled(true);
                    mSubmit.setText("Submit");
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                Connection connection = Database.getConnection();
                // Totals unshared, non-void fee rows per batch for this teacher, counting distinct
                // students, together with the batch's percentage and its highest receipt number.
                PreparedStatement preparedStatement = connection.prepareStatement("select s.batchCode,sum(s.amount),t.teacherName ,count(distinct s.studentCode) ,b.batchDEscription ,tb.percentage ,max(s.receiptNo) from STUDENTFEE s inner join TEACHER t on t.teacherCode = s.teacher inner join BATCH b on s.batchCode = b.batchCode" +
                        " inner join TEACHERBATCH tb on t.teacherCode = tb.teacherCode and s.batchCode = tb.batchcode and t.teacherCode = ? and shared = 0 and tb.deleted = 0 and s.void = 0 group by batchCode");
                preparedStatement.setString(1,teacherModel.getTeacherCode());
                ResultSet resultSet = preparedStatement.executeQuery();
                // The totals are reset before accumulating because these fields outlive the task.
                allList.clear();
                feeAmount = 0;
                lastFeeReceipt = 0;
                while (resultSet.next()){
                    String batchCode = resultSet.getString(1);
                    String description = resultSet.getString(5);
                    int amount = resultSet.getInt(2);
                    int count = resultSet.getInt(4);
                    int percentage = resultSet.getInt(6);
                    // The highest receipt across all batches bounds which fee rows UploadFee later
                    // marks shared.
                    lastFeeReceipt = Math.max(lastFeeReceipt, resultSet.getInt(7));
                    // Integer arithmetic truncates: 999 collected at 30 percent gives 29970/100 =
                    // 299.
                    int share = (amount*percentage)/100;
                    feeAmount+=share;

                    TeacherPercentageFeeModel model = new TeacherPercentageFeeModel();
                    model.setBatchCode(batchCode);
                    model.setBatchDescription(description);
                    model.setAmount(amount);
                    model.setCount(count);
                    model.setPercentage(percentage);
                    model.setShare(share);
                    allList.add(model);
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Runs first and reads the teacher's stored balance, advance flag and last payment date for
     * the current center.
     */
    private class LoadTeacherBasicDetails extends AsyncTask<Void,Void,Boolean>{
        String error;int errorCode;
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
            if(!aBoolean)
                HelperFunction.showErrorDialog(getApplicationContext(),"Error",error);
            else{
                new LoadTeacherDetails().execute();

                // Both branches show preBalance unsigned; only the label tells balance from
                // advance.
                if(advance.equals("Y")){
                    mTvPreBal.setText("Advance");
                    mPreBalance.setText(""+preBalance);
                    balance = -preBalance;
                }else {
                    mTvPreBal.setText("Balance");
                    mPreBalance.setText(""+preBalance);
                }
                mLastPaidOn.setText(""+lastPaidOn);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                Connection connection = Database.getConnection();
                PreparedStatement preparedStatement = connection.prepareStatement("select balance,advance,lastPaymentDate  from TEACHER where teacherCode = ? and centerCode = ?");
                preparedStatement.setString(1,teacherModel.getTeacherCode());
                preparedStatement.setString(2, Session.getSession().getCenterCode());
                ResultSet resultSet = preparedStatement.executeQuery();
                // If several rows matched, the last row's values remain in the fields.
                while (resultSet.next()){
                    preBalance = resultSet.getInt(1);
                    advance = resultSet.getString(2);
                    lastPaidOn = resultSet.getString(3);
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Saves the payment, then on success notifies, prints and closes; on failure the error message
     * is shown and the screen stays open.
     */
    private class UploadFee extends AsyncTask<Void,Void,Boolean>{
        String error;int errorCode;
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
            if(!aBoolean)
                HelperFunction.showErrorDialog(TeacherPaymentPercentage.this,"Error",error);
            else{
                Toast.makeText(TeacherPaymentPercentage.this, "Transaction Saved Successfully", Toast.LENGTH_SHORT).show();
                // The SMS reports the typed amount to the teacher's phone number.
                HelperFunction.SendSms(TeacherPaymentPercentage.this,null,teacherModel.getPhoneNo(),"Payment recived of "+amount);
                Print();
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection= null;
            try {

                connection = Database.getConnection();
                // With auto-commit off, the teacher update, payment insert and fee marking are
                // committed together below, or rolled back together in the catch.
                connection.setAutoCommit(false);
                PreparedStatement preparedStatement = connection.prepareStatement("update TEACHER set balance = ? ,lastPaymentDate = ?,advance = ? ,paidTill = ? where  teacherCode = ? and centerCode = ?");
                // The stored balance is unsigned; the advance column written next carries its
                // direction.
                preparedStatement.setInt(1,s_bal);
                // lastPaymentDate and paidTill get today's date, whereas the payment row below
                // records the picked paymentDate.
                preparedStatement.setString(2, HelperFunction.getCurrentDate());
                if(hasAdvance)
                    preparedStatement.setString(3,"Y");
                else
                    preparedStatement.setString(3,"N");

                preparedStatement.setString(4,HelperFunction.getCurrentDate());
                preparedStatement.setString(5, teacherModel.getTeacherCode());
                preparedStatement.setString(6, Session.getSession().getCenterCode());
                preparedStatement.execute();

                PreparedStatement preparedStatement1 = connection.prepareStatement("select max(receiptNo) from TEACHERPAYMENT");
                ResultSet resultSet = preparedStatement1.executeQuery();
                // MAX over an empty table yields SQL NULL, which getInt reads as 0, so the first
                // receipt is numbered 1.
                if(resultSet.next())
                    receiptNo = resultSet.getInt(1) +1;
                else
                    receiptNo = 0;

                preparedStatement1 = connection.prepareStatement("insert into TEACHERPAYMENT (teacherCode,paidon,amount,balance,advance,paidBy,centercode,deleted,balanceChanged,balanceChangedReason,absTime,receiptNo) values(?,?,?,?,?,?,?,?,?,?,?,?)");
                preparedStatement1.setString(1, teacherModel.getTeacherCode());
                preparedStatement1.setString(2,paymentDate);
                preparedStatement1.setInt(3,amount);
                preparedStatement1.setInt(4,s_bal);
                if(hasAdvance)
                    preparedStatement1.setString(5,"Y");
                else
                    preparedStatement1.setString(5,"N");

                preparedStatement1.setString(6, Session.getSession().getPhoneNo());
                preparedStatement1.setString(7, Session.getSession().getCenterCode());
                preparedStatement1.setInt(8,0);
                // The reason text is written whether or not the balance was changed; validate only
                // requires it when it was.
                if(hasBalChanged)
                    preparedStatement1.setString(9,"Y");
                else
                    preparedStatement1.setString(9,"N");

                preparedStatement1.setString(10,balanceChangeReason);
                preparedStatement1.setString(11,HelperFunction.getCurrentDate());
                preparedStatement1.setInt(12,receiptNo);
                preparedStatement1.execute();

                LocalDatabaseConnection.InsertLog(TeacherPaymentPercentage.this," "+amount +" is paid to "+teacherModel.getTeacherCode());

                // The fee rows the share query counted (the same joins and conditions, up to the
                // last receipt it read) are marked shared, so none of them is counted again on the
                // next visit; fees it left out stay unshared.
                preparedStatement1 = connection.prepareStatement("update STUDENTFEE s inner join BATCH b on s.batchCode = b.batchCode inner join TEACHERBATCH tb on s.teacher = tb.teacherCode" +
                        " and s.batchCode = tb.batchcode set s.shared = 1 where s.teacher = ? and s.shared = 0 and tb.deleted = 0 and s.void = 0 and s.receiptNo <= ?");
                preparedStatement1.setString(1,teacherModel.getTeacherCode());
                preparedStatement1.setInt(2,lastFeeReceipt);
                preparedStatement1.execute();

                connection.commit();

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // Rollback is attempted only if a connection was obtained; either way the task
                    // reports failure with the first error's message.
                    if (connection != null) connection.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            }
            return true;
        }
    }

    private void Print() {
        // The date, title and time are centred in 10, 27 and 11 columns, 48 in all, to form the
        // receipt's header line.
        String date = HelperFunction.centerText(HelperFunction.getCurrentDate(),10);
        String time = HelperFunction.centerText(HelperFunction.getCurrentTime(),11);
        String name = teacherModel.getTeacherName();
        String code  = teacherModel.getTeacherCode();
        String data = "\n"+date+HelperFunction.centerText("PAYMENT RECEIPT",27)+time
                +"\n................................................"
                +"\nReceipt No        : "+receiptNo
                +"\nStudent Code      : "+code
                +"\nStudent Name      : "+name
                +"\nPayable Amount    : "+payableAmount
                +"\nPaid Amount       : "+amount+"\n";
        // The label follows hasAdvance, and the printed value is the unsigned balance field as
        // stored (s_bal).
        if(hasAdvance)
            data+="Advance           : "+s_bal+"\n";
        else
            data+="Balance           : "+s_bal+"\n";

        data = data+"................................................"
                +"\nPaid By :  "+Session.getSession().getUserName()
                +"\n................................................E.& O.E.\n\n\n\nSignature";

        PrinterClass pc = new PrinterClass();
        // The number of copies comes from the "count" preference, defaulting to 1; a value below 1
        // prints nothing.
        int count = getSharedPreferences(Constants.SHARED_PREFERENCES,MODE_PRIVATE).getInt("count",1);
        for (int i = 1; i <= count; i++)
            pc.print(this,data);
    }
}
