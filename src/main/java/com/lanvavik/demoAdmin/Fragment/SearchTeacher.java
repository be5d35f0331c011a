/*
 * Provides a teacher search screen: text typed or submitted in the search view, or spoken through
 * the mic button, starts a background query on the TEACHER table that matches code, name or phone
 * number anywhere in the value. Each query runs in its own SearchDatabase task. The task fills a
 * local list off the main thread, then on the main thread swaps it into allSearchResult and a
 * fresh adapter. Tapping a row passes the matching model to the TeacherSelected listener, which
 * the host sets with setTeacherSelectListener and which is cleared on detach or by unBindListener.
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

import com.lanvavik.demoAdmin.Adapter.SearchTeacherAdapter;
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

public class SearchTeacher extends Fragment{
    View view;
    SearchView searchView;
    ListView listItem;
    LinearLayout noItem;
    ImageView mic;
    TeacherSelected teacherSelected;
    ProgressBar progressBar;

    /**
     * Results of the last search applied to the list; row positions index into it, so it is
     * replaced together with the adapter in onPostExecute.
     */
    ArrayList<TeacherSearchModel> allSearchResult = new ArrayList<>();
    /**
     * Connection, statement and result set are assigned by each SearchDatabase run in
     * doInBackground rather than held locally there.
     */
    Connection connection;
    PreparedStatement pr;
    ResultSet res;
    /**
     * currentSearch is updated on every change or submit before any task starts, so it always
     * holds the newest text the user produced.
     */
    String query,currentSearch;

    /**
     * Callback to the host for a tapped result, invoked on the main thread from the list click
     * handler.
     */
    public interface TeacherSelected{
        public void onTeacherSelected(TeacherSearchModel teacherSearchModel);
    }

    public void setTeacherSelectListener(TeacherSelected teacherSelected){
        this.teacherSelected = teacherSelected;
    }

    /**
     * Drops the callback so taps on results do nothing until a listener is set again.
     */
    public void unBindListener(){
        this.teacherSelected = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the view is returned and the framework adds it to the
        // container.
        view = inflater.inflate(R.layout.fragment_search,container,false);
        init();
        return view;
    }

    /**
     * Looks up views from the inflated layout, so it must run after view is assigned in
     * onCreateView; the listeners set up below read these fields.
     */
    private void init() {
        searchView = (SearchView)view.findViewById(R.id.searchView);
        listItem = (ListView)view.findViewById(R.id.list);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar) ;
        mic  = (ImageView)view.findViewById(R.id.mic);
        noItem = (LinearLayout)view.findViewById(R.id.noItem);

        setUpSearchListener();
        setUpListListener();
        setUpMicListener();

        // Gives the search view focus so typing goes to it first.
        searchView.requestFocus();

    }

    private void setUpListListener() {
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener may be null before binding or after detach, and the tap is then
                // ignored.
                if(teacherSelected!=null){
                    // position maps straight into allSearchResult because the adapter in place was
                    // built from that same list.
                    teacherSelected.onTeacherSelected(allSearchResult.get(position));
                }
            }
        });
    }


    /**
     * Runs one search: doInBackground gets the search text as its only argument and returns true
     * on success, or false with error set from the SQLException.
     */
    private class SearchDatabase extends AsyncTask<String,Void,Boolean>{

        int errorCode;
        /**
         * searchString is the text this task searched for, later compared with currentSearch;
         * error carries the SQLException message for the dialog.
         */
        String error,searchString;
        String query = "";
        String searchQuery;
        /**
         * Built on the worker thread and handed to the UI only in onPostExecute, so the shown list
         * is not touched while the query runs.
         */
        ArrayList<TeacherSearchModel> localSearchResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the list with an empty adapter and shows the spinner as soon as a search
            // starts.
            SearchTeacherAdapter searchTeacherAdapter = new SearchTeacherAdapter(getContext(),new ArrayList<TeacherSearchModel>());
            listItem.setAdapter(searchTeacherAdapter);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // ignore results of searches that are no longer current
            if(!searchString.equals(currentSearch)) return;
            progressBar.setVisibility(View.GONE);
            // On failure the older allSearchResult is kept, but the list shows the empty adapter
            // from onPreExecute.
            if(!aBoolean){
                HelperFunction.showErrorDialog(getContext(),"Error",error);
                return;
            }
            // List and adapter are replaced together so a row position still indexes the right
            // model.
            allSearchResult = localSearchResult;
            SearchTeacherAdapter searchTeacherAdapter = new SearchTeacherAdapter(getContext(),localSearchResult);
            listItem.setAdapter(searchTeacherAdapter);
            // An empty result shows the noItem panel instead of the list; otherwise the list is
            // shown again, which matters after an earlier empty search hid it.
            if(allSearchResult.size() == 0){
                noItem.setVisibility(View.VISIBLE);
                listItem.setVisibility(View.GONE);
            }else {
                noItem.setVisibility(View.GONE);
                listItem.setVisibility(View.VISIBLE);
            }


        }

        @Override
        protected Boolean doInBackground(String... strings) {
            query =  strings[0];
            try
            {
                localSearchResult = new ArrayList<>();
                // Set before the connection opens so a failed search still has its text to compare
                // with currentSearch in onPostExecute.
                searchString = strings[0];
                connection = Database.getConnection();

                // Wrapping in % makes LIKE match anywhere in the value: "102" becomes "%102%" and
                // matches a code such as "T1023". The same pattern is bound to all three
                // placeholders.
                searchQuery = "%" + strings[0] + "%";
                // Only rows with deleted = 0 come back; the column order here fixes the indexes 1
                // to 3 read below.
                query = "select teacherCode,teacherName,phoneNo from TEACHER where (teacherCode like ? or teacherName like ? or phoneNo like ?) and deleted = 0";

                pr = connection.prepareStatement(query);
                pr.setString(1,searchQuery);
                pr.setString(2,searchQuery);
                pr.setString(3,searchQuery);
                res = pr.executeQuery();

                localSearchResult.clear();
                while (res.next()){
                    TeacherSearchModel teacherSearchModel = new TeacherSearchModel();
                    teacherSearchModel.setTeacherCode(res.getString(1));
                    teacherSearchModel.setName(res.getString(2));
                    teacherSearchModel.setPhoneNo(res.getString(3));
                    localSearchResult.add(teacherSearchModel);
                }
            }
            catch (SQLException e){
                // Returning false sends this message to the error dialog in onPostExecute.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            finally {
                // Closing the connection closes its statement and result set as well.
                try {
                    if(connection != null) connection.close();
                } catch (SQLException e) {
                }
            }
            return true;
        }
    }

    private void setUpSearchListener() {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Empty submitted text becomes the pattern "%%", which matches every non-deleted
                // teacher.
                currentSearch = newText;
                // Each search gets a new task, since an AsyncTask instance can be executed only
                // once.
                new SearchDatabase().execute(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                currentSearch = newText;
                // Only text longer than 4 characters searches while typing: "abcde" searches,
                // "abcd" does not. A submit searches at any length, including empty. Shorter text
                // leaves no current search, so the spinner is hidden here.
                if(newText.length() > 4)
                    new SearchDatabase().execute(newText);
                else
                    progressBar.setVisibility(View.GONE);
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });

    }

    private void setUpMicListener() {
        mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
    }

    /**
     * Starts the platform speech recognizer in free-form mode for the default locale; its answer
     * comes back to onActivityResult under request code 100.
     */
    private void promptSpeechInput() {
        Intent i=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        i.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speak to search teacher");

        try{
            startActivityForResult(i, 100);
        }catch (ActivityNotFoundException a){
            Toast.makeText(getContext(),"TEXT TO SPEECH NOT SUPPORTED",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 from promptSpeechInput is handled; a cancelled or failed
        // recognition is skipped by the result check.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognition result fills the search box; with submit false it goes through
            // onQueryTextChange, so it searches only when longer than 4 characters.
            searchView.setQuery(thingsYouSaid.get(0), false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the callback so a detached fragment does not call back into its old host.
        teacherSelected = null;
    }


}
