/*
 * Lists receptionists from RECEPTIONINFO and deletes one after the user confirms. LoadReceptionist
 * fills two lists in step, one with display text and one with phone numbers, so a tapped list
 * position maps directly to a phone number. A tap stores that phone and opens a
 * CustomConfirmationDialog with this activity as both listeners. Confirming starts
 * DeleteReceptionist, which removes the login row and then the RECEPTIONINFO row before closing
 * the screen. Both tasks share a single ProgressDialog.
 */
package com.lanvavik.demoAdmin.Activity.Reception;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class UpdateReception extends AppCompatActivity implements CustomConfirmationDialog.OnDialogCancleListener,CustomConfirmationDialog.OnDialogConfirmationListener{

    ListView listView;
    ProgressDialog dialog;
    /**
     * Kept parallel to allPhone: index i in both lists describes the same row, and the ListView
     * positions follow this list.
     */
    ArrayList<String> allReceptionist = new ArrayList<>();
    ArrayList<String> allPhone = new ArrayList<>();
    /**
     * Set by the item click and read later by DeleteReceptionist on its background thread.
     */
    String phone;
    CustomConfirmationDialog customConfirmationDialog;
    LinearLayout noItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_reception);

        listView = (ListView)findViewById(R.id.list);
        dialog = new ProgressDialog(this);
        noItem = (LinearLayout)findViewById(R.id.noItem);
        // The adapter is attached only when loading finishes, so there are no rows to tap before
        // then, and the listener can be set up afterwards.
        new LoadReceptionist().execute();
        setUpListListner();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update Receptionist");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
        }
        else if (id == R.id.home){
            Intent intent = new Intent(this, HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
        else if (id == R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.update_receptionist_screen));
        }

        return true;

    }

    private void setUpListListner() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes allPhone directly, because both lists were appended together
                // for each result row.
                phone = allPhone.get(position);
                // The activity is passed twice, once as the cancel listener and once as the
                // confirm listener, so the callbacks come back to onDialogCancle and
                // onDialogConfirm below.
                customConfirmationDialog = new CustomConfirmationDialog(UpdateReception.this,"Delete Confirmation","Do You Want to Remove Selected Receptionist",UpdateReception.this,UpdateReception.this);
                customConfirmationDialog.show();
            }
        });
    }

    @Override
    public void onDialogCancle() {
        customConfirmationDialog.dismiss();
    }

    @Override
    public void onDialogConfirm() {
        // The confirmation dialog is dismissed first so the progress dialog shown in onPreExecute
        // is not stacked under it.
        customConfirmationDialog.dismiss();
        new DeleteReceptionist().execute();
    }


    private class LoadReceptionist extends AsyncTask<Void,Void,Boolean>{

        String error = "";
        int errorCode = 0;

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

            if (!aBoolean){
                HelperFunction.showErrorDialog(UpdateReception.this,"Error",error);
            }
            else {

                // Each entry is the two-line "name\nphone" text built in doInBackground.
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(UpdateReception.this,android.R.layout.simple_list_item_1,allReceptionist);
                listView.setAdapter(arrayAdapter);

                // An empty result hides the list and shows the noItem placeholder; any rows swap
                // them back.
                if (allReceptionist.size() == 0){

                    listView.setVisibility(View.GONE);
                    noItem.setVisibility(View.VISIBLE);
                }
                else {
                    listView.setVisibility(View.VISIBLE);
                    noItem.setVisibility(View.GONE);
                }


            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                Connection connection = Database.getConnection();

                PreparedStatement statement = connection.prepareStatement("select userName,phoneNO from RECEPTIONINFO ");
                ResultSet resultSet = statement.executeQuery();

                // Cleared before filling so that a repeated load does not duplicate entries. The
                // lists are changed on the background thread and handed to an adapter only
                // afterwards, in onPostExecute.
                allReceptionist.clear();
                allPhone.clear();

                while (resultSet.next()){
                    String name  = resultSet.getString(1);
                    String phone  = resultSet.getString(2);

                    // For example, "Sam" with "9876543210" becomes "Sam\n9876543210".
                    name = name+"\n"+phone;
                    allReceptionist.add(name);
                    allPhone.add(phone);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }


    private class DeleteReceptionist extends AsyncTask<Void,Void,Boolean>{

        String error = "";
        int errorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same "Loading Details" text as the load task.
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            if (!aBoolean){
                HelperFunction.showErrorDialog(UpdateReception.this,"Error",error);
            }
            else {

                Toast.makeText(UpdateReception.this," Deletion Successful",Toast.LENGTH_SHORT).show();
                // Closes the screen after a delete instead of reloading the list.
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                // The login row is matched on userName = phone, because AddReception stores the
                // phone number as the login user name.
                String query = "delete from "+ LoginDatabase.loginTable+" where userName = ?";
                Connection connection = LoginDatabase.getConnection();
                PreparedStatement statement = connection.prepareStatement(query);
                statement.setString(1,phone);
                statement.execute();

                connection = Database.getConnection();
                // The two deletes run on different connections, so if this one throws, the login
                // row is already gone and the RECEPTIONINFO row remains.
                statement = connection.prepareStatement("delete from RECEPTIONINFO where phoneNo = ?");
                statement.setString(1,phone);
                statement.execute();

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

}
