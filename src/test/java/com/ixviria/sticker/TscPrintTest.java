/*
 * Robolectric tests for printing labels from MainActivity to a TSC printer on USB, and for the
 * TSCUSPPrint label writer on its own. Before each test, the setup logs in, loads pincodes and
 * attaches a fake printer. attached() then launches MainActivity the way the system would when
 * that device is plugged in. Tests fill the form through the inherited type and click helpers and
 * press Generate. They compare what the fake USB connection received with labels built by
 * PrnCodePropel_i, then read the rows recorded with status "yes" through DbSelectFunctions. The
 * field tsc is shared, so a test that re-attaches the printer must do it before calling
 * attached(), which puts tsc into the launch intent.
 */
package com.ixviria.sticker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;

import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.sticker.TSCUSPPrint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A TSC printer on USB: MainActivity, started by its attachment, and TSCUSPPrint's labels. */
public class TscPrintTest extends AppTest {

    /**
     * Id handed to Printers.attachUsbPrinter for every printer attached in this class.
     */
    private static final int TSC = 0x1203;
    /**
     * The device attached by the setup, or re-attached by a test. attached() sends it in the
     * launch intent, and selfCodePrintsOneLabelForEachPacket gives it straight to TSCUSPPrint.
     */
    private UsbDevice tsc;

    /**
     * Runs before each test, so every test starts with a session, pincode data for the form's
     * autocomplete and a printer on the bus.
     */
    @Before
    public void branchAndPrinter() throws Exception {
        logIn();
        downloadPincodes();
        tsc = Printers.attachUsbPrinter(TSC, true);
    }

