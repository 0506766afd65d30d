/*
 * Carries one data row of the loaded sticker CSV between reading, storage and the report.
 * ModeSelectActivity.readCSVFile fills most fields from CSV columns 0 to 18, in the order the
 * fields are declared, and sets stkno to 0. GenerateCSV.generateCSVFile later reads the trip
 * sheet, document, carton and status fields back out to write one report row. Every field is a
 * String except stkno, and each getter and setter only reads or stores its field.
 */
package com.ixviria.sticker.csv;

public class CSVData
{
    private String tripSheetDate;
    private String fromCity;
    private String tripSheetNo;
    private String docNo;
    /**
     * readCSVFile stores this with its leading zeros removed, so a column value of "000123" is
     * kept as "123".
     */
    private String lrno;
    /**
     * Filled from column 1 when loading, but GenerateCSV does not write it to the report.
     */
    private String whseId;
    private String cartOnNo;
    /**
     * Kept as the raw column text; nothing in this class parses it as a number.
     */
    private String noOfPieces;
    private String custType;
    private String shroomNo;
    private String shroomName;
    private String shroomAddress1;
    private String shroomAddress2;
    private String shroomCity;
    private String shroomPin;
    private String shroomPhone;
    private String shroomMail;
    private String transPorterName;
    private String transCode;
    /**
     * readCSVFile never sets this or the two status fields below, so they stay null unless other
     * code sets them; GenerateCSV writes them to the Safe_Sticker, Print_Status and Reprint_Status
     * columns.
     */
    private String safesticker;
    private String isprint;
    private String isreprint;
    /**
     * The only int field; readCSVFile sets it to 0 explicitly, which is also its default.
     */
    private int stkno;

    public String getSafesticker() {
        return safesticker;
    }

    public void setSafesticker(String safesticker) {
        this.safesticker = safesticker;
    }

    public String getIsprint() {
        return isprint;
    }

    public void setIsprint(String isprint) {
        this.isprint = isprint;
    }

    public String getIsreprint() {
        return isreprint;
    }

    public void setIsreprint(String isreprint) {
        this.isreprint = isreprint;
    }

    public int getStkno() {
        return stkno;
    }

    public void setStkno(int stkno) {
        this.stkno = stkno;
    }

    public String getTripSheetDate() {
        return tripSheetDate;
    }

    public void setTripSheetDate(String tripSheetDate) {
        this.tripSheetDate = tripSheetDate;
    }

    public String getWhseId() {
        return whseId;
    }

    public void setWhseId(String whseId) {
        this.whseId = whseId;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getTripSheetNo() {
        return tripSheetNo;
    }

    public void setTripSheetNo(String tripSheetNo) {
        this.tripSheetNo = tripSheetNo;
    }

    public String getDocNo() {
        return docNo;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public String getLrno() {
        return lrno;
    }

    public void setLrno(String lrno) {
        this.lrno = lrno;
    }

    public String getCartOnNo() {
        return cartOnNo;
    }

    public void setCartOnNo(String cartOnNo) {
        this.cartOnNo = cartOnNo;
    }

    public String getNoOfPieces() {
        return noOfPieces;
    }

    public void setNoOfPieces(String noOfPieces) {
        this.noOfPieces = noOfPieces;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public String getShroomNo() {
        return shroomNo;
    }

    public void setShroomNo(String shroomNo) {
        this.shroomNo = shroomNo;
    }

    public String getShroomName() {
        return shroomName;
    }

    public void setShroomName(String shroomName) {
        this.shroomName = shroomName;
    }

    public String getShroomAddress1() {
        return shroomAddress1;
    }

    public void setShroomAddress1(String shroomAddress1) {
        this.shroomAddress1 = shroomAddress1;
    }

    public String getShroomAddress2() {
        return shroomAddress2;
    }

    public void setShroomAddress2(String shroomAddress2) {
        this.shroomAddress2 = shroomAddress2;
    }

    public String getShroomCity() {
        return shroomCity;
    }

    public void setShroomCity(String shroomCity) {
        this.shroomCity = shroomCity;
    }

    public String getShroomPin() {
        return shroomPin;
    }

    public void setShroomPin(String shroomPin) {
        this.shroomPin = shroomPin;
    }

    public String getShroomPhone() {
        return shroomPhone;
    }

    public void setShroomPhone(String shroomPhone) {
        this.shroomPhone = shroomPhone;
    }

    public String getShroomMail() {
        return shroomMail;
    }

    public void setShroomMail(String shroomMail) {
        this.shroomMail = shroomMail;
    }

    public String getTransPorterName() {
        return transPorterName;
    }

    public void setTransPorterName(String transPorterName) {
        this.transPorterName = transPorterName;
    }

    public String getTransCode() {
        return transCode;
    }

    public void setTransCode(String transCode) {
        this.transCode = transCode;
    }
}
