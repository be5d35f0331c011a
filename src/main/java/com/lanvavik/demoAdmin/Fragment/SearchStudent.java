/*
 * Searches non-deleted students by name, father's name or either phone number, and shows the
 * matches in a list. Tapping a match passes that student to whatever listener the host registered.
 * Text from the SearchView, or spoken text placed into it by the speech recognizer, starts a
 * background task per query. currentSearch records the latest text, so only the task whose search
 * string still matches it replaces the shown results. The listener is set through
 * setStudentSelectedListener and cleared by unBindListener or on detach, after which taps do
 * nothing.
 */
package com.lanvavik.demoAdmin.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Adapter.SearchStudentAdapter;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class SearchStudent extends Fragment {
    /**
     * Latest text typed or submitted, written on the UI thread and compared in onPostExecute to
     * drop the results of stale searches.
     */
    String currentSearch;
    StudentSelected studentSelected ;
    StudentSelected temp;
    View view;
    SearchView searchView;
    ProgressBar progressBar;
    ImageView mic;
    ListView listItem;
    LinearLayout noItem;
    Connection connection;
    ResultSet res;
    PreparedStatement pr;
    String query;
    /**
     * Results currently shown; replaced by the newest task's list, and read by the item click to
     * find the tapped student.
     */
    ArrayList<StudentModel> allSearchResult = new ArrayList<>();

    public void setStudentSelectedListener(StudentSelected listener){
        studentSelected = listener;
    }
    /**
     * Clears the listener so later taps are ignored until setStudentSelectedListener binds a new
     * one.
     */
    public void unBindListener() {
        studentSelected = null;
    }

    public SearchStudent() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_search, container, false);

        init();
        return view;
    }

    private void init() {
        searchView =(SearchView)view.findViewById(R.id.searchView);
        listItem = (ListView)view.findViewById(R.id.list);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        mic = (ImageView)view.findViewById(R.id.mic);
        noItem = (LinearLayout)view.findViewById(R.id.noItem);
        setUpSearchListener();
        setUpListListener();
        setUpMicListener();
        searchView.requestFocus();
        noItem.setVisibility(View.GONE);
    }

    private void setUpListListener() {
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 // Position i indexes allSearchResult, which backs the current adapter; with no
                 // listener bound, the tap is ignored.
                 if (studentSelected!=null){
                     studentSelected.onStudentSelected(allSearchResult.get(i));
                 }

            }
        });
    }

    private void setUpSearchListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                currentSearch = s;
                new SearchDatabase().execute(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                currentSearch = s;
                // Typing searches only after more than 4 characters: five characters trigger a
                // search, four do not. Submitting searches at any length. Every qualifying
                // keystroke starts its own task. Shorter text leaves no current search, so the
                // spinner is hidden here.
                if (s.length() > 4) {
                    new SearchDatabase().execute(s);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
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

    /**
     * Showing speech input dialog
     * */
    private void promptSpeechInput() {
        // Asks the system recognizer for free-form speech in the device's default language, and
        // request code 100 ties the answer to onActivityResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Speak to search");
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            // Devices with no activity for ACTION_RECOGNIZE_SPEECH get a short toast instead of a
            // crash.
            Toast.makeText(getContext(),
                    "TEXT TO SPEECH NOT SUPPORTED",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100: {
                // Only a successful recognition that returns data is used, so a cancel leaves the
                // query as it was.
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The top-ranked recognition replaces the query text without submitting it.
                    // The text change reaches onQueryTextChange, so a phrase over four characters
                    // starts a search.
                    searchView.setQuery(result.get(0),false);
                }
                break;
            }

            }
        }


    private class SearchDatabase extends AsyncTask<String,Void ,Boolean>{
        /**
         * The text this task searched for, set in doInBackground and compared with currentSearch
         * once the task finishes.
         */
        String searchString;
        String error;
        int errorCode;
        ArrayList<StudentModel> localSearchResult;
        String query = "";
        String searchQuery;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows for every started task. It is hidden by the task matching the
            // newest search, by the empty-result branch below, or by typing text of four
            // characters or fewer.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // only the newest search updates the shown results
            if (searchString.equals(currentSearch)) {
                progressBar.setVisibility(View.GONE);
                if (!aBoolean) {
                    HelperFunction.showErrorDialog(getContext(), "Error", error);
                    return;
                }
                allSearchResult = localSearchResult;
                // A new adapter is built for each result so that the search string can be passed
                // along with the rows.
                SearchStudentAdapter adapter = new SearchStudentAdapter(getContext(), allSearchResult, searchString);
                listItem.setAdapter(adapter);
            }

            // Runs whether or not this task was the newest, so it reflects allSearchResult as
            // currently shown; an empty list swaps the list for the no-item view.
            if (allSearchResult.size() ==0){
                noItem.setVisibility(View.VISIBLE);
                listItem.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }else {
                noItem.setVisibility(View.GONE);
                listItem.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            query = strings[0];
            try {
                // A fresh list per task keeps results from different searches apart until
                // onPostExecute picks one.
                localSearchResult = new ArrayList<>();
                searchString = strings[0];
                connection = Database.getConnection();
                // Wraps the text in % so LIKE matches it anywhere; for example, 9876 matches any
                // phone number containing those digits. Binding it as a parameter keeps its
                // characters out of the SQL text.
                searchQuery = "%"+strings[0]+"%";
                // The same pattern fills all four placeholders, so a row matches when any one of
                // the four columns contains the text.
                query = "select studentCode,studentName,fatherName,sPhoneNo,fphoneNo,className,classCode from STUDENT where  (studentName like ? or fatherName like ? or sphoneNo like ? or fphoneNO like ?) and deleted = 0";
                pr =connection.prepareStatement(query);
                pr.setString(1,searchQuery);
                pr.setString(2,searchQuery);
                pr.setString(3,searchQuery);
                pr.setString(4,searchQuery);
                res= pr.executeQuery();
                while (res.next()){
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
            }catch (SQLException exc){
                error = exc.getMessage();
                errorCode = exc.getErrorCode();
                return false;
            }

            return true;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps list taps from calling into a host that is gone.
        studentSelected = null;
    }
    /**
     * Implemented by the host to receive the StudentModel of the tapped row.
     */
    public interface StudentSelected{
        public void onStudentSelected(StudentModel model);
    }
}
