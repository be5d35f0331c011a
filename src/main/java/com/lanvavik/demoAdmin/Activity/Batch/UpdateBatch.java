/*
 * Lets staff edit an existing batch of the session's centre through a JDBC connection. LoadDetails
 * fills the class, subject and batch lists, and three chained spinners narrow them: class, then
 * subject, then batch. Picking a batch runs LoadTeacher, which loads the batch's teacher and
 * weekday rows. The seven day toggles move reusable CustomBatchDayView rows in and out of
 * mBatchHolder, kept in weekday order through batchDayIndex. Submit rewrites the BATCH row and
 * replaces its BATCHDAYS rows. A dialog changes the teacher after an SMS code check, and the
 * Cancle button counts linked records and then soft-deletes the batch.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanvavik.demoAdmin.Models.BatchDayModel;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UpdateBatch extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    Spinner mClassSpinner;
    Spinner mSubjectSpinner;
    Spinner mBatchSpinner;
    TextView mTeacherName;
    EditText mBatchDescription;
    LinearLayout mBatchHolder;
    ImageView mAddButton;

    /**
     * Sorted weekday numbers, 1 for Monday to 7 for Sunday, of the day rows now in mBatchHolder.
     * The position of a number here is the child position its row is inserted at, so the list and
     * the holder's children must change together.
     */
    ArrayList<Integer> batchDayIndex = new ArrayList<>();
    /**
     * Every non-deleted teacher of the centre. LoadAllTeacher refills this same list object, and
     * positions of dialogTeacherSpinner index into it.
     */
    ArrayList<TeacherModel> allTeacher = new ArrayList<>();
    /**
     * Stored day rows of the selected batch. LoadTeacher builds them in the background and then
     * turns them into views.
     */
    ArrayList<BatchDayModel> allBatchDays = new ArrayList<>();


    ArrayList<CustomBatchDayView> allBatchesView = new ArrayList<>();
    /**
     * The row matched by the current pass of LoadTeacher's day loop. It is a field, so it still
     * holds the previous pass's row when a day name matches no case.
     */
    CustomBatchDayView dayRow = null;

    /**
     * One progress dialog shared by every task here; each task sets its own title or message
     * before showing it.
     */
    ProgressDialog dialog;

    /**
     * Full lists from LoadDetails; the class spinner's adapter is built directly on allClasses.
     */
    ArrayList<ClassModel> allClasses;
    ArrayList<SubjectModel> allSubject;
    ArrayList<BatchModel> allBatch;

    /**
     * Current selections. teacherModel is the batch's active teacher, or null when LoadTeacher
     * found none or failed.
     */
    ClassModel classModel;
    SubjectModel subjectModel;
    BatchModel batchModel;
    TeacherModel teacherModel;
    /**
     * Filtered lists that back the subject and batch spinners; filterSubject and filterBatch clear
     * and refill them in place.
     */
    ArrayList<SubjectModel> selectedSubject;
    ArrayList<BatchModel> selectedBatch;

    TextView sTime, eTime;
    TimePicker fromTimePicker, toTimePicker;
    /**
     * Batch-level start and end times in "hh:mm AM/PM" form. The time dialogs and batch selection
     * write them; UpdateBatchInfo saves them, and newly toggled day rows copy them.
     */
    String stime = "04:00 PM", etime = "05:00 PM";
    AlertDialog fromDialog, toDialog;

    TextView mSubjectCount, mBatchCount, mTeacherCount, mStudentCount;
    CheckBox studentBackup;
    Button infoConfirm, infoCancle;
    Dialog infoDialog;
    boolean backup;

    Button mSubmit, mCancle;
    /**
     * One reusable row per weekday, created once. A view can have only one parent, so a row must
     * leave mBatchHolder before it is added again; toggling off and removeAllViews ensure that.
     */
    CustomBatchDayView mon, tues, wed, thrus, fri, sat, sun;
    ToggleButton mMon, mTues, mWed, mThrus, mFri, mSat, mSun;

    Dialog updateDialog;
    TextView dialogTeacherName, dialogPhoneNo;
    Button dialogSubmit, sendOTP;
    ImageView dialogClose;

    TextView dialogSubmittedStudent;
    TextView dialogSubmittedShare;
    TextView dialogNSubmittedStudent;
    TextView dialogNSubmittedShare;
    Spinner dialogTeacherSpinner;
    EditText dialogTeacherPercentage;
    LinearLayout dialogTeacherPercentageHolder;

    TextView dialogOTP;
    /**
     * Teacher picked in the change-teacher dialog; UpdateTeacher links this one to the batch.
     */
    TeacherModel changeTeacherModel;

    /**
     * Last code sent by sendOTP, empty until then; setUpDialog empties it again for each newly
     * loaded teacher.
     */
    String OTP = "";
    /**
     * Share stored with a new teacher link; it stays 0 unless the picked teacher's pay type is 0
     * and a value was entered.
     */
    Float teacherPercentage = Float.valueOf(0);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_batch);
        // init must run first, because every setUp method below attaches listeners to the views it
        // finds.
        init();
        setUpInfromationDialog();
        setUpClassSpinner();
        setUpBatchSpinner();
        setUpSubjectSpinner();
        setUpTeacherNameListener();
        setUpAddButton();
        setUpToggleListener();
        setUpSubmitListener();
        setUPCancleListener();

        // The class adapter set at the end of LoadDetails starts the spinner chain, so no batch is
        // selected until the data has arrived.
        new LoadDetails().execute();
        getSupportActionBar().setTitle("Update Batch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called from setUpDialog, because the sendOTP button exists only once the change-teacher
     * dialog has been inflated.
     */
    private void setUpSendOTPListener() {
        sendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOTP();
            }
        });
    }

    private void init() {
        dialog = new ProgressDialog(UpdateBatch.this);

        mClassSpinner = (Spinner) findViewById(R.id.classSpinner);
        mSubjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        mBatchSpinner = (Spinner) findViewById(R.id.batchSpinner);
        mTeacherName = (TextView) findViewById(R.id.teacherName);
        mBatchDescription = (EditText) findViewById(R.id.batchDescription);
        mBatchHolder = (LinearLayout) findViewById(R.id.batchHolder);
        mAddButton = (ImageView) findViewById(R.id.addBtn);
        mSubmit = (Button) findViewById(R.id.submit);
        mCancle = (Button) findViewById(R.id.cancle);
        sTime = (TextView) findViewById(R.id.sTime);
        eTime = (TextView) findViewById(R.id.eTime);

        sTime = (TextView) findViewById(R.id.sTime);
        eTime = (TextView) findViewById(R.id.eTime);

        mMon = (ToggleButton) findViewById(R.id.mon);
        mTues = (ToggleButton) findViewById(R.id.tues);
        mWed = (ToggleButton) findViewById(R.id.wed);
        mThrus = (ToggleButton) findViewById(R.id.thrus);
        mFri = (ToggleButton) findViewById(R.id.fri);
        mSat = (ToggleButton) findViewById(R.id.sat);
        mSun = (ToggleButton) findViewById(R.id.sun);

        mon = new CustomBatchDayView(UpdateBatch.this);
        tues = new CustomBatchDayView(UpdateBatch.this);
        wed = new CustomBatchDayView(UpdateBatch.this);
        thrus = new CustomBatchDayView(UpdateBatch.this);
        fri = new CustomBatchDayView(UpdateBatch.this);
        sat = new CustomBatchDayView(UpdateBatch.this);
        sun = new CustomBatchDayView(UpdateBatch.this);

        // Each row is preset to its own weekday position, 0 for mon through 6 for sun, matching
        // the toggle that adds it.
        mon.setDaySpinner(0);
        tues.setDaySpinner(1);
        wed.setDaySpinner(2);
        thrus.setDaySpinner(3);
        fri.setDaySpinner(4);
        sat.setDaySpinner(5);
        sun.setDaySpinner(6);

        allClasses = new ArrayList<>();
        allSubject = new ArrayList<>();
        allBatch = new ArrayList<>();

        selectedSubject = new ArrayList<>();
        selectedBatch = new ArrayList<>();

        // These listeners only show fromDialog and toDialog, and both exist before the activity
        // can receive any click.
        setUpSTimeListener();
        setUpETimeListener();
        fromTimePicker = new TimePicker(UpdateBatch.this);
        fromTimePicker.setIs24HourView(false);
        fromDialog = new AlertDialog.Builder(UpdateBatch.this)
                .setCancelable(false)
                .setView(fromTimePicker)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker reports hours 0 to 23 even in 12-hour view, which is why the
                        // conversion below is needed.
                        int hour = fromTimePicker.getCurrentHour();
                        int minute = fromTimePicker.getCurrentMinute();

                        String stype = "AM";
                        // This turns the 24-hour picker value into a 12-hour label. For example,
                        // 16:05 gives "04:05 PM". Hour 12 gives "12:xx PM", and midnight gives
                        // "12:xx AM".
                        if (hour >= 12) {
                            hour = hour - 12;
                            stype = "PM";
                        }
                        hour = hour == 0 ? 12 : hour;
                        String time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + stype;
                        sTime.setText(time);
                        // stime is the value that gets saved and copied into new day rows; the
                        // label is only for display.
                        stime = time;
                        fromDialog.dismiss();
                    }

                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fromDialog.dismiss();
                    }
                })
                .create();

        toTimePicker = new TimePicker(UpdateBatch.this);
        toTimePicker.setIs24HourView(false);
        toDialog = new AlertDialog.Builder(UpdateBatch.this)
                .setCancelable(false)
                .setView(toTimePicker)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same 12-hour conversion as the start picker; for example, 9:30 gives
                        // "09:30 AM" and 0:15 gives "12:15 AM".
                        int hour = toTimePicker.getCurrentHour();
                        int minute = toTimePicker.getCurrentMinute();
                        String stype = "AM";
                        if (hour >= 12) {
                            hour = hour - 12;
                            stype = "PM";
                        }
                        hour = hour == 0 ? 12 : hour;
                        String time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + " " + stype;
                        eTime.setText(time);
                        // Only the batch-level end time changes; day rows already shown keep their
                        // own end times.
                        etime = time;
                        toDialog.dismiss();
                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toDialog.dismiss();
                    }
                })
                .create();
    }

    private void setUpInfromationDialog() {
        // Built once and reused. FetchBatchInformation fills the four counts and shows it each
        // time the Cancle button is pressed.
        infoDialog = new Dialog(UpdateBatch.this, R.style.AlertDialogCustom);
        infoDialog.setContentView(R.layout.dialog_delete_class_confirmation);

        mSubjectCount = (TextView) infoDialog.findViewById(R.id.subjectCount);
        mBatchCount = (TextView) infoDialog.findViewById(R.id.batchCount);
        mTeacherCount = (TextView) infoDialog.findViewById(R.id.teacherCount);
        mStudentCount = (TextView) infoDialog.findViewById(R.id.studentCount);

        infoCancle = (Button) infoDialog.findViewById(R.id.cancle);
        infoConfirm = (Button) infoDialog.findViewById(R.id.confirm);
        studentBackup = (CheckBox) infoDialog.findViewById(R.id.backup);

        infoCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

        infoConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming soft-deletes the batch and its teacher and student links, then closes
                // the screen if that succeeds.
                infoDialog.dismiss();
                new DeleteBatchInformation().execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action bar's up arrow, and R.id.home is this screen's menu
        // item; the two behave differently.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.home) {
            Intent main = new Intent(UpdateBatch.this, HomeScreen.class);
            // CLEAR_TASK with NEW_TASK starts HomeScreen as the root of a fresh task, dropping
            // this screen and everything behind it.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
            finish();
            return true;
        } else if (id == R.id.info) {
            HelperFunction.showErrorDialog(UpdateBatch.this, "Information", getResources().getString(R.string.update_batch_screen));
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private void setUpSubmitListener() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the description is required; the times and day rows are sent as they stand,
                // and an empty holder has already disabled Submit.
                String batchDescription = mBatchDescription.getText().toString();
                if (batchDescription.equals("")) {
                    mBatchDescription.setError("Please Enter Batch Description");
                    return;
                }
                new UpdateBatchInfo().execute();
            }
        });
    }

    private void setUPCancleListener() {
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button starts the delete flow: counts of linked records are fetched
                // first, then the confirmation dialog shows them.
                new FetchBatchInformation().execute();
            }
        });
    }

    private void setUpClassSpinner() {
        mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fields are cleared before the checks, so text from the previous batch never
                // stays next to a new class.
                mBatchDescription.setText("");
                mTeacherName.setText("");
                // -1 is AdapterView.INVALID_POSITION, meaning no row is selected.
                if (position == -1) {
                    return;
                }

                if (allClasses.size() == 0) {
                    return;
                }
                // The position indexes allClasses directly, because the class adapter wraps that
                // same list.
                classModel = allClasses.get(position);
                String classCode = classModel.getClassCode();
                // filterSubject sets a new adapter on the subject spinner; its selection then
                // cascades into filterBatch and the batch listener.
                filterSubject(classCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setUpSubjectSpinner() {
        mSubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mBatchDescription.setText("");
                mTeacherName.setText("");
                if (position == -1) {
                    return;
                }
                if (selectedSubject.size() == 0) {
                    return;
                }
                // The position indexes selectedSubject, the list the subject adapter was built on.
                subjectModel = selectedSubject.get(position);
                String subjectCode = subjectModel.getSubjectCode();
                filterBatch(subjectCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setUpBatchSpinner() {
        mBatchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared so that the addBatch calls in LoadTeacher place rows starting from an
                // empty order list.
                batchDayIndex.clear();
                mBatchDescription.setText("");
                mTeacherName.setText("");

                // Listeners come off first. Unchecking a toggle would otherwise run
                // onCheckedChanged, where indexOf on the now-empty batchDayIndex gives -1 and
                // remove(-1) throws. They are attached again only at the end of a successful
                // LoadTeacher.
                removeAllToggleListener();
                mMon.setChecked(false);
                mTues.setChecked(false);
                mWed.setChecked(false);
                mThrus.setChecked(false);
                mFri.setChecked(false);
                mSat.setChecked(false);
                mSun.setChecked(false);

                if (position == -1) {
                    return;
                }
                if (selectedBatch.size() == 0) {
                    return;
                }
                if (position == -1) {
                    return;

                }

                // The position indexes selectedBatch, the list the batch adapter wraps.
                batchModel = selectedBatch.get(position);
                mBatchDescription.setText(batchModel.getBatchDescription());
                sTime.setText(batchModel.getsTime());
                eTime.setText(batchModel.geteTime());
                // The batch's stored times become the defaults for days toggled on afterwards.
                stime = batchModel.getsTime();
                etime = batchModel.geteTime();
                // LoadTeacher reads batchModel on its background thread, so batchModel must be set
                // before it starts.
                new LoadTeacher().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setUpSTimeListener() {
        sTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDialog.show();
            }
        });
    }

    public void setUpETimeListener() {
        eTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog.show();
            }
        });
    }

    /**
     * selectedSubject is cleared and refilled in place, not replaced, so the subject listener and
     * this method always share one list object.
     */
    private void filterSubject(String classCode) {
        int size = allSubject.size();
        selectedSubject.clear();
        for (int i = 0; i < size; i++) {
            SubjectModel subject = allSubject.get(i);
            if (subject.getClassCode().equals(classCode)) {
                selectedSubject.add(subject);
            }
        }
        if (selectedSubject.size() == 0) {
            HelperFunction.showToast(UpdateBatch.this, "No Subject For Selected Class");
            // The day rows of the batch shown before go too, so none is left to close or submit.
            mBatchHolder.removeAllViews();
            mSubmit.setEnabled(false);
            mMon.setEnabled(false);
            mTues.setEnabled(false);
            mWed.setEnabled(false);
            mThrus.setEnabled(false);
            mFri.setEnabled(false);
            mSat.setEnabled(false);
            mSun.setEnabled(false);

        } else {
            mSubmit.setEnabled(true);
            mMon.setEnabled(true);
            mTues.setEnabled(true);
            mWed.setEnabled(true);
            mThrus.setEnabled(true);
            mFri.setEnabled(true);
            mSat.setEnabled(true);
            mSun.setEnabled(true);
        }
        // A new adapter is set even when the list is empty, so subjects of the previous class
        // never stay listed.
        SubjectAdapter adapter = new SubjectAdapter(this, selectedSubject);
        mSubjectSpinner.setAdapter(adapter);
    }

    private void filterBatch(String subjectCode) {
        int size = allBatch.size();
        selectedBatch.clear();
        for (int i = 0; i < size; i++) {
            BatchModel batch = allBatch.get(i);
            if (batch.getSubjectCode().equals(subjectCode)) {
                selectedBatch.add(batch);
            }
        }
        // Same rule as for subjects. With no batch for the subject, there is nothing to edit, so
        // the inputs are disabled and no batch or teacher stays selected.
        if (selectedBatch.size() == 0) {
            HelperFunction.showToast(UpdateBatch.this, "No Batch For Selected Subject");
            mBatchHolder.removeAllViews();
            batchModel = null;
            teacherModel = null;
            mSubmit.setEnabled(false);
            mMon.setEnabled(false);
            mTues.setEnabled(false);
            mWed.setEnabled(false);
            mThrus.setEnabled(false);
            mFri.setEnabled(false);
            mSat.setEnabled(false);
            mSun.setEnabled(false);

        } else {
            mSubmit.setEnabled(true);
            mMon.setEnabled(true);
            mTues.setEnabled(true);
            mWed.setEnabled(true);
            mThrus.setEnabled(true);
            mFri.setEnabled(true);
            mSat.setEnabled(true);
            mSun.setEnabled(true);
        }

        // As with subjects, the adapter is replaced even when empty, so batches of the previous
        // subject disappear.
        BatchAdapter adapter = new BatchAdapter(this, selectedBatch);
        mBatchSpinner.setAdapter(adapter);
    }

    private void updateBatchDescription() {
        // Selections are read by spinner position into allClasses and selectedSubject, the lists
        // those spinners' adapters wrap.
        String classSelected = allClasses.get(mClassSpinner.getSelectedItemPosition()).getClassName();
        String subjectSelected = selectedSubject.get(mSubjectSpinner.getSelectedItemPosition()).getSubjectName();
        String sTimeSelected = sTime.getText().toString();
        String eTimeSelected = eTime.getText().toString();
        // Letters follow weekday order. Tuesday and Thursday both give "T", and Saturday and
        // Sunday both give "S".
        String days = "";
        if (mMon.isChecked()) {
            days = days + "M";
        }
        if (mTues.isChecked()) {
            days = days + "T";
        }
        if (mWed.isChecked()) {
            days = days + "W";
        }
        if (mThrus.isChecked()) {
            days = days + "T";
        }
        if (mFri.isChecked()) {
            days = days + "F";
        }
        if (mSat.isChecked()) {
            days = days + "S";
        }
        if (mSun.isChecked()) {
            days = days + "S";
        }
        // For example, class "X", subject "Maths", 04:00 PM to 05:00 PM, with Monday and Wednesday
        // checked, gives "X - Maths - 04:00 PM - 05:00 PM - MW".
        String description = classSelected + " - " + subjectSelected + " - " + sTimeSelected + " - " + eTimeSelected + " - " + days;
        mBatchDescription.setText(description);
        // Submit stays enabled only while at least one day row is shown; this is the final word
        // after each toggle change.
        if (mBatchHolder.getChildCount() == 0) {
            mSubmit.setEnabled(false);
        } else {
            mSubmit.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The same handler serves all seven toggles, and the view id picks the weekday.
        int id = buttonView.getId();
        ToggleButton toggleButton = (ToggleButton) buttonView;
        // Enabled first; updateBatchDescription at the end sets the final state from the number of
        // rows left.
        mSubmit.setEnabled(true);
        if (toggleButton.isChecked()) {
            switch (id) {
                case R.id.mon:
                    // Weekday numbers 1 to 7 fix the row's position in mBatchHolder, whatever
                    // order the days are toggled in.
                    addBatch(mon, 1);
                    // A newly shown row starts with the batch-level times, which the user may then
                    // change per day.
                    mon.setSTime(stime);
                    mon.setETime(etime);
                    // The new row is handed up the view hierarchy as the child requesting focus.
                    mon.getParent().requestChildFocus(mon, mon);
                    break;
                case R.id.tues:
                    addBatch(tues, 2);
                    tues.getParent().requestChildFocus(tues, tues);
                    tues.setSTime(stime);
                    tues.setETime(etime);
                    break;
                case R.id.wed:
                    addBatch(wed, 3);
                    wed.getParent().requestChildFocus(wed, wed);
                    wed.setSTime(stime);
                    wed.setETime(etime);
                    break;
                case R.id.thrus:
                    addBatch(thrus, 4);
                    thrus.getParent().requestChildFocus(thrus, thrus);
                    thrus.setSTime(stime);

                    thrus.setETime(etime);
                    break;
                case R.id.fri:
                    addBatch(fri, 5);
                    fri.getParent().requestChildFocus(fri, fri);
                    fri.setSTime(stime);
                    fri.setETime(etime);
                    break;
                case R.id.sat:
                    addBatch(sat, 6);
                    sat.getParent().requestChildFocus(sat, sat);
                    sat.setSTime(stime);
                    sat.setETime(etime);
                    break;
                case R.id.sun:
                    addBatch(sun, 7);
                    sun.getParent().requestChildFocus(sun, sun);
                    sun.setSTime(stime);
                    sun.setETime(etime);
                    break;
            }
        } else {
            switch (id) {
                case R.id.mon:
                    // indexOf returns an int, so this is remove(int index): the weekday's position
                    // is removed, not the value. For example, with [1, 3, 5], unchecking Wednesday
                    // removes position 1 and leaves [1, 5].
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
        // The description is rebuilt after every toggle change, overwriting any edited text.
        updateBatchDescription();
    }

    public void addBatch(View view, int index) {
        // For example, with [1, 5] adding 3 gives [1, 5, 3]; the set drops duplicates, sorting
        // gives [1, 3, 5], and viewIndex is 1, so the Wednesday row goes between Monday and
        // Friday. The holder's child count must match the list without the new day, or addView
        // gets a position out of range.
        batchDayIndex.add(Integer.valueOf(index));
        // keep the day views ordered by weekday
        Set<Integer> uniqueValues = new HashSet<Integer>(batchDayIndex);
        // The field is given a new list object each time, so nothing may keep a reference to the
        // old one.
        batchDayIndex = new ArrayList<>(uniqueValues);
        Collections.sort(batchDayIndex);
        int viewIndex = batchDayIndex.indexOf(index);
        mBatchHolder.addView(view, viewIndex);
        mSubmit.setEnabled(true);
    }

    /**
     * Adds a blank row at the top that is not recorded in batchDayIndex and has no toggle. Only
     * its own close button removes it, and that also disables Submit when no row remains.
     */
    private void addBatch() {
        final CustomBatchDayView dayView = new CustomBatchDayView(UpdateBatch.this);
        dayView.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                mBatchHolder.removeView(dayView);
                if (mBatchHolder.getChildCount() == 0) {
                    mSubmit.setEnabled(false);
                }
            }
        });
        mBatchHolder.addView(dayView, 0);
    }

    private void setUpToggleListener() {
        mMon.setOnCheckedChangeListener(this);
        mTues.setOnCheckedChangeListener(this);
        mWed.setOnCheckedChangeListener(this);
        mThrus.setOnCheckedChangeListener(this);
        mFri.setOnCheckedChangeListener(this);
        mSat.setOnCheckedChangeListener(this);
        mSun.setOnCheckedChangeListener(this);
    }

    /**
     * Detaching lets code set toggle states without onCheckedChanged adding or removing rows.
     */
    private void removeAllToggleListener() {
        mMon.setOnCheckedChangeListener(null);
        mTues.setOnCheckedChangeListener(null);
        mWed.setOnCheckedChangeListener(null);
        mThrus.setOnCheckedChangeListener(null);
        mFri.setOnCheckedChangeListener(null);
        mSat.setOnCheckedChangeListener(null);
        mSun.setOnCheckedChangeListener(null);
    }

    private void setUpAddButton() {
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBatch();
            }
        });
    }


    private void setUpTeacherNameListener() {
        mTeacherName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-teacher dialog opens only after LoadTeacher has found a teacher and
                // built the dialog. The centre's teacher list is loaded each time it opens.
                if (teacherModel == null) {
                    return;
                }
                if (updateDialog == null) {
                    return;
                }
                updateDialog.show();
                new LoadAllTeacher().execute();
            }
        });
    }

    /**
     * A fresh dialog and fresh listeners are built after each successful LoadTeacher, replacing
     * the previous dialog along with its view fields.
     */
    private void setUpDialog() {
        updateDialog = new Dialog(UpdateBatch.this, R.style.AlertDialogCustom);
        updateDialog.setContentView(R.layout.dialog_update_batch_update_teacher);

        dialogTeacherName = (TextView) updateDialog.findViewById(R.id.teacherName);
        dialogPhoneNo = (TextView) updateDialog.findViewById(R.id.phoneNo);
        dialogSubmit = (Button) updateDialog.findViewById(R.id.submit);
        sendOTP = (Button) updateDialog.findViewById(R.id.sendOTP);
        dialogClose = (ImageView) updateDialog.findViewById(R.id.close);
        dialogTeacherSpinner = (Spinner) updateDialog.findViewById(R.id.teacherSpinner);
        dialogTeacherPercentage = (EditText) updateDialog.findViewById(R.id.teacherPercentage);
        dialogTeacherPercentageHolder = (LinearLayout) updateDialog.findViewById(R.id.teacherPercentageHolder);
        dialogOTP = (TextView) updateDialog.findViewById(R.id.otp);
        // A code sent for the teacher loaded before does not carry over to this one.
        OTP = "";
        // The batch's teacher name becomes clickable only when the batch has a teacher to replace.
        if (teacherModel != null) {
            dialogTeacherName.setText(teacherModel.getTeacherName());
            dialogPhoneNo.setText(teacherModel.getPhoneNo());
            mTeacherName.setEnabled(true);
        } else {
            mTeacherName.setEnabled(false);
        }
        setUpDialogClose();
        setUpTeacherSpinnerListener();
        setUpDialogSubmit();
        setUpSendOTPListener();
    }

    private void setUpDialogClose() {
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
    }

    private void setUpDialogSubmit() {
        dialogSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is read first, but it is checked only after the percentage, so an
                // empty percentage is reported before a wrong code.
                String OTPEntered = dialogOTP.getText().toString();
                // The percentage field shows only for teachers with pay type 0; every other
                // teacher gets a share of 0.
                if (dialogTeacherPercentageHolder.getVisibility() == View.VISIBLE) {
                    String Percentage = dialogTeacherPercentage.getText().toString();
                    if (Percentage.equals("")) {
                        HelperFunction.showToast(UpdateBatch.this, "Please Enter Percentage");
                        return;
                    }
                    teacherPercentage = Float.parseFloat(Percentage);
                } else {
                    teacherPercentage = Float.valueOf(0);
                }

                // an OTP must have been sent before it can match
                if (!OTP.equals("") && OTPEntered.equals(OTP)) {
                    updateDialog.dismiss();
                    new UpdateTeacher().execute();
                } else {
                    // A batch with no teacher has no one to send a code to (sendOTP sends nothing
                    // then), so the change goes ahead without one.
                    if (teacherModel == null) {
                        updateDialog.dismiss();
                        new UpdateTeacher().execute();
                    } else {
                        HelperFunction.showToast(UpdateBatch.this, "Please Enter Valid OTP");
                    }
                }
            }
        });
    }

    private void setUpTeacherSpinnerListener() {
        dialogTeacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allTeacher, which the spinner's TeacherAdapter wraps.
                changeTeacherModel = allTeacher.get(position);
                // Pay type 0 asks for a percentage share; other pay types hide the field and reset
                // the stored share to 0.
                if (changeTeacherModel.getPayType() == 0) {
                    dialogTeacherPercentageHolder.setVisibility(View.VISIBLE);
                } else {
                    dialogTeacherPercentageHolder.setVisibility(View.GONE);
                    teacherPercentage = 0f;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Runs three queries on one connection, each limited to the session's centre and to rows with
     * deleted = 0. onPostExecute then closes the screen if any of the three lists is empty.
     */
    private class LoadDetails extends AsyncTask<Void, Void, Boolean> {
        Context mContext;
        String error;
        int errorId;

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
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateBatch.this, "Error ", error);
                return;
            }

            if (allClasses.size() == 0) {
                HelperFunction.showToast(UpdateBatch.this, "No Class Found");
                finish();
                return;
            }
            if (allSubject.size() == 0) {
                HelperFunction.showToast(UpdateBatch.this, "No Subject Found");
                finish();
                return;
            }
            if (allBatch.size() == 0) {
                HelperFunction.showToast(UpdateBatch.this, "No Batch Found");
                finish();
                return;
            }

            // Setting this adapter selects the first class, which starts the subject and batch
            // filtering chain.
            ClassAdapter adapter = new ClassAdapter(UpdateBatch.this, allClasses);
            mClassSpinner.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // New lists are assigned on the background thread; they are read only after
            // onPostExecute, on the UI thread.
            allClasses = new ArrayList<>();
            allSubject = new ArrayList<>();
            allBatch = new ArrayList<>();

            try {
                Connection conn = Database.getConnection();
                // Columns are read by position, so their order in each SELECT must match the
                // getString indexes below.
                PreparedStatement statement = conn.prepareStatement("select c.classCode,c.className from CLASS c where c.centerCode = ? and c.deleted = 0");
                statement.setString(1, Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                while (rs.next()) {
                    String classCode = rs.getString(1);
                    String className = rs.getString(2);

                    ClassModel classModel = new ClassModel();
                    classModel.setClassCode(classCode);
                    classModel.setClassName(className);
                    allClasses.add(classModel);
                }
                statement = conn.prepareStatement("select subjectName,subjectCode,classCode, centerCode from SUBJECT where centerCode = ? and deleted = 0");
                statement.setString(1, Session.getSession().getCenterCode());
                rs = statement.executeQuery();
                while (rs.next()) {
                    String subjectName = rs.getString(1);
                    String subjectCode = rs.getString(2);
                    String classCode = rs.getString(3);
                    SubjectModel subjectModel = new SubjectModel();
                    subjectModel.setSubjectName(subjectName);
                    subjectModel.setSubjectCode(subjectCode);
                    subjectModel.setClassCode(classCode);
                    allSubject.add(subjectModel);
                }

                // Stored start and end times are kept as text, in the same form the time dialogs
                // produce.
                statement = conn.prepareStatement("select batchCode,batchDescription,subjectCode,sTime,etime  from BATCH where centerCode = ? and deleted = 0 ");
                statement.setString(1, Session.getSession().getCenterCode());
                rs = statement.executeQuery();
                while (rs.next()) {
                    String batchCode = rs.getString(1);
                    String batchDescription = rs.getString(2);
                    String subjectCode = rs.getString(3);
                    String sTime = rs.getString(4);
                    String eTime = rs.getString(5);
                    BatchModel batchModel = new BatchModel();
                    batchModel.setBatchCode(batchCode);
                    batchModel.setBatchDescription(batchDescription);

                    batchModel.setSubjectCode(subjectCode);
                    batchModel.setsTime(sTime);
                    batchModel.seteTime(eTime);
                    allBatch.add(batchModel);
                }
                // Empty lists are not an error here: onPostExecute, on the UI thread, shows which
                // list is empty and closes the screen.
            } catch (SQLException e) {
                error = e.getMessage();
                errorId = e.getErrorCode();
                return false;
            }
            return true;
        }
    }


    /**
     * Also acts as the confirm listener for its own error dialog, so that dialog's button can
     * dismiss it.
     */
    private class LoadTeacher extends AsyncTask<Void, Void, Boolean> implements CustomInfromationDialog.OnDialogConfirmationListener {
        String error;
        int errorCode;
        CustomInfromationDialog infoDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progress dialog is made non-cancelable here, and it stays so for the
            // tasks that reuse it afterwards.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                infoDialog = new CustomInfromationDialog(UpdateBatch.this, "Error : " + errorCode, "Error : " + error, this);
                infoDialog.show();
                // Nothing of the batch shown before stays to be written onto this one.
                teacherModel = null;
                mBatchHolder.removeAllViews();
                mSubmit.setEnabled(false);
                return;
            }
            if (teacherModel != null) {
                mTeacherName.setText(teacherModel.getTeacherName() + "  (" + teacherModel.getPhoneNo() + ")");
            } else {
                mTeacherName.setText("");
            }

            // Rows are rebuilt from scratch each time a batch loads, so rows of the previous batch
            // never mix in.
            int size = allBatchDays.size();
            mBatchHolder.removeAllViews();
            // Listeners come off before setChecked(true) below. Otherwise onCheckedChanged would
            // run addBatch a second time and try to add the same row view twice.
            removeAllToggleListener();
            ToggleButton dayToggle = null;
            for (int i = 0; i < size; i++) {
                BatchDayModel batchDayModel = allBatchDays.get(i);
                String day = batchDayModel.getDay();
                // Each stored day name picks its fixed row and toggle. addBatch places rows by
                // weekday number, so the order in which the database returns days does not matter.
                switch (day) {
                    case "Monday":
                        addBatch(mon, 1);
                        mMon.setChecked(true);
                        dayRow = mon;
                        dayToggle = mMon;
                        break;
                    case "Tuesday":
                        addBatch(tues, 2);
                        mTues.setChecked(true);
                        dayRow = tues;
                        dayToggle = mTues;
                        break;
                    case "Wednesday":
                        addBatch(wed, 3);
                        mWed.setChecked(true);
                        dayRow = wed;
                        dayToggle = mWed;
                        break;
                    case "Thrusday":
                        addBatch(thrus, 4);
                        mThrus.setChecked(true);
                        dayRow = thrus;
                        dayToggle = mThrus;
                        break;
                    case "Friday":
                        addBatch(fri, 5);
                        mFri.setChecked(true);
                        dayRow = fri;
                        dayToggle = mFri;
                        break;
                    case "Saturday":
                        addBatch(sat, 6);
                        mSat.setChecked(true);
                        dayRow = sat;
                        dayToggle = mSat;
                        break;
                    case "Sunday":
                        addBatch(sun, 7);
                        mSun.setChecked(true);
                        dayRow = sun;
                        dayToggle = mSun;
                        break;
                }
                // The stored day and times override the batch-level defaults the row may have
                // held.
                dayRow.setDaySpinner(batchDayModel.getDay());
                dayRow.setSTime(batchDayModel.getsTime());
                dayRow.setETime(batchDayModel.geteTime());
                // Final copies are captured because dayRow and dayToggle are reassigned on every
                // pass of the loop.
                final CustomBatchDayView row = dayRow;
                final ToggleButton toggle = dayToggle;
                dayRow.bindCloseListener(new CustomBatchDayView.CloseClick() {
                    @Override
                    public void onCloseClick() {
                        // Switching the day's toggle off drops its batchDayIndex entry and its row
                        // in onCheckedChanged, so a day toggled on later finds its right place.
                        toggle.setChecked(false);
                        mBatchHolder.removeView(row);
                        if (mBatchHolder.getChildCount() == 0) {
                            mSubmit.setEnabled(false);
                        }
                    }
                });

            }
            // Runs after teacherModel is known, so the dialog shows the current teacher and the
            // name field's clickability matches.
            setUpDialog();
            // Reattached last, so from here on the user's toggle changes add and remove rows
            // again.
            setUpToggleListener();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Connection conn = Database.getConnection();
                // Only the first active teacher link is used, even if the join returns more than
                // one row.
                PreparedStatement statement = conn.prepareStatement("select t.teacherCode,t.teacherName,t.phoneNo from TEACHER t , TEACHERBATCH tb where t.teacherCode  = tb.teacherCode and tb.batchCode = ?  and tb.deleted = 0");
                statement.setString(1, batchModel.getBatchCode());
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {
                    // teacherModel is written on the background thread and read in onPostExecute.
                    teacherModel = new TeacherModel();
                    teacherModel.setTeacherCode(rs.getString(1));
                    teacherModel.setTeacherName(rs.getString(2));
                    teacherModel.setPhoneNo(rs.getString(3));
                } else {
                    teacherModel = null;
                }
                // All stored day rows of the batch are read; UpdateBatchInfo replaces them all on
                // each save.
                statement = conn.prepareStatement("SELECT BDAYCODE,BATCHCODE,DAY,STIME,ETIME FROM BATCHDAYS WHERE BATCHCODE = ?");
                statement.setString(1, batchModel.getBatchCode());
                rs = statement.executeQuery();
                allBatchDays = new ArrayList<>();
                while (rs.next()) {
                    BatchDayModel batchDayModel = new BatchDayModel();
                    batchDayModel.setBatchCode(batchModel.getBatchCode());
                    batchDayModel.setDay(rs.getString(3));
                    batchDayModel.setsTime(rs.getString(4));
                    batchDayModel.seteTime(rs.getString(5));
                    allBatchDays.add(batchDayModel);
                }


            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }

        @Override
        public void onDialogConfirm() {
            infoDialog.dismiss();
        }
    }

    /**
     * Refills the teacher list for the change-teacher dialog without a progress dialog; the
     * spinner gets its adapter when the list is ready.
     */
    private class LoadAllTeacher extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;
        String lastPaymentDate;

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateBatch.this, "Error : ", error);
                return;
            }
            TeacherAdapter adapter = new TeacherAdapter(UpdateBatch.this, allTeacher);
            // Setting the adapter selects position 0, and the spinner listener then sets
            // changeTeacherModel and the percentage field's visibility.
            dialogTeacherSpinner.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Connection conn = Database.getConnection();
                PreparedStatement statement = conn.prepareStatement("select t.teacherCode,t.teacherName,t.phoneNo,t.PAYTYPE from TEACHER t  where deleted = 0 and t.centerCode = ?");
                statement.setString(1, Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                // The list is cleared and filled on the background thread; it is the same object
                // an earlier adapter may still hold.
                allTeacher.clear();
                while (rs.next()) {
                    TeacherModel teacherModel = new TeacherModel();
                    teacherModel.setTeacherCode(rs.getString(1));
                    teacherModel.setTeacherName(rs.getString(2));
                    teacherModel.setPhoneNo(rs.getString(3));
                    teacherModel.setPayType(rs.getInt(4));
                    allTeacher.add(teacherModel);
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
     * In one transaction, points BATCH at the chosen teacher, deletes the old teacher's link row
     * and inserts a new link. The new link carries the share and has today as both joining and
     * last-paid date.
     */
    private class UpdateTeacher extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;
        String lastPaymentDate;

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateBatch.this, "Error : ", error);
                return;
            }
            HelperFunction.showErrorDialog(UpdateBatch.this, "Operatio Successful", "Teacher Updated Successfully. Continue to update other information");
            // Reloading refreshes the name label and rebuilds the dialog, which also empties the
            // sent code.
            new LoadTeacher().execute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection conn = null;
            try {
                conn = Database.getConnection();
                // Autocommit is off, so the update, delete and insert commit together, or are
                // rolled back together if any of them fails.
                conn.setAutoCommit(false);

                String query = "update  BATCH SET TEACHERCODE = ? WHERE BATCHCODE = ?";
                PreparedStatement statement = conn.prepareStatement(query);
                statement.setString(1, changeTeacherModel.getTeacherCode());
                statement.setString(2, batchModel.getBatchCode());
                statement.execute();

                LocalDatabaseConnection.InsertLog(UpdateBatch.this, batchModel.getBatchDescription() + " is assigned new teacher " + changeTeacherModel.getTeacherName());

                if (teacherModel != null) {
                    // The old link row is removed outright, not flagged deleted, and only when the
                    // batch had a teacher.
                    statement = conn.prepareStatement("DELETE FROM TEACHERBATCH WHERE TEACHERCODE = ? AND BATCHCODE = ?");
                    statement.setString(1, teacherModel.getTeacherCode());
                    statement.setString(2, batchModel.getBatchCode());
                    statement.execute();
                }
                statement = conn.prepareStatement("INSERT INTO TEACHERBATCH (teACHERCODE,BATCHCODE,DELETED,PERCENTAGE,CENTERCODE,joiningDate,lastPaid) VALUES (?,?,?,?,?,?,?)");
                statement.setString(1, changeTeacherModel.getTeacherCode());
                statement.setString(2, batchModel.getBatchCode());
                statement.setInt(3, 0);
                // 0 unless the chosen teacher has pay type 0 and a percentage was entered.
                statement.setFloat(4, teacherPercentage);
                statement.setString(5, Session.getSession().getCenterCode());
                statement.setString(6, HelperFunction.getCurrentDate());
                statement.setString(7, HelperFunction.getCurrentDate());
                statement.execute();

                conn.commit();

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    if (conn != null) conn.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Counts the distinct classes, subjects, batches, teacher links and student links reached from
     * the selected batch, for the delete confirmation. Because the query filters on one batchCode,
     * a found batch gives class, subject and batch counts of 1; a batch with 2 teacher links and
     * 30 students gives 2 and 30.
     */
    private class FetchBatchInformation extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorId;
        int classCount, subjectCount, batchCount, teacherCount, studentCount;
        boolean backupEnabled;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Batch Information");
            dialog.setTitle("Please Wait");
            dialog.show();
            // A batch must be selected, because doInBackground reads batchModel's code. Without
            // one the task is cancelled, so doInBackground does not run.
            if (mBatchSpinner.getSelectedItemPosition() == -1) {
                dialog.dismiss();
                // Cancelling before doInBackground starts means onCancelled runs instead of
                // onPostExecute, so neither the counts nor an error dialog appear.
                cancel(true);
                return;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateBatch.this, "Error : " + errorId, error);
                return;
            }
            // The dialog is shown before its count fields are set, but all of this happens on the
            // UI thread before it is drawn.
            infoDialog.show();
            mSubjectCount.setText(subjectCount + "");
            mBatchCount.setText(batchCount + "");
            mTeacherCount.setText(teacherCount + "");
            mStudentCount.setText(studentCount + "");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection conn = null;
            try {
                conn = Database.getConnection();
                // count(distinct) strips the repeats that the outer joins create when a batch has
                // several teachers and several students.
                PreparedStatement statement = conn.prepareStatement("select count(distinct C.classcode),count(distinct S.subjectcode),count(distinct B.batchcode),count(distinct TB.no) ,count(distinct SB.no )" +
                        "from CLASS C left outer join SUBJECT S ON C.CLASSCODE = S.CLASSCODE and C.deleted = 0 " +
                        "LEFT OUTER JOIN BATCH B ON B.SUBJECTCODE = S.SUBJECTCODE and B.deleted = 0  " +
                        "LEFT OUTER JOIN TEACHERBATCH TB ON TB.BATCHCODE = B.BATCHCODE and TB.deleted = 0 " +
                        "LEFT OUTER JOIN STUDENTBATCH SB ON SB.BATCHCODE = B.BATCHCODE and SB.deleted = 0 " +
                        "where B.batchCode   = ? ");
                statement.setString(1, batchModel.getBatchCode());
                Statement createStatement = conn.createStatement();
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {
                    classCount = rs.getInt(1);
                    subjectCount = rs.getInt(2);
                    batchCount = rs.getInt(3);
                    teacherCount = rs.getInt(4);
                    studentCount = rs.getInt(5);
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorId = e.getErrorCode();
                try {
                    if (conn != null) conn.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Reads every batch, teacher link and student link number joined to the selected batch. In one
     * transaction it then sets deleted = 1 on each of them through three JDBC batches, and closes
     * the screen once the commit succeeds.
     */
    private class DeleteBatchInformation extends AsyncTask<Void, Void, Boolean> {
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
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateBatch.this, "Error : " + errorCode, "Unable To Delete.Error :  " + error);
                return;
            }
            finish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection conn = null;
            try {
                conn = Database.getConnection();
                conn.setAutoCommit(false);
                PreparedStatement statement = conn.prepareStatement("select S.subjectcode,B.batchcode,TB.no,SB.no " +
                        "from SUBJECT S LEFT OUTER JOIN BATCH B ON B.SUBJECTCODE = S.SUBJECTCODE and  B.deleted = 0 " +
                        "LEFT OUTER JOIN TEACHERBATCH TB ON TB.BATCHCODE = B.BATCHCODE and  TB.deleted = 0 " +
                        "LEFT OUTER JOIN STUDENTBATCH SB ON SB.BATCHCODE = B.BATCHCODE  and  SB.deleted = 0 " +
                        "where B.batchCode = ? ");
                statement.setString(1, batchModel.getBatchCode());
                ResultSet rs = statement.executeQuery();
                // Sets remove repeats caused by the joins; for example, 2 teacher links times 3
                // student links give 6 rows but only 2 teacher numbers and 3 student numbers.
                Set<String> batchCodes = new HashSet<>();
                Set<Integer> teacherNos = new HashSet<>();
                Set<Integer> studentNos = new HashSet<>();
                while (rs.next()) {
                    String subjectCode = rs.getString(1);
                    String batchCode = rs.getString(2);
                    // getInt gives 0 for an SQL NULL from the outer join, so a batch with no
                    // teacher or no student link puts 0 into that set.
                    int teacherNo = rs.getInt(3);
                    int studentNo = rs.getInt(4);
                    batchCodes.add(batchCode);
                    teacherNos.add(teacherNo);
                    studentNos.add(studentNo);

                }
                PreparedStatement batchUpdate = conn.prepareStatement("update BATCH set deleted =1 WHERE BATCHCODE = ?");
                for (String batchCode : batchCodes) {
                    batchUpdate.setString(1, batchCode);
                    batchUpdate.addBatch();
                }
                // The three JDBC batches run in order on one connection; nothing takes effect
                // until the commit below.
                batchUpdate.executeBatch();
                PreparedStatement teacherUpdate = conn.prepareStatement("update TEACHERBATCH set deleted =1 WHERE NO = ?");
                for (Integer teacherNo : teacherNos) {
                    teacherUpdate.setInt(1, teacherNo);
                    teacherUpdate.addBatch();
                }
                teacherUpdate.executeBatch();
                PreparedStatement studentUpdate = conn.prepareStatement("update STUDENTBATCH set deleted =1 WHERE NO = ?");
                for (Integer studentNo : studentNos) {
                    studentUpdate.setInt(1, studentNo);
                    studentUpdate.addBatch();
                }
                int[] updateCounts = studentUpdate.executeBatch();
                conn.commit();
                // The log entry is written only after the commit has succeeded.
                LocalDatabaseConnection.InsertLog(UpdateBatch.this, batchModel.getBatchDescription() + " is deleted");
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    if (conn != null) conn.rollback();
                } catch (SQLException e1) {
                    return false;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Saves the edited description and batch-level times, then replaces all of the batch's day
     * rows with the rows now shown, in one transaction.
     */
    private class UpdateBatchInfo extends AsyncTask<Void, Integer, Boolean> {
        String batchDescription;
        ArrayList<CustomBatchDayView> allBatchDay = new ArrayList<>();
        String error;
        int errorCode;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setCancelable(false);
            dialog.setMessage("Uploading Batch Information. Please Wait");
            dialog.setTitle("Please Wait");
            dialog.show();
            // The description and the row list are collected on the UI thread before the
            // background work starts.
            batchDescription = mBatchDescription.getText().toString();
            int n = mBatchHolder.getChildCount();
            for (int i = 0; i < n; i++) {
                // The cast holds because both addBatch methods and LoadTeacher add only
                // CustomBatchDayView children to mBatchHolder.
                CustomBatchDayView child = (CustomBatchDayView) mBatchHolder.getChildAt(i);
                allBatchDay.add(child);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateBatch.this, "Error Code  " + errorCode, "Error  " + error);
                return;
            }
            // On success the screen closes; the next visit reloads everything from the database.
            Toast.makeText(UpdateBatch.this, "Batch Added Successfully", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection conn = null;
            try {
                conn = Database.getConnection();
                conn.setAutoCommit(false);
                // The batch-level stime and etime fields are saved, not the text of the labels.
                PreparedStatement statement = conn.prepareStatement("update BATCH  set batchDescription = ?,sTime = ?, eTime = ? where batchCode = ?");
                statement.setString(1, batchDescription);
                statement.setString(2, stime);
                statement.setString(3, etime);
                statement.setString(4, batchModel.getBatchCode());
                statement.execute();
                LocalDatabaseConnection.InsertLog(UpdateBatch.this, batchModel.getBatchDescription() + " is updated");

                // Day rows are replaced wholesale: every old row is deleted, then the current rows
                // are inserted.
                statement = conn.prepareStatement("delete from BATCHDAYS WHERE batchCode = ?");
                statement.setString(1, batchModel.getBatchCode());
                statement.execute();

                // New row numbers continue after the table's highest number; an empty table
                // returns NULL, which getInt turns into 0, so numbering starts at 1.
                statement = conn.prepareStatement("select max(no) from BATCHDAYS");
                ResultSet rs = statement.executeQuery();
                int no = 0;
                if (rs.next()) {
                    no = rs.getInt(1);
                }
                int size = allBatchDay.size();
                for (int i = 0; i < size; i++) {
                    CustomBatchDayView dayView = allBatchDay.get(i);
                    String day = dayView.getDay();
                    String sTime = dayView.getSTime();
                    String eTime = dayView.getETime();
                    String centerCode = Session.getSession().getCenterCode();
                    // For example, with a highest number of 41 and 3 rows, the numbers are 42, 43
                    // and 44, and the codes are "D" plus the centre code plus "042", "043" and
                    // "044"; %03d pads to three digits, and 1234 stays "1234".
                    String bDayCode = "D" + centerCode + String.format("%03d", (no + i + 1));
                    // A new statement is prepared for each row; its parameters bind the row's own
                    // day, start and end times.
                    statement = conn.prepareStatement("insert into BATCHDAYS (no,bDayCode,batchCode,day,sTime,eTime) values(?,?,?,?,?,?)");
                    statement.setInt(1, no + i + 1);
                    statement.setString(2, bDayCode);
                    statement.setString(3, batchModel.getBatchCode());
                    statement.setString(4, day);
                    statement.setString(5, sTime);
                    statement.setString(6, eTime);
                    statement.execute();
                }
                conn.commit();
                conn.commit();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    if (conn != null) conn.rollback();
                    return false;
                } catch (SQLException e1) {
                    return false;
                }
            }
            return true;
        }
    }


    private void sendOTP() {
        // four-digit code from 1000 to 9998
        int code = new SecureRandom().nextInt(8999) + 1000;
        String message = "OTP for removing you from " + batchModel.getBatchDescription() + " is : " + code;
        // The code is stored even when no SMS goes out; with no teacher, the dialog's submit does
        // not check it anyway.
        OTP = code + "";
        if (teacherModel != null) {
            // The SMS goes to the batch's current teacher, and the dialog's submit then compares
            // the code typed there with OTP.
            HelperFunction.SendSms(UpdateBatch.this, null, teacherModel.getPhoneNo(), message);
        }
    }
}
