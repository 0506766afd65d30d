/*
 * Robolectric tests for USB printing from USBStickerDtlsActivity, from BlootoothStickerActivity in
 * usb mode, and from the USBActivity, USBActivity2 and USBActivity3 screens. watch() swaps the
 * UsbManager's binder service for a proxy that keeps each permission request in asked instead of
 * showing a dialog. answer() or reply() then settles the oldest request the way the system would,
 * by sending its PendingIntent with the device and grant extras. Any screen whose button asks for
 * the printer must therefore be wrapped by watch() before that click, and the test must answer
 * before bytes can flow. Results are checked against Printers.usbReceived() and the "pending" rows
 * read from the database.
 */
package com.ixviria.sticker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;

import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.sticker.BlootoothStickerActivity;
import com.ixviria.sticker.sticker.USBActivity;
import com.ixviria.sticker.sticker.USBStickerDtlsActivity;
import com.ixviria.sticker.zebra.USBActivity2;
import com.ixviria.sticker.zebra.USBActivity3;
import com.zebra.sdk.comm.Connection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing on a Zebra printer on the USB bus: the USB sticker form and the plain USB screens. */
public class UsbPrintTest extends AppTest {

    /**
     * Permission requests waiting for an answer, oldest first; reply() takes index 0. A concurrent
     * list is used because waitFor polls it while requests are added.
     */
    private final List<PendingIntent> asked = new CopyOnWriteArrayList<>();

