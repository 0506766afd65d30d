/*
 * Holds the database file name and version and, for each table, the table and column name
 * constants that the SQL elsewhere is built from. Each nested class implements BaseColumns, so it
 * also carries _ID ("_id") and _COUNT.
 */
package com.ixviria.sticker.db;

import android.provider.BaseColumns;

public class DbDto {

    /**
     * DatabaseOperations and DbInsertFunctions both pass this name to DbHelper, so they read and
     * write the same file.
     */
    public static String DBNAME = "stickers.db";

    /**
     * Passed to DbHelper as the schema version. DbHelper's onUpgrade does nothing, so raising this
     * number leaves existing tables as they are.
     */
    public static int DB_VERSION = 1;

    /**
     * Holds one row per carton: the imported CSV fields, grouped into waybills by LRNO, plus
     * STKNO, SAFESTICKER, ISPRINT, ISREPRINT and CRDT, which change during printing.
     */
    public static class StickerTable implements BaseColumns{

        public static final String TABLENAME = "sticker";

        public static final String TRIPSHEETDATE = "tripsheetdate";
        public static final String WHSEID = "whseid";
        public static final String FROMCITY = "fromcity";
        public static final String TRIPSHEETNO = "tripsheetno";
        public static final String DOCNO = "docno";
        public static final String LRNO = "lrno";
        /**
         * This is the lookup key in most DatabaseOperations queries, and saveCSVData skips any
         * carton whose value is already stored.
         */
        public static final String CARTNO = "cartno";
        public static final String NOOFPIECES = "noofpieces";
        public static final String CUSTTYPE = "custtype";
        public static final String SHROOMNO = "shroomno";
        public static final String SHROOMNAME = "shroomname";
        public static final String SHROOMADDRESS1 = "shroomaddress1";
        public static final String SHROOMADDRESS2 = "shroomaddress2";
        public static final String SHROOMCITY = "shroomcity";
        public static final String SHROOMPIN = "shroompin";
        public static final String SHROOMPHONE = "shroomphone";
        public static final String SHROOMMAIL = "shroommail";
        public static final String TRANSPORTERNAME = "transportername";
        public static final String TRANSCODE = "transcode";
        public static final String STKNO = "stkno";
        public static final String CRDT = "crdt";
        public static final String SAFESTICKER = "safesticker";
        /**
         * Holds "no" or "yes"; getPrintedSticker and getNonPrintedSticker filter on those exact
         * strings.
         */
        public static final String ISPRINT = "isprint";
        public static final String ISREPRINT = "isreprint";

    }

    /**
     * Holds one row per waybill, built by DatabaseOperations.savePrintData: WAYBILL is the sticker
     * lrno, TOTAL its carton count, and PRINT starts at "0".
     */
    public static class PrintTable implements BaseColumns{

        public static final String TABLENAME = "print";
        public static final String WAYBILL = "waybill";
        public static final String TOTAL = "total";
        public static final String PRINT = "print";

    }
    public static class GatewayDtlTbl implements BaseColumns{

        public static final String TABLENAME = "gatewaydtls";
        public static final String GATEWAYID = "gtyid";
        public static final String NAME = "name";
        public static final String SURFACEBRID = "surfacebrid";
        public static final String SURFACEGTY = "surfacegty";
        public static final String AIRBRID = "airbrid";
        public static final String AIRGTY = "airgty";
        public static final String CRDT = "crdt";
    }

    /**
     * Maps pincodes to gateways. getGatewayFromPincode reads it; savePincodeDetails and
     * setUploadPincode write it.
     */
    public static class PinCodeTbl implements BaseColumns{

        public static final String TABLENAME = "pincodedtls";
        public static final String PINCODE = "pincode";
        public static final String DESTINATION = "destination";
        public static final String GATEWAY = "gateway";
    }

    public static class BlueToothTbl implements BaseColumns{

        public static final String TABLENAME = "bluetoothdevice";
        public static final String NAME = "name";
        public static final String MACADDRESS = "macaddress";
        public static final String MODEL = "model";
        public static final String DATE = "date";

    }

    /**
     * Rows are added by saveStickerPrintDetails, and setUploadStatus later changes STATUS on the
     * row found by _ID.
     */
    public static class PrintStickerDtlsTbl implements BaseColumns{

        public static final String TABLENAME = "stickerprintdtls";
        public static final String USERID = "userid";
        public static final String BRANCH = "branch";
        public static final String WB = "wb";
        public static final String STARTPKG = "startpkg";
        public static final String ENDPKG = "endpkg";
        public static final String STICKER_TYPE = "stickertype";
        public static final String DATE = "date";
        public static final String STATUS = "status";

    }

    public static class LoginDtlsTbl implements BaseColumns{

        public static final String TABLENAME = "logindtls";
        public static final String LOGINID = "loginid";
        public static final String PASSWORD = "password";
        public static final String BRID = "brid";
        public static final String BRNAME = "brname";
        public static final String USERNAME = "username";
        public static final String CRDT = "crdt";

    }

}
