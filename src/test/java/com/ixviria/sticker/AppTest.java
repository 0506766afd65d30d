package com.ixviria.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixviria.sticker.db.DatabaseOperations;
import com.ixviria.sticker.zebra.MenuActivity;

import companyserver.CompanyServer;
import com.ixviria.sticker.orm_room_config.DatabaseClient;
import com.ixviria.sticker.orm_room_dao.PincodeDao;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: a fresh device for each test, the company server's stand-in with
 * its own data, the device's saved data, and a user's view of the screens. One Robolectric
 * configuration (native graphics, for the start screen's picture) keeps one sandbox and so one
 * stand-in server for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Printers.RecordingUsbConnection.class)
public abstract class AppTest {

    static final Path SERVER_DATA = Paths.get("stubs/company-server/data.json");

    private static CompanyServer server;

    /** The stand-in, started once on a free loopback port; the app's server setting points at it. */
    static CompanyServer server() throws IOException {
        // Started once per run. The property must be set before UrlDetails loads, because its
        // addresses are fixed at that point.
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = CompanyServer.start(SERVER_DATA, 0);
            System.setProperty("sticker.server.url", server.baseUrl());
        }
        return server;
    }

    /**
     * The Room database and the AsyncTask thread are one per process: each test's device gets its
     * own, so a screen's long background wait in one test cannot hold up the next.
     */
    @Before
    public void freshDevice() throws Exception {
        // Reloaded for every test, so data changed through changeServerData does not carry over
        // into the next test.
        server().load(SERVER_DATA);
        // Clearing the private singleton makes the next getDatabaseClient call build a new
        // database for this test's application.
        Field client = DatabaseClient.class.getDeclaredField("databaseClient");
        client.setAccessible(true);
        client.set(null, null);
        // A new single thread per test. Work still queued from an earlier test stays on the old
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    /** The company changes its records: the data file with one text replaced. */
    static void changeServerData(String from, String to) throws IOException {
        Path changed = Files.createTempFile("company-data", ".json");
        // The file is removed only at JVM exit, and each call creates a new one.
        changed.toFile().deleteOnExit();
        // Replaces every occurrence of the text, not only the first.
        Files.write(changed, new String(Files.readAllBytes(SERVER_DATA), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
        server().load(changed);
    }

    /** The menu's first start downloads the server's pincode list into Room and into pincodedtls. */
    static void downloadPincodes() throws Exception {
        start(MenuActivity.class, "brname", "DELHI HUB", "user", "Ravi Kumar");
        // 560001 appearing in pincodedtls marks the download as finished.
        waitFor(() -> !gatewayInPincodedtls("560001").isEmpty());
    }

    /** The gateway the tripsheet labels take for a pincode ("" when pincodedtls has none). */
    static String gatewayInPincodedtls(String pincode) {
        DatabaseOperations oprs = new DatabaseOperations(RuntimeEnvironment.getApplication());
        oprs.openDB();
        String gateway = oprs.getGatewayFromPincode(pincode);
        oprs.closeDB();
        return gateway;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static PincodeDao pincodeDao() {
        return DatabaseClient.getDatabaseClient(RuntimeEnvironment.getApplication()).getStickerDatabase().getPincodeDao();
    }

    /** The login screen with its two fields filled in. */
    static LoginActivity login(String id, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etLoginId, id);
        type(login, R.id.etPassword, password);
        return login;
    }

    /** RAVI logs in on the login screen (online, or offline from the saved login); it opens the menu. */
    static LoginActivity logIn() throws Exception {
        final LoginActivity login = login("ravi", "secret");
        click(login, R.id.loginBtn);
        // The login screen finishes itself when it opens the menu, so finishing marks a successful
        // login.
        waitFor(login::isFinishing);
        return login;
    }

    static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are given as name-value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, resume and visible, so the screen is ready for clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity opened (past the system's permission requests), checked to be the given one. */
    static Intent opened(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents without a component, such as permission requests, are skipped.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no screen opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles the main looper so that work posted by the click runs before the test continues.
        idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The latest alert as "title: message" (the message view's text for the app's own alert layout). */
    static String popup() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no popup", dialog);
        TextView custom = dialog.findViewById(R.id.tvAlertMsg);
        // The app's own alert layout has no title, so its text is reported under "Alert!".
        return custom != null ? "Alert!: " + custom.getText() : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /** Does what a user does, then waits for the answer's popup (not a progress dialog) and returns it. */
    static String popupAfter(Runnable action) throws Exception {
        // The alert shown before the action is remembered, so an earlier popup cannot satisfy the
        // wait.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so without this check a loading dialog would
            // count as the answer.
            return latest != before && latest != null && !(latest instanceof ProgressDialog);
        });
        return popup();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the network list and the active network are cleared, so every connectivity check
        // reports offline.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait is capped at 15 seconds. The 20 ms sleep gives background threads time to
        // progress between idles.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
