/*
 * Drives the login screen against the test server and checks each outcome. A successful login
 * opens the menu with the login id, branch and user in its extras, and saves the login so a later
 * offline login still works. Refused logins and a missing network each show their own alert, and a
 * newer server app version brings up an update prompt. The saved login row is also checked for
 * today's date. menuOpenedBy is the shared path: click login, wait for the screen to finish, then
 * take the intent that started the menu.
 */
package com.ixviria.sticker;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;

import com.ixviria.sticker.db.DbDto;
import com.ixviria.sticker.db.DbSelectFunctions;

import com.ixviria.sticker.zebra.MenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login against the company server (its stand-in). */
public class OnlineLoginTest extends AppTest {

    /**
     * The wait on isFinishing lets the online login's round trip to the server complete first;
     * asking for the started menu intent any earlier would find none.
     */
    private static Intent menuOpenedBy(final LoginActivity login) throws Exception {
        click(login, R.id.loginBtn);
        waitFor(() -> login.isFinishing());
        return opened(login, MenuActivity.class);
    }

    @Test
    public void onlineLoginOpensMenuAndIsSavedForTheNextOfflineLogin() throws Exception {
        Intent menu = menuOpenedBy(login("ravi", "secret"));
        assertEquals("RAVI", menu.getStringExtra("loginid"));
        assertEquals("101", menu.getStringExtra("brid"));
        assertEquals("DELHI HUB", menu.getStringExtra("brname"));
        assertEquals("Ravi Kumar", menu.getStringExtra("user"));
        // The saved version 23 is the server data's appVersion: the update test changes it to 24
        // and the menu then receives 24.
        assertEquals("true", prefs().getString("isSave", ""));
        assertEquals("23", prefs().getString("version", ""));

        // The second login is typed in upper case, the form the menu got as loginid, and it
        // succeeds with the network off, so it is answered from the saved login; no password key
        // is left in the preferences.
        offline();
        LoginActivity again = login("RAVI", "secret");
        click(again, R.id.loginBtn);
        assertEquals("Ravi Kumar", opened(again, MenuActivity.class).getStringExtra("user"));
        assertFalse(prefs().contains("password"));
    }

    @Test
    public void refusedLoginsGetTheirPopups() throws Exception {
        final LoginActivity wrong = login("ravi", "guess");
        // A wrong password, a locked account and an unknown id each map to a different alert text.
        assertEquals("Alert!: Invalid password. \nPlease enter correct password.", popupAfter(() -> click(wrong, R.id.loginBtn)));
        final LoginActivity locked = login("asha", "asha123");
        assertEquals("Alert!: Your account is locked. \nPlease contact to propel desk.", popupAfter(() -> click(locked, R.id.loginBtn)));
        final LoginActivity unknown = login("nobody", "x");
        assertEquals("Alert!: Authentication Failed", popupAfter(() -> click(unknown, R.id.loginBtn)));
    }

    @Test
    public void noNetworkIsSaid() {
        // The network is turned off before the click, so the login stops at the network check and
        // shows its alert.
        offline();
        LoginActivity login = login("ravi", "secret");
        click(login, R.id.loginBtn);
        assertEquals("Alert!: Network not available", popup());
    }

    @Test
    public void newerServerVersionAsksToUpdateThenCancelOpensMenu() throws Exception {
        // Replacing the appVersion text makes the server report 24, newer than the 23 the app
        // compares it with.
        changeServerData("\"appVersion\": \"23\"", "\"appVersion\": \"24\"");

        final LoginActivity login = login("ravi", "secret");
        assertEquals("Alert!: New version of this app is available, please update this app to get new features.",
                popupAfter(() -> click(login, R.id.loginBtn)));
        // Cancel on the update prompt does not stop the login: the menu still opens and receives
        // the server's version 24.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("24", opened(login, MenuActivity.class).getStringExtra("version"));

        // the saved login still asks, and Yes opens the server's apk link
        LoginActivity again = login("ravi", "secret");
        click(again, R.id.loginBtn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(again).getNextStartedActivity();
        // Other activities can be started before the browser, so started intents are taken in
        // order until the one with ACTION_VIEW is reached.
        while (!Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(again).getNextStartedActivity();
        }
        assertEquals("http://localhost/sticker/sticker-23.apk", view.getDataString());
    }

    @Test
    public void aSavedLoginIsDatedToday() throws Exception {
        logIn();
        DbSelectFunctions dsf = new DbSelectFunctions(RuntimeEnvironment.getApplication());
        dsf.openDb();
        // Only the first row's creation date column is read; logIn leaves a saved login row
        // behind.
        Cursor saved = dsf.db.rawQuery("select " + DbDto.LoginDtlsTbl.CRDT + " from " + DbDto.LoginDtlsTbl.TABLENAME, null);
        saved.moveToFirst();
        String date = saved.getString(0);
        dsf.closeDb();
        // The stored date begins with today in day-month-year form followed by a space; the stored
        // value is the failure message.
        assertTrue(date, date.startsWith(CsvFlowTest.today("dd-MM-yyyy ")));
    }
}
