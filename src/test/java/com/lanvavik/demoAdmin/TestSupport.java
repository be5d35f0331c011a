package com.lanvavik.demoAdmin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cloudinary.android.MediaManager;
import com.lanvavik.demoAdmin.Activity.CenterChoice;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.Constants;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.concurrent.Callable;

import printer.NetworkPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the database, sign-in as the program leaves it, and screen input. */
public final class TestSupport {
    public static final String PHONE = "5550000001";
    public static final String PASSWORD = "admin123";
    /** Paid till two whole months ago (75-78 days), on a day that every month has. */
    public static final LocalDate PAID_TILL = LocalDate.now().minusDays(75)
            .minusDays(Math.max(0, LocalDate.now().minusDays(75).getDayOfMonth() - 28));

    private TestSupport() {
    }

    /**
     * Loads the schema and the seed anew, so that each test starts from the same data. The app's
     * connections that earlier tests left open (the app never closes them) are ended first, so
     * that no open transaction holds up the reload.
     */
    public static void resetDatabase() throws Exception {
        new ProcessBuilder("bash", "-c", "mysql -N -e \"select concat('kill ', id, ';') from "
                + "information_schema.processlist where user = 'demo'\" | mysql -f").start().waitFor();
        for (String file : new String[]{"schema.sql", "seed.sql"}) {
            Process process = new ProcessBuilder("mysql").redirectInput(new File("src/main/db/" + file))
                    .redirectErrorStream(true).start();
            assertTrue(file + " loads", process.waitFor() == 0);
        }
    }

    /** AsyncTasks run their background work at once on the calling thread; results come on idle(). */
    public static void directTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Leaves Session and DatabaseCredentials as a sign-in past the licence check leaves them:
     * Login's settings from the Firebase stand-in, then CenterChoice with the phone and password.
     */
    public static void signIn() {
        directTasks();
        DatabaseCredentials.setDatabaseCredentials("demo_login", "127.0.0.1", "demo", "demo");
        LoginDatabase.loginTable = "successpointLogin";
        Session.CENTERCODE = "000";
        Session.IMAGEFOLDER = "demo_images";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterChoice.class)
                .putExtra("phone", PHONE).putExtra("password", PASSWORD);
        Robolectric.buildActivity(CenterChoice.class, intent).setup();
        idle();
    }

    /** The image services that the app's start brings up: Splash's uploader and Picasso's provider. */
    public static void startImageServices() {
        MediaManager.init(RuntimeEnvironment.getApplication(), new HashMap<>());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The receipt printer on this machine, saved as Printer Management saves it (no auto cut, one copy). */
    public static NetworkPrinter startPrinter() throws Exception {
        NetworkPrinter printer = new NetworkPrinter(9100);
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString("ip address", "127.0.0.1").putBoolean("autoCut", false).putInt("count", 1).commit();
        return printer;
    }

    /** Taps the view that opens the screen's photo dialog and picks the image from the gallery; returns the dialog. */
    public static Dialog pickFromGallery(Activity screen, int opener, File image) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen.getWindow().getDecorView(), opener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), R.id.dialogGallery);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return dialog;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (for work on real background threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("condition reached", condition.call());
    }

    /**
     * The connections that the app's user (demo) holds on the server. Counted by root through the
     * mysql client, so that no connection of the tests' own, opened or still closing, is counted.
     */
    public static int appConnections() throws Exception {
        Process process = new ProcessBuilder("mysql", "-N", "-e",
                "select count(*) from information_schema.processlist where user = 'demo'").start();
        String count = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return Integer.parseInt(count);
    }

    public static <A extends Activity> A start(Class<A> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <A extends Activity> A start(Class<A> screen, Intent intent) {
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The next screen that the activity started, or null. */
    public static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Connection connect(String database) throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1/" + database, "demo", "demo");
    }

    /** Runs a statement on the centre's database (or "demo_login." / "demo_register." tables named in full). */
    public static void exec(String sql, Object... params) throws Exception {
        try (Connection connection = connect("demo_center");
             PreparedStatement statement = prepare(connection, sql, params)) {
            statement.execute();
        }
    }

    /** The first column of the first row, as a String (null when there is no row). */
    public static String query(String sql, Object... params) throws Exception {
        try (Connection connection = connect("demo_center");
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet result = statement.executeQuery()) {
            return result.next() ? result.getString(1) : null;
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            statement.setObject(i + 1, params[i]);
        return statement;
    }
}
