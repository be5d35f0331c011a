/*
 * First recovery step: takes a 10-character phone number, finds the matching non-deleted login and
 * loads that user's security question and answer into Session. LoadTeacherDetails queries the
 * login database for the user's database name, points DatabaseCredentials at it, then reads
 * RECEPTIONINFO through Database. On success the phone number is saved in Session and the bound
 * PhoneVerified listener is told, which lets the host move to the next step. A missing record or
 * an SQL error shows a dialog instead.
 */
package com.lanvavik.demoAdmin.PasswordRecovery;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RecoverPhone extends Fragment {

    /**
     * Set by the host through bindPhoneVerifyListner; if it is null, a successful lookup still
     * updates Session but the flow does not advance.
     */
    PhoneVerified verified;
    EditText mPhoneNo;
    Button submit;
    String phoneNo;
    ProgressDialog dialog;
    View view;

    public void bindPhoneVerifyListner(PhoneVerified listner){
        this.verified=listner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_recover_phone, container, false);
        init();
        setUpSubmitButton();
        return view;
    }

    private void init(){
        mPhoneNo=(EditText)view.findViewById(R.id.phoneNo);
        submit=(Button)view.findViewById(R.id.submit);
        dialog=new ProgressDialog(getContext());
        submit=(Button)view.findViewById(R.id.submit);
    }

    private void setUpSubmitButton(){
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNo=mPhoneNo.getText().toString();
                // Only the length is checked, so any 10 characters are passed on to the lookup.
                if(phoneNo.length()!=10){
                    mPhoneNo.setError("Please Enter 10 digit phone number");
                }
                else{
                        new LoadTeacherDetails().execute();
                }
            }
        });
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();

            if (!success) {
                HelperFunction.showErrorDialog(getContext(), "Error", error);
                return;
            }
            else if (success) {
                // RecoverPassword later uses this number as the userName whose password it
                // updates.
                Session.getSession().setPhoneNo(phoneNo);
                if(verified!=null) {
                    verified.onPhoneVerified();
                }
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Connection con=LoginDatabase.getConnection();
                PreparedStatement statement = con.prepareStatement("select db from successpointLogin " +
                        "where  userName = ? and deleted = 0");
                statement.setString(1,phoneNo);
                ResultSet resultSet = statement.executeQuery();
                // Only the first matching login row is used.
                if(resultSet.next()){
                    // Switch to the user's own database before reading the recovery details
                    DatabaseCredentials.setDatabase(resultSet.getString(1));
                    // The login connection is closed once the database name is read; the rest of
                    // the lookup uses the connection from Database.
                    con.close();

                    PreparedStatement recoveryparams = Database.getConnection().prepareStatement("select recoveryQuestion,recoveryAnswer from RECEPTIONINFO " +
                            "where  phoneNo = ? and deleted = 0");
                    recoveryparams.setString(1,phoneNo);
                    ResultSet resultSet1 = recoveryparams.executeQuery();
                    // A login without a matching RECEPTIONINFO row fails with the same message as
                    // an unknown number.
                    if(resultSet1.next()){
                        Session.getSession().setRecoveryQuestion(resultSet1.getString(1));
                        Session.getSession().setRecoveryAnswer(resultSet1.getString(2));
                    }
                    else{
                        this.error="Cannot Find Your Record. Please Contact To Your Admin";
                        return false;
                    }

                }
                else{
                    this.error="Cannot Find Your Record. Please Contact To Your Admin";
                    return false;
                }
            } catch (SQLException e) {
                this.error = e.getMessage();
                this.errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Callback from this fragment to its host, fired from onPostExecute on the UI thread after a
     * successful lookup.
     */
    public interface PhoneVerified{
        public void onPhoneVerified();
    }
}
