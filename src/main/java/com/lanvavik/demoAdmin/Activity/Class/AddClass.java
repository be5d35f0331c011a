/*
 * Lets an admin enter a class name and one or more subject rows, then writes the class and its
 * subjects to the server database in a single transaction. onCreate wires the views and builds a
 * full-screen dialog of existing classes. It starts LoadClass to fill that dialog and adds two
 * empty subject rows. Submit checks the name and every row, copies the rows into allSubjects, and
 * starts UploadClass, which reads that list and className on a background thread. Both tasks share
 * one ProgressDialog, and a successful upload restarts this activity to give a blank form.
 */
package com.lanvavik.demoAdmin.Activity.Class;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import java.util.ArrayList;

public class AddClass extends AppCompatActivity {
    EditText mClassName;
    ImageView mAddBtn,mShow;
    LinearLayout mSubjectHolder;
    Button mSubmit;
    /**
     * Filled on the UI thread by the submit handler and read by UploadClass in the background. It
     * is cleared on each submit, so rows already closed by the user are never uploaded.
     */
    ArrayList<CustomSubjectView> allSubjects=new ArrayList<>();
    /**
     * Set from the text field just before UploadClass starts. doInBackground uses it for the class
     * row and for the log messages.
     */
    String className;

    ProgressDialog dialog;
    Dialog previousDialog;
    ImageView previousDialogCancle;
    ListView previousDialogList;
    /**
     * Stays null until LoadClass.doInBackground assigns it. onPostExecute reads it only when that
     * method returned true, which happens only after the assignment.
     */
    ArrayList<ClassModel> allClasses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class);
        getSupportActionBar().setTitle("Add Class");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();
        initPreviousDialog();
        setUpAddButton();
        setUpSubmitButton();
        // Runs in the background. Its result is bound to the previous-classes dialog list later,
        // in onPostExecute.
        new LoadClass().execute();
        // Two empty subject rows are shown at start. addSubjectView inserts each new row at index
        // 0, so the newest row sits on top.
        addSubjectView();
        addSubjectView();
        setUpShowButton();
    }

    private void init(){
        mClassName=findViewById(R.id.className);
        mAddBtn=findViewById(R.id.addBtn);
        mSubjectHolder=findViewById(R.id.subjectHolder);
        mSubmit=findViewById(R.id.submit);
        mShow=findViewById(R.id.show);
        dialog=new ProgressDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id == android.R.id.home){
            finish();
        }
        else if(id == R.id.home){
            Intent intent=new Intent(this,HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else if(id == R.id.info){
            HelperFunction.showErrorDialog(this,"Information",getResources().getString(R.string.add_class_screen));
        }
        return true;

    }

    private void initPreviousDialog(){
        // Uses a full activity theme rather than a dialog theme, so the list of previous classes
        // takes the whole window. The close icon is the way back.
        previousDialog=new Dialog(this, android.R.style.Theme_Light);
        previousDialog.setContentView(R.layout.dialog_previous_layout);
        previousDialogCancle=previousDialog.findViewById(R.id.close);
        previousDialogList=previousDialog.findViewById(R.id.list);
        previousDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousDialog.dismiss();
            }
        });
    }

    private void setUpShowButton(){
        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousDialog.show();
            }
        });
    }
    private void setUpAddButton(){
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSubjectView();
            }
        });
    }

    /**
     * Each row's close listener removes only that row from the holder. The submit loop walks the
     * holder's children, so a removed row is simply not uploaded.
     */
    private void addSubjectView(){
        final CustomSubjectView subjectView=new CustomSubjectView(this);
        subjectView.bindCloseListener(new CustomSubjectView.CloseClick() {
            @Override
            public void onCloseClick() {
                mSubjectHolder.removeView(subjectView);
            }
        });
        mSubjectHolder.addView(subjectView, 0);
    }

    private void setUpSubmitButton(){
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                className=mClassName.getText().toString();
                // An empty name only moves focus to the field. No message is shown and nothing is
                // uploaded.
                if(className.equals("")){
                    mClassName.requestFocus();
                    return;
                }
                // collect only the subject views currently shown
                allSubjects.clear();
                int count=mSubjectHolder.getChildCount();
                // Walks the rows top to bottom and returns silently at the first row with an empty
                // subject name or a zero fee. allSubjects may then hold only part of the rows, but
                // the next submit clears it. With no rows at all, the loop is skipped and only the
                // class is uploaded.
                for(int i=0;i<count;i++){
                    // The cast holds only while every child of the holder is a CustomSubjectView
                    // added by addSubjectView.
                    CustomSubjectView subjectView=(CustomSubjectView) mSubjectHolder.getChildAt(i);
                    allSubjects.add(subjectView);
                    String subjectname=subjectView.getSubjectName();
                    int batchFee=subjectView.getBatchFee();
                    if(subjectname.equals("")){
                        return;
                    }
                    // A fee of 0 is treated the same as a missing fee, so a free subject cannot be
                    // saved from this screen.
                    if(batchFee==0){
                        return;
                    }
                }
                new UploadClass().execute();
            }
        });
    }

    /**
     * Runs both inserts on one connection with auto-commit off. Either the class and all of its
     * subjects are committed together, or errorMessage is set and the result is false.
     */
    class UploadClass extends AsyncTask<Void,Integer,Boolean>{
        String errorMessage;
        int errorCode;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setCancelable(false);
            dialog.setMessage("Uploading Class Information. Please Wait");
            dialog.setTitle("Please Wait");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // A failure shows errorMessage from doInBackground as a toast and keeps the form as it
            // was, so the user can retry.
            if(!aBoolean){
                HelperFunction.showToast(AddClass.this,errorMessage);
            }else{
                HelperFunction.showToast(AddClass.this,"Details Uploaded Successfully");
                // A successful upload starts a fresh copy of this screen and finishes this one,
                // which clears the form and reloads the previous-classes list.
                Intent intent=new Intent(AddClass.this,AddClass.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Maps progress code 1 to the class stage and code 2 to the subject stage. Any other
            // code leaves the message unchanged.
            int id=values[0];
            if(id==1){
                dialog.setMessage("Uploading Class Information");
            }else if(id==2){
                dialog.setMessage("Uploading Subject Information");
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HelperFunction.getCurrentDate();
            Connection conn=null;
            try {
                conn=Database.getConnection();
                conn.setAutoCommit(false);

                // The next class number is max(no) + 1. An aggregate query returns one row even on
                // an empty table, and getInt reads SQL NULL as 0, so an empty table gives 1. If
                // max is 7, no becomes 8 and classCode is CENTERCODE followed by "008".
                PreparedStatement getMaxNo=conn.prepareStatement("select max(no) from CLASS");
                ResultSet set=getMaxNo.executeQuery();
                int currentNo=1;
                if(set.next()){
                    currentNo=set.getInt(1);
                    currentNo=currentNo+1;
                }
                // %03d pads to at least three digits, so 8 becomes "008". Numbers of 1000 and
                // above produce four digits.
                String classCode=Session.CENTERCODE+String.format("%03d",currentNo);
                PreparedStatement statement=conn.prepareStatement("insert into CLASS " +
                        "(no,classCode,className,centerCode) values(?,?,?,?)");

                statement.setInt(1,currentNo);
                statement.setString(2,classCode);
                statement.setString(3,className.toUpperCase());
                statement.setString(4,Session.getSession().getCenterCode());

                String logMessage=" New class "+className+ " is added. ";
                // The log entry is added at this point, before executeUpdate runs.
                LocalDatabaseConnection.InsertLog(AddClass.this,logMessage);


                // The insert must report exactly one row. Any other count sets errorMessage and
                // returns false before the subjects are inserted.
                if(statement.executeUpdate() != 1){
                    errorMessage="Unable to insert class. Please try again";
                    return false;
                }
                publishProgress(2);
                PreparedStatement maxSubject=conn.prepareStatement("select max(no) from SUBJECT");
                ResultSet resultSet=maxSubject.executeQuery();
                // Subject numbers continue from the current max. An empty SUBJECT table yields
                // NULL, which reads as 0, so the first subject gets 1.
                int currentMaxSubjectNo=0;
                if(resultSet.next()){
                    currentMaxSubjectNo=resultSet.getInt(1);
                }
                int size=allSubjects.size();
                //inserting subjects
                for(int i=0;i<size;i++){
                    CustomSubjectView subjectView=allSubjects.get(i);
                    // Number and code both come from max + 1 + i. With a max of 12, the first row
                    // (i = 0) gets no 13 and code "S" + center code + "013", and the second row
                    // gets 14 and "014".
                    String sCode="S"+ Session.getSession().getCenterCode()+String.format("%03d",currentMaxSubjectNo+1+i);
                    String subjectName=subjectView.getSubjectName().toUpperCase();
                    int subjectFee=subjectView.getBatchFee();
                    int subjectFeeType=subjectView.getFeeType();
                    PreparedStatement subjectStatement=conn.prepareStatement("insert into SUBJECT (no," +
                            "subjectCode,subjectName,classCode,batchFee,feeType,createdOn,createdBy,centerCode) " +
                            "values (?,?,?,?,?,?,CURRENT_TIMESTAMP,?,?)");
                    subjectStatement.setInt(1,currentMaxSubjectNo+1+i);
                    subjectStatement.setString(2,sCode);
                    subjectStatement.setString(3,subjectName);
                    subjectStatement.setString(4,classCode);
                    subjectStatement.setInt(5,subjectFee);
                    subjectStatement.setInt(6,subjectFeeType);
                    subjectStatement.setString(7,Session.getSession().getPhoneNo());
                    subjectStatement.setString(8,Session.getSession().getCenterCode());
                    // Each subject insert runs inside the same uncommitted transaction as the
                    // class row. All of them become visible together at the commit below.
                    subjectStatement.execute();

                    String logMessage1=" New subject "+" "+ subjectName+" is added for class " +className;
                    LocalDatabaseConnection.InsertLog(AddClass.this,logMessage1);

                }
                conn.commit();
                return true;
            } catch (SQLException e) {
                errorMessage=e.getMessage();
                errorCode=e.getErrorCode();
                try{
                    conn.rollback();
                }catch (SQLException e2){
                    errorCode=e2.getErrorCode();
                    errorMessage=e2.getMessage();
                }finally {
                    return false;
                }
            }
        }
    }

    /**
     * Reads the names of this center's non-deleted classes into allClasses. On success it binds
     * them to the previous-classes dialog.
     */
    private class LoadClass extends AsyncTask<Void,Integer,Boolean>{
        int errorCode;
        String error;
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
            if(!aBoolean){
                HelperFunction.showErrorDialog(AddClass.this,"Error while loading class",error);
                return;
            }else{
                // An empty result leaves the dialog list without an adapter, so the dialog opens
                // empty.
                if(allClasses.size()==0){
                    return;
                }else{
                    ClassAdapter classAdapter=new ClassAdapter(AddClass.this,allClasses);
                    previousDialogList.setAdapter(classAdapter);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            int key=values[0];
            if(key==1){
                dialog.setMessage("Loading Class Information");
            }else if(key==2){
                dialog.setMessage("Loading Subject Information");
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Connection conn=Database.getConnection();
                conn.setAutoCommit(false);
                publishProgress(1);
                // Filters by the session's center code and reads only the class name, which is the
                // only field the ClassModel here receives.
                String sql="select className from CLASS where deleted = 0 and  centerCode = ?";

                PreparedStatement statement=conn.prepareStatement(sql);
                statement.setString(1,Session.getSession().getCenterCode());
                ResultSet set=statement.executeQuery();
                // A new list is built on every run rather than appending to an earlier one.
                allClasses=new ArrayList<>();
                while(set.next()){
                    String className=set.getString(1);
                    ClassModel model=new ClassModel();
                    model.setClassName(className);
                    allClasses.add(model);
                }
                // Only read here, so the connection (and its cursor) is closed, not committed.
                conn.close();
                return true;
            } catch (SQLException e) {
                errorCode=e.getErrorCode();
                error=e.getMessage();
                return false;
            }
        }
    }
}
