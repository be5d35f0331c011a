/*
 * Shows students from CALLINGLIST whose date is after a cutoff computed from today, grouped under
 * date headers, with an empty-state view when none match. onCreate starts LoadCallingList. It
 * shows a blocking progress dialog, runs the query on a worker thread into the activity's
 * allStudent list, then on the UI thread interleaves HeaderModel items and binds a CallingAdapter.
 * A failed query shows the SQL error message in a dialog and leaves the list as it was. The
 * options menu offers up-navigation, a jump to a fresh HomeScreen task and an info dialog.
 */
package com.lanvavik.demoAdmin.Others.CallingScreenSetup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class CallingScreen extends AppCompatActivity {

    ListView listView;
    /**
     * Filled by doInBackground and read by onPostExecute. It holds students only; the headers go
     * into a separate list built in onPostExecute.
     */
    ArrayList<ChildModel> allStudent = new ArrayList<>();
    ProgressDialog dialog;
    LinearLayout noItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_screen);
        listView = (ListView) findViewById(R.id.list);
        dialog = new ProgressDialog(this);
        noItem=(LinearLayout)findViewById(R.id.noItem);
        new LoadCallingList().execute();
        getSupportActionBar().setTitle("Absent Students");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // android.R.id.home is the action bar up arrow enabled in onCreate, while R.id.home is an
        // item of the inflated option menu, so the two ids need separate branches.
        if(id==android.R.id.home){
            finish();
        }
        else if(id==R.id.home){
            Intent intent = new Intent(this, HomeScreen.class);
            // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so
            // HomeScreen becomes the only screen and back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        else if(id==R.id.info){
            HelperFunction.showErrorDialog(this,"Information",
                    getResources().getString(R.string.absent_student));
        }

        // Every item, whether handled or not, is reported as consumed.
        return true;
    }

    private class LoadCallingList extends AsyncTask<Void, Void, Boolean> {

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
                HelperFunction.showErrorDialog(CallingScreen.this, "Error", error);
                return;
            }
            // Insert a date header before each group of students sharing the same date
            ArrayList<ParentModel> writeStudent = new ArrayList<>();
            // Because the query sorts by date descending, equal dates arrive next to each other,
            // so this yields one header per distinct date. For example, dates D1, D1, D2 give
            // header D1, two students, header D2 and one student, five items in all.
            String previousText = "";
            for (int i = 0; i < allStudent.size(); i++) {
                ChildModel childModel = allStudent.get(i);
                if (!childModel.getDate().equals(previousText)) {
                    previousText = childModel.getDate();
                    HeaderModel headerModel = new HeaderModel();
                    headerModel.date = childModel.getDate();
                    writeStudent.add(headerModel);
                }
                writeStudent.add(childModel);
            }

            // writeStudent is empty only when no rows were loaded, since each student adds at
            // least itself.
            if(writeStudent.size()==0){
                listView.setVisibility(View.GONE);
                noItem.setVisibility(View.VISIBLE);
            }
            else{
                listView.setVisibility(View.VISIBLE);
                noItem.setVisibility(View.GONE);
                CallingAdapter callingAdapter = new CallingAdapter(CallingScreen.this, writeStudent);
                listView.setAdapter(callingAdapter);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Cutoff passed to the query; only rows with a strictly later date are loaded.
            String date=HelperFunction.getDateAfterMonthFromDate(HelperFunction.getCurrentDate(),0,-7);
            try {
                PreparedStatement statement = Database.getConnection().prepareStatement("select studentCode,studentName,date," +
                        "studentPhone,fatherPhone,batchDescription,teacherName from CALLINGLIST " +
                        "where date>? order by date desc");
                statement.setString(1,date);
                ResultSet resultSet = statement.executeQuery();
                // Cleared before filling so that the list holds only this query's rows.
                allStudent.clear();
                while (resultSet.next()) {
                    String studentCode = resultSet.getString(1);
                    String studentName = resultSet.getString(2);
                    String date1 = resultSet.getString(3);
                    String studentPhone = resultSet.getString(4);
                    String fatherPhone = resultSet.getString(5);
                    String batchDescription=resultSet.getString(6);
                    String teacherName=resultSet.getString(7);

                    ChildModel childModel = new ChildModel();
                    childModel.setStudentCode(studentCode);
                    childModel.setStudentName(studentName);
                    childModel.setDate(date1);
                    childModel.setStudentPhoneNo(studentPhone);
                    childModel.setFatherPhoneNo(fatherPhone);
                    childModel.setBatchDescription(batchDescription);
                    childModel.setTeacherName(teacherName);

                    allStudent.add(childModel);
                }
            } catch (SQLException e) {
                this.error = e.getMessage();
                this.errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
