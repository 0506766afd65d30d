/*
 * Drives the SATO and Zebra print screens against recording printers from Printers, either a
 * Bluetooth device known by MAC address and name or a TCP server on a local port. The bytes each
 * printer receives are compared exactly with label text built by PrnCode. The failure tests break
 * the link before printing and check the popup text that the screen shows.
 */
package com.ixviria.sticker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.ixviria.sticker.bluetooth.SatoBluetoothActivity;
import com.ixviria.sticker.daodto.PrnCode;
import com.ixviria.sticker.sticker.BlootoothStickerActivity;
import com.ixviria.sticker.sticker.PrintStickerActivity;
import com.ixviria.sticker.zebra.SendFileDemoNew;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Printing over Bluetooth (SATO and Zebra) and TCP (Zebra). */
public class BluetoothPrintTest extends AppTest {

    @Test
    public void satoPrintsOneStickerPerPacketOfTheFormsRange() throws Exception {
        Printers.Received sato = Printers.bluetoothPrinter("00:11:22:33:44:55", "SATO WS4");
        PrinterChoiceTest.discoverAndPick("SATO WS4", "00:11:22:33:44:55");
        downloadPincodes();
        final BlootoothStickerActivity form = start(BlootoothStickerActivity.class, "brname", "delhi hub", "contype", "bt");
        // The pincode field's suggestions are filled in the background after the download; typing
        // before the adapter exists would bypass them.
        waitFor(() -> ((AutoCompleteTextView) form.findViewById(R.id.etPincode)).getAdapter() != null);
        type(form, R.id.etPincode, "400001");
        form.findViewById(R.id.etPincode).requestFocus();
        type(form, R.id.etWb, "12345678");
        type(form, R.id.etTotalPkt, "3");
        type(form, R.id.etFromRange, "2");
        type(form, R.id.etToRange, "3");
        click(form, R.id.generateStickerBtn);

        // The form only records the intent for the next screen, so the test builds that screen
        // from the intent itself; the same is done for the SATO screen below.
        PrintStickerActivity choice = Robolectric.buildActivity(PrintStickerActivity.class,
                opened(form, PrintStickerActivity.class)).setup().get();
        PrinterChoiceTest.pickSavedPrinter(choice, 0);
        click(choice, R.id.generateStickerBtn);
        Robolectric.buildActivity(SatoBluetoothActivity.class, opened(choice, SatoBluetoothActivity.class)).setup();

        // Packet numbers are the waybill followed by four digits: "12345678" with packet 2 gives
        // "123456780002". Only packets 2 and 3 of the 3 are expected, and the branch appears
        // upper-cased even though the form was given "delhi hub".
        final String expected = PrnCode.getPrnQueryCode("SATO WS4", "DELHI HUB", "MUMBAI", "BOM", "12345678", "123456780002", "3", "2", "Surface")
                + PrnCode.getPrnQueryCode("SATO WS4", "DELHI HUB", "MUMBAI", "BOM", "12345678", "123456780003", "3", "3", "Surface");
        // Waiting only for the expected length and then comparing exactly means a missing byte
        // times out, while an extra or wrong byte fails the assertion.
        waitFor(() -> sato.text().length() >= expected.length());
        assertEquals(expected, sato.text());
        waitFor(() -> popup().equals("Alert!: Stickers printed for packets 2 to 3"));
    }

    @Test
    public void satoConnectionFailureIsSaid() throws Exception {
        Printers.bluetoothPrinter("00:11:22:33:44:55", "SATO WS4");
        // the printer's end is gone: its socket is closed before the screen connects
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // The screen is started directly with the extras the choice screen would pass, printing
        // range 1 to 1.
        Robolectric.buildActivity(SatoBluetoothActivity.class, new Intent().putExtra("mac", "00:11:22:33:44:55")
                .putExtra("device", "SATO WS4").putExtra("fromrange", "1").putExtra("torange", "1")).setup();
        // Only the start is checked, because the exception's own message follows it.
        waitFor(() -> popup().startsWith("Alert!: Printing failed: java.io.IOException"));
    }

    private static SendFileDemoNew zebraScreen(String mac) {
        return Robolectric.buildActivity(SendFileDemoNew.class, new Intent().putExtra("mac", mac)).setup().get();
    }

    /** SendFileDemoNew prints its test label for its range, packet 1. */
    private static final String TEST_LABEL = PrnCode.getPrnQueryCode2("a", "Delhi", "Mumbai", "Gujrat", "40506040", "405060400001", "1", "1", "Surface");

    @Test
    public void zebraPrintsTheTestLabelOverBluetoothToTheChosenPrinter() throws Exception {
        Printers.Received zebra = Printers.bluetoothPrinter("00:11:22:33:44:66", "ZQ520");
        SendFileDemoNew screen = zebraScreen("00:11:22:33:44:66");
        // The MAC field is prefilled from the "mac" extra by ConnectionScreen.
        assertEquals("00:11:22:33:44:66", text(screen, R.id.macInput));
        assertEquals("Print Sticker", text(screen, R.id.testButton));
        click(screen, R.id.testButton);
        waitFor(() -> zebra.text().length() >= TEST_LABEL.length());
        assertEquals(TEST_LABEL, zebra.text());
    }

    @Test
    public void zebraPrintsOverTcpAndRefusesABadPort() throws Exception {
        Printers.TcpPrinter zebra = new Printers.TcpPrinter();
        // With no MAC extra, the MAC field starts empty.
        final SendFileDemoNew screen = zebraScreen(null);
        click(screen, R.id.tcpRadio);
        type(screen, R.id.ipAddressInput, "localhost");
        // "9l00" contains a letter, so the screen rejects the port before it tries to connect.
        type(screen, R.id.portInput, "9l00");
        assertEquals("Error: Port number is invalid", popupAfter(() -> click(screen, R.id.testButton)));

        // Same screen, now with the TCP printer's real port, so the second press must connect and
        // print.
        type(screen, R.id.portInput, String.valueOf(zebra.port()));
        click(screen, R.id.testButton);
        waitFor(() -> zebra.received.text().length() >= TEST_LABEL.length());
        assertEquals(TEST_LABEL, zebra.received.text());
        // Closing the server frees its port for later tests.
        zebra.server.close();
    }

    @Test
    public void zebraLinkIsClosedWhenAWriteFails() throws Exception {
        Printers.bluetoothPrinter("00:11:22:33:44:66", "ZQ520");
        final BluetoothSocket link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // the printer stops taking data
        shadowOf(link).getOutputStreamSink().close();
        final SendFileDemoNew screen = zebraScreen("00:11:22:33:44:66");
        // The message names the MAC address and the stream's own error.
        assertEquals("Error: Write to 00:11:22:33:44:66 failed: Pipe closed", popupAfter(() -> click(screen, R.id.testButton)));
        // After the failed write, the test expects the screen to close this link.
        waitFor(() -> !link.isConnected());
    }
}
