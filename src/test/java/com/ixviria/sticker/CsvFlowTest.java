/*
 * Runs the tripsheet CSV screens end to end under Robolectric and checks what they store, show,
 * print and mail. Helpers write a CSV to the fixed path, load it through the mode screen's dialog
 * and a faked file-picker answer, and read the database back as one string per carton. The tests
 * then scan cartons on the Bluetooth print screen against fake printer connections and compare the
 * label bytes and the list counts. They also cover the printed and not printed lists and the
 * barcode look-up, plus a report sent to a local GreenMail SMTP server that the app finds through
 * system properties. The tripsheet file and those properties are shared between tests, so the
 * method run after each test removes them.
 */
package com.ixviria.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixviria.sticker.csv.CSVData;
import com.ixviria.sticker.csv.ModeSelectActivity;
import com.ixviria.sticker.csv.ScanNonScanActivity;
import com.ixviria.sticker.csv.SelectBluetoothActivity;
import com.ixviria.sticker.csv.StickerByBluetoothActivity;
import com.ixviria.sticker.csv.StickerByUSBActivity;
import com.ixviria.sticker.csv.StickerFromFileActivity;
import com.ixviria.sticker.daodto.PrnCode;
import com.ixviria.sticker.db.DatabaseOperations;
import com.ixviria.sticker.db.DbDto;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.zebra.SendFileDemoNew;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tripsheet CSV flow: load, print by carton, printer choice, printed lists, look-up, mailed report. */
public class CsvFlowTest extends AppTest {

    /** Where ModeSelectActivity reads the tripsheet (a raw path; the test host must let it be written). */
    static final File TRIPSHEET = new File("/sdcard/stickerapp/sticker.csv");
    /**
     * The one Bluetooth address used for the printer: every print screen opened by these tests,
     * every fake connection and most found devices use it.
     */
    static final String SATO = "00:11:22:33:44:55";

    /**
     * Runs after every test so that neither the tripsheet nor a mail setting leaks into the next
     * one.
     */
    @After
    public void removeTripsheet() {
        // The file goes first because File.delete removes a directory only when it is empty; each
        // delete simply returns false if something is still inside.
        TRIPSHEET.delete();
        TRIPSHEET.getParentFile().delete();
        TRIPSHEET.getParentFile().getParentFile().delete();
        // A later test with no mail server of its own would otherwise send to the port of a server
        // that has already stopped.
        System.clearProperty("sticker.mail.host");
        System.clearProperty("sticker.mail.port");
    }

    /** One tripsheet row of 19 columns: carton, waybill (with the leading zeros the load strips), city, pincode. */
    static String row(String carton, String waybill, String city) {
        // Fields run in header order: the waybill lands in LrNo (6th), the carton in CartonNo
        // (7th), the city in City (14th), and Pin is always 400001, which gives 19 fields per row.
        return "05-03-2024,W1,DELHI,TS1,D1," + waybill + "," + carton + ",1,B2B,S1,SHOP,A1,A2," + city + ",400001,99,s@x,TR,T1";
    }

    static void writeTripsheet(String... rows) throws IOException {
        // mkdirs returns false when it cannot create the directory, so an unwritable host fails
        // here with a readable message rather than later inside the load.
        assertTrue("the test host must let /sdcard be written", TRIPSHEET.getParentFile().isDirectory() || TRIPSHEET.getParentFile().mkdirs());
        // The header is written as the first line, so the given rows begin on the second.
        List<String> lines = new ArrayList<>(Arrays.asList("TripSheetDate,WhseId,FromCity,TripSheetNo,DocNo,LrNo,CartonNo,"
                + "Pieces,CustType,ShroomNo,ShroomName,Address1,Address2,City,Pin,Phone,Mail,Transporter,TransCode"));
        lines.addAll(Arrays.asList(rows));
        // Files.write with a list of lines writes UTF-8, ends each line with the platform
        // separator and replaces any earlier contents.
        Files.write(TRIPSHEET.toPath(), lines);
    }

