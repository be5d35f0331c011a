/*
 * Second recovery step: shows the security question that RecoverPhone loaded into Session and
 * checks the typed answer against the stored answer. A matching answer starts UpdatePassword. On a
 * worker thread it writes a random four-digit number as the new password for the session's phone
 * number, then sends that number by SMS over the same connection. Success shows toasts and closes
 * the hosting activity; an SQL failure shows its message in a dialog.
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
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RecoverPassword extends Fragment {

    /**
     * Holds the most recently generated password; it is set only in doInBackground.
     */
    int OTP = 0;
    TextView mRecoveryQuestion;
    EditText mRecoveryAnswer;
    Button mSubmit;
    ProgressDialog dialog;
    View view;

    String phoneNo;
    String recoveryAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recover_password, container, false);
        init();
        setUpSubmitListner();
        return view;
    }

    private void setUpSubmitListner() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
    }

    private void validate() {
        recoveryAnswer = mRecoveryAnswer.getText().toString();
        if (recoveryAnswer.length() == 0) {
            HelperFunction.showToast(getContext(), "Please Enter Your Answer");
            mRecoveryAnswer.setError("Please Enter Your Answer");
        } else if (!recoveryAnswer.equals(Session.getSession().getRecoveryAnswer())) {
            HelperFunction.showToast(getContext(), "Wrong Answer");
            mRecoveryAnswer.setError("Wrong Answer");
        } else {
            new UpdatePassword().execute();
        }
    }


    private void init() {
        mRecoveryQuestion = (TextView) view.findViewById(R.id.recoveryQuestion);
        mRecoveryAnswer = (EditText) view.findViewById(R.id.recoveryAnswer);
        mSubmit=(Button)view.findViewById(R.id.submit);

        // Relies on RecoverPhone having filled the session first, which ForgotPassword ensures by
        // showing this fragment only after onPhoneVerified.
        mRecoveryQuestion.setText(Session.getSession().getRecoveryQuestion());
        mRecoveryAnswer.requestFocus();
        dialog=new ProgressDialog(getContext());
        dialog.setMessage("Updating Your Password");
    }

    private class UpdatePassword extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This replaces the message set in init, so the dialog shows this text while the
            // update runs.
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
            HelperFunction.showToast(getContext(),"Password Reset Successfully");
            HelperFunction.showToast(getContext()," Check Your Inbox For New Password");
            // Finishing the activity ends the whole recovery flow, both fragments included.
            getActivity().finish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // nextInt(8999) returns 0 to 8998, so the new password falls between 1000 and 9998.
            try {
                // New four-digit password, sent to the user by SMS
                OTP = new SecureRandom().nextInt(8999) + 1000;
                Connection connection = LoginDatabase.getConnection();
                PreparedStatement updatePassword = connection.prepareStatement("update successpointLogin set password = ? where userName = ?");
                updatePassword.setString(1,""+OTP);
                // The userName column is matched against the phone number, the same key
                // RecoverPhone looked up.
                updatePassword.setString(2, Session.getSession().getPhoneNo());
                updatePassword.execute();

                // The SMS is sent after the update, over the same connection, to the phone number
                // used as the user name.
                HelperFunction.SendSms(getContext(),connection,Session.getSession().getPhoneNo(),"Your Password is reset successfully. New Password is " + OTP);
            } catch (SQLException e) {
                this.error = e.getMessage();
                this.errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
