/*
 * Opens the shared stickers database and, when the file is first created, runs the seven create
 * statements held in TableFile in order.
 */
package com.ixviria.sticker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the file does not exist yet, and runs it inside a
     * transaction, so the tables are created together or not at all.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(TableFile.blueToothTableCreate);
        db.execSQL(TableFile.gatewayTableCreate);
        db.execSQL(TableFile.loginTableCreate);
        db.execSQL(TableFile.pincodeTableCreate);
        db.execSQL(TableFile.printTableCreate);
        db.execSQL(TableFile.CreateTable_Sticker);
        db.execSQL(TableFile.CreateTable_Print);

    }

    /**
     * Empty, so an installed database keeps its tables unchanged when DB_VERSION rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
