/*
 * Drives the Information drill-down and the Today's Attendance screen through their list views
 * against a freshly reset, signed-in database that holds one seeded batch. Each tap clicks a list
 * row and waits for the next level to load. The same list then shows class, subject, batch and
 * student rows in turn. The tests read text straight from views the adapters draw, and from the
 * latest alert dialog's title when a load fails. Attendance rows are written as JSON beside a
 * date, and the screen must count only the row that falls on today.
 */
package com.lanvavik.demoAdmin;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.Attendance.AttendanceRecord;
import com.lanvavik.demoAdmin.Information.InformationScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Others -> Information (the drill-down) and Others -> Today's Attendance. */
@RunWith(RobolectricTestRunner.class)
public class InformationAttendanceTest {

    @Before
    public void signedIn() throws Exception {
        // Each test starts from the same reset data, so the names, phones and fees asserted below
        // all come from seedBatch.
        resetDatabase();
        signIn();
        ClassSubjectBatchTest.seedBatch();
    }

    @Test
    public void informationDrillsDownToTheStudentsBatches() {
        // The drill-down stays inside this one activity, so each tap at position 0 refills the
        // same list with the next level: class, then subject, then batch, then student.
        InformationScreen screen = start(InformationScreen.class);
        assertEquals("CLASS 10", ((TextView) tap(screen, 0)).getText().toString());
        assertEquals("MATHEMATICS", ((TextView) tap(screen, 0)).getText().toString());
        assertEquals("CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - M", ((TextView) tap(screen, 0)).getText().toString());
        View student = tap(screen, 0);
        assertEquals("Asha Demo 2024-01-01", text(student, R.id.studentName) + " " + text(student, R.id.paidTill));
        // The student's own fields are read from the whole window rather than from a list row.
        View root = screen.getWindow().getDecorView();
        assertEquals("Asha Demo 5550000201 Ravi Demo 5550000202", text(root, R.id.studentName) + " " + text(root, R.id.phoneNo)
                + " " + text(root, R.id.fatherName) + " " + text(root, R.id.fatherPhoneNo));
        // After the student tap, row 0 of the list belongs to that student's batches and carries
        // the subject, the fee and the batch fee.
        View batch = row(screen, 0);
        assertEquals("MATHEMATICS fee 900 batch fee 1000", text(batch, R.id.subjectName) + " fee " + text(batch, R.id.fee)
                + " batch fee " + text(batch, R.id.batchFee));
    }

    @Test
    public void upOnTheClassListClosesInformationAfterGoingBack() {
        InformationScreen screen = start(InformationScreen.class);
        tap(screen, 0);
        // Back returns from the subject list to the class list, so Up from there has no level left
        // to undo and must finish the activity.
        screen.onBackPressed();
        idle();
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void informationShowsLoadErrors() throws Exception {
        InformationScreen screen = start(InformationScreen.class);
        for (int step = 0; step < 3; step++) tap(screen, 0);     // class, subject, batch
        // The list has reached the student level, so dropping SUBJECT makes the next tap's load
        // fail and show a dialog titled "Error".
        exec("drop table SUBJECT");
        tap(screen, 0);
        assertEquals("Error", title());

        exec("drop table CLASS");
        // A fresh screen fails on its very first load of classes, and its title puts a message
        // after "Error : ".
        start(InformationScreen.class);
        assertTrue(title(), title().startsWith("Error : "));
    }

    @Test
    public void todaysAttendanceListsTodaysRowsAndTheirStudents() throws Exception {
        String json = "{\"allAttendance\":{\"1\":{\"studentCode\":\"SS000001\",\"studentName\":\"Asha Demo\",\"attedance\":1},"
                + "\"2\":{\"studentCode\":\"SS000002\",\"studentName\":\"Vikram Demo\",\"attedance\":0}},\"date\":\"today\"}";
        // As the attendance app writes it: the day before, and today by the app's own clock rule.
        exec("insert into ATTENDANCE (attendanceDate, batchCode, attendance) values (date(addtime(now(), '-11:29:55')), 'B000001', '{}')");
        // -11:29:55 is 12:30:05 less 24 hours, so the two rows are exactly one day apart on the
        // shifted clock and land on consecutive dates whenever the test runs; only the JSON row
        // should count as today.
        exec("insert into ATTENDANCE (attendanceDate, batchCode, attendance) values (date(addtime(now(), '12:30:05')), 'B000001', ?)", json);
        AttendanceRecord screen = start(AttendanceRecord.class);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The batch row's text ends in a newline, and tapping it lists the students taken from the
        // JSON row.
        assertEquals("CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - M\n", ((TextView) tap(screen, 0)).getText().toString());
        assertEquals("SS000001 Asha Demo present", student(row(screen, 0)));
        assertEquals("SS000002 Vikram Demo absent", student(row(screen, 1)));
    }

    /** Taps a row of the shown list and lets the next screen load; answers the row as its adapter drew it. */
    private static View tap(Activity screen, int position) {
        View row = row(screen, position);
        ((ListView) screen.findViewById(R.id.list)).performItemClick(row, position, 0);
        // Waits for the load the click starts, so the caller sees the next level; the returned
        // view is the row drawn before the click.
        idle();
        return row;
    }

    /** A row of the shown list, as its adapter draws it. */
    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list);
        // A null convert view makes the adapter draw a fresh row, so its text matches the
        // adapter's data at this moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String student(View row) {
        // Matches the drawable's resource id so an unexpected icon appears as "?" in the failed
        // assertion instead of throwing.
        int mark = shadowOf(((ImageView) row.findViewById(R.id.paid)).getDrawable()).getCreatedFromResId();
        return text(row, R.id.studentCode) + " " + text(row, R.id.studentName) + " "
                + (mark == R.drawable.green_double_tick ? "present" : mark == R.drawable.close_red ? "absent" : "?");
    }
}
