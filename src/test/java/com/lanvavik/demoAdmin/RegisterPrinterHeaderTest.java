package com.lanvavik.demoAdmin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Activity.About.AboutTeacher;
import com.lanvavik.demoAdmin.Activity.Student.AddStudent;
import com.lanvavik.demoAdmin.Others.PrinterManagement;
import com.lanvavik.demoAdmin.Others.ReceiptHeader;
import com.lanvavik.demoAdmin.Register.RegisterDetails;
import com.lanvavik.demoAdmin.Register.RegisterList;
import com.lanvavik.demoAdmin.Util.Constants;
import com.lanvavik.demoAdmin.Util.PrinterClass;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import printer.NetworkPrinter;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registered students, printer management, the receipt header and the teachers' about screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPrinterHeaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
    }

    private RegisterDetails openFirstRegistration() {
        RegisterList list = start(RegisterList.class);
        ListView rows = list.findViewById(R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Asha Demo", text(rows.getAdapter().getView(0, null, rows), R.id.studentName));
        rows.performItemClick(null, 0, 0);
        return start(RegisterDetails.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void registrationIsListedAndDeletedFromItsDetail() throws Exception {
        RegisterDetails details = openFirstRegistration();
        assertEquals("5550000201", text(details.getWindow().getDecorView(), R.id.studentPhoneNo));
        click(details.getWindow().getDecorView(), R.id.delete);
        assertEquals("1", query("select deleted from demo_register.register where studentName = 'Asha Demo'"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void registrationOpensAddStudentWithIt() {
        RegisterDetails details = openFirstRegistration();
        click(details.getWindow().getDecorView(), R.id.submit);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(AddStudent.class.getName(), next.getComponent().getClassName());
        AddStudent add = start(AddStudent.class, next);
        assertEquals("Asha Demo", text(add.getWindow().getDecorView(), R.id.studentName));
        assertEquals("5550000202", text(add.getWindow().getDecorView(), R.id.fatherPhoneNo));
        assertEquals("demo_register", next.getStringExtra("db"));
    }

    @Test
    public void registrationListEndsItsConnection() throws Exception {
        openFirstRegistration();
        waitUntil(() -> "0".equals(query("select count(*) from information_schema.processlist where db = 'demo_register'")));
    }

    @Test
    public void registrationListShowsAWrongPassword() throws Exception {
        openFirstRegistration();
        File settings = folder.newFile("firebase.json");
        Files.write(settings.toPath(), ("{\"register\": {\"host\": \"127.0.0.1\", \"user\": \"demo\", \"pass\": \"wrong\","
                + " \"database\": \"demo_register\"}}").getBytes());
        System.setProperty("firebase.data", settings.getPath());
        try {
            start(RegisterList.class);
        } finally {
            System.clearProperty("firebase.data");
        }
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("Access denied"));
    }

    @Test
    public void printerSettingsAreSavedAndTestAndCutPrint() throws Exception {
        NetworkPrinter printer = new NetworkPrinter(9100);
        try {
            PrinterManagement screen = start(PrinterManagement.class);
            type(screen, R.id.ipAddress, "127.0.0.1");
            type(screen, R.id.printCount, "2");
            screen.<android.widget.CheckBox>findViewById(R.id.autoCut).setChecked(false);
            click(screen.getWindow().getDecorView(), R.id.test);
            waitUntil(() -> printer.received().contains("Test Printing"));
            assertFalse(printer.received().contains("\u001dV"));
            click(screen.getWindow().getDecorView(), R.id.cut);
            waitUntil(() -> printer.received().contains("\u001b@\u001dV\u0001"));
            click(screen.getWindow().getDecorView(), R.id.save);
            SharedPreferences saved = screen.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
            assertEquals("127.0.0.1", saved.getString("ip address", null));
            assertEquals(2, saved.getInt("count", 0));
            assertFalse(saved.getBoolean("autoCut", true));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void receiptHeaderIsSavedShownAgainAndPrinted() throws Exception {
        ReceiptHeader screen = start(ReceiptHeader.class);
        assertEquals("DEMO COACHING CENTRE", text(screen.getWindow().getDecorView(), R.id.header1));
        for (int i = 1; i <= 5; i++)
            type(screen, new int[]{R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5}[i - 1], "LINE " + i);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("LINE 5", query("select header5 from HEADER"));
        assertEquals("LINE 3", text(start(ReceiptHeader.class).getWindow().getDecorView(), R.id.header3));

        ReceiptHeader tooLong = start(ReceiptHeader.class);
        type(tooLong, R.id.header1, new String(new char[101]).replace('\0', 'X'));
        click(tooLong.getWindow().getDecorView(), R.id.submit);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("LINE 1", query("select header1 from HEADER"));

        signIn();
        NetworkPrinter printer = new NetworkPrinter(9100);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    .edit().putString("ip address", "127.0.0.1").commit();
            new PrinterClass().print(RuntimeEnvironment.getApplication(), "RECEIPT BODY");
            waitUntil(() -> printer.received().contains("RECEIPT BODY"));
            assertTrue(printer.received().contains("LINE 1"));
            assertTrue(printer.received().contains("LINE 5"));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void aboutTeacherListsTheTeachersMarkedForIt() throws Exception {
        exec("update TEACHER set aboutAvail = 1, qualification = 'M.Sc. Mathematics' where teacherCode = 'T000001'");
        exec("insert into TEACHER (no, teacherCode, teacherName, aboutAvail, qualification) values (2, 'T000002', 'Hidden', 0, 'B.A.')");
        AboutTeacher about = start(AboutTeacher.class);
        ListView list = about.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("M.Sc. Mathematics", text(list.getAdapter().getView(0, null, list), R.id.teacherQualification));
    }
}
