package com.ixviria.sticker.orm_room_config;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one Room database of the process. Main-thread queries are allowed because the
 * screens look up and update pincodes on the UI thread.
 */
public class DatabaseClient {

    private static DatabaseClient databaseClient;

    private StickerDatabase stickerDatabase;

    private DatabaseClient(Context ctx) {
        // The application context is kept rather than ctx, so the singleton does not hold the
        // calling activity.
        stickerDatabase = Room.databaseBuilder(ctx.getApplicationContext(), StickerDatabase.class, DbName.DBNAME)
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Synchronized so that two first calls at once build only one database. Later calls ignore
     * ctx.
     */
    public static synchronized DatabaseClient getDatabaseClient(Context ctx) {
        if (databaseClient == null) {
            databaseClient = new DatabaseClient(ctx);
        }
        return databaseClient;
    }

    public StickerDatabase getStickerDatabase() {
        return stickerDatabase;
    }
}
