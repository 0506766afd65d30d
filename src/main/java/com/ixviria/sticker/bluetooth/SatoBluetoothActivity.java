package com.ixviria.sticker.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.PrnCode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints the waybill's packet range on the SATO printer chosen on the previous screen, one
 * sticker per packet from "fromrange" to "torange" inclusive, over a Bluetooth serial (RFCOMM)
 * link. Printing runs on a worker thread; the screen shows its progress and a popup shows the
 * outcome.
 */
public class SatoBluetoothActivity extends Activity {

    /** Serial Port Profile, the service a Bluetooth label printer listens on. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private TextView tvStatus;
    private CommonFunctions cf;

    /**
     * All of these come from intent extras, and any of them may be null.
     */
    private String mac, from, to, via, wb, fromRange, toRange, device, stickerType, totalPkt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sato_print);
        tvStatus = (TextView) findViewById(R.id.tvSatoStatus);
        cf = new CommonFunctions(this);

        Intent intent = getIntent();
        mac = intent.getStringExtra("mac");
        from = intent.getStringExtra("from");
        to = intent.getStringExtra("to");
        via = intent.getStringExtra("via");
        wb = intent.getStringExtra("wb");
        fromRange = intent.getStringExtra("fromrange");
        toRange = intent.getStringExtra("torange");
        device = intent.getStringExtra("device");
        stickerType = intent.getStringExtra("stickertype");
        totalPkt = intent.getStringExtra("totalpkt");

        // Connecting and writing block, so they run on a worker thread. The screen only receives
        // status updates.
        new Thread(new Runnable() {
            @Override
            public void run() {
                printStickers();
            }
        }).start();
    }

    private void printStickers() {
        String outcome;
        BluetoothSocket socket = null;
        try {
            // A missing or non-numeric range throws here, before any connection is made, and ends
            // as "Printing failed".
            int first = Integer.parseInt(fromRange);
            int last = Integer.parseInt(toRange);
            showStatus("Connecting to " + device + " (" + mac + ") ...");
            socket = connect(mac);
            OutputStream out = socket.getOutputStream();
            // Both ends are inclusive: fromrange 3 and torange 5 print packets 3, 4 and 5. If from
            // is above to, nothing is printed, yet the success text is still set.
            for (int i = first; i <= last; i++) {
                showStatus("Printing packet " + i + " (" + first + " to " + last + ") ...");
                // The sticker number is the waybill plus the packet padded to 4 digits. For
                // example, wb "AB12" and packet 7 give "AB120007".
                String prn = PrnCode.getPrnQueryCode(device, from, to, via, wb,
                        wb + cf.getProperPacket(i + ""), totalPkt, i + "", stickerType);
                // getBytes uses the platform default charset.
                out.write(prn.getBytes());
            }
            out.flush();
            outcome = "Stickers printed for packets " + first + " to " + last;
        } catch (Exception e) {
            outcome = "Printing failed: " + e.toString();
        } finally {
            // socket stays null when parsing or connect threw, so there is nothing to close.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on the worker thread. Both calls post their work to the UI thread.
        showStatus(outcome);
        cf.showCommonPopup("Alert!", outcome, "OK");
    }

    /** Opens the serial link to the printer at mac; the caller writes its labels and closes it. */
    public static BluetoothSocket connect(String mac) throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
        return socket;
    }

    /**
     * Views may only be touched on the UI thread, so the update is posted there.
     */
    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(text);
            }
        });
    }
}
