/*
 * Records an expense entered on a form with an amount and a reason. validate() checks both fields,
 * stores them in the amount and reason fields, and starts LoadTeacherDetails. That task inserts an
 * EXPANSES row in the background, using the current date and time and the session user's phone
 * number. It then writes a local log entry. On success the screen shows a toast and closes; on an
 * SQLException it shows the exception message in an error dialog.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Expanses extends AppCompatActivity {

    EditText mAmount, mReason;
    Button msubmit;
    ProgressDialog dialog;
    /**
     * Written by validate() on the UI thread before the task starts, then read by doInBackground,
     * so they always hold the last values that passed validation.
     */
    int amount;
    String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanses);
        init();
        setUpSubmitButton();
        getSupportActionBar().setTitle("Expenses");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void init() {
        mAmount = (EditText) findViewById(R.id.amount);
        mReason = (EditText) findViewById(R.id.reason);
        msubmit = (Button) findViewById(R.id.submit);
        // One dialog is created per screen and reused by every submission's task.
        dialog = new ProgressDialog(this);
    }

    private void setUpSubmitButton() {
        msubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    private void validate() {
        String amt = mAmount.getText().toString();
        if(amt.equals("")){
            mAmount.setError("Please Enter Amount");
            return;
        }
        reason =  mReason.getText().toString();
        // Only an exactly empty reason is rejected; a reason of spaces passes and is stored as
        // typed.
        if(reason.equals("")){
            mReason.setError("Please Enter Reason For Expanse");
            return;
        }

        // Parsing comes after both empty checks, so an empty string never reaches parseInt. An
        // amount too large for an int gets the field error instead.
        try {
            amount = Integer.parseInt(amt);
        } catch (NumberFormatException e) {
            mAmount.setError("Please Enter Amount");
            return;
        }
        // parseInt accepts a sign, so an amount such as "-50" passes; only zero is rejected here.
        if(amount == 0){
            mAmount.setError("Please Enter Amount");
            return;
        }
        // A new task starts on each valid click; the non-cancelable dialog shown in onPreExecute
        // stays up until onPostExecute dismisses it.
        new LoadTeacherDetails().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action-bar up arrow, which just closes this screen; R.id.home
        // is the separate item from home_option_menu.
        if (id == android.R.id.home) {
            finish();
        } else {
            if (id == R.id.home) {
                Intent intent = new Intent(this, HomeScreen.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so HomeScreen starts as the
                // only activity and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }
            if (id == R.id.info) {
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.expenses_screen));
            }
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    private class LoadTeacherDetails extends AsyncTask<Void, Void, Boolean> {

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
            // Dismissed before either outcome, so the error dialog or the toast is not hidden
            // behind it.
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(Expanses.this, "Error", error);
                return;
            }
            Toast.makeText(Expanses.this, "Submitted Successfully", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                PreparedStatement statement = Database.getConnection().prepareStatement("insert into EXPANSES (" +
                        "expanseDate,expanseTime,amount,reason,expanseBy) values (?,?,?,?,?)");
                // Date and time come from the device at insert time, as strings, not from the
                // database clock.
                statement.setString(1, HelperFunction.getCurrentDate());
                statement.setString(2, HelperFunction.getCurrentTime());
                statement.setInt(3, amount);
                statement.setString(4, reason);
                // The expense is attributed to the logged-in session by its phone number.
                statement.setString(5, Session.getSession().getPhoneNo());
                statement.execute();
                // Reached only if execute() returned without an exception, so failed inserts are
                // not logged; amount 500 with reason "Rent" logs "500 expanded on Rent".
                LocalDatabaseConnection.InsertLog(Expanses.this,amount+" expanded on "+reason);
            } catch (SQLException e) {
                // Only the message is shown to the user by onPostExecute; errorCode is recorded
                // alongside it.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
