package com.ixviria.sticker;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.ixviria.sticker.db.DbInsertFunctions;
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

    private static List<String> waybillsWithStatus(String status) {
        DbSelectFunctions dsf = new DbSelectFunctions(RuntimeEnvironment.getApplication());
        dsf.openDb();
        List<String> wbs = new ArrayList<>();
        Cursor c = dsf.getPrintDetailsByStatus(status);
        while (c.moveToNext()) {
            wbs.add(c.getString(3));
        }
        c.close();
        dsf.closeDb();
        return wbs;
    }

    @Test
    public void pendingRecordsAreUploadedAndMarkedOnlyWhenAccepted() throws Exception {
        DbInsertFunctions dif = new DbInsertFunctions(RuntimeEnvironment.getApplication());
        dif.openDb();
        dif.saveStickerPrintDetails("RAVI", "DELHI HUB", "12345678", "1", "3", "Surface", "2024-03-05 10:00:00.00", "pending");
        dif.saveStickerPrintDetails("GHOST", "DELHI HUB", "87654321", "1", "1", "AIR", "2024-03-05 11:00:00.00", "pending");
        dif.saveStickerPrintDetails("RAVI", "DELHI HUB", "11112222", "1", "2", "Surface", "2024-03-04 09:00:00.00", "yes");
        dif.closeDb();
        savePincodes("110001,DELHI,DEL");
        int before = server().printLogs().size();

        MenuActivity menu = start(MenuActivity.class, "brname", "DELHI HUB", "user", "Ravi Kumar");
        Intent upload = shadowOf(menu).getNextStartedService();
        assertEquals(UploadLogService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadLogService.class, upload).create().startCommand(0, 1);

        waitFor(() -> waybillsWithStatus("uploaded").size() == 1);
        assertEquals("[12345678]", waybillsWithStatus("uploaded").toString());
        assertEquals("[87654321]", waybillsWithStatus("pending").toString());
        List<JsonObject> received = server().printLogs();
        assertEquals(before + 1, received.size());
        JsonObject log = received.get(before);
        assertEquals("RAVI/12345678/1-3/Surface", log.get("userid").getAsString() + "/" + log.get("wb").getAsString() + "/"
                + log.get("startpkg").getAsString() + "-" + log.get("endpkg").getAsString() + "/" + log.get("stickertype").getAsString());
    }
}
