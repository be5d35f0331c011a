/*
 * Lets the signed-in manager pick which center to work with, then loads that center's print
 * headers and opens the home screen. LoadCenters reads every managerInfo row for the phone number
 * into the shared Session.allCenter list. If there is exactly one row it is chosen at once;
 * otherwise the rows are listed and a tap chooses one. LoadHeader then copies the chosen row into
 * Session, switches the database name, reads the HEADER row into Session, and starts HomeScreen
 * with the chosen index. Both tasks share the same ProgressDialog.
 */
package com.lanvavik.demoAdmin.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.Models.ReceptionModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CenterChoice extends AppCompatActivity {
    /**
     * Both come from the extras Login puts on the intent; the password is later passed into
     * several arguments of each ReceptionModel.
     */
    String phoneNo,password;
    ListView listView;
    ProgressDialog dialog;
    /**
     * Index into Session.allCenter of the chosen center; when only one center exists it stays at
     * its default 0, so LoadHeader still picks the first entry.
     */
    int pos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_choice);
        phoneNo = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");
        init();
        setUpListClickListener();
        // The click listener is attached before loading starts, but rows appear only once
        // LoadCenters fills the adapter, so a tap cannot run before the list exists.
        new LoadCenters(this).execute();
    }

    private void setUpListClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                new LoadHeader().execute();
            }
        });
    }

    private void init() {
        dialog = new ProgressDialog(this);
        listView = (ListView)findViewById(R.id.list);
    }

    /**
     * Fills Session.allCenter in the background and then decides between auto-selecting the center
     * and showing the list.
     */
    private class LoadCenters extends AsyncTask<Void, Void, Boolean> {
        String error,query;
        Context context;
        ResultSet rest;

        public LoadCenters(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            super.onPostExecute(aBoolean);
            if(!aBoolean){
                HelperFunction.showErrorDialog(CenterChoice.this,"Error",error);
                return;
            }

            // With exactly one center the list is skipped; with zero or several rows the else
            // branch runs, and zero rows simply leave an empty list with nothing to tap.
            if( Session.allCenter.size() == 1 ){
                ReceptionModel receptionModel = Session.allCenter.get(0);
                Session.setSession(receptionModel.getPhoneNo(),receptionModel.getUserName(),receptionModel.getDeletePassword()
                ,receptionModel.getDeiscountPassword(),receptionModel.getUpdatePassword(),receptionModel.getCenterCode()
                ,receptionModel.getLoginPassword(),receptionModel.getImage(),receptionModel.getRecoveryQuestion()
                ,receptionModel.getRecoveryAnswer(),receptionModel.getCenterName(),receptionModel.getAdd1()
                ,receptionModel.getAdd2(),receptionModel.getAdd3());
                DatabaseCredentials.setDatabase(receptionModel.getDbName());
                // The session set just above is set again in LoadHeader's onPreExecute from index
                // pos, which is 0 here and so gives the same row.
                new LoadHeader().execute();

            }

            else{
                // ArrayAdapter shows each ReceptionModel through its toString().
                ArrayAdapter adapter = new ArrayAdapter(CenterChoice.this,android.R.layout.simple_list_item_1, Session.allCenter);
                listView.setAdapter(adapter);
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Connection connection = Database.getConnection();
                query = "select phoneNo,userName,loginPassword,centerName,userimage,recoveryQuestion, recoveryAnswer,centerName,add1,add2,add3,dbName from managerInfo where phoneNo = ?";
                PreparedStatement stmt = connection.prepareStatement(query);
                stmt.setString(1,phoneNo);
                rest = stmt.executeQuery();
                // Clearing only after the query succeeds means a repeat run replaces the list
                // instead of adding duplicate centers, while a failed query leaves the old list as
                // it was.
                Session.allCenter.clear();
                while (rest.next()){
                    // Columns 2, 4 to 7 and 9 to 12 are read from the row; the phone number and
                    // typed password come from the intent, and one argument is the literal "0".
                    ReceptionModel receptionModel = new ReceptionModel(phoneNo,rest.getString(2),
                            password,password,password,"0",rest.getString(5),password,rest.getString(6),rest.getString(7)
                    ,rest.getString(4),rest.getString(9),rest.getString(10),rest.getString(11),rest.getString(12));

                    Session.allCenter.add(receptionModel);
                }


            } catch (SQLException e) {
                error = e.getMessage();
                return false;

            }

            return true;
        }
    }
    /**
     * Makes the chosen center current and loads its five header strings into Session before
     * opening HomeScreen.
     */
    private class LoadHeader extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();
            // This runs on the UI thread before doInBackground, so the session and database name
            // are switched before the background query calls Database.getConnection.
            ReceptionModel receptionModel = Session.allCenter.get(pos);
            Session.setSession(receptionModel.getPhoneNo(),receptionModel.getUserName(),receptionModel.getDeletePassword()
                    ,receptionModel.getDeiscountPassword(),receptionModel.getUpdatePassword(),receptionModel.getCenterCode()
                    ,receptionModel.getLoginPassword(),receptionModel.getImage(),receptionModel.getRecoveryQuestion()
                    ,receptionModel.getRecoveryAnswer(),receptionModel.getCenterName(),receptionModel.getAdd1()
                    ,receptionModel.getAdd2(),receptionModel.getAdd3());
            DatabaseCredentials.setDatabase(receptionModel.getDbName());


        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(CenterChoice.this,"Error",error);
            }
            else{
                Intent intent = new Intent(CenterChoice.this, HomeScreen.class);
                intent.putExtra("index",pos);
                // Clearing the task means Back from HomeScreen does not return to this chooser or
                // to Login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Connection connection = Database.getConnection();
                PreparedStatement preparedStatement = Database.getConnection().prepareStatement(" select header1,header2,header3,header4,header5 from  HEADER");
                ResultSet rest = preparedStatement.executeQuery();
                // Only the first HEADER row is used; with no row all five headers become empty
                // strings rather than keeping the previous center's values.
                if(rest.next()){
                    Session.HEADER1 = rest.getString(1);
                    Session.HEADER2 = rest.getString(2);
                    Session.HEADER3 = rest.getString(3);
                    Session.HEADER4 = rest.getString(4);
                    Session.HEADER5 = rest.getString(5);
                }
                else{
                    Session.HEADER1 = "";
                    Session.HEADER2 = "";
                    Session.HEADER3 = "";
                    Session.HEADER4 = "";
                    Session.HEADER5 = "";
                }


            } catch (SQLException e) {
                error = e.getMessage();
                // The error code is stored, but only the message reaches the error dialog.
                errorCode = e.getErrorCode();
                return false;

            }

            return true;
        }
    }


}
