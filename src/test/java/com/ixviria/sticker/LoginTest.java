package com.ixviria.sticker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The login screen refuses empty fields before it asks anyone. */
public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        // The login id is filled but the password is left empty.
        type(login, R.id.etLoginId, "ravi");
        click(login, R.id.loginBtn);
        assertEquals("Alert!: Please Enter Your Login Details", popup());
    }
}
