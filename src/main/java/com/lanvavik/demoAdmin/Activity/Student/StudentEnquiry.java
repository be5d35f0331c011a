/*
 * Shows a center's student enquiries from the remote database in pages of 10 under a Load More
 * footer, and lets the user add or delete them. Each onResume resets paging and runs LoadEnquiry,
 * whose rows are appended to allEnquiry, the list the adapter draws from. A long press switches
 * menuIndex to selection mode, which swaps the options menu and changes what Back does. The delete
 * menu item calls deleteEnquiry, which removes marked rows locally and builds deleteList and
 * deleteEnquiry. DeleteEnquiry then sends one SQL delete, writes a local log line and resets both
 * strings.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.EnquiryAdapter;
import com.lanvavik.demoAdmin.Models.EnquiryModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class StudentEnquiry extends AppCompatActivity {


    ListView list;


    ArrayList<EnquiryModel> allEnquiry = new ArrayList<>();

    EnquiryAdapter adapter;

    ProgressDialog dialog;

    FloatingActionButton addEnquiry;

    View footerView;
    Button mLoadMore;
    ProgressBar progressBar;

    /**
     * Page number for the next LoadEnquiry: 0 means the first page (blocking dialog, new adapter),
     * and -1 means the last page has been loaded.
     */
    int loadIndex = 0;

    /**
     * 0 is normal mode and 1 is delete-selection mode; onCreateOptionsMenu and onBackPressed both
     * branch on it.
     */
    int menuIndex = 0;
    /**
     * Collects the text of each deleted enquiry, one per line, for the log entry written by
     * DeleteEnquiry.
     */
    String deleteEnquiry = "";
    /**
     * Builds an SQL IN list such as "(5,9,-1)"; it is reset to "(" once each delete has finished.
     */
    String deleteList = "(";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_enquiry);
        init();

        setUpAddEnquiryListener();
        setUpLoadMoreListener();
        setUpListLongClickListener();

        getSupportActionBar().setTitle("Student Enquiry");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    private void setUpListLongClickListener()
    {
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entering selection mode marks the pressed row, and invalidateOptionsMenu makes
                // onCreateOptionsMenu inflate the delete menu in place of the normal one.
                menuIndex = 1;
                invalidateOptionsMenu();
                adapter.setMode(1);
                allEnquiry.get(i).setDelete(1);
                adapter.notifyDataSetChanged();
                addEnquiry.setVisibility(View.GONE);

                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In selection mode Back only leaves the mode and restores the add button; otherwise it
        // closes the screen.
        if(menuIndex == 1)
        {
            menuIndex = 0;
            adapter.setMode(0);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();

            addEnquiry.setVisibility(View.VISIBLE);

        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The list reloads from page 0 each time the screen comes back, including after
        // AddEnquiry, so a new enquiry shows up. Clearing the rows and detaching the adapter first
        // keeps old rows from being listed twice.
        loadIndex = 0;
        allEnquiry.clear();
        list.setAdapter(null);
        new LoadEnquiry().execute();


        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(menuIndex ==  0)
        {
            getMenuInflater().inflate(R.menu.home_option_menu,menu);
            getSupportActionBar().setTitle("Student Enquiry");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
        {
            getMenuInflater().inflate(R.menu.delete_enquiry_menu,menu);
            getSupportActionBar().setTitle("Delete");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // android.R.id.home is the action bar's up arrow, while R.id.home is an item of
        // home_option_menu that opens HomeScreen as a new task with the back stack cleared.
        if(id == android.R.id.home)
        {
            finish();
        }
        else if(id == R.id.home)
        {
            Intent homeIntent = new Intent(this,HomeScreen.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();
        }
        else if(id == R.id.info)
        {
            HelperFunction.showErrorDialog(StudentEnquiry.this,"Information",getResources().getString(R.string.student_enquiry));
        }
        else if(id == R.id.delete)
        {
            deleteEnquiry();
        }
        return true;
    }

    private void deleteEnquiry()
    {
        dialog.setMessage("Deleting Selected Enquiry");
        dialog.setCancelable(false);
        dialog.show();

        int size = allEnquiry.size();

        boolean atLeastOneItemDelete = false;

        // Removing inside the loop shifts later rows down, so i-- and size-- make the next pass
        // re-check the same index. Example: with four rows and rows 1 and 2 marked, row 1 is
        // removed, the old row 2 moves to index 1, and it is checked and removed too.
        for(int i = 0;i < size;i++)
        {
            EnquiryModel model = allEnquiry.get(i);
            if(model.getDelete() == 1)
            {
                deleteList += model.getNo()+",";
                deleteEnquiry += model.getEnquiry()+"\n";
                allEnquiry.remove(i);
                i--;
                size--;
                atLeastOneItemDelete = true;
            }
        }
        if(atLeastOneItemDelete)
        {
            // close the id list with a value that matches no row
            deleteList += "-1"+")";
            // The screen returns to normal mode at once while the delete runs in the background;
            // the progress dialog stays up until DeleteEnquiry.onPostExecute dismisses it.
            new DeleteEnquiry().execute();
            menuIndex = 0;
            adapter.setMode(0);
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
            addEnquiry.setVisibility(View.VISIBLE);

        }
        else
        {
            // No task will dismiss the dialog when nothing was marked, so it is dismissed here.
            dialog.dismiss();
            Toast.makeText(getApplicationContext(),"Nothing To Delete",Toast.LENGTH_SHORT).show();

        }

    }

    private void init()
    {
        list = (ListView)findViewById(R.id.list);
        addEnquiry = (FloatingActionButton)findViewById(R.id.addEnquiry);

        dialog = new ProgressDialog(StudentEnquiry.this);
        // The footer is inflated with no parent and added before any setAdapter call, which older
        // platform versions require for addFooterView.
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_footer,null,false);
        mLoadMore = (Button)footerView.findViewById(R.id.loadMore);
        progressBar = (ProgressBar)footerView.findViewById(R.id.progressBar);
        list.addFooterView(footerView);

        mLoadMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void setUpAddEnquiryListener()
    {
        addEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addEnquiryIntent = new Intent(StudentEnquiry.this,AddEnquiry.class);
                startActivity(addEnquiryIntent);
            }
        });
    }

    private void setUpLoadMoreListener()
    {
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A loadIndex of -1 means the last page was already reached, so no further query
                // is sent.
                if(loadIndex != -1)
                {
                    new LoadEnquiry().execute();
                    mLoadMore.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads one page into localLoad on a background thread; onPostExecute merges it into
     * allEnquiry on the UI thread.
     */
    private class LoadEnquiry extends AsyncTask<Void,Void,Boolean>
    {
        String error;
        int errorCode;


        ArrayList<EnquiryModel>  localLoad = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page blocks the screen with the dialog; later pages show the footer's
            // progress bar.
            if(loadIndex == 0)
            {
                dialog.setMessage("Loading Details");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
            if(!aBoolean)
            {
                HelperFunction.showErrorDialog(StudentEnquiry.this,"Error",error);
                return;
            }
            if(loadIndex == 0)
            {
                adapter = new EnquiryAdapter(StudentEnquiry.this,allEnquiry,0);
                list.setAdapter(adapter);
            }
            int size = localLoad.size();

            progressBar.setVisibility(View.GONE);
            // Example: a full page of 10 rows is appended and moves loadIndex from 0 to 1, so the
            // next query starts at offset 10. A page of 4 rows is appended and sets loadIndex to
            // -1, and an empty page appends nothing and also ends paging.
            if(size == 0)
            {
                loadIndex = -1;
                mLoadMore.setVisibility(View.GONE);
            }
            else if(size < 9)
            {
                loadIndex = -1;
                allEnquiry.addAll(localLoad);
                mLoadMore.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
            else
            {

                loadIndex++;
                allEnquiry.addAll(localLoad);
                mLoadMore.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

            }
            localLoad.clear();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try
            {
                // MySQL-style "limit offset,count": for page 2 this binds offset 20 and count 10,
                // filtered to the center code held in the session.
                PreparedStatement pr = Database.getConnection().prepareStatement("select no,studentName,enquiry,phoneno,createdby,date(enquirydate) from ENQUIRY where centerCode = ? limit ?,?");
                pr.setString(1, Session.getSession().getCenterCode());
                pr.setInt(2,loadIndex * 10);
                pr.setInt(3,10);

                ResultSet res = pr.executeQuery();
                localLoad.clear();
                while(res.next())
                {
                    int no = res.getInt(1);
                    String studentName =res.getString(2);
                    String enquiry =res.getString(3);
                    String phoneNo =res.getString(4);
                    String createdBy =res.getString(5);
                    String enquiryDate =res.getString(6);

                    EnquiryModel model = new EnquiryModel();
                    model.setNo(no);
                    model.setStudentName(studentName);
                    model.setEnquiry(enquiry);
                    model.setPhoneNo(phoneNo);
                    model.setCreatedBy(createdBy);
                    model.setEnquiryDate(enquiryDate);
                    localLoad.add(model);
                }

            }
            catch (SQLException ex)
            {
                // The message is shown in an error dialog by onPostExecute, and the list is left
                // as it was.
                error = ex.getMessage();
                errorCode = ex.getErrorCode();
                return false;
            }

            return true;
        }
    }

    /**
     * Deletes every id in deleteList with one statement, then records the deleted enquiry texts in
     * the local log.
     */
    private class DeleteEnquiry extends AsyncTask<Void,Void,Boolean>
    {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // The buffers are cleared after a failed delete too, so that the next delete starts a
            // new list.
            deleteEnquiry = "";
            deleteList = "(";
            if(!aBoolean)
            {
                HelperFunction.showErrorDialog(StudentEnquiry.this,"Error",error);
                return;
            }
            // The deleted rows were already taken out of allEnquiry by deleteEnquiry, so only a
            // redraw is needed here.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try
            {
                // The IN list is appended to the statement text, giving for example "delete from
                // ENQUIRY where no in (5,9,-1)".
                PreparedStatement pr = Database.getConnection().prepareStatement("delete from ENQUIRY where no in "+deleteList);
                pr.execute();
                // The log entry is written only after execute returns, since an SQLException skips
                // to the catch block.
                LocalDatabaseConnection.InsertLog(StudentEnquiry.this," Enquiry deleted "+deleteEnquiry);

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
}
