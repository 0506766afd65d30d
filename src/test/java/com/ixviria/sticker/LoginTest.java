package com.ixviria.sticker;

import android.content.Intent;

import com.ixviria.sticker.zebra.MenuActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Login with a login saved on this device. */
public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etLoginId, "ravi");
        click(login, R.id.loginBtn);
        assertEquals("Alert!: Please Enter Your Login Details", popup());
    }

    @Test
    public void savedLoginOpensMenuWithBranchAndUser() {
        saveLogin("RAVI", "secret", "101", "DELHI HUB", "Ravi Kumar");
        prefs().edit().putString("version", "23").commit();

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etLoginId, "ravi");
        type(login, R.id.etPassword, "secret");
        click(login, R.id.loginBtn);

        Intent menu = opened(login, MenuActivity.class);
        assertEquals("RAVI", menu.getStringExtra("loginid"));
        assertEquals("101", menu.getStringExtra("brid"));
        assertEquals("DELHI HUB", menu.getStringExtra("brname"));
        assertEquals("Ravi Kumar", menu.getStringExtra("user"));
        assertEquals("true", prefs().getString("isSave", ""));
        assertEquals("DELHI HUB", prefs().getString("brname", ""));
    }
}
