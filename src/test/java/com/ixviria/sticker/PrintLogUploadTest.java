/*
 * Checks that print records still pending are uploaded when the menu starts and are marked
 * uploaded only when the server accepts them. menuUploads starts the menu, takes the service
 * intent the menu started, and runs UploadLogService itself until the service stops itself.
 * branchesWithStatus lists column 1 of the print records that have a given status. The test prints
 * one waybill through the USB test, then uploads once with the server's id altered and once with
 * it restored.
 */
package com.ixviria.sticker;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.service.UploadLogService;
import com.ixviria.sticker.zebra.MenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The print records still pending are uploaded when the menu starts. */
public class PrintLogUploadTest extends AppTest {

    private static List<String> branchesWithStatus(String status) {
        DbSelectFunctions dsf = new DbSelectFunctions(RuntimeEnvironment.getApplication());
        dsf.openDb();
        List<String> branches = new ArrayList<>();
        Cursor c = dsf.getPrintDetailsByStatus(status);
        while (c.moveToNext()) {
            // Column 1 holds the branch id, which is 101 for the printed record.
            branches.add(c.getString(1));
        }
        c.close();
        dsf.closeDb();
        return branches;
    }

    /** The menu starts its upload service; it is run as the host runs it, to its end. */
    private static void menuUploads() throws Exception {
        MenuActivity menu = start(MenuActivity.class, "brname", "DELHI HUB", "user", "Ravi Kumar");
        Intent upload = shadowOf(menu).getNextStartedService();
        assertEquals(UploadLogService.class.getName(), upload.getComponent().getClassName());
        // Robolectric only records started services, so the service is built with the recorded
        // intent and given one start command.
        final UploadLogService service = Robolectric.buildService(UploadLogService.class, upload).create().startCommand(0, 1).get();
        // The upload runs off the main thread; the service is finished when it has called
        // stopSelf.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pendingRecordIsUploadedAndMarkedOnlyWhenAccepted() throws Exception {
        new UsbPrintTest().printSearchedWaybill();
        int before = server().printLogs().size();

        // With the server's id changed from 101 to 111 the upload is not accepted: the record
        // stays pending and the server's log count does not grow.
        changeServerData("\"id\": \"101\"", "\"id\": \"111\"");
        menuUploads();
        assertEquals("[101]", branchesWithStatus("pending").toString());
        assertEquals(before, server().printLogs().size());

        server().load(SERVER_DATA);
        menuUploads();
        assertEquals("[101]", branchesWithStatus("uploaded").toString());
        assertEquals("[]", branchesWithStatus("pending").toString());
        List<JsonObject> received = server().printLogs();
        assertEquals(before + 1, received.size());
        JsonObject log = received.get(before);
        // The one received log joins userid, waybill, start and end package, and sticker type; the
        // waybill and range are the ones the USB print used.
        assertEquals("101/123456789012/2-3/SURFACE", log.get("userid").getAsString() + "/" + log.get("wb").getAsString() + "/"
                + log.get("startpkg").getAsString() + "-" + log.get("endpkg").getAsString() + "/" + log.get("stickertype").getAsString());
    }
}
