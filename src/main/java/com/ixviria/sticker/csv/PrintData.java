/*
 * Pairs a waybill string with two int counters, total and print, which default to 0 until set;
 * nothing in this class relates the two counts.
 */
package com.ixviria.sticker.csv;

public class PrintData
{
    private String	waybill;
    private int 	total;
    private int 	print;

    public String getWaybill() {
        return waybill;
    }

    public void setWaybill(String waybill) {
        this.waybill = waybill;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

}
