/*
 * Shows four all-time totals in text views: fee collection from non-void STUDENTFEE rows, teacher
 * payments, expenses and the net of the three. onResume starts LoadDetails each time, so the
 * numbers refresh whenever the fragment returns. The worker step runs three sum queries on one
 * connection into the int fields. The main-thread step then writes those fields and the net into
 * the views, or shows the SQL error.
 */
package com.lanvavik.demoAdmin.Reports;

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

public class FullReport extends Fragment {
    View view;
    TextView mFeeCollection;
    TextView mTeacherPayment;
    TextView mExpanse;
    TextView mNet;

    /**
     * Written on the worker thread by doInBackground and read in onPostExecute after it returns.
     */
    int feeCollection;
    int teacherPayment;
    int expanse;
    int net;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report, container, false);
        mFeeCollection = view.findViewById(R.id.feeCollection);
        mTeacherPayment = view.findViewById(R.id.teacherPayment);
        mExpanse = view.findViewById(R.id.expanse);
        mNet = view.findViewById(R.id.net);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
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
            if (aBoolean) {
                mFeeCollection.setText(feeCollection+"");
                mTeacherPayment.setText(teacherPayment+"");
                mExpanse.setText(expanse+"");
                // Net is computed here from the three fields: 10000 collected, 3000 paid to
                // teachers and 2000 spent show 5000.
                mNet.setText((feeCollection - teacherPayment - expanse)+"");
            }else {
                HelperFunction.showErrorDialog(getContext(),"Error",error);
            }
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection con = Database.getConnection();
                String sql = "select sum(amount) from STUDENTFEE where void = 0";
                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();

                // A sum without GROUP BY returns one row, holding SQL NULL when the table has no
                // matching rows, and getInt reads NULL as 0.
                if (rs.next()) {
                    feeCollection = rs.getInt(1);
                }else {
                    feeCollection = 0;
                }

                sql = "select sum(amount) from TEACHERPAYMENT";
                stmt = con.prepareStatement(sql);
                rs = stmt.executeQuery();

                if (rs.next()) {
                    teacherPayment = rs.getInt(1);
                }else {
                    teacherPayment = 0;
                }

                sql = "select sum(amount) from EXPANSES";
                stmt = con.prepareStatement(sql);
                rs = stmt.executeQuery();

                if (rs.next()) {
                    expanse = rs.getInt(1);
                }else {
                    expanse = 0;
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                // Fields already read keep their values, but false skips the view update and shows
                // the dialog.
                return false;
            }
            return true;
        }
    }
}
