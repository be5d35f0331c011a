/*
 * Robolectric tests for the teacher screens, run against the seeded database with image services
 * started and one batch, B000001, that has no teacher ('NA'). They add teachers through
 * AddTeacher, then load and change them through UpdateTeacher, which gets its teacher back from a
 * TeacherSearch started for a result. Other tests delete teachers, change the batches a teacher
 * holds, and read teacher information, search results and about-teacher texts. The helpers at the
 * end replay the screen-to-screen steps. loadTeacher and pickTeacher hand a TeacherSearch result
 * back to the screen. percentageTeacherWithBatch seeds T000002 at 30 % on B000001, and field reads
 * private screen state by reflection.
 */
package com.lanvavik.demoAdmin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.About.AboutTeacher;
import com.lanvavik.demoAdmin.Activity.Batch.AddBatch;
import com.lanvavik.demoAdmin.Activity.Teacher.AddTeacher;
import com.lanvavik.demoAdmin.Activity.Teacher.PreTeacherInfo;
import com.lanvavik.demoAdmin.Activity.Teacher.TeacherInfo;
import com.lanvavik.demoAdmin.Activity.Teacher.TeacherSearch;
import com.lanvavik.demoAdmin.Activity.Teacher.UpdateTeacher;
import com.lanvavik.demoAdmin.Activity.Teacher.UpdateTeacherBatch;
import com.lanvavik.demoAdmin.Activity.Teacher.UpdateTeacherModifyBatch;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.Others.AddAboutTeacherList;
import com.lanvavik.demoAdmin.Others.UpdateAboutTeacher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Teachers: add, update and delete, their batches, teacher information and the about-teacher texts. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {
    /**
     * Holds the photo files. Each test gets a new empty folder, so gone.jpg never exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        // AddTeacher and UpdateTeacher upload the photos they are given, so the image services
        // must be running.
        startImageServices();
        seedBatchWithoutTeacher();
    }

    /**
     * teacherCode 'NA' marks a batch without a teacher; the tests expect the same value back once
     * a batch loses its teacher.
     */
    static void seedBatchWithoutTeacher() throws Exception {
        exec("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,createdBy,centerCode,sTime,eTime) "
                + "values (1,'B000001','CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - MWF','S000001','NA',?,'000','04:00 PM','05:00 PM')", PHONE);
    }

    @Test
    public void addTeacherWritesTeacherBatchLoginAndPayment() throws Exception {
        AddTeacher screen = start(AddTeacher.class);
        fillTeacher(screen, "Meena Rao", "5550000102");
        // addBtn adds one batch row to batchHolder, and its fee percentage is then set directly on
        // the view.
        click(screen.getWindow().getDecorView(), R.id.addBtn);
        View batch = ((ViewGroup) screen.findViewById(R.id.batchHolder)).getChildAt(0);
        ((TextView) batch.findViewById(R.id.feePercentage)).setText("40");
        pickPhoto(screen, R.id.teacherImage);
        click(screen.getWindow().getDecorView(), R.id.submit);
        // Saving runs off the test thread, so the test waits for the teacher row before checking
        // anything else.
        waitUntil(() -> query("select count(*) from TEACHER where phoneNo = '5550000102'").equals("1"));

        // The new teacher gets the code T000002, next after the seeded T000001. Pay type 0 comes
        // from spinner position 0 set by fillTeacher.
        assertEquals("Meena Rao|meena@example.com|0", query("select concat(teacherName,'|',emailId,'|',payType) from TEACHER where teacherCode = 'T000002'"));
        // The uploaded photo is saved as a file: path.
        assertTrue(query("select imagePath from TEACHER where teacherCode = 'T000002'").startsWith("file:"));
        // The typed 40 becomes the TEACHERBATCH percentage, and the batch row now names the new
        // teacher instead of 'NA'.
        assertEquals("B000001|40", query("select concat(batchCode,'|',percentage) from TEACHERBATCH where teacherCode = 'T000002' and deleted = 0"));
        assertEquals("T000002", query("select teacherCode from BATCH where batchCode = 'B000001'"));
        // A teacher login, a first payment row and a central login in demo_login are written along
        // with the teacher. The central login carries user type 2 and this centre's database name.
        assertEquals("5550000102", query("select phoneNo from TEACHERLOGIN where teacherCode = 'T000002'"));
        assertEquals("1", query("select count(*) from TEACHERPAYMENT where teacherCode = 'T000002'"));
        assertEquals("2|demo_center|0", query("select concat(userType,'|',db,'|',deleted) from demo_login.successpointLogin where userName = '5550000102'"));
    }

    @Test
    public void addTeacherRefusesEmptyNameWrongPhoneOrEmptyMonthlyPayment() throws Exception {
        AddTeacher screen = start(AddTeacher.class);
        // Each refusal sets an error on the field at fault; the form is refilled before each try.
        fillTeacher(screen, "", "5550000102");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertNotNull(((EditText) screen.findViewById(R.id.teacherName)).getError());
        // A phone number of eight digits is refused.
        fillTeacher(screen, "Meena Rao", "55500001");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertNotNull(((EditText) screen.findViewById(R.id.phoneNo)).getError());
        fillTeacher(screen, "Meena Rao", "5550000102");
        ((Spinner) screen.findViewById(R.id.payType)).setSelection(1);
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please Enter Teacher Payment", ((EditText) screen.findViewById(R.id.monthlyPayment)).getError().toString());
        // After the three refusals only the seeded teacher exists.
        assertEquals("1", query("select count(*) from TEACHER"));
    }

    @Test
    public void addTeacherReportsAFailedPhotoUploadOrLoad() throws Exception {
        AddTeacher screen = start(AddTeacher.class);
        fillTeacher(screen, "Meena Rao", "5550000102");
        click(screen.getWindow().getDecorView(), R.id.addBtn);
        View batch = ((ViewGroup) screen.findViewById(R.id.batchHolder)).getChildAt(0);
        ((TextView) batch.findViewById(R.id.feePercentage)).setText("40");
        // gone.jpg is never created, so uploading the picked image fails.
        pickFromGallery(screen, R.id.teacherImage, new File(folder.getRoot(), "gone.jpg")).findViewById(R.id.dialogSubmit).performClick();
        click(screen.getWindow().getDecorView(), R.id.submit);
        waitUntil(() -> "Uploading Image : Failed".equals(ShadowToast.getTextOfLatestToast()));
        // The screen's private progress dialog is read by reflection and must be closed after the
        // failure.
        assertFalse(((ProgressDialog) field(screen, "dialog")).isShowing());
        assertEquals("1", query("select count(*) from TEACHER"));

        // With a wrong password the screen's first load fails as it opens, shown in an alert whose
        // title starts with "Error".
        DatabaseCredentials.setDatabaseCredentials(DatabaseCredentials.getDatabase(), "127.0.0.1", "demo", "wrong");
        start(AddTeacher.class);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Error"));
    }

    @Test
    public void updateTeacherChangesDetailsAndPhoto() throws Exception {
        UpdateTeacher screen = loadTeacher("T000001");
        assertEquals("Demo Teacher", text(screen.getWindow().getDecorView(), R.id.teacherName));
        type(screen, R.id.teacherName, "Demo Teacher Two");
        type(screen, R.id.teacherEmailId, "two@example.com");
        type(screen, R.id.monthlyPayment, "9000");
        click(screen.getWindow().getDecorView(), R.id.update);
        // Update writes the name, email and monthly amount.
        assertEquals("Demo Teacher Two|two@example.com|9000", query("select concat(teacherName,'|',emailId,'|',monthly) from TEACHER where teacherCode = 'T000001'"));

        // A picked photo is uploaded and its path saved with no Update click, so the test waits
        // for the path to change.
        pickPhoto(screen, R.id.teacherImage);
        waitUntil(() -> query("select imagePath from TEACHER where teacherCode = 'T000001'").startsWith("file:"));

        // A missing file gives an alert naming that file, and the progress dialog is closed.
        pickFromGallery(screen, R.id.teacherImage, new File(folder.getRoot(), "gone.jpg")).findViewById(R.id.dialogSubmit).performClick();
        waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("gone.jpg"));
        assertFalse(((ProgressDialog) field(screen, "dialog")).isShowing());
    }

    @Test
    public void updateTeacherSavesAPercentageTeacherWithoutMonthlyPayment() throws Exception {
        // T000002 is a percentage teacher with monthly 0.
        percentageTeacherWithBatch();
        UpdateTeacher screen = loadTeacher("T000002");
        type(screen, R.id.teacherName, "Ravi Kumar Two");
        type(screen, R.id.teacherEmailId, "ravi2@example.com");
        click(screen.getWindow().getDecorView(), R.id.update);
        assertEquals("Ravi Kumar Two|ravi2@example.com|0", query("select concat(teacherName,'|',emailId,'|',monthly) from TEACHER where teacherCode = 'T000002'"));
        // Updating a percentage teacher succeeds without a monthly payment and keeps monthly at 0.
        assertEquals("Teacher Updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Loads T000001 and then switches the same screen to T000002 through the search holder.
        // The update must not carry T000001's monthly amount over.
        UpdateTeacher switched = loadTeacher("T000001");
        pickTeacher(switched, R.id.searchHolder, "T000002");
        click(switched.getWindow().getDecorView(), R.id.update);
        assertEquals("0", query("select monthly from TEACHER where teacherCode = 'T000002'"));

        UpdateTeacher monthly = loadTeacher("T000001");
        // A monthly teacher with 0 is refused, and the 8000 already stored for T000001 is kept.
        type(monthly, R.id.monthlyPayment, "0");
        click(monthly.getWindow().getDecorView(), R.id.update);
        assertEquals("Please Enter Teacher Payment", ((TextView) monthly.findViewById(R.id.monthlyPayment)).getError().toString());
        assertEquals("8000", query("select monthly from TEACHER where teacherCode = 'T000001'"));
    }

    @Test
    public void deleteTeacherFreesBatchesAndDisablesLogin() throws Exception {
        // Gives B000001 to T000001, so the delete has a batch to free.
        exec("update BATCH set teacherCode = 'T000001' where batchCode = 'B000001'");
        UpdateTeacher screen = loadTeacher("T000001");
        // Added after the screen has loaded: a teacher with the same code and a batch in centre
        // 001. The delete must leave them alone.
        exec("insert into TEACHER (no,teacherCode,teacherName,phoneNo,payType,monthly,centerCode) values (2,'T000001','Other Centre Teacher','5550000901',1,5000,'001')");
        exec("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,centerCode) values (2,'B001001','OTHER CENTRE BATCH','S001001','T000001','001')");
        click(screen.getWindow().getDecorView(), R.id.delete);
        // Delete asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("1", query("select deleted from TEACHER where teacherCode = 'T000001'"));
        // The freed batch goes back to 'NA'.
        assertEquals("NA", query("select teacherCode from BATCH where batchCode = 'B000001'"));
        // The other centre's teacher stays undeleted and keeps its batch.
        assertEquals("0|T000001", query("select concat(t.deleted,'|',b.teacherCode) from TEACHER t, BATCH b where t.centerCode = '001' and b.batchCode = 'B001001'"));
        // The central login for the teacher's phone is marked deleted.
        assertEquals("1", query("select deleted from demo_login.successpointLogin where userName = '5550000101'"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void teacherBatchesAreListed() throws Exception {
        UpdateTeacherBatch without = start(UpdateTeacherBatch.class);
        // Opened without a teacher, the list gets no adapter at all.
        assertNull(((ListView) without.findViewById(R.id.list)).getAdapter());
        UpdateTeacherBatch screen = teacherBatches();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Class and subject show in separate fields, the batch name is the full description, and
        // the stored percentage 30 is shown as 30.0.
        assertEquals("CLASS 10|MATHEMATICS|CLASS 10 - MATHEMATICS - 04:00 PM - 05:00 PM - MWF|30.0",
                text(row, R.id.className) + "|" + text(row, R.id.subjectName) + "|" + text(row, R.id.batchName) + "|" + text(row, R.id.feePercentage));
    }

    @Test
    public void batchPercentageIsChanged() throws Exception {
        UpdateTeacherBatch screen = teacherBatches();
        ListView list = screen.findViewById(R.id.list);
        // Clicking a row's content starts the modify screen. The same intent is reused below to
        // open three fresh screens.
        list.getAdapter().getView(0, null, list).findViewById(R.id.content).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        UpdateTeacherModifyBatch modify = start(UpdateTeacherModifyBatch.class, intent);
        // A lone "." is refused as no percentage.
        type(modify, R.id.teacherPercentage, ".");
        click(modify.getWindow().getDecorView(), R.id.update);
        assertEquals("Please Enter Percentage", ((TextView) modify.findViewById(R.id.teacherPercentage)).getError().toString());
        type(modify, R.id.teacherPercentage, "45");
        click(modify.getWindow().getDecorView(), R.id.update);
        assertEquals("45", query("select percentage from TEACHERBATCH where batchCode = 'B000001' and teacherCode = 'T000002'"));

        UpdateTeacherModifyBatch again = start(UpdateTeacherModifyBatch.class, intent);
        // Zero is accepted and stored.
        type(again, R.id.teacherPercentage, "0");
        click(again.getWindow().getDecorView(), R.id.update);
        assertEquals("0", query("select percentage from TEACHERBATCH where batchCode = 'B000001' and teacherCode = 'T000002'"));

        UpdateTeacherModifyBatch lost = start(UpdateTeacherModifyBatch.class, intent);
        // With a wrong password the update shows "Error" and the stored 0 stays.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        type(lost, R.id.teacherPercentage, "50");
        click(lost.getWindow().getDecorView(), R.id.update);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("0", query("select percentage from TEACHERBATCH where batchCode = 'B000001' and teacherCode = 'T000002'"));
    }

    @Test
    public void batchIsRemovedWithTheGeneratedCode() throws Exception {
        UpdateTeacherBatch screen = teacherBatches();
        ListView list = screen.findViewById(R.id.list);
        // Delete asks for a generated code in a dialog. The test reads that code from the screen's
        // OTP field by reflection.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        Dialog otp = ShadowDialog.getLatestDialog();
        String code = (String) field(screen, "OTP");
        ((TextView) otp.findViewById(R.id.otp)).setText(code.equals("1000") ? "1001" : "1000");
        otp.findViewById(R.id.verify).performClick();
        // The right code with a wrong password makes the delete fail with "Error", and deleted
        // stays 0.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        ((TextView) otp.findViewById(R.id.otp)).setText(code);
        otp.findViewById(R.id.verify).performClick();
        idle();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("0", query("select deleted from TEACHERBATCH where batchCode = 'B000001'"));

        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "demo");
        // The dialog still holds the right code, so verifying again after restoring the password
        // deletes the row.
        otp.findViewById(R.id.verify).performClick();
        idle();
        assertEquals("1", query("select deleted from TEACHERBATCH where batchCode = 'B000001'"));
        assertEquals("NA", query("select teacherCode from BATCH where batchCode = 'B000001'"));
        // The removed batch also disappears from the open list.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void batchIsAddedForTheTeacher() throws Exception {
        UpdateTeacherBatch screen = teacherBatches();
        click(screen.getWindow().getDecorView(), R.id.addBatch);
        AddBatch add = start(AddBatch.class, shadowOf(screen).getNextStartedActivity());
        Spinner teacher = add.findViewById(R.id.teacherSpinner);
        // The teacher is fixed by the opening screen, so its spinner is disabled.
        assertFalse(teacher.isEnabled());
        type(add, R.id.batchDescription, "CLASS 10 - MATHEMATICS - EVENING");
        type(add, R.id.teacherPercentage, "25");
        click(add.getWindow().getDecorView(), R.id.submit);
        // The new batch gets the next code, B000002, and a TEACHERBATCH row for T000002 at 25.
        assertEquals("B000002|25", query("select concat(tb.batchCode,'|',tb.percentage) from TEACHERBATCH tb, BATCH b "
                + "where tb.batchCode = b.batchCode and tb.teacherCode = 'T000002' and b.batchDescription = 'CLASS 10 - MATHEMATICS - EVENING'"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void teacherInformationShowsBatchesWithStudentCounts() throws Exception {
        percentageTeacherWithBatch();
        // Two active students in B000001, so both count rows should show 2.
        for (String student : new String[]{"S1", "S2"})
            exec("insert into STUDENTBATCH (studentCode,batchCode,centerCode,deleted) values (?,'B000001','000',0)", student);
        PreTeacherInfo pre = start(PreTeacherInfo.class);
        ListView teachers = pre.findViewById(R.id.list);
        // Position 1 is the inserted Ravi Kumar, T000002.
        assertEquals(2, teachers.getAdapter().getCount());
        shadowOf(teachers).performItemClick(1);
        TeacherInfo info = start(TeacherInfo.class, shadowOf(pre).getNextStartedActivity());
        assertEquals("Ravi Kumar", text(info.getWindow().getDecorView(), R.id.teacherName));
        ListView list = info.findViewById(R.id.list);
        // One class header followed by one batch row.
        assertEquals(2, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        View child = list.getAdapter().getView(1, null, list);
        // The spaces around the parts of the batch description are kept as shown, and the header
        // counts the batch's two students.
        assertEquals("CLASS 10 |2", text(header, R.id.className) + "|" + text(header, R.id.studentCount));
        assertEquals(" MATHEMATICS | 04:00 PM |2", text(child, R.id.subjectName) + "|" + text(child, R.id.batchDescription) + "|" + text(child, R.id.studentCount));
    }

    @Test
    public void teacherListsFilterBySearchAndShowAFailedLoad() throws Exception {
        percentageTeacherWithBatch();
        // The same search and failure checks run on both teacher list screens.
        for (Class<? extends Activity> type : new Class[]{TeacherSearch.class, PreTeacherInfo.class}) {
            Activity screen = start(type);
            ((SearchView) screen.findViewById(R.id.searchView)).setQuery("Ravi", true);
            idle();
            ListView list = screen.findViewById(R.id.list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("T000002", text(list.getAdapter().getView(0, null, list), R.id.teacherCode));
        }

        DatabaseCredentials.setDatabaseCredentials(DatabaseCredentials.getDatabase(), "127.0.0.1", "demo", "wrong");
        for (Class<? extends Activity> type : new Class[]{TeacherSearch.class, PreTeacherInfo.class}) {
            // Remembers the latest alert, so the check below proves each screen opened a new one
            // rather than finding the previous pass's dialog.
            Dialog before = ShadowAlertDialog.getLatestAlertDialog();
            start(type);
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void aboutTeacherIsSetAndListed() throws Exception {
        AddAboutTeacherList teachers = start(AddAboutTeacherList.class);
        ListView list = teachers.findViewById(R.id.list);
        shadowOf(list).performItemClick(0);
        UpdateAboutTeacher about = start(UpdateAboutTeacher.class, shadowOf(teachers).getNextStartedActivity());
        type(about, R.id.teacherSubjects, "Mathematics, Physics");
        type(about, R.id.teacherQualification, "M.Sc.");
        type(about, R.id.workExperiance, "8 years");
        type(about, R.id.teacherSpecilization, "Algebra");
        click(about.getWindow().getDecorView(), R.id.submit);
        // Saving sets aboutAvail to 1 along with the four texts.
        assertEquals("1|M.Sc.|8 years|Algebra|Mathematics, Physics", query("select concat(aboutAvail,'|',qualification,'|',experiance,'|',specilization,'|',teacherSubjects) from TEACHER where teacherCode = 'T000001'"));

        AboutTeacher shown = start(AboutTeacher.class);
        ListView aboutList = shown.findViewById(R.id.list);
        View row = aboutList.getAdapter().getView(0, null, aboutList);
        // AboutTeacher shows the texts just saved.
        assertEquals("M.Sc.|8 years|Algebra|Mathematics, Physics", text(row, R.id.teacherQualification) + "|" + text(row, R.id.workExperiance)
                + "|" + text(row, R.id.teacherSpecilization) + "|" + text(row, R.id.teacherSubjects));
    }

    /**
     * Fills the fields AddTeacher checks, with a fixed email and pay type position 0, which needs
     * no monthly payment.
     */
    private void fillTeacher(Activity screen, String name, String phone) {
        type(screen, R.id.teacherName, name);
        type(screen, R.id.phoneNo, phone);
        type(screen, R.id.teacherEmailId, "meena@example.com");
        ((Spinner) screen.findViewById(R.id.payType)).setSelection(0);
    }

    /** Opens the photo dialog, picks an image file from the gallery and confirms it. */
    private void pickPhoto(Activity screen, int imageView) throws Exception {
        // The file must exist for the upload to succeed. TemporaryFolder.newFile throws if the
        // name is already taken, so a test can call this only once.
        File image = folder.newFile("photo.jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // idle lets the confirmed pick and its upload start before the caller checks.
        pickFromGallery(screen, imageView, image).findViewById(R.id.dialogSubmit).performClick();
        idle();
    }

    /** UpdateTeacher with the teacher picked in TeacherSearch, as the screen opens it. */
    private UpdateTeacher loadTeacher(String teacherCode) throws Exception {
        // UpdateTeacher starts a TeacherSearch for a result by itself when it opens, so opener 0
        // clicks nothing.
        UpdateTeacher screen = start(UpdateTeacher.class);
        pickTeacher(screen, 0, teacherCode);
        return screen;
    }

    /** Picks the teacher in the TeacherSearch that the screen opened (after a click on opener, if not 0). */
    private void pickTeacher(UpdateTeacher screen, int opener, String teacherCode) throws Exception {
        if (opener != 0)
            click(screen.getWindow().getDecorView(), opener);
        // The search intent is taken from the screen's started-for-result queue and started as its
        // own activity.
        Intent searchIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        TeacherSearch search = start(TeacherSearch.class, searchIntent);
        ListView list = search.findViewById(R.id.list);
        // Clicks each row whose teacherCode matches; with unique codes that is one row.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text(list.getAdapter().getView(i, null, list), R.id.teacherCode).equals(teacherCode))
                shadowOf(list).performItemClick(i);
        // Hands the search's result code and intent back to the screen, as the system would on
        // return; idle then lets the screen load that teacher.
        shadowOf(screen).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /** A percentage teacher holding batch B000001 at 30 %, as AddTeacher writes them. */
    private void percentageTeacherWithBatch() throws Exception {
        // Percentage teacher with monthly 0 and an empty image path, as AddTeacher would write
        // them.
        exec("insert into TEACHER (no,teacherCode,teacherName,phoneNo,emailId,imagePath,payType,monthly,createdBy,centerCode,joiningDate) "
                + "values (2,'T000002','Ravi Kumar','5550000103','ravi@example.com','',0,0,?,'000','2024-01-01')", PHONE);
        // The link to B000001 at 30 %, not deleted, with joining and last-paid dates set.
        exec("insert into TEACHERBATCH (teacherCode,batchCode,deleted,percentage,centerCode,joiningDate,lastPaid) values ('T000002','B000001',0,30,'000','2024-01-01','2024-01-01')");
        // The batch row is pointed at the teacher too, as the batch screens read it from there.
        exec("update BATCH set teacherCode = 'T000002' where batchCode = 'B000001'");
    }

    /** UpdateTeacherBatch as UpdateTeacher's "update batch" button opens it. */
    private UpdateTeacherBatch teacherBatches() throws Exception {
        percentageTeacherWithBatch();
        UpdateTeacher teacher = loadTeacher("T000002");
        // updateBatch starts UpdateTeacherBatch with the loaded teacher, and that started intent
        // is what opens it here.
        click(teacher.getWindow().getDecorView(), R.id.updateBatch);
        return start(UpdateTeacherBatch.class, shadowOf(teacher).getNextStartedActivity());
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses.
        // setAccessible then lets private fields such as dialog and OTP be read.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
