/*
 * Shows a list of teachers read from the TEACHER table in a background task and bound to a
 * ListView through an adapter. onCreate calls init before starting LoadTeacherDetails, because the
 * task's onPreExecute shows the progress dialog that init creates. doInBackground fills the shared
 * allTeachers list off the main thread. onPostExecute then runs on the main thread and either
 * reports the SQL error message or hands that list to the adapter. The options menu offers an
 * information dialog, an up action that closes the screen, and a home action that restarts the
 * home screen in a fresh task.
 */
package com.lanvavik.demoAdmin.Activity.About;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.AboutTeacherAdapter;
import com.lanvavik.demoAdmin.Models.AboutTeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class AboutTeacher extends AppCompatActivity {
    ProgressDialog dialog;
    ListView listView;
    /**
     * Only doInBackground writes this list and onPostExecute reads it afterwards; the task clears
     * it first, so a second run replaces the rows rather than appending to them.
     */
    ArrayList<AboutTeacherModel>allTeachers=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_teacher);
        init();
        new LoadTeacherDetails().execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About Teacher");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every path returns true, so the event counts as handled even for menu ids that none of the
     * checks match.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id=item.getItemId();
        if(id==R.id.info){
            HelperFunction.showErrorDialog(this,"Important Information","Your are using evaluating version. There are some restriction on the usage.\n1. This account is publically accessible.\n2. No text messages will be send or receied.\n3. You can request for personalized demo.\n4. For personalized demo call : 5550100000.\n5. Data can be deleted anytime. so donot add data for use");
            return true;
        }
        if(id==android.R.id.home){
            finish();
        }else {
           if(id==R.id.home){
               Intent intent=new Intent(this,HomeScreen.class);
               // NEW_TASK together with CLEAR_TASK removes this screen and everything beneath it
               // from the back stack, so pressing back on the home screen does not return here.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
               startActivity(intent);
               finish();
               return true;
           }
        }
        return true;
    }

    private void init() {
        dialog=new ProgressDialog(this);
        listView= (ListView) findViewById(R.id.list);
    }

    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{
        /**
         * Set from the SQLException message in doInBackground; onPostExecute shows it in the error
         * dialog when the task returns false.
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
            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(AboutTeacher.this,"Error",error);
                return;
            }

            AboutTeacherAdapter adapter=new AboutTeacherAdapter(AboutTeacher.this,allTeachers);
            listView.setAdapter(adapter);


        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Only rows with aboutAvail = 1 come back, in random order, so the list order
                // changes from one load to the next; the column order here fixes the indexes 1 to
                // 6 read below.
                ResultSet set=Database.getConnection().prepareStatement("select teacherName,qualification,experiance,specilization,teacherSubjects,imagePath from TEACHER where aboutAvail = 1 order by rand()").executeQuery();
                allTeachers.clear();
                while (set.next()){
                    AboutTeacherModel model=new AboutTeacherModel();
                    model.setTeacherName(set.getString(1));
                    model.setTeacherQualification(set.getString(2));
                    model.setTeacherExperiance(set.getString(3));
                    model.setTeacherSpecilization(set.getString(4));
                    model.setTeacherSubjects(set.getString(5));
                    model.setImageUrl(set.getString(6));
                    allTeachers.add(model);
                }
            } catch (SQLException e) {
                error=e.getMessage();
                errorCode=e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
