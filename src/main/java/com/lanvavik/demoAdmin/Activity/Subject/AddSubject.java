/*
 * Lets a user pick a class and enter one or more subjects for it, each with a name, a batch fee
 * and a fee type, then writes them to the SUBJECT table. On start, LoadClass fills classList, the
 * class spinner and subjectMap from the database. Selecting a class puts that class's existing
 * subject names into the list shown by the show button's dialog. The add button stacks new entry
 * rows in mSubjectHolder. Submit checks every row, copies the rows into allSubjects, and
 * UploadSubject inserts them all in one transaction before restarting the screen.
 */
package com.lanvavik.demoAdmin.Activity.Subject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomSubjectView;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class AddSubject extends AppCompatActivity {

    private static final String TAG = "AddSubject";

    /**
     * Spinner positions are used directly as indexes into classList, so the adapter must be built
     * from that same list.
     */
    Spinner mClassSpinner;
    GridView mAvailableGrid;
    ImageView mAddBtn,mShow,previousDialogCancle;
    Button mSubmit;
    LinearLayout mSubjectHolder;
    /**
     * One non-cancelable progress dialog is shared by both background tasks, so while either runs
     * the user can't touch the form.
     */
    ProgressDialog dialog;
    Dialog previousDialog;
    ListView previousDialogList;
    /**
     * Maps a class code to the names of that class's existing subjects; filled in LoadClass and
     * read when a class is selected.
     */
    HashMap<String,ArrayList<String>> subjectMap;
    HashMap<String,String> nameToIdMap;
    ArrayList<ClassModel> classList;
    /**
     * Row views copied from mSubjectHolder at submit time; UploadSubject reads them by index, so
     * this list's order decides each subject's number.
     */
    ArrayList<CustomSubjectView> allSubjects;

    CustomSubjectView.CloseClick closeClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject);
        getSupportActionBar().setTitle("Add Subject");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        initPreviousDialog();
        loadClass();
        setUpClassSpinnerListener();
        setUpAddButton();
        setUpSubmitButton();
        setUpShowButton();
        addSubjectView();

    }

    private void init() {
        mClassSpinner = (Spinner)findViewById(R.id.classSpinner);
        mAvailableGrid = (GridView)findViewById(R.id.availableGrid);
        mAddBtn = (ImageView)findViewById(R.id.addBtn);
        mSubmit = (Button)findViewById(R.id.submit);
        mSubjectHolder = (LinearLayout)findViewById(R.id.subjectHolder);
        dialog = new ProgressDialog(this);
        mShow = (ImageView)findViewById(R.id.show);
        allSubjects = new ArrayList<>();
        subjectMap = new HashMap<>();
        classList = new ArrayList<>();
        nameToIdMap = new HashMap<>();
        dialog.setCancelable(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
            case R.id.home:{
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;
            }
            case R.id.info:{
                HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.add_subject_screen));
                break;
            }
        }

        return true;
    }

    private void setUpShowButton() {
        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousDialog.show();
            }
        });
    }

    private void initPreviousDialog() {
        // The dialog is built once and reused. Each show displays whatever adapter the last class
        // selection set on its list.
        previousDialog = new Dialog(this, android.R.style.Theme_Light);
        previousDialog.setContentView(R.layout.dialog_previous_layout);
        previousDialogCancle = (ImageView) previousDialog.findViewById(R.id.close);
        previousDialogList = (ListView) previousDialog.findViewById(R.id.list);
        previousDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousDialog.dismiss();
            }
        });
    }

    private void loadClass() {
        new LoadClass().execute();
    }

    private void setUpClassSpinnerListener() {
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<String> subjects = subjectMap.get(classList.get(i).getClassCode());
                if (subjects == null) {
                    return ;
                }
                if (subjects.size() == 0){
                    Toast.makeText(AddSubject.this,"No Subject Found",Toast.LENGTH_SHORT).show();
                    return ;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddSubject.this,android.R.layout.simple_list_item_1,subjects);
                previousDialogList.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setUpAddButton() {
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSubjectView();
            }
        });
    }

    private void addSubjectView() {

        final CustomSubjectView subjectView = new CustomSubjectView(this);
        subjectView.bindCloseListener(new CustomSubjectView.CloseClick() {
            @Override
            public void onCloseClick() {
                mSubjectHolder.removeView(subjectView);
            }
        });
        mSubjectHolder.addView(subjectView,0);

    }

    private void setUpSubmitButton() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty holder is rejected with a toast. A blank name or a zero fee in any row
                // stops the submit with no message and no upload.
                int count = mSubjectHolder.getChildCount();
                if (count == 0){
                    HelperFunction.showToast(AddSubject.this,"Please Enter Atlease One Subject");
                    return ;
                }
                // rebuild the list so earlier submit attempts leave no stale entries
                allSubjects.clear();
                for (int i=0;i<count;i++){
                    CustomSubjectView subjectView = (CustomSubjectView) mSubjectHolder.getChildAt(i);
                    allSubjects.add(subjectView);
                    String subjectName = subjectView.getSubjectName();
                    int batchFee = subjectView.getBatchFee();
                    if (subjectName.equals(""))
                        return ;
                    if (batchFee == 0)
                        return ;
                }
                new UploadSubject().execute();

            }
        });
    }


    /**
     * Inserts every row from allSubjects for the class selected in the spinner, reporting progress
     * per row, and restarts the activity on success.
     */
    private class UploadSubject extends AsyncTask<Void,Integer,Boolean>{

        String error;
        int errorCode;
        int totalSubject = 0;
        String classCode;
        String className;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Uploading Subjects");
            dialog.show();
            totalSubject = mSubjectHolder.getChildCount();
            className = classList.get(mClassSpinner.getSelectedItemPosition()).getClassName();
            // The code comes from the selected class itself, so two classes that share a name
            // each keep their own subjects.
            classCode = classList.get(mClassSpinner.getSelectedItemPosition()).getClassCode();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean){
                HelperFunction.showErrorDialog(AddSubject.this,"Error While Uploading",error);
                return ;
            }
            HelperFunction.showToast(AddSubject.this,"Subject Added Successfully");
            Intent intent = new Intent(AddSubject.this,AddSubject.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            dialog.setMessage("Uploading " + i + " of " + totalSubject);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String phoneNo = Session.getSession().getPhoneNo();
            String centerCode = Session.getSession().getCenterCode();
            Connection con = null;
            try {
                con = Database.getConnection();
                con.setAutoCommit(false);

                // New numbers continue from the current maximum. If the table is empty, max
                // returns SQL NULL, which getInt reads as 0, so numbering starts at 1.
                ResultSet rst = con.createStatement().executeQuery("select max(no) from SUBJECT");
                rst.next();
                int maxSubject = rst.getInt(1);
                for (int i=0;i<totalSubject;i++){
                    publishProgress(i+1);
                    // Example: with max 41 and three rows, the rows get 42, 43 and 44. Row 0 is
                    // the topmost row in the holder.
                    int no = maxSubject + 1 + i;
                    // The code is "S", then the center code, then the number padded to three
                    // digits. With center "C1" and number 42 that gives "SC1042". Numbers above
                    // 999 print in full, with no padding.
                    String subjectCode = "S" + Session.getSession().getCenterCode() + String.format("%03d",no);
                    CustomSubjectView subjectView = allSubjects.get(i);
                    String subjectName = subjectView.getSubjectName();
                    int batchFee = subjectView.getBatchFee();
                    int feeType = subjectView.getFeeType();
                    String query = "insert into SUBJECT (no,subjectCode,subjectName," +
                            "classCode,batchFee,feeType," +
                            "createdBy,centerCode) values (?,?,?,?,?," +
                            "?,?,?)";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setInt(1,no);
                    preparedStatement.setString(2,subjectCode);
                    preparedStatement.setString(3,subjectName);
                    preparedStatement.setString(4,classCode);
                    preparedStatement.setInt(5,batchFee);
                    preparedStatement.setInt(6,feeType);
                    preparedStatement.setString(7,phoneNo);
                    preparedStatement.setString(8,centerCode);
                    preparedStatement.execute();
                    // The log entry is written once per inserted row, using the class name
                    // captured in onPreExecute.
                    LocalDatabaseConnection.InsertLog(AddSubject.this," New subject " + subjectName + " is added in class " + className);
                }
                con.commit();

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    if (con != null) con.rollback();
                    return false;
                } catch (SQLException e1) {
                    return false;
                }
            }

            return true;
        }
    }



    /**
     * Loads the active classes for the session's center into classList, then the active subject
     * names grouped by class code into subjectMap, and finally binds the spinner.
     */
    private class LoadClass extends AsyncTask<Void,Integer,Boolean>{

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Class And Subject Information");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean){
                HelperFunction.showErrorDialog(AddSubject.this,"Error while loading class",error);
                return ;
            }
            if (classList.size() == 0){
                HelperFunction.showToast(AddSubject.this,"No class found");
                finish();
                return ;
            }
            ClassAdapter adapter = new ClassAdapter(AddSubject.this,classList);
            mClassSpinner.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            if (i == 1){
                dialog.setMessage("Loading Class Information");
            }else if (i == 2){
                dialog.setMessage("Loading Subject Information");
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection con = null;

            try {
                con = Database.getConnection();
                // Auto-commit is turned off so both reads run in one transaction, committed at the
                // end. On error it is rolled back and the SQL message is kept for the error
                // dialog.
                con.setAutoCommit(false);
                String query = "select className,ClassCode from CLASS where centerCode = ? and deleted = 0";
                PreparedStatement statement = con.prepareStatement(query);
                statement.setString(1, Session.getSession().getCenterCode());
                ResultSet rst = statement.executeQuery();
                // classList is cleared before refilling, so rows from any earlier load are not
                // duplicated.
                classList.clear();
                while (rst.next()){
                    ClassModel classModel = new ClassModel();
                    classModel.setClassName(rst.getString(1));
                    classModel.setClassCode(rst.getString(2));
                    classList.add(classModel);
                    // Both maps are keyed on the values in this row: name to code, and code to
                    // an empty subject list.
                    nameToIdMap.put(rst.getString(1),rst.getString(2));
                    subjectMap.put(rst.getString(2),new ArrayList<String>());
                }
                publishProgress(1);
                // The join only keeps rows whose class and subject are both not deleted, so
                // subject names of deleted classes never reach subjectMap.
                String subjectQuery = "select CLASS.className,SUBJECT.subjectName," +
                        "CLASS.classCode from CLASS,SUBJECT where " +
                        "CLASS.classCode = SUBJECT.classCode and CLASS.deleted = 0 and SUBJECT.deleted = 0";
                Statement subjectStatement = con.createStatement();
                ResultSet subjectRst = subjectStatement.executeQuery(subjectQuery);

                // Clearing drops the empty lists put in during the class loop. Afterwards, only
                // classes with at least one subject have an entry.
                subjectMap.clear();
                while (subjectRst.next()){
                    String className = subjectRst.getString(1);
                    String subjectName = subjectRst.getString(2);
                    String classCode = subjectRst.getString(3);
                    ArrayList<String> list = subjectMap.get(classCode);
                    // The first subject seen for a class code creates its list. Later rows for
                    // that code append to the same list.
                    if (list == null)
                        list = new ArrayList<>();
                    list.add(subjectName);
                    subjectMap.put(classCode,list);
                }

                con.commit();
            } catch (SQLException e) {
                errorCode = e.getErrorCode();
                error = e.getMessage();
                try {
                    if (con != null) con.rollback();
                    return false;
                } catch (SQLException e1) {
                    return false;
                }
            }
            return true;
        }
    }
}