    /** Load, as the user does: the load button, "New File" or "Add File", and the file picker's answer. */
    static ModeSelectActivity load(boolean newFile, String... rows) throws IOException {
        // With no rows, whatever is already at the path, or nothing, is what gets loaded; the
        // missing-file test relies on this.
        if (rows.length > 0) {
            writeTripsheet(rows);
        }
        ModeSelectActivity mode = start(ModeSelectActivity.class);
        click(mode, R.id.btnLoadCSV);
        // The answer goes to the newest dialog, the one the load button just opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(newFile ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Other requests for a result may come first, so they are skipped until the GET_CONTENT
        // picker turns up; if none is left the call returns null and the loop stops with a
        // NullPointerException.
        ShadowActivity.IntentForResult picker = shadowOf(mode).getNextStartedActivityForResult();
        while (!Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction())) {
            picker = shadowOf(mode).getNextStartedActivityForResult();
        }
        // The answer only carries a content URI; the data that arrives in the database is what was
        // written at TRIPSHEET.
        shadowOf(mode).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/sticker.csv")));
        // Lets the main looper run the queued load before callers read the database or the toast.
        idle();
        return mode;
    }

    /**
     * Returns an opened connection; the caller must call closeDB on it.
     */
    static DatabaseOperations db() {
        DatabaseOperations oprs = new DatabaseOperations(RuntimeEnvironment.getApplication());
        oprs.openDB();
        return oprs;
    }

    /** Each loaded carton as "carton waybill city print/reprint stkno", newest first. */
    static List<String> cartons() {
        // A fresh connection per call, so each read sees what the app has written by then.
        DatabaseOperations oprs = db();
        List<String> out = new ArrayList<>();
        for (CSVData c : oprs.getCSVData()) {
            // Example: the row for CARTON0002 with waybill 00012345678 reads "CARTON0002 12345678
            // MUMBAI no/no 0" before printing, because the load drops the leading zeros.
            out.add(c.getCartOnNo() + " " + c.getLrno() + " " + c.getShroomCity() + " " + c.getIsprint() + "/" + c.getIsreprint() + " " + c.getStkno());
        }
        oprs.closeDB();
        return out;
    }

    /** A list row's text by view id, as the adapter draws it. */
    static String cell(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row, so the text reflects the adapter's
        // data now rather than any view already drawn.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static StickerByBluetoothActivity printScreen(String mac) {
        // A null address opens the screen with no printer chosen, which the printer-choice test
        // uses.
        return start(StickerByBluetoothActivity.class, "mac", mac);
    }

    /**
     * The printer as the next Bluetooth connection reaches it. Robolectric hands out one socket for
     * every device, and a closed one never connects again; a device gives a new one per connection.
     */
    static Printers.Received nextConnection() throws IOException {
        // Clearing the shadow's static socket makes the next socket request build a new one,
        // because the one the last print closed would refuse every later connect.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        // The returned receiver collects what the next connection sends, and its text() is what
        // the tests compare with label().
        return Printers.bluetoothPrinter(SATO, "SATO WS4");
    }

    /** A carton scanned on the print screen and printed on a new connection to the SATO printer. */
    static void scan(StickerByBluetoothActivity print, String carton) throws Exception {
        // Each scan needs its own connection, since the print before it closed the shared socket.
        nextConnection();
        type(print, R.id.etCartNo, carton);
        click(print, R.id.btnPrint);
        // A cleared carton field is taken as the sign that the screen has handled the scan.
        waitFor(() -> text(print, R.id.etCartNo).isEmpty());
    }

    static String label(String sticker, String packet) {
        // The expected label for waybill 12345678 with fixed cities, gateway and mode; the sticker
        // is the waybill plus a four-digit number, e.g. "123456780001" for the first carton
        // printed.
        return PrnCode.getPrnQueryCode("SATO WS4", "DELHI", "MUMBAI", "BOM", "12345678", sticker, "2", packet, "Surface");
    }

    static void twoCartonsLoaded() throws IOException {
        // Both cartons share waybill 12345678, so they number 0001 and 0002 in the order they are
        // printed.
        load(true, row("CARTON0001", "00012345678", "MUMBAI"), row("CARTON0002", "00012345678", "MUMBAI"));
    }

    // ---- 1. load

    @Test
    public void launcherEntryLoadsTheTripsheetAndNextOpensThePrintScreen() throws Exception {
        // Only this package's launcher entries are listed, as "class=label" pairs.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ixviria.sticker");
        List<String> entries = new ArrayList<>();
        for (ResolveInfo ri : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(ri.activityInfo.name + "=" + ri.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        assertTrue(entries.toString(), entries.contains(ModeSelectActivity.class.getName() + "=Sticker"));
        assertTrue(entries.toString(), entries.contains(StickerFromFileActivity.class.getName() + "=Carton Scan"));

        ModeSelectActivity mode = load(true, row("CARTON0001", "00012345678", "MUMBAI"), row("CARTON0002", "00012345678", "MUMBAI"),
                row("CARTON0003", "00087654321", "PUNE"));
        // The toast reports the count of rows loaded, 3 here.
        assertEquals("3", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(mode).getLastRequestedPermission();
        // A new int array holds zeros and PackageManager.PERMISSION_GRANTED is 0, so this grants
        // every permission that was asked for.
        mode.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());

        // Next gives a toast when no mode is chosen and when USB is chosen; only Bluetooth opens
        // the print screen.
        click(mode, R.id.btnNext);
        assertEquals("Please select mode", ShadowToast.getTextOfLatestToast());
        click(mode, R.id.rbUsb);
        click(mode, R.id.btnNext);
        assertEquals("usb mode is coming soon...", ShadowToast.getTextOfLatestToast());
        click(mode, R.id.rbBluetooth);
        click(mode, R.id.btnNext);
        // Robolectric records a started activity without launching it, so the recorded intent is
        // built into a real one here.
        StickerByBluetoothActivity print = Robolectric.buildActivity(StickerByBluetoothActivity.class,
                opened(mode, StickerByBluetoothActivity.class)).setup().get();
        ListView waybills = print.findViewById(R.id.lvWaybill);
        assertEquals(2, waybills.getAdapter().getCount());
        // Rows are grouped by waybill: 12345678 has two cartons, 87654321 has one, and the first
        // row shows serial 1, none printed, total 2.
        assertEquals(Arrays.asList("1", "12345678", "0", "2"), Arrays.asList(cell(waybills, 0, R.id.tvSno), cell(waybills, 0, R.id.tvWb),
                cell(waybills, 0, R.id.tvPrint), cell(waybills, 0, R.id.tvTotal)));
    }

    @Test
    public void newFileReplacesTheCartonsAndAddFileKeepsLoadedOnes() throws Exception {
        load(true, row("CARTON0001", "00012345678", "MUMBAI"));
        // CARTON0001 is sent again with PUNE, yet the earlier MUMBAI row survives, so Add File
        // keeps a carton that is already loaded and adds only new ones.
        load(false, row("CARTON0001", "00012345678", "PUNE"), row("CARTON0003", "00087654321", "PUNE"));
        // Newest first: CARTON0003 from the second load leads.
        assertEquals(Arrays.asList("CARTON0003 87654321 PUNE no/no 0", "CARTON0001 12345678 MUMBAI no/no 0"), cartons());
        // New File drops every earlier carton before it loads.
        load(true, row("CARTON0009", "00055555555", "GOA"));
        assertEquals(Arrays.asList("CARTON0009 55555555 GOA no/no 0"), cartons());
    }

    @Test
    public void missingFileOrShortRowGivesThePathPopup() throws Exception {
        String pathPopup = "Error: File location path mismatch. Location must be same as (/sdcard/stickerapp/sticker.csv)";
        // delete is safe to call when the file is absent; load(true) with no rows then has nothing
        // to read.
        TRIPSHEET.delete();
        load(true);
        assertEquals(pathPopup, popup());
        // Dropping ",T1" leaves 18 fields, one short, and that gives the same popup as a missing
        // file.
        load(true, row("CARTON0001", "00012345678", "MUMBAI").replace(",T1", ""));
        assertEquals(pathPopup, popup());
    }

    // ---- 2. print by carton

    @Test
    public void scannedCartonPrintsItsStickerAndASecondScanReprintsIt() throws Exception {
        downloadPincodes();
        // The connection is set up before the screen opens, so the first scan reaches it.
        Printers.Received sato = nextConnection();
        twoCartonsLoaded();
        StickerByBluetoothActivity print = printScreen(SATO);
        final ListView waybills = print.findViewById(R.id.lvWaybill);

        type(print, R.id.etCartNo, "CARTON0002");
        click(print, R.id.btnPrint);
        // CARTON0002 is second in the file but printed first, so it gets sticker 0001 and packet
        // 1: numbers follow print order.
        final String first = label("123456780001", "1");
        // Waits for both the full label bytes and the list's printed count, since they update
        // separately.
        waitFor(() -> sato.text().length() >= first.length() && cell(waybills, 0, R.id.tvPrint).equals("1"));
        assertEquals(first, sato.text());
        // The printed carton moves to the top with print yes and sticker number 1; the other is
        // untouched.
        assertEquals(Arrays.asList("CARTON0002 12345678 MUMBAI yes/no 1", "CARTON0001 12345678 MUMBAI no/no 0"), cartons());

        Printers.Received reprint = nextConnection();
        type(print, R.id.etCartNo, "CARTON0002");
        click(print, R.id.btnPrint);
        // A second scan of a printed carton sends the same label again and sets reprint to yes.
        waitFor(() -> reprint.text().length() >= first.length() && cartons().get(0).contains("yes/yes"));
        assertEquals(first, reprint.text());
        // A reprint does not raise the waybill's printed count.
        assertEquals("1", cell(waybills, 0, R.id.tvPrint));

        Printers.Received next = nextConnection();
        type(print, R.id.etCartNo, "CARTON0001");
        click(print, R.id.btnPrint);
        waitFor(() -> cell(waybills, 0, R.id.tvPrint).equals("2"));
        // The next carton printed takes sticker 0002 and packet 2.
        assertEquals(label("123456780002", "2"), next.text());
    }

    @Test
    public void cartonsScannedWhileALabelIsStillConnectingTakeTheNextNumbers() throws Exception {
        twoCartonsLoaded();
        StickerByBluetoothActivity print = printScreen(SATO);
        Printers.Received first = nextConnection();
        // Robolectric hands every device the same socket, so this is the socket the print screen's
        // next connect will use.
        BluetoothSocket connecting = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SATO).createRfcommSocketToServiceRecord(null);
        // Holds the first print inside connect so the second scan happens while it is still
        // connecting.
        shadowOf(connecting).blockConnect();
        type(print, R.id.etCartNo, "CARTON0001");
        click(print, R.id.btnPrint);
        // The shadow's private semaphore has a queued thread once the print thread is waiting in
        // connect.
        final Semaphore link = ReflectionHelpers.getField(shadowOf(connecting), "connectSemaphore");
        waitFor(link::hasQueuedThreads);

        // A new connection is made ready for the second scan while the first is still held.
        Printers.Received second = nextConnection();
        type(print, R.id.etCartNo, "CARTON0002");
        click(print, R.id.btnPrint);
        shadowOf(connecting).unblockConnect();
        final ListView waybills = print.findViewById(R.id.lvWaybill);
        waitFor(() -> cell(waybills, 0, R.id.tvPrint).equals("2") && second.text().length() > 0);
        // CARTON0001 was scanned first and keeps number 1; CARTON0002 takes 2, even though the
        // first label was still connecting when it was scanned.
        assertEquals(Arrays.asList("CARTON0002 12345678 MUMBAI yes/no 2", "CARTON0001 12345678 MUMBAI yes/no 1"), cartons());
        assertTrue(first.text().contains("123456780001") && second.text().contains("123456780002"));
    }

    @Test
    public void unknownCartonIsRefusedAndAFailedPrintLeavesTheCartonUnprinted() throws Exception {
        // A connection is set up so that any bytes sent by mistake would show up in sato.text().
        Printers.Received sato = Printers.bluetoothPrinter(SATO, "SATO WS4");
        twoCartonsLoaded();
        final StickerByBluetoothActivity print = printScreen(SATO);
        type(print, R.id.etCartNo, "CARTON0099");
        assertEquals("Alert!: Carton not found : CARTON0099", popupAfter(() -> click(print, R.id.btnPrint)));

        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SATO);
        // The shared socket is closed and set to throw, so the print's connect fails with that
        // exception.
        BluetoothSocket off = printer.createRfcommSocketToServiceRecord(null);
        off.close();
        shadowOf(off).setConnectException(new IOException("printer is off"));
        type(print, R.id.etCartNo, "CARTON0001");
        // The popup carries the exception's toString.
        assertEquals("Alert!: Printing failed: java.io.IOException: printer is off", popupAfter(() -> click(print, R.id.btnPrint)));
        assertEquals("", sato.text());
        // Index 1 is CARTON0001 because the list is newest first; its print flags and sticker
        // number stay unset.
        assertEquals("CARTON0001 12345678 MUMBAI no/no 0", cartons().get(1));
    }

    @Test
    public void withoutAPrinterAScanOpensThePrinterChoice() throws Exception {
        twoCartonsLoaded();
        // With no printer address, scanning sends the user to the printer choice and closes the
        // print screen.
        StickerByBluetoothActivity print = printScreen(null);
        type(print, R.id.etCartNo, "CARTON0001");
        click(print, R.id.btnPrint);
        opened(print, SelectBluetoothActivity.class);
        assertTrue(print.isFinishing());
    }

    // ---- 3. printer choice for this flow

    @Test
    public void printerChoiceListsSavedPrintersSavesTheChosenOneAndOpensItsScreen() throws Exception {
        // Leaves one saved printer, which the choice screen lists as soon as it starts.
        PrinterChoiceTest.discoverAndPick("ZQ520", "00:11:22:33:44:66");
        SelectBluetoothActivity choice = start(SelectBluetoothActivity.class);
        assertEquals(Arrays.asList("ZQ520"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(choice, R.id.generateStickerBtn);
        // A saved printer picked from the start-up list opens SendFileDemoNew with its address.
        assertEquals("00:11:22:33:44:66", opened(choice, SendFileDemoNew.class).getStringExtra("mac"));

        // Kept so the wait below can tell when a new dialog has replaced it.
        final AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        click(choice, R.id.btiv);
        // The found broadcast is only delivered once the screen's receiver for ACTION_FOUND is
        // registered.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)));
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SATO);
        shadowOf(found).setName("SATO WS4");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // the screen searches for 10 seconds, then offers what it found
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != saved && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The offer lists the saved printer first, then the one found.
        assertEquals(Arrays.asList("ZQ520", "SATO WS4"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        click(choice, R.id.generateStickerBtn);
        // A printer found by the search opens the Bluetooth print screen with its address.
        assertEquals(SATO, opened(choice, StickerByBluetoothActivity.class).getStringExtra("mac"));
        start(SelectBluetoothActivity.class);
        // Reopening the screen lists both, so picking the found printer saved it.
        assertEquals(Arrays.asList("ZQ520", "SATO WS4"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    /** The choice screen's search, finding these devices in turn (address, name; a null name for one that gives none). */
    static SelectBluetoothActivity searchFinds(String... found) throws Exception {
        Printers.bluetoothPrinter(SATO, "SATO WS4");
        SelectBluetoothActivity choice = start(SelectBluetoothActivity.class);
        click(choice, R.id.btiv);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)));
        // Arguments come in address/name pairs; an odd count would overrun the array at found[i +
        // 1].
        for (int i = 0; i < found.length; i += 2) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(found[i]);
            shadowOf(device).setName(found[i + 1]);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // The wait ends when the list offer shows, not the progress dialog shown during the
        // search.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return choice;
    }

    @Test
    public void aNamelessDeviceFoundFirstLeavesThePickedPrintersAddress() throws Exception {
        SelectBluetoothActivity choice = searchFinds("00:11:22:33:44:77", null, SATO, "SATO WS4");
        // The device without a name is left out of the offer.
        assertEquals(Arrays.asList("SATO WS4"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(choice, R.id.generateStickerBtn);
        // Picking the only listed item gives the named printer's address, not that of the nameless
        // device found before it.
        assertEquals(SATO, opened(choice, StickerByBluetoothActivity.class).getStringExtra("mac"));
    }

    @Test
    public void aPickedPrinterIsSaidToBeSaved() throws Exception {
        searchFinds(SATO, "SATO WS4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Save :success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedPrinterIsDatedToday() throws Exception {
        searchFinds(SATO, "SATO WS4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DbSelectFunctions dsf = new DbSelectFunctions(RuntimeEnvironment.getApplication());
        dsf.openDb();
        Cursor saved = dsf.getSavedBluetoothDevice();
        saved.moveToFirst();
        String date = saved.getString(saved.getColumnIndex(DbDto.BlueToothTbl.DATE));
        dsf.closeDb();
        // Only the day part is checked; the pattern's trailing space means something follows the
        // date in the stored value.
        assertTrue(date, date.startsWith(today("dd-MM-yyyy ")));
    }

    @Test
    public void printerChoiceOpensOnADeviceWithoutBluetooth() {
        // Without Bluetooth the screen still opens and says so in a toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(SelectBluetoothActivity.class);
        assertEquals("Device Not Supported", ShadowToast.getTextOfLatestToast());
    }

    // ---- 4. printed / not printed cartons of a waybill

    @Test
    public void waybillListsItsPrintedAndNotPrintedCartons() throws Exception {
        twoCartonsLoaded();
        StickerByBluetoothActivity print = printScreen(SATO);
        ListView waybills = print.findViewById(R.id.lvWaybill);
        // Row 0 is waybill 12345678, which opens the list of its printed and unprinted cartons.
        waybills.performItemClick(null, 0, 0);
        ScanNonScanActivity lists = Robolectric.buildActivity(ScanNonScanActivity.class,
                opened(print, ScanNonScanActivity.class)).setup().get();
        ListView cartons = lists.findViewById(R.id.lvNonScan);

        // Before any print the printed list gives a toast naming the waybill.
        click(lists, R.id.btnPrinted);
        assertEquals("printed sticker not found for : 12345678", ShadowToast.getTextOfLatestToast());
        // The print happens on the print screen while the list screen is open; the button reads
        // the cartons again.
        scan(print, "CARTON0001");
        click(lists, R.id.btnPrinted);
        assertEquals(Arrays.asList("1", "CARTON0001", "123456780001", "Y"), Arrays.asList(cell(cartons, 0, R.id.tvSno),
                cell(cartons, 0, R.id.tvCartNo), cell(cartons, 0, R.id.tvSticker), cell(cartons, 0, R.id.tvIsPrinted)));
        click(lists, R.id.btnNonPrinted);
        assertEquals(1, cartons.getAdapter().getCount());
        // The other carton is the only one not printed and shows N.
        assertEquals(Arrays.asList("CARTON0002", "N"), Arrays.asList(cell(cartons, 0, R.id.tvCartNo), cell(cartons, 0, R.id.tvIsPrinted)));

        scan(print, "CARTON0002");
        click(lists, R.id.btnNonPrinted);
        assertEquals("all sticker is printed for : 12345678", ShadowToast.getTextOfLatestToast());
        // Once all cartons are printed the not-printed button gives a toast and hides the list.
        assertFalse(shown(lists, R.id.lvNonScan));
    }

    // ---- 5. barcode look-up

    @Test
    public void barcodeLookUpShowsTheCartonAndRaisesTheWaybillsCount() throws Exception {
        twoCartonsLoaded();
        StickerFromFileActivity lookUp = start(StickerFromFileActivity.class);
        // Typing the barcode starts the look-up with no button; idle lets it finish.
        type(lookUp, R.id.etBarcode, "CARTON0002");
        idle();
        assertEquals(Arrays.asList("400001", "12345678", "2", "DELHI", "MUMBAI"), Arrays.asList(text(lookUp, R.id.tvPincode),
                text(lookUp, R.id.tvWaybill), text(lookUp, R.id.tvTotal), text(lookUp, R.id.tvFrom), text(lookUp, R.id.tvTo)));
        // The toast shows 0/2, the count before this look-up against the waybill's total.
        assertEquals("0/2", ShadowToast.getTextOfLatestToast());
        // The field is cleared for the next scan.
        assertEquals("", text(lookUp, R.id.etBarcode));
        DatabaseOperations oprs = db();
        // The look-up itself raised the waybill's printed count to 1.
        assertEquals(1, oprs.getPrintData("12345678").getPrint());
        oprs.closeDB();
    }

    // ---- 6. report

    static String today(String pattern) {
        // SimpleDateFormat uses the default locale, so month names from the "MMM" pattern follow
        // it.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void reportIsWrittenUnderExternalStorageAndMailed() throws Exception {
        // Port 0 with dynamicPort lets GreenMail take a free local port.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            smtp.setUser("appserver@mailer.example", "appserver@mailer.example", "YOUR_SMTP_PASSWORD");
            // The app takes its mail host and port from these properties, pointing it at the local
            // server.
            System.setProperty("sticker.mail.host", "127.0.0.1");
            System.setProperty("sticker.mail.port", String.valueOf(smtp.getSmtp().getPort()));
            twoCartonsLoaded();
            final StickerByBluetoothActivity print = printScreen(SATO);
            scan(print, "CARTON0002");
            // Scanning the same carton twice makes it printed and reprinted, which shows as
            // yes,yes in the report.
            scan(print, "CARTON0002");
            File report = new File(Environment.getExternalStorageDirectory(), "stickerapp/" + today("dd_MMM_yyyy") + ".csv");
            // The folder for the dated report is made beforehand.
            report.getParentFile().mkdirs();

            type(print, R.id.etEmail, "dispatch@branch.example");
            assertEquals("Alert!: Email Send Successfully", popupAfter(() -> click(print, R.id.btnReport)));

            String csv = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            // Rows are newest first; the unprinted carton has an empty sticker and no/no.
            assertEquals(Arrays.asList("SNo.,Tripsheet_Date,From_City,Tripsheet_No,Doc_No,Lrno,Carton_No,Safe_Sticker,Print_Status,Reprint_Status",
                    "1,05-03-2024,DELHI,TS1,D1,12345678,CARTON0002,123456780001,yes,yes",
                    "2,05-03-2024,DELHI,TS1,D1,12345678,CARTON0001,,no,no"), Arrays.asList(csv.split("\r?\n")));

            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("Sticker Print Report : " + today("dd/MM/yyyy"), mails[0].getSubject());
            assertEquals("dispatch@branch.example", mails[0].getAllRecipients()[0].toString());
            MimeMultipart parts = (MimeMultipart) mails[0].getContent();
            // The attachment's file name is the full report path.
            assertEquals(report.getPath(), parts.getBodyPart(1).getFileName());
            // The mailed copy comes back with CRLF line ends, so they are normalised before
            // comparing with the file.
            assertEquals(csv.trim(), GreenMailUtil.getBody(parts.getBodyPart(1)).replace("\r\n", "\n").trim());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void reportMailLogsInWithThePasswordSetting() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            // The server accepts the login only with the password given in the property set below,
            // so success shows the app sends that property's value.
            smtp.setUser("appserver@mailer.example", "appserver@mailer.example", "branch-secret");
            System.setProperty("sticker.mail.password", "branch-secret");
            System.setProperty("sticker.mail.host", "127.0.0.1");
            System.setProperty("sticker.mail.port", String.valueOf(smtp.getSmtp().getPort()));
            // No cartons are loaded; the folder is made so the report can be written anyway.
            new File(Environment.getExternalStorageDirectory(), "stickerapp").mkdirs();
            final StickerByBluetoothActivity print = printScreen(SATO);
            type(print, R.id.etEmail, "dispatch@branch.example");
            assertEquals("Alert!: Email Send Successfully", popupAfter(() -> click(print, R.id.btnReport)));
        } finally {
            System.clearProperty("sticker.mail.password");
            smtp.stop();
        }
    }

    @Test
    public void failedSendReturnsTheErrorText() throws Exception {
        int closed;
        // Binding port 0 yields a free port that nothing listens on once the socket closes, so the
        // send is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("sticker.mail.host", "127.0.0.1");
        System.setProperty("sticker.mail.port", String.valueOf(closed));
        final StickerByBluetoothActivity print = printScreen(SATO);
        type(print, R.id.etEmail, "dispatch@branch.example");
        String said = popupAfter(() -> click(print, R.id.btnReport));
        // The popup carries JavaMail's connection exception text, including host and port.
        assertTrue(said, said.startsWith("Alert!: com.sun.mail.util.MailConnectException: Couldn't connect to host, port: 127.0.0.1, " + closed));
    }

    // ---- 7. USB screen

    @Test
    public void usbScreenOpens() {
        StickerByUSBActivity usb = start(StickerByUSBActivity.class);
        // The content frame's first child is the layout root, and its first child holds the title.
        ViewGroup screen = (ViewGroup) ((ViewGroup) usb.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Sticker by USB", ((TextView) screen.getChildAt(0)).getText().toString());
    }
}
