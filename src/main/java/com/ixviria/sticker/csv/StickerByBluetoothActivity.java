package com.ixviria.sticker.csv;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviria.sticker.R;
import com.ixviria.sticker.bluetooth.SatoBluetoothActivity;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.PrnCode;
import com.ixviria.sticker.db.DatabaseOperations;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tripsheet print screen: lists the loaded waybills with their printed and total cartons,
 * prints a scanned carton's sticker on the SATO printer at the "mac" extra over a Bluetooth serial
 * (RFCOMM) link, and mails the CSV report of every carton. A waybill opens its printed / not
 * printed cartons. Without a printer, a scan opens the printer choice, which comes back here with
 * its MAC. Scanned cartons and the report are handled one at a time, in order, on one worker.
 */
public class StickerByBluetoothActivity extends AppCompatActivity {

    /**
     * Passed to PrnCode as the device for every carton printed from this screen.
     */
    private static final String PRINTER = "SATO WS4";

    private String mac;
    private DatabaseOperations oprs;
    private CommonFunctions cf;
    private ListView lv;
    private EditText etCartNo, etEmail;
    /**
     * Replaced whole by showWaybills. The click listener reads positions from it, so it must stay
     * the same list the adapter shows.
     */
    private List<PrintData> list = new ArrayList<PrintData>();
    /**
     * One thread means scans and reports run strictly in submit order. Two scans therefore never
     * read the same print count and take the same next number.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_by_bluetooth);
        // A null or empty MAC makes the first scan open the printer choice.
        mac = getIntent().getStringExtra("mac");
        oprs = new DatabaseOperations(this);
        cf = new CommonFunctions(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cf.logout();
            }
        });

        lv = (ListView) findViewById(R.id.lvWaybill);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(StickerByBluetoothActivity.this, ScanNonScanActivity.class);
                i.putExtra("waybill", list.get(position).getWaybill());
                startActivity(i);
            }
        });

        etCartNo = (EditText) findViewById(R.id.etCartNo);
        findViewById(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printCarton(etCartNo.getText().toString().trim());
            }
        });

        etEmail = (EditText) findViewById(R.id.etEmail);
        findViewById(R.id.btnReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport(etEmail.getText().toString().trim());
            }
        });

        loadWaybills();
    }

    /**
     * Reads the database on the UI thread while the screen is created.
     */
    private void loadWaybills() {
        oprs.openDB();
        showWaybills(oprs.getStickerPrintDetails());
        oprs.closeDB();
    }

    private void showWaybills(List<PrintData> waybills) {
        list = waybills;
        // StickerDtlsAdapter.getItem gives null, so the click listener reads list itself.
        lv.setAdapter(new StickerDtlsAdapter(this, R.layout.sticker_dtls_row, list));
    }

    /**
     * A carton printed before keeps its sticker number and is printed again as a reprint; a new
     * one takes the waybill's next number. The carton is marked only once the printer has the
     * label, before the next scanned carton takes its number.
     */
    private void printCarton(final String cartno) {
        // This screen closes, and the printer choice reopens it with a MAC. The scanned carton is
        // not kept, so it must be scanned again.
        if (mac == null || mac.equals("")) {
            startActivity(new Intent(this, SelectBluetoothActivity.class));
            finish();
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                printOnWorker(cartno);
            }
        });
    }

    /**
     * Runs only on the worker. It opens the database and closes it on every exit path.
     */
    private void printOnWorker(String cartno) {
        oprs.openDB();
        String waybill = oprs.getWaybillFromSticker(cartno);
        // An empty waybill means the carton is unknown. The database is closed before the popup.
        if (waybill.equals("")) {
            oprs.closeDB();
            cf.showCommonPopup("Alert!", "Carton not found : " + cartno, "OK");
            return;
        }
        boolean reprint = oprs.isStickerPrintedAlready(cartno);
        PrintData printData = oprs.getPrintData(waybill);
        // A reprint reuses the stored number. A new carton takes the print count plus one: 3
        // printed of 10 gives 4.
        int stkno = reprint ? oprs.getStickerPrintedAlready(cartno) : printData.getPrint() + 1;
        // For example, waybill "AB12" with stkno 4 gives "AB120004".
        String sticker = waybill + cf.getProperPacket(stkno + "");
        CSVData csv = oprs.getStickerDetails(cartno);
        String prn = PrnCode.getPrnQueryCode(PRINTER, csv.getFromCity(), csv.getShroomCity(),
                oprs.getGatewayFromPincode(csv.getShroomPin()), waybill, sticker,
                printData.getTotal() + "", stkno + "", "Surface");
        // Closed before the Bluetooth send, so the database is not held open during the slow
        // connect.
        oprs.closeDB();
        // After a failed send nothing is marked. Scanning the carton again takes the same number.
        if (send(prn)) {
            markPrinted(cartno, sticker, stkno, reprint, printData);
        }
    }

    /**
     * Opens one connection per label. On failure it shows the popup itself and returns false.
     */
    private boolean send(String prn) {
        BluetoothSocket socket = null;
        try {
            socket = SatoBluetoothActivity.connect(mac);
            OutputStream out = socket.getOutputStream();
            out.write(prn.getBytes());
            out.flush();
            return true;
        } catch (Exception e) {
            cf.showCommonPopup("Alert!", "Printing failed: " + e.toString(), "OK");
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For a new carton, the number, count and status are all written before the worker takes the
     * next scan.
     */
    private void markPrinted(String cartno, String sticker, int stkno, boolean reprint, PrintData printData) {
        oprs.openDB();
        // A reprint leaves the stored number and the print count unchanged.
        if (!reprint) {
            oprs.updateStickerStkNo(stkno, cartno);
            // The count is incremented in memory and then written back. This relies on the single
            // worker, since no other print can change it in between.
            printData.setPrint(printData.getPrint() + 1);
            oprs.updatePrintData(printData);
        }
        oprs.updateStickerPrintStatus(cartno, sticker, reprint);
        // Re-read so the list shows the new counts. The view update is posted because this runs on
        // the worker.
        final List<PrintData> waybills = oprs.getStickerPrintDetails();
        oprs.closeDB();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etCartNo.setText("");
                showWaybills(waybills);
            }
        });
    }

    /** Writes the report of every carton and mails it; the popup shows what the mail send returned. */
    private void sendReport(final String emailTo) {
        // Queued behind any pending prints, so the report includes their marks.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                oprs.openDB();
                List<CSVData> rows = oprs.getCSVData();
                oprs.closeDB();
                String path = new GenerateCSV().generateCSVFile(rows);
                cf.showCommonPopup("Alert!", new EmailCSVFile().sendEmail(path, emailTo), "OK");
            }
        });
    }
}
