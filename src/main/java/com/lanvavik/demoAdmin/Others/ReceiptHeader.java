/*
 * Lets the user view and edit five receipt header lines kept in the HEADER table. On creation,
 * loadHeaders reads the table on a background thread and fills the five text boxes. Pressing
 * submit copies the boxes into the header1..header5 fields and runs UploadHeaders, which replaces
 * the stored row. On success it copies the values into Session and closes the screen. The click
 * handler and both tasks share the header fields and the single ProgressDialog, so the fields hold
 * whichever values were loaded or typed last.
 */
package com.lanvavik.demoAdmin.Others;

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

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ReceiptHeader extends AppCompatActivity {


    EditText mHeader1;
    EditText mHeader2;
    EditText mHeader3;
    EditText mHeader4;
    EditText mHeader5;
    Button mSubmit;


    /**
     * These strings carry data between threads. loadHeaders fills them off the main thread and its
     * onPostExecute reads them on it, while the submit handler writes them on the UI thread before
     * UploadHeaders binds them into the insert.
     */
    String header1;
    String header2;
    String header3;
    String header4;
    String header5;



    /**
     * Both tasks reuse this one dialog: each shows it in onPreExecute and dismisses it in
     * onPostExecute. setCancelable(false) stops the user from dismissing it while a query runs.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_header);
        dialog=new ProgressDialog(this);
        mHeader1= (EditText) findViewById(R.id.header1);
        mHeader2= (EditText) findViewById(R.id.header2);
        mHeader3= (EditText) findViewById(R.id.header3);
        mHeader4= (EditText) findViewById(R.id.header4);
        mHeader5= (EditText) findViewById(R.id.header5);
        mSubmit= (Button) findViewById(R.id.submit);
        // The view lookups above must come first, because the submit listener and the load task's
        // onPostExecute both dereference these fields.
        setUpSubmitButton();
        new loadHeaders().execute();
        getSupportActionBar().setTitle("Receipt Header");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow (android.R.id.home) just closes this screen. The menu's own home item
        // restarts HomeScreen with CLEAR_TASK and NEW_TASK, so the existing back stack is dropped.
        // Every branch ends by returning true, marking the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.home: {
                Intent intent=new Intent(this,HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;

            }
            case R.id.info:{
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.receipt_header_screen));
                break;
            }
        }
        return true;
    }
    private void setUpSubmitButton() {

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is captured here on the UI thread so the background task never touches
                // views. An empty box is stored and uploaded as an empty string, since nothing is
                // validated.
                header1=mHeader1.getText().toString();
                header2=mHeader2.getText().toString();
                header3=mHeader3.getText().toString();
                header4=mHeader4.getText().toString();
                header5=mHeader5.getText().toString();

                new UploadHeaders().execute();
            }
        });

    }
    /**
     * Reads the stored headers and, on success, writes them into the text boxes. On a SQL failure
     * it shows the driver's message and leaves the boxes as they were.
     */
    private class loadHeaders extends AsyncTask<Void,Void,Boolean> {
        int errorCode;
        String error;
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
            if (!aBoolean){
                HelperFunction.showErrorDialog(ReceiptHeader.this,"Error",error);
            }else {
                mHeader1.setText(header1);
                mHeader2.setText(header2);
                mHeader3.setText(header3);
                mHeader4.setText(header4);
                mHeader5.setText(header5);



            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{

                PreparedStatement preparedStatement=Database.getConnection().prepareStatement(" select header1,header2,header3,header4,header5 from HEADER");
                ResultSet resultSet= preparedStatement.executeQuery();
                // Only the first row returned is used. With an empty table all five fields become
                // empty strings, so the boxes show blank instead of stale values.
                if (resultSet.next()){
                   header1=resultSet.getString(1);
                   header2=resultSet.getString(2);
                   header3=resultSet.getString(3);
                   header4=resultSet.getString(4);
                   header5=resultSet.getString(5);


                }else {
                    header1="";
                    header2="";
                    header3="";
                    header4="";
                    header5="";
                }
                preparedStatement.execute();
            }catch (SQLException e){
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Saves the five header fields by replacing the table contents. Only after the commit succeeds
     * does it copy them into the static Session fields and close the screen; on failure the form
     * stays open with the typed text.
     */
    private class UploadHeaders extends AsyncTask<Void,Void,Boolean> {
        int errorCode;
        String error;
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
            if (!aBoolean){
                HelperFunction.showErrorDialog(ReceiptHeader.this,"Error",error);
            }else {
                Session.HEADER1=header1;
                Session.HEADER2=header2;
                Session.HEADER3=header3;
                Session.HEADER4=header4;
                Session.HEADER5=header5;
                finish();


            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection=null;
            try{

                connection=Database.getConnection();
                // The table keeps a single row: clear it before inserting the new headers, in one
                // transaction, so a failed insert leaves the old headers in place
                connection.setAutoCommit(false);
                PreparedStatement preparedStatement=connection.prepareStatement("delete from HEADER");
                preparedStatement.execute();
                preparedStatement=connection.prepareStatement("insert into HEADER (header1,header2,header3,header4,header5) values (?,?,?,?,?)");
                preparedStatement.setString(1,header1);
                preparedStatement.setString(2,header2);
                preparedStatement.setString(3,header3);
                preparedStatement.setString(4,header4);
                preparedStatement.setString(5,header5);
                preparedStatement.execute();
                connection.commit();
            }catch (SQLException e){
                error=e.getMessage();
                errorCode=e.getErrorCode();
                try{
                    // Rollback undoes the delete when the insert failed. The connection is null
                    // only if getConnection itself threw. A rollback failure is swallowed so that
                    // the original error message is the one shown.
                    if (connection != null) connection.rollback();
                }catch (SQLException e1){
                }
                return false;
            }
            return true;
        }
    }

}
