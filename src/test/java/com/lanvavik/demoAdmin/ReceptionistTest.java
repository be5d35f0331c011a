/*
 * Checks the receptionist screens against a reset, signed-in database. Adding a receptionist
 * writes two rows: a login row in the shared demo_login database and a RECEPTIONINFO row in the
 * centre's database. Removing one deletes both rows. The licence date is copied into Session
 * before each test, because the tests start the screens directly.
 */
package com.lanvavik.demoAdmin;

import android.widget.EditText;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Activity.Reception.AddReception;
import com.lanvavik.demoAdmin.Activity.Reception.UpdateReception;
import com.lanvavik.demoAdmin.Session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Receptionists: add one, list them and remove one. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionistTest {

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        // Login keeps the signed-in admin's licence date, which AddReception gives the new login.
        Session.TILL = query("select till from demo_login.successpointLogin where userName = ?", PHONE);
    }

    @Test
    public void addReceptionistWritesLoginAndInfo() throws Exception {
        AddReception screen = start(AddReception.class);
        type(screen, R.id.userName, "Kavya Shah");
        type(screen, R.id.phoneNo, "5550000301");
        click(screen.getWindow().getDecorView(), R.id.submit);
        // userType 1 marks a receptionist; the login points at the admin's database and centre
        // code, with deleted set to 0.
        assertEquals("1|demo_center|000|0|2020-01-01", query("select concat(userType,'|',db,'|',centerCode,'|',deleted,'|',till) "
                + "from demo_login.successpointLogin where userName = '5550000301'"));
        assertEquals("Kavya Shah", query("select userName from RECEPTIONINFO where phoneNo = '5550000301'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addReceptionistRefusesWrongPhone() throws Exception {
        AddReception screen = start(AddReception.class);
        type(screen, R.id.userName, "Kavya Shah");
        // Nine digits, one short of a phone number, so the screen sets an error on the field and
        // writes nothing.
        type(screen, R.id.phoneNo, "555000030");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertNotNull(((EditText) screen.findViewById(R.id.phoneNo)).getError());
        assertEquals("0", query("select count(*) from RECEPTIONINFO where phoneNo = '555000030'"));
    }

    @Test
    public void receptionistsAreListedAndOneRemoved() throws Exception {
        exec("insert into demo_login.successpointLogin (userName,password,db,userType,centerCode,deleted) values ('5550000301','1234','demo_center',1,'000',0)");
        exec("insert into RECEPTIONINFO (phoneNo,userName) values ('5550000301','Kavya Shah')");
        UpdateReception screen = start(UpdateReception.class);
        ListView list = screen.findViewById(R.id.list);
        // Two receptionists: one from the reset data and the one inserted here, which is at
        // position 1 and shown as "name\nphone".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kavya Shah\n5550000301", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        // Removal asks for confirmation first, then deletes both the RECEPTIONINFO row and the
        // login row, and leaves the other receptionist alone.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("0", query("select count(*) from RECEPTIONINFO where phoneNo = '5550000301'"));
        assertEquals("0", query("select count(*) from demo_login.successpointLogin where userName = '5550000301'"));
        assertEquals("1", query("select count(*) from RECEPTIONINFO"));
        assertTrue(screen.isFinishing());
    }
}
