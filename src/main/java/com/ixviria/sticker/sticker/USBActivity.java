/*
 * Drives a USB label printer from one screen. onCreate reads the waybill extras, wires the back
 * and logout icons, and registers a receiver for a custom permission action. The request button
 * starts a worker thread that runs USB discovery, keeps the first printer found and asks
 * UsbManager for access through a pending intent that broadcasts that action. The receiver records
 * a grant. printSticker() then opens the printer's connection once and writes strings from list in
 * batches, tracking its position with printCounter and preCounter.
 */
package com.ixviria.sticker.sticker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.utils.AppKeywords;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds a USB printer, asks the user for permission to use it, and sends label text to it in
 * batches. Each screen keeps its own batch counters.
 */
public class USBActivity extends Activity {
    /**
     * Highest list index covered by the last batch, or 0 before any batch; each batch adds 20.
     */
    int printCounter = 0;
    /**
     * First index of the current batch: 0 on the first batch, otherwise printCounter + 1, so 20 is
     * followed by 21.
     */
    int preCounter = 0;
    Button buttonPrint;
    UsbManager mUsbManager;
    PendingIntent mPermissionIntent;
    Button buttonRequestPermission;
    /**
     * Shared by the pending intent and the receiver's filter; the grant result only reaches
     * mUsbReceiver while both use this same value.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Set to true by mUsbReceiver when access is granted and the broadcast carries a device.
     */
    boolean hasPermissionToCommunicate = false;
    /**
     * Set by a discovery run; printSticker() takes its connection on the first batch, so discovery
     * must have found a printer before then.
     */
    DiscoveredPrinterUsb discoveredPrinterUsb;
    ArrayList<String> list = new ArrayList<String>();
    /**
     * Opened on the first batch and reused by every later batch.
     */
    Connection conn = null;
    private String from = "", to = "", gty = "", wb = "", fromRange = "", toRange = "", stickerType = "", totalPkt = "";
    private CommonFunctions cf = null;
    private EditText etTotal, etStart, etEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb);
        cf = new CommonFunctions(this);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                USBActivity.this.finish();
            }
        });
        ImageView logout = (ImageView) findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cf.logout();
            }
        });
        Intent intent = getIntent();

        // getStringExtra gives null for a missing key, replacing the empty-string defaults; the
        // "via" extra is stored in gty.
        this.from = intent.getStringExtra("from");
        this.to = intent.getStringExtra("to");
        this.gty = intent.getStringExtra("via");
        this.wb = intent.getStringExtra("wb");
        this.stickerType = intent.getStringExtra("stickertype");
        etTotal = (EditText) findViewById(R.id.etTotalPkt_usb);
        etStart = (EditText) findViewById(R.id.etFromRange_usb);
        etEnd = (EditText) findViewById(R.id.etToRange_usb);

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Flags 0 with a broadcast intent, so the grant or denial comes back as an
        // ACTION_USB_PERMISSION broadcast to the receiver registered below.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(mUsbReceiver, filter);

        buttonRequestPermission = (Button) this.findViewById(R.id.requestUsbBtn);
        buttonRequestPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discovery and the permission request run off the UI thread; each click starts a
                // new thread and a new discovery.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // Find a USB printer and ask for permission to use it.
                        UsbDiscoveryHandler handler = new UsbDiscoveryHandler();
                        UsbDiscoverer.findPrinters(getApplicationContext(), handler);
                        try {
                            // handler.printers is read as soon as findPrinters returns; with no
                            // printer found nothing is requested and no message is shown.
                            if (handler.printers != null && handler.printers.size() > 0) {
                                discoveredPrinterUsb = handler.printers.get(0);
                                mUsbManager.requestPermission(discoveredPrinterUsb.device, mPermissionIntent);
                            }

                        } catch (Exception e) {
                            // The popup text is the exception message followed directly by its
                            // localized message.
                            cf.showCommonPopup(AppKeywords.ALERT, e.getMessage() + e.getLocalizedMessage(), AppKeywords.ALERT);
                        }
                    }
                });

                t.start();
            }
        });

    }

    /**
     * Sends the next batch from list over conn, opened on the first call. On the first call it sends indices 0..20 (21
     * labels). Each later call sends the next 20, for example 21..40 and then 41..60. Indices past
     * the end of the list are skipped. Nothing is sent when the list is empty or when printCounter
     * equals the list size.
     */
    public synchronized void printSticker() {
        try {
            Log.e("size", "list size :" + list.size());
            if (list.size() > 0 && printCounter != list.size()) {
                Log.e("size", "inside condition list size :" + list.size());
                String prn[] = null;
                prn = list.toArray(new String[list.size()]);
                Log.e("size", "array Size :" + prn.length);

                // Only the first batch opens the connection; later batches write to the same conn,
                // so it must still be open.
                if (printCounter == 0) {
                    preCounter = printCounter;
                    conn = discoveredPrinterUsb.getConnection();
                    conn.open();
                } else {
                    preCounter = printCounter + 1;
                }
                Log.e("size", "preCounter :" + preCounter);

                // The loop bound is inclusive: the first call covers 0..20, the second 21..40.
                printCounter = printCounter + 20;
                Log.e("size", "printCounter :" + printCounter);
                for (int i = preCounter; i <= printCounter; i++) {
                    // With 25 labels, the second call covers 21..40 but writes only 21..24.
                    if (i < list.size()) {
                        Log.e("size", "prn :" + prn[i]);

                        printSticker(prn[i],conn);
                    }
                }
            }
        } catch (Exception exc) {
            // A failure while opening the connection happens before printCounter moves, so the
            // next call retries the first batch; write errors are caught per label in
            // printSticker(String, Connection) and do not stop the loop.
            Toast.makeText(this, exc.toString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * Writes the string's bytes in the platform default charset; on failure a popup is shown and
     * the caller continues with the next label.
     */
    public void printSticker(String prn, Connection conn) {
        try {

            conn.write(prn.getBytes());

        } catch (Exception exc) {
            cf.showCommonPopup(AppKeywords.ALERT,""+exc.toString(),AppKeywords.ALERT);
        }

    }
    /**
     * Same discovery and permission request as the request button, but run on the calling thread.
     */
    public void makeUsbConnection() {

        UsbDiscoveryHandler handler = new UsbDiscoveryHandler();
        UsbDiscoverer.findPrinters(getApplicationContext(),
                handler);
        try {
            // our USB device is single so index starting from 0.
            if (handler.printers != null
                    && handler.printers.size() > 0) {
                discoveredPrinterUsb = handler.printers
                        .get(0);
                mUsbManager.requestPermission(
                        discoveredPrinterUsb.device,
                        mPermissionIntent);
            }

        } catch (Exception e) {
            cf.showCommonPopup(AppKeywords.ALERT, e.getMessage() + e.getLocalizedMessage(), AppKeywords.ALERT);
        }
    }

    /**
     * Collects printers reported by UsbDiscoverer, casting each to DiscoveredPrinterUsb.
     */
    class UsbDiscoveryHandler implements DiscoveryHandler {
        /**
         * LinkedList in discovery order, so index 0 is the first printer reported.
         */
        public List<DiscoveredPrinterUsb> printers;

        public UsbDiscoveryHandler() {
            printers = new LinkedList<DiscoveredPrinterUsb>();
        }

        public void foundPrinter(final DiscoveredPrinter printer) {

            printers.add((DiscoveredPrinterUsb) printer);
        }

        /**
         * Completion and error callbacks do nothing; after a discovery error, callers see only the
         * printers added so far.
         */
        public void discoveryFinished() {

        }

        public void discoveryError(String e) {

        }

    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object, not the activity.
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A missing grant extra defaults to false and counts as a denial.
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                        if (device != null) {
                            hasPermissionToCommunicate = true;
                        }

                    }
                }
            }
        }
    };
}
