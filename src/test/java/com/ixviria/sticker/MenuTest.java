/*
 * Opens the menu with login extras after downloading pincodes, then checks the header, the grid
 * and logout. Branch and user names go from the extras to the header and on to each form it opens,
 * and the login id follows the same path. Logging out opens the login screen, stores "false" under
 * isSave in preferences and finishes the menu.
 */
package com.ixviria.sticker;

import android.content.Intent;
import android.widget.GridView;

import com.ixviria.sticker.sticker.BlootoothStickerActivity;
import com.ixviria.sticker.sticker.USBStickerDtlsActivity;
import com.ixviria.sticker.zebra.MenuActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest extends AppTest {

    private MenuActivity menu;

    @Before
    public void openMenu() throws Exception {
        // Pincodes are downloaded before the menu starts, so the forms opened from it have them.
        downloadPincodes();
        menu = start(MenuActivity.class, "loginid", "RAVI", "password", "secret", "brid", "101",
                "brname", "DELHI HUB", "user", "Ravi Kumar", "ip", "webs.parcel-service.example");
    }

    @Test
    public void showsBranchUserAndVersion() {
        assertEquals("Branch : DELHI HUB", text(menu, R.id.userNameTV));
        assertEquals("User : Ravi Kumar", text(menu, R.id.menuTv));
        // The version label is checked against a fixed text.
        assertEquals("Version : 20.3", text(menu, R.id.versionTV));
    }

    @Test
    public void bluetoothAndUsbOpenTheirStickerForms() {
        GridView grid = menu.findViewById(R.id.gridView);
        // Grid position 0 opens the Bluetooth form and position 1 the USB form, each with its own
        // contype.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent bt = opened(menu, BlootoothStickerActivity.class);
        assertEquals("bt", bt.getStringExtra("contype"));
        assertEquals("DELHI HUB", bt.getStringExtra("brname"));
        assertEquals("RAVI", bt.getStringExtra("loginid"));

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent usb = opened(menu, USBStickerDtlsActivity.class);
        assertEquals("usb", usb.getStringExtra("contype"));
        assertEquals("Ravi Kumar", usb.getStringExtra("user"));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        // A saved login is set up first, so the logout has one to clear.
        logIn();
        click(menu, R.id.logout);
        opened(menu, LoginActivity.class);
        // Logout stores "false" under isSave.
        assertEquals("false", prefs().getString("isSave", ""));
        assertTrue(menu.isFinishing());
    }
}
