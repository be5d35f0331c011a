package com.lanvavik.demoAdmin;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HomeScreen: the drawer, the bottom bar, the notice, logout and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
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
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        for (int group = 0; group < DRAWER.length; group++) {
            assertEquals(DRAWER[group].length, list.getExpandableListAdapter().getChildrenCount(group));
            for (int child = 0; child < DRAWER[group].length; child++) {
                list.expandGroup(group);
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                list.performItemClick(null, flat, 0);
                assertEquals("com.lanvavik.demoAdmin." + DRAWER[group][child], nextScreen(home));
            }
        }
        click(home.findViewById(R.id.exList), R.id.aboutUs);
        assertEquals("com.lanvavik.demoAdmin.Activity.About.AboutUs", nextScreen(home));
        click(home.findViewById(R.id.exList), R.id.aboutTeacher);
        assertEquals("com.lanvavik.demoAdmin.Activity.About.AboutTeacher", nextScreen(home));
        click(home.findViewById(R.id.exList), R.id.aboutDeveloper);
        assertEquals("com.lanvavik.demoAdmin.Activity.About.AboutDeveloper", nextScreen(home));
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
        home.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("autologin", true).putString("phone", PHONE).putString("password", PASSWORD).commit();
        click(home.findViewById(R.id.exList), R.id.logout);
        assertFalse(home.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("autologin", true));
        assertEquals("", home.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).getString("password", null));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        home.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(home.isFinishing());
    }
}
