/*
 * Robolectric tests that drive sign-in through the Login form, auto sign-in from stored
 * preferences, and centre selection in CenterChoice against a real database. submit fills and
 * sends the Login form. chooseCentre puts the static login credentials and table into the state
 * that rightPasswordMeetsTheExpiredLicence asserts after a correct password, then starts
 * CenterChoice with phone and password extras. Assertions read the latest dialog title or toast,
 * the static credential and session fields, and the screen that was started next. The tests expect
 * a correct password to stop at the "License Expire" dialog, so the centre tests reach
 * CenterChoice directly.
 */
package com.lanvavik.demoAdmin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.CenterChoice;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Activity.Login;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign in (Login), auto sign-in, and choosing a centre (CenterChoice). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        directTasks();
    }

    /**
     * Uses a fresh Login with the centre code "000", the code every seeded row uses. It clicks
     * submit through the window's decor view and returns the screen so callers can check what it
     * started.
     */
    private Login submit(String phone, String password) {
        Login login = start(Login.class);
        type(login, R.id.centerCode, "000");
        type(login, R.id.phoneNo, phone);
        type(login, R.id.pass, password);
        click(login.getWindow().getDecorView(), R.id.submit);
        return login;
    }

    /**
     * Reads the title from the dialog's own R.id.title view when its layout has one. Otherwise it
     * reads the title from the shadow of the latest AlertDialog, so both kinds of dialog these
     * screens show are covered.
     */
    private static String latestDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.title) != null ? ((TextView) dialog.findViewById(R.id.title)).getText().toString()
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void phoneMustHaveTenDigits() {
        // Nine digits is one short of the ten the toast asks for.
        submit("555000000", PASSWORD);
        assertEquals("Please enter 10 digit phone no", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() {
        submit(PHONE, "wrong-password");
        assertEquals("Wrong Credentials", latestDialogTitle());
    }

    @Test
    public void rightPasswordMeetsTheExpiredLicence() {
        // The database and login table set below show the credentials were accepted, yet the
        // licence dialog keeps Login from moving on.
        Login login = submit(PHONE, PASSWORD);
        assertEquals("License Expire", latestDialogTitle());
        assertEquals("demo_login", DatabaseCredentials.getDatabase());
        assertEquals("successpointLogin", LoginDatabase.loginTable);
        assertNull(nextScreen(login));
    }

    @Test
    public void autoSignInRunsTheSameChecks() {
        // commit writes the flag and the credentials before Login starts, so Login signs in on its
        // own without a submit click.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("autologin", true).putString("phone", PHONE).putString("password", PASSWORD).commit();
        // With no typed input, auto sign-in needs the centre code already in Session before Login
        // is built.
        Session.CENTERCODE = "000";
        Login login = start(Login.class);
        assertEquals("License Expire", latestDialogTitle());
        assertNull(nextScreen(login));
    }

    private CenterChoice chooseCentre() {
        // These are the credentials and table that a successful sign-in leaves set.
        DatabaseCredentials.setDatabaseCredentials("demo_login", "127.0.0.1", "demo", "demo");
        LoginDatabase.loginTable = "successpointLogin";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterChoice.class)
                .putExtra("phone", PHONE).putExtra("password", PASSWORD);
        return start(CenterChoice.class, intent);
    }

    @Test
    public void oneCentreSelectsItself() {
        // The account has one centre, so CenterChoice switches to that centre's database and opens
        // HomeScreen without a tap.
        CenterChoice choice = chooseCentre();
        assertEquals("demo_center", DatabaseCredentials.getDatabase());
        assertEquals(HomeScreen.class.getName(), nextScreen(choice));
        assertEquals(PHONE, Session.getSession().getPhoneNo());
    }

    @Test
    public void aFailedCentreQueryShowsTheError() throws Exception {
        DatabaseCredentials.setDatabaseCredentials("demo_login", "127.0.0.1", "demo", "demo");
        // The order matters: a connection is opened and kept with good credentials, then the
        // password is made wrong and the kept one is closed. CenterChoice then finds a closed
        // connection and cannot open a new one. Setting the wrong password first would make this
        // getConnection fail instead.
        Connection kept = Database.getConnection();
        DatabaseCredentials.setDatabaseCredentials("demo_login", "127.0.0.1", "demo", "wrong");
        kept.close();
        // Empties the static centre list so entries left in it cannot fill the screen and hide the
        // failed query.
        Session.allCenter.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterChoice.class)
                .putExtra("phone", PHONE).putExtra("password", PASSWORD);
        CenterChoice choice = start(CenterChoice.class, intent);
        assertEquals("Error", latestDialogTitle());
        assertNull(nextScreen(choice));
    }

    @Test
    public void twoCentresAreListedAndATapOpensTheChosenOne() throws Exception {
        // Copies the test account's managerInfo row with another centre name and database name, so
        // the same phone now has two centres.
        exec("insert into demo_login.managerInfo (phoneNo,userName,loginPassword,centerName,userImage,recoveryQuestion,"
                + "recoveryAnswer,add1,add2,add3,dbName) select phoneNo,userName,loginPassword,'Second Centre',userImage,"
                + "recoveryQuestion,recoveryAnswer,add1,add2,add3,'demo_second' from demo_login.managerInfo where phoneNo=?", PHONE);
        // Creates the second centre's database with just a HEADER row and gives the app's database
        // user access to it through the mysql client. A non-zero exit code fails the test at the
        // next line.
        Process root = new ProcessBuilder("mysql", "-e", "drop database if exists demo_second; create database demo_second;"
                + " create table demo_second.HEADER (header1 varchar(64),header2 varchar(64),header3 varchar(64),"
                + "header4 varchar(64),header5 varchar(64)); insert into demo_second.HEADER values ('Second','','','','');"
                + " grant all on demo_second.* to 'demo'@'127.0.0.1'").start();
        assertEquals(0, root.waitFor());
        CenterChoice choice = chooseCentre();
        ListView list = choice.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // With two centres nothing opens until one is tapped.
        assertNull(nextScreen(choice));
        // The list order is not fixed here, so the position is found by label: 0 if the first item
        // starts with "Second", otherwise 1.
        int second = list.getAdapter().getItem(0).toString().startsWith("Second") ? 0 : 1;
        list.performItemClick(null, second, 0);
        idle();
        // The tap switches to the chosen centre's database, loads its HEADER row into
        // Session.HEADER1 and passes the tapped position to HomeScreen as "index".
        assertEquals("demo_second", DatabaseCredentials.getDatabase());
        assertEquals("Second", Session.HEADER1);
        Intent home = shadowOf(choice).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals(second, home.getIntExtra("index", -1));
    }
}
