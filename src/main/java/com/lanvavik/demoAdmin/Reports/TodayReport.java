/*
 * Shows today's totals for fee collection, teacher payments and expenses, and the net of the
 * three. Each time the fragment resumes, a background task runs three sum queries for the date
 * from HelperFunction.getCurrentDate and stores the results in the int fields. On the UI thread
 * the four TextViews are then filled, or an error dialog shows the SQLException message. The views
 * must already exist from onCreateView when onPostExecute runs.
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

public class TodayReport extends Fragment {
    View view;
    TextView mFeeCollection, mTeacherPayment, mExpanse, mNet;
    /**
     * These fields are written by doInBackground and read by onPostExecute. The field net is never
     * assigned; the net figure is computed when its text is set.
     */
    int feeCollection, teacherPayment, expanse, net;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report, container, false);
        mFeeCollection = (TextView) view.findViewById(R.id.feeCollection);
        mTeacherPayment = (TextView) view.findViewById(R.id.teacherPayment);
        mExpanse = (TextView) view.findViewById(R.id.expanse);
        mNet = (TextView) view.findViewById(R.id.net);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreateView refreshes the figures whenever the fragment
        // comes back to the foreground, such as after it is swapped back in from the drawer.
        new LoadDetails().execute();
    }

    private class LoadDetails extends AsyncTask<Void, Void, Boolean> {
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
                HelperFunction.showErrorDialog(getContext(), "Error", error);
            } else {
                mFeeCollection.setText(feeCollection+"");
                mTeacherPayment.setText(teacherPayment+"");
                mExpanse.setText(expanse+"");
                // Net is fee collection minus teacher payment minus expense, for example 5000 -
                // 2000 - 500 = 2500, and it goes negative when payments and expenses exceed fees.
                mNet.setText(feeCollection-teacherPayment-expanse+"");
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection connection = Database.getConnection();
                // The fee time is shifted by 12:30:00 before its date is taken, so a fee recorded
                // at 13:00 counts toward the next calendar day; only rows with void = 0 are
                // summed.
                PreparedStatement statement = connection.prepareStatement("select sum(amount) from STUDENTFEE where date(addTime(absTime,'12:30:00')) = ? and void = 0");
                statement.setString(1, HelperFunction.getCurrentDate());
                ResultSet resultSet = statement.executeQuery();
                // An aggregate query returns one row even when nothing matches, with a NULL sum
                // that getInt reads as 0, so a day with no fees gives 0 either way.
                if (resultSet.next()) {
                    feeCollection = resultSet.getInt(1);
                } else {
                    feeCollection = 0;
                }

                // Teacher payments and expenses are matched on the plain date with no time shift.
                PreparedStatement statement1 = connection.prepareStatement("select sum(amount) from TEACHERPAYMENT  where date(absTime) = ?");
                statement1.setString(1, HelperFunction.getCurrentDate());
                resultSet = statement1.executeQuery();
                if (resultSet.next()) {
                    teacherPayment = resultSet.getInt(1);
                } else {
                    teacherPayment = 0;
                }

                PreparedStatement statement2 = connection.prepareStatement("select sum(amount) from EXPANSES  where date(expanseDate) = ?");
                statement2.setString(1, HelperFunction.getCurrentDate());
                resultSet = statement2.executeQuery();
                if (resultSet.next()) {
                    expanse = resultSet.getInt(1);
                } else {
                    expanse = 0;
                }


            } catch (SQLException e) {
                // Any failure in the three queries ends the task with false, and the figures
                // already read are not shown.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;

        }
    }
}
