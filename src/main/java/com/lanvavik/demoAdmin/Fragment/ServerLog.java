/*
 * Shows the server's log entries newest first, ten per page, in a list with a load-more footer.
 * Each onResume clears the list and starts again from page 0. LoadLogs reads one page off the main
 * thread, appends it to allLogs and decides from the page size whether another page exists.
 * loadIndex is the page state shared by the task and the footer button, which starts the next
 * task.
 */
package com.lanvavik.demoAdmin.Fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ServerLog extends Fragment{
    View view;

    ListView listView;
    Button loadMore;
    ProgressBar progressBar;
    /**
     * Page number of the next fetch; the SQL offset is loadIndex*10, and -1 means no further
     * pages.
     */
    int loadIndex = 0;
    View footerView;

    ProgressDialog dialog;
    /**
     * Backing list of the adapter; it is changed in place and the adapter notified, never
     * replaced.
     */
    ArrayList<String> allLogs = new ArrayList<>();
    ArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_class_info,container,false);
        // Inflated with no parent because ListView adds it as a footer; it holds the load-more
        // button and its spinner.
        footerView = inflater.inflate(R.layout.load_more_footer,null);
        init();
        setUpLoadMoreListner();
        return view;
    }

    private void init() {
        listView = (ListView)view.findViewById(R.id.list);
        loadMore = (Button)footerView.findViewById(R.id.loadMore);
        progressBar = (ProgressBar)footerView.findViewById(R.id.progressBar);
        listView.addFooterView(footerView);
        dialog = new ProgressDialog(getContext());
        adapter = new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1,allLogs);
        listView.setAdapter(adapter);

        // Both footer controls start hidden until the first page shows whether more exist.
        loadMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume so returning to the screen reloads from the top instead of
        // appending the same rows again.
        allLogs.clear();
        adapter.notifyDataSetChanged();
        loadIndex = 0;
        new LoadLogs().execute();
    }

    private class LoadLogs extends AsyncTask<Void,Void,Boolean>{

        ArrayList<String> localList;
        String error;
        int errorCode;

        public LoadLogs(){
            localList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page blocks with a dialog; later pages show the footer spinner set by
            // the load-more click.
            if(loadIndex == 0){
                dialog.setMessage("Loading Details");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(dialog.isShowing())
                dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(getContext(),"Error",error);
                return;
            }
            allLogs.addAll(localList);
            // A page of fewer than 10 rows is the last: 23 logs give pages of 10, 10 and 3, so
            // after the third load loadIndex is -1 and the button stays hidden. With exactly 20
            // logs the third page is empty and ends it the same way.
            if(localList.size()<10) {
                loadIndex = -1;
                loadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }else {
                loadIndex += 1;
                loadMore.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Once the end is reached no query runs and the task reports success with an empty
                // page.
                if(loadIndex<0) return true;
                // limit ?,10 takes the offset then the count, so page 2 binds 20 and reads the
                // 21st to 30th rows by descending no.
                String query = "select message,timing,createdby from logs order by no desc limit ?,10";
                PreparedStatement pr = Database.getConnection().prepareStatement(query);
                pr.setInt(1,(loadIndex*10));
                ResultSet res = pr.executeQuery();
                localList.clear();

                while (res.next()){
                    // Each entry is the timing and the creator on separate lines, a blank line,
                    // then the message.
                    String log = res.getString(2)+"\n"+ res.getString(3)+"\n\n"+res.getString(1)+"\n";
                    localList.add(log);
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    private void setUpLoadMoreListner(){
        loadMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The button hides and the spinner shows while the page loads; onPostExecute shows
                // the button again only after a full page.
                new LoadLogs().execute();
                loadMore.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

}
