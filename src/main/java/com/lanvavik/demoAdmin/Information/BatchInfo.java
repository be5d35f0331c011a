/*
 * Lists the non-deleted batches of one subject and reports a tapped batch to the host. The subject
 * comes from the arguments under "subject model". LoadBatch queries BATCH off the main thread
 * while a dialog the user cannot cancel is up, then shows allBatch through a plain ArrayAdapter,
 * whose rows show each model's toString. Taps look up allBatch by position and go to the
 * BatchClick listener if one is bound.
 */
package com.lanvavik.demoAdmin.Information;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class BatchInfo extends Fragment{

    View view;
    ListView listView;
    SubjectModel subjectModel;
    ProgressDialog dialog;

    /**
     * Filled by doInBackground and read by the click handler; row positions index into it.
     */
    ArrayList<BatchModel> allBatch = new ArrayList<>();
    BatchClick batchClick;

    /**
     * Callback with the tapped batch; InformationScreen implements it to open that batch's
     * students.
     */
    public interface BatchClick{
        public void BatchClick(BatchModel batchModel);
    }

    public void bindBatchClickListener(BatchClick batchClick){
        this.batchClick = batchClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must set arguments holding a SubjectModel under this key before the fragment's
        // view is created.
        subjectModel = (SubjectModel)getArguments().getSerializable("subject model");
        view = inflater.inflate(R.layout.fragment_class_info,container,false);
        dialog = new ProgressDialog(getContext());
        listView = (ListView)view.findViewById(R.id.list);
        // The load starts on every view creation, so coming back to this screen from the back
        // stack queries again.
        new LoadBatch().execute();
        setUpBatchClickListener();
        return view;
    }

    private void setUpBatchClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BatchModel batchModel = allBatch.get(position);
                // A tap with no bound listener is ignored.
                if(batchClick != null){
                    batchClick.BatchClick(batchModel);
                }
            }
        });
    }

    private class LoadBatch extends AsyncTask<Void,Void,Boolean>{

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            // The dialog cannot be dismissed by the user; it stays until onPostExecute dismisses
            // it after success or failure.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(getContext(),"Error",error);
                return;
            }
            ArrayAdapter adapter = new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1,allBatch);
            listView.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                // Batches match on subjectCode only and leave out deleted rows.
                String query = "select batchCode,batchDescription from BATCH where  subjectCode = ? and deleted = 0";
                PreparedStatement pr = Database.getConnection().prepareStatement(query);
                pr.setString(1,subjectModel.getSubjectCode());
                ResultSet res = pr.executeQuery();

                // Cleared just before filling so a reload replaces the list rather than appending
                // to it.
                allBatch.clear();
                while (res.next()){

                    String batchCode = res.getString(1);
                    String batchDescription = res.getString(2);
                    BatchModel batchModel = new BatchModel();
                    batchModel.setBatchCode(batchCode);
                    batchModel.setBatchDescription(batchDescription);
                    allBatch.add(batchModel);
                }

            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }catch (Exception e){
                error = e.getMessage();
                errorCode = 0;
                return false;
            }
            return true;
        }
    }
}
