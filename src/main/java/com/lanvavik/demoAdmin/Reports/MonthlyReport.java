/*
 * Shows fee collection, teacher payment, expenses and net for each of twelve months, in the order
 * April to March. onCreateView fills months, inflates the layout and starts LoadDetails. The
 * task's worker step runs three queries grouped by month, each filling one map keyed by the
 * upper-cased month name. Its main-thread step walks months in order, looks each name up in the
 * three maps and builds the rows for a ReportAdapter, or shows the SQL error in a dialog.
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
import java.util.HashMap;

public class MonthlyReport extends Fragment {
    View view;
    ListView listView;
    ArrayList<String> months = new ArrayList<>();
    ArrayList<String> reports = new ArrayList<>();

    /**
     * Keyed by upper-cased month name, with the summed amount as value; put replaces the value for
     * a month already present.
     */
    HashMap <String,Integer> monthlyFeeCollection = new HashMap<>();
    HashMap <String,Integer> monthlyTeacherPayment = new HashMap<>();
    HashMap <String,Integer> monthlyExpases = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // keys must match upper(monthname(...)) from the queries
        months.clear();
        // The list is cleared just above so a re-created view does not repeat months; this add
        // order sets the row order, with April first and March last.
        months.add("APRIL");
        months.add("MAY");
        months.add("JUNE");
        months.add("JULY");
        months.add("AUGUST");
        months.add("SEPTEMBER");
        months.add("OCTOBER");
        months.add("NOVEMBER");
        months.add("DECEMBER");
        months.add("JANUARY");
        months.add("FEBRUARY");
        months.add("MARCH");
        view = inflater.inflate(R.layout.fragment_monthly_report, container, false);
        listView = view.findViewById(R.id.list);
        // Started after listView is found; its result arrives on the main thread once this method
        // returns.
        new LoadDetails().execute();
        return view;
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
                reports.clear();
                int sze = months.size();

                for (int i = 0; i < sze; i++) {
                    String month = months.get(i);
                    Integer income = monthlyFeeCollection.get(month);
                    Integer payment = monthlyTeacherPayment.get(month);
                    Integer expancese = monthlyExpases.get(month);

                    // A month with no rows in a table is missing from its map and counts as 0, so
                    // each of the twelve months always produces a row.
                    income = income == null ? 0:income;
                    payment = payment == null ? 0:payment;
                    expancese = expancese == null ? 0:expancese;

                    // Example: 9000 in fees, 4000 to teachers and 1500 in expenses give a net of
                    // 3500.
                    int net = income - payment - expancese;
                    String report = " " + month + "\n" +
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
                Connection con = Database.getConnection();
                // Grouping by month(absTime) alone means a month's total combines that month's
                // rows from every year in the table.
                String sql = "select sum(amount),upper(monthname(absTime)) from STUDENTFEE " +
                        " where void = 0 "+
                        " group by month(absTime) ";
                PreparedStatement stmt = con.prepareStatement(sql);
                ResultSet rs = stmt.executeQuery();

                while (rs.next()) {
                    String month = rs.getString(2);
                    monthlyFeeCollection.put(month,rs.getInt(1));
                }

                sql = "select sum(amount),upper(monthname(absTime)) from TEACHERPAYMENT " +
                        " group by month(absTime)";

                stmt = con.prepareStatement(sql);
                rs = stmt.executeQuery();

                while (rs.next()) {
                    String month = rs.getString(2);
                    monthlyTeacherPayment.put(month,rs.getInt(1));
                }
                // Expenses are grouped by expanseDate rather than absTime, and every row is
                // included because this query has no void filter.
                sql = "select sum(amount),upper(monthname(expanseDate)) from EXPANSES " +
                        " group by month(expanseDate)";

                stmt = con.prepareStatement(sql);
                rs = stmt.executeQuery();

                while (rs.next()) {
                    String month = rs.getString(2);
                    monthlyExpases.put(month,rs.getInt(1));
                }
            } catch (SQLException e) {
                // Maps already filled keep their entries; false skips the row building and shows
                // the dialog.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
