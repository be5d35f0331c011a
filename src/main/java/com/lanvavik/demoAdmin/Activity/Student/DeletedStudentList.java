/*
 * Pages through soft-deleted students ten at a time and opens the restore screen for the one
 * tapped. onResume empties allStudent, binds a fresh adapter and starts SearchDatabase at page 0.
 * Each run fetches one page, appends it, and uses the page size to decide whether the footer's
 * Load more button appears; tapping that button fetches the next page. Because the list is rebuilt
 * on every resume, coming back from the detail screen shows current data, and a restored student
 * no longer appears.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvavik.demoAdmin.Adapter.SearchStudentAdapter;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DeletedStudentList extends AppCompatActivity {

    ListView listView;
    SearchStudentAdapter adapter;
    ArrayList<StudentModel> allStudent = new ArrayList<>();
    View footerView;
    Button loadMore;
    ProgressBar progressBar;
    ProgressDialog dialog;

    /**
     * Page number for the next fetch, turned into an offset of loadIndex * 10; set to -1 once a
     * short page shows there is no more data.
     */
    int loadIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deleted_student_list);

        init();
        setUpLoadMoreListner();
        setUpListOnClickListner();

        getSupportActionBar().setTitle("Deleted Student");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.info:
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.deleted_student_screen));

        }
        return true;
    }

    private void setUpListOnClickListner(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index allStudent directly, since the adapter is built on that same
                // list.
                String studentCode = allStudent.get(position).getStudentCode();

                Intent intent = new Intent(DeletedStudentList.this,DeletedStudentDetail.class);
                intent.putExtra("student",studentCode);
                startActivity(intent);
            }
        });
    }

    private void setUpLoadMoreListner(){
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchDatabase().execute();
                // Hidden right after the fetch starts so another tap cannot request the same page
                // again before this one returns.
                loadMore.setVisibility(View.GONE);
            }
        });
    }

    private void init(){
        listView = (ListView)findViewById(R.id.list);

        // The footer holds the Load more button and a progress bar; both start hidden until a page
        // result decides.
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer,null,false);
        listView.addFooterView(footerView);
        loadMore = footerView.findViewById(R.id.loadMore);
        progressBar = footerView.findViewById(R.id.progressBar);
        loadMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        dialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarting at page 0 with a new adapter on every resume keeps already shown pages from
        // being appended a second time.
        allStudent.clear();
        listView.setAdapter(null);
        adapter = new SearchStudentAdapter(this,allStudent,"");
        listView.setAdapter(adapter);

        loadIndex = 0;

        new SearchDatabase().execute();

    }

    /**
     * One instance per page; localSearch collects only this page's rows, which onPostExecute
     * appends to allStudent.
     */
    private class SearchDatabase extends AsyncTask<String, Void , Boolean>{
        ArrayList<StudentModel> localSearch = new ArrayList<>();
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first page blocks with a dialog; later pages show only the footer progress bar.
            if(loadIndex == 0)
            {
                dialog.setMessage("Loading Student");
                dialog.setTitle("Please Wait");
                dialog.setCancelable(false);
                dialog.show();
            }
            else {
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(dialog.isShowing())
                dialog.dismiss();

            if(!aBoolean)
            {
                // The title carries the driver's error code next to its message.
                HelperFunction.showErrorDialog(DeletedStudentList.this,"Error : "+errorCode,error);
                return;
            }

            int no = localSearch.size();

            loadMore.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            // Example: 23 deleted students come back as pages of 10, 10 and 3; the first two raise
            // loadIndex and show Load more, and the third sets it to -1. With exactly 20, a third
            // fetch returns 0 rows and ends paging the same way.
            if(no < 10)
            {
               //indicates that this is last result
                loadIndex = -1;
                allStudent.addAll(localSearch);
            }
            else if (no == 10)
            {
                loadIndex++;
                allStudent.addAll(localSearch);
                loadMore.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {


                // limit ?,10 takes the offset first, so loadIndex 2 gives offset 20 and reads rows
                // 21 to 30.
                PreparedStatement ps = Database.getConnection().prepareStatement("select studentCode,studentName,fatherName," +
                        "sPhoneNo,fphoneNo,className,classCode from STUDENT where   deleted = 1 limit ?,10");

                ps.setInt(1,loadIndex*10);

                ResultSet rs = ps.executeQuery();

                while (rs.next())
                {
                    String studentCode =rs.getString(1);
                    String studentName = rs.getString(2);
                    String fatherName = rs.getString(3);
                    String sPhoneNo = rs.getString(4);
                    String fPhoneNo = rs.getString(5);
                    String className = rs.getString(6);

                    StudentModel s = new StudentModel();

                    s.setStudentCode(studentCode);
                    s.setStudentName(studentName);
                    s.setFatherName(fatherName);
                    s.setsPhoneNo(sPhoneNo);
                    s.setfPhoneNo(fPhoneNo);
                    s.setClassName(className);

                    localSearch.add(s);
                }

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }

}
