/*
 * Exercises the printer choice screen. It covers Bluetooth discovery that saves the printer
 * picked, the saved printers offered when the Bluetooth switch turns on, and the print screen each
 * choice opens. The first printer leads to SatoBluetoothActivity and the second to
 * SendFileDemoNew. printerChoice opens the screen with the sticker extras and an enabled adapter.
 * Within a test, saved printers accumulate across discoverAndPick calls in discovery order, and
 * that order fixes the indices passed to pickSavedPrinter.
 */
package com.ixviria.sticker;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Switch;

import com.ixviria.sticker.bluetooth.SatoBluetoothActivity;
import com.ixviria.sticker.sticker.PrintStickerActivity;
import com.ixviria.sticker.zebra.SendFileDemoNew;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The printer choice screen: saved and discovered Bluetooth printers, and where each one leads. */
public class PrinterChoiceTest extends AppTest {

    static PrintStickerActivity printerChoice() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return start(PrintStickerActivity.class, "from", "DELHI HUB", "to", "MUMBAI", "via", "BOM", "wb", "12345678",
                "fromrange", "1", "torange", "2", "stickertype", "Surface", "totalpkt", "2");
    }

    /** Turning Bluetooth on offers the saved printers; the one picked is chosen. */
    static void pickSavedPrinter(PrintStickerActivity choice, int index) {
        Switch bluetooth = choice.findViewById(R.id.switchBlueTooth);
        // Turning the switch off first makes the following setChecked(true) a real change, since
        // the checked-change listener fires only when the state changes.
        bluetooth.setChecked(false);
        bluetooth.setChecked(true);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** The Bluetooth icon searches; the printer it finds is offered, picked, and so saved (a device with no name is not). */
    static void discoverAndPick(String name, String mac) throws Exception {
        PrintStickerActivity choice = printerChoice();
        // The dialog showing before the search is kept so the wait below can tell the new picker
        // apart from it.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(choice, R.id.btiv);
        // A broadcast sent before the ACTION_FOUND receiver is registered would reach nobody, so
        // the test waits for the registration.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)));
        // This device is given no name, so it also checks that a nameless device is not saved.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:00")));
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(found).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));

        // the screen searches for 10 seconds, then offers what it found
        waitFor(() -> {
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            // The picker must be a new dialog, present and titled for device selection; the search
            // dialog shown earlier fails this.
            return picker != before && picker != null && "Select Bluetooth device".equals(String.valueOf(shadowOf(picker).getTitle()));
        });
        List<CharSequence> offered = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // lastIndexOf takes the latest entry with that name, so a second printer sharing a name is
        // the one picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(offered.lastIndexOf(name));
        idle();
    }

    @Test
    public void savedPrintersAreOfferedAndOpenTheirPrintScreens() throws Exception {
        discoverAndPick("SATO WS4", "00:11:22:33:44:55");
        discoverAndPick("ZQ520", "00:11:22:33:44:66");
        PrintStickerActivity choice = printerChoice();
        pickSavedPrinter(choice, 0);
        assertEquals(Arrays.asList("SATO WS4", "ZQ520"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // The chosen printer shows as its name, a space, a line break, then its MAC address.
        assertEquals("SATO WS4 \n00:11:22:33:44:55", text(choice, R.id.selectBlueTooth));

        click(choice, R.id.generateStickerBtn);
        Intent print = opened(choice, SatoBluetoothActivity.class);
        assertEquals("00:11:22:33:44:55", print.getStringExtra("mac"));
        assertEquals("SATO WS4", print.getStringExtra("device"));
        assertEquals("12345678", print.getStringExtra("wb"));
        assertEquals("2", print.getStringExtra("torange"));

        // A fresh screen is opened for the second printer so the first choice does not carry over.
        choice = printerChoice();
        pickSavedPrinter(choice, 1);
        click(choice, R.id.generateStickerBtn);
        assertEquals("00:11:22:33:44:66", opened(choice, SendFileDemoNew.class).getStringExtra("mac"));
    }

    @Test
    public void printersOfOneNameAreEachOffered() throws Exception {
        discoverAndPick("ZQ520", "00:11:22:33:44:66");
        discoverAndPick("ZQ520", "00:11:22:33:44:77");
        PrintStickerActivity choice = printerChoice();
        // Two saved printers named alike stay separate entries, and index 1 selects the second MAC
        // address.
        pickSavedPrinter(choice, 1);
        assertEquals("ZQ520 \n00:11:22:33:44:77", text(choice, R.id.selectBlueTooth));
    }

    @Test
    public void noPrinterChosenIsRefused() {
        PrintStickerActivity choice = printerChoice();
        click(choice, R.id.generateStickerBtn);
        // Without a selected printer the generate button only shows an alert.
        assertEquals("Alert!: Printer not selected, Please click on bluetooth icon to search printer", popup());
    }
}
