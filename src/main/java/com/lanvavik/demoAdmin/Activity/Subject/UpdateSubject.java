package com.lanvavik.demoAdmin.Activity.Subject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.Adapter.SubjectAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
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
import java.util.HashSet;

/**
 * <p>Here user can update or delete a subject of a particular class.User selects the
 * class and the subject, and can change the subject name and the batch fee.
 */


public class UpdateSubject extends AppCompatActivity implements CustomConfirmationDialog.OnDialogCancleListener,CustomConfirmationDialog.OnDialogConfirmationListener {


    Spinner mClassSpinner;
    Spinner mSubjectSpinner;
    EditText mSubjectName;
    Spinner mFeeType;
    EditText mBatchFee;


    Button mUpdateButton;
    Button mDeleteButton;


    //All the information which need to be displayed in the dialog.
    TextView mSubjectCount;
    TextView mBatchCount;
    TextView mTeacherCount;
    TextView mStudentCount;
    Button infoCancle;
    Button infoConfirm;
    CheckBox studentBackup;



    CustomInfromationDialog informationDialog;
    CustomConfirmationDialog confirmationDialog;

    //All the everything related to the selected class subject by the user
    ClassModel classModel;
    SubjectModel subjectModel;


    //Will hold the data related to all the classes of the current center
    ArrayList<ClassModel> allClasses  = new ArrayList<>();

    //Will hold all the subject and will be used when user switch between the classes

    ArrayList<SubjectModel> allSubject  = new ArrayList<>();
    ArrayList<SubjectModel> selectedSubject = new ArrayList<>();


    String newSubjectCode;
    String oldSubjectCode;
    String newSubjectName;
    String nFee;
    int newFee;



    boolean backup;
    ProgressDialog dialog;
    ArrayList<String> allQuery = new ArrayList<>();


    //Dialogbox for displaying all the information about all the batch which will affected due to deletion of subject

