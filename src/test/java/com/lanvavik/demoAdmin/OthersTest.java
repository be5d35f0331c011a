/*
 * Exercises the "Others" screens against a reset, signed-in database: cancelling one batch's
 * classes or all classes, approving a teacher's cancel request, adding and deleting banners, and
 * listing absent students to call. Each test seeds the rows it needs, drives the screen through
 * its views and dialogs, and then checks the rows that were written with concat_ws queries joined
 * by '|'. Image services are started before every test, and the banner tests point the upload
 * folder at a temporary directory through a system property. Writes that happen in the background
 * are awaited with waitUntil; the rest rely on idle after a click.
 */
package com.lanvavik.demoAdmin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.Others.CallingScreenSetup.CallingScreen;
import com.lanvavik.demoAdmin.Others.CancelClassBatchScreen;
import com.lanvavik.demoAdmin.Others.CancleClassRequest;
import com.lanvavik.demoAdmin.Others.CancleClassScreen;
import com.lanvavik.demoAdmin.Others.ManageBanner;
import com.lanvavik.demoAdmin.Others.cancelClassBatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "Others" drawer group: cancelling classes, cancel requests, banners and absent students. */
@RunWith(RobolectricTestRunner.class)
public class OthersTest {
    /**
     * Taken from the test machine's clock and compared with dates the screens store, so it assumes
     * the database and the device agree on the day.
     */
    static final String TODAY = LocalDate.now().toString();
    /**
     * It is longer than the 20 characters the cancel screens require, so it is accepted.
     */
    static final String MESSAGE = "No classes tomorrow, the centre is closed";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        // The banner tests upload through these services; the other tests do not use them.
        startImageServices();
    }

    @Test
    public void cancelBatchClassWritesTheNotification() throws Exception {
        // Seeds the batch and one enrolled student, so the picker has a class, a subject and a
        // batch to choose.
        exec("insert into BATCH (no, batchCode, batchDescription, subjectCode, centerCode) values (1, 'B000001', 'MATHS MORNING', 'S000001', '000')");
        exec("insert into STUDENT (no, studentCode, studentName, sPhoneNo) values (1, 'ST1', 'Asha', '5550000301')");
        exec("insert into STUDENTBATCH (studentCode, batchCode) values ('ST1', 'B000001')");
        cancelClassBatch picker = start(cancelClassBatch.class);
        for (int step = 0; step < 3; step++) {           // class, subject, batch
            ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
            idle();
        }
        Intent next = shadowOf(picker).getNextStartedActivity();
        CancelClassBatchScreen screen = start(CancelClassBatchScreen.class, next);
        type(screen, R.id.msg, MESSAGE);
        ((CheckBox) screen.findViewById(R.id.sentToStudent)).setChecked(true);
        click(screen.getWindow().getDecorView(), R.id.submit);
        // Type 2 is the notification kind this screen writes; createdby is the signed-in admin's
        // name.
        assertEquals("2|B000001|" + MESSAGE + "|Demo Admin|" + TODAY,
                query("select concat_ws('|', notificationType, batchCode, message, createdby, createdon) from NOTIFICATION"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelAllClassesWritesTheCancelRow() throws Exception {
        CancleClassScreen screen = start(CancleClassScreen.class);
        type(screen, R.id.msg, MESSAGE);
        ((CheckBox) screen.findViewById(R.id.sentToStudent)).setChecked(true);
        click(screen.getWindow().getDecorView(), R.id.submit);
        // With no teacher or batch chosen, the all-classes cancel stores "NA" in those columns and
        // leaves the row unapproved (0).
        assertEquals("NA|NA|" + MESSAGE + "|" + TODAY + "|NA|0",
                query("select concat_ws('|', teacherId, teacherName, message, date, batchCode, approved) from CANCLECLASS"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shortCancelMessagesAreRefused() throws Exception {
        CancleClassScreen all = start(CancleClassScreen.class);
        // "Too short to send" has 17 characters, below the 20-character minimum.
        type(all, R.id.msg, "Too short to send");
        click(all.getWindow().getDecorView(), R.id.submit);
        // The all-classes screen marks the field with an error, while the batch screen below shows
        // a toast instead.
        assertNotNull(((android.widget.EditText) all.findViewById(R.id.msg)).getError());
        CancelClassBatchScreen batch = start(CancelClassBatchScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), CancelClassBatchScreen.class).putExtra("batch code", "B000001"));
        type(batch, R.id.msg, "Too short to send");
        click(batch.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please Enter Atleast 20 character Long Message", ShadowToast.getTextOfLatestToast());
        // Neither refusal may write a row.
        assertEquals("0", query("select count(*) from CANCLECLASS"));
        assertEquals("0", query("select count(*) from NOTIFICATION"));
    }

    @Test
    public void approvingARequestMarksItAndWritesItsNotification() throws Exception {
        // The teacher's program writes the CANCLECLASS row and its request under the same no.
        exec("insert into CANCLECLASS (no, teacherId, teacherName, message, date, batchCode) values (7, 'T000001', 'Demo Teacher', ?, ?, 'B000001')", MESSAGE, TODAY);
        // The shared no 7 is what links the request to the CANCLECLASS row that approval also
        // updates.
        exec("insert into CANCELCLASSREQUEST (no, message, teacher, sendString, createdOn) values (7, ?, 'Demo Teacher', '5550000301', ?)", MESSAGE, TODAY);
        // A 2020 request, which the list must leave out, so the list shows one row.
        exec("insert into CANCELCLASSREQUEST (no, message, teacher, sendString, createdOn) values (8, 'Old request', 'Demo Teacher', '5550000301', '2020-01-01')");
        CancleClassRequest screen = start(CancleClassRequest.class);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Demo Teacher : \n" + MESSAGE, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Approval goes through a confirm dialog, so the test clicks its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("1|Demo Admin", query("select concat_ws('|', approved, approvedBy) from CANCELCLASSREQUEST where no = 7"));
        assertEquals("1", query("select approved from CANCLECLASS where no = 7"));
        // The notification carries the teacher as creator and has both createdon and auxDate set
        // to today.
        assertEquals("2|B000001|" + MESSAGE + "|Demo Teacher|" + TODAY + "|" + TODAY,
                query("select concat_ws('|', notificationType, batchCode, message, createdby, createdon, auxDate) from NOTIFICATION"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void approvingARequestWithoutItsCancelRowIsRolledBack() throws Exception {
        // No CANCLECLASS row has no 9, so approval cannot complete; the request must stay
        // unapproved and no notification may remain.
        exec("insert into CANCELCLASSREQUEST (no, message, teacher, sendString, createdOn) values (9, ?, 'Demo Teacher', '5550000301', ?)", MESSAGE, TODAY);
        CancleClassRequest screen = start(CancleClassRequest.class);
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("0", query("select approved from CANCELCLASSREQUEST where no = 9"));
        assertEquals("0", query("select count(*) from NOTIFICATION"));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // On failure the screen stays open, showing the error, so the admin can retry.
        assertFalse(screen.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Swaps in credentials that hold a wrong password, so the next approval cannot reach the
        // database.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertTrue("a lost server is shown", ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void addingABannerUploadsItAndWritesItsRow() throws Exception {
        // The image host writes uploads under this folder, which lets the test read the stored
        // file back.
        System.setProperty("cloudinary.dir", folder.newFolder("host").getPath());
        File image = folder.newFile("banner.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        ManageBanner screen = start(ManageBanner.class);
        click(pickFromGallery(screen, R.id.add, image).getWindow().getDecorView(), R.id.dialogSubmit);
        // The upload runs off the main thread, so the test polls until the list shows the new
        // banner.
        waitUntil(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount() == 1);
        String url = query("select imagePath from BANNER");
        assertTrue(url, url.startsWith("file:") && url.contains("/host/demo_images/"));
        // The stored URL is a file: URI, so its path leads to the uploaded copy, which must hold
        // the same three bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
        assertEquals(TODAY, query("select uploadDate from BANNER"));
    }

    @Test
    public void aFailedBannerUploadIsShown() throws Exception {
        System.setProperty("cloudinary.dir", folder.newFolder("host").getPath());
        File image = folder.newFile("banner.jpg");
        ManageBanner screen = start(ManageBanner.class);
        android.app.Dialog picker = pickFromGallery(screen, R.id.add, image);
        // Deleting the image after it was picked but before submit makes the upload fail.
        assertTrue(image.delete());
        click(picker.getWindow().getDecorView(), R.id.dialogSubmit);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // No progress dialog may still be showing after the failure.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof android.app.ProgressDialog) assertFalse(shown.isShowing());
        assertEquals("0", query("select count(*) from BANNER"));
    }

    @Test
    public void longPressDeletesABanner() throws Exception {
        exec("insert into BANNER (no, imagePath, uploadDate) values (4, 'file:///tmp/a.jpg', ?), (5, 'file:///tmp/b.jpg', ?)", TODAY, TODAY);
        ManageBanner screen = start(ManageBanner.class);
        ListView list = screen.findViewById(R.id.list);
        // Position 1 is expected to be banner 5, since only banner 4 remains after the confirm.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("4", query("select group_concat(no) from BANNER"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void absentStudentsAreListedByDayAndDialled() throws Exception {
        String twoDaysAgo = LocalDate.now().minusDays(2).toString();
        String call = "insert into CALLINGLIST (studentCode, studentName, date, studentPhone, fatherPhone, batchDescription, teacherName) values (?, ?, ?, ?, ?, 'MATHS MORNING', 'Demo Teacher')";
        exec(call, "ST1", "Asha", TODAY, "5550000301", "5550000302");
        exec(call, "ST2", "Vikram", TODAY, "5550000303", "5550000304");
        exec(call, "ST3", "Ravi", twoDaysAgo, "5550000305", "5550000306");
        // A week-old entry, which the screen must not list.
        exec(call, "ST4", "Old", LocalDate.now().minusDays(7).toString(), "5550000307", "5550000308");
        CallingScreen screen = start(CallingScreen.class);
        ListView list = screen.findViewById(R.id.list);
        // 5 rows is two date headers plus three students: today's header, Asha and Vikram, then
        // the header two days back, then Ravi.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(TODAY, text(list.getAdapter().getView(0, null, list), R.id.data));
        assertEquals(twoDaysAgo, text(list.getAdapter().getView(3, null, list), R.id.data));
        View ravi = list.getAdapter().getView(4, null, list);
        assertEquals("Ravi", text(ravi, R.id.studentName));
        ravi.findViewById(R.id.callParent).performClick();
        // The parent button dials fatherPhone and the student button dials studentPhone.
        assertEquals("tel:5550000306", dialled(screen));
        ravi.findViewById(R.id.callStudent).performClick();
        assertEquals("tel:5550000305", dialled(screen));
    }

    private static String dialled(Activity screen) {
        // Neither call button places a call; each starts an ACTION_DIAL activity whose data is the
        // tel: URI.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }
}
