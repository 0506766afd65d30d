/*
 * Checks how the sticker forms talk to the test server: a single pincode refresh and a waybill
 * search. The server's data is edited with changeServerData before a download or refresh, so the
 * device and the server disagree and the test can see which value wins in Room and in the
 * pincodedtls table. Each form is waited on until its pincode field has an adapter, taken as the
 * sign that its pincode list is loaded. Refreshes run through the confirmation dialog that
 * updatePincode drives.
 */
package com.ixviria.sticker;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;

import com.ixviria.sticker.sticker.BlootoothStickerActivity;
import com.ixviria.sticker.sticker.USBStickerDtlsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The sticker forms' calls to the company server: single pincode update and waybill search. */
public class OnlineFormsTest extends AppTest {

    static USBStickerDtlsActivity usbForm() throws Exception {
        downloadPincodes();
        final USBStickerDtlsActivity form = start(USBStickerDtlsActivity.class, "brid", "101", "brname", "delhi hub",
                "user", "Ravi Kumar", "loginid", "RAVI", "contype", "usb");
        // An adapter on the pincode field is taken as the sign that the form's pincode list has
        // loaded.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode_usb)).getAdapter() != null);
        return form;
    }

    /** The refresh icon beside the pincode, then OK in its confirmation. */
    private static void updatePincode(android.app.Activity form, int pincodeField, String pincode) {
        type(form, pincodeField, pincode);
        click(form, R.id.img_pincode_update);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the pincode typed, so a wrong field or value shows up here.
        assertEquals("Update latest gateway of this pincode-" + pincode + "?", text(confirm, R.id.tvt_pincode));
        confirm.findViewById(R.id.tvt_ok).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void usbFormUpdatesThePincodeInRoom() throws Exception {
        // The server gives gateway OLD for the download, then its data is reloaded so that the
        // refresh brings DEL.
        changeServerData("\"gateway\": \"DEL\"", "\"gateway\": \"OLD\"");
        downloadPincodes();
        assertEquals("OLD", pincodeDao().getPincodeEntity("110001").getGateway());
        server().load(SERVER_DATA);
        updatePincode(usbForm(), R.id.etPincode_usb, "110001");
        // The refresh runs in the background, so the test polls Room for the new gateway.
        waitFor(() -> "DEL".equals(pincodeDao().getPincodeEntity("110001").getGateway()));
        assertEquals("NEW DELHI", pincodeDao().getPincodeEntity("110001").getDestination());
        assertEquals("Update pincode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothFormUpdatesThePincodeInBothTablesAndRefusesAShortOne() throws Exception {
        downloadPincodes();
        changeServerData("\"gateway\": \"BOM\"", "\"gateway\": \"PNX\"");
        final BlootoothStickerActivity form = start(BlootoothStickerActivity.class, "brname", "delhi hub", "contype", "bt");
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode)).getAdapter() != null);

        // A four-digit pincode is refused with a toast and no confirmation.
        type(form, R.id.etPincode, "4000");
        click(form, R.id.img_pincode_update);
        assertEquals("Enter pincode", ShadowToast.getTextOfLatestToast());

        updatePincode(form, R.id.etPincode, "400001");
        waitFor(() -> "Update pincode".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PNX", pincodeDao().getPincodeEntity("400001").getGateway());
        // The refresh writes the new gateway to Room and to the pincodedtls table.
        assertEquals("PNX", gatewayInPincodedtls("400001"));
        // Entering the pincode is repeated until the form shows the refreshed gateway.
        waitFor(() -> {
            StickerFormTest.enterPincode(form, "400001");
            return "PNX".equals(text(form, R.id.tvGty));
        });
    }

    /** The server has no 411041; it has the given pincode, which the device's list lacks. */
    private static void refreshUnknownThenNewPincode(android.app.Activity form, int field, final String added) throws Exception {
        // 411041 is not on the server; the refresh ends with its dialog closed.
        updatePincode(form, field, "411041");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Renaming 400001 on the server gives it a pincode the device lacks, carrying 400001's
        // gateway BOM.
        changeServerData("400001", added);
        updatePincode(form, field, added);
        waitFor(() -> pincodeDao().getPincodeEntity(added) != null);
        assertEquals("BOM", pincodeDao().getPincodeEntity(added).getGateway());
    }

    @Test
    public void pincodeRefreshesEndWhenTheServerOrTheDeviceLacksThePincode() throws Exception {
        downloadPincodes();
        final BlootoothStickerActivity form = start(BlootoothStickerActivity.class, "brname", "delhi hub", "contype", "bt");
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode)).getAdapter() != null);
        refreshUnknownThenNewPincode(form, R.id.etPincode, "400003");
        // The same refresh is checked on MainActivity and on the USB form.
        final MainActivity tsc = start(MainActivity.class);
        waitFor(() -> ((AutoCompleteTextView) tsc.findViewById(R.id.etPincode_usb)).getAdapter() != null);
        refreshUnknownThenNewPincode(tsc, R.id.etPincode_usb, "400004");
        refreshUnknownThenNewPincode(usbForm(), R.id.etPincode_usb, "400002");

        // a pincode the device lacks clears the gateway and destination of the one before
        for (String pincode : new String[] {"110001", "999999"}) {
            // Moving focus away from the pincode field triggers its look-up, first for a known
            // pincode, then for one the device lacks.
            tsc.findViewById(R.id.etPincode_usb).requestFocus();
            type(tsc, R.id.etPincode_usb, pincode);
            tsc.findViewById(R.id.etWb_usb).requestFocus();
        }
        assertEquals("", text(tsc, R.id.etGty_usb) + text(tsc, R.id.etTo_usb));
    }

    @Test
    public void knownWaybillFillsAndLocksTheForm() throws Exception {
        final USBStickerDtlsActivity form = usbForm();
        type(form, R.id.etWb_usb, "123456789012");
        click(form, R.id.imgWb_search);
        // The search runs in the background; the packet count filled with 3 marks its end.
        waitFor(() -> "3".equals(text(form, R.id.etTotalPkt_usb)));
        assertEquals("DELHI HUB", text(form, R.id.tvFrom));
        assertEquals("BOM", text(form, R.id.etGty_usb));
        assertEquals("MUMBAI HUB", text(form, R.id.etTo_usb));
        assertEquals("400001", text(form, R.id.etPincode_usb));
        assertEquals("05-03-24", text(form, R.id.tvt_BookingDate));
        assertEquals("Surface", text(form, R.id.tvt_mode));
        // A found waybill locks pincode, packet count and booking date.
        assertFalse(form.findViewById(R.id.etPincode_usb).isEnabled());
        assertFalse(form.findViewById(R.id.etTotalPkt_usb).isEnabled());
        assertFalse(form.findViewById(R.id.tvt_BookingDate).isEnabled());
    }

    @Test
    public void unknownWaybillShowsTheServersMessageAndClearsTheForm() throws Exception {
        final USBStickerDtlsActivity form = usbForm();
        // A packet count typed before the search shows that the not-found answer clears the form.
        type(form, R.id.etTotalPkt_usb, "4");
        type(form, R.id.etWb_usb, "000000000000");
        assertEquals("Alert!: Waybill 000000000000 not found", popupAfter(() -> click(form, R.id.imgWb_search)));
        assertEquals("", text(form, R.id.etTotalPkt_usb));
        // After the not-found answer the packet field is empty and locked.
        assertFalse(form.findViewById(R.id.etTotalPkt_usb).isEnabled());
    }
}
