/*
 * Holds one sticker record as plain strings for display. NonPrintedStickerAdapter reads cartno,
 * sticker and isprint to fill a list row, while the other fields are only stored and returned
 * through their getters and setters.
 */
package com.ixviria.sticker.csv;

public class PrintedStickerData
{
    private String cartno;
    private String sticker;
    /**
     * The adapter shows "yes" and "no" (any case) as Y and N, and shows any other value as it is.
     */
    private String isprint;
    private String lrnowb;
    private String isreprint;
    private String crdt;

    public String getLrnowb() {
        return lrnowb;
    }

    public void setLrnowb(String lrnowb) {
        this.lrnowb = lrnowb;
    }

    public String getCartno() {
        return cartno;
    }

    public void setCartno(String cartno) {
        this.cartno = cartno;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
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

    public String getCrdt() {
        return crdt;
    }

    public void setCrdt(String crdt) {
        this.crdt = crdt;
    }
}
