/*
 * Checks the Bluetooth and USB sticker forms. The destination and gateway are looked up from the
 * downloaded pincode table, valid input is passed on to the printer choice screen, and each
 * missing or inconsistent field shows its own alert. The list is downloaded before every test.
 * Each form is started with branch, user and connection-type extras and used only once its pincode
 * field has an adapter, the sign that the lookup list has loaded from Room.
 */
package com.ixviria.sticker;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.ixviria.sticker.sticker.BlootoothStickerActivity;
import com.ixviria.sticker.sticker.PrintStickerActivity;
import com.ixviria.sticker.sticker.USBStickerDtlsActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sticker forms: pincode lookup from the Room table and the form's checks. */
public class StickerFormTest extends AppTest {

    /**
     * JUnit runs this before each test, so every form finds the same three pincodes in Room.
     */
    @Before
    public void pincodes() throws Exception {
        downloadPincodes();
    }

    private static BlootoothStickerActivity bluetoothForm() throws Exception {
        final BlootoothStickerActivity form = start(BlootoothStickerActivity.class, "brid", "101", "brname", "delhi hub",
                "user", "Ravi Kumar", "loginid", "RAVI", "password", "secret", "contype", "bt");
        // The adapter is set once the Room rows are read off the main thread; looking up earlier
        // would find nothing to match.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode)).getAdapter() != null);
        return form;
    }

    /** The lookup runs when the pincode field gains focus holding six digits. */
    static void enterPincode(BlootoothStickerActivity form, String pincode) {
        // Focus is moved away first so the later requestFocus on the pincode field is a real gain
        // of focus and triggers the lookup.
        form.findViewById(R.id.etWb).requestFocus();
        type(form, R.id.etPincode, pincode);
        form.findViewById(R.id.etPincode).requestFocus();
    }

    @Test
    public void bluetoothFormLooksUpPincodeAndOpensPrinterChoice() throws Exception {
        BlootoothStickerActivity form = bluetoothForm();
        // The branch name extra arrives in lower case and the form shows it upper-cased.
        assertEquals("DELHI HUB", text(form, R.id.tvFrom));
        enterPincode(form, "400001");
        // Pincode 400001 matches the row with gateway BOM and destination MUMBAI.
        assertEquals("BOM", text(form, R.id.tvGty));
        assertEquals("MUMBAI", text(form, R.id.tvTo));

        type(form, R.id.etWb, "12345678");
        type(form, R.id.etTotalPkt, "5");
        type(form, R.id.etFromRange, "2");
        type(form, R.id.etToRange, "4");
        click(form, R.id.generateStickerBtn);

        Intent choice = opened(form, PrintStickerActivity.class);
        assertEquals("DELHI HUB", choice.getStringExtra("from"));
        assertEquals("MUMBAI", choice.getStringExtra("to"));
        assertEquals("BOM", choice.getStringExtra("via"));
        assertEquals("12345678", choice.getStringExtra("wb"));
        assertEquals("2", choice.getStringExtra("fromrange"));
        assertEquals("4", choice.getStringExtra("torange"));
        assertEquals("5", choice.getStringExtra("totalpkt"));
        // No sticker type is entered, so the screen passes on Surface as the default.
        assertEquals("Surface", choice.getStringExtra("stickertype"));
    }

    @Test
    public void bluetoothFormRefusesMissingOrInconsistentFields() throws Exception {
        BlootoothStickerActivity form = bluetoothForm();
        click(form, R.id.generateStickerBtn);
        assertEquals("Alert!: Enter pincode", popup());

        enterPincode(form, "110001");
        type(form, R.id.etWb, "12345678");
        click(form, R.id.generateStickerBtn);
        assertEquals("Alert!: Enter total package", popup());

        type(form, R.id.etTotalPkt, "3");
        type(form, R.id.etFromRange, "1");
        type(form, R.id.etToRange, "4");
        click(form, R.id.generateStickerBtn);
        // With total 3 and range 1 to 4 the end of the range is beyond the total package count.
        assertEquals("Alert!: Total pkgs must be greater than start range and end range", popup());

        type(form, R.id.etFromRange, "3");
        type(form, R.id.etToRange, "2");
        click(form, R.id.generateStickerBtn);
        // A start of 3 after an end of 2 is refused even though both are within the total.
        assertEquals("Alert!: From range can not be greater than to range", popup());
    }

    @Test
    public void usbFormLooksUpPincodeAndChecksItsFields() throws Exception {
        final USBStickerDtlsActivity form = start(USBStickerDtlsActivity.class, "brid", "101", "brname", "delhi hub",
                "user", "Ravi Kumar", "loginid", "RAVI", "password", "secret", "contype", "usb");
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode_usb)).getAdapter() != null);
        assertEquals("DELHI HUB", text(form, R.id.tvFrom));

        form.findViewById(R.id.etPincode_usb).requestFocus();
        type(form, R.id.etPincode_usb, "110001");
        // Unlike the Bluetooth form, this form looks the pincode up when focus leaves the pincode
        // field, here by moving it to the waybill field.
        form.findViewById(R.id.etWb_usb).requestFocus();
        assertEquals("DEL", text(form, R.id.etGty_usb));
        assertEquals("NEW DELHI", text(form, R.id.etTo_usb));
        form.findViewById(R.id.etPincode_usb).requestFocus();
        type(form, R.id.etPincode_usb, "999999");
        form.findViewById(R.id.etWb_usb).requestFocus();
        // 999999 is not in the table, so both looked-up fields are cleared; their joined text is
        // empty.
        assertEquals("", text(form, R.id.etGty_usb) + text(form, R.id.etTo_usb));
        form.findViewById(R.id.etPincode_usb).requestFocus();
        type(form, R.id.etPincode_usb, "110001");
        form.findViewById(R.id.etWb_usb).requestFocus();

        click(form, R.id.generateStickerBtn_usb);
        assertEquals("Alert!: Enter Waybill", popup());
        // A seven-digit waybill is refused as improper, while eight digits pass this check.
        type(form, R.id.etWb_usb, "1234567");
        click(form, R.id.generateStickerBtn_usb);
        assertEquals("Alert!: Enter Proper Waybill", popup());
        type(form, R.id.etWb_usb, "12345678");
        type(form, R.id.etTotalPkt_usb, "200");
        type(form, R.id.etFromRange_usb, "5");
        click(form, R.id.generateStickerBtn_usb);
        // A start range of 5 with no end range is refused; only the start of the longer message is
        // compared.
        assertTrue(popup().startsWith("Alert!: Please Enter Proper Range"));
        // Clearing the start range makes the form fill in 1 to the total package count, 200,
        // instead of refusing.
        type(form, R.id.etFromRange_usb, "");
        click(form, R.id.generateStickerBtn_usb);
        assertEquals("1", text(form, R.id.etFromRange_usb));
        assertEquals("200", text(form, R.id.etToRange_usb));
        click(form, R.id.generateStickerBtn_usb);
        // Range 1 to 200 is 200 stickers, over the limit of 100 per print.
        assertEquals("Alert!: You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", popup());
        type(form, R.id.etToRange_usb, "50");
        click(form, R.id.generateStickerBtn_usb);
        assertEquals("Alert!: Enter Pickup Date", popup());

        // 100 stickers are ten slots of ten
        type(form, R.id.etToRange_usb, "100");
        form.createSlotData();
        // The form's private list field is read by reflection, since slot data is built but not
        // shown; range 1 to 100 gives 10 entries.
        assertEquals(10, org.robolectric.util.ReflectionHelpers.<java.util.List<?>>getField(form, "list").size());
    }
}
