/*
 * Lets a caller pick a teacher. It lists non-deleted teachers, narrows them on each submitted
 * search, and on a tap finishes with RESULT_OK and the chosen code. Opening the screen starts a
 * SearchDatabase task with no text; each submit, typed or filled in by speech recognition, starts
 * another. Each task empties the list, queries on a background thread, and then sets
 * allSearchResult and the adapter to the same list. That keeps tap positions matched to teachers.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.SearchTeacherAdapter;
import com.lanvavik.demoAdmin.Fragment.SearchTeacher;
import com.lanvavik.demoAdmin.Models.TeacherSearchModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class TeacherSearch extends AppCompatActivity {

    Connection connection;
    PreparedStatement pr;
    ResultSet res;
    ProgressBar progressBar;
    String query;
    SearchView searchView;
    ImageView mic;
    SearchTeacher.TeacherSelected teacherSelected, temp;
    View view;
    ListView listItem;
    /**
     * Replaced by each finished search. The click listener indexes it by row position, so it must
     * match the current adapter's list.
     */
    ArrayList<TeacherSearchModel> allSearchResult = new ArrayList<>();
    String currentSearch;

    public void setTeacherSelectListener(SearchTeacher.TeacherSelected teacherSelected) {
        this.teacherSelected = teacherSelected;
    }

    public void unBindListener() {
        teacherSelected = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search);
        init();
        getSupportActionBar().setTitle("Teacher Search");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // No argument is passed, so the pattern is "%" and all non-deleted teachers are listed.
        new SearchDatabase().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the picker with no result set.
            case android.R.id.home:
                finish();
                break;
            // Starts HomeScreen in a new task, clearing the activities above it, including the
            // caller.
            case R.id.home:
                Intent mStartActivity = new Intent(TeacherSearch.this, HomeScreen.class);
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mStartActivity);
                finish();
                return true;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private void init() {
        searchView = findViewById(R.id.searchView);
        listItem = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar);
        mic = findViewById(R.id.mic);
        setUpSearchListener();
        setUpListListener();
        setUpMicListener();
        // Focus starts in the search box so typing can begin at once.
        searchView.requestFocus();
    }

    private void setUpListListener() {
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos indexes allSearchResult, the list behind the current adapter.
                TeacherSearchModel selectedTeacher = allSearchResult.get(pos);
                Intent intent = new Intent();
                // Only the code is returned, under the "teacher code" key. A caller receives it
                // only if it started this activity for a result.
                intent.putExtra("teacher code",selectedTeacher.getTeacherCode());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void setUpSearchListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                currentSearch = s;
                // Only submits search. Tasks started by earlier submits are not cancelled.
                new SearchDatabase().execute(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes are reported handled without searching.
                return true;
            }
        });
    }

    private void setUpMicListener() {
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
        // Free-form recognition in the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to search teacher");
        try {
            // The request code 100 is matched in onActivityResult.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            // This is reached when no activity on the device handles speech recognition.
            Toast.makeText(TeacherSearch.this, "TEXT TO SPEECH NOT SUPPORTED", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's request with a successful, non-null reply is used.
        if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognition result fills the box. False leaves it unsubmitted, so the user
            // must still submit.
            searchView.setQuery(result.get(0), false);
        }
    }

    /**
     * A callback for a chosen teacher's model. The listener field above uses SearchTeacher's
     * interface of the same name instead.
     */
    public interface TeacherSelected {
        void onTeacherSelected(TeacherSearchModel teacherSearchModel);
    }

    /**
     * One search: the optional argument is the search text, and the result reports success. It
     * also sets the activity's connection, pr and res fields.
     */
    private class SearchDatabase extends AsyncTask<String, Void, Boolean> {
        String searchString, searchQuery, error;
        String query = "";
        int errorCode;
        ArrayList<TeacherSearchModel> localSearchResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old results are cleared with an empty adapter while the query runs.
            SearchTeacherAdapter searchTeacherAdapter = new SearchTeacherAdapter(TeacherSearch.this, new ArrayList<TeacherSearchModel>());
            listItem.setAdapter(searchTeacherAdapter);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressBar.setVisibility(View.GONE);
            // After a failure the list is still replaced, with the rows read before the
            // SQLException, possibly none.
            if (!aBoolean) {
                HelperFunction.showErrorDialog(TeacherSearch.this, "Error", error);
            }
            allSearchResult = localSearchResult;
            SearchTeacherAdapter searchTeacherAdapter = new SearchTeacherAdapter(TeacherSearch.this, localSearchResult);
            listItem.setAdapter(searchTeacherAdapter);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                localSearchResult = new ArrayList<>();
                connection = Database.getConnection();
                // Returns the teachers whose deleted flag is 0 and whose code, name or phone holds
                // the submitted text; with no text (when the screen opens) that is all of them.
                searchQuery = "%" + (strings.length > 0 ? strings[0] : "") + "%";
                query = "select teacherCode,teacherName,phoneNo from TEACHER where (teacherCode like ? or teacherName like ? or phoneNo like ?) and deleted = 0";
                pr = connection.prepareStatement(query);
                // All three placeholders get one pattern. Submitting "12" binds "%12%", matching
                // any code, name or phone number containing 12.
                pr.setString(1, searchQuery);
                pr.setString(2, searchQuery);
                pr.setString(3, searchQuery);
                res = pr.executeQuery();
                localSearchResult.clear();

                // Columns are read by position: code, name, phone.
                while (res.next()) {
                    TeacherSearchModel teacherSearchModel = new TeacherSearchModel();
                    teacherSearchModel.setTeacherCode(res.getString(1));
                    teacherSearchModel.setName(res.getString(2));
                    teacherSearchModel.setPhoneNo(res.getString(3));
                    localSearchResult.add(teacherSearchModel);
                }


            } catch (SQLException e) {
                // The message becomes the body of the error dialog in onPostExecute.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }
}
