/*
 * Signs a user in by chaining several lookups, each of which starts the next when it succeeds. The
 * center code selects a Firebase node, and fetchData reads that node's database host, user,
 * password and name, the login table name and the SMS keys into static holders. LoadDateTime then
 * checks that the server date matches the device date, and CheckCredentials checks the app
 * version, the password and the license days, and merges the local SMS count into the server
 * count. On success it can save the credentials and opens CenterChoice with the phone number and
 * password. Saved preferences let the same chain run on start without a button press.
 */
package com.lanvavik.demoAdmin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.Models.ReceptionModel;
import com.lanvavik.demoAdmin.PasswordRecovery.ForgotPassword;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Login extends AppCompatActivity {
    private static final String TAG = "Login";

    FirebaseDatabase database;
    DatabaseReference rootRef;

    PreparedStatement preparedStatement;
    Connection connection;
    ResultSet rest;

    //View
    TextView mForgetPassword;
    EditText mPhoneNo;
    EditText mPassword;
    Button submit;
    String phoneNo,password;
    ProgressDialog dialog;
    CheckBox keepSignIn;
    SharedPreferences sharedPreferences;
    /**
     * True while a stored-credentials login is in progress; it changes the dialog text and the
     * failure handling, and it stops saveCredentials from writing again.
     */
    boolean isAutoLogin = false;
    CustomInfromationDialog infromationDialog;
    String date;
/**
 * Days from now until the license end date, as returned by the server's dateDiff; zero or below
 * counts as expired.
 */
int daysLeft =0;
    /**
     * SMS count stored on the device, read once in onCreate and added to the server total after a
     * successful login.
     */
    int count;
    ArrayList<ReceptionModel> allCenter = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        init();
        setUpSubmitButton();
        // This must run before the isAutoLogin check below, because it also loads the stored phone
        // number and password that the chain will use.
        checkForAutoLogin();
        setUpForgetPassword();

        count = LocalDatabaseConnection.getSmsCount(this);

        if(isAutoLogin){

            dialog = new ProgressDialog(Login.this);
            dialog.setMessage("Checking Credentials");
            dialog.setCancelable(false);
            dialog.show();
            database = FirebaseDatabase.getInstance();
            // Auto-login uses whatever Session.CENTERCODE already holds, because the center-code
            // field is read only in the submit handler.
            rootRef = database.getReference().child(Session.CENTERCODE);
            fetchData();
        }


    }

    private void checkForAutoLogin() {
        isAutoLogin = sharedPreferences.getBoolean("autologin", false);
        phoneNo = sharedPreferences.getString("phone", "");
        password = sharedPreferences.getString("password", "");
    }

    private void setUpForgetPassword() {
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Login.this,ForgotPassword.class);
                startActivity(intent);
            }
        });
    }

    private void init() {
        mPassword = (EditText)findViewById(R.id.pass);
        mPhoneNo = (EditText)findViewById(R.id.phoneNo);
        submit = (Button)findViewById(R.id.submit);
        keepSignIn = (CheckBox)findViewById(R.id.keepSignIn);
        mForgetPassword = (TextView)findViewById(R.id.forgetPassword);
        dialog = new ProgressDialog(this);
    }

    private void setUpSubmitButton() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual press always counts as a fresh login, even if auto-login had been set
                // when the screen opened.
                isAutoLogin = false;
                phoneNo = mPhoneNo.getText().toString();
                password = mPassword.getText().toString();
                // The phone number must be exactly 10 characters long; for example "98765" has
                // length 5 and only shows the toast, so no network call is made.
                if(phoneNo.length() != 10)
                    HelperFunction.showToast(Login.this,"Please enter 10 digit phone no");
                else if(password.length() == 0)
                    HelperFunction.showToast(Login.this,"Please enter password");
                else{
                    Session.CENTERCODE = ((TextView)findViewById(R.id.centerCode)).getText().toString();
                    database = FirebaseDatabase.getInstance();
                    rootRef = database.getReference().child(Session.CENTERCODE);
                    dialog = new ProgressDialog(Login.this);
                    dialog.setMessage("Checking Credentials");
                    dialog.setCancelable(false);
                    dialog.show();
                    fetchData();
                }
            }
        });
    }


    /**
     * Reads the Firebase node once and stores its values in static holders; LoadDateTime is
     * started only from the success callback, so the database credentials are set before any SQL
     * connection is opened.
     */
    private void fetchData() {
        rootRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String host = (String)dataSnapshot.child("host").getValue();
                String user = (String)dataSnapshot.child("user").getValue();
                String pass = (String)dataSnapshot.child("pass").getValue();
                String centerDatabaseName = (String)dataSnapshot.child("database").getValue();
                String ip_name = (String)dataSnapshot.child("Name").getValue();
                String ip_image = (String)dataSnapshot.child("images").getValue();
                String ip_login = (String)dataSnapshot.child("login").getValue();
                String ip_senderId = (String)dataSnapshot.child("senderId").getValue();
                String ip_authKey = (String)dataSnapshot.child("authKey").getValue();
                DatabaseCredentials.setDatabaseCredentials(centerDatabaseName,host
                        ,user,pass);
                // CheckCredentials puts this table name straight into its login query string.
                LoginDatabase.loginTable = ip_login;
                HelperFunction.senderId = ip_senderId;
                HelperFunction.authKey = ip_authKey;
                Session.IMAGEFOLDER = ip_image;


                new LoadDateTime().execute();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                HelperFunction.showToast(Login.this,"Error : " + databaseError.getMessage());
            }
        });
    }

    /**
     * Runs the version, password, license and SMS-count checks against the login database and
     * turns the result into navigation or an error message.
     */
    private class CheckCredentials extends AsyncTask<Void,Void,Boolean>{
        String error;
        Context context;

        int errorCode = -1;

        public CheckCredentials(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!isAutoLogin)
                dialog.setMessage("Checking Credentials");
            else
                dialog.setMessage("Auto Login");

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            super.onPostExecute(aBoolean);

            // Only the version mismatch sets errorCode to 1; an SQL exception leaves it at -1, so
            // that message is not shown and the wrong-credentials branch below runs instead.
            if(errorCode == 1){
                HelperFunction.showErrorDialog(Login.this,"Error",error);
            }
            else{
                if(aBoolean == true) {

                    // Example: daysLeft 4 shows "Renew Your License In 4 days" and continues; 10
                    // or more continues without a toast; 0 or less falls to the expired dialog.
                    if(daysLeft < 10 && daysLeft > 0){

                        Toast.makeText(Login.this,"Renew Your License In " + daysLeft + " days",Toast.LENGTH_SHORT).show();
                        saveCredentials();
                        LocalDatabaseConnection.ResetSmsCount(Login.this);
                        Intent intent = new Intent(context,CenterChoice.class);
                        intent.putExtra("phone",phoneNo);
                        intent.putExtra("password",password);
                        startActivity(intent);
                        finish();
                    }
                    else if(daysLeft > 0){
                        saveCredentials();
                        LocalDatabaseConnection.ResetSmsCount(Login.this);
                        Intent intent = new Intent(context,CenterChoice.class);
                        intent.putExtra("phone",phoneNo);
                        intent.putExtra("password",password);
                        startActivity(intent);
                        finish();
                    }else{
                        infromationDialog = new CustomInfromationDialog(Login.this,"License Expire","Please renew your License to continue", new CustomInfromationDialog.OnDialogConfirmationListener() {
                            @Override
                            public void onDialogConfirm() {
                                finish();
                            }
                        });
                        infromationDialog.show();
                    }

                }else{
                    // A failed auto-login shows no dialog; it only clears the password field so
                    // the user can type the password.
                    if(!isAutoLogin)
                        HelperFunction.showErrorDialog(Login.this,"Wrong Credentials","Please provide correct phone no and password.");
                    else
                        mPassword.setText("");
                }

                isAutoLogin = false;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                connection = LoginDatabase.getConnection();
                // The version row is read before the password is checked, so an out-of-date app is
                // refused even with correct credentials.
                preparedStatement = connection.prepareStatement("select version from version where centerCode = ? and  userType = 0");
                preparedStatement.setString(1,Session.CENTERCODE);
                rest = preparedStatement.executeQuery();
                // The result of next() is not checked; with no version row, getInt throws an
                // SQLException, which the catch below turns into a false result.
                rest.next();
                if(rest.getInt(1)!= Session.VERSION){
                    error = "You are using outdated version of this application, please update";
                    errorCode = 1;
                    return  false;
                }
                // Only the table name is joined into the query text; the phone number and password
                // are bound as parameters. In MySQL, binary makes the password match
                // case-sensitive, and only rows with deleted = 0 and userType = 0 match.
                String query = "select db,dateDiff(till,now()),till from "+LoginDatabase.loginTable+" where userName = ? and  binary password = ? and deleted = 0 and userType = 0";

                preparedStatement = connection.prepareStatement(query);
                preparedStatement.setString(1, phoneNo);
                preparedStatement.setString(2, password);
                rest = preparedStatement.executeQuery();
               if(rest.next()){
                   String centerDb = rest.getString(1);
                   daysLeft = rest.getInt(2);
                   Session.TILL = rest.getString(3);

                  // Example: a local count of 7 and a server sendCount of 100 gives 107; the local
                  // count is reset only later, in onPostExecute, after success.
                  preparedStatement = connection.prepareStatement("update messageCount set sendCount = sendCount+?  where centerCode = ?");
                  preparedStatement.setInt(1,count);
                  preparedStatement.setString(2,Session.CENTERCODE);
                  preparedStatement.execute();

                  preparedStatement = connection.prepareStatement("select maxCount,sendCount from messageCount where centerCode = ?");
                  preparedStatement.setString(1,Session.CENTERCODE);
                  rest = preparedStatement.executeQuery();
                  // With no messageCount row for the center, both limits in Session become 0.
                  if(rest.next()){
                      int maxCount = rest.getInt(1);
                      int sendCount = rest.getInt(2);
                      Session.MAXCOUNT = maxCount;
                      Session.SENDCOUNT = sendCount;
                  }else{
                      Session.MAXCOUNT = 0;
                      Session.SENDCOUNT = 0;
                  }


                   connection.close();
                  return true;
               }else{
                   error = "Unable to login. Please check your credentials.";
                   return false;
               }

            } catch (SQLException e) {
                error = e.getMessage();
                return false;

            }

        }
    }

    /**
     * Writes the preferences only for a manual login with the keep-signed-in box ticked; it never
     * clears values already stored.
     */
    private void saveCredentials() {
        boolean autoLogin = keepSignIn.isChecked();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(isAutoLogin){
            return;
        }else if(autoLogin){
            editor.putBoolean("autologin",true);
            editor.putString("phone",phoneNo);
            editor.putString("password",password);
            editor.commit();
        }
    }

    /**
     * Fetches the server's date and refuses to go on unless it matches the device's date string,
     * and only then starts CheckCredentials.
     */
    private class LoadDateTime extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                infromationDialog = new CustomInfromationDialog(Login.this, "Error : " + errorCode, error, new CustomInfromationDialog.OnDialogConfirmationListener() {
                    @Override
                    public void onDialogConfirm() {
                        infromationDialog.dismiss();
                        finish();
                    }
                });
                infromationDialog.show();
            } else {
                // This is a plain string comparison, so the two dates must match in both value and
                // format.
                if (!date.equals(HelperFunction.getCurrentDate())) {
                    infromationDialog = new CustomInfromationDialog(Login.this, "Date Out Of Sync", "Server and System Time Donot Match. Please Correct Your Date", new CustomInfromationDialog.OnDialogConfirmationListener() {
                        @Override
                        public void onDialogConfirm() {
                            infromationDialog.dismiss();
                            finish();
                        }
                    });
                    infromationDialog.show();
                } else {
                    new CheckCredentials(Login.this).execute();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {


                java.sql.Connection connection = Database.getConnection();
                if (connection == null) {
                    error = "Cannot Establish Connection. Please check your internet  connection and try again!!!";
                    // Code 0 marks a missing connection, as opposed to the SQL error code used in
                    // the catch below.
                    errorCode = 0;
                    return false;
                }
                // The server adds a fixed time to now() before taking the date, so the date
                // compared is the one after that shift.
                ResultSet resultSet = connection.prepareStatement("select date(addtime(now(),'12:30:05')) from dual").executeQuery();
                if (resultSet.next()) {
                    date = resultSet.getString(1);
                    return true;
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;

            }

            // Reached only when the query returns no row, and then date keeps its earlier value.
            return true;
        }
    }
}