    /** Plays the system's side of the screen's USB permission requests: they are kept until answered. */
    private <T extends Activity> T watch(T screen) {
        UsbManager usb = (UsbManager) screen.getSystemService(Context.USB_SERVICE);
        // The manager's private service object; every call except requestDevicePermission is still
        // forwarded to it.
        IUsbManager system = ReflectionHelpers.getField(usb, "mService");
        ReflectionHelpers.setField(usb, "mService", Proxy.newProxyInstance(IUsbManager.class.getClassLoader(),
                new Class<?>[] {IUsbManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("requestDevicePermission")) {
                        return method.invoke(system, args);
                    }
                    // The proxy keeps the third argument, the PendingIntent the screen expects
                    // back, and returns null because no dialog is shown.
                    asked.add((PendingIntent) args[2]);
                    return null;
                }));
        return screen;
    }

    /** The user's answer to the permission dialog, recorded and broadcast the way the system does it. */
    private void answer(Activity screen, UsbDevice printer, boolean granted) throws Exception {
        // Waits for a pending request so the answer cannot arrive before the screen asked.
        waitFor(() -> !asked.isEmpty());
        // The shadow's permission for the device is set before the reply, so the manager's state
        // agrees with the broadcast's extra.
        shadowOf((UsbManager) screen.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, granted);
        reply(screen, printer, granted);
    }

    private void reply(Activity screen, UsbDevice printer, boolean granted) {
        try {
            // Answers the oldest request by sending its PendingIntent with the device and grant
            // extras, as the system would after the dialog.
            asked.remove(0).send(screen, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, printer)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        // Runs the main looper so the screen's receiver has handled the reply before this returns.
        idle();
    }

    private static void assertPrinted(String expected) throws Exception {
        // Waits for at least the expected length, then compares exactly, so a partial or extra
        // label fails.
        waitFor(() -> Printers.usbReceived().length() >= expected.length());
        assertEquals(expected, Printers.usbReceived());
    }

    /**
     * Each "pending" row becomes its six named columns, each followed by a comma, then a
     * semicolon, e.g. "101,delhi hub,12345678,2,3,SURFACE,;". An empty table gives "".
     */
    private static String pendingRecords() {
        DbSelectFunctions dsf = new DbSelectFunctions(RuntimeEnvironment.getApplication());
        dsf.openDb();
        Cursor c = dsf.getPrintDetailsByStatus("pending");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (String column : new String[] {"userid", "branch", "wb", "startpkg", "endpkg", "stickertype"}) {
                rows.append(c.getString(c.getColumnIndex(column))).append(',');
            }
            rows.append(';');
        }
        c.close();
        dsf.closeDb();
        return rows.toString();
    }

    /** The offline form typed in full: waybill, pincode (gateway and destination from Room), packets, pickup date. */
    private USBStickerDtlsActivity typedForm(String total, String from, String to) throws Exception {
        // Goes offline first so the form fills the gateway and destination from local pincode
        // data.
        offline();
        USBStickerDtlsActivity form = watch(OnlineFormsTest.usbForm());
        type(form, R.id.etWb_usb, "12345678");
        // Focus goes to the pincode field and then away from it, so the pincode lookup runs before
        // the packet fields are typed.
        form.findViewById(R.id.etPincode_usb).requestFocus();
        type(form, R.id.etPincode_usb, "400001");
        form.findViewById(R.id.etTotalPkt_usb).requestFocus();
        type(form, R.id.etTotalPkt_usb, total);
        type(form, R.id.etFromRange_usb, from);
        type(form, R.id.etToRange_usb, to);
        // Clicking the booking date opens its date picker;
        // usbFormPrintsTheTypedFormsStickersOffline picks the date from that dialog.
        click(form, R.id.tvt_BookingDate);
        // The gateway from the pincode lookup must be in place before the form is returned.
        assertEquals("BOM", text(form, R.id.etGty_usb));
        return form;
    }

    /** The online USB form of branch 101 with waybill 123456789012 searched and packets 2 to 3 typed. */
    private USBStickerDtlsActivity searchedForm() throws Exception {
        final USBStickerDtlsActivity form = watch(OnlineFormsTest.usbForm());
        // The connectivity broadcast, run by idle(), tells the form it is online before the
        // search.
        form.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        type(form, R.id.etWb_usb, "123456789012");
        click(form, R.id.imgWb_search);
        // The search is done once the server's packet count, 3, fills the total field.
        waitFor(() -> "3".equals(text(form, R.id.etTotalPkt_usb)));
        type(form, R.id.etFromRange_usb, "2");
        type(form, R.id.etToRange_usb, "3");
        return form;
    }

    /** Packets 2 to 3 of the searched waybill, printed from the online USB form of branch 101. */
    USBStickerDtlsActivity printSearchedWaybill() throws Exception {
        // Attached without permission, so the Generate click has to ask and the test's grant
        // decides.
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        USBStickerDtlsActivity form = searchedForm();
        click(form, R.id.generateStickerBtn_usb);
        waitFor(() -> !asked.isEmpty());
        long granted = System.currentTimeMillis();
        answer(form, printer, true);
        // Answering within a second shows the printing does not hold the main thread.
        assertTrue("the screen waits for the printer", System.currentTimeMillis() - granted < 1000);

        String expected = "";
        for (int j = 2; j <= 3; j++) {
            // The custom reference is empty here because searchedForm never types one.
            expected += PrnCodePropel_i.propeli_stickerPrnSurface_New("DELHI HUB", "123456789012", "05-03-24", "" + j, "3",
                    "N", "MUMBAI HUB", "400001", "Surface", "3", "", "" /* print time: not on the label */,
                    "123456789012000" + j, "", "", "BOM");
        }
        assertPrinted(expected);
        // The form clears its waybill after printing, which marks the end of the print run.
        waitFor(() -> text(form, R.id.etWb_usb).isEmpty());
        return form;
    }

    @Test
    public void usbFormPrintsOnlineOnlyTheSearchedWaybill() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        USBStickerDtlsActivity form = searchedForm();
        // Retyping a waybill after the search makes the form refuse, even after the permission is
        // granted.
        type(form, R.id.etWb_usb, "123456789013");
        click(form, R.id.generateStickerBtn_usb);
        answer(form, printer, true);
        assertEquals("Alert!: Search the waybill before printing.", popup());
        // Empty bytes plus empty pending rows gives "", so both must be empty.
        assertEquals("", Printers.usbReceived() + pendingRecords());
    }

    @Test
    public void usbFormPrintsTheSearchedWaybillsStickersAndKeepsAPendingRecord() throws Exception {
        USBStickerDtlsActivity form = printSearchedWaybill();
        // The record keeps the branch in lower case and the sticker type in upper case.
        assertEquals("101,delhi hub,123456789012,2,3,SURFACE,;", pendingRecords());
        // After printing, the waybill, total, pincode, destination and booking date are all
        // cleared.
        assertEquals("", text(form, R.id.etWb_usb) + text(form, R.id.etTotalPkt_usb) + text(form, R.id.etPincode_usb)
                + text(form, R.id.etTo_usb) + text(form, R.id.tvt_BookingDate));
    }

    @Test
    public void usbFormPrintsTheTypedFormsStickersOffline() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        USBStickerDtlsActivity form = typedForm("3", "2", "3");
        type(form, R.id.edt_custRef, "REF9");
        // The latest dialog is the date picker opened by typedForm's click on the booking date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March and the field shows "05-03-24".
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05-03-24", text(form, R.id.tvt_BookingDate));
        click(form, R.id.generateStickerBtn_usb);
        answer(form, printer, true);

        String expected = "";
        for (int j = 2; j <= 3; j++) {
            // Offline labels use "SURFACE", the destination "MUMBAI" and an empty flag; the scan
            // code is the waybill plus the packet as four digits.
            expected += PrnCodePropel_i.propeli_stickerPrnSurface_New("DELHI HUB", "12345678", "05-03-24", "" + j, "3", "",
                    "MUMBAI", "400001", "SURFACE", "3", "", "", "12345678000" + j, "", "REF9", "BOM");
        }
        assertPrinted(expected);
        waitFor(() -> text(form, R.id.etWb_usb).isEmpty());
        assertEquals("101,delhi hub,12345678,2,3,SURFACE,;", pendingRecords());
        assertEquals("", text(form, R.id.etWb_usb) + text(form, R.id.etTotalPkt_usb) + text(form, R.id.etPincode_usb)
                + text(form, R.id.edt_custRef) + text(form, R.id.etFromRange_usb));
    }

    @Test
    public void usbFormWithoutPrinterPermissionOrConnectionPrintsNothing() throws Exception {
        final USBStickerDtlsActivity form = typedForm("3", "1", "3");
        // With no printer on the bus, the form shows this popup without asking for permission.
        assertEquals("Alert!: There is not connected your printer.",
                popupAfter(() -> click(form, R.id.generateStickerBtn_usb)));

        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        click(form, R.id.generateStickerBtn_usb);
        // A refusal prints nothing and writes no pending row; the final assertion checks both.
        answer(form, printer, false);

        // unplugged while the permission dialog is up; the user still says yes
        click(form, R.id.generateStickerBtn_usb);
        waitFor(() -> !asked.isEmpty());
        // The device is removed from the shadow after the request is made, so the screen finds no
        // printer when the grant arrives.
        shadowOf((UsbManager) form.getSystemService(Context.USB_SERVICE)).removeUsbDevice(printer);
        assertEquals("Alert!: No printer connection found, please connect printer properly or turn it off/on....",
                popupAfter(() -> reply(form, printer, true)));
        assertEquals("", Printers.usbReceived() + pendingRecords());
    }

    @Test
    public void usbFormRefusesMoreThan100Stickers() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        // 1 to 102 is 102 stickers, above the limit, so the form refuses before asking for
        // permission.
        final USBStickerDtlsActivity form = typedForm("120", "1", "102");
        String refused = "Alert!: You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...";
        assertEquals(refused, popupAfter(() -> click(form, R.id.generateStickerBtn_usb)));

        // 1 to 101 is still over 100. This time the permission request goes out, and the refusal
        // comes only after the grant.
        type(form, R.id.etToRange_usb, "101");
        click(form, R.id.generateStickerBtn_usb);
        assertEquals(refused, popupAfter(() -> {
            try {
                // The checked exception is rethrown as an AssertionError because the lambda given
                // to popupAfter cannot throw it.
                answer(form, printer, true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals("", Printers.usbReceived() + pendingRecords());
        // Waits until the recording connection reports no claimed interface, so the refused run
        // let go of the printer.
        waitFor(() -> Printers.RecordingUsbConnection.claimed == 0);
    }

    /** The screen's button asks for the printer; a refusal leaves it without, a grant is recorded. */
    private void askAndRecord(Activity screen, UsbDevice printer) throws Exception {
        click(screen, R.id.requestUsbBtn);
        answer(screen, printer, false);
        // After the refusal, the screen's private flag hasPermissionToCommunicate is read by
        // reflection and must be false.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen, "hasPermissionToCommunicate"));
        click(screen, R.id.requestUsbBtn);
        answer(screen, printer, true);
        // The second request, granted, must set the same flag.
        assertTrue(ReflectionHelpers.<Boolean>getField(screen, "hasPermissionToCommunicate"));
    }

    @Test
    public void plainUsbScreensFindThePrinterAndRecordTheGrantedPermission() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        downloadPincodes();
        // BlootoothStickerActivity gets its branch and connection type, usb, as string extras.
        BlootoothStickerActivity form = start(BlootoothStickerActivity.class, "brname", "delhi hub", "contype", "usb");
        // Typing pincodes waits for the adapter, as in the other forms.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode)).getAdapter() != null);
        type(form, R.id.etPincode, "400001");
        type(form, R.id.etWb, "12345678");
        type(form, R.id.etTotalPkt, "3");
        type(form, R.id.etFromRange, "1");
        type(form, R.id.etToRange, "3");
        click(form, R.id.generateStickerBtn);
        // opened() gives the intent the form used to start USBActivity; the activity is built from
        // it and watched before its button asks.
        askAndRecord(watch(Robolectric.buildActivity(USBActivity.class, opened(form, USBActivity.class)).setup().get()), printer);
        askAndRecord(watch(start(USBActivity3.class, "wb", "12345678", "stickertype", "Surface")), printer);
        // Asking for permission on these screens sends nothing to the printer.
        assertEquals("", Printers.usbReceived());
    }

    @Test
    public void usbActivity2PrintsTheTypedRange() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        USBActivity2 screen = watch(start(USBActivity2.class, "from", "DELHI HUB", "to", "MUMBAI", "via", "BOM",
                "wb", "12345678", "stickertype", "Surface"));
        type(screen, R.id.etTotalPkt_usb, "3");
        type(screen, R.id.etFromRange_usb, "1");
        type(screen, R.id.etToRange_usb, "3");
        click(screen, R.id.requestUsbBtn);
        answer(screen, printer, true);
        // the screen prints on its own thread; once it writes, it has read the total
        waitFor(() -> !Printers.usbReceived().isEmpty());

        StringBuilder expected = new StringBuilder();
        for (int h = 1; h <= 3; h++) {
            // The expected text is built by the screen's own printSticker for packets 1 to 3, so
            // the test checks how many labels come and in what order, not their layout.
            screen.printSticker(h, recorder(expected));
        }
        // Fixes one known piece of the expected text: packet 3 of 3 with scan code "123456780003".
        assertTrue(expected.toString().contains("^FD  3/3^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;123456780003^FS"));
        assertPrinted(expected.toString());
    }

    @Test
    public void usbActivity2ChecksItsRangeFields() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        final USBActivity2 screen = watch(start(USBActivity2.class, "wb", "12345678", "stickertype", "Surface"));
        // An empty total is refused at the button, before any permission request.
        assertEquals("Alert!: Enter Total Packages", popupAfter(() -> click(screen, R.id.requestUsbBtn)));
        type(screen, R.id.etTotalPkt_usb, "3");
        type(screen, R.id.etFromRange_usb, "3");
        type(screen, R.id.etToRange_usb, "10");
        // End 10 is past the total of 3, so the range alert appears, and asked stays empty because
        // no request went out.
        assertTrue(popupAfter(() -> click(screen, R.id.requestUsbBtn)).startsWith("Alert!: Please Enter Proper Range"));
        assertTrue(asked.isEmpty());

        // Start 3 and end 2 pass the first check, so the screen asks for the printer and reports
        // the wrong range only after the grant.
        type(screen, R.id.etToRange_usb, "2");
        click(screen, R.id.requestUsbBtn);
        answer(screen, printer, true);
        waitFor(() -> popup().equals("Alert!: Wrong Range Enter\n Total Package :3\n Start Range :3\n End Range :2"));
        assertEquals("", Printers.usbReceived());
    }

    /** A connection that keeps what a screen's printSticker writes to it. */
    private static Connection recorder(final StringBuilder into) {
        // Each write appends the bytes as text in the default charset; read returns an empty
        // array.
        return new Connection() {
            public void open() { }
            public void write(byte[] data) { into.append(new String(data)); }
            public byte[] read() { return new byte[0]; }
            public void close() { }
        };
    }

    /** USBActivity2 with its range typed in, asking for the printer. */
    private USBActivity2 usbActivity2Asking(String total, String from, String to) {
        USBActivity2 screen = watch(start(USBActivity2.class, "wb", "12345678", "stickertype", "Surface"));
        type(screen, R.id.etTotalPkt_usb, total);
        type(screen, R.id.etFromRange_usb, from);
        type(screen, R.id.etToRange_usb, to);
        click(screen, R.id.requestUsbBtn);
        return screen;
    }

    @Test
    public void usbActivity2PrintsARangeThatStartsPastOne() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        // Total 3 with range 2 to 3, so the expected text has only packets 2 and 3.
        USBActivity2 screen = usbActivity2Asking("3", "2", "3");
        answer(screen, printer, true);
        waitFor(() -> !Printers.usbReceived().isEmpty());
        StringBuilder expected = new StringBuilder();
        screen.printSticker(2, recorder(expected));
        screen.printSticker(3, recorder(expected));
        assertPrinted(expected.toString());
    }

    @Test
    public void usbActivity2PrintsItsBatchesOffTheMainThread() throws Exception {
        UsbDevice printer = Printers.attachUsbPrinter(0x0A5F, false);
        USBActivity2 screen = usbActivity2Asking("6", "1", "6");
        long granted = System.currentTimeMillis();
        answer(screen, printer, true);
        // answer() returning within five seconds with six labels to print shows the batches run
        // off the main thread.
        assertTrue(System.currentTimeMillis() - granted < 5000);
        waitFor(() -> !Printers.usbReceived().isEmpty());
        StringBuilder expected = new StringBuilder();
        for (int h = 1; h <= 6; h++) {
            screen.printSticker(h, recorder(expected));
        }
        assertPrinted(expected.toString());
    }

    @Test
    public void usbActivity2LetsGoOfItsReceiverWhenClosed() {
        // Builds the screen through setup and then destroys it.
        Robolectric.buildActivity(USBActivity2.class).setup().destroy();
        // No receiver registered for the permission action may remain once the screen is
        // destroyed.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction("com.android.example.USB_PERMISSION")));
    }

    @Test
    public void usbActivity3LabelsCarryTheTypedTotal() {
        USBActivity3 screen = start(USBActivity3.class, "wb", "12345678", "stickertype", "Surface");
        type(screen, R.id.etTotalPkt_usb, "3");
        StringBuilder label = new StringBuilder();
        // printSticker is called with no permission or printer; the label must still carry the
        // typed total 3, as "  2/3".
        screen.printSticker(2, recorder(label));
        assertTrue(label.toString(), label.toString().contains("^FD  2/3^FS"));
    }
}
