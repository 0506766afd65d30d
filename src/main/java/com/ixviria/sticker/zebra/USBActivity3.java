/*
 * Drives sticker printing to a Zebra printer over USB from an Android screen. onCreate reads the
 * label fields (from, to, via, wb, stickertype) from the launching intent, binds the three range
 * fields and registers a receiver that records when the user grants USB permission. The request
 * button runs Zebra USB discovery on a new thread, keeps the first printer found and asks
 * UsbManager for permission through mPermissionIntent, whose broadcast reaches mUsbReceiver.
 * printSticker builds one ZPL label per call from the stored fields and writes it to a Connection
 * the caller supplies.
 */
package com.ixviria.sticker.zebra;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.util.LinkedList;
import java.util.List;

public class USBActivity3 extends Activity {
    /**
     * Action string shared by the PendingIntent passed to requestPermission and the IntentFilter
     * of mUsbReceiver; both must match for the permission result to arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    Button buttonPrint;
    Button buttonRequestPermission;
    DiscoveredPrinterUsb discoveredPrinterUsb;
    private EditText etEnd;
    private EditText etStart;
    private EditText etTotal;
    PendingIntent mPermissionIntent;
    UsbManager mUsbManager;
    /**
     * Set true by mUsbReceiver once a grant broadcast carries a device; the shown code never sets
     * it back to false.
     */
    boolean hasPermissionToCommunicate = false;
    private String from = "";
    private String to = "";
    /**
     * Holds the intent's "via" extra, which is printed in the box labelled Gway.
     */
    private String gty = "";
    private String wb = "";
    private String fromRange = "";
    private String toRange = "";
    private String stickerType = "";
    private String totalPkt = "";
    private CommonFunctions cf = null;
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (USBActivity3.ACTION_USB_PERMISSION.equals(intent.getAction())) {
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Both a granted flag and a non-null device are required; a denial or a
                    // missing device leaves the flag unchanged.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && usbDevice != null) {
                        USBActivity3.this.hasPermissionToCommunicate = true;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.usb);
        this.cf = new CommonFunctions(this);
        Intent intent = getIntent();
        this.from = intent.getStringExtra("from");
        this.to = intent.getStringExtra("to");
        this.gty = intent.getStringExtra("via");
        this.wb = intent.getStringExtra("wb");
        // getStringExtra returns null for an absent key, and a null stickerType makes
        // equalsIgnoreCase throw inside printSticker, where the catch turns it into a popup.
        this.stickerType = intent.getStringExtra("stickertype");
        this.etTotal = (EditText) findViewById(R.id.etTotalPkt_usb);
        this.etStart = (EditText) findViewById(R.id.etFromRange_usb);
        this.etEnd = (EditText) findViewById(R.id.etToRange_usb);
        this.mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // The permission result comes back as an ACTION_USB_PERMISSION broadcast, delivered to the
        // receiver registered just below.
        this.mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registered in onCreate and unregistered in onDestroy.
        registerReceiver(this.mUsbReceiver, intentFilter);
        this.buttonRequestPermission = (Button) findViewById(R.id.requestUsbBtn);
        this.buttonRequestPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discovery and the permission request run off the UI thread, so the click returns
                // at once and the grant arrives later through mUsbReceiver.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UsbDiscoveryHandler usbDiscoveryHandler = new UsbDiscoveryHandler();
                        UsbDiscoverer.findPrinters(USBActivity3.this.getApplicationContext(), usbDiscoveryHandler);
                        try {
                            // Only printers reported by the time findPrinters returns are
                            // considered, and only the first is used; with none found nothing
                            // happens and no message is shown.
                            if (usbDiscoveryHandler.printers != null && usbDiscoveryHandler.printers.size() > 0) {
                                USBActivity3.this.discoveredPrinterUsb = usbDiscoveryHandler.printers.get(0);
                                USBActivity3.this.mUsbManager.requestPermission(USBActivity3.this.discoveredPrinterUsb.device, USBActivity3.this.mPermissionIntent);
                            }
                        } catch (Exception e) {
                            // The popup text joins getMessage and getLocalizedMessage back to
                            // back.
                            USBActivity3.this.cf.showCommonPopup("Alert!", e.getMessage() + e.getLocalizedMessage(), "OK");
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.mUsbReceiver);
    }

    public void goback(View view) {
        finish();
    }

    public void logout(View view) {
        this.cf.logout();
    }

    /**
     * i is the 1-based packet number printed as "i/totalPkt" and added to the waybill for the
     * barcode; e.g. wb "123" with packet 2 gives "123" followed by getProperPacket("2"). totalPkt
     * is read from the total field.
     */
    public void printSticker(int i, Connection connection) {
        String zplData;
        try {
            // The total is re-read on every call, so editing the field between stickers changes
            // the N in the printed i/N.
            this.totalPkt = this.etTotal.getText().toString();
            // Matched case-insensitively, so "surface" and "SURFACE" both select this layout.
            if (this.stickerType.equalsIgnoreCase("Surface")) {
                // Surface label: from, wb, to and gty in boxed rows, i/totalPkt beside the
                // waybill, and a Code 128 barcode whose data is wb followed by getProperPacket(i),
                // repeated as text below it.
                zplData = " <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTT ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD" + this.from + "^FS ^FT50,286 ^A0N,73,89^FD" + this.wb + "^FS ^FT53,336 ^A0N,28,35^FD" + this.to + "^FS ^FT52,407 ^A0N,45,55^FD" + this.gty + "^FS ^FT385,286 ^A0N,70,65^FD  " + i + "/" + this.totalPkt + "^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;" + this.wb + this.cf.getProperPacket(i + "") + "^FS ^FT237,551 ^A0N,28,38^FD" + this.wb + this.cf.getProperPacket(i + "") + "^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB647,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
            } else if (this.stickerType.equalsIgnoreCase("AIR")) {
                // AIR uses the same layout with the packet count shifted right, a shorter line
                // under the To row, an extra vertical divider and the sticker type itself printed
                // in large type at the lower right.
                StringBuilder sb = new StringBuilder("  <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTT ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD");
                sb.append(this.from);
                sb.append("^FS ^FT50,286 ^A0N,73,89^FD");
                sb.append(this.wb);
                sb.append("^FS ^FT53,336 ^A0N,28,35^FD");
                sb.append(this.to);
                sb.append("^FS ^FT52,407 ^A0N,45,55^FD");
                sb.append(this.gty);
                sb.append("^FS ^FT415,286 ^A0N,70,65^FD   ");
                sb.append(i);
                sb.append("/");
                sb.append(this.totalPkt);
                sb.append("^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;");
                sb.append(this.wb);
                sb.append(this.cf.getProperPacket(i + ""));
                sb.append("^FS ^FT237,549 ^A0N,28,38^FD");
                sb.append(this.wb);
                sb.append(this.cf.getProperPacket(i + ""));
                sb.append("^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB431,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^FO475,296 ^GB0,119,2^FS ^FT480,392 ^A0N,120,150^FD");
                sb.append(this.stickerType);
                sb.append("^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>");
                zplData = sb.toString();
            } else {
                // Any other type, including an empty string, writes zero bytes to the connection.
                zplData = "";
            }
            // getBytes encodes with the platform default charset.
            connection.write(zplData.getBytes());
        } catch (Exception e) {
            // Build or write failures are reported by popup and not rethrown, so the caller cannot
            // tell that this sticker failed.
            this.cf.showCommonPopup("Alert!", "" + e.toString(), "OK");
        }
    }

    /**
     * Same discovery and permission steps as the request button, but run on whatever thread calls
     * this method.
     */
    public void makeUsbConnection() {
        UsbDiscoveryHandler usbDiscoveryHandler = new UsbDiscoveryHandler();
        UsbDiscoverer.findPrinters(getApplicationContext(), usbDiscoveryHandler);
        try {
            if (usbDiscoveryHandler.printers == null || usbDiscoveryHandler.printers.size() <= 0) {
                return;
            }
            this.discoveredPrinterUsb = usbDiscoveryHandler.printers.get(0);
            this.mUsbManager.requestPermission(this.discoveredPrinterUsb.device, this.mPermissionIntent);
        } catch (Exception e) {
            this.cf.showCommonPopup("Alert!", e.getMessage() + e.getLocalizedMessage(), "OK");
        }
    }

    /**
     * Collects the printers that Zebra discovery reports; the finish and error callbacks do
     * nothing, so a failed discovery shows up only as fewer or no entries.
     */
    class UsbDiscoveryHandler implements DiscoveryHandler {
        public List<DiscoveredPrinterUsb> printers = new LinkedList<>();

        @Override
        public void discoveryFinished() {
        }

        @Override
        public void discoveryError(String message) {
        }

        public UsbDiscoveryHandler() {
        }

        @Override
        public void foundPrinter(DiscoveredPrinter discoveredPrinter) {
            // The cast assumes each reported printer is a USB one; any other DiscoveredPrinter
            // subtype raises ClassCastException here.
            this.printers.add((DiscoveredPrinterUsb) discoveredPrinter);
        }
    }
}
