/*
 * Robolectric tests for the home screen after sign-in. They cover the drawer entries and header,
 * the info notice, logout, back confirmation, the bottom bar's three fragments, local log upload,
 * and the teacher and student search fragments hosted alone. Tests seed tables with exec and read
 * lists through their adapters. Where getCount() - 1 is used, the extra entry is a load-more
 * footer. DRAWER gives the expected activity class names, relative to the app package, group by
 * group in adapter order.
 */
package com.lanvavik.demoAdmin;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Util.Constants;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import com.lanvavik.demoAdmin.Activity.PendingFeeDetail;
import com.lanvavik.demoAdmin.Fragment.PendingFeeList;
import com.lanvavik.demoAdmin.Fragment.SearchStudent;
import com.lanvavik.demoAdmin.Fragment.SearchTeacher;
import com.lanvavik.demoAdmin.Fragment.ServerLog;
import com.lanvavik.demoAdmin.LogScreen;
import com.lanvavik.demoAdmin.Reports.TodayReport;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Util.LogFileAutoSync;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HomeScreen: the drawer, the notice, logout, back, and the bottom bar (today's report, pending fees, server log); the local logs. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Each inner array is one drawer group, in adapter order. Entries are class names with
     * com.lanvavik.demoAdmin. prepended when checked.
     */
    static final String[][] DRAWER = {
            {"Activity.Payment.StudentFeeHome", "Activity.Payment.TeacherPaymentList", "Activity.Payment.Expanses",
                    "Activity.Payment.StudentFeeRecordList", "Activity.Payment.TeacherPaymentReportList"},
            {"Activity.Class.AddClass", "Activity.Class.UpdateClass"},
            {"Activity.Subject.AddSubject", "Activity.Subject.UpdateSubject"},
            {"Activity.Batch.AddBatch", "Activity.Batch.UpdateBatch"},
            {"Activity.Teacher.AddTeacher", "Activity.Teacher.UpdateTeacher", "Activity.Teacher.PreTeacherInfo"},
            {"Activity.Student.AddStudent", "Activity.Student.UpdateStudent", "Activity.Student.StudentEnquiry",
                    "Activity.Student.DeletedStudentList", "Register.RegisterList"},
            {"Others.PrinterManagement", "Information.InformationScreen", "LogScreen", "Others.cancelClassBatch",
                    "Others.CancleClassScreen", "Others.ReceiptHeader", "Others.ManageBanner",
                    "Others.AddAboutTeacherList", "Others.CallingScreenSetup.CallingScreen",
                    "Others.CancleClassRequest", "Activity.Attendance.AttendanceRecord"},
            {"Activity.Reception.AddReception", "Activity.Reception.UpdateReception"}};

    /**
     * Started fresh in each setup after the database reset and sign-in.
     */
    HomeScreen home;

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        home = start(HomeScreen.class);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        ExpandableListView list = home.findViewById(R.id.exList);
        // Eight groups, matching DRAWER.length.
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        for (int group = 0; group < DRAWER.length; group++) {
            assertEquals(DRAWER[group].length, list.getExpandableListAdapter().getChildrenCount(group));
            for (int child = 0; child < DRAWER[group].length; child++) {
                // The group must be expanded before its children have flat positions.
                list.expandGroup(group);
                // The flat index counts group headers and expanded children, so it is recomputed
                // for each child.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                list.performItemClick(null, flat, 0);
                // nextScreen returns the class name of the next started activity. That also
                // consumes the activity, so each check sees only its own click.
                assertEquals("com.lanvavik.demoAdmin." + DRAWER[group][child], nextScreen(home));
            }
        }
        // The about and rate items are views found inside exList, not drawer children.
        click(home.findViewById(R.id.exList), R.id.aboutUs);
        assertEquals("com.lanvavik.demoAdmin.Activity.About.AboutUs", nextScreen(home));
        click(home.findViewById(R.id.exList), R.id.aboutTeacher);
        assertEquals("com.lanvavik.demoAdmin.Activity.About.AboutTeacher", nextScreen(home));
        click(home.findViewById(R.id.exList), R.id.aboutDeveloper);
        assertEquals("com.lanvavik.demoAdmin.Activity.About.AboutDeveloper", nextScreen(home));
        click(home.findViewById(R.id.exList), R.id.rateUs);
        // Rate-us opens a market URI rather than a named app screen.
        assertEquals("market://details?id=com.lanvavik.demoAdmin", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void headerShowsTheSignedInCentre() {
        assertEquals("Demo Coaching Centre", text(home.findViewById(R.id.exList), R.id.centerName));
        assertEquals(PHONE, text(home.findViewById(R.id.exList), R.id.phoneNo));
    }

    @Test
    public void infoShowsTheEvaluationNotice() {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        idle();
        String notice = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(notice.contains("No text messages will be send"));
    }

    @Test
    public void logoutClearsTheSavedSignIn() {
        // commit writes synchronously, so the saved sign-in is in place before logout.
        home.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("autologin", true).putString("phone", PHONE).putString("password", PASSWORD).commit();
        click(home.findViewById(R.id.exList), R.id.logout);
        assertFalse(home.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("autologin", true));
        // Logout empties the password instead of removing it.
        assertEquals("", home.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("password", null));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        home.onBackPressed();
        idle();
        // The first back press only shows a confirm dialog, and the screen finishes only after
        // confirm.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(home.isFinishing());
    }

    private Fragment show(int item) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_bar)).setSelectedItemId(item);
        // Runs the fragment transaction so the container holds the newly selected fragment.
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void bottomBarShowsReportPendingFeesAndLog() {
        // Today's report is the fragment shown on start.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TodayReport);
        assertTrue(show(R.id.pendingFee) instanceof PendingFeeList);
        assertTrue(show(R.id.logs) instanceof ServerLog);
        assertTrue(show(R.id.report) instanceof TodayReport);
    }

    @Test
    public void pendingFeesListOverdueBatchesAndTheirStudents() throws Exception {
        exec("insert into BATCH (no,batchCode,batchDescription,deleted) values (1,'B000001','Maths Morning',0),(2,'B000002','Physics',0)");
        exec("insert into STUDENT (no,studentCode,studentName) values (1,'SS000001','Asha'),(2,'SS000002','Ravi'),(3,'SS000003','Meena')");
        // Only rows with the 2026 dates count as pending. The 2100 rows for the third student,
        // including the only row of B000002, keep that student and that batch off the list.
        exec("insert into STUDENTBATCH (studentCode,batchCode,balance,paidTill,nextPaymentDate) values "
                + "('SS000001','B000001',500,'2026-01-01','2026-01-15'),('SS000002','B000001',0,'2026-01-01','2026-01-15'),"
                + "('SS000003','B000001',0,'2100-01-01','2100-01-15'),('SS000003','B000002',0,'2100-01-01','2100-01-15')");
        ListView list = show(R.id.pendingFee).getView().findViewById(R.id.list);
        // Footer views are subtracted to count batches only.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Maths Morning", text(list.getChildAt(0), R.id.batchDescription));
        assertEquals("2", text(list.getChildAt(0), R.id.numStudent));

        // The click must pass the batch code on to the detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("B000001", detail.getStringExtra("batch code"));
        PendingFeeDetail students = start(PendingFeeDetail.class, detail);
        ListView rows = students.findViewById(R.id.list);
        // Both students with 2026 dates appear on the detail screen, including the one with zero
        // balance.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Asha", text(rows.getChildAt(0), R.id.studentName));
    }

    @Test
    public void pendingFeesLoadTenBatchesAtATime() throws Exception {
        // Eleven batches is one more than a page of ten.
        for (int i = 1; i <= 11; i++) {
            exec("insert into BATCH (no,batchCode,batchDescription,deleted) values (?,?,?,0)", i, String.format("B%06d", i), "Batch " + i);
            exec("insert into STUDENTBATCH (studentCode,batchCode,balance,paidTill,nextPaymentDate) values "
                    + "('SS000001',?,0,'2026-01-01','2026-01-15')", String.format("B%06d", i));
        }
        ListView list = show(R.id.pendingFee).getView().findViewById(R.id.list);
        // The footer view is taken from the adapter once and checked again after loading.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(10, list.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadMore).getVisibility());
        click(footer, R.id.loadMore);
        assertEquals(11, list.getAdapter().getCount() - 1);
        assertEquals("Batch 11", text(list.getAdapter().getView(10, null, list), R.id.batchDescription));
        // Once the last page has loaded, both the load-more button and the progress bar are
        // hidden.
        assertEquals(View.GONE, footer.findViewById(R.id.loadMore).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void serverLogShowsTenANewestFirstAndLoadsMore() throws Exception {
        for (int i = 1; i <= 12; i++)
            exec("insert into logs (message,timing,createdby) values (?,?,?)", "entry " + i, "2026-12-01  10:00:00 AM", PHONE);
        ListView list = show(R.id.logs).getView().findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount() - 1);
        // Entry 12, the last inserted, comes first, and a page holds ten.
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("entry 12\n"));
        click(list, R.id.loadMore);
        assertEquals(12, list.getAdapter().getCount() - 1);
        // After loading more, the oldest entry is last at index 11.
        assertTrue(list.getAdapter().getItem(11).toString().endsWith("entry 1\n"));
    }

    @Test
    public void localLogsShowAndAreUploaded() throws Exception {
        LocalDatabaseConnection.InsertLog(home, "Subject added : Chemistry");
        // InsertLog writes the entry locally, and LogFileAutoSync uploads it with the signed-in
        // phone as createdby.
        new LogFileAutoSync(home).execute();
        idle();
        assertEquals(PHONE, query("select createdby from logs where message = ?", "Subject added : Chemistry"));
        LogScreen screen = start(LogScreen.class);
        ListView list = screen.findViewById(R.id.list);
        // The same entry stays visible on the local log screen.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Subject added : Chemistry"));
    }

    @Test
    public void teacherSearchClosesItsConnectionsHidesItsSpinnerAndShowsErrors() throws Exception {
        View search = host(new SearchTeacher()).getView();
        SearchView box = search.findViewById(R.id.searchView);
        // Baseline of open connections, taken before searching.
        int before = appConnections();
        box.setQuery("Demo Teacher", true);
        // Two submitted queries in a row must leave only the last result, one teacher matched by
        // phone.
        box.setQuery("5550000101", true);
        idle();
        assertEquals(1, ((ListView) search.findViewById(R.id.list)).getAdapter().getCount());
        // All connections the searches opened must be closed again.
        waitUntil(() -> appConnections() <= before);

        box.setQuery("Demo T", false);
        // Text changes that are not submitted must not leave the progress bar showing.
        box.setQuery("Demo", false);
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());

        // Dropping the table makes the next search fail, which must show an Error dialog.
        exec("drop table TEACHER");
        box.setQuery("Demo Teacher", true);
        idle();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void studentSearchHidesItsSpinnerAndShowsErrors() throws Exception {
        exec("insert into STUDENT (no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,className,deleted) "
                + "values (1,'SS000001','Asha Demo','Ravi Demo','5550000201','5550000202','CLASS 10',0)");
        View search = host(new SearchStudent()).getView();
        SearchView box = search.findViewById(R.id.searchView);
        box.setQuery("Asha", true);
        idle();
        box.setQuery("Asha D", false);
        box.setQuery("Ash", false);
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());

        exec("drop table STUDENT");
        box.setQuery("Asha", true);
        idle();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The search fragments on a screen of their own. */
    private static <F extends Fragment> F host(F fragment) {
        // A plain AppCompatActivity hosts the fragment outside HomeScreen. commitNow attaches it
        // synchronously, so getView works on return.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }
}
