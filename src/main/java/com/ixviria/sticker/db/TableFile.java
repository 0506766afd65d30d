/*
 * Builds each table's CREATE TABLE statement once, when the class loads, by joining the table and
 * column names from DbDto. Every statement starts with the shared ID prefix and ends with ")". The
 * prefix's trailing ", " joins it to the first data column, so each table gets _id as column 0.
 */
package com.ixviria.sticker.db;

import android.provider.BaseColumns;

/**
 * CREATE TABLE statements for the seven tables of stickers.db, run once by DbHelper.onCreate.
 * Column order matters: several readers take cursor columns by position, with _id as column 0.
 */
public class TableFile {

    /**
     * Opens the column list with _id as the primary key, so "CREATE TABLE t" + ID + "a TEXT)"
     * gives "CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT)". SQLite's
     * AUTOINCREMENT keeps ids of deleted rows from being given out again.
     */
    private static final String ID = " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

    /**
     * Columns 1 to 4 follow the argument order of BlueToothData's constructor after the id: name,
     * MAC, model, date.
     */
    public static final String blueToothTableCreate = "CREATE TABLE " + DbDto.BlueToothTbl.TABLENAME + ID +
            DbDto.BlueToothTbl.NAME + " TEXT, " +
            DbDto.BlueToothTbl.MACADDRESS + " TEXT, " +
            DbDto.BlueToothTbl.MODEL + " TEXT, " +
            DbDto.BlueToothTbl.DATE + " TEXT)";

    /**
     * Holds a surface branch and gateway and an air branch and gateway for each gateway id.
     */
    public static final String gatewayTableCreate = "CREATE TABLE " + DbDto.GatewayDtlTbl.TABLENAME + ID +
            DbDto.GatewayDtlTbl.GATEWAYID + " TEXT, " +
            DbDto.GatewayDtlTbl.NAME + " TEXT, " +
            DbDto.GatewayDtlTbl.SURFACEBRID + " TEXT, " +
            DbDto.GatewayDtlTbl.SURFACEGTY + " TEXT, " +
            DbDto.GatewayDtlTbl.AIRBRID + " TEXT, " +
            DbDto.GatewayDtlTbl.AIRGTY + " TEXT, " +
            DbDto.GatewayDtlTbl.CRDT + " TEXT)";

    /**
     * DbSelectFunctions.getLoginDetails finds a row by login id and password together. The row
     * also keeps branch id, branch name and user name.
     */
    public static final String loginTableCreate = "CREATE TABLE " + DbDto.LoginDtlsTbl.TABLENAME + ID +
            DbDto.LoginDtlsTbl.LOGINID + " TEXT, " +
            DbDto.LoginDtlsTbl.PASSWORD + " TEXT, " +
            DbDto.LoginDtlsTbl.BRID + " TEXT, " +
            DbDto.LoginDtlsTbl.BRNAME + " TEXT, " +
            DbDto.LoginDtlsTbl.USERNAME + " TEXT, " +
            DbDto.LoginDtlsTbl.CRDT + " TEXT)";

    /**
     * DbSelectFunctions.countPincode counts the Room pincode list, not this table.
     */
    public static final String pincodeTableCreate = "CREATE TABLE " + DbDto.PinCodeTbl.TABLENAME + ID +
            DbDto.PinCodeTbl.PINCODE + " TEXT, " +
            DbDto.PinCodeTbl.DESTINATION + " TEXT, " +
            DbDto.PinCodeTbl.GATEWAY + " TEXT)";

    /**
     * STATUS is what getPrintDetailsByStatus filters on. STARTPKG and ENDPKG are TEXT, so SQL
     * comparisons on them order as text: "10" sorts before "9".
     */
    public static final String printTableCreate = "CREATE TABLE " + DbDto.PrintStickerDtlsTbl.TABLENAME + ID +
            DbDto.PrintStickerDtlsTbl.USERID + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.BRANCH + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.WB + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.STARTPKG + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.ENDPKG + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.STICKER_TYPE + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.DATE + " TEXT, " +
            DbDto.PrintStickerDtlsTbl.STATUS + " TEXT)";

    /**
     * With _id at 0, STKNO is column 20 and the only INTEGER column. Adding a column before it
     * moves STKNO and every later column, so positional readers would then pick the wrong values.
     */
    public static final String CreateTable_Sticker = "CREATE TABLE " + DbDto.StickerTable.TABLENAME + ID +
            DbDto.StickerTable.TRIPSHEETDATE + " TEXT, " +
            DbDto.StickerTable.WHSEID + " TEXT, " +
            DbDto.StickerTable.FROMCITY + " TEXT, " +
            DbDto.StickerTable.TRIPSHEETNO + " TEXT, " +
            DbDto.StickerTable.DOCNO + " TEXT, " +
            DbDto.StickerTable.LRNO + " TEXT, " +
            DbDto.StickerTable.CARTNO + " TEXT, " +
            DbDto.StickerTable.NOOFPIECES + " TEXT, " +
            DbDto.StickerTable.CUSTTYPE + " TEXT, " +
            DbDto.StickerTable.SHROOMNO + " TEXT, " +
            DbDto.StickerTable.SHROOMNAME + " TEXT, " +
            DbDto.StickerTable.SHROOMADDRESS1 + " TEXT, " +
            DbDto.StickerTable.SHROOMADDRESS2 + " TEXT, " +
            DbDto.StickerTable.SHROOMCITY + " TEXT, " +
            DbDto.StickerTable.SHROOMPIN + " TEXT, " +
            DbDto.StickerTable.SHROOMPHONE + " TEXT, " +
            DbDto.StickerTable.SHROOMMAIL + " TEXT, " +
            DbDto.StickerTable.TRANSPORTERNAME + " TEXT, " +
            DbDto.StickerTable.TRANSCODE + " TEXT, " +
            DbDto.StickerTable.STKNO + " INTEGER, " +
            DbDto.StickerTable.CRDT + " TEXT, " +
            DbDto.StickerTable.SAFESTICKER + " TEXT, " +
            DbDto.StickerTable.ISPRINT + " TEXT, " +
            DbDto.StickerTable.ISREPRINT + " TEXT)";

    /**
     * Holds one row per waybill. StickerByBluetoothActivity gives a new sticker the number PRINT +
     * 1 and shows TOTAL as the sticker total.
     */
    public static final String CreateTable_Print = "CREATE TABLE " + DbDto.PrintTable.TABLENAME + ID +
            DbDto.PrintTable.WAYBILL + " TEXT, " +
            DbDto.PrintTable.TOTAL + " INTEGER, " +
            DbDto.PrintTable.PRINT + " INTEGER)";
}
