/*
 * Reads every pending row of stickerprintdtls into a JSON object, closes that database, then posts
 * each object to UPLOAD_PRINT_LOG and, when the reply's result is "success" in any case, sets that
 * row's status to "uploaded". All rows are read before the first upload, so the select database is
 * closed during the network calls. A record whose upload fails or gets another reply stays pending
 * for a later start.
 */
package com.ixviria.sticker.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.http.HttpWebService;
import com.ixviria.sticker.http.UrlDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the sticker print records that are still "pending" to the company server, one JSON
 * object per record, and marks each record the server accepts as "uploaded". Each start runs once
 * on a worker thread and then stops the service.
 */
public class UploadLogService extends Service {

    /** JSON keys for the stickerprintdtls columns, in column order. */
    private static final String[] KEYS = {"id", "userid", "branch", "wb", "startpkg", "endpkg",
            "stickertype", "date", "status"};

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The uploads are blocking network calls, so they run off the main thread;
        // stopSelf(startId) stops the service only if no newer start has arrived meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPendingLogs();
                stopSelf(startId);
            }
        }).start();
        // The system does not restart the service after killing it; unsent records simply wait for
        // the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void uploadPendingLogs() {
        List<JSONObject> records = new ArrayList<>();
        DbSelectFunctions dsf = new DbSelectFunctions(this);
        dsf.openDb();
        try {
            Cursor cursor = dsf.getPrintDetailsByStatus("pending");
            while (cursor.moveToNext()) {
                JSONObject record = new JSONObject();
                // The id is read as a number, so record.optString(KEYS[0]) later yields its
                // digits, for example "42", as the key for setUploadStatus.
                record.put(KEYS[0], cursor.getLong(0));
                for (int i = 1; i < KEYS.length; i++) {
                    // A null column becomes JSONObject.NULL, so the key is still sent with a JSON
                    // null; putting a plain null would remove the key.
                    record.put(KEYS[i], cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
                }
                records.add(record);
            }
            cursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            dsf.closeDb();
        }

        HttpWebService ws = new HttpWebService();
        DbInsertFunctions dif = new DbInsertFunctions(this);
        for (JSONObject record : records) {
            String reply = ws.callPostDataWS(UrlDetails.UPLOAD_PRINT_LOG, record);
            try {
                // optString gives "" when result is missing, which does not match; a reply that is
                // not JSON throws and the record stays pending.
                if (new JSONObject(reply).optString("result").equalsIgnoreCase("success")) {
                    dif.openDb();
                    // The database is opened and closed around each single update, so it is never
                    // held open across the next upload.
                    dif.setUploadStatus("uploaded", record.optString(KEYS[0]));
                    dif.closeDb();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
