/*
 * Writes the reference and session tables: Bluetooth devices, gateways, pincodes, login details
 * and printed-sticker records, with a clear-all method for four of them and two updates. openDb
 * must run before any other method, because each method uses the db field it sets. Results are
 * strings: "success" when a positive row id comes back or at least one row changes. Otherwise a
 * method returns an empty string or "failed", depending on the method, and some return the
 * exception text when one is thrown.
 */
package com.ixviria.sticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DbInsertFunctions {

    /**
     * Null until openDb runs; it shares the file with DatabaseOperations through the same DbHelper
     * name and version.
     */
    public SQLiteDatabase db;
    public Context ctx;
    public DbHelper helper;

    public DbInsertFunctions(Context ctx){
        this.ctx = ctx;
        helper = new DbHelper(ctx, DbDto.DBNAME, null, DbDto.DB_VERSION);
    }

    public void openDb(){
        db = helper.getWritableDatabase();
    }

    public void closeDb(){
        db.close();
    }

    /**
     * Returns "success", "failed" or the exception text. The result is taken from the row id the
     * insert gives.
     */
    public String saveSelectedDevice(String name, String macaddress, String model){

        // Logged on every call at info level under the tag "error", not only when something fails.
        Log.i("error", "devName: "+name+" MacAddress :"+macaddress+" Model: "+model);

        Date dt = new Date();
        // "hh" is a 12-hour clock, so a value looks like 05-03-2024 02:30:15 PM.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String date = df.format(dt);

        String msg = "";
        try{
            SQLiteStatement insert = db.compileStatement("insert into "+ DbDto.BlueToothTbl.TABLENAME +
                    " ("+ DbDto.BlueToothTbl.NAME+","+
                    DbDto.BlueToothTbl.MACADDRESS+","+
                    DbDto.BlueToothTbl.MODEL+","+
                    DbDto.BlueToothTbl.DATE+")"+" values "+
                    "(?,?,?,?)");
            // String.valueOf turns a null name, MAC address or model into the text "null", which
            // is stored as is.
            insert.bindAllArgsAsStrings(new String[]{String.valueOf(name), String.valueOf(macaddress),
                    String.valueOf(model), date});
            long rowid = insert.executeInsert();
            insert.close();
            if(rowid > 0){
                msg = "success";
            }else {
                msg = "failed";
            }

        }catch (Exception e){
            msg = e.toString();
        }
        return msg;
    }

    /**
     * Inserts one gateway row stamped with the current time in the dd-MM-yyyy hh:mm:ss a pattern.
     * An insert that returns -1 gives an empty string rather than "failed", and a thrown exception
     * gives its text.
     */
    public String saveGatewayDetails(String gtyid, String name, String surfacebrid, String surfacegty,
                                   String airbrid, String airgty){

        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String date = df.format(dt);

        String msg = "";
        try{
            ContentValues values = new ContentValues();
            values.put(DbDto.GatewayDtlTbl.GATEWAYID, gtyid);
            values.put(DbDto.GatewayDtlTbl.NAME, name);
            values.put(DbDto.GatewayDtlTbl.SURFACEBRID, surfacebrid);
            values.put(DbDto.GatewayDtlTbl.SURFACEGTY, surfacegty);
            values.put(DbDto.GatewayDtlTbl.AIRBRID, airbrid);
            values.put(DbDto.GatewayDtlTbl.AIRGTY, airgty);
            values.put(DbDto.GatewayDtlTbl.CRDT, date);

            long rowid = db.insert(DbDto.GatewayDtlTbl.TABLENAME, null, values);

            if(rowid > 0){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            msg = e.toString();
        }
        return msg;
    }

    /**
     * Adds a new row without checking whether the pincode is already stored; setUploadPincode
     * changes an existing row instead. An insert that returns -1 gives "failed".
     */
    public String savePincodeDetails(String pincode, String dest, String gateway){

        String msg = "";
        try{
            ContentValues values = new ContentValues();
            values.put(DbDto.PinCodeTbl.PINCODE, pincode);
            values.put(DbDto.PinCodeTbl.DESTINATION, dest);
            values.put(DbDto.PinCodeTbl.GATEWAY, gateway);

            long rowid = db.insert(DbDto.PinCodeTbl.TABLENAME, null, values);

            if(rowid > 0){
                msg = "success";
            }else {
                msg = "failed";
            }

        }catch (Exception e){
            e.printStackTrace();
            msg = e.toString();
        }
        return msg;
    }

    /**
     * Inserts one login row with the password as passed in, stamped with the current time. An
     * insert that returns -1 gives an empty string, and an exception gives its text.
     */
    public String saveLoginDetails(String loginid, String password, String brid, String brname, String username){

        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String date = df.format(dt);

        String msg = "";
        try{
            ContentValues values = new ContentValues();
            values.put(DbDto.LoginDtlsTbl.LOGINID, loginid);
            values.put(DbDto.LoginDtlsTbl.PASSWORD, password);
            values.put(DbDto.LoginDtlsTbl.BRID, brid);
            values.put(DbDto.LoginDtlsTbl.BRNAME, brname);
            values.put(DbDto.LoginDtlsTbl.USERNAME, username);
            values.put(DbDto.LoginDtlsTbl.CRDT, date);

            long rowid = db.insert(DbDto.LoginDtlsTbl.TABLENAME, null, values);

            if(rowid > 0){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            msg = e.toString();
        }
        return msg;
    }

    /**
     * Clears the login table by running the delete through rawQuery. msg is "success" only when
     * the returned cursor has a first row. An exception is logged under the tag "error" and leaves
     * msg empty.
     */
    public String removeLoginInfo(){

        String msg = "";
        try{

            Cursor cursor = db.rawQuery("delete from "+ DbDto.LoginDtlsTbl.TABLENAME, null);

            if(cursor != null && cursor.moveToFirst()){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            Log.i("error", e.toString());
        }
        return msg;
    }

    /**
     * Clears the print-detail table the same way removeLoginInfo clears the login table, with the
     * same rule for the result.
     */
    public String removePrintStickerDetails(){

        String msg = "";
        try{

            Cursor cursor = db.rawQuery("delete from "+ DbDto.PrintStickerDtlsTbl.TABLENAME, null);

            if(cursor != null && cursor.moveToFirst()){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            Log.i("error", e.toString());
        }
        return msg;
    }

    /**
     * Clears the gateway table the same way removeLoginInfo clears the login table, with the same
     * rule for the result.
     */
    public String removeGatewayInfo(){

        String msg = "";
        try{

            Cursor cursor = db.rawQuery("delete from "+ DbDto.GatewayDtlTbl.TABLENAME, null);

            if(cursor != null && cursor.moveToFirst()){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            Log.i("error", e.toString());
        }
        return msg;
    }

    /**
     * Clears the pincode table the same way removeLoginInfo clears the login table, with the same
     * rule for the result.
     */
    public String removePincodeData(){

        String msg = "";
        try{

            Cursor cursor = db.rawQuery("delete from "+ DbDto.PinCodeTbl.TABLENAME, null);

            if(cursor != null && cursor.moveToFirst()){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            Log.i("error", e.toString());
        }
        return msg;
    }

    /**
     * Unlike the other save methods, this one takes date as given instead of generating it. A
     * failure prints the stack trace and returns an empty string rather than the exception text.
     */
    public String saveStickerPrintDetails(String userid, String brname, String wb, String start, String end, 
                                          String sticker_type, String date, String status){

        String msg = "";

        try{

            ContentValues values = new ContentValues();
            values.put(DbDto.PrintStickerDtlsTbl.USERID, userid);
            values.put(DbDto.PrintStickerDtlsTbl.BRANCH, brname);
            values.put(DbDto.PrintStickerDtlsTbl.WB, wb);
            values.put(DbDto.PrintStickerDtlsTbl.STARTPKG, start);
            values.put(DbDto.PrintStickerDtlsTbl.ENDPKG, end);
            values.put(DbDto.PrintStickerDtlsTbl.STICKER_TYPE, sticker_type);
            values.put(DbDto.PrintStickerDtlsTbl.DATE, date);
            values.put(DbDto.PrintStickerDtlsTbl.STATUS, status);

            long recordId = db.insert(DbDto.PrintStickerDtlsTbl.TABLENAME, null, values);
            if(recordId > 0){
                msg = "success";
            }else {
                msg = "";
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Sets status on the print-detail row whose _ID equals id, with both values bound as text.
     * "success" means a row changed; anything else, including an exception, gives an empty string.
     */
    public String setUploadStatus(String status, String id){

        String msg = "";

        try{
            SQLiteStatement update = db.compileStatement("update "+ DbDto.PrintStickerDtlsTbl.TABLENAME+" set "+ DbDto.PrintStickerDtlsTbl.STATUS+"=? where "+DbDto.PrintStickerDtlsTbl._ID+"=?");
            update.bindAllArgsAsStrings(new String[]{String.valueOf(status), String.valueOf(id)});
            int rows = update.executeUpdateDelete();
            update.close();

            if(rows > 0){
                msg = "success";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Changes the destination and gateway for an existing pincode and never inserts a new row. The
     * result comes from the number of rows the update changed.
     */
    public String setUploadPincode(String pincode, String dest, String gw){

        String msg = "";

        try{

            SQLiteStatement update = db.compileStatement("update "+ DbDto.PinCodeTbl.TABLENAME+" set "+ DbDto.PinCodeTbl.DESTINATION +"=?,"+ DbDto.PinCodeTbl.GATEWAY+"=? where "+DbDto.PinCodeTbl.PINCODE+"=?");
            update.bindAllArgsAsStrings(new String[]{String.valueOf(dest), String.valueOf(gw), String.valueOf(pincode)});
            int rows = update.executeUpdateDelete();
            update.close();

            if(rows > 0){
                msg = "success";
            }else {
                msg = "failed";
            }
        }catch (Exception e){
            // An exception is printed and leaves msg empty, which differs from the "failed"
            // returned for an unknown pincode.
            e.printStackTrace();
        }
        return msg;
    }

    public void insertPincodeData(){

    }


}