    Dialog infoDialog;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_subject);
        init();
        setUpInfromationDialog();
        getSupportActionBar().setTitle("Update Subject");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // LoadDetails finishes after the listeners below are attached. The class adapter is set
        // only in its onPostExecute, so the class listener first fires once data exists.
        new LoadDetails().execute(); // Load all the class and subject information
        setUpClassSpinnerListener();
        setUpSubjectSpinnerListener();
        setUpUpdateButton();
        setUpDeleteButton();

    }






    /**
     * UTILITY METHOD
     * This method initialze all the views
     */

    private void init()
    {
        dialog = new ProgressDialog(UpdateSubject.this);

        mClassSpinner = (Spinner)findViewById(R.id.classSpinner);
        mSubjectSpinner = (Spinner)findViewById(R.id.subjectSpinner);
        mSubjectName = (EditText)findViewById(R.id.subjectName);
        mFeeType = (Spinner)findViewById(R.id.feeType);
        mBatchFee = (EditText)findViewById(R.id.batchFee);
        mUpdateButton = (Button) findViewById(R.id.submit);
        mDeleteButton = (Button) findViewById(R.id.delete);
        // This second progress dialog is used only by UpdateSubjectInfo. dialog serves loading,
        // fetching and deleting.
        progressDialog = new ProgressDialog(UpdateSubject.this);

        //Setting  the fee type spinner enable false so that it can't be edited  at any time


        mFeeType.setEnabled(false);
    }


    /**
     * USER INTERFACE UTILITY METHOD
     * This method is responsible for setting up the dialog box for informing the user about the changes in Db
     * which will be made in the case of subject deletion
     */
    private void setUpInfromationDialog()
    {
        // setting up the dialog box
        infoDialog = new Dialog(UpdateSubject.this,R.style.AlertDialogCustom);
        infoDialog.setContentView(R.layout.dialog_delete_class_confirmation);

        //Init all this views in the dialog
        mSubjectCount = (TextView)infoDialog.findViewById(R.id.subjectCount);
        mBatchCount = (TextView)infoDialog.findViewById(R.id.batchCount);
        mTeacherCount = (TextView)infoDialog.findViewById(R.id.teacherCount);
        mStudentCount = (TextView)infoDialog.findViewById(R.id.studentCount);
        infoCancle = (Button)infoDialog.findViewById(R.id.cancle);
        infoConfirm = (Button)infoDialog.findViewById(R.id.confirm);
        studentBackup = (CheckBox)infoDialog.findViewById(R.id.backup);

        // setting the cancle button
        infoCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

        // Setting the confirm button and handling it.
        infoConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog is dismissed before the delete starts, so only the progress
                // dialog is on screen while it runs.
                infoDialog.dismiss();
                new DeleteBatchInformation().execute();
            }
        });

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the action bar up arrow. R.id.home is this app's own menu item, a
        // different id.
        if(id == android.R.id.home){
            finish();
        }else if(id == R.id.home){
            Intent intent = new Intent(UpdateSubject.this,HomeScreen.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so HomeScreen
            // becomes the only one left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else if(id == R.id.info){
            HelperFunction.showErrorDialog(UpdateSubject.this,"Information",getResources().getString(R.string.update_subject_screen));
        }
        return true;
    }



    // user interface method
    // setting up the click for update button

    private void setUpUpdateButton()
    {
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validate()){

                    // creating the confirmation dialog for user for info
                            confirmationDialog = new CustomConfirmationDialog(UpdateSubject.this,
                                "Update Subject",
                                "Updating Subject will update subject information as well as student fee will be updated. Student new fee will be new fee - discount", new CustomConfirmationDialog.OnDialogCancleListener() {
                            @Override
                            public void onDialogCancle() {
                                confirmationDialog.dismiss();
                            }
                        }, new CustomConfirmationDialog.OnDialogConfirmationListener(){
                            @Override
                            public void onDialogConfirm() {
                                confirmationDialog.dismiss();
                                // Runs with the name and fee captured by validate() just before
                                // this dialog was built.
                                new UpdateSubjectInfo().execute();
                            }
                        });

                    confirmationDialog.show();
                }
            }
        });
    }


    // setting the delete button click listener
    private void setUpDeleteButton()
    {
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A class without subjects leaves the subject spinner empty, with nothing to delete.
                if(mSubjectSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION){
                    HelperFunction.showToast(UpdateSubject.this,"No Subject For Selected Class");
                    return;
                }
                new FetchBatchInformation().execute();

            }
        });
    }


    /**
     * USER INTERFACE METHOD
     * This method is reponsible for validating all the user entered information.
     * @return true if an information is valid or else false
     */
    private boolean validate()
    {
        // A class without subjects leaves no subject selected, with nothing to update.
        if(mSubjectSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION){
            HelperFunction.showToast(UpdateSubject.this,"No Subject For Selected Class");
            return false;
        }
        //COLLECTING ALL THE INFORMATION ENTERED BY THE USER
        newSubjectName  = mSubjectName.getText().toString().toUpperCase();
        nFee = mBatchFee.getText().toString();
        // newSubjectName and newFee are kept in fields because UpdateSubjectInfo reads them later
        // in the background.
        try {
            newFee = Integer.parseInt(nFee);
        }catch (NumberFormatException e){
            HelperFunction.showErrorDialog(UpdateSubject.this,"Error ","Please Enter Valid Batch Fee");
            return false;
        }




        // LOGIC FOR CHECKING VALIDATION
        if(newSubjectName.equals(subjectModel.getSubjectName()) && newFee == subjectModel.getBatchFee()){
            HelperFunction.showErrorDialog(UpdateSubject.this,"Error ","Nothing To Update");
            return false;
        }


        return true;
    }






    // Setting up the listener for the class spinner

    private void setUpClassSpinnerListener()
    {
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Extracting all the information related to the selected class

                classModel = allClasses.get(position);
                String code = classModel.getClassCode();
                changeSubject(code);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }




    /**
     *
     * UTILITY METHODS .
     * this methos is responsible for change the adapter for subject spinner.
     *
     * @param code code of the class for which the subject adapter will be changed
     */
    private void changeSubject(String code)
    {
        int size =  allSubject.size();

        SubjectModel model;

        // selectedSubject is the same list the subject adapter is built on, so it is cleared
        // first. Otherwise subjects of the previously selected class would stay in the spinner.
        selectedSubject.clear();

        for(int i=0;i<size; i++)
        {
            model = allSubject.get(i);

            if(model.getClassCode().equals(code)){
                selectedSubject.add(model);
            }
        }

        // checking whether the selectedSubject array is equaland 0 of not

        if(selectedSubject.size() == 0)
        {
            HelperFunction.showToast(UpdateSubject.this,"No Subject For Selected Class");
            // With no subjects, the class spinner jumps back to the first class and the subject
            // spinner gets an empty adapter.
            mClassSpinner.setSelection(0);
            SubjectAdapter subjectAdapter = new SubjectAdapter(UpdateSubject.this,selectedSubject);
            mSubjectSpinner.setAdapter(subjectAdapter);
        }else {
            SubjectAdapter adapter = new SubjectAdapter(UpdateSubject.this,selectedSubject);
            mSubjectSpinner.setAdapter(adapter);
        }

    }




    /**
     * USER INTERFACE
     * This method will be responsible for handling click and selection event for subject spinner.Whenever the user select a subject ,
     * its name, batch fee and fee type are shown on the screen
     */
    private void setUpSubjectSpinnerListener() {
        mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with selectedSubject because the adapter is built from
                // that same list.
                subjectModel = selectedSubject.get(position);
                mBatchFee.setText(subjectModel.getBatchFee() + "");
                // The stored fee type is used directly as a position in the fee type spinner.
                mFeeType.setSelection(subjectModel.getFeeType());
                mSubjectName.setText(subjectModel.getSubjectName());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }





    /**
     * RESPONSIBILE FOR DELETING ALL BATCH INFO AND UPDATING  DB
     *
     *
     * This method is reponsibile for deleting all the batch information for selected sbuject
     *
     */
    private class DeleteBatchInformation extends AsyncTask<Void,Void,Boolean>
    {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Delete Record");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);


            dialog.dismiss();


            // errorCode and error are filled only in the catch block, so this dialog shows the
            // database's own code and message.
            if(!aBoolean){
               HelperFunction.showErrorDialog(UpdateSubject.this,"Error : "+errorCode,"Unable To Delete.Error :  "+error);
            }else{
                // On success the screen closes, because its loaded class and subject lists still
                // include the deleted subject.
                UpdateSubject.this.finish();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {


            Connection connection  = null;
            try{

                connection = Database.getConnection();
                // Auto-commit is off, so the four soft-delete updates below commit together at
                // commit() or are undone together by rollback().
                connection.setAutoCommit(false);

                // Each result row is one subject × batch × teacher link × student link
                // combination. For example, 2 batches with 3 teachers and 10 students each give 2
                // × 3 × 10 = 60 rows.
                PreparedStatement stmt = connection.prepareStatement("select S.subjectcode,B.batchcode,TB.no,SB.no from SUBJECT S LEFT OUTER JOIN BATCH B ON B.SUBJECTCODE = S.SUBJECTCODE and  B.deleted = 0 LEFT OUTER JOIN TEACHERBATCH TB ON TB.BATCHCODE = B.BATCHCODE and  TB.deleted = 0 LEFT OUTER JOIN STUDENTBATCH SB ON SB.BATCHCODE = B.BATCHCODE  and  SB.deleted = 0 where S.subjectCode = ? ");

                stmt.setString(1,oldSubjectCode);
                ResultSet resultSet = stmt.executeQuery();
                String code;
                String bc;
                int tno;
                int sno;
                // sets remove the duplicate values produced by the joins
                HashSet<String> subjectCodes = new HashSet<>();
                HashSet<String> batchCodes = new HashSet<>();
                HashSet<String> teacherNos = new HashSet<>();
                HashSet<String> studentNos = new HashSet<>();
                while(resultSet.next()){

                    code = resultSet.getString(1);
                    bc = resultSet.getString(2);
                    tno = resultSet.getInt(3);
                    sno = resultSet.getInt(4);

                    subjectCodes.add(code);
                    batchCodes.add(bc);
                    teacherNos.add(String.valueOf(tno));
                    studentNos.add(String.valueOf(sno));
                }

                // These are soft deletes: rows stay in the tables with deleted = 1. All four run
                // in one transaction, so another session never sees the subject deleted while its
                // batches are not.
                executeUpdates(connection, "update SUBJECT set deleted =1 WHERE SUBJECTCODE = ?", subjectCodes);
                executeUpdates(connection, "update BATCH set deleted =1 WHERE BATCHCODE = ?", batchCodes);
                executeUpdates(connection, "update TEACHERBATCH set deleted =1 WHERE NO = ?", teacherNos);
                executeUpdates(connection, "update STUDENTBATCH set deleted =1 WHERE NO = ?", studentNos);

                connection.commit();


            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // Undoes whichever of the four updates already ran before the failure, leaving
                    // the subject and its batches as they were.
                    if(connection != null) connection.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;

            }
            return true;
        }

        /**
         * Sends one batched statement per value in the set. An empty set returns before a
         * statement is prepared, so nothing is sent for that table.
         */
        private void executeUpdates(Connection connection, String sql, HashSet<String> values) throws SQLException {
            if (values.isEmpty()) {
                return;
            }
            PreparedStatement update = connection.prepareStatement(sql);
            for (String value : values) {
                update.setString(1, value);
                update.addBatch();
            }
            update.executeBatch();
        }
    }




    /**
     * RESPONSIBLE FOR FETCHING INFO BATCH INFO FOR SELECTED SUBJECT FROM DB
     *
     *
     * Fetch the information  fromt he server related to the  subject which is to be deleted.
     *
     */
    private class FetchBatchInformation extends AsyncTask<Void,Void,Boolean>
    {

        String error;
        int errorId;
        int classCount ;
        int batchCount ;
        int subjectCount ;
        int studentCount ;
        int teacherCount ;
        boolean backupEnabled;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The subject code is read here on the UI thread. DeleteBatchInformation later reuses
            // this field, so the subject deleted is the one selected when Delete was tapped.
            oldSubjectCode = selectedSubject.get(mSubjectSpinner.getSelectedItemPosition()).getSubjectCode();
            dialog.setMessage("Loading Batch Information");
            dialog.setTitle("Please Wait");
            dialog.show();

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateSubject.this,"Error : "+errorId,error);
                return;
            }
            // The counts are set right after show(). The user confirms or cancels from this
            // dialog, and confirm starts DeleteBatchInformation.
            infoDialog.show();
            mSubjectCount.setText(""+subjectCount);
            mBatchCount.setText(""+batchCount);
            mTeacherCount.setText(""+teacherCount);
            mStudentCount.setText(""+studentCount);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection = null ;
            try{
                connection  = Database.getConnection();
                // Every join keeps only rows with deleted = 0, so the counts cover live batches,
                // teacher links and student links only. count(distinct) collapses the join
                // fan-out. The 60-row example above reports 2 batches, 6 teachers and 20 students.
                PreparedStatement stmt = connection.prepareStatement("select count(distinct C.classcode),count(distinct S.subjectcode),count(distinct B.batchcode),count(distinct TB.no) ,count(distinct SB.no )from CLASS C left outer join SUBJECT S ON C.CLASSCODE = S.CLASSCODE and C.deleted = 0 LEFT OUTER JOIN BATCH B ON B.SUBJECTCODE = S.SUBJECTCODE and B.deleted = 0  LEFT OUTER JOIN TEACHERBATCH TB ON TB.BATCHCODE = B.BATCHCODE and TB.deleted = 0 LEFT OUTER JOIN STUDENTBATCH SB ON SB.BATCHCODE = B.BATCHCODE and SB.deleted = 0  where S.subjectCode  = ? ");
                stmt.setString(1,oldSubjectCode);
                connection.createStatement();
                ResultSet resultSet = stmt.executeQuery();
                // An aggregate query returns a single row. The count fields start at 0 and keep
                // that value if the query throws.
                if(resultSet.next()){
                    classCount = resultSet.getInt(1);
                    subjectCount = resultSet.getInt(2);
                    batchCount = resultSet.getInt(3);
                    teacherCount = resultSet.getInt(4);
                    studentCount = resultSet.getInt(5);
                }
            }catch (SQLException e){
                error = e.getMessage();
                errorId = e.getErrorCode();
                try {
                    if(connection != null) connection.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    return  false;
                }
                return  false;
            }
            return true;
        }
    }

    /**
     *RESPONSIBLE FOR UPDATING BATCH SUBJECT INFO IN DB
     *RESPONSIBLE FOR UPDATING SUDENT FEE IN DB
     *
     *
     *
     * This method is responsible for finally updating the subject information in the database
     */

        ProgressDialog progressDialog;
    private class UpdateSubjectInfo extends AsyncTask<Void,Void,Boolean>
    {
        String error ;
        int errorId;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(UpdateSubject.this,"Error : "+errorId,"Unable To Update.Error :  "+error);
                return;
            }
            finish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection = null ;
            try
            {
                connection = Database.getConnection();
                connection.setAutoCommit(false);
                // The center code limits the update to the session's center, so a subject code
                // from another center matches no row.
                PreparedStatement stmt = connection.prepareStatement("update SUBJECT SET SUBJECTNAME = ? , BATCHFEE = ? WHERE SUBJECTCODE = ? AND CENTERCODE  = ?");
                stmt.setString(1,newSubjectName);
                stmt.setInt(2,newFee);
                stmt.setString(3,subjectModel.getSubjectCode());
                stmt.setString(4, Session.getSession().getCenterCode());
                stmt.execute();

                LocalDatabaseConnection.InsertLog(UpdateSubject.this," "+subjectModel.getSubjectName()+" is updated");

                stmt = connection.prepareStatement("update STUDENTBATCH set fee = ?-discount ,batchFee = ? where batchcode in (select b.batchCode from BATCH b,SUBJECT s where b.subjectCode = s.subjectcode and s.subjectCode = ?)");
                stmt.setInt(1,newFee);
                stmt.setInt(2,newFee);
                stmt.setString(3,subjectModel.getSubjectCode());
                stmt.execute();
                // The subject update and the student fee update commit together. A failure in
                // either rolls both back.
                connection.commit();
            }catch (SQLException e){
                error = e.getMessage();
                errorId = e.getErrorCode();
                try {
                    if(connection != null) connection.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            }
            return true;
        }
    }


    /**
     *
     * RESPONSIBLE FOR LOADING ALL THE ALL INFO FROM TEH SERVER DB.
     *
     *
     * This method is responsible for loading all the class and subject information from the server
     *
     */
    private class LoadDetails extends AsyncTask<Void,Void,Boolean> implements CustomInfromationDialog.OnDialogConfirmationListener{

    String error ;
    int errorId;
    Context mContext ;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog.setTitle("Please Wait");
        dialog.setMessage("Loading Batch");
        dialog.show();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        dialog.dismiss();
        if(!aBoolean){
            HelperFunction.showErrorDialog(UpdateSubject.this,"Error : "+errorId,error);
            return;
        }

        // Classes are checked before subjects, so a center with neither sees only the class
        // message. Confirming either dialog calls onDialogConfirm, which closes this screen.
        if(allClasses.size() <1){
            informationDialog = new CustomInfromationDialog(UpdateSubject.this,"No Class Found","Please Add Clas Before Adding Batch",this);
            informationDialog.show();
            return;
        }

        if(allSubject.size() <1){
            informationDialog = new CustomInfromationDialog(UpdateSubject.this,"No Subject Found","Please Add Subject Before Adding Batch",this);
            informationDialog.show();
            return;
        }

        ClassAdapter adapter = new ClassAdapter(UpdateSubject.this,allClasses);
        // Setting the adapter makes the spinner select position 0. That runs the class listener,
        // which fills the subject spinner for the first class.
        mClassSpinner.setAdapter(adapter);

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

        dialog.dismiss();

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try{
            Connection con = Database.getConnection();
            PreparedStatement stmt = con.prepareStatement("select c.classCode,c.className from CLASS c where c.centerCode = ? and c.deleted = 0");
            stmt.setString(1, Session.getSession().getCenterCode());
            ResultSet resultSet = stmt.executeQuery();
            String className ;
            String classCode ;
            // This local shadows the activity's classModel field. Only the selected class, set by
            // the class listener, is stored in the field.
            ClassModel classModel;

             while(resultSet.next()){
                 classCode = resultSet.getString(1);
                 className = resultSet.getString(2);

                 classModel = new ClassModel();
                 classModel.setClassCode(classCode);
                 classModel.setClassName(className);

                 allClasses.add(classModel);
            }


            // Tring to fetch all the subjcet of the current center whose deleted flag is 0
            stmt = con.prepareStatement("select subjectName,subjectCode,classCode, batchFee,feeType from SUBJECT where centerCode = ? and deleted = 0");
            stmt.setString(1, Session.getSession().getCenterCode());

            resultSet = stmt.executeQuery();
            String subjectName ;
            String subjectCode ;
            String  cc;
            int batchFee;
            int feeType;
            // This local shadows the activity's subjectModel field, which holds the subject picked
            // in the spinner.
            SubjectModel subjectModel;
            while(resultSet.next()){
                subjectName = resultSet.getString(1);
                subjectCode = resultSet.getString(2);
                cc = resultSet.getString(3);
                batchFee = resultSet.getInt(4);
                feeType = resultSet.getInt(5);

                subjectModel = new SubjectModel();
                subjectModel.setSubjectName(subjectName);
                subjectModel.setSubjectCode(subjectCode);
                subjectModel.setClassCode(cc);
                subjectModel.setBatchFee(batchFee);
                subjectModel.setFeeType(feeType);
                allSubject.add(subjectModel);
            }

        }catch (SQLException e){
            error = e.getMessage();
            errorId = e.getErrorCode();
            return false;
        }

        return true;
    }

    @Override
    public void onDialogConfirm() {
        dialog.dismiss();
        finish();
    }


}

    /**
     * These activity-level handlers only dismiss the dialog. The update flow passes its own
     * anonymous listeners, and those start UpdateSubjectInfo.
     */
    @Override
    public void onDialogCancle() {
            confirmationDialog.dismiss();
    }


    /**
     * IMPLEMENTING THE LISTENER FOR CONFIRMATION DIALOG
     */
    @Override
    public void onDialogConfirm() {
        confirmationDialog.dismiss();
    }
}
