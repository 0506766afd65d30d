/*
 * Checks the pincode list that the menu fetches from the test server into the Room table. Starting
 * the menu with an empty table downloads three rows and records their count in the preferences. A
 * reply without the pincodes key leaves the table empty and closes the progress dialog. The
 * refresh button asks first, then replaces a stale list. roomPincodes flattens each row to
 * pincode, destination, gateway and ptype joined by commas, so a whole table compares as one
 * string.
 */
package com.ixviria.sticker;

import android.app.AlertDialog;

import com.ixviria.sticker.orm_room_entity.PincodeEntity;
import com.ixviria.sticker.zebra.MenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The pincode list downloaded from the company server into the Room table. */
public class PincodeListTest extends AppTest {

    private static List<String> roomPincodes() {
        List<String> rows = new ArrayList<>();
        for (PincodeEntity e : pincodeDao().getAll()) {
            rows.add(e.getPincode() + "," + e.getDestination() + "," + e.getGateway() + "," + e.getPtype());
        }
        return rows;
    }

    /**
     * This is the List.toString form of the three server rows as roomPincodes builds them.
     */
    private static final String SERVER_LIST = "[110001,NEW DELHI,DEL,S, 400001,MUMBAI,BOM,S, 560001,BENGALURU,BLR,A]";

    @Test
    public void menuStartWithAnEmptyTableDownloadsTheList() throws Exception {
        start(MenuActivity.class, "brname", "DELHI HUB", "user", "Ravi Kumar");
        waitFor(() -> pincodeDao().getAll().size() == 3);
        assertEquals(SERVER_LIST, roomPincodes().toString());
        assertEquals(3, prefs().getInt("totalPincodelist", 0));
    }

    @Test
    public void failedDownloadClosesItsProgressDialog() throws Exception {
        // Renaming the key leaves the reply without any pincodes.
        changeServerData("\"pincodes\"", "\"nopincodes\"");
        start(MenuActivity.class, "brname", "DELHI HUB", "user", "Ravi Kumar");
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, pincodeDao().getAll().size());
    }

    @Test
    public void refreshAsksThenReplacesTheList() throws Exception {
        // A list with 999999 in place of 110001 is downloaded first, then the server data is
        // restored, so the refresh must bring back the original three rows.
        changeServerData("110001", "999999");
        downloadPincodes();
        server().load(SERVER_DATA);
        MenuActivity menu = start(MenuActivity.class, "brname", "DELHI HUB", "user", "Ravi Kumar");
        click(menu, R.id.gtyButton);
        assertEquals("Alert!: Update latest pincode....", popup());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> SERVER_LIST.equals(roomPincodes().toString()));
    }
}
