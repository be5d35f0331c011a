/*
 * Shows one income line per day for the current month: fee collection minus teacher payment minus
 * expenses. Each onResume clears all state, builds the date keys in dates, then starts
 * LoadDetails. The task's worker step runs three grouped queries that each fill one map keyed by
 * the date string SQL returns. Its main-thread step walks dates in order, looks each date up in
 * the three maps and builds the rows for a ReportAdapter. A day missing from a map counts as 0, so
 * the date keys and the query dates must share one format for the figures to line up.
 */
package com.lanvavik.demoAdmin.Reports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Adapter.ReportAdapter;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DailyReport extends Fragment {
    View view;
    ListView listView;
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> reports = new ArrayList<>();

    /**
     * Keyed by date string, with the summed amount for that day as value; each key appears once
     * because the queries group by that same date expression.
     */
    HashMap <String,Integer> monthlyFeeCollection = new HashMap<>();
    HashMap <String,Integer> monthlyTeacherPayment = new HashMap<>();
    HashMap <String,Integer> monthlyExpases = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daily_report, container, false);
        listView = view.findViewById(R.id.list);
        return view;
    }

    /**
     * Runs every time the fragment comes back to the foreground, so the figures are reloaded, and
     * the clears keep earlier results from mixing in.
     */
    @Override
    public void onResume() {
        super.onResume();
        dates.clear();
        reports.clear();
        monthlyFeeCollection.clear();
        monthlyTeacherPayment.clear();
        monthlyExpases.clear();
        // Must run before the task, because onPostExecute walks dates to build the rows.
        initDateArray();
        new DailyReport.LoadDetails().execute();
    }

    private void initDateArray() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        String currentDate = HelperFunction.getCurrentDate();
        // The loop runs day-of-month plus one times, with i from 0 up to and including date; on
        // the 5th it asks HelperFunction.getDateAfterMonthFromDate for offsets 0 to -5, giving six
        // keys with offset 0 first.
        for (int i = 0; i <= date; i++) {
            String dateKey = HelperFunction.getDateAfterMonthFromDate(currentDate, 0, -i);
            dates.add(dateKey);
        }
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
                int sze = dates.size();
                // The list is rebuilt entirely from the three maps, in the order of dates, each
                // time results arrive.
                reports.clear();
                for (int i = 0; i < sze; i++) {
                    String date = dates.get(i);
                    Integer income = monthlyFeeCollection.get(date);
                    Integer payment = monthlyTeacherPayment.get(date);
                    Integer expancese = monthlyExpases.get(date);

                    // A date with no rows in a table yields null from its map, which is treated as
                    // 0.
                    income = income == null ? 0:income;
                    payment = payment == null ? 0:payment;
                    expancese = expancese == null ? 0:expancese;

                    // Example: fees of 2000, teacher payments of 500 and expenses of 300 on one
                    // day give an income of 1200; a day with only expenses shows a negative
                    // figure.
                    int net = income - payment - expancese;
                    String report = " " + date + "\n" +
                            "..........................................................\n" +
                            " Fee Collection         :    " + income + " \n" +
                            " Teacher Payement :    " + payment + " \n" +
                            " Expanses                 :    " + expancese + " \n" +
                            "..........................................................\n" +
                            " Income                     :    " + net + "\n";
                    reports.add(report);
                }
                ReportAdapter adapter;
                adapter = new ReportAdapter(getContext(),reports);
                listView.setAdapter(adapter);
            }else {
                HelperFunction.showErrorDialog(getContext(),"Error",error);
            }
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // All three queries share this connection and run in order. An SQLException in any
                // of them stops the rest, and the maps may hold part of the data, but
                // onPostExecute then only shows the dialog.
                Connection con = Database.getConnection();
                // Fee timestamps are moved forward 12 hours 30 minutes with addtime before the
                // date and month are taken, and now() is shifted the same way, so a row's day and
                // month are those of the shifted time; void = 0 keeps only non-void fee rows.
                String sql = " select sum(amount),"+
                        "date(addtime(absTime,'12:30:00')) from STUDENTFEE " +
                        " where month(addtime(now(),'12:30:00')) =  month(addtime(absTime,'12:30:00')) " +
                        " and void = 0 "+
                        " group by date(addtime(absTime,'12:30:00'))";

                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String date = rs.getString(2);
                    monthlyFeeCollection.put(date,rs.getInt(1));
                }

                sql = "select sum(amount)," +
                        "date(addtime(absTime,'12:30:00')) from TEACHERPAYMENT where month(addTime(now(),'12:30:00')) =  " +
                        "month(addTime(absTime,'12:30:00'))"+
                        " group by date(addTime(absTime,'12:30:00'))";

                stmt = con.prepareStatement(sql);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    String date = rs.getString(2);
                    monthlyTeacherPayment.put(date,rs.getInt(1));
                }

                // Expense days come straight from expanseDate without the 12:30 shift, while the
                // month filter still compares against the shifted now().
                sql = "select sum(amount),date((expanseDate)) from EXPANSES where " +
                        "month(addTime(now(),'12:30:00')) =  month(expanseDate)" +
                        " group by date(expanseDate)";

                stmt = con.prepareStatement(sql);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    String date = rs.getString(2);
                    monthlyExpases.put(date,rs.getInt(1));
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
