/*
 * Robolectric tests for the student screens against a database that signedIn resets, signs into
 * and seeds. The seed is a second subject, two batches, one active student enrolled in the first
 * batch, and that student's login row. openStudent opens UpdateStudent the way the drawer does: it
 * runs the StudentSearch that UpdateStudent launches for a result and feeds that result back.
 * Other helpers count list rows without footers, pick the error dialog out from progress dialogs,
 * and make new connections fail. Each test checks what a screen writes to STUDENT, STUDENTBATCH,
 * STUDENTFEE and the login tables, what it refuses, and how it reports failures.
 */
package com.lanvavik.demoAdmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvavik.demoAdmin.Activity.Student.AddStudent;
import com.lanvavik.demoAdmin.Activity.Student.DeletedStudentDetail;
import com.lanvavik.demoAdmin.Activity.Student.DeletedStudentList;
import com.lanvavik.demoAdmin.Activity.Student.StudentSearch;
import com.lanvavik.demoAdmin.Activity.Student.StudentTransaction;
import com.lanvavik.demoAdmin.Activity.Student.UpdateStudent;
import com.lanvavik.demoAdmin.Activity.Student.UpdateStudentAddBatch;
import com.lanvavik.demoAdmin.Activity.Student.UpdateStudentBatch;
import com.lanvavik.demoAdmin.Activity.Student.UpdateStudentUpdateBatch;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.Register.RegisterDetails;
import com.lanvavik.demoAdmin.Register.RegisterList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Students: add, details, batches, search, deleted students and transactions. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {
    /**
     * A fresh folder for each test holds the picked photo file; JUnit removes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        // The centre's subjects, batches and a student, as the class, batch and student screens write them.
        exec("insert into SUBJECT (no,subjectCode,subjectName,classCode,batchFee,feeType,centerCode) values (2,'S000002','PHYSICS','000001',800,1,'000')");
        exec("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,centerCode) values "
                + "(1,'B000001','MATHS MORNING','S000001','T000001','000'),(2,'B000002','PHYSICS EVENING','S000002','NA','000')");
        exec("insert into STUDENT (no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,imagePath,className,centerCode,classCode,studentCard) "
                + "values (1,'SS000001','Ravi Kumar','Mohan Kumar','5550000401','5550000402','','CLASS 10','000','000001','')");
        exec("insert into STUDENTBATCH (studentCode,batchCode,fee,batchFee,discount,centerCode,joiningDate,paidTill) "
                + "values ('SS000001','B000001',1000,1000,0,'000','2024-02-01','2024-02-01')");
        // userType 3 is the value that adding a student also writes, as asserted in
        // addStudentWithPhotoWritesStudentBatchAndLogin.
        exec("insert into demo_login.successpointLogin (userName,password,db,userType,centerCode) values ('SS000001','1234','demo_center',3,'000')");
        // The centre's student counter starts at 1 to match the one seeded student, so adding a
        // student makes it 2.
        exec("update demo_login.allstudent set count = 1");
    }

    private static void tap(Activity screen, int id) {
        // Idles after the click so the work the click starts is done before the test reads
        // results.
        screen.findViewById(id).performClick();
        idle();
    }

    /** A batch row (CustomStudentSubjectView) of AddStudent; addBtn puts new rows first. */
    private static View row(Activity screen, int index) {
        return ((LinearLayout) screen.findViewById(R.id.batchHolder)).getChildAt(index);
    }

    private File photo() throws Exception {
        startImageServices();
        // The tests only check the stored path, never the image, so three bytes are enough
        // content.
        File photo = temp.newFile("photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo;
    }

    /** Submits a search on StudentSearch and returns the screen with its list. */
    private static StudentSearch search(Intent intent, String text) {
        StudentSearch search = start(StudentSearch.class, intent);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(text, true);
        idle();
        return search;
    }

    /** UpdateStudent as the drawer opens it, with the student found through its StudentSearch. */
    private static UpdateStudent openStudent(String text) {
        UpdateStudent screen = start(UpdateStudent.class);
        // UpdateStudent starts StudentSearch for a result as soon as it opens. The test runs that
        // search itself, taps the first match and hands the result code and intent back through
        // receiveResult, as a real return would.
        ShadowActivity.IntentForResult searchIntent = shadowOf(screen).getNextStartedActivityForResult();
        StudentSearch search = search(searchIntent.intent, text);
        ((ListView) search.findViewById(R.id.list)).performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(searchIntent.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        return screen;
    }

    private static int rows(Activity screen) {
        // Footer views are subtracted because the adapter counts them as items.
        return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount()
                - ((ListView) screen.findViewById(R.id.list)).getFooterViewsCount();
    }

    /** The network drops: no new connection opens. */
    private static void dropConnection() {
        // No kept connection is closed here, so only code that needs a new connection fails.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
    }

    /** The latest dialog is the error dialog (progress dialogs are alert dialogs too). */
    private static boolean errorShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // String.valueOf turns a missing title into "null", which never equals "Error".
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog)
                && "Error".equals(String.valueOf(shadowOf((AlertDialog) latest).getTitle()));
    }

    /** A photo upload fails: its progress dialog closes and the error shows. */
    private static void expectUploadError() throws Exception {
        // Waits for the error dialog, then checks that no shown progress dialog is still open over
        // the screen.
        waitUntil(StudentTest::errorShown);
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    /** The student's and father's names and phones, as Add Student asks for them. */
    static void fillStudent(AddStudent screen) {
        type(screen, R.id.studentName, "Neha Sharma");
        type(screen, R.id.studentPhoneNo, "5550000301");
        type(screen, R.id.fatherName, "Anil Sharma");
        type(screen, R.id.fatherPhoneNo, "5550000302");
    }

    @Test
    public void failedPhotoUploadsShowTheError() throws Exception {
        AddStudent screen = start(AddStudent.class);
        fillStudent(screen);
        File photo = photo();
        pickFromGallery(screen, R.id.studentImage, photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSubmit).performClick();
        // The file is deleted after the photo is picked and confirmed, so the upload at submit
        // reads a missing file and fails. The test expects no student to be inserted, leaving only
        // the seeded one.
        assertTrue(photo.delete());
        tap(screen, R.id.submit);
        expectUploadError();
        assertEquals("1", query("select count(*) from STUDENT"));

        UpdateStudent update = openStudent("Ravi");
        // On UpdateStudent, confirming the same missing photo uploads at once. The failure leaves
        // the stored imagePath empty.
        pickFromGallery(update, R.id.studentImage, photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSubmit).performClick();
        expectUploadError();
        assertEquals("", query("select imagePath from STUDENT where studentCode='SS000001'"));
    }

    @Test
    public void addStudentWithPhotoWritesStudentBatchAndLogin() throws Exception {
        AddStudent screen = start(AddStudent.class);
        fillStudent(screen);
        type(screen, R.id.fees, "900");
        type(screen, R.id.discountReason, "sibling");
        // Adds a batch row, and subject 1 is chosen in it, giving the student a second batch.
        tap(screen, R.id.addBtn);
        ((Spinner) row(screen, 0).findViewById(R.id.subjectSpinner)).setSelection(1);
        idle();
        pickFromGallery(screen, R.id.studentImage, photo());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSubmit).performClick();

        tap(screen, R.id.submit);
        // The insert lands in the background after the upload, so the test polls until the second
        // student exists, then idles so the screen can react.
        waitUntil(() -> query("select count(*) from STUDENT").equals("2"));
        idle();
        // After saving, AddStudent starts itself again with a blank form.
        assertEquals(AddStudent.class.getName(), nextScreen(screen));
        assertEquals("Neha Sharma|Anil Sharma|5550000301|5550000302|CLASS 10|000001",
                query("select concat_ws('|',studentName,fatherName,sPhoneNo,fPhoneNo,className,classCode) from STUDENT where studentCode='SS000002'"));
        assertTrue(query("select imagePath from STUDENT where studentCode='SS000002'").startsWith("file:"));
        // A typed fee of 900 against a batch fee of 1000 gives a discount of 1000 − 900 = 100 with
        // the typed reason. The added batch has no typed fee, so it takes its subject's 800 with
        // no discount and a balance of 800.
        assertEquals("B000001|900|1000|100|sibling|0",
                query("select concat_ws('|',batchCode,fee,batchFee,discount,discountReason,balance) from STUDENTBATCH where studentCode='SS000002' and batchCode='B000001'"));
        assertEquals("800|800|0|800|1", query("select concat_ws('|',fee,batchFee,discount,balance,feeType) from STUDENTBATCH where studentCode='SS000002' and batchCode='B000002'"));
        assertEquals("3", query("select userType from demo_login.successpointLogin where userName='SS000002'"));
        assertEquals("2", query("select count from demo_login.allstudent where centerCode='000'"));
    }

    @Test
    public void addStudentRefusesMissingNamePhoneOfWrongLengthOrDiscountWithoutReason() throws Exception {
        AddStudent screen = start(AddStudent.class);
        type(screen, R.id.studentPhoneNo, "5550000301");
        type(screen, R.id.fatherName, "Anil Sharma");
        type(screen, R.id.fatherPhoneNo, "5550000302");
        // First refusal: the student name is missing.
        tap(screen, R.id.submit);
        type(screen, R.id.studentName, "Neha Sharma");
        // Second refusal: nine digits.
        type(screen, R.id.studentPhoneNo, "555000030");
        tap(screen, R.id.submit);
        type(screen, R.id.studentPhoneNo, "5550000301");
        // Third refusal: 900 below the batch fee implies a discount, and no reason is given.
        type(screen, R.id.fees, "900");
        tap(screen, R.id.submit);
        assertEquals("1", query("select count(*) from STUDENT"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addStudentFromRegistrationFillsFormAndMarksItConverted() throws Exception {
        RegisterList list = start(RegisterList.class);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Follows the real path: the first registration is tapped, its details are submitted, and
        // AddStudent opens with the intent that RegisterDetails sent.
        RegisterDetails details = start(RegisterDetails.class, shadowOf(list).getNextStartedActivity());
        tap(details, R.id.submit);
        AddStudent screen = start(AddStudent.class, shadowOf(details).getNextStartedActivity());
        assertEquals("Asha Demo", text(screen.findViewById(R.id.studentName).getRootView(), R.id.studentName));
        assertEquals("5550000202", text(screen.findViewById(R.id.fatherPhoneNo).getRootView(), R.id.fatherPhoneNo));

        // Submitting the prefilled form saves the student under an SR code and sets the
        // registration's deleted value to 2.
        tap(screen, R.id.submit);
        assertEquals("Asha Demo|Ravi Demo", query("select concat_ws('|',studentName,fatherName) from STUDENT where studentCode='SR000002'"));
        assertEquals("2", query("select deleted from demo_register.register where studentName='Asha Demo'"));
    }

    @Test
    public void studentSearchListsMatchesFromTextOrMicAndReturnsTheTappedOne() throws Exception {
        exec("insert into STUDENT (no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,className,centerCode,classCode) "
                + "values (2,'SS000002','Neha Sharma','Anil Sharma','5550000301','5550000302','CLASS 10','000','000001')");
        StudentSearch search = search(new Intent(RuntimeEnvironment.getApplication(), StudentSearch.class), "Sharma");
        // Only the added student matches "Sharma".
        assertEquals(1, rows(search));

        // The mic starts speech recognition for a result. Feeding back one phrase only fills the
        // search box, so the test submits the query itself.
        tap(search, R.id.mic);
        Intent speech = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(search).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("kumar"))));
        SearchView box = search.findViewById(R.id.searchView);
        assertEquals("kumar", box.getQuery().toString());
        box.setQuery(box.getQuery(), true);
        idle();
        // "kumar" in lower case still finds only the seeded student.
        assertEquals(1, rows(search));

        ((ListView) search.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Tapping a match returns that student as a serializable "student" extra with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("SS000001", ((StudentModel) shadowOf(search).getResultIntent().getSerializableExtra("student")).getStudentCode());
    }

    @Test
    public void studentSearchShowsTheLatestResultsAndReportsAFailure() throws Exception {
        exec("insert into STUDENT (no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,className,centerCode,classCode) "
                + "values (2,'SS000002','Neha Sharma','Anil Sharma','5550000301','5550000302','CLASS 10','000','000001')");
        StudentSearch search = start(StudentSearch.class);
        SearchView box = search.findViewById(R.id.searchView);
        ArrayList<Runnable> searches = new ArrayList<>();
        // Captures each search's background task instead of running it, so the test decides the
        // order they finish in.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        box.setQuery("a", true);
        box.setQuery("Neha", true);
        // The later "Neha" search finishes before the earlier "a" search, whose results would hold
        // both students. A single row shows the screen keeps the latest query's results and drops
        // stale ones.
        searches.get(1).run();
        searches.get(0).run();
        idle();
        assertEquals(1, rows(search));

        directTasks();
        dropConnection();
        box.setQuery("Ravi", true);
        idle();
        // The failed search shows the error but keeps the list already shown, so tapping row 0
        // still returns the student found before.
        assertTrue(errorShown());
        ((ListView) search.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("SS000002", ((StudentModel) shadowOf(search).getResultIntent().getSerializableExtra("student")).getStudentCode());
    }

    @Test
    public void updateStudentChangesDetailsAndPhoto() throws Exception {
        UpdateStudent screen = openStudent("Ravi");
        // The student's details become visible only once the search result arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
        assertEquals("5550000401", text(screen.findViewById(R.id.content), R.id.studentPhoneNo));
        type(screen, R.id.studentName, "Ravi K");
        type(screen, R.id.studentPhoneNo, "5550000411");
        type(screen, R.id.cardNo, "C-7");
        tap(screen, R.id.update);
        assertEquals("Ravi K|5550000411|C-7", query("select concat_ws('|',studentName,sPhoneNo,studentCard) from STUDENT where studentCode='SS000001'"));

        pickFromGallery(screen, R.id.studentImage, photo());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSubmit).performClick();
        // The photo upload runs in the background, so the test polls until imagePath holds a file:
        // URI.
        waitUntil(() -> query("select imagePath from STUDENT where studentCode='SS000001'").startsWith("file:"));
    }

    @Test
    public void updateStudentRefusesPhoneOfWrongLength() throws Exception {
        UpdateStudent screen = openStudent("Ravi");
        // Eight digits, so the update is refused and the stored father's phone is unchanged.
        type(screen, R.id.fatherPhoneNo, "55500004");
        tap(screen, R.id.update);
        assertEquals("5550000402", query("select fPhoneNo from STUDENT where studentCode='SS000001'"));
    }

    @Test
    public void deleteStudentSoftDeletesStudentBatchesAndLogin() throws Exception {
        UpdateStudent screen = openStudent("Ravi");
        tap(screen, R.id.deleteStudent);
        // Deleting goes through a confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        // One student with one batch makes the join a single row; the three flags are the student,
        // the batch and the login.
        assertEquals("1|1|1", query("select concat_ws('|',s.deleted,b.deleted,(select deleted from demo_login.successpointLogin where userName='SS000001')) "
                + "from STUDENT s join STUDENTBATCH b on b.studentCode=s.studentCode"));
        assertTrue(screen.isFinishing());
    }

    private static UpdateStudentBatch openBatches() {
        return start(UpdateStudentBatch.class, batchesIntent());
    }

    /**
     * Returns the intent that UpdateStudent sends to the batch screen, so a test can start that
     * screen more than once from it.
     */
    private static Intent batchesIntent() {
        UpdateStudent screen = openStudent("Ravi");
        tap(screen, R.id.updateBatch);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void studentBatchesListAndAddABatchWithFeeAndDiscount() throws Exception {
        Intent intent = batchesIntent();
        UpdateStudentBatch batches = start(UpdateStudentBatch.class, intent);
        assertEquals(1, rows(batches));
        tap(batches, R.id.addBatch);
        Intent addIntent = shadowOf(batches).getNextStartedActivity();
        UpdateStudentAddBatch add = start(UpdateStudentAddBatch.class, addIntent);
        ((Spinner) add.findViewById(R.id.subjectSpinner)).setSelection(1);
        idle();
        type(add, R.id.fees, "700");
        type(add, R.id.discountReason, "scholarship");
        tap(add, R.id.submit);
        assertTrue(add.isFinishing());
        assertEquals("700|800|100|scholarship|700|1", query("select concat_ws('|',fee,batchFee,discount,discountReason,balance,feeType) "
                + "from STUDENTBATCH where studentCode='SS000001' and batchCode='B000002'"));
        // A new screen from the same intent lists both the seeded batch and the added one.
        assertEquals(2, rows(start(UpdateStudentBatch.class, intent)));

        // Reuses the add intent so the retry differs from the first add only in the dropped
        // connection.
        UpdateStudentAddBatch lost = start(UpdateStudentAddBatch.class, addIntent);
        dropConnection();
        tap(lost, R.id.submit);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("Error : "));
        assertEquals("2", query("select count(*) from STUDENTBATCH"));
        assertFalse(lost.isFinishing());
    }

    @Test
    public void studentBatchesReloadUnderTheShownListAndShowLoadErrors() throws Exception {
        ActivityController<UpdateStudentBatch> controller = Robolectric.buildActivity(UpdateStudentBatch.class, batchesIntent()).setup();
        idle();
        ListView list = controller.get().findViewById(R.id.list);
        exec("insert into STUDENTBATCH (studentCode,batchCode,fee,batchFee,discount,centerCode,joiningDate,paidTill) "
                + "values ('SS000001','B000002',800,800,0,'000','2024-02-01','2024-02-01')");
        // Pause then resume reloads the list, which should now include the batch just inserted.
        controller.pause().resume();
        // The window resizes the list before the reload's result arrives.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        idle();
        assertEquals(2, rows(controller.get()));

        list.getAdapter().getView(0, null, list).findViewById(R.id.content).performClick();
        Intent update = shadowOf(controller.get()).getNextStartedActivity();
        dropConnection();
        // Opened without a connection, the update screen shows the error and disables submit.
        assertFalse(start(UpdateStudentUpdateBatch.class, update).findViewById(R.id.submit).isEnabled());
        assertTrue(errorShown());
        // A reload that fails shows the error again but keeps the two rows on screen.
        controller.pause().resume();
        idle();
        assertTrue(errorShown());
        assertEquals(2, rows(controller.get()));
    }

    @Test
    public void studentBatchDiscountChangesWithItsReason() throws Exception {
        UpdateStudentBatch batches = openBatches();
        ((ListView) batches.findViewById(R.id.list)).getAdapter().getView(0, null, (ListView) batches.findViewById(R.id.list))
                .findViewById(R.id.content).performClick();
        UpdateStudentUpdateBatch update = start(UpdateStudentUpdateBatch.class, shadowOf(batches).getNextStartedActivity());
        // A discount of 150 against the batch fee of 1000 shows a fee of 1000 − 150 = 850 straight
        // away.
        type(update, R.id.discountAmount, "150");
        assertEquals("850", text(update.findViewById(R.id.fee).getRootView(), R.id.fee));
        // Without a reason the change is refused and the stored discount stays 0.
        tap(update, R.id.submit);
        assertEquals("0", query("select discount from STUDENTBATCH where studentCode='SS000001'"));
        type(update, R.id.discountReason, "merit");
        tap(update, R.id.submit);
        assertEquals("150|merit|850", query("select concat_ws('|',discount,discountReason,fee) from STUDENTBATCH where studentCode='SS000001'"));
        assertTrue(update.isFinishing());
    }

    @Test
    public void removeStudentBatchFlagsTheBatchAndItsFees() throws Exception {
        // A receipt for the batch gives the join below a row to check.
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,paidOn) values (1,'SS000001','B000001',1000,'2024-02-01')");
        UpdateStudentBatch batches = openBatches();
        ListView list = batches.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        // Removal asks for confirmation, then flags both the batch and its receipts; the list then
        // shows no rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("1|1", query("select concat_ws('|',b.deleted,f.deleted) from STUDENTBATCH b join STUDENTFEE f on f.batchCode=b.batchCode"));
        assertEquals(0, rows(batches));
    }

    @Test
    public void studentTransactionsListTheStudentsReceipts() throws Exception {
        // Two receipts belong to the student, one of them voided, and one belongs to another
        // student.
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,paidOn,void) values "
                + "(7,'SS000001','B000001',1000,'2024-02-01',0),(9,'SS000001','B000001',500,'2024-03-01',1),(8,'SS000009','B000001',300,'2024-03-01',0)");
        UpdateStudent screen = openStudent("Ravi");
        tap(screen, R.id.viewTransactio);
        StudentTransaction receipts = start(StudentTransaction.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("Ravi Kumar", receipts.getSupportActionBar().getTitle());
        ListView list = receipts.findViewById(R.id.list);
        // The other student's receipt is left out, and the voided one is still listed.
        assertEquals(2, rows(receipts));
        View second = list.getAdapter().getView(1, null, list);
        // In these rows the view with id studentCode shows the batch's subject name.
        assertEquals("9|MATHEMATICS|500", text(second, R.id.receiptNo) + "|" + text(second, R.id.studentCode) + "|" + text(second, R.id.amount));
        assertEquals(View.VISIBLE, second.findViewById(R.id.voidBill).getVisibility());
    }

    @Test
    public void restoreWithNoActiveClassAsksForAClass() throws Exception {
        // With every class deleted there is no class to restore into, so restore is refused with a
        // toast and the student stays deleted.
        exec("update STUDENT set deleted = 1");
        exec("update CLASS set deleted = 1");
        DeletedStudentList list = start(DeletedStudentList.class);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        DeletedStudentDetail detail = start(DeletedStudentDetail.class, shadowOf(list).getNextStartedActivity());
        tap(detail, R.id.restore);
        assertEquals("Please Select a Class", ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("select deleted from STUDENT where studentCode='SS000001'"));
    }

    @Test
    public void deletedStudentsListAndOneIsRestoredIntoAClass() throws Exception {
        // Adds a second active class to restore into.
        exec("insert into CLASS (no,classCode,className,centerCode) values (2,'000002','CLASS 11','000')");
        exec("update STUDENT set deleted = 1");
        exec("insert into STUDENT (no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,className,centerCode,classCode,deleted) "
                + "values (2,'SS000002','Neha Sharma','Anil Sharma','5550000301','5550000302','CLASS 10','000','000001',1)");
        DeletedStudentList list = start(DeletedStudentList.class);
        assertEquals(2, rows(list));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 1, 0);
        DeletedStudentDetail detail = start(DeletedStudentDetail.class, shadowOf(list).getNextStartedActivity());
        assertEquals("CLASS 10", text(detail.findViewById(R.id.previousClass).getRootView(), R.id.previousClass));
        ((Spinner) detail.findViewById(R.id.classSpinner)).setSelection(1);
        type(detail, R.id.studentPhoneNo, "5550000311");
        tap(detail, R.id.restore);
        assertEquals("0|CLASS 11|000002|5550000311", query("select concat_ws('|',deleted,className,classCode,sPhoneNo) from STUDENT where studentCode='SS000002'"));
        // Only the chosen student is restored; the other stays deleted.
        assertEquals("1", query("select deleted from STUDENT where studentCode='SS000001'"));
    }
}
