/*
 * Lets the user find students by name, father's name or either phone number, typed or spoken, and
 * returns the tapped student to the calling activity. Submitting a query records it in
 * currentSearch and starts SearchDatabase, which runs a LIKE query on a background thread. Its
 * onPostExecute accepts results only if they belong to the latest submitted query, then rebuilds
 * the list and toggles the "no items" view. The mic opens the platform speech recognizer under
 * request code 100, and onActivityResult puts the spoken text into the search box without
 * submitting it.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.SearchStudentAdapter;
import com.lanvavik.demoAdmin.Fragment.SearchStudent;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.Models.StudentSearchModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class StudentSearch extends AppCompatActivity{


    SearchView searchView;
    /**
     * Each SearchDatabase run assigns connection, pr and res here on its own background thread, so
     * these fields always hold the most recent run's objects.
     */
    Connection connection;
    ResultSet res;
    PreparedStatement pr;
    String query;
    ListView listItem;
    ArrayList<StudentModel> allSearchResult = new ArrayList<>();
    ProgressBar progressBar;
    /**
     * The last submitted query text; finishing tasks compare their own query against it to drop
     * out-of-date replies.
     */
    String currentSearch;
    ImageView mic;
    LinearLayout noItem;

    /**
     * Holds the listener set through setStudentSelectedListener, which unBindListener sets back to
     * null.
     */
    SearchStudent.StudentSelected studentSelected,temp;
    public  void setStudentSelectedListener(SearchStudent.StudentSelected selectedListener)
    {
        this.studentSelected = selectedListener;
    }

    public void unBindListener()
    {
        studentSelected = null;
    }
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_search);
        init();

        getSupportActionBar().setTitle("Search Student");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            finish();
        }
        else if(id ==  R.id.home)
        {
            Intent homeIntent = new Intent(this,HomeScreen.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
        }
        return true;
    }

    private void init()
    {
        searchView = (SearchView)findViewById(R.id.searchView);
        listItem = (ListView)findViewById(R.id.list);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        mic = (ImageView)findViewById(R.id.mic);
        noItem = (LinearLayout)findViewById(R.id.noItem);

        setUpSearchListener();
        setUpListListener();
        setUpMicListener();

        searchView.requestFocus();
        // The empty-result view stays hidden until the first search comes back.
        noItem.setVisibility(View.GONE);
    }


    private void setUpListListener()
    {
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // The tapped row goes back to the caller under the "student" extra with RESULT_OK.
               // StudentModel must be Parcelable or Serializable for this putExtra to compile.
               Intent returnIntent = new Intent();
                returnIntent.putExtra("student",allSearchResult.get(i));
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }
    private void setUpSearchListener()
    {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // currentSearch is set before the task starts, so an older task that finishes
                // later sees a mismatch and its rows are not used.
                currentSearch = s;

                new SearchDatabase().execute(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone starts no search; only submitting the query does.
                return true;
            }
        });
    }

    private void setUpMicListener()
    {
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
    }

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speak to search");

        try {
            // Request code 100 is matched in onActivityResult. ActivityNotFoundException is thrown
            // when no speech recognizer can handle the intent, and a toast is shown instead.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "TEXT TO SPEECH NOT SUPPORTED",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 100: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first recognized candidate is put in the box, and the false argument
                    // means the user still has to submit it before a search runs.
                    searchView.setQuery(result.get(0), false);
                }
                break;
            }
        }

    }


    /**
     * One instance runs per submitted query, with the query text passed as its only parameter.
     */
    private class SearchDatabase extends AsyncTask<String,Void,Boolean>
    {
        ArrayList<StudentModel> localSearchResult;
        String error;
        int errorCode;
        String searchQuery;
        String query = "";
        String searchString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On failure the list and empty view are left as they were, and only the progress bar
            // is hidden.
            if(!aBoolean)
            {
                progressBar.setVisibility(View.GONE);
                HelperFunction.showErrorDialog(StudentSearch.this,"Error",error);
                return;
            }

            // Example: the user submits "ra" and then "ram". If the "ra" reply arrives last, "ra"
            // does not equal currentSearch "ram", so its rows are dropped. The progress bar stays
            // visible until the "ram" reply arrives.
            if(searchString.equals(currentSearch))
            {
                progressBar.setVisibility(View.GONE);
                allSearchResult = localSearchResult;
                SearchStudentAdapter adapter = new SearchStudentAdapter(StudentSearch.this,allSearchResult,searchString);
                listItem.setAdapter(adapter);
            }
            // The list always shows allSearchResult, so a stale reply cannot show rows that taps
            // would not return.
            SearchStudentAdapter adapter = new SearchStudentAdapter(StudentSearch.this,allSearchResult,currentSearch);
            listItem.setAdapter(adapter);
            // An empty current result swaps the list for the "no items" view.
            if(allSearchResult.size() == 0)
            {
                noItem.setVisibility(View.VISIBLE);
                listItem.setVisibility(View.GONE);
            }
            else
            {
                noItem.setVisibility(View.GONE);
                listItem.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            query = strings[0];
            try
            {

                localSearchResult = new ArrayList<>();
                searchString = strings[0];
                connection = Database.getConnection();

                // Wrapping the text in % matches it anywhere in the column. For example "ram"
                // becomes "%ram%", and the same pattern is bound to all four placeholders.
                searchQuery = "%"+strings[0]+"%";

                // Rows with deleted set are excluded, and there is no limit clause, so every match
                // is returned in one result.
                query = "select studentCode,studentName,fatherName,sPhoneNo,fphoneNo,className,classCode from STUDENT where " +
                        " (studentName like ? or fatherName like ? or sphoneNo like ? or fphoneNO like ?)"+
                        " and  deleted = 0";

                pr = connection.prepareStatement(query);
                pr.setString(1,searchQuery);
                pr.setString(2,searchQuery);
                pr.setString(3,searchQuery);
                pr.setString(4,searchQuery);


                res = pr.executeQuery();

                while(res.next())
                {
                    String studentCode = res.getString(1);
                    String studentName = res.getString(2);
                    String fatherName = res.getString(3);
                    String sPhoneNo = res.getString(4);
                    String fPhoneNo = res.getString(5);
                    String className = res.getString(6);
                    String classCode = res.getString(7);
                    StudentModel model = new StudentModel();
                    model.setStudentCode(studentCode);
                    model.setStudentName(studentName);
                    model.setFatherName(fatherName);
                    model.setsPhoneNo(sPhoneNo);
                    model.setfPhoneNo(fPhoneNo);
                    model.setClassName(className);
                    model.setClassCode(classCode);
                    localSearchResult.add(model);
                }

            }
            catch (SQLException ex)
            {
                error = ex.getMessage();
                errorCode = ex.getErrorCode();
                return false;
            }

            return true;
        }
    }

    /**
     * Callback contract with a single method that receives the chosen student as a
     * StudentSearchModel.
     */
    public interface StudentSelected
    {
        void onStudentSelected(StudentSearchModel studentSearchModel);
    }
}
