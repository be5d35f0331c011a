/*
 * Lists the students of one batch whose next payment date is already past. onCreate reads the
 * batch code and description from the starting intent, and init binds the views and shows the
 * description. The LoadDetails task then runs one query off the main thread and fills allList with
 * one PendingFeeItemModel per row. Back on the main thread, it either shows the SQL error or hands
 * allList to the list adapter. The progress dialog built in init is shared with the task: it is
 * shown before the query and dismissed after it.
 */
package com.lanvavik.demoAdmin.Activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Adapter.PendingFeeDetailItemAdapter;
import com.lanvavik.demoAdmin.Models.PendingFeeItemModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PendingFeeDetail extends AppCompatActivity {
    /**
     * Both come from intent extras in onCreate. A missing extra leaves the field null.
     */
    String batchCode , batchDescription;
    ArrayList<PendingFeeItemModel> allList = new ArrayList<>();
    ProgressDialog dialog;
    ListView list;
    TextView mBatchDescription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_fee_detail);
        // The extra keys contain a space and must match exactly what the caller put in the intent.
        batchCode = getIntent().getStringExtra("batch code");
        batchDescription = getIntent().getStringExtra("batch");
        // init must run before the task starts, because onPreExecute uses dialog and onPostExecute
        // uses list.
        init();
        new LoadDetails().execute();
    }

    private void init() {
        mBatchDescription  = (TextView)findViewById(R.id.batchDescription);
        dialog = new ProgressDialog(this);
        list = (ListView)findViewById(R.id.list);
        mBatchDescription.setText(batchDescription);
    }
    private class LoadDetails extends AsyncTask<Void,Void,Boolean>
    {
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
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // On failure no adapter is set, so the list keeps whatever it showed before.
            if(!aBoolean)
                HelperFunction.showErrorDialog(PendingFeeDetail.this, "Error", error);
            else
            {
                PendingFeeDetailItemAdapter adapter = new PendingFeeDetailItemAdapter(PendingFeeDetail.this, allList);
                list.setAdapter(adapter);
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

                try {
                    // The first placeholder feeds datediff(today, nextPaymentDate), which counts
                    // days past due: a student whose next payment date was ten days ago gets 10.
                    // The second placeholder keeps only rows whose next payment date is before
                    // today. The left outer join keeps batches that have no teacher.
                    String query = "select s.studentCode,stu.studentName , s.balance,s.paidTill,datediff(?,s.nextPaymentDate), date(s.lastPaidOn),t.teacherName from STUDENTBATCH s inner join BATCH b on b.batchCode = s.batchCode inner join STUDENT stu on stu.studentCode = s.studentCode left outer join TEACHER t on  t.teacherCode = b.teacherCode where ?>s.nextPaymentDate and s.batchCode = ? and s.deleted  = 0";
                    PreparedStatement statement = Database.getConnection().prepareStatement(query);
                    statement.setString(1, HelperFunction.getCurrentDate());
                    statement.setString(2, HelperFunction.getCurrentDate());
                    statement.setString(3, batchCode);
                    ResultSet resultSet = statement.executeQuery();
                    // Cleared before filling so that running the task again does not duplicate
                    // rows.
                    allList.clear();
                    while (resultSet.next())
                    {
                        String studnetCode = resultSet.getString(1);
                        String studentName = resultSet.getString(2);
                        int balance = resultSet.getInt(3);
                        String paidTill = resultSet.getString(4);
                        // Column 5 is the datediff day count, which is stored through setMonths.
                        int months = resultSet.getInt(5);
                        String lastPaymentDate = resultSet.getString(6);
                        resultSet.getString(7);
                        PendingFeeItemModel model = new PendingFeeItemModel();
                        model.setStudentCode(studnetCode);
                        model.setStudentName(studentName);
                        model.setBalance(balance);
                        model.setPaidTill(paidTill);
                        model.setMonths(months);
                        model.setLastPaymentDate(lastPaymentDate);
                        allList.add(model);
                    }

                } catch (SQLException e) {
                    // Rows read before the exception stay in allList, but because false is
                    // returned they are never shown.
                    error = e.getMessage();
                    errorCode = e.getErrorCode();
                    return false;
                }
                return true;

        }
    }
}
