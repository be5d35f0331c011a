/*
 * Lists the current center's non-deleted registrations and opens RegisterDetails for a tapped row.
 * The registration database's connection settings are stored under the "register" node in
 * Firebase; init attaches a value listener, and each time that node's value arrives the settings
 * are replaced and a background task reloads the list. That task clears and refills the shared
 * allRegisterStudent list, which the click handler indexes by position, so rows and list entries
 * stay in the same order. Every tapped record is sent on together with the current settings.
 */
package com.lanvavik.demoAdmin.Register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Adapter.RegisterAdapter;
import com.lanvavik.demoAdmin.Models.RegisterStudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.RegistrationDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RegisterList extends AppCompatActivity {

    ListView listView;
    LinearLayout noItem;
    ProgressDialog dialog;
    FirebaseDatabase database;
    DatabaseReference reference;
    ValueEventListener listener;
    /**
     * Filled only by the Firebase listener in fetchMetaData, so they are null until its first
     * onDataChange.
     */
    String host,db,user,pass;
    /**
     * Written by the background load and read by position in the item click handler.
     */
    ArrayList<RegisterStudentModel> allRegisterStudent = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_list);

        init();
        setUpListListener();

        getSupportActionBar().setTitle("Registration List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void init() {
        listView = (ListView) findViewById(R.id.list);
        noItem = (LinearLayout) findViewById(R.id.noItem);
        dialog = new ProgressDialog(this);

        database = FirebaseDatabase.getInstance();
        // This node is expected to hold the database, host, pass and user children read in
        // fetchMetaData.
        reference = database.getReference("register");
        fetchMetaData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.info: {
                HelperFunction.showErrorDialog(RegisterList.this,"Information",getResources().getString(R.string.registered_student_list));
                break;
            }
        }

        return true;
    }
    private void setUpListListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes this list directly because the adapter is built over the same
                // list in the same order.
                RegisterStudentModel model = allRegisterStudent.get(i);
                Intent intent = new Intent(RegisterList.this, RegisterDetails.class);
                intent.putExtra("student",model);
                intent.putExtra("host", host);
                intent.putExtra("db", db);
                intent.putExtra("user", user);
                intent.putExtra("pass", pass);
                startActivity(intent);
            }
        });
    }

    // Reads the registration database connection settings from Firebase, then loads the list; the
    // listener is removed in onDestroy
    private void fetchMetaData() {
        // addValueEventListener fires once with the current value and again on every later change,
        // so each change to the settings triggers a fresh load; the returned listener is kept so
        // onDestroy can detach it.
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                db = dataSnapshot.child("database").getValue(String.class);
                host = dataSnapshot.child("host").getValue(String.class);
                pass = dataSnapshot.child("pass").getValue(String.class);
                user = dataSnapshot.child("user").getValue(String.class);
                // A new task per callback, since an AsyncTask instance can be executed only once.
                new LoadRegisterdStudents().execute();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                HelperFunction.showErrorDialog(RegisterList.this,"Error","Error while connecting to server");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops Firebase from calling back into this finished activity and starting
        // further loads.
        reference.removeEventListener(listener);
    }

    private class LoadRegisterdStudents extends AsyncTask<Void,Void,Boolean> {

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
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Three outcomes: an error dialog on failure, the empty placeholder when the query
            // returned no rows, or a fresh adapter over the loaded list.
            if(result == false)
            {
                HelperFunction.showErrorDialog(RegisterList.this,"Error",error);
            }
            else if(allRegisterStudent.size() == 0) {
                listView.setVisibility(View.GONE);
                noItem.setVisibility(View.VISIBLE);
            }
            else {
                listView.setVisibility(View.VISIBLE);
                noItem.setVisibility(View.GONE);
                // A new adapter is set on each successful load instead of updating the old one.
                RegisterAdapter adapter = new RegisterAdapter(RegisterList.this,allRegisterStudent);
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try
            {
                Connection conn= RegistrationDatabase.getConnection(host,db,user,pass);
                // Keeps only rows for the session's center code and skips rows flagged deleted =
                // 1, which is how RegisterDetails removes a registration.
                String sql = "select no,studentName,fatherName,studentPhone,fatherPhone,location,registerDate,registerTime from register where centerCode =  ? and deleted = 0";
                PreparedStatement statement = conn.prepareStatement(sql);
                statement.setString(1, Session.CENTERCODE);
                ResultSet resultSet = statement.executeQuery();
                // Cleared only after the query succeeds, so repeated loads do not duplicate rows,
                // and a connection or query failure leaves the previous entries in place.
                allRegisterStudent.clear();
                while(resultSet.next()) {
                    RegisterStudentModel model = new RegisterStudentModel();
                    // Columns are read by position 1 to 8, matching the order of the select list
                    // above; reordering the query would require changing these indexes.
                    int no = resultSet.getInt(1);
                    String studentName = resultSet.getString(2);
                    String fatherName = resultSet.getString(3);
                    String studentPhone = resultSet.getString(4);
                    String fatherPhone = resultSet.getString(5);
                    String location = resultSet.getString(6);
                    String registerDate = resultSet.getString(7);
                    String registerTime = resultSet.getString(8);

                    model.setNo(no);
                    model.setStudentName(studentName);
                    model.setFatherName(fatherName);
                    model.setStudentPhone(studentPhone);
                    model.setFatherPhone(fatherPhone);
                    model.setLocation(location);
                    model.setRegisterDate(registerDate);
                    model.setRegisterTime(registerTime);
                    allRegisterStudent.add(model);
                }
                resultSet.close();
                statement.close();
                // Resources are closed only on the success path; an exception jumps straight to
                // the catch block.
                conn.close();
            }
            catch (SQLException se)
            {
                error = se.getMessage();
                errorCode = se.getErrorCode();
                // The message is kept for onPostExecute, which shows it in the error dialog.
                return false;
            }
            return true;
        }
    }
}
