/*
 * Drives the class, subject and batch screens under Robolectric against a SQL database, judging
 * each action by querying the tables afterwards rather than by the screens' state alone. A test
 * usually adds rows with exec or seedBatch, opens a screen with start, fills views, clicks, and
 * calls idle before checking results that follow dialog or spinner actions. Failure paths call
 * loseServer partway through, then check the title or message of the latest AlertDialog and that
 * the rows kept their earlier values. Private helpers fill subject rows and time pickers and read
 * dialog texts. firstClassWithoutSubjects sets a system property that the @After method clears
 * again.
 */
package com.lanvavik.demoAdmin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.lanvavik.demoAdmin.Activity.Batch.AddBatch;
import com.lanvavik.demoAdmin.Activity.Batch.UpdateBatch;

import com.lanvavik.demoAdmin.Activity.Class.AddClass;
import com.lanvavik.demoAdmin.Activity.Class.UpdateClass;
import com.lanvavik.demoAdmin.Activity.Subject.AddSubject;
import com.lanvavik.demoAdmin.Activity.Subject.UpdateSubject;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.CustomView.CustomBatchDayView;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.CustomView.CustomSubjectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;


import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Classes, subjects and batches: the Class, Subject and Batch screens of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ClassSubjectBatchTest {

    @Before
    public void signedIn() throws Exception {
        // Every test relies on rows present after these two calls: class 000001 named CLASS 10 in
        // centre 000, subject S000001 MATHEMATICS at fee 1000 with fee type 0, and teacher T000001
        // shown as Demo Teacher.
        resetDatabase();
        signIn();
    }

    @After
    public void spinnersAsBefore() {
        // Clears the property that firstClassWithoutSubjects sets, so later tests get
        // Robolectric's default spinner behaviour whichever test ran before them.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void addClassWritesTheClassAndItsSubjects() throws Exception {
        AddClass screen = start(AddClass.class);
        type(screen, R.id.className, "class 11");
        LinearLayout rows = screen.findViewById(R.id.subjectHolder);
        subjectRow(rows, 0, "physics", "1500", 0);
        // The second row has an empty name, so this first submit must write nothing, which the
        // count query below proves.
        subjectRow(rows, 1, "", "2000", 1);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("a row with an empty name stops the submit", "0", query("select count(*) from CLASS where className = 'CLASS 11'"));

        // The name is filled into the same row object and the same screen is submitted again, so
        // the refused submit must have left both rows in place.
        subjectRow(rows, 1, "chemistry", "2000", 1);
        click(screen.getWindow().getDecorView(), R.id.submit);
        // Names are stored upper-cased ('class 11' becomes 'CLASS 11'), and the new class takes
        // 000002, the code after the seeded 000001.
        assertEquals("000002", query("select classCode from CLASS where className = 'CLASS 11' and centerCode = '000'"));
        // Subjects come back in row order through the no column, each with the fee and fee type of
        // its own row.
        assertEquals("PHYSICS 1500 0,CHEMISTRY 2000 1", query("select group_concat(concat_ws(' ', subjectName, batchFee, feeType) order by no) from SUBJECT where classCode = '000002'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLostServerIsShownOnTheLoadsOfUpdateClassUpdateSubjectAndAddBatch() throws Exception {
        loseServer();
        // Each screen must stay open after a failed load and show an alert titled with the 'Error
        // : ' prefix.
        for (Class<? extends android.app.Activity> screen : Arrays.asList(UpdateClass.class, UpdateSubject.class, AddBatch.class)) {
            assertFalse(start(screen).isFinishing());
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(screen.getSimpleName(), error.isShowing() && title(error).startsWith("Error : "));
            // Dismissing the alert means that if the next screen shows none, the latest alert is
            // this closed one and isShowing fails the loop.
            error.dismiss();
        }
    }

    @Test
    public void updateClassRenamesTheClassAndItsStudents() throws Exception {
        // A student in CLASS 10 lets the test check that the rename reaches STUDENT.className as
        // well as CLASS.
        exec("insert into STUDENT (no, studentCode, studentName, className, centerCode, classCode) values (1, 'SS000001', 'Asha', 'CLASS 10', '000', '000001')");
        UpdateClass screen = start(UpdateClass.class);
        type(screen, R.id.newClassName, "class ten");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("CLASS TEN", query("select className from CLASS where classCode = '000001'"));
        assertEquals("CLASS TEN", query("select className from STUDENT where studentCode = 'SS000001'"));
    }

    @Test
    public void deleteClassShowsTheCountsThenDeletes() throws Exception {
        // With seedBatch the class has one subject, one batch, one teacher link and one student,
        // so the confirm dialog reads 1 1 1 1.
        seedBatch();
        UpdateClass screen = start(UpdateClass.class);
        click(screen.getWindow().getDecorView(), R.id.delete);
        Dialog counts = ShadowDialog.getLatestDialog();
        assertEquals("1 1 1 1", counts(counts));
        counts.findViewById(R.id.confirm).performClick();
        idle();
        // Deletion is soft: all six deleted flags, from the class down to the student, must read 1
        // after confirming.
        assertEquals("1 1 1 1 1 1", query("select concat_ws(' ', (select deleted from CLASS where classCode = '000001'),"
                + " (select deleted from SUBJECT where subjectCode = 'S000001'), (select deleted from BATCH where batchCode = 'B000001'),"
                + " (select deleted from TEACHERBATCH), (select deleted from STUDENTBATCH), (select deleted from STUDENT))"));
    }

    @Test
    public void addSubjectWritesSubjectsForTheClass() throws Exception {
        AddSubject screen = start(AddSubject.class);
        // addBtn gives the holder the row at index 1 that subjectRow fills below.
        click(screen.getWindow().getDecorView(), R.id.addBtn);
        LinearLayout rows = screen.findViewById(R.id.subjectHolder);
        subjectRow(rows, 0, "physics", "1500", 1);
        subjectRow(rows, 1, "chemistry", "1200", 0);
        click(screen.getWindow().getDecorView(), R.id.submit);
        // The new subjects follow the seeded MATHEMATICS row in no order and take the next codes,
        // S000002 and S000003.
        assertEquals("MATHEMATICS 1000 0 S000001,PHYSICS 1500 1 S000002,CHEMISTRY 1200 0 S000003",
                query("select group_concat(concat_ws(' ', subjectName, batchFee, feeType, subjectCode) order by no) from SUBJECT where classCode = '000001'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateSubjectChangesTheFeeOfSubjectAndStudents() throws Exception {
        seedBatch();
        UpdateSubject screen = start(UpdateSubject.class);
        // The fee field opens with the stored fee of the seeded subject.
        assertEquals("1000", text(screen.getWindow().getDecorView(), R.id.batchFee));
        type(screen, R.id.batchFee, "1200");
        click(screen.getWindow().getDecorView(), R.id.submit);
        // A fee change first shows a confirmation dialog; only its confirm button starts the
        // write.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("MATHEMATICS 1200", query("select concat_ws(' ', subjectName, batchFee) from SUBJECT where subjectCode = 'S000001'"));
        // The student's batchFee follows to 1200 and fee keeps the 100 discount: 1200 - 100 =
        // 1100, where the seed had 1000 - 100 = 900.
        assertEquals("fee less the discount", "1100 1200", query("select concat_ws(' ', fee, batchFee) from STUDENTBATCH"));
    }

    @Test
    public void deleteSubjectShowsTheCountsThenDeletes() throws Exception {
        seedBatch();
        UpdateSubject screen = start(UpdateSubject.class);
        click(screen.getWindow().getDecorView(), R.id.delete);
        Dialog counts = ShadowDialog.getLatestDialog();
        assertEquals("1 1 1 1", counts(counts));
        counts.findViewById(R.id.confirm).performClick();
        idle();
        // Subject, batch, teacher link and student link are flagged, but the class keeps deleted =
        // 0.
        assertEquals("1 1 1 1 0", query("select concat_ws(' ', (select deleted from SUBJECT where subjectCode = 'S000001'),"
                + " (select deleted from BATCH), (select deleted from TEACHERBATCH), (select deleted from STUDENTBATCH),"
                + " (select deleted from CLASS))"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addBatchWritesBatchDaysAndTeacher() throws Exception {
        AddBatch screen = start(AddBatch.class);
        View root = screen.getWindow().getDecorView();
        // 18:30 and 19:30 become the batch times; day rows toggled on afterwards start with them,
        // as the BATCHDAYS rows below show.
        pickTime(root.findViewById(R.id.sTime), 18, 30);
        pickTime(root.findViewById(R.id.eTime), 19, 30);
        click(root, R.id.mon);
        click(root, R.id.wed);
        LinearLayout days = screen.findViewById(R.id.batchHolder);
        // Only Wednesday's row, the second child, gets a new end time of 20:00, so days may differ
        // from each other while BATCH keeps the screen's times.
        pickTime(days.getChildAt(1).findViewById(R.id.eTime), 20, 0);
        ((Spinner) screen.findViewById(R.id.teacherSpinner)).setSelection(1);
        idle();
        type(screen, R.id.teacherPercentage, "40");
        click(root, R.id.submit);
        // The description joins class, subject, both 12-hour times and the day initials M and W
        // with ' - '.
        assertEquals("B000001 CLASS 10 - MATHEMATICS - 06:30 PM - 07:30 PM - MW S000001 T000001 06:30 PM 07:30 PM",
                query("select concat_ws(' ', batchCode, batchDescription, subjectCode, teacherCode, sTime, eTime) from BATCH where centerCode = '000'"));
        assertEquals("Monday 06:30 PM 07:30 PM,Wednesday 06:30 PM 08:00 PM",
                query("select group_concat(concat_ws(' ', day, sTime, eTime) order by no) from BATCHDAYS where batchCode = 'B000001'"));
        assertEquals("T000001 40 0", query("select concat_ws(' ', teacherCode, percentage, deleted) from TEACHERBATCH where batchCode = 'B000001'"));
        assertTrue(screen.isFinishing());

        // The second screen opens before loseServer so its load succeeds; only its submit meets
        // the refused connection.
        AddBatch again = start(AddBatch.class);
        loseServer();
        type(again, R.id.batchDescription, "CLASS 10 - MATHEMATICS");
        click(again.getWindow().getDecorView(), R.id.submit);
        assertTrue(title(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Error Code"));
        // The failed submit adds no row, so BATCH still holds just the first batch.
        assertEquals("1", query("select count(*) from BATCH"));
    }

    @Test
    public void updateBatchChangesDaysAndTimes() throws Exception {
        seedBatch();
        // A Wednesday day row makes the seeded batch run twice a week, so closing Monday still
        // leaves one old row.
        exec("insert into BATCHDAYS (no, bDayCode, batchCode, day, sTime, eTime) values (2, 'D000002', 'B000001', 'Wednesday', '04:00 PM', '05:00 PM')");
        UpdateBatch screen = start(UpdateBatch.class);
        View root = screen.getWindow().getDecorView();
        // The label joins the teacher name, two spaces and the phone in brackets.
        assertEquals("Demo Teacher  (5550000101)", text(root, R.id.teacherName));
        assertTrue(((ToggleButton) screen.findViewById(R.id.mon)).isChecked());
        // The new 17:00 and 18:15 times reach BATCH and the newly toggled Friday, while the kept
        // Wednesday row keeps its old times.
        pickTime(root.findViewById(R.id.sTime), 17, 0);
        pickTime(root.findViewById(R.id.eTime), 18, 15);
        click(((LinearLayout) screen.findViewById(R.id.batchHolder)).getChildAt(0), R.id.close);
        assertFalse("closing Monday's row switches Monday off", ((ToggleButton) screen.findViewById(R.id.mon)).isChecked());
        click(root, R.id.fri);
        click(root, R.id.submit);
        // The day letters become WF, from the remaining Wednesday and the added Friday.
        assertEquals("CLASS 10 - MATHEMATICS - 05:00 PM - 06:15 PM - WF 05:00 PM 06:15 PM",
                query("select concat_ws(' ', batchDescription, sTime, eTime) from BATCH where batchCode = 'B000001'"));
        assertEquals("Wednesday 04:00 PM 05:00 PM,Friday 05:00 PM 06:15 PM",
                query("select group_concat(concat_ws(' ', day, sTime, eTime) order by no) from BATCHDAYS where batchCode = 'B000001'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateBatchChangesTheTeacherWithTheOtp() throws Exception {
        seedBatch();
        // One more teacher in centre 000 and one in centre 001, so the spinner count of 2 shows
        // the other centre is left out.
        exec("insert into TEACHER (no, teacherCode, teacherName, phoneNo, payType, centerCode) values (2, 'T000002', 'Second Teacher', '5550000102', 0, '000')");
        exec("insert into TEACHER (no, teacherCode, teacherName, phoneNo, payType, centerCode) values (3, 'T001001', 'Other Centre', '5550000103', 0, '001')");
        UpdateBatch screen = start(UpdateBatch.class);
        click(screen.getWindow().getDecorView(), R.id.teacherName);
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals("the centre's teachers only", 2, ((Spinner) change.findViewById(R.id.teacherSpinner)).getCount());
        ((Spinner) change.findViewById(R.id.teacherSpinner)).setSelection(1);
        idle();
        ((TextView) change.findViewById(R.id.teacherPercentage)).setText("35");
        change.findViewById(R.id.sendOTP).performClick();
        // The code is read from the screen's OTP field so the test can first submit a code that
        // surely differs.
        String otp = ReflectionHelpers.getField(screen, "OTP");
        ((TextView) change.findViewById(R.id.otp)).setText(otp.equals("1000") ? "1001" : "1000");
        change.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Please Enter Valid OTP", ShadowToast.getTextOfLatestToast());
        // After the refused code, BATCH keeps the seeded teacher.
        assertEquals("T000001", query("select teacherCode from BATCH where batchCode = 'B000001'"));

        ((TextView) change.findViewById(R.id.otp)).setText(otp);
        change.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("T000002", query("select teacherCode from BATCH where batchCode = 'B000001'"));
        // group_concat covers every TEACHERBATCH row of B000001 and returns one entry, so no
        // T000001 link remains for the batch.
        assertEquals("T000002 35 0", query("select group_concat(concat_ws(' ', teacherCode, percentage, deleted)) from TEACHERBATCH where batchCode = 'B000001'"));
        assertEquals("Second Teacher  (5550000102)", text(screen.getWindow().getDecorView(), R.id.teacherName));

        // The dialog is reopened and the already used code typed without a new sendOTP; the change
        // must be refused.
        click(screen.getWindow().getDecorView(), R.id.teacherName);
        change = ShadowDialog.getLatestDialog();
        ((Spinner) change.findViewById(R.id.teacherSpinner)).setSelection(0);
        idle();
        ((TextView) change.findViewById(R.id.otp)).setText(otp);
        change.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("the used code is not taken again", "Please Enter Valid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals("T000002", query("select teacherCode from BATCH where batchCode = 'B000001'"));

        // A fresh code is sent and typed before loseServer, so only the save itself meets the
        // refused connection.
        change.findViewById(R.id.sendOTP).performClick();
        ((TextView) change.findViewById(R.id.otp)).setText((String) ReflectionHelpers.getField(screen, "OTP"));
        loseServer();
        change.findViewById(R.id.submit).performClick();
        idle();
        // Here the title is exactly 'Error : ', and the teacher stays T000002.
        assertEquals("Error : ", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("T000002", query("select teacherCode from BATCH where batchCode = 'B000001'"));
    }

    @Test
    public void deleteBatchShowsTheCountsThenDeletes() throws Exception {
        seedBatch();
        UpdateBatch screen = start(UpdateBatch.class);
        // On this screen the cancle button starts the batch delete and its counts dialog.
        click(screen.getWindow().getDecorView(), R.id.cancle);
        Dialog counts = ShadowDialog.getLatestDialog();
        assertEquals("1 1 1 1", counts(counts));
        counts.findViewById(R.id.confirm).performClick();
        idle();
        // Batch and both link tables are flagged deleted; the subject keeps 0.
        assertEquals("1 1 1 0", query("select concat_ws(' ', (select deleted from BATCH), (select deleted from TEACHERBATCH),"
                + " (select deleted from STUDENTBATCH), (select deleted from SUBJECT))"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateBatchWithoutBatchesClosesTheScreen() throws Exception {
        UpdateBatch screen = start(UpdateBatch.class);
        // Without any batch rows the screen toasts and finishes at once.
        assertEquals("No Batch Found", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateBatchDeletesNothingForASubjectWithoutBatches() throws Exception {
        seedBatch();
        // PHYSICS has no batch, and CLASS 11 has no subject; both serve as empty selections below.
        exec("insert into SUBJECT (no, subjectCode, subjectName, classCode, batchFee, feeType, centerCode) values (2, 'S000002', 'PHYSICS', '000001', 1500, 0, '000')");
        exec("insert into CLASS (no, classCode, className, centerCode) values (2, '000002', 'CLASS 11', '000')");
        UpdateBatch screen = start(UpdateBatch.class);
        LinearLayout days = screen.findViewById(R.id.batchHolder);
        ((Spinner) screen.findViewById(R.id.subjectSpinner)).setSelection(1);
        idle();
        assertEquals("no day row of the batch shown before", 0, days.getChildCount());
        click(screen.getWindow().getDecorView(), R.id.teacherName);
        // The dialogs are read from the screen's updateDialog and infoDialog fields, because the
        // latest dialog could be one shown earlier.
        assertFalse("no teacher change for the other subject's batch", ((Dialog) ReflectionHelpers.getField(screen, "updateDialog")).isShowing());
        click(screen.getWindow().getDecorView(), R.id.cancle);
        Dialog info = ReflectionHelpers.getField(screen, "infoDialog");
        assertFalse("no counts of the other subject's batch", info.isShowing());
        assertEquals("0", query("select deleted from BATCH where batchCode = 'B000001'"));
        ((Spinner) screen.findViewById(R.id.subjectSpinner)).setSelection(0);
        idle();
        ((Spinner) screen.findViewById(R.id.classSpinner)).setSelection(1);
        idle();
        assertEquals("no day row for a class without subjects", 0, days.getChildCount());
    }

    @Test
    public void updateBatchShowsAFailedTeacherLoad() throws Exception {
        seedBatch();
        // A second Friday batch of the same subject; selecting it after loseServer makes its
        // teacher load fail.
        exec("insert into BATCH (no, batchCode, batchDescription, subjectCode, teacherCode, createdBy, centerCode, sTime, eTime)"
                + " values (2, 'B000002', 'CLASS 10 - MATHEMATICS - 06:00 PM - 07:00 PM - F', 'S000001', 'NA', ?, '000', '06:00 PM', '07:00 PM')", PHONE);
        UpdateBatch screen = start(UpdateBatch.class);
        loseServer();
        ((Spinner) screen.findViewById(R.id.batchSpinner)).setSelection(1);
        idle();
        // The failed load shows a CustomInfromationDialog, clears the day rows, disables submit
        // and leaves the teacher label empty.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomInfromationDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("no day row of the batch shown before", 0, ((LinearLayout) screen.findViewById(R.id.batchHolder)).getChildCount());
        assertFalse(screen.findViewById(R.id.submit).isEnabled());
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.teacherName));
    }

    @Test
    public void updateBatchShowsAFailedDeleteSaveOrCount() throws Exception {
        seedBatch();
        UpdateBatch screen = start(UpdateBatch.class);
        View root = screen.getWindow().getDecorView();
        // The counts dialog opens before loseServer, so only the confirm below meets the refused
        // connection.
        click(root, R.id.cancle);
        loseServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Unable To Delete"));
        // The same screen then takes a failed save and a failed count load, each shown with its
        // own alert title.
        click(root, R.id.submit);
        assertTrue(title(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Error Code"));
        click(root, R.id.cancle);
        assertTrue(title(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Error : "));
        assertFalse("no counts", ((Dialog) ReflectionHelpers.getField(screen, "infoDialog")).isShowing());
        // After all three failures the batch row keeps deleted = 0 and its seeded description.
        assertEquals("0 CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - M", query("select concat_ws(' ', deleted, batchDescription) from BATCH"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addBatchDayRowsFollowTheToggles() throws Exception {
        // The first class shown now has no subject, so a day toggle is refused until a class with
        // a subject is picked.
        firstClassWithoutSubjects();
        AddBatch screen = start(AddBatch.class);
        View root = screen.getWindow().getDecorView();
        ToggleButton mon = screen.findViewById(R.id.mon);
        click(root, R.id.mon);
        assertEquals("Please Select Subject", ShadowToast.getTextOfLatestToast());
        assertFalse("a refused toggle stays off", mon.isChecked());

        ((Spinner) screen.findViewById(R.id.classSpinner)).setSelection(1);
        idle();
        click(root, R.id.mon);
        click(root, R.id.tues);
        LinearLayout days = screen.findViewById(R.id.batchHolder);
        assertEquals(2, days.getChildCount());
        click(days.getChildAt(0), R.id.close);
        assertFalse("closing Monday's row switches Monday off", mon.isChecked());
        // After Monday's row is closed, Wednesday is appended: Tuesday sits at index 0 and
        // Wednesday at index 1.
        click(root, R.id.wed);
        assertEquals(2, days.getChildCount());
        assertEquals("Wednesday", ((CustomBatchDayView) days.getChildAt(1)).getDay());
    }

    @Test
    public void timePickersShowTwelveForNoonAndMidnight() throws Exception {
        AddBatch add = start(AddBatch.class);
        // Hour 12 must read 12 PM and hour 0 must read 12 AM, not 00.
        pickTime(add.findViewById(R.id.sTime), 12, 15);
        pickTime(add.findViewById(R.id.eTime), 0, 30);
        assertEquals("12:15 PM 12:30 AM", text(add.getWindow().getDecorView(), R.id.sTime) + " " + text(add.getWindow().getDecorView(), R.id.eTime));

        // seedBatch comes mid-test because UpdateBatch closes at once when no batch exists.
        seedBatch();
        UpdateBatch update = start(UpdateBatch.class);
        pickTime(update.findViewById(R.id.sTime), 12, 0);
        pickTime(update.findViewById(R.id.eTime), 0, 45);
        assertEquals("12:00 PM 12:45 AM", text(update.getWindow().getDecorView(), R.id.sTime) + " " + text(update.getWindow().getDecorView(), R.id.eTime));
    }

    @Test
    public void addSubjectKeepsTheClassPickedAmongSameNames() throws Exception {
        // A second class shares the name CLASS 10; the stored classCode must still be 000001.
        exec("insert into CLASS (no, classCode, className, centerCode) values (2, '000002', 'CLASS 10', '000')");
        AddSubject screen = start(AddSubject.class);
        subjectRow(screen.findViewById(R.id.subjectHolder), 0, "physics", "1500", 0);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("000001", query("select classCode from SUBJECT where subjectName = 'PHYSICS'"));
    }

    @Test
    public void addSubjectShowsAFailedSubmitOrLoad() throws Exception {
        AddSubject screen = start(AddSubject.class);
        subjectRow(screen.findViewById(R.id.subjectHolder), 0, "physics", "1500", 0);
        loseServer();
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Error While Uploading", title(ShadowAlertDialog.getLatestAlertDialog()));
        // The failed submit adds nothing, so SUBJECT holds only the seeded row.
        assertEquals("1", query("select count(*) from SUBJECT"));
        // A new screen opened while the server is still lost fails its class load and says so in
        // its own alert.
        start(AddSubject.class);
        assertEquals("Error while loading class", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void addClassClosesItsLoadConnection() throws Exception {
        // The app's open connection count before the screen loads its classes.
        int before = appConnections();
        start(AddClass.class);
        // <=: a connection that the sign-in left unreferenced may be closed meanwhile by the driver's cleanup.
        waitUntil(() -> appConnections() <= before);
    }

    @Test
    public void updateSubjectRefusesABadFeeAndAnEmptyClass() throws Exception {
        UpdateSubject screen = start(UpdateSubject.class);
        // An empty fee is refused with an alert before anything is written.
        type(screen, R.id.batchFee, "");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please Enter Valid Batch Fee", message(ShadowAlertDialog.getLatestAlertDialog()));

        firstClassWithoutSubjects();
        screen = start(UpdateSubject.class);
        // The toast count before the two taps, so both refusals can be counted.
        int toasts = ShadowToast.shownToastCount();
        click(screen.getWindow().getDecorView(), R.id.delete);
        type(screen, R.id.batchFee, "1200");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("both taps refused", toasts + 2, ShadowToast.shownToastCount());
        assertEquals("No Subject For Selected Class", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateClassRefusesADeleteBeforeTheListLoads() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the class list has not come back yet
        UpdateClass screen = start(UpdateClass.class);
        directTasks();
        // The no-op executor set above keeps the class-list load from running, so the delete tap
        // finds no class selected.
        click(screen.getWindow().getDecorView(), R.id.delete);
        assertEquals("Please Select A Class To Delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateSubjectShowsAFailedDeleteUpdateOrCount() throws Exception {
        seedBatch();
        UpdateSubject screen = start(UpdateSubject.class);
        click(screen.getWindow().getDecorView(), R.id.delete);
        loseServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Unable To Delete"));
        // The failed delete leaves the subject's deleted flag at 0.
        assertEquals("0", query("select deleted from SUBJECT where subjectCode = 'S000001'"));

        type(screen, R.id.batchFee, "1200");
        click(screen.getWindow().getDecorView(), R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Unable To Update"));
        // The failed fee update keeps the screen open and the fee at 1000.
        assertFalse(screen.isFinishing());
        assertEquals("1000", query("select batchFee from SUBJECT where subjectCode = 'S000001'"));

        click(screen.getWindow().getDecorView(), R.id.delete);
        // With the counts load failing, the counts dialog held in infoDialog must stay hidden.
        Dialog info = ReflectionHelpers.getField(screen, "infoDialog");
        assertFalse("no zero counts", info.isShowing());
    }

    @Test
    public void updateClassShowsAFailedCountDeleteOrRename() throws Exception {
        seedBatch();
        UpdateClass screen = start(UpdateClass.class);
        click(screen.getWindow().getDecorView(), R.id.delete);
        loseServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Error while deleting class."));
        // After the failed delete, the confirm dialog held in the field dialog is no longer
        // showing.
        assertFalse(((Dialog) ReflectionHelpers.getField(screen, "dialog")).isShowing());
        type(screen, R.id.newClassName, "class ten");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Some error while updaing ", message(ShadowAlertDialog.getLatestAlertDialog()));
        // Neither the failed delete nor the failed rename changed the class row.
        assertEquals("0 CLASS 10", query("select concat_ws(' ', deleted, className) from CLASS where classCode = '000001'"));

        // Dismissing this alert means the isShowing check below can only pass on a new alert
        // raised by the failed count.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(screen.getWindow().getDecorView(), R.id.delete);
        Dialog info = ReflectionHelpers.getField(screen, "infoDialog");
        assertFalse("no zero counts", info.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void subjectRow(LinearLayout rows, int index, String name, String fee, int feeType) {
        // The index must already exist: getChildAt returns null past the end, and the first setter
        // call then throws a NullPointerException.
        CustomSubjectView row = (CustomSubjectView) rows.getChildAt(index);
        row.setSubjectName(name);
        row.setBatchFee(fee);
        row.setFeeType(feeType);
    }

    /** The subject, batch, teacher and student counts of the delete dialog. */
    private static String counts(Dialog dialog) {
        // Joined with single spaces, so the seeded case reads '1 1 1 1'.
        return dialogText(dialog, R.id.subjectCount) + " " + dialogText(dialog, R.id.batchCount) + " "
                + dialogText(dialog, R.id.teacherCount) + " " + dialogText(dialog, R.id.studentCount);
    }

    private static String message(AlertDialog dialog) {
        // Reads the message the shadow recorded; a dialog without a message throws on toString.
        return shadowOf(dialog).getMessage().toString();
    }

    private static String title(AlertDialog dialog) {
        // Reads the recorded title; as with message, a dialog without one throws on toString.
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * Moves the seeded subject to a second class, so the first class has none. The screens then
     * select the first class again; spinners select as on a device (a selection that does not
     * change reports nothing), else that call would report itself without end.
     */
    private static void firstClassWithoutSubjects() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The subject is moved, not copied, so class 000001 is left with none while CLASS 11 holds
        // MATHEMATICS.
        exec("insert into CLASS (no, classCode, className, centerCode) values (2, '000002', 'CLASS 11', '000')");
        exec("update SUBJECT set classCode = '000002' where subjectCode = 'S000001'");
    }

    /** The server refuses the app's new connections. */
    private static void loseServer() {
        // Keeps the database name from getDatabase and changes only the host, user and password
        // that later connections use.
        DatabaseCredentials.setDatabaseCredentials(DatabaseCredentials.getDatabase(), "127.0.0.1", "demo", "wrong");
    }

    private static String dialogText(Dialog dialog, int id) {
        // An id missing from the dialog gives a NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens a time label's picker dialog, sets the time and presses Set. */
    private static void pickTime(View label, int hour, int minute) {
        label.performClick();
        // The label's click must show an AlertDialog whose view is a TimePicker, or the casts
        // throw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        // The hour is in 24-hour form, 0 to 23, so 18 shows as 06 PM.
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs before returning so callers can read the label straight away.
        idle();
    }

    /** A batch of MATHEMATICS (class 10) on Mondays, with the seeded teacher at 40% and one student. */
    static void seedBatch() throws Exception {
        // The ? placeholder binds PHONE as createdBy.
        exec("insert into BATCH (no, batchCode, batchDescription, subjectCode, teacherCode, createdBy, centerCode, sTime, eTime)"
                + " values (1, 'B000001', 'CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - M', 'S000001', 'T000001', ?, '000', '04:00 PM', '05:00 PM')", PHONE);
        exec("insert into BATCHDAYS (no, bDayCode, batchCode, day, sTime, eTime) values (1, 'D000001', 'B000001', 'Monday', '04:00 PM', '05:00 PM')");
        exec("insert into TEACHERBATCH (teacherCode, batchCode, deleted, percentage, centerCode, joiningDate, lastPaid)"
                + " values ('T000001', 'B000001', 0, 40, '000', '2024-01-01', '2024-01-01')");
        exec("insert into STUDENT (no, studentCode, studentName, fatherName, sPhoneNo, fPhoneNo, imagePath, className, centerCode, classCode)"
                + " values (1, 'SS000001', 'Asha Demo', 'Ravi Demo', '5550000201', '5550000202', '', 'CLASS 10', '000', '000001')");
        // Fee 900 is batchFee 1000 less discount 100, the figures the fee-update test recomputes.
        exec("insert into STUDENTBATCH (studentCode, batchCode, fee, batchFee, discount, balance, feeType, nextPaymentDate, centerCode, joiningDate, paidTill)"
                + " values ('SS000001', 'B000001', 900, 1000, 100, 0, 0, '2024-01-16', '000', '2024-01-01', '2024-01-01')");
    }
}
