/*
 * Robolectric tests for the enquiry screens against a database that is reset and signed in before
 * each test. Helpers insert numbered enquiries and read list rows. Row counts leave out the
 * load-more footer. The connection is broken in two ways. dropConnection closes the app's kept
 * connection after switching to a wrong password. noConnection clears the kept connection field
 * through reflection, so no connection exists at all. The tests cover adding an enquiry, paging,
 * deleting checked rows, recovering after a failed delete, and dialling from a row.
 */
package com.lanvavik.demoAdmin;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvavik.demoAdmin.Activity.Student.AddEnquiry;
import com.lanvavik.demoAdmin.Activity.Student.StudentEnquiry;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.ServerConnection.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.sql.Connection;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Enquiries: add one for a teacher, pages of 10 with "load more", delete several, dial. */
@RunWith(RobolectricTestRunner.class)
public class StudentEnquiryTest {

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
    }

    /**
     * Phones are "55500005" plus 10 + i, so i = 1 ends in 11 and i = 12 ends in 22. They stay ten
     * digits only while count is at most 89.
     */
    private static void enquiries(int count) throws Exception {
        for (int i = 1; i <= count; i++)
            exec("insert into ENQUIRY (studentName,enquiry,phoneNo,centerCode,createdby) values (?,?,?,'000','Demo Admin')",
                    "Student " + i, "Enquiry " + i, "55500005" + (10 + i));
    }

    private static ListView list(StudentEnquiry screen) {
        return screen.findViewById(R.id.list);
    }

    private static View row(StudentEnquiry screen, int position) {
        // Has the adapter build a fresh view for the position instead of reading a ListView child,
        // so rows that are not laid out can be checked too.
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    private static int rows(StudentEnquiry screen) {
        // Once a ListView has footer views, the adapter it returns counts them as items, so they
        // are subtracted.
        return list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount();
    }

    /** The network drops: the app's kept connection closes and no new one opens. */
    private static void dropConnection() throws Exception {
        // The connection is kept before the password is made wrong; the other way round,
        // getConnection here would fail.
        Connection kept = Database.getConnection();
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        kept.close();
    }

    /** No network from a new process's start: no kept connection, and no new one opens. */
    private static void noConnection() throws Exception {
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        // Sets Database's private static connection field to null. With the wrong password already
        // set, the next getConnection has nothing kept and cannot open a new connection.
        Field kept = Database.class.getDeclaredField("connection");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    private static void fillEnquiry(AddEnquiry add, String phone) {
        type(add, R.id.studentName, "Kiran Rao");
        type(add, R.id.phoneNo, phone);
        type(add, R.id.enquiry, "Maths batch timings");
    }

    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void addEnquiryWithoutConnectionShowsTheError() throws Exception {
        AddEnquiry add = start(AddEnquiry.class);
        // The form loads and is filled while the connection works, so only the submit meets the
        // failure.
        fillEnquiry(add, "5550000501");
        noConnection();
        add.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Error", latestDialogTitle());
        assertFalse(add.isFinishing());

        // Started with no connection at all, the screen shows an "Error : " dialog with detail and
        // keeps submit disabled.
        add = start(AddEnquiry.class);
        assertTrue(latestDialogTitle().startsWith("Error : "));
        assertFalse(add.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void addEnquiryForATeacher() throws Exception {
        StudentEnquiry screen = start(StudentEnquiry.class);
        screen.findViewById(R.id.addEnquiry).performClick();
        // Starts AddEnquiry from the intent StudentEnquiry actually sent, so any extras it carries
        // are used.
        AddEnquiry add = start(AddEnquiry.class, shadowOf(screen).getNextStartedActivity());
        fillEnquiry(add, "5550000501");
        Spinner teachers = add.findViewById(R.id.teacherSpinner);
        assertEquals(2, teachers.getCount());
        // Picks the second of the two spinner entries before submitting.
        teachers.setSelection(1);
        add.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(add.isFinishing());
        // concat_ws joins the columns with '|', so one string compares the whole stored row.
        assertEquals("Kiran Rao|Maths batch timings|5550000501|000|Demo Admin",
                query("select concat_ws('|',studentName,enquiry,phoneNo,centerCode,createdby) from ENQUIRY"));
    }

    @Test
    public void addEnquiryRefusesPhoneOfWrongLength() throws Exception {
        AddEnquiry add = start(AddEnquiry.class);
        // Nine digits: no row is written and the screen stays open.
        fillEnquiry(add, "555000050");
        add.findViewById(R.id.submit).performClick();
        idle();
        assertEquals("0", query("select count(*) from ENQUIRY"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void enquiriesListTenAPageWithLoadMore() throws Exception {
        // Twelve enquiries make one page of ten and leave two for load more.
        enquiries(12);
        StudentEnquiry screen = start(StudentEnquiry.class);
        assertEquals(10, rows(screen));
        View loadMore = screen.findViewById(R.id.loadMore);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        idle();
        assertEquals(12, rows(screen));
        // After both remaining rows arrive nothing is left to load, so the button hides. Position
        // 11 being Student 12 shows the second page is appended after the first.
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals("Student 12", text(row(screen, 11), R.id.studentName));
    }

    @Test
    public void selectedEnquiriesAreDeleted() throws Exception {
        enquiries(3);
        StudentEnquiry screen = start(StudentEnquiry.class);
        // The long press on row 0 starts selection mode. Row 2 is then checked as well, and
        // afterwards only Student 2 remains.
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 0, 0);
        ((CheckBox) row(screen, 2).findViewById(R.id.delete)).setChecked(true);
        // Calls the menu handler directly with a RoboMenuItem carrying R.id.delete instead of
        // opening the options menu.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle();
        assertEquals("Student 2", query("select group_concat(studentName) from ENQUIRY"));
        assertEquals(1, rows(screen));
    }

    @Test
    public void aFailedDeleteLeavesTheNextDeleteWorking() throws Exception {
        enquiries(3);
        StudentEnquiry screen = start(StudentEnquiry.class);
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 0, 0);
        // The connection drops after the selection, so only the delete query fails.
        dropConnection();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle();
        assertEquals("Error", latestDialogTitle());
        // With the right password back, the retry needs a new connection and must succeed despite
        // the earlier failure.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "demo");
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 0, 0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle();
        // order by no lists the remaining names in insert order.
        assertEquals("Student 1,Student 3", query("select group_concat(studentName order by no) from ENQUIRY"));
    }

    @Test
    public void dialActionStartsTheDialer() throws Exception {
        enquiries(1);
        StudentEnquiry screen = start(StudentEnquiry.class);
        // For i = 1 the phone ends in 11, and the call button passes it in a tel: URI to
        // ACTION_DIAL.
        row(screen, 0).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550000511", dial.getDataString());
    }
}