    /** As Android starts it: the attach intent with the device; the sticky connectivity state reaches its receiver. */
    private MainActivity attached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sent as sticky before the activity exists, so a connectivity receiver
        // registered during setup still gets the current state when it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent attach = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, tsc);
        final MainActivity form = Robolectric.buildActivity(MainActivity.class, attach).setup().get();
        // Returns only once the pincode field has an adapter; pincodes typed earlier would have no
        // list to match against.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode_usb)).getAdapter() != null);
        return form;
    }

    /** The typed form: pincode (looked up when the field loses focus), pickup date (today), packets. */
    private static String typeForm(MainActivity form, String wb, String total, String start, String end) {
        type(form, R.id.etWb_usb, wb);
        // The pincode field takes focus first so that moving focus away at the next step fires the
        // lookup on focus loss.
        form.findViewById(R.id.etPincode_usb).requestFocus();
        type(form, R.id.etPincode_usb, "400001");
        // Taking focus away from the pincode field triggers its lookup, which fills the gateway
        // and destination.
        form.findViewById(R.id.etWb_usb).requestFocus();
        click(form, R.id.tvt_BookingDate);
        type(form, R.id.etTotalPkt_usb, total);
        type(form, R.id.etFromRange_usb, start);
        type(form, R.id.etToRange_usb, end);
        type(form, R.id.edt_custRef, "REF7");
        // The date is formatted the way the labels print it, e.g. 5 March 2024 gives "05-03-24".
        return new SimpleDateFormat("dd-MM-yy").format(new Date());
    }

    /**
     * Joins columns 1 to 6 of each "yes" row as a/b/c/d-e/f, e.g. "101/DELHI
     * HUB/123456789012/1-3/", where the last part is the sticker type. Column 0 is skipped.
     */
    private static List<String> printRecords() {
        DbSelectFunctions dsf = new DbSelectFunctions(RuntimeEnvironment.getApplication());
        dsf.openDb();
        List<String> rows = new ArrayList<>();
        Cursor c = dsf.getPrintDetailsByStatus("yes");
        while (c.moveToNext()) {
            rows.add(c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3) + "/" + c.getString(4) + "-" + c.getString(5) + "/" + c.getString(6));
        }
        c.close();
        dsf.closeDb();
        return rows;
    }

    private static void printed(String expected) throws Exception {
        // Waits until at least as many characters have arrived as expected, then compares exactly,
        // so missing, extra or reordered labels all fail.
        waitFor(() -> Printers.usbReceived().length() >= expected.length());
        assertEquals(expected, Printers.usbReceived());
    }

    @Test
    public void manifestStartsMainActivityForAnAttachedPrinterClassDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The lookup is limited to this app's package, so only the app's own manifest entry can
        // answer the attach action.
        ResolveInfo found = app.getPackageManager().resolveActivity(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(MainActivity.class.getName(), found.activityInfo.name);
        // The activity's meta-data, keyed by the action name, holds the id of an XML resource with
        // the device filter.
        XmlResourceParser filter = app.getResources().getXml(found.activityInfo.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Advances the parser to the first usb-device start tag; the loop body is empty because
        // next() does the work.
        while (filter.next() != XmlResourceParser.START_TAG || !filter.getName().equals("usb-device")) {
        }
        assertEquals(UsbConstants.USB_CLASS_PRINTER, tsc.getInterface(0).getInterfaceClass());
        // The filter's class attribute must be the decimal text of the printer class that the fake
        // device's first interface reports.
        assertEquals(String.valueOf(UsbConstants.USB_CLASS_PRINTER), filter.getAttributeValue(null, "class"));
    }

    @Test
    public void onlineWaybillPrintsEachPacketAndIsRecorded() throws Exception {
        MainActivity form = attached();
        type(form, R.id.etWb_usb, "123456789012");
        click(form, R.id.imgWb_search);
        // The search is done once the server's destination, MUMBAI HUB, shows in the To field.
        waitFor(() -> "MUMBAI HUB".equals(text(form, R.id.etTo_usb)));
        type(form, R.id.edt_custRef, "REF7");
        click(form, R.id.generateStickerBtn_usb);
        assertEquals("1-3", text(form, R.id.etFromRange_usb) + "-" + text(form, R.id.etToRange_usb));
        long clicked = System.currentTimeMillis();
        click(form, R.id.generateStickerBtn_usb);
        // A click that returns within a second shows the print runs off the main thread rather
        // than holding the screen until the printer is done.
        assertTrue("the screen waits for the printer", System.currentTimeMillis() - clicked < 1000);

        String expected = "";
        for (int i = 1; i <= 3; i++) {
            // The date, the "N" flag and the destination come from the server's answer for this
            // waybill. The scan code is the waybill plus a four-digit packet number, e.g. packet 2
            // gives "1234567890120002".
            expected += PrnCodePropel_i.propeli_stickerPrnSurface_New("DELHI HUB", "123456789012", "05-03-24", i + "", "3", "N",
                    "MUMBAI HUB", "400001", "Surface", "3", "", "", "123456789012000" + i, "", "REF7", "BOM");
        }
        printed(expected);
        // The form clears its waybill after printing, so the record is read only once that has
        // happened.
        waitFor(() -> text(form, R.id.etWb_usb).isEmpty());
        // The record's sticker type is the hidden spinner's (never selected here), not the server's mode.
        assertEquals("[101/DELHI HUB/123456789012/1-3/]", printRecords().toString());
    }

    @Test
    public void offlineTypedFormPrintsItsRangeButNoPropelWaybill() throws Exception {
        offline();
        MainActivity form = attached();
        type(form, R.id.etWb_usb, "123456789012");
        click(form, R.id.generateStickerBtn_usb);
        // A 12-digit waybill is refused offline before anything else is checked.
        assertEquals("Alert!: Propel-I waybill offline not allow print.", popup());

        String today = typeForm(form, "12345678", "3", "", "3");
        click(form, R.id.generateStickerBtn_usb);
        // An empty start range is refused with the range alert before any printing.
        assertTrue(popup().startsWith("Alert!: Please Enter Proper Range"));
        type(form, R.id.etFromRange_usb, "2");
        // The gateway and destination come from the offline pincode lookup: BOM and MUMBAI.
        assertEquals("BOM/MUMBAI", text(form, R.id.etGty_usb) + "/" + text(form, R.id.etTo_usb));
        long clicked = System.currentTimeMillis();
        click(form, R.id.generateStickerBtn_usb);
        assertTrue("the screen waits for the printer", System.currentTimeMillis() - clicked < 1000);

        // Only packets 2 and 3 are printed. The scan code is the 8-digit waybill plus the packet
        // as four digits, e.g. "123456780003". Here the flag is empty and today's date is used.
        printed(PrnCodePropel_i.propeli_stickerPrnSurface_New("DELHI HUB", "12345678", today, "2", "3", "", "MUMBAI", "400001",
                "Surface", "3", "", "", "123456780002", "", "REF7", "BOM")
                + PrnCodePropel_i.propeli_stickerPrnSurface_New("DELHI HUB", "12345678", today, "3", "3", "", "MUMBAI", "400001",
                "Surface", "3", "", "", "123456780003", "", "REF7", "BOM"));
        waitFor(() -> text(form, R.id.etWb_usb).isEmpty());
        assertEquals("[101/DELHI HUB/12345678/2-3/Surface]", printRecords().toString());

        // 100 stickers are twenty slots of five
        List<?> slots = org.robolectric.util.ReflectionHelpers.getField(form, "list");
        slots.clear();
        form.createSlotData(1, 100);
        assertEquals(20, slots.size());
    }

    /** The typed form's Generate, answered by the popup with nothing sent or recorded. */
    private void popupAndNothingPrinted(final MainActivity form, String popup) throws Exception {
        // Range 1 to 3 is valid, so the popup comes from the rule under test and not from range
        // checks.
        typeForm(form, "12345678", "3", "1", "3");
        assertEquals(popup, popupAfter(() -> click(form, R.id.generateStickerBtn_usb)));
        // No bytes reached the printer and no "yes" row was written, so the refusal happens before
        // either.
        assertEquals("", Printers.usbReceived());
        assertEquals("[]", printRecords().toString());
    }

    @Test
    public void onlinePrintOfAnotherWaybillThanTheSearchedOneIsRefused() throws Exception {
        final MainActivity form = attached();
        type(form, R.id.etWb_usb, "123456789012");
        click(form, R.id.imgWb_search);
        waitFor(() -> "MUMBAI HUB".equals(text(form, R.id.etTo_usb)));
        // typeForm retypes the waybill as 12345678, which differs from the searched 123456789012,
        // so printing is refused.
        popupAndNothingPrinted(form, "Alert!: Search the waybill before printing.");
    }

    @Test
    public void refusedPermissionShowsThePrinterPopupAndRecordsNothing() throws Exception {
        // Re-attached with false before attached() reads tsc, so the screen starts with the
        // refused printer.
        tsc = Printers.attachUsbPrinter(TSC, false);
        offline();
        popupAndNothingPrinted(attached(), "Alert!:  No printer connection found, please connect printer properly or turn is off/on again....");
    }

    @Test
    public void selfCodePrintsOneLabelForEachPacket() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Calls TSCUSPPrint directly with 3 packets, without MainActivity or its checks.
        new TSCUSPPrint(RuntimeEnvironment.getApplication(), usb, tsc).selfCode(3, "12345678");
        String expected = "";
        for (int i = 1; i <= 3; i++) {
            // Waybill plus the packet as four digits, e.g. packet 2 gives "123456780002", used as
            // both barcode and printed text.
            String scan = "12345678000" + i;
            expected += " <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ "
                    + "<xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FDDelhi-11^FS "
                    + "^FT50,286 ^A0N,73,89^FD12345678^FS ^FT53,336 ^A0N,28,35^FDMumbai^FS ^FT52,407 ^A0N,45,55^FDMumbai-City^FS "
                    + "^FT385,286 ^A0N,70,65^FD  " + i + "/3^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;" + scan + "^FS ^FT237,551 ^A0N,28,38^FD"
                    + scan + "^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB647,0,2^FS "
                    + "^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS "
                    + "^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS "
                    + "^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
        }
        printed(expected);
    }
}
