/*
 * Builds a screen for creating a batch for the signed-in center. The user picks a class, one of
 * that class's subjects and optionally a teacher, sets weekly day rows with start and end times,
 * and submits. Two background tasks started in init fill the class, subject, batch and teacher
 * lists from the database and share one progress dialog, which closes once both have finished.
 * Picking a class narrows the subject spinner through changeSubject, and picking a subject narrows
 * the existing batches that the show button lists. Submit validates the form, copies the day rows
 * into allDays and runs UploadBatch, which writes the batch, an optional teacher link and one
 * BATCHDAYS row per day row in a single transaction.
 */
package com.lanvavik.demoAdmin.Activity.Batch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.BatchAdapter;
import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.Adapter.SubjectAdapter;
import com.lanvavik.demoAdmin.Adapter.TeacherAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomBatchDayView;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.Models.TeacherModel;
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
import java.util.Collections;

/**
 * State is shared between the UI thread and the AsyncTasks: the tasks fill the lists, the spinner
 * listeners read them by position, and submit copies form values into fields that UploadBatch then
 * reads on its background thread.
 */
public class AddBatch extends AppCompatActivity{
    Spinner mClassSpinner,mSubjectSpinner,mTeacherSpinner;
    EditText mBatchDescription;
    ImageView mAddBtn;
    ArrayList<ClassModel> allClasses;
    /**
     * selectedSubject holds only the subjects of the selected class and is the list the subject
     * spinner is built from, so subject spinner positions index into it, not into allSubject.
     */
    ArrayList<SubjectModel> allSubject,selectedSubject;
    ArrayList<TeacherModel> allTeacher;

    /**
     * allBatch holds every existing batch of the center; selectedBatch is the subset for the
     * selected subject and is refilled in place each time a subject is picked.
     */
    ArrayList<BatchModel> allBatch = new ArrayList<>();
    ArrayList<BatchModel> selectedBatch = new ArrayList<>();



    ProgressDialog dialog;
    /**
     * Each load task sets its own flag when it finishes, and dismissDialog closes the shared
     * progress dialog only when both are true.
     */
    boolean isClassDetailLoaded = false,isTeacherDetailLoaded=false;
    /**
     * etime and stime hold the header end and start times as "hh:mm AM" text; they are copied into
     * a day row when its toggle is switched on and are also written to the BATCH row.
     */
    String etime;
    /**
     * Comes from the launching intent when a teacher is fixed, and is replaced on submit whenever
     * a teacher is chosen; UploadBatch uses it for the log text and to decide how to leave the
     * screen.
     */
    TeacherModel teacherModel;
    String stime;
    String batchDescription,subjectCode;
    LinearLayout mBatchHolder,mTeacherPercentageHolder;
    Button mSubmit;
    CustomInfromationDialog informationDialog;
    EditText mTeacherPercentage;
    int teacherPercentage;
    /**
     * Holds the literal "NA" when no teacher is chosen; UploadBatch checks for that value before
     * writing the teacher link row.
     */
    String teacherCode;


    TextView sTime;
    AlertDialog fromDialog;
    TimePicker fromTimePicker,toTimePicker;

    AlertDialog toDialog;
    TextView eTime;

