/*
 * Shows a money summary: each time the fragment resumes, a background task sums the amount column
 * of three tables over one database connection, stores the totals in the fragment's int fields,
 * and then writes them and their difference into four text views. The views must be bound in
 * onCreateView before onPostExecute runs, because the task sets their text directly. On an SQL
 * error the fields keep their earlier values and an error dialog is shown instead.
 */
package com.lanvavik.demoAdmin.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PaymentReport extends Fragment {
    View view;
    TextView mFeeCollection;
    TextView mTeacherPayment;
    TextView mExpanse;
    TextView mNet;
    /**
     * Totals filled by doInBackground on the worker thread and read back in onPostExecute on the
     * UI thread after the task finishes.
     */
    int feeCollection;
    int teacherPayment;
    int expanse;
    int net;
    public PaymentReport() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_payment_report, container, false);
        mFeeCollection = (TextView)view.findViewById(R.id.feeCollection);
        mTeacherPayment = (TextView)view.findViewById(R.id.teacherPayment);
        mExpanse = (TextView)view.findViewById(R.id.expanse);
        mNet = (TextView)view.findViewById(R.id.net);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen queries all three totals again.
        new LoadDetails().execute();
    }
    private class LoadDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean){
                HelperFunction.showErrorDialog(getContext() , "Error",error);
                return;
            }
            mFeeCollection.setText(""+feeCollection);
            mTeacherPayment.setText(""+teacherPayment);
            mExpanse.setText(""+expanse);
            // Net is worked out here rather than in a query. For example, fees 50000, teacher
            // payments 20000 and expanses 5000 show 25000. It shows a negative number when payouts
            // exceed fees.
            mNet.setText(""+(feeCollection - teacherPayment-expanse));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection connection = Database.getConnection();
                PreparedStatement pr = connection.prepareStatement( "select sum(amount) from STUDENTFEE");
                ResultSet res = pr.executeQuery();
                if (res.next()){
                    // SUM over the whole table yields a single row, and a SQL NULL sum, as for an
                    // empty table, reads as 0 through getInt.
                    feeCollection = res.getInt(1);

                }else {
                    feeCollection = 0;
                }
                pr = connection.prepareStatement( "select sum(amount) from TEACHERPAYMENT");
                res = pr.executeQuery();

                if (res.next()){
                    teacherPayment = res.getInt(1);

                }else {
                    teacherPayment = 0;
                }
                pr = connection.prepareStatement( "select sum(amount) from EXPANSES");
                res = pr.executeQuery();

                if (res.next()){
                    expanse = res.getInt(1);

                }else {
                    expanse = 0;
                }
            }catch (SQLException exc){
                error = exc.getMessage();
                errorCode = exc.getErrorCode();
                return false;
            }
            return true;
        }
    }

}
