/*
 * Checks where the launcher screen goes after its two-second delay. A fresh install goes to the
 * login screen, a saved login goes to the menu, and a saved version older than the server's shows
 * the update prompt, whose Cancel leads to login. splashAfterTwoSeconds builds the splash, then
 * advances the main looper's clock two seconds so its delayed step runs. The fresh-install test
 * also prints the visible text fields of the login screen and saves a PNG picture of it.
 */
package com.ixviria.sticker;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixviria.sticker.sticker.SplashActivity;
import com.ixviria.sticker.zebra.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen: after its 2 seconds, login, the menu or the update prompt. */
public class StartTest extends AppTest {

    private static SplashActivity splashAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the paused main looper's clock forward and runs the tasks that fall due,
        // including the splash's delayed navigation.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /** Also the README's start command: prints the screen that opens and saves its picture. */
    @Test
    public void freshInstallOpensLoginScreen() throws Exception {
        SplashActivity splash = splashAfterTwoSeconds();
        Intent next = opened(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());

        // The login screen is built from the very intent the splash sent, so it starts as the
        // splash would start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        StringBuilder screen = new StringBuilder("Company server stand-in: " + server().baseUrl() + "\n"
                + "Screen opened: " + login.getClass().getName() + "\n");
        describe(login.getWindow().getDecorView(), screen);
        System.out.println(screen);

        View root = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so this needs the view already measured, as setup does.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory; opening the stream throws if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The check is on the text dump, so it passes when any visible text or hint contains the
        // word.
        assertTrue(screen.toString().contains("Login"));
    }

    /**
     * Walks the view tree depth first, skipping an invisible view together with all its children.
     * Each TextView, including subclasses such as buttons and edit fields, adds one indented line
     * with its class and its text. When the text is empty the hint is shown in brackets: an empty
     * field hinted "Password" gives "EditText: [Password]", and a field with no hint gives
     * "[null]".
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void savedLoginOpensMenu() throws Exception {
        logIn();
        Intent menu = opened(splashAfterTwoSeconds(), MenuActivity.class);
        assertEquals("DELHI HUB", menu.getStringExtra("brname"));
        assertEquals("Ravi Kumar", menu.getStringExtra("user"));
        assertEquals("101", menu.getStringExtra("brid"));
    }

    @Test
    public void newerVersionAsksToUpdateThenCancelGoesToLogin() throws Exception {
        changeServerData("\"appVersion\": \"23\"", "\"appVersion\": \"24\"");
        // This first login with the newer server version, cancelled past its prompt, saves a login
        // with version 24, which the splash then finds newer and prompts about.
        final LoginActivity login = login("ravi", "secret");
        popupAfter(() -> click(login, R.id.loginBtn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        SplashActivity splash = splashAfterTwoSeconds();
        assertEquals("Alert!: New version of this app is available, please update this app to get new features.", popup());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // With a saved login, Cancel on the splash's prompt leads to the login screen, not the
        // menu.
        opened(splash, LoginActivity.class);
    }
}
