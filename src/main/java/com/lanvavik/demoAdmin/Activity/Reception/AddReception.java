/*
 * Collects a receptionist's name and phone number, checks them on submit, and then runs a
 * background task that creates a login account and a receptionist record and texts the credentials
 * to that phone. The phone number becomes the login user name, and a random four-digit number
 * becomes the password. UploadReceptionist picks that number in onPreExecute on the UI thread
 * before doInBackground reads it. Failures come back through the task's error field, so
 * onPostExecute either shows that message or closes the screen.
 */
package com.lanvavik.demoAdmin.Activity.Reception;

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
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AddReception extends AppCompatActivity {

    EditText mUserName,mPhoneNo;
    Button submit;
    /**
     * Copies of the field text taken at click time; the background task reads these copies, not
     * the EditTexts.
     */
    String userName,phoneNo;
    ProgressDialog dialog;
    /**
     * Written in onPreExecute and read twice in doInBackground: once as the stored password and
     * once in the SMS text, so both always match.
     */
    int OTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_reception);
        init();
        setUpSubmitButton();
        getSupportActionBar().setTitle("Add Receptionist");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the action bar up arrow enabled in onCreate, while R.id.home is a
        // separate item from home_option_menu.
        if (id == android.R.id.home){
            finish();
        }
        else if (id == R.id.home){

            Intent intent = new Intent(this, HomeScreen.class);
            // Combining NEW_TASK with CLEAR_TASK removes every activity in the task, so HomeScreen
            // becomes the only screen and Back leaves the app.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
        else if (id == R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.add_receptionist_screen));
        }

        // Returns true for every item, including unhandled ones, so the framework treats each
        // selection as consumed.
        return true;

    }

    private void init() {

        mUserName = (EditText)findViewById(R.id.userName);
        mPhoneNo = (EditText)findViewById(R.id.phoneNo);
        submit = (Button)findViewById(R.id.submit);
        dialog = new ProgressDialog(this);
    }

    private void setUpSubmitButton() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = mUserName.getText().toString();
                phoneNo = mPhoneNo.getText().toString();

                // The checks stop at the first failure, so an empty name hides any phone error
                // until the name is filled.
                if (userName.equals("")){
                    mUserName.setError("Please Enter Receptionist Name");
                    return;
                }
                else if (phoneNo.equals("")){
                    mPhoneNo.setError("Please Enter REceptionist Phone Number");
                    return;
                }
                else if (phoneNo .length() != 10){
                    mPhoneNo.setError("Please Enter Valid 10 digit Number");
                    return;
                }
                new UploadReceptionist().execute();
            }
        });
    }


    private class UploadReceptionist extends AsyncTask<Void,Void,Boolean>{

        String error = "";
        int errorCode = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Uploading Details");
            // Non-cancelable so the user cannot dismiss the dialog and interact with the form
            // while the inserts are running.
            dialog.setCancelable(false);
            dialog.show();

            // four-digit initial password, range 1000..9899
            OTP = new SecureRandom().nextInt(8900) + 1000;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            // false comes only from the SQLException branch, where error holds the driver's
            // message.
            if (!aBoolean){
                HelperFunction.showErrorDialog(AddReception.this,"Error",error);
            }
            else {
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                // The table name is concatenated from LoginDatabase.loginTable, while all values
                // are bound through placeholders: phone as user name, OTP as text, deleted 0, the
                // database name, usertype 1, and till and center code from Session.
                String query = "insert into " + LoginDatabase.loginTable+
                        " (userName,password,deleted,db,usertype,till,centerCode) values (?,?,?,?,?,?,?)";

                Connection connection = LoginDatabase.getConnection();

                PreparedStatement statement = connection.prepareStatement(query);

                statement.setString(1,phoneNo);
                statement.setString(2,OTP+"");
                statement.setInt(3,0);
                statement.setString(4,DatabaseCredentials.getDatabase());
                statement.setInt(5, 1);
                statement.setString(6,Session.TILL);
                statement.setString(7,Session.CENTERCODE);
                statement.execute();


                // The second insert runs on a different connection with no shared transaction, so
                // an SQLException here returns false after the login row has already been written.
                connection = Database.getConnection();

                statement = connection.prepareStatement("insert into RECEPTIONINFO (phoneNO,userName) values (?,?)");
                statement.setString(1,phoneNo);
                statement.setString(2,userName);
                statement.execute();

                String message;
                // For example, name "Sam", phone 9876543210 and OTP 4821 give "Welcome Sam, Your
                // login credentials are :" followed by "User Id : 9876543210" and "Password :
                // 4821" on separate lines.
                message = "Welcome "+userName+", Your login credentials are : \n User Id : "+phoneNo+"\n Password : "+OTP;

                // Sent only after both inserts succeed, from the background thread, using the
                // Database connection just opened.
                HelperFunction.SendSms(AddReception.this,connection,phoneNo,message);

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }

}
