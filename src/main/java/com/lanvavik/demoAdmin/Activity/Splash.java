/*
 * Startup screen that loads connection settings and then moves on to Login. onCreate initialises
 * Cloudinary, enables Firebase offline sync, fixes the center code and calls init. init reads that
 * center's Firebase node once and copies its values into static fields used across the app:
 * database credentials, login table name, sender id, auth key and image folder. It then runs
 * LoadDateTime, which compares the database server's date with the device date and closes the app
 * with a dialog on a failure or mismatch. Separately, a 5-second timer sets isSplashCompleted, and
 * nextActivity opens Login only when that flag is set and the screen is visible.
 */
package com.lanvavik.demoAdmin.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.cloudinary.android.MediaManager;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.idescout.sql.SqlScoutServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class Splash extends AppCompatActivity {
private static final String TAG = "Splash";
    FirebaseDatabase database;
    DatabaseReference rootRef;
    String date;
    CustomInfromationDialog infromationDialog;
    Context context;

    /**
     * isVisible is kept by onResume and onPause so that Login is never started while this screen
     * is in the background.
     */
    boolean isVisible = true;
    boolean isDataLoaded =  false;
    boolean isSplashCompleted  = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SqlScoutServer.create(this, getPackageName());
        context = this;
        // Any exception from this setup is ignored, so the screen continues even if Cloudinary or
        // Firebase setup throws.
        try{
            Map map = new HashMap<>();
            map.put("cloud_name", "YOUR_CLOUD_NAME");
            map.put("api_key", "YOUR_API_KEY");
            map.put("api_secret", "YOUR_API_SECRET");
            MediaManager.init(this, map);
            FirebaseDatabase.getInstance().getReference().keepSynced(true);

        }
        catch (Exception e){}
        // Must be set before init, which uses it as the Firebase child path.
        Session.CENTERCODE = "000";
        init();
    }

    private void init()
    {
            database = FirebaseDatabase.getInstance();
            rootRef = database.getReference().child(Session.CENTERCODE);
            // Reads the node once. A missing child yields null, which is stored as-is in the
            // static fields.
            rootRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DatabaseCredentials.setDatabaseCredentials((String)dataSnapshot.child("database").getValue(),(String)dataSnapshot.child("host").getValue()
                            ,(String)dataSnapshot.child("user").getValue(),(String)dataSnapshot.child("pass").getValue());
                    LoginDatabase.loginTable = (String)dataSnapshot.child("login").getValue();
                    HelperFunction.senderId = (String)dataSnapshot.child("senderId").getValue();
                    HelperFunction.authKey = (String)dataSnapshot.child("authKey").getValue();
                    Session.IMAGEFOLDER = (String)dataSnapshot.child("images").getValue();
                    // The server query starts only after the credentials from this snapshot have
                    // been stored.
                    new LoadDateTime().execute();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read only a toast is shown, and LoadDateTime never runs.
                    HelperFunction.showToast(Splash.this,"Error : " + databaseError.getMessage());
                }
            });
            Handler handler = new Handler();
            // After 5000 ms the splash is marked done. If the screen is paused at that moment,
            // navigation waits for the next onResume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSplashCompleted = true;
                    nextActivity();
                }
            },5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, before the timer fires, when nextActivity does nothing yet.
        isVisible = true;
        nextActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    private class LoadDateTime extends AsyncTask<Void,Void,Boolean>
    {
        String error;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(!aBoolean)
            {
                // The dialog title includes the SQL error code, or 0 when no connection could be
                // made. Confirming closes the app.
                infromationDialog = new CustomInfromationDialog(Splash.this, "Error : "+errorCode, error, new CustomInfromationDialog.OnDialogConfirmationListener() {
                    @Override
                    public void onDialogConfirm() {
                        infromationDialog.dismiss();
                        finish();
                    }
                });
                infromationDialog.show();

            }
            else
            {
                // Only an exact string match passes, so the server date and
                // HelperFunction.getCurrentDate must use the same format.
                if(!date.equals(HelperFunction.getCurrentDate())){
                    infromationDialog = new CustomInfromationDialog(Splash.this, "Date Out Of Sync", "Server and System Time Donot Match. Please Correct Your Date", new CustomInfromationDialog.OnDialogConfirmationListener() {
                        @Override
                        public void onDialogConfirm() {
                            infromationDialog.dismiss();
                            finish();
                        }
                    });
                    infromationDialog.show();

                }
                else
                {
                    isDataLoaded = true;
                    nextActivity();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Connection connection = Database.getConnection();
                // A null connection is reported as its own case with error code 0, not as an
                // exception.
                if(connection == null)
                {
                    error = "Cannot Establish Connection. Please check your internet  connection and try again!!!";
                    errorCode = 0;
                    return false;
                }
                // Returns a single row holding the date part of the server's current time shifted
                // by the fixed interval in the query. If no row comes back, date keeps its
                // previous value.
                ResultSet resultSet = connection.prepareStatement("select date(addtime(now(),'12:30:05')) from dual").executeQuery();
                if(resultSet.next())
                {
                    date = resultSet.getString(1);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
    private void nextActivity()
    {
        // Both conditions must hold. It is called from the timer, onResume and a successful date
        // check, so whichever comes last triggers navigation.
        if(isVisible && isSplashCompleted) {
            startActivity(new Intent(Splash.this, Login.class));
            // Finishing the splash means Back from Login does not return here.
            finish();
        }
    }

}
