package com.ixviria.sticker.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixviria.sticker.orm_room_config.DatabaseClient;

/**
 * Reads the login, gateway, device and print-record tables, and counts the Room pincode table.
 * Call openDb first; returned cursors are only valid until closeDb.
 */
public class DbSelectFunctions {

    public SQLiteDatabase db;
    public Context ctx;
    public DbHelper helper;

    public DbSelectFunctions(Context ctx){
        this.ctx = ctx;
        helper = new DbHelper(ctx, DbDto.DBNAME, null, DbDto.DB_VERSION);
    }

    public void openDb(){
        // Writable even for reads. Every query goes through this one handle until closeDb.
        db = helper.getWritableDatabase();
    }

    public void closeDb(){
        // Throws NullPointerException when openDb was never called.
        db.close();
    }

    /**
     * True when a login row with exactly this id and password exists.
     */
    public boolean isLoginSaved(String loginId, String password){

        Cursor cursor = getLoginDetails(loginId, password);
        // The cursor is closed here, so nothing is left for the caller.
        boolean isSaved = cursor.getCount() > 0;
        cursor.close();
        return isSaved;
    }

    /**
     * Matches the stored id and password text exactly. The caller must close the cursor.
     */
    public Cursor getLoginDetails(String loginId, String password){

        return db.rawQuery("select * from " + DbDto.LoginDtlsTbl.TABLENAME + " where " +
                DbDto.LoginDtlsTbl.LOGINID + "=? and " + DbDto.LoginDtlsTbl.PASSWORD + "=?",
                new String[]{loginId, password});
    }

    /**
     * Number of pincodes in the Room table pincodes_orm, which is where the downloaded list is
     * kept; the legacy pincodedtls table is not counted.
     */
    public int countPincode(){

        // Loads every row just to count them. This does not use db, so openDb is not needed.
        return DatabaseClient.getDatabaseClient(ctx).getStickerDatabase().getPincodeDao().getAll().size();
    }

    public Cursor loadGatewayDetails(){

        return db.rawQuery("select * from " + DbDto.GatewayDtlTbl.TABLENAME, null);
    }

    public Cursor getSavedBluetoothDevice(){

        return db.rawQuery("select * from " + DbDto.BlueToothTbl.TABLENAME, null);
    }

    /**
     * Returns the matching device rows, or null when the device is not saved.
     */
    public Cursor isAlreadySaved(String name, String mac){

        // String.valueOf turns a null name or MAC into the text "null", which is matched instead
        // of throwing.
        Cursor cursor = db.rawQuery("select * from " + DbDto.BlueToothTbl.TABLENAME + " where " +
                DbDto.BlueToothTbl.NAME + "=? and " + DbDto.BlueToothTbl.MACADDRESS + "=?",
                new String[]{String.valueOf(name), String.valueOf(mac)});

        // An empty cursor is closed here. A non-null result must be closed by the caller.
        if(cursor.getCount() == 0){
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Print records with the given status, such as "pending" for those not yet uploaded.
     */
    public Cursor getPrintDetailsByStatus(String status){

        // The caller must close the cursor.
        return db.rawQuery("select * from " + DbDto.PrintStickerDtlsTbl.TABLENAME + " where " +
                DbDto.PrintStickerDtlsTbl.STATUS + "=?", new String[]{status});
    }
}
