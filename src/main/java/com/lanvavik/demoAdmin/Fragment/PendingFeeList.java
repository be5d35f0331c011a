/*
 * Lists batches that have students whose next payment date has passed, loaded ten batches at a
 * time into a ListView with a load-more footer. onResume clears the shared list and resets
 * loadIndex to 0, then a background task queries one page. onPostExecute appends that page to
 * allList, which the adapter was built on, and moves loadIndex to the next page, or to -1 once a
 * page comes back short. The footer button starts further tasks until loadIndex is -1, and tapping
 * a row opens a detail screen for that batch.
 */
package com.lanvavik.demoAdmin.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvavik.demoAdmin.Activity.PendingFeeDetail;
import com.lanvavik.demoAdmin.Adapter.PendingListAdaper;
import com.lanvavik.demoAdmin.Models.TeacherPercentageFeeModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class PendingFeeList extends Fragment {
    View view;
    ListView list;
    LinearLayout content;
    LinearLayout noItem;

    View footerView;
    Button mLoadMore;
    ProgressBar progressBar;

    /**
     * Shared with the adapter from init, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<TeacherPercentageFeeModel> allList = new ArrayList<>();
    PendingListAdaper adapter;
    /**
     * Page cursor: 0 means the first page, n means rows from n*10 on, and -1 means no more pages
     * remain.
     */
    int loadIndex =0;
    ProgressDialog dialog;
    public PendingFeeList() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_pending_fee_list, container, false);

        init();

        setUpListListener();

        setUpLoadMoreListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting before the task starts the list over from the first page, with the blocking
        // dialog, each time the screen is shown again.
        allList.clear();
        loadIndex =0;
        adapter.notifyDataSetChanged();
        new LoadTeacherDetails().execute();
    }

    private void init() {
        dialog = new ProgressDialog(getContext());
        list = (ListView)view.findViewById(R.id.list);
        content = (LinearLayout)view.findViewById(R.id.content);
        noItem = (LinearLayout)view.findViewById(R.id.noItem);

        // The footer is inflated without a parent and added to the ListView below the adapter
        // rows, so it scrolls with the list.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null,false);
        mLoadMore = (Button)footerView.findViewById(R.id.loadMore);
        progressBar = (ProgressBar)footerView.findViewById(R.id.progressBar);

        list.addFooterView(footerView);
        adapter = new PendingListAdaper(getContext(),allList);
        list.setAdapter(adapter);

    }
    private void setUpListListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows come before the footer, so position i lines up with the same index in
                // allList.
                TeacherPercentageFeeModel model = allList.get(i);
                Intent intent = new Intent(getContext(), PendingFeeDetail.class);
                intent.putExtra("batch code", model.getBatchCode());
                intent.putExtra("batch", model.getBatchDescription());
                startActivity(intent);
            }
        });
    }
    private void setUpLoadMoreListener() {

        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent once loadIndex is -1, that is, after the last short page.
                if (loadIndex!=-1){
                    new LoadTeacherDetails().execute();
                    mLoadMore.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean>{
        String error;
        int errorCode;
        ArrayList<TeacherPercentageFeeModel> localList = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A first-page load blocks the screen with a non-cancelable dialog, while later pages
            // only show the footer spinner.
            if (loadIndex ==0){
                dialog.setMessage("Loading Details");
                dialog.setCancelable(false);
                dialog.show();
                mLoadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }else{
                mLoadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // loadIndex still holds the value onPreExecute saw, because it only changes further
            // down, so the dialog opened for page 0 is the one dismissed.
            if (loadIndex ==0){
                dialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            if (!aBoolean){
                // On failure loadIndex is left unchanged, and a failed later page can be asked for
                // again.
                mLoadMore.setVisibility(loadIndex > 0 ? View.VISIBLE : View.GONE);
                HelperFunction.showErrorDialog(getContext() , "Error",error);
                return;
            }
            allList.addAll(localList);
            if (allList.size() > 0){
                adapter.notifyDataSetChanged();
                content.setVisibility(View.VISIBLE);
                noItem.setVisibility(View.GONE);
            }else {
                content.setVisibility(View.GONE);
                noItem.setVisibility(View.VISIBLE);
            }

            // A page under ten rows marks the end, and a full page moves on. For example, with 23
            // batches the loads return 10, 10 and 3, and loadIndex goes from 0 to 1 to 2 to -1.
            // With exactly 20 batches, a third load returns 0 rows before it stops.
            if (localList.size() < 10){
                loadIndex =-1;
                mLoadMore.setVisibility(View.GONE);
            }else {
                loadIndex++;
                mLoadMore.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                localList.clear();
                // A task started after the last page returns an empty, successful result without
                // opening a connection.
                if (loadIndex ==-1){
                    return true;
                }
                Connection connection = Database.getConnection();
                // Gives one row per batch: the count of non-deleted students whose nextPaymentDate
                // is before now(), 10 batches a load, e.g. loadIndex 1 gives batches 11 to 20.
                PreparedStatement pr = connection.prepareStatement("select count(s.studentCode) , s.batchCode,b.batchDescription from STUDENTBATCH s inner join BATCH b on b.batchCode = s.batchCode where now()>s.nextPaymentDate and s.deleted = 0 group by s.batchCode order by s.batchCode limit ?,10;");
                pr.setInt(1,loadIndex*10);
                ResultSet res = pr.executeQuery();
                while (res.next()) {
                    String batchCode = res.getString(2);
                    String batchDescription = res.getString(3);
                    int count = res.getInt(1);

                    TeacherPercentageFeeModel model = new TeacherPercentageFeeModel();
                    model.setBatchCode(batchCode);
                    model.setBatchDescription(batchDescription);
                    // This query supplies only the count and the batch fields, so the money fields
                    // of the shared model are set to 0.
                    model.setAmount(0);
                    model.setCount(count);
                    model.setPercentage(0);
                    model.setShare(0);
                    localList.add(model);
                }
            }catch (SQLException exc){
                error = exc.getMessage();
                errorCode = exc.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
