/*
 * Lists the current center's non-deleted teachers and opens a payment screen chosen by each
 * teacher's pay type. onCreate binds the list to an adapter over allTeacher and starts
 * LoadTeacherDetails. That task queries the TEACHER table off the UI thread and gathers the rows
 * into its own list; on success it copies them into allTeacher on the UI thread and refreshes the
 * adapter. The options menu offers up-navigation, a jump to HomeScreen that clears the task, and
 * an information dialog.
 */
package com.lanvavik.demoAdmin.Activity.Payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.TeacherSearchAdapter;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TeacherPaymentList extends AppCompatActivity {

    ProgressDialog dialog;
    ListView list;
    /**
     * The adapter renders this list, and row clicks read it by position. It changes only in
     * onPostExecute, on the UI thread.
     */
    ArrayList<TeacherModel> allTeacher = new ArrayList<TeacherModel>();
    TeacherSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_teacher_payment);

        //init
        init();
        // The click listener is set after init() because init() is what finds the list view.
        setUpListClickListener();

        //load teacher detail
        new LoadTeacherDetails().execute();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Teachers List");
    }

    private void setUpListClickListener(){
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TeacherModel teacherModel = allTeacher.get(i);
                // Pay type 1 opens TeacherPaymentScreen. Any other value opens
                // TeacherPaymentPercentage, including 0, which getInt returns for a NULL paytype
                // column.
                if(teacherModel.getPayType() == 1){
                    Intent intent = new Intent(TeacherPaymentList.this,TeacherPaymentScreen.class);
                    // Both branches pass the whole teacher model under the "teacher" key.
                    intent.putExtra("teacher",allTeacher.get(i));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(TeacherPaymentList.this,TeacherPaymentPercentage.class);
                    intent.putExtra("teacher",teacherModel);
                    startActivity(intent);
                }
            }
        });
    }

    private void init(){
        dialog = new ProgressDialog(this);
        adapter = new TeacherSearchAdapter(this,allTeacher);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just closes this screen and returns to the previous one.
        if(id == android.R.id.home){
            finish();
        }else {
            if(id == R.id.home){
                Intent intent = new Intent(this,HomeScreen.class);
                // Clearing the task leaves HomeScreen as the only activity, and this screen
                // finishes as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }else if(id == R.id.info){
                HelperFunction.showErrorDialog(this,"Information",getString(R.string.teacher_payment_list));
            }
        }
        return true;
    }

    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        // Filled in the background; the adapter's list takes the rows on the UI thread.
        ArrayList<TeacherModel> loadedTeachers = new ArrayList<TeacherModel>();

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
            // onPreExecute always shows the dialog, so it is dismissed here without a check.
            dialog.dismiss();
            if(!success){
                HelperFunction.showErrorDialog(TeacherPaymentList.this,"Error",error);
            }else{
                // Clearing before adding means a rerun of the task replaces the list instead of
                // duplicating teachers.
                allTeacher.clear();
                allTeacher.addAll(loadedTeachers);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                Connection connection = Database.getConnection();
                PreparedStatement preparedStatement = connection.prepareStatement("select teacherCode,teacherName,phoneNo,paytype from TEACHER where centerCode = ? and deleted = 0");
                // Only teachers of the center stored in the current session are returned.
                preparedStatement.setString(1, Session.getSession().getCenterCode());
                ResultSet resultSet = preparedStatement.executeQuery();
                while (resultSet.next()){
                    TeacherModel teacherModel = new TeacherModel();
                    teacherModel.setTeacherCode(resultSet.getString(1));
                    teacherModel.setTeacherName(resultSet.getString(2));
                    teacherModel.setPhoneNo(resultSet.getString(3));
                    teacherModel.setPayType(resultSet.getInt(4));
                    loadedTeachers.add(teacherModel);
                }
            }catch (SQLException ex){
                // On failure the message goes to the error dialog, and allTeacher keeps its
                // earlier contents.
                error = ex.getMessage();
                errorCode = ex.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
