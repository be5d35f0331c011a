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
import com.lanvavik.demoAdmin.CustomView.CustomSubjectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Classes, subjects and batches: the Class, Subject and Batch screens of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ClassSubjectBatchTest {

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
    }

    @Test
    public void addClassWritesTheClassAndItsSubjects() throws Exception {
        AddClass screen = start(AddClass.class);
        type(screen, R.id.className, "class 11");
        LinearLayout rows = screen.findViewById(R.id.subjectHolder);
        subjectRow(rows, 0, "physics", "1500", 0);
        subjectRow(rows, 1, "", "2000", 1);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("a row with an empty name stops the submit", "0", query("select count(*) from CLASS where className = 'CLASS 11'"));

        subjectRow(rows, 1, "chemistry", "2000", 1);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("000002", query("select classCode from CLASS where className = 'CLASS 11' and centerCode = '000'"));
        assertEquals("PHYSICS 1500 0,CHEMISTRY 2000 1", query("select group_concat(concat_ws(' ', subjectName, batchFee, feeType) order by no) from SUBJECT where classCode = '000002'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateClassRenamesTheClassAndItsStudents() throws Exception {
        exec("insert into STUDENT (no, studentCode, studentName, className, centerCode, classCode) values (1, 'SS000001', 'Asha', 'CLASS 10', '000', '000001')");
        UpdateClass screen = start(UpdateClass.class);
        type(screen, R.id.newClassName, "class ten");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("CLASS TEN", query("select className from CLASS where classCode = '000001'"));
        assertEquals("CLASS TEN", query("select className from STUDENT where studentCode = 'SS000001'"));
    }

    @Test
    public void deleteClassShowsTheCountsThenDeletes() throws Exception {
        seedBatch();
        UpdateClass screen = start(UpdateClass.class);
        click(screen.getWindow().getDecorView(), R.id.delete);
        Dialog counts = ShadowDialog.getLatestDialog();
        assertEquals("1 1 1 1", counts(counts));
        counts.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("1 1 1 1 1 1", query("select concat_ws(' ', (select deleted from CLASS where classCode = '000001'),"
                + " (select deleted from SUBJECT where subjectCode = 'S000001'), (select deleted from BATCH where batchCode = 'B000001'),"
                + " (select deleted from TEACHERBATCH), (select deleted from STUDENTBATCH), (select deleted from STUDENT))"));
    }

    @Test
    public void addSubjectWritesSubjectsForTheClass() throws Exception {
        AddSubject screen = start(AddSubject.class);
        click(screen.getWindow().getDecorView(), R.id.addBtn);
        LinearLayout rows = screen.findViewById(R.id.subjectHolder);
        subjectRow(rows, 0, "physics", "1500", 1);
        subjectRow(rows, 1, "chemistry", "1200", 0);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("MATHEMATICS 1000 0 S000001,PHYSICS 1500 1 S000002,CHEMISTRY 1200 0 S000003",
                query("select group_concat(concat_ws(' ', subjectName, batchFee, feeType, subjectCode) order by no) from SUBJECT where classCode = '000001'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateSubjectChangesTheFeeOfSubjectAndStudents() throws Exception {
        seedBatch();
        UpdateSubject screen = start(UpdateSubject.class);
        assertEquals("1000", text(screen.getWindow().getDecorView(), R.id.batchFee));
        type(screen, R.id.batchFee, "1200");
        click(screen.getWindow().getDecorView(), R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("MATHEMATICS 1200", query("select concat_ws(' ', subjectName, batchFee) from SUBJECT where subjectCode = 'S000001'"));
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
        assertEquals("1 1 1 1 0", query("select concat_ws(' ', (select deleted from SUBJECT where subjectCode = 'S000001'),"
                + " (select deleted from BATCH), (select deleted from TEACHERBATCH), (select deleted from STUDENTBATCH),"
                + " (select deleted from CLASS))"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addBatchWritesBatchDaysAndTeacher() throws Exception {
        AddBatch screen = start(AddBatch.class);
        View root = screen.getWindow().getDecorView();
        pickTime(root.findViewById(R.id.sTime), 18, 30);
        pickTime(root.findViewById(R.id.eTime), 19, 30);
        click(root, R.id.mon);
        click(root, R.id.wed);
        LinearLayout days = screen.findViewById(R.id.batchHolder);
        pickTime(days.getChildAt(1).findViewById(R.id.eTime), 20, 0);
        ((Spinner) screen.findViewById(R.id.teacherSpinner)).setSelection(1);
        idle();
        type(screen, R.id.teacherPercentage, "40");
        click(root, R.id.submit);
        assertEquals("B000001 CLASS 10 - MATHEMATICS - 06:30 PM - 07:30 PM - MW S000001 T000001 06:30 PM 07:30 PM",
                query("select concat_ws(' ', batchCode, batchDescription, subjectCode, teacherCode, sTime, eTime) from BATCH where centerCode = '000'"));
        assertEquals("Monday 06:30 PM 07:30 PM,Wednesday 06:30 PM 08:00 PM",
                query("select group_concat(concat_ws(' ', day, sTime, eTime) order by no) from BATCHDAYS where batchCode = 'B000001'"));
        assertEquals("T000001 40 0", query("select concat_ws(' ', teacherCode, percentage, deleted) from TEACHERBATCH where batchCode = 'B000001'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateBatchChangesDaysAndTimes() throws Exception {
        seedBatch();
        exec("insert into BATCHDAYS (no, bDayCode, batchCode, day, sTime, eTime) values (2, 'D000002', 'B000001', 'Wednesday', '04:00 PM', '05:00 PM')");
        UpdateBatch screen = start(UpdateBatch.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("Demo Teacher  (5550000101)", text(root, R.id.teacherName));
        assertTrue(((ToggleButton) screen.findViewById(R.id.mon)).isChecked());
        pickTime(root.findViewById(R.id.sTime), 17, 0);
        pickTime(root.findViewById(R.id.eTime), 18, 15);
        click(root, R.id.fri);
        click(((LinearLayout) screen.findViewById(R.id.batchHolder)).getChildAt(0), R.id.close);
        click(root, R.id.mon);
        click(root, R.id.submit);
        assertEquals("CLASS 10 - MATHEMATICS - 05:00 PM - 06:15 PM - WF 05:00 PM 06:15 PM",
                query("select concat_ws(' ', batchDescription, sTime, eTime) from BATCH where batchCode = 'B000001'"));
        assertEquals("Wednesday 04:00 PM 05:00 PM,Friday 05:00 PM 06:15 PM",
                query("select group_concat(concat_ws(' ', day, sTime, eTime) order by no) from BATCHDAYS where batchCode = 'B000001'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateBatchChangesTheTeacherWithTheOtp() throws Exception {
        seedBatch();
        exec("insert into TEACHER (no, teacherCode, teacherName, phoneNo, payType, centerCode) values (2, 'T000002', 'Second Teacher', '5550000102', 0, '000')");
        UpdateBatch screen = start(UpdateBatch.class);
        click(screen.getWindow().getDecorView(), R.id.teacherName);
        Dialog change = ShadowDialog.getLatestDialog();
        ((Spinner) change.findViewById(R.id.teacherSpinner)).setSelection(1);
        idle();
        ((TextView) change.findViewById(R.id.teacherPercentage)).setText("35");
        change.findViewById(R.id.sendOTP).performClick();
        String otp = ReflectionHelpers.getField(screen, "OTP");
        ((TextView) change.findViewById(R.id.otp)).setText(otp.equals("1000") ? "1001" : "1000");
        change.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Please Enter Valid OTP", ShadowToast.getTextOfLatestToast());
        assertEquals("T000001", query("select teacherCode from BATCH where batchCode = 'B000001'"));

        ((TextView) change.findViewById(R.id.otp)).setText(otp);
        change.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("T000002", query("select teacherCode from BATCH where batchCode = 'B000001'"));
        assertEquals("T000002 35 0", query("select group_concat(concat_ws(' ', teacherCode, percentage, deleted)) from TEACHERBATCH where batchCode = 'B000001'"));
        assertEquals("Second Teacher  (5550000102)", text(screen.getWindow().getDecorView(), R.id.teacherName));
    }

    @Test
    public void deleteBatchShowsTheCountsThenDeletes() throws Exception {
        seedBatch();
        UpdateBatch screen = start(UpdateBatch.class);
        click(screen.getWindow().getDecorView(), R.id.cancle);
        Dialog counts = ShadowDialog.getLatestDialog();
        assertEquals("1 1 1 1", counts(counts));
        counts.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("1 1 1 0", query("select concat_ws(' ', (select deleted from BATCH), (select deleted from TEACHERBATCH),"
                + " (select deleted from STUDENTBATCH), (select deleted from SUBJECT))"));
        assertTrue(screen.isFinishing());
    }

    private static void subjectRow(LinearLayout rows, int index, String name, String fee, int feeType) {
        CustomSubjectView row = (CustomSubjectView) rows.getChildAt(index);
        row.setSubjectName(name);
        row.setBatchFee(fee);
        row.setFeeType(feeType);
    }

    /** The subject, batch, teacher and student counts of the delete dialog. */
    private static String counts(Dialog dialog) {
        return dialogText(dialog, R.id.subjectCount) + " " + dialogText(dialog, R.id.batchCount) + " "
                + dialogText(dialog, R.id.teacherCount) + " " + dialogText(dialog, R.id.studentCount);
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens a time label's picker dialog, sets the time and presses Set. */
    private static void pickTime(View label, int hour, int minute) {
        label.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A batch of MATHEMATICS (class 10) on Mondays, with the seeded teacher at 40% and one student. */
    static void seedBatch() throws Exception {
        exec("insert into BATCH (no, batchCode, batchDescription, subjectCode, teacherCode, createdBy, centerCode, sTime, eTime)"
                + " values (1, 'B000001', 'CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - M', 'S000001', 'T000001', ?, '000', '04:00 PM', '05:00 PM')", PHONE);
        exec("insert into BATCHDAYS (no, bDayCode, batchCode, day, sTime, eTime) values (1, 'D000001', 'B000001', 'Monday', '04:00 PM', '05:00 PM')");
        exec("insert into TEACHERBATCH (teacherCode, batchCode, deleted, percentage, centerCode, joiningDate, lastPaid)"
                + " values ('T000001', 'B000001', 0, 40, '000', '2024-01-01', '2024-01-01')");
        exec("insert into STUDENT (no, studentCode, studentName, fatherName, sPhoneNo, fPhoneNo, imagePath, className, centerCode, classCode)"
                + " values (1, 'SS000001', 'Asha Demo', 'Ravi Demo', '5550000201', '5550000202', '', 'CLASS 10', '000', '000001')");
        exec("insert into STUDENTBATCH (studentCode, batchCode, fee, batchFee, discount, balance, feeType, nextPaymentDate, centerCode, joiningDate, paidTill)"
                + " values ('SS000001', 'B000001', 900, 1000, 100, 0, 0, '2024-01-16', '000', '2024-01-01', '2024-01-01')");
    }
}