    ImageView mShow;
    Dialog previousDialog;
    ImageView previousDialogCancle;
    ListView previousDialogList;
    /**
     * Day codes 1 (Monday) to 7 (Sunday) of the toggle rows now shown, kept sorted so a code's
     * position in this list equals its row's position in mBatchHolder.
     */
    ArrayList<Integer> batchDayIndex;
    ToggleButton mMon,mTues,mWed,mThrus,mFri,mSat,mSun;
    /**
     * One reusable row per weekday: switching a toggle on or off adds or removes the same
     * instance, so a row keeps its view state across toggles.
     */
    CustomBatchDayView mon,tues,wed, thrus,fri,sat,sun;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_batch);
        batchDayIndex = new ArrayList<>();
        // Default header times, used for day rows until the user picks other times in the header
        // dialogs.
        stime = "4:00 PM";
        etime = "5:00 PM";
        // Null when the screen is opened without a "teacher" extra; a non-null value locks the
        // teacher spinner once the teacher list loads.
        teacherModel = (TeacherModel) getIntent().getSerializableExtra("teacher");
        init();
        initPreviousDialog();
        setUpShowButton();
        setUpClassSpinnerListener();
        setUpSubjectSpinnerListener();
        getSupportActionBar().setTitle("Add Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Finds the views, builds the seven weekday rows and both time dialogs, creates the data lists
     * and starts the two load tasks.
     */
    private void init(){
        mClassSpinner = (Spinner) findViewById(R.id.classSpinner);
        mSubjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        mTeacherSpinner = (Spinner) findViewById(R.id.teacherSpinner);
        mBatchDescription = (EditText) findViewById(R.id.batchDescription);
        mBatchHolder = (LinearLayout) findViewById(R.id.batchHolder);
        mAddBtn = (ImageView) findViewById(R.id.addBtn);
        mSubmit = (Button) findViewById(R.id.submit);
        dialog = new ProgressDialog(this);
        mTeacherPercentageHolder = (LinearLayout) findViewById(R.id.teacherPercentageHolder);
        mTeacherPercentage = (EditText) findViewById(R.id.teacherPercentage);

        sTime = (TextView) findViewById(R.id.sTime);
        eTime = (TextView) findViewById(R.id.eTime);

        mShow = (ImageView) findViewById(R.id.show);

        mMon = (ToggleButton) findViewById(R.id.mon);
        mTues = (ToggleButton) findViewById(R.id.tues);
        mWed = (ToggleButton) findViewById(R.id.wed);
        mThrus = (ToggleButton) findViewById(R.id.thrus);
        mFri = (ToggleButton) findViewById(R.id.fri);
        mSat = (ToggleButton) findViewById(R.id.sat);
        mSun= (ToggleButton) findViewById(R.id.sun);

        mon = new CustomBatchDayView(this);
        tues = new CustomBatchDayView(this);
        wed = new CustomBatchDayView(this);
        thrus = new CustomBatchDayView(this);
        fri = new CustomBatchDayView(this);
        sat = new CustomBatchDayView(this);
        sun = new CustomBatchDayView(this);

        // Rows get 0 to 6 here in Monday-to-Sunday order, while batchDayIndex uses the codes 1 to
        // 7 for the same rows.
        mon.setDaySpinner(0);
        tues.setDaySpinner(1);
        wed.setDaySpinner(2);
        thrus.setDaySpinner(3);
        fri.setDaySpinner(4);
        sat.setDaySpinner(5);
        sun.setDaySpinner(6);

        // The close listeners remove the view, its entry in batchDayIndex and the check of its
        // toggle, as switching the toggle off does.
        mon.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                // remove with an Integer object removes that value; remove with a plain int would
                // drop the element at that position instead.
                batchDayIndex.remove(Integer.valueOf(1));
                mMon.setChecked(false);
                mBatchHolder.removeView(mon);
            }
        });
        tues.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                batchDayIndex.remove(Integer.valueOf(2));
                mTues.setChecked(false);
                mBatchHolder.removeView(tues);
            }
        });
        wed.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                batchDayIndex.remove(Integer.valueOf(3));
                mWed.setChecked(false);
                mBatchHolder.removeView(wed);
            }
        });
        thrus.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                batchDayIndex.remove(Integer.valueOf(4));
                mThrus.setChecked(false);
                mBatchHolder.removeView(thrus);
            }
        });
        fri.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                batchDayIndex.remove(Integer.valueOf(5));
                mFri.setChecked(false);
                mBatchHolder.removeView(fri);
            }
        });
        sat.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                batchDayIndex.remove(Integer.valueOf(6));
                mSat.setChecked(false);
                mBatchHolder.removeView(sat);
            }
        });
        sun.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                batchDayIndex.remove(Integer.valueOf(7));
                mSun.setChecked(false);
                mBatchHolder.removeView(sun);
            }
        });



        // The lists are created before the tasks start so the background work has lists to fill.
        allClasses  = new ArrayList<>();
        allSubject = new ArrayList<>();
        selectedSubject = new ArrayList<>();
        allTeacher = new ArrayList<>();
        allDays = new ArrayList<>();
        // Both tasks run at once, each shows or relies on the same progress dialog, and each calls
        // dismissDialog when it finishes.
        new LoadDetails().execute();
        new LoadTeacherDetails().execute();

        setUpAddButton();
        setUpSubmitButton();
        subjectSelection();
        setUpTeacherSelection();

        setUpSTimeListener();
        setUpETimeListener();
        // The picker and its dialog are built once and reused, so each later show starts from the
        // last picked time.
        fromTimePicker = new TimePicker(this);
        fromTimePicker.setIs24HourView(false);
        fromDialog= new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(fromTimePicker)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getCurrentHour is 0..23 even though the picker shows 12-hour time. 13:05
                        // becomes "01:05 PM", 00:30 becomes "12:30 AM", and 12:00 becomes "12:00
                        // PM".
                        int hour = fromTimePicker.getCurrentHour();
                        int minute = fromTimePicker.getCurrentMinute();
                        String time = "AM";
                        if(hour>=12){
                            hour -= 12;
                            time = "PM";
                        }
                        hour = hour==0 ? 12 : hour;

                        // %02d pads to two digits, so a morning time of hour 9 and minute 5
                        // becomes "09:05 AM".
                        String hourStr = String.format("%02d",hour);
                        String minuteStr = String.format("%02d",minute);
                        String finalTime = hourStr+":"+minuteStr+" "+time;
                        // Only the header label and stime change; day rows already shown keep the
                        // times they were given when added.
                        sTime.setText(finalTime);
                        stime = finalTime;
                        fromDialog.dismiss();

                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fromDialog.dismiss();

                    }
                }).create();

        toTimePicker = new TimePicker(this);
        toTimePicker.setIs24HourView(false);
        toDialog= new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(toTimePicker)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same 24-hour to 12-hour conversion as the start dialog, written to eTime
                        // and etime instead.
                        int hour = toTimePicker.getCurrentHour();
                        int minute = toTimePicker.getCurrentMinute();
                        String time = "AM";
                        if(hour>=12){
                            hour -= 12;
                            time = "PM";
                        }
                        hour = hour==0 ? 12 : hour;

                        String hourStr = String.format("%02d",hour);
                        String minuteStr = String.format("%02d",minute);
                        String finalTime = hourStr+":"+minuteStr+" "+time;
                        eTime.setText(finalTime);
                        etime = finalTime;
                        toDialog.dismiss();

                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDialog.dismiss();

                    }
                }).create();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action-bar up arrow; R.id.home is the menu's own home item.
        if(id==android.R.id.home){
            finish();
        }
        else if(id==R.id.home){
            Intent intent = new Intent(this,HomeScreen.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the task before HomeScreen opens,
            // so back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else if(id== R.id.info){
            HelperFunction.showErrorDialog(this, "Information",getResources().getString(R.string.add_batch_screen));

        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    private void initPreviousDialog(){
        // Theme_Light gives a full-window dialog; its list is filled with the selected subject's
        // batches each time the show button is pressed.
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


    /**
     * Opens the start-time dialog; the label and stime change only when the user presses Set.
     */
    public void setUpSTimeListener(){

        sTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDialog.show();
            }
        });

    }

    public void setUpETimeListener(){
        eTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog.show();
            }
        });
    }

    private void setUpShowButton(){
        mShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new adapter is built on each click from selectedBatch, so the list reflects
                // the subject selected at that moment.
                BatchAdapter adapter = new BatchAdapter(AddBatch.this, selectedBatch);
                previousDialogList.setAdapter(adapter);
                previousDialog.show();
            }
        });
    }

    /**
     * The plus button adds a free day row that belongs to no toggle.
     */
    private void setUpAddButton(){
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBatchView();
            }
        });
    }

    /**
     * The new row has no toggle and no entry in batchDayIndex, and addView appends it after all
     * toggle rows.
     */
    private void addBatchView(){
        final CustomBatchDayView dayView = new CustomBatchDayView(AddBatch.this);
        dayView.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                // Closing is refused while this is the holder's only child, so at least one timing
                // row stays.
                if(mBatchHolder.getChildCount()==1){
                    HelperFunction.showToast(AddBatch.this,"You Need To Add Atleast One Timing For This Batch");
                }else {
                    mBatchHolder.removeView(dayView);
                }
            }
        });
        mBatchHolder.addView(dayView);
    }

    private void setUpSubmitButton(){
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: description, subject, then
                // teacher percentage.
                batchDescription = mBatchDescription.getText().toString();
                if(batchDescription.equals("")){
                    HelperFunction.showToast(AddBatch.this,"Please Enter Batch Description");
                    return;
                }

                int index = mSubjectSpinner.getSelectedItemPosition();
                // -1 means the subject spinner has no item, as after changeSubject finds no
                // subject for the selected class.
                if(index==-1){
                    HelperFunction.showToast(AddBatch.this,"Please Select Subject To Add BATCH");
                    return;
                }
                // The position indexes selectedSubject because that is the list the subject
                // spinner was built from.
                subjectCode = selectedSubject.get(index).getSubjectCode();
                int teacherIndex = mTeacherSpinner.getSelectedItemPosition();
                // Position 0 is the blank TeacherModel that LoadTeacherDetails puts at the head,
                // so it means no teacher.
                if(teacherIndex==-1||teacherIndex==0){
                    teacherCode = "NA";
                    mTeacherPercentageHolder.setVisibility(View.GONE);


                }else{
                    mTeacherPercentageHolder.setVisibility(View.VISIBLE);
                    teacherCode = allTeacher.get(teacherIndex).getTeacherCode();
                    // Setting teacherModel here also makes UploadBatch close the screen instead of
                    // reopening it after success.
                    teacherModel = allTeacher.get(teacherIndex);
                    String enteredPercentage = mTeacherPercentage.getText().toString();
                    // A blank field counts as 0 here; the check below then rejects 0.
                    teacherPercentage = enteredPercentage.equals("") ? 0 : Integer.parseInt(enteredPercentage);
                }
                int viewCount = mBatchHolder.getChildCount();
                // allDays is rebuilt from the holder's children in display order, covering toggle
                // rows and plus-button rows alike; UploadBatch writes one BATCHDAYS row per entry,
                // and the cast needs every child to be a CustomBatchDayView.
                allDays.clear();
                for(int i=0;i<viewCount;i++){
                    CustomBatchDayView dayView = (CustomBatchDayView) mBatchHolder.getChildAt(i);
                    allDays.add(dayView);
                }

                if(!teacherCode.equals("NA")){
                    if(teacherModel.getPayType()==0){
                        int percentage = teacherPercentage;
                    }
                }

                // The holder is visible only when a teacher was chosen above, so a chosen teacher
                // needs a nonzero percentage. Example: a teacher at position 3 with a blank field
                // gives 0 and stops with an error shown on the field.
                if(mTeacherPercentageHolder.getVisibility()==View.VISIBLE){
                    String percentageStr = mTeacherPercentage.getText().toString();
                    if(percentageStr.equals("")){
                        percentageStr = "0";
                    }
                    teacherPercentage = Integer.parseInt(percentageStr);
                    if(teacherPercentage==0){
                        mTeacherPercentage.setError("Please Enter Teacher Percentage");
                        return;
                    }
                }
                new UploadBatch().execute();

            }
        });

    }

    /**
     * Shows the percentage field only while a real teacher is selected.
     */
    private void setUpTeacherSelection(){
        mTeacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank head entry, so the percentage field stays hidden until a
                // real teacher is picked.
                if(position==-1||position==0){
                    mTeacherPercentageHolder.setVisibility(View.GONE);
                }else{
                    mTeacherPercentageHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Snapshot of the day rows taken on submit; UploadBatch reads it on its background thread and
     * for its progress text.
     */
    ArrayList<CustomBatchDayView> allDays;

    /**
     * Loads the center's classes, subjects and batches in one background pass: classes and
     * subjects drive the spinners, and batches feed the show dialog.
     */
    private class LoadDetails extends AsyncTask<Void,Void,Boolean> implements CustomInfromationDialog.OnDialogConfirmationListener{
        Context mContext;
        String error;
        int errorId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Loading Batch");
            dialog.show();
            isClassDetailLoaded = false;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The flag is set before dismissDialog, so if teachers have already loaded this call
            // closes the progress dialog.
            isClassDetailLoaded = true;
            dismissDialog();
            if(!aBoolean){
                HelperFunction.showErrorDialog(AddBatch.this,"Error : "+errorId,error);
                return;
            }
            // An empty class or subject list shows a dialog whose confirmation runs
            // onDialogConfirm and closes the screen; with both empty, two dialogs show and
            // informationDialog keeps the later one.
            if(allClasses.size()<1){
                informationDialog = new CustomInfromationDialog(AddBatch.this,"No Class Found","Please Add Clas Before Adding Batch",this);
                informationDialog.show();
            }
            if(allSubject.size()<1){
                informationDialog = new CustomInfromationDialog(AddBatch.this,"No Subject Found","Please Add Subject Before Adding Batch",this);
                informationDialog.show();
            }

            ClassAdapter classAdapter = new ClassAdapter(AddBatch.this,allClasses);
            // With at least one class, the spinner selects the first one and its listener then
            // fills the subject spinner through changeSubject.
            mClassSpinner.setAdapter(classAdapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Every query here filters by the session's center code and deleted = 0, so
                // removed rows and rows of other centers are skipped.
                Connection connection = Database.getConnection();
                PreparedStatement classStatement = connection.prepareStatement("select c.classCode,c.className from CLASS c where c.centerCode = ? and c.deleted = 0");
                classStatement.setString(1, Session.getSession().getCenterCode());
                ResultSet classResultSet = classStatement.executeQuery();
                // Rows are appended to the shared lists from the background thread in query order;
                // the UI reads them only after onPostExecute.
                while (classResultSet.next()){
                    String classCode = classResultSet.getString(1);
                    String className = classResultSet.getString(2);
                    ClassModel model = new ClassModel();
                    model.setClassCode(classCode);
                    model.setClassName(className);
                    allClasses.add(model);
                }
                PreparedStatement subjectStatement = connection.prepareStatement("select subjectName,subjectCode,classCode, centerCode from SUBJECT where centerCode = ? and deleted = 0");
                subjectStatement.setString(1, Session.getSession().getCenterCode());
                ResultSet subjectResultSet = subjectStatement.executeQuery();
                while(subjectResultSet.next()){
                    String subjectName = subjectResultSet.getString(1);
                    String subjectCode = subjectResultSet.getString(2);
                    String classCode = subjectResultSet.getString(3);
                    SubjectModel model = new SubjectModel();
                    model.setSubjectName(subjectName);
                    model.setSubjectCode(subjectCode);
                    model.setClassCode(classCode);
                    allSubject.add(model);
                }

                // Existing batches are read only to be listed by subject in the show dialog;
                // nothing on this screen changes them.
                PreparedStatement batchStatement = connection.prepareStatement("select batchCode,batchDescription,subjectCode,sTime,eTime from BATCH where centerCode = ? and deleted = 0");
                batchStatement.setString(1, Session.getSession().getCenterCode());
                ResultSet batchResultSet = batchStatement.executeQuery();
                while(batchResultSet.next()){
                    String batchCode = batchResultSet.getString(1);
                    String batchDescription = batchResultSet.getString(2);
                    String subjectCode = batchResultSet.getString(3);
                    String st = batchResultSet.getString(4);
                    String et = batchResultSet.getString(5);
                    BatchModel model = new BatchModel();
                    model.setBatchCode(batchCode);
                    model.setBatchDescription(batchDescription);
                    model.setSubjectCode(subjectCode);
                    model.setsTime(st);
                    model.seteTime(et);
                    allBatch.add(model);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorId = e.getErrorCode();
                return false;
            }


            return true;
        }

        @Override
        public void onDialogConfirm() {
            // Confirming the no-class or no-subject dialog closes the screen.
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Loads every teacher row with deleted = 0; unlike the queries in LoadDetails, no center code
     * is applied here.
     */
    private class LoadTeacherDetails extends AsyncTask<Void,Void,Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTeacherDetailLoaded = false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A failed load also sets its flag, so the shared progress dialog still closes.
            isTeacherDetailLoaded = true;
            dismissDialog();
            if(!aBoolean){
                HelperFunction.showErrorDialog(AddBatch.this,"Error : "+errorCode,error);
            }else{
                // A blank TeacherModel at index 0 gives the spinner a no-teacher choice; submit
                // and the selection listener treat position 0 as none.
                allTeacher.add(0,new TeacherModel());
                TeacherAdapter adapter = new TeacherAdapter(AddBatch.this,allTeacher);
                mTeacherSpinner.setAdapter(adapter);
                if(teacherModel!=null){
                    int size = allTeacher.size();
                    // The loop starts at 1 to skip the blank entry. On a match the spinner is
                    // selected and disabled, so a teacher passed in the intent can't be changed on
                    // this screen.
                    for(int i=1;i<size;i++){
                        if(allTeacher.get(i).getTeacherCode().equals(teacherModel.getTeacherCode())){
                            mTeacherSpinner.setSelection(i,true);
                            mTeacherSpinner.setEnabled(false);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new list replaces the one made in init; the UI thread uses it only after
            // onPostExecute.
            allTeacher = new ArrayList<>();
            try {
                Connection connection = Database.getConnection();
                PreparedStatement statement = connection.prepareStatement("select teacherCode,teacherName,phoneNo from TEACHER where deleted  = 0");
                ResultSet resultSet = statement.executeQuery();
                while(resultSet.next()){
                    TeacherModel model = new TeacherModel();
                    String teacherId = resultSet.getString(1);
                    String name = resultSet.getString(2);
                    model.setTeacherCode(teacherId);
                    model.setTeacherName(name);
                    String phoneNo = resultSet.getString(3);
                    model.setPhoneNo(phoneNo);
                    allTeacher.add(model);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Whichever load finishes second closes the dialog, regardless of whether either load
     * succeeded.
     */
    private void dismissDialog(){
        if(isClassDetailLoaded &&isTeacherDetailLoaded){
            dialog.dismiss();
        }

    }


    ///////////////////////////////////////////////////////////////////////////////////
    ///////////Listener
    ///////////////////////////////////////////////////////////////////////////////////
    private void setUpClassSpinnerListener(){
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allClasses because the class adapter was built from it.
                ClassModel model = allClasses.get(position);
                String classCode = model.getClassCode();
                changeSubject(classCode);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Filters allSubject by class code into selectedSubject. With no match it shows a toast, moves
     * the class spinner back to the first class and sets an empty subject adapter, so the subject
     * position becomes -1 and submit and the day toggles refuse.
     */
    private void changeSubject(String classCode){
        int size = allSubject.size();
        selectedSubject.clear();
        for(int i=0;i<size;i++){
            SubjectModel model = allSubject.get(i);
            if(model.getClassCode().equals(classCode)){
                selectedSubject.add(model);
            }
        }
        if(selectedSubject.size()==0){
            HelperFunction.showToast(AddBatch.this,"No Subject For Selected Class");
            mClassSpinner.setSelection(0);
            SubjectAdapter adapter = new SubjectAdapter(AddBatch.this,selectedSubject);
            mSubjectSpinner.setAdapter(adapter);
        }else {
            SubjectAdapter adapter = new SubjectAdapter(AddBatch.this,selectedSubject);
            mSubjectSpinner.setAdapter(adapter);
        }
    }
    private void setUpSubjectSpinnerListener(){
        mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds selectedBatch from allBatch for the chosen subject code; the show
                // button reads it.
                SubjectModel model = selectedSubject.get(position);
                String subjectCode = model.getSubjectCode();

                int size = allBatch.size();

                selectedBatch.clear();
                for(int i=0;i<size;i++){
                    BatchModel batchModel = allBatch.get(i);
                    if(batchModel.getSubjectCode().equals(subjectCode)){
                        selectedBatch.add(batchModel);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Writes the batch in one transaction: the BATCH row, an optional TEACHERBATCH row, then the
     * BATCHDAYS rows, committed only after all of them succeed.
     */
    private class UploadBatch extends AsyncTask<Void,Integer,Boolean>{
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user can't leave the dialog while the transaction runs.
            dialog.setCancelable(false);
            dialog.setMessage("Uploading Batch Information. Please Wait");
            dialog.setTitle("Please Wait");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if(!aBoolean){
                HelperFunction.showErrorDialog(AddBatch.this,"Error Code  "+errorCode,"Error  "+error);

            }else{
                Toast.makeText(AddBatch.this, "Batch Added Successfully", Toast.LENGTH_SHORT).show();
                // teacherModel is null only when no teacher came with the intent and none was
                // chosen on submit; the screen then reopens empty for another batch, otherwise it
                // closes and returns to the caller.
                if(teacherModel==null){
                    Intent intent = new Intent(AddBatch.this,AddBatch.class);
                    startActivity(intent);
                    finish();

                }else if(teacherModel!=null){
                    finish();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // States 0 and 1 name the two phases; a state n of 2 or more is day row n-1. Example:
            // with three rows, the first row publishes 2 and reads "Uploading 1/3".
            int state = values[0];
            if(state==0){
                dialog.setMessage("Uploading Batch Information");
            }else if(state == 1){
                dialog.setMessage("Uploding Batch Days");
            }else{
                dialog.setMessage("Uploading "+(state-1)+"/"+allDays.size());
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection = null;
            try {

                connection = Database.getConnection();
                // With auto-commit off, every insert below belongs to one transaction that ends in
                // commit or rollback.
                connection.setAutoCommit(false);

                // max(no) on an empty table still returns one row holding NULL, which getInt reads
                // as 0, so next becomes 1; the else branch covers a result with no row at all.
                PreparedStatement maxStatement = connection.prepareStatement("select max(no) from BATCH");
                ResultSet maxResultSet = maxStatement.executeQuery();
                int next;
                if(maxResultSet.next()){

                    next = maxResultSet.getInt(1)+1;
                }else{
                    next = 1;
                }
                // Example: max(no) 41 gives next 42 and a code of "B", the center code, then
                // "042". %03d pads to at least three digits, and numbers above 999 just grow
                // longer.
                String batchCode="B"+ Session.getSession().getCenterCode()+String.format("%03d",next);
                publishProgress(0);
                PreparedStatement batchStatement = connection.prepareStatement("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,createdBy,centerCode,stime,etime) values(?,?,?,?,?,?,?,?,?)");
                batchStatement.setInt(1, next);
                batchStatement.setString(2, batchCode);
                // The description is stored in upper case.
                batchStatement.setString(3, batchDescription.toUpperCase()
                );
                batchStatement.setString(4, subjectCode);
                batchStatement.setString(5, teacherCode);
                batchStatement.setString(6, Session.getSession().getPhoneNo());
                batchStatement.setString(7, Session.getSession().getCenterCode());
                batchStatement.setString(8,stime);
                batchStatement.setString(9,etime);
                batchStatement.execute();
                LocalDatabaseConnection.InsertLog(AddBatch.this, " New Batch "+batchDescription+" is added");

                // No link row is written when teacherCode is "NA". The joining date and last paid
                // date both start as the current date, with the percentage read on submit.
                if(!teacherCode.equals("NA")){
                    PreparedStatement statement = connection.prepareStatement("insert into TEACHERBATCH (teacherCode,batchCode,deleted,percentage, centercode,joiningdate,lastPaid) values (?,?,?,?,?,?,?)");
                    statement.setString(1,teacherCode);
                    statement.setString(2,batchCode);
                    statement.setInt(3,0);
                    statement.setInt(4,teacherPercentage);
                    statement.setString(5, Session.getSession().getCenterCode());
                    statement.setString(6, HelperFunction.getCurrentDate());
                    statement.setString(7, HelperFunction.getCurrentDate());
                    statement.execute();
                    LocalDatabaseConnection.InsertLog(AddBatch.this, teacherModel.getTeacherName()+" is assigned "+batchDescription);
                }
                publishProgress(1);
                // batchDayNo stays 0 if the query returns no row, so numbering then starts at 1.
                int batchDayNo = 0;
                PreparedStatement batchDayStmt = connection.prepareStatement("select max(no) from BATCHDAYS");
                ResultSet batchDayResultSet = batchDayStmt.executeQuery();
                if(batchDayResultSet.next()){
                    batchDayNo = batchDayResultSet.getInt(1);
                }
                int dayCount = allDays.size();
                for(int i=0;i<dayCount;i++){
                    publishProgress(i+2);
                    CustomBatchDayView dayView = allDays.get(i);
                    String day = dayView.getDay();
                    String startTime = dayView.getSTime();
                    String endTime = dayView.getETime();

                    // Each row takes the next number after the max. Example: max 10 and two rows
                    // give numbers 11 and 12, with codes "D", the center code, then "011" and
                    // "012".
                    String bDayCode = "D"+Session.getSession().getCenterCode()+String.format("%03d",(batchDayNo+i+1));
                    PreparedStatement statement = connection.prepareStatement("insert into BATCHDAYS (no,bDayCode,batchCode,day,sTime,eTime) values(?,?,?,?,?,?)");
                    statement.setInt(1,(batchDayNo+i+1));
                    statement.setString(2,bDayCode);
                    statement.setString(3,batchCode);
                    statement.setString(4,day);
                    statement.setString(5,startTime);
                    statement.setString(6,endTime);
                    statement.execute();
                }

                // Nothing inserted above becomes permanent until this commit.
                connection.commit();
            } catch (SQLException e) {
                this.error = e.getMessage();
                this.errorCode = e.getErrorCode();
                // Rollback undoes the inserts already run on this connection; an error while
                // rolling back is ignored so that the first error is the one reported.
                try {
                    if(connection!=null) connection.rollback();
                } catch (SQLException e1) {

                }
                return false;
            }

            return true;
        }
    }

    private void subjectSelection(){

    }
    /**
     * Inserts a toggle row at its day code's sorted position. Example: with codes [1, 5] shown,
     * adding 3 sorts to [1, 3, 5] with index 1, so Wednesday's row goes between Monday and Friday.
     * Plus-button rows always sit after the toggle rows, so they don't shift these positions.
     */
    public void addBatch(View view,int dayCode){
        batchDayIndex.add(dayCode);
        Collections.sort(batchDayIndex);
        int index = batchDayIndex.indexOf(dayCode);
        mBatchHolder.addView(view,index);

    }

    /**
     * Handles a day toggle passed as view. Checked adds that day's row at its sorted place with
     * the current header times; unchecked removes it. In both cases the description field is then
     * rebuilt.
     */
    public void addBatch(View view){
        // A refused click takes back the toggle's change, so the toggle matches the day rows.
        if(mClassSpinner.getSelectedItemPosition()==-1){
            Toast.makeText(AddBatch.this, "Please Select a Class",Toast.LENGTH_SHORT).show();
            ((ToggleButton)view).toggle();
            return;
        }
        if(mSubjectSpinner.getSelectedItemPosition()==-1){
            Toast.makeText(AddBatch.this, "Please Select Subject",Toast.LENGTH_SHORT).show();
            ((ToggleButton)view).toggle();
            return;
        }
        int id = view.getId();
        ToggleButton toggleButton = (ToggleButton)view;
        // Any accepted toggle change enables the submit button.
        mSubmit.setEnabled(true);
        if(toggleButton.isChecked()){

            switch (id){
                case R.id.mon:
                    addBatch(mon,1);
                    mon.setSTime(stime);
                    mon.setETime(etime);
                    // Asks the holder's parent to focus the new row so it comes into view.
                    mon.getParent().requestChildFocus(mon,mon);
                    break;
                case R.id.tues:
                    addBatch(tues,2);
                    tues.getParent().requestChildFocus(tues,tues);
                    tues.setSTime(stime);
                    tues.setETime(etime);
                    break;
                case R.id.wed:
                    addBatch(wed,3);
                    wed.getParent().requestChildFocus(wed,wed);
                    wed.setSTime(stime);
                    wed.setETime(etime);
                    break;
                case R.id.thrus:
                    addBatch(thrus,4);
                    thrus.getParent().requestChildFocus(thrus,thrus);
                    thrus.setSTime(stime);
                    thrus.setETime(etime);
                    break;
                case R.id.fri:
                    addBatch(fri,5);
                    fri.getParent().requestChildFocus(fri,fri);
                    fri.setSTime(stime);
                    fri.setETime(etime);
                    break;
                case R.id.sat:
                    addBatch(sat,6);
                    sat.getParent().requestChildFocus(sat,sat);
                    sat.setSTime(stime);
                    sat.setETime(etime);
                    break;
                case R.id.sun:
                    addBatch(sun,7);
                    sun.getParent().requestChildFocus(sun,sun);
                    sun.setSTime(stime);
                    sun.setETime(etime);
                    break;

            }
        }else{
            switch (id){
                case R.id.mon:
                    // indexOf gives the position and remove with an int removes by position; the
                    // close listeners in init remove the same codes by value instead.
                    batchDayIndex.remove(batchDayIndex.indexOf(1));
                    mBatchHolder.removeView(mon);
                    break;
                case R.id.tues:
                    batchDayIndex.remove(batchDayIndex.indexOf(2));
                    mBatchHolder.removeView(tues);
                    break;
                case R.id.wed:
                    batchDayIndex.remove(batchDayIndex.indexOf(3));
                    mBatchHolder.removeView(wed);
                    break;
                case R.id.thrus:
                    batchDayIndex.remove(batchDayIndex.indexOf(4));
                    mBatchHolder.removeView(thrus);
                    break;
                case R.id.fri:
                    batchDayIndex.remove(batchDayIndex.indexOf(5));
                    mBatchHolder.removeView(fri);
                    break;
                case R.id.sat:
                    batchDayIndex.remove(batchDayIndex.indexOf(6));
                    mBatchHolder.removeView(sat);
                    break;
                case R.id.sun:
                    batchDayIndex.remove(batchDayIndex.indexOf(7));
                    mBatchHolder.removeView(sun);
                    break;

            }
        }


        updateBatchDescription();




    }

    /**
     * Rebuilds the description as class - subject - start - end - day letters, replacing any text
     * typed before. Toggles are read from Monday to Sunday, so Monday, Wednesday and Friday give
     * "MWF"; Tuesday and Thursday both add "T", and Saturday and Sunday both add "S".
     */
    private void updateBatchDescription(){
        String className = allClasses.get(mClassSpinner.getSelectedItemPosition()).getClassName();
        String subjectName = selectedSubject.get(mSubjectSpinner.getSelectedItemPosition()).getSubjectName();
        // The times come from the header labels, not from the day rows, so rows changed by hand
        // are not reflected here.
        String st = sTime.getText().toString();
        String et = eTime.getText().toString();
        String Days = "";
        if(mMon.isChecked()){
            Days = Days + "M";
        }
        if(mTues.isChecked()){
            Days = Days + "T";
        }
        if(mWed.isChecked()){
            Days = Days + "W";
        }
        if(mThrus.isChecked()){
            Days = Days + "T";
        }
        if(mFri.isChecked()){
            Days = Days + "F";
        }
        if(mSat.isChecked()){
            Days = Days + "S";
        }
        if(mSun.isChecked()){
            Days = Days + "S";
        }
        String description = className+" - "+subjectName+" - "+st+" - "+et+" - "+Days;
        mBatchDescription.setText(description);
    }
}
