/*
 * Lists the non-deleted classes of the center stored in the session and hands a tapped class to
 * the host. LoadDetails runs the CLASS query off the main thread behind a progress dialog, refills
 * the allClasses list, then shows it through an ArrayAdapter that displays each model's toString.
 * An empty result shows a toast and sets no adapter; a failed query shows a dialog titled with the
 * SQL error code. Taps index allClasses by position and go to the ClassClick listener when one is
 * bound.
 */
package com.lanvavik.demoAdmin.Information;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ClassInfo extends Fragment{

    View view;
    Context mContext;

    ListView listView;
    /**
     * Backing data for the list and the click handler; filled by doInBackground.
     */
    ArrayList<ClassModel> allClasses = new ArrayList<>();

    ClassClick classClick;
    ProgressDialog dialog;

    /**
     * Callback for a tapped class; InformationScreen implements it to move on to that class's
     * subjects.
     */
    public interface ClassClick{
        void onClassClick(ClassModel classModel);
    }

    public void bindClassClickListener(ClassClick classClick){
        this.classClick = classClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_class_info,container,false);
        listView = (ListView)view.findViewById(R.id.list);

        mContext = getActivity();

        // The click listener is set before data loads; until an adapter is set the list has no
        // rows to tap.
        setUpListListener();

        dialog = new ProgressDialog(getContext());
        // Runs on every view creation, so coming back to this screen from the back stack queries
        // again.
        new LoadDetails().execute();

        return view;
    }

    private void setUpListListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassModel classModel = allClasses.get(position);
                if(classClick != null){
                    classClick.onClassClick(classModel);
                }
            }
        });
    }

    private class LoadDetails extends AsyncTask<Void,Void,Boolean>{

        String error;
        int errorId;
        Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable is not called, so the dialog keeps its default and the user can
            // dismiss it while loading.
            dialog.setTitle("Please Wait");
            dialog.setMessage("Loading Batch");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                // The dialog title is "Error : " followed by the vendor error code taken from the
                // SQLException.
                HelperFunction.showErrorDialog(getContext(), "Error : " + errorId, error);
                return;
            }

            // With no rows only a toast appears and no adapter is set.
            if(allClasses.size() == 0){
                HelperFunction.showToast(getContext(),"No Class Found");
                return;
            }

            ArrayAdapter<ClassModel> adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,allClasses);
            listView.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();
            HelperFunction.showErrorDialog(mContext, "Error : " + errorId, error);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Connection connection = Database.getConnection();
                String query = "select c.classCode,c.className from CLASS c where c.centerCode = ? and deleted = 0";
                PreparedStatement pr = connection.prepareStatement(query);
                // The center code comes from the session and is bound as a string, so the session
                // must hold a center before this screen loads.
                pr.setString(1, String.valueOf(Session.getSession().getCenterCode()));

                ResultSet res = pr.executeQuery();
                // Cleared right before filling so a reload does not duplicate entries.
                allClasses.clear();
                while (res.next()){
                    String classCode = res.getString(1);
                    String className = res.getString(2);

                    ClassModel classModel = new ClassModel();
                    classModel.setClassCode(classCode);
                    classModel.setClassName( className);

                    allClasses.add(classModel);
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorId = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
