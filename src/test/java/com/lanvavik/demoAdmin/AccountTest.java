/*
 * Robolectric tests of the manager's account. Each test starts from a reset database and a
 * signed-in session, drives real screens through TestSupport helpers, and checks results by
 * querying the database directly. The tests cover Setting opened for a four-digit password, its
 * eight-character minimum, profile image upload from the gallery and the camera, a failed upload,
 * logout stopping scheduled work, and password recovery from Login. Recovery tests first clear the
 * static credentials and the kept connections so that Splash runs as in a new process;
 * uploadAndExpectTheImage and drainStarted are shared by several tests.
 */
package com.lanvavik.demoAdmin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.CenterChoice;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Activity.Login;
import com.lanvavik.demoAdmin.Activity.Setting;
import com.lanvavik.demoAdmin.Activity.Splash;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.PasswordRecovery.ForgotPassword;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Manage account (Setting), its profile image, and password recovery from Login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Gives each test a fresh folder for picked image files, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before each test. Resetting before signing in means every test sees the same seeded
     * rows, which the assertions against PASSWORD rely on.
     */
    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
    }

    @Test
    public void shortPasswordIsSentToSettingWhichSavesTheAccount() throws Exception {
        // A four-character password is planted first, and CenterChoice is then given the same
        // value so the login matches.
        exec("update demo_login.successpointLogin set password = '4821' where userName = ?", PHONE);
        HomeScreen home = start(HomeScreen.class, centerChoiceAfterLogin("4821"));
        Intent toSetting = shadowOf(home).getNextStartedActivity();
        assertEquals(Setting.class.getName(), toSetting.getComponent().getClassName());
        // HomeScreen sends the user straight on to Setting and closes itself.
        assertTrue(home.isFinishing());

        Setting setting = start(Setting.class, toSetting);
        type(setting, R.id.userName, "New Admin");
        type(setting, R.id.loginPassword, "newpass99");
        type(setting, R.id.recoveryQuestion, "Favourite colour?");
        type(setting, R.id.recoveryAnswer, "blue");
        click(setting.getWindow().getDecorView(), R.id.submit);
        assertEquals("newpass99", query("select password from demo_login.successpointLogin where userName = ?", PHONE));
        // concat_ws joins the three columns with '|', so one query checks name, question and
        // answer together, in that order.
        assertEquals("New Admin|Favourite colour?|blue", query("select concat_ws('|', userName, recoveryQuestion, recoveryAnswer)"
                + " from demo_login.managerInfo where phoneNo = ?", PHONE));
        // getBooleanExtra defaults to false, so the check fails if the exit extra is missing.
        assertTrue(shadowOf(setting).getNextStartedActivity().getBooleanExtra("exit", false));
    }

    @Test
    public void settingRefusesAPasswordShorterThanEight() throws Exception {
        HomeScreen home = start(HomeScreen.class);
        // Empties the queue of started intents, so the next one read is the one that the setting
        // item opens.
        drainStarted();
        // The setting entry is inside the exList view, so the click searches from there.
        click(home.findViewById(R.id.exList), R.id.setting);
        Setting setting = start(Setting.class, shadowOf(home).getNextStartedActivity());
        // "short12" has seven characters, one under the minimum, so Setting must flag the field
        // and leave the stored password as it was.
        type(setting, R.id.loginPassword, "short12");
        click(setting.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please Enter 8 Character Password", ((TextView) setting.findViewById(R.id.loginPassword)).getError().toString());
        assertEquals(PASSWORD, query("select password from demo_login.successpointLogin where userName = ?", PHONE));
    }

    @Test
    public void galleryImageIsUploadedToTheProfile() throws Exception {
        Setting setting = startSettingWithImageServices();
        File image = folder.newFile("photo.jpg");
        // The assertions only check that the stored address names an existing file, so three bytes
        // are enough and need not form an image.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        pickFromGallery(setting, R.id.changeImage, image);
        uploadAndExpectTheImage(setting);
    }

    @Test
    public void failedUploadClosesItsProgressAndShowsTheError() throws Exception {
        Setting setting = startSettingWithImageServices();
        File image = folder.newFile("photo.jpg");
        pickFromGallery(setting, R.id.changeImage, image);
        // Deleting the picked file after choosing it but before submitting makes the upload fail
        // when it reads the file.
        assertTrue(image.delete());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogSubmit);
        // ProgressDialog is a subclass of AlertDialog, so the second condition keeps a progress
        // dialog that is still the latest from ending the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Every dialog ever shown is checked, so a progress dialog left open anywhere fails the
        // test.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        // userImage still reads as empty, so no address was stored.
        assertEquals("", query("select userImage from demo_login.managerInfo where phoneNo = ?", PHONE));
    }

    @Test
    public void logoutEndsTheMinuteLogSync() {
        // Built through a controller so that the test can later drive pause, stop and destroy
        // itself.
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        // Runs the work that setup queued on the main thread before the drawer is clicked.
        idle();
        click(controller.get().findViewById(R.id.exList), R.id.logout);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Two minutes of looper time is longer than one minute, so a task that reschedules itself
        // each minute would still be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Duration.ZERO here means the main looper has no scheduled task left.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void cameraPhotoIsUploadedOnceItsPermissionIsGranted() throws Exception {
        // Registers PhotoStore under the MediaStore authority, so any insert into the image store
        // returns the fixed PHOTO address.
        Robolectric.setupContentProvider(PhotoStore.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Bytes written to PHOTO collect in this buffer.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(PhotoStore.PHOTO, photo);
        // The supplier makes a new stream on each open, copying the buffer at that moment, so
        // bytes written after this line are still read back.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(PhotoStore.PHOTO,
                () -> new ByteArrayInputStream(photo.toByteArray()));
        Setting setting = startSettingWithImageServices();
        click(setting.getWindow().getDecorView(), R.id.profile_image);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogCamera);
        String[] asked = shadowOf(setting).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(setting).getLastRequestedPermission().requestCode;
        // Granting them in the shadow application makes later permission checks see them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        drainStarted();
        // The callback is invoked directly with the request's own code and permissions and three
        // grants.
        setting.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Returns RESULT_OK with a 4 by 4 bitmap under "data", the extra in which
        // ACTION_IMAGE_CAPTURE hands back a thumbnail when no output address is given.
        shadowOf(setting).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        uploadAndExpectTheImage(setting);
    }

    /** Setting, with the image services that the app's start brings up (Splash's uploader, Picasso's provider). */
    private Setting startSettingWithImageServices() {
        // Started first so that the services exist before Setting is created.
        startImageServices();
        return start(Setting.class);
    }

    /** The device's photo store: it files each photo under one address, whose bytes the test keeps. */
    public static class PhotoStore extends ContentProvider {
        /**
         * Every insert returns this one address, so all photos share it and the single buffer
         * registered in the camera test.
         */
        static final Uri PHOTO = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return PHOTO; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Reports one row changed without storing anything, while delete above reports none.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    /** CenterChoice as Login starts it (Login leaves the login database chosen); answers the screen it starts. */
    private Intent centerChoiceAfterLogin(String password) {
        // Clears earlier intents so that the one returned is the one CenterChoice starts.
        drainStarted();
        // Must be set before the activity is built, since setup runs its onCreate at once.
        DatabaseCredentials.setDatabaseCredentials("demo_login", "127.0.0.1", "demo", "demo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterChoice.class)
                .putExtra("phone", PHONE).putExtra("password", password);
        CenterChoice choice = Robolectric.buildActivity(CenterChoice.class, intent).setup().get();
        // Runs the main-thread work CenterChoice queued so it can start its next screen; the
        // result is null if it starts none.
        idle();
        return shadowOf(choice).getNextStartedActivity();
    }

    /**
     * Each call removes one queued intent, so the empty loop ends once the queue is empty.
     */
    private void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private void uploadAndExpectTheImage(Setting setting) throws Exception {
        // Submits the dialog that the image choice left open.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogSubmit);
        // Repeats the query through waitUntil until userImage is non-empty, and only then reads
        // it.
        waitUntil(() -> query("select userImage from demo_login.managerInfo where phoneNo = ?", PHONE).length() > 0);
        String address = query("select userImage from demo_login.managerInfo where phoneNo = ?", PHONE);
        // Uri.parse followed by getPath gives the path part of a file: address, and a bare path
        // comes back unchanged, so either form is checked on disk.
        assertTrue(new File(Uri.parse(address).getPath()).exists());
    }

    /** From a new process's state (no settings, no kept connection): Splash, then Login's "Forgot Password?". */
    private ForgotPassword openRecovery() throws Exception {
        // Clearing the credentials and the login table name, and nulling each class's static
        // connection field, makes Splash connect and look the table up again.
        DatabaseCredentials.setDatabaseCredentials(null, null, null, null);
        LoginDatabase.loginTable = "";
        for (Class<?> kept : new Class<?>[]{LoginDatabase.class, Database.class}) {
            Field connection = kept.getDeclaredField("connection");
            connection.setAccessible(true);
            // The field is static, so null is passed as the target object.
            connection.set(null, null);
        }
        drainStarted();
        Splash splash = start(Splash.class);
        // Advances the main looper five seconds so that any work Splash schedules within that span
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Confirms that Splash found the login table again before Login is opened.
        assertEquals("successpointLogin", LoginDatabase.loginTable);
        Login login = start(Login.class, shadowOf(splash).getNextStartedActivity());
        click(login.getWindow().getDecorView(), R.id.forgetPassword);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        return start(ForgotPassword.class, next);
    }

    @Test
    public void rightAnswerSetsANewPassword() throws Exception {
        ForgotPassword recovery = openRecovery();
        type(recovery, R.id.phoneNo, PHONE);
        click(recovery.getWindow().getDecorView(), R.id.submit);
        // The first submit looks up the phone and shows its recovery question.
        assertEquals("What is the name of your first school?", text(recovery.getWindow().getDecorView(), R.id.recoveryQuestion));
        type(recovery, R.id.recoveryAnswer, "demo school");
        click(recovery.getWindow().getDecorView(), R.id.submit);
        // String.matches needs the whole value to fit, so the new password must be exactly four
        // digits.
        assertTrue(query("select password from demo_login.successpointLogin where userName = ?", PHONE).matches("\\d{4}"));
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void wrongAnswerOrUnknownPhoneIsRefused() throws Exception {
        ForgotPassword recovery = openRecovery();
        // A phone with no record, refused with a dialog before any question appears.
        type(recovery, R.id.phoneNo, "5559999999");
        click(recovery.getWindow().getDecorView(), R.id.submit);
        // android.R.id.message is the message text view of a platform alert dialog.
        assertEquals("Cannot Find Your Record. Please Contact To Your Admin",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        type(recovery, R.id.phoneNo, PHONE);
        click(recovery.getWindow().getDecorView(), R.id.submit);
        type(recovery, R.id.recoveryAnswer, "wrong school");
        click(recovery.getWindow().getDecorView(), R.id.submit);
        assertEquals("Wrong Answer", ShadowToast.getTextOfLatestToast());
        // The wrong answer leaves the seeded password in place and keeps the screen open.
        assertEquals(PASSWORD, query("select password from demo_login.successpointLogin where userName = ?", PHONE));
        assertFalse(recovery.isFinishing());
    }
}
