/*
 * Lists the logged-in center's non-deleted teachers and opens UpdateAboutTeacher for the one
 * tapped. onCreate wires the views, installs the click listener and then starts
 * LoadTeacherDetails. That task queries TEACHER on a background thread into the allTeacher list,
 * which the TeacherSearchAdapter already wraps. Because the adapter holds that same list object,
 * the task only clears and refills it, then calls notifyDataSetChanged on success. A click looks
 * up the row by position in the same list and passes its TeacherModel as the "teacher" extra.
 */
package com.lanvavik.demoAdmin.Others;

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

public class AddAboutTeacherList extends AppCompatActivity {

    /**
     * Backing list shared by the adapter, the click listener and the loading task; it must remain
     * the same object so the adapter sees each refill.
     */
    ArrayList<TeacherModel> allTeacher = new ArrayList<>();
    TeacherSearchAdapter adapter;
    ProgressDialog dialog;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_payment);
        getSupportActionBar().setTitle("Teacher Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init has to run before the listener is installed and the task starts, because both use
        // list, adapter and dialog.
        init();
        setUpListClickListener();
        new LoadTeacherDetails().execute();
    }

    private void setUpListClickListener() {

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes allTeacher directly, which holds because the adapter was
                // built over this same list.
                TeacherModel m = allTeacher.get(i);
                Intent intent = new Intent(AddAboutTeacherList.this, UpdateAboutTeacher.class);
                intent.putExtra("teacher", m);
                startActivity(intent);
            }
        });

    }

    private void init() {

        dialog = new ProgressDialog(this);
        list = (ListView) findViewById(R.id.list);
        adapter = new TeacherSearchAdapter(this, allTeacher);
        list.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toolbar home clears the task stack and restarts HomeScreen, the up arrow just closes
        // this screen, and info shows a help text; the method returns true for any item.
        switch (item.getItemId()) {
            case R.id.home: {
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.info:{
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.add_about_teacher));
                break;
            }
        }
        return true;
    }

    private class LoadTeacherDetails extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the SQL error message that onPostExecute shows when doInBackground returns false.
         */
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
            // Runs on the UI thread after the query, so the progress dialog goes away before
            // either the error dialog or the list refresh.
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(AddAboutTeacherList.this, "Error", error);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection con = Database.getConnection();
                // Only rows for the session's center code with deleted = 0 are returned; the four
                // columns are read by position 1 to 4 below.
                PreparedStatement ps = con.prepareStatement("select teacherCode,teacherName,phoneNo,paytype from TEACHER where centerCode = ? and deleted = 0");
                ps.setString(1, Session.getSession().getCenterCode());
                ResultSet rs = ps.executeQuery();
                // Clearing just before the results arrive keeps a rerun from duplicating rows; the
                // adapter is told about the new contents only afterwards, in onPostExecute.
                allTeacher.clear();
                while (rs.next()) {
                    TeacherModel m = new TeacherModel();
                    m.setTeacherCode(rs.getString(1));
                    m.setTeacherName(rs.getString(2));
                    m.setPhoneNo(rs.getString(3));
                    m.setPayType(rs.getInt(4));
                    allTeacher.add(m);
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
