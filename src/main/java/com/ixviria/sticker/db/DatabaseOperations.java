/*
 * Stores carton rows from CSV data in the sticker table, builds one print row per waybill from
 * them, tracks which cartons have been printed, and looks up gateways by pincode, all in one
 * SQLite database opened through DbHelper. Callers must call openDB before any other method, since
 * every query goes through the db field it sets. A carton goes from saveCSVData (isprint "no")
 * through updateStickerStkNo and updateStickerPrintStatus (isprint "yes"), and
 * getNonPrintedSticker and getPrintedSticker filter on that flag. Apart from the constructor,
 * openDB and closeDB, each method catches every exception, prints it and returns its default:
 * false, an empty string, an empty list or an unfilled object.
 */
package com.ixviria.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixviria.sticker.csv.CSVData;
import com.ixviria.sticker.csv.PrintData;
import com.ixviria.sticker.csv.PrintedStickerData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseOperations{

    private Context ctx;
    /**
     * Null until openDB runs. A query method called before then throws a NullPointerException,
     * which its own catch absorbs, so it returns its default value.
     */
    private SQLiteDatabase db;
    /**
     * Built with DbDto.DBNAME and DbDto.DB_VERSION, which are the same file and version that
     * DbInsertFunctions opens.
     */
    private  DbHelper helper;

    /**
     * Only builds the helper; SQLiteOpenHelper does not open or create the file until
     * getWritableDatabase is called in openDB.
     */
    public DatabaseOperations(Context context) {

        this.ctx = context;
        helper = new DbHelper(ctx, DbDto.DBNAME, null, DbDto.DB_VERSION);

    }

    public void openDB(){
        // On first use this creates the file and runs DbHelper.onCreate, so every table exists
        // before any query here runs.
        db = helper.getWritableDatabase();
    }

    public void closeDB(){
        // Requires a prior openDB; after closing, openDB must be called again before further
        // queries.
        db.close();
    }

    /**
     * Inserts one sticker row per carton number. If a row with the same cartno already exists,
     * nothing is written and the stored row is kept, yet the result is still true. False comes
     * back only when insert returns -1 or something throws.
     */
    public boolean saveCSVData(CSVData data){

        boolean isSaved = false;

        try
        {
            // crdt is today's date as day, abbreviated month name in the default locale and
            // four-digit year; updateStickerPrintStatus stamps the same pattern when the carton is
            // printed.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            Date todayDate = new Date();

            String crdt = df.format(todayDate);

            ContentValues values = new ContentValues();
            // Column names are written out here as literals that equal the DbDto.StickerTable
            // constants the queries use. safesticker is not set here; updateStickerPrintStatus
            // writes it first.
            values.put("tripsheetdate", data.getTripSheetDate());
            values.put("whseid", data.getWhseId());
            values.put("fromcity", data.getFromCity());
            values.put("tripsheetno", data.getTripSheetNo());

            values.put("docno", data.getDocNo());
            values.put("lrno", data.getLrno());
            values.put("cartno", data.getCartOnNo());
            values.put("noofpieces", data.getNoOfPieces());
            values.put("custtype", data.getCustType());

            values.put("shroomno", data.getShroomNo());
            values.put("shroomname", data.getShroomName());
            values.put("shroomaddress1", data.getShroomAddress1());
            values.put("shroomaddress2", data.getShroomAddress2());

            values.put("shroomcity", data.getShroomCity());
            values.put("shroompin", data.getShroomPin());
            values.put("shroomphone", data.getShroomPhone());
            values.put("shroommail", data.getShroomMail());
            values.put("transportername", data.getTransPorterName());

            values.put("transcode", data.getTransCode());
            values.put("stkno", data.getStkno());
            values.put("crdt", crdt);
            // Every new carton starts as unprinted and not reprinted, which puts it in
            // getNonPrintedSticker's results for its lrno.
            values.put("isprint", "no");
            values.put("isreprint", "no");

            long rowCount = 0l;
            // Duplicates are detected by cartno alone, so two rows that differ only in other
            // fields still count as one carton.
            boolean isDataSaved = isCSVDataSaved(data.getCartOnNo());

            if(!isDataSaved){
                rowCount = db.insert(DbDto.StickerTable.TABLENAME, null, values);
            }else {
                // Treating an existing carton as saved lets the same data be imported twice
                // without a duplicate or a reported failure. The stored fields are not refreshed
                // from data.
                rowCount = 1l;
            }
            if(rowCount > 0){
                isSaved = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * True when at least one sticker row has this cartno. String.valueOf turns a null cartno into
     * the text "null", which is then matched literally.
     */
    public boolean isCSVDataSaved(String cartno){

        boolean isSaved = false;
        try {

            Cursor cursor = db.rawQuery("select * from "+ DbDto.StickerTable.TABLENAME + " where " +
                    DbDto.StickerTable.CARTNO + "=?", new String[]{String.valueOf(cartno)});

            if (cursor != null && cursor.getCount() > 0) {

                isSaved = true;
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * Groups the sticker table by lrno and adds one print row per waybill, with its carton count
     * as total and print "0". For example, stickers for waybill A with cartons 1, 2 and 3 and
     * waybill B with cartons 4 and 5 give rows (A, 3, 0) and (B, 2, 0). A waybill that already has
     * a print row is skipped, so its total is not recounted when cartons are added later. An empty
     * sticker table gives false.
     */
    public boolean savePrintData(){

        boolean isSaved = false;

        try
        {
            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.LRNO + "," +
                                                    "count("+DbDto.StickerTable.LRNO+") from "+
                                                    DbDto.StickerTable.TABLENAME + " group by " + DbDto.StickerTable.LRNO, null);

            if(cursor != null && cursor.getCount() > 0){

                // result reflects the last waybill processed
                boolean lastSaved = false;

                while(cursor.moveToNext()){

                    ContentValues values = new ContentValues();
                    values.put(DbDto.PrintTable.WAYBILL, cursor.getString(0));
                    // The count is read as a string and stored in total; getPrintData and
                    // getStickerPrintDetails read it back with getInt.
                    values.put(DbDto.PrintTable.TOTAL, cursor.getString(1));
                    values.put(DbDto.PrintTable.PRINT, "0");

                    long rowCount = 0l;
                    // Checking each waybill first keeps this method from adding a second print row
                    // for the same waybill, which getPrintData and updatePrintData look up by
                    // waybill.
                    boolean isDataSaved = isWaybillSaved(cursor.getString(0));

                    if(!isDataSaved){
                        rowCount = db.insert(DbDto.PrintTable.TABLENAME, null, values);
                    }else {
                        rowCount = 1l;
                    }
                    if(rowCount > 0){
                        lastSaved = true;
                    }else {
                        lastSaved = false;
                    }
                }

                isSaved = lastSaved;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * True when the print table already has a row for this waybill; savePrintData uses it to avoid
     * adding a second row.
     */
    public boolean isWaybillSaved(String waybill){

        boolean isSaved = false;

        try {

            Cursor cursor = db.rawQuery("select * from "+ DbDto.PrintTable.TABLENAME + " where " +
                                                            DbDto.PrintTable.WAYBILL + "=?", new String[]{String.valueOf(waybill)});

            if (cursor != null && cursor.getCount() > 0) {

                isSaved = true;
            }
            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return isSaved;
    }

    /**
     * Returns the lrno of the first sticker row with this cartno, or an empty string when no row
     * matches or the query throws.
     */
    public String getWaybillFromSticker(String cartno){

        String waybill = "";
        try {

            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.LRNO + " from "+
                                                    DbDto.StickerTable.TABLENAME + " where "+
                                                    DbDto.StickerTable.CARTNO + "=?", new String[]{String.valueOf(cartno)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                waybill = cursor.getString(0);
                cursor.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return waybill;
    }

    /**
     * A carton counts as printed when its stkno is above zero, as set through updateStickerStkNo.
     * A stkno of zero or below, or no row for the cartno, gives false. Only the first matching row
     * is checked.
     */
    public boolean isStickerPrintedAlready(String cartno){

        boolean isPrinted = false;
        try {

            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.STKNO + " from "+
                                                    DbDto.StickerTable.TABLENAME + " where "+
                                                    DbDto.StickerTable.CARTNO + "=?", new String[]{String.valueOf(cartno)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                int stkno = cursor.getInt(0);
                if(stkno > 0){
                    isPrinted = true;
                }
                cursor.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isPrinted;
    }

    /**
     * Returns the first matching row's stkno itself, or 0 when the cartno has no row. A result of
     * 0 therefore covers both an unprinted carton and an unknown one.
     */
    public int getStickerPrintedAlready(String cartno){

        int stkno = 0;

        try {

            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.STKNO + " from "+
                                                    DbDto.StickerTable.TABLENAME + " where "+
                                                    DbDto.StickerTable.CARTNO + "=?", new String[]{String.valueOf(cartno)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                stkno = cursor.getInt(0);
                cursor.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return stkno;
    }

    /**
     * Sets stkno on every sticker row with this cartno. True means at least one row changed; false
     * means no row matched or the update threw. The integer is written into the SQL text, while
     * cartno is bound as a parameter.
     */
    public boolean updateStickerStkNo(int stkno, String cartno){

        boolean isPrinted = false;
        try {

            SQLiteStatement update = db.compileStatement("update "+DbDto.StickerTable.TABLENAME + " set "+
                                                DbDto.StickerTable.STKNO +"="+stkno+" where "+
                                                DbDto.StickerTable.CARTNO + "=?");
            update.bindAllArgsAsStrings(new String[]{String.valueOf(cartno)});
            int rows = update.executeUpdateDelete();
            update.close();

            if (rows > 0) {

                isPrinted = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isPrinted;
    }

    /**
     * Fills one PrintData from the print rows for this waybill. If several rows match, each one
     * overwrites the fields, so the last row wins. With no match, the object comes back with none
     * of its setters called.
     */
    public PrintData getPrintData(String waybill){

        PrintData data = new PrintData();
        try {

            Cursor cursor = db.rawQuery("select " + DbDto.PrintTable.WAYBILL + ","+
                                                    DbDto .PrintTable.TOTAL + ","+
                                                    DbDto.PrintTable.PRINT +
                                                    " from "+
                                                    DbDto.PrintTable.TABLENAME + " where "+
                                                    DbDto .PrintTable.WAYBILL + "=?", new String[]{String.valueOf(waybill)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do{
                    data.setWaybill(cursor.getString(0));
                    data.setTotal(cursor.getInt(1));
                    data.setPrint(cursor.getInt(2));

                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * True when the update changed the waybill's print row.
     */
    public boolean updatePrintData(PrintData printData){

        boolean isUpdated = false;

        try {

            // The print value goes into the SQL text as getPrint returns it, and the waybill is
            // bound. Every print row with that waybill is changed.
            SQLiteStatement update = db.compileStatement("update "+ DbDto.PrintTable.TABLENAME + " set "+
                                                    DbDto.PrintTable.PRINT +"="+printData.getPrint() +
                                                    " where " + DbDto.PrintTable.WAYBILL + "=?");
            update.bindAllArgsAsStrings(new String[]{String.valueOf(printData.getWaybill())});
            int rows = update.executeUpdateDelete();
            update.close();

            if (rows > 0) {

                isUpdated = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isUpdated;
    }

    /**
     * Copies the first sticker row for cartno into a CSVData by column positions 1 to 19, the
     * imported fields. stkno and the printing columns after it are not read. With no match, the
     * CSVData comes back with none of its setters called.
     */
    public CSVData getStickerDetails(String cartno){

        CSVData data = new CSVData();
        try {

            Cursor cursor = db.rawQuery("select * from "+ DbDto.StickerTable.TABLENAME + " where "+
                                                            DbDto.StickerTable.CARTNO + "=?", new String[]{String.valueOf(cartno)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                // Positions must follow the sticker table's column order; index 0 is not read.
                data.setTripSheetDate(cursor.getString(1));
                data.setWhseId(cursor.getString(2));
                data.setFromCity(cursor.getString(3));
                data.setTripSheetNo(cursor.getString(4));
                data.setDocNo(cursor.getString(5));
                data.setLrno(cursor.getString(6));
                data.setCartOnNo(cursor.getString(7));
                data.setNoOfPieces(cursor.getString(8));
                data.setCustType(cursor.getString(9));
                data.setShroomNo(cursor.getString(10));
                data.setShroomName(cursor.getString(11));
                data.setShroomAddress1(cursor.getString(12));
                data.setShroomAddress2(cursor.getString(13));
                data.setShroomCity(cursor.getString(14));
                data.setShroomPin(cursor.getString(15));
                data.setShroomPhone(cursor.getString(16));
                data.setShroomMail(cursor.getString(17));
                data.setTransPorterName(cursor.getString(18));
                data.setTransCode(cursor.getString(19));

                cursor.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Empties the sticker and print tables and leaves the pincode, gateway, login, device and
     * print-detail tables alone. The two deletes run without a transaction, so if the first one
     * throws, the second is skipped.
     */
    public void deleteOldData(){

        try{

            db.execSQL("delete from "+ DbDto.StickerTable.TABLENAME);
            db.execSQL("delete from "+ DbDto.PrintTable.TABLENAME);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every print row as a PrintData, in whatever order SQLite yields because no order by
     * is given. An empty table gives an empty list.
     */
    public List<PrintData> getStickerPrintDetails(){

        List<PrintData> items = new ArrayList<PrintData>();

        try {

            Cursor cursor = db.rawQuery("select " + DbDto.PrintTable.WAYBILL + ","+
                                                DbDto .PrintTable.TOTAL + ","+
                                                DbDto.PrintTable.PRINT +
                                                " from "+
                                                DbDto.PrintTable.TABLENAME, null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do{
                    PrintData data = new PrintData();
                    data.setWaybill(cursor.getString(0));
                    data.setTotal(cursor.getInt(1));
                    data.setPrint(cursor.getInt(2));

                    items.add(data);

                }while(cursor.moveToNext());

                cursor.close();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Joins the cartno of every sticker row for this waybill, each followed by a newline. For
     * example, cartons C1 and C2 give "C1\nC2\n". No matching row gives an empty string.
     */
    public String getDocketNo(String waybill){

        String docketNo = "";

        try {

            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.CARTNO + " from "+
                                                    DbDto.StickerTable.TABLENAME + " where "+
                                                    DbDto.StickerTable.LRNO + "=?", new String[]{String.valueOf(waybill)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do{
                    docketNo = docketNo + cursor.getString(0) + "\n";
                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return docketNo;
    }

    /**
     * Lists the cartons of a waybill whose isprint is exactly 'yes', with their sticker text,
     * reprint flag and crdt. Together with getNonPrintedSticker, this splits a waybill's cartons
     * by the "yes" and "no" values that saveCSVData and updateStickerPrintStatus write.
     */
    public List<PrintedStickerData> getPrintedSticker(String waybill){

        List<PrintedStickerData> items = new ArrayList<>();
        try {

            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.LRNO + "," +
                    DbDto.StickerTable.CARTNO + "," +
                    DbDto.StickerTable.SAFESTICKER + "," +
                    DbDto.StickerTable.ISPRINT + "," +
                    DbDto.StickerTable.ISREPRINT + "," +
                    DbDto.StickerTable.CRDT + " from " +
                    DbDto.StickerTable.TABLENAME + " where " +
                    DbDto.StickerTable.LRNO + "=? and "+
                                                DbDto.StickerTable.ISPRINT + "='yes'", new String[]{String.valueOf(waybill)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do{
                    PrintedStickerData data = new PrintedStickerData();
                    data.setLrnowb(cursor.getString(0));
                    data.setCartno(cursor.getString(1));
                    data.setSticker(cursor.getString(2));
                    data.setIsprint(cursor.getString(3));
                    data.setIsreprint(cursor.getString(4));
                    data.setCrdt(cursor.getString(5));

                    items.add(data);
                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Uses the same columns and mapping as getPrintedSticker, but keeps only cartons still marked
     * 'no'.
     */
    public List<PrintedStickerData> getNonPrintedSticker(String waybill){

        List<PrintedStickerData> items = new ArrayList<>();
        try {

            Cursor cursor = db.rawQuery("select " + DbDto.StickerTable.LRNO + "," +
                    DbDto.StickerTable.CARTNO + "," +
                    DbDto.StickerTable.SAFESTICKER + "," +
                    DbDto.StickerTable.ISPRINT + "," +
                    DbDto.StickerTable.ISREPRINT + "," +
                    DbDto.StickerTable.CRDT + " from " +
                    DbDto.StickerTable.TABLENAME + " where " +
                    DbDto.StickerTable.LRNO + "=? and "+
                    DbDto.StickerTable.ISPRINT + "='no'", new String[]{String.valueOf(waybill)});

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do{
                    PrintedStickerData data = new PrintedStickerData();
                    data.setLrnowb(cursor.getString(0));
                    data.setCartno(cursor.getString(1));
                    data.setSticker(cursor.getString(2));
                    data.setIsprint(cursor.getString(3));
                    data.setIsreprint(cursor.getString(4));
                    data.setCrdt(cursor.getString(5));

                    items.add(data);
                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Returns the gateway of the first pincode row that matches, or an empty string when the
     * pincode is unknown. DbInsertFunctions fills the pincode table.
     */
    public String getGatewayFromPincode(String pincode){

        String gateway = "";

        try{

            Cursor cursor = db.rawQuery("select "+ DbDto.PinCodeTbl.GATEWAY+" from "+
                                                    DbDto.PinCodeTbl.TABLENAME + " where "+
                                                    DbDto.PinCodeTbl.PINCODE+"=?", new String[]{String.valueOf(pincode)});

            if(cursor != null && cursor.getCount() > 0){

                cursor.moveToFirst();
                gateway = cursor.getString(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return gateway;
    }

    /**
     * Marks every sticker row for this cartno as printed, stores the sticker text and stamps crdt
     * with today's date in the dd-MMM-yyyy pattern. isreprint becomes "yes" only when the flag is
     * true. With false it keeps its old value, so a carton once marked as reprinted stays marked.
     * True means at least one row changed.
     */
    public boolean updateStickerPrintStatus(String cartno, String sticker, boolean isreprint){

        boolean isUpdated = false;
        try{

            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            Date todayDate = new Date();

            String crdt = df.format(todayDate);

            ContentValues values = new ContentValues();
            values.put(DbDto.StickerTable.SAFESTICKER, sticker);
            values.put(DbDto.StickerTable.ISPRINT, "yes");
            if(isreprint){
                values.put(DbDto.StickerTable.ISREPRINT, "yes");
            }
            values.put(DbDto.StickerTable.CRDT, crdt);

            String whereclause = DbDto.StickerTable.CARTNO + "=?";

            long rowCount = db.update(DbDto.StickerTable.TABLENAME, values, whereclause, new String[]{String.valueOf(cartno)});

            if(rowCount > 0){
                isUpdated = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return isUpdated;

    }

    /**
     * Returns every sticker row, newest first by _ID, reading each column by position.
     */
    public List<CSVData> getCSVData(){

        List<CSVData> items = new ArrayList<>();
        try {

            Cursor cursor = db.rawQuery("select * from "+ DbDto.StickerTable.TABLENAME + " order by "+
                                                            DbDto.StickerTable._ID + " desc", null);

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                do{

                    CSVData data = new CSVData();
                    data.setTripSheetDate(cursor.getString(1));
                    data.setWhseId(cursor.getString(2));
                    data.setFromCity(cursor.getString(3));
                    data.setTripSheetNo(cursor.getString(4));
                    data.setDocNo(cursor.getString(5));
                    data.setLrno(cursor.getString(6));
                    data.setCartOnNo(cursor.getString(7));
                    data.setNoOfPieces(cursor.getString(8));
                    data.setCustType(cursor.getString(9));
                    data.setShroomNo(cursor.getString(10));
                    data.setShroomName(cursor.getString(11));
                    data.setShroomAddress1(cursor.getString(12));
                    data.setShroomAddress2(cursor.getString(13));
                    data.setShroomCity(cursor.getString(14));
                    data.setShroomPin(cursor.getString(15));
                    data.setShroomPhone(cursor.getString(16));
                    data.setShroomMail(cursor.getString(17));
                    data.setTransPorterName(cursor.getString(18));
                    data.setTransCode(cursor.getString(19));
                    data.setStkno(cursor.getInt(20));
                    // Index 21 is skipped and index 0 is never read. These positions assume the
                    // table's column order, so adding or moving a column shifts which value lands
                    // in which field.
                    data.setSafesticker(cursor.getString(22));
                    data.setIsprint(cursor.getString(23));
                    data.setIsreprint(cursor.getString(24));

                    items.add(data);

                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }
}
