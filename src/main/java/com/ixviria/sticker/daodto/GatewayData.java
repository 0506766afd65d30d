/*
 * Holds one gateway record as seven plain strings, each set once by the constructor and read or
 * replaced through its own getter and setter; nothing is checked or converted.
 */
package com.ixviria.sticker.daodto;

public class GatewayData {

    /**
     * Fields have package access, so code in this package can read or write them without the
     * accessors.
     */
    String gtyId;
    String name;
    String surfaceBrId;
    String surfaceGty;
    String airBrId;
    String airGty;
    String crdt;

    /**
     * Arguments bind by position, and all are Strings, so passing two of them in the wrong order
     * still compiles; null is stored as given.
     */
    public GatewayData(String gtyId, String name, String surfaceBrId, String surfaceGty, String airBrId, String airGty, String crdt) {
        this.gtyId = gtyId;
        this.name = name;
        this.surfaceBrId = surfaceBrId;
        this.surfaceGty = surfaceGty;
        this.airBrId = airBrId;
        this.airGty = airGty;
        this.crdt = crdt;
    }

    public String getGtyId() {
        return gtyId;
    }

    public void setGtyId(String gtyId) {
        this.gtyId = gtyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurfaceBrId() {
        return surfaceBrId;
    }

    public void setSurfaceBrId(String surfaceBrId) {
        this.surfaceBrId = surfaceBrId;
    }

    public String getSurfaceGty() {
        return surfaceGty;
    }

    public void setSurfaceGty(String surfaceGty) {
        this.surfaceGty = surfaceGty;
    }

    public String getAirBrId() {
        return airBrId;
    }

    public void setAirBrId(String airBrId) {
        this.airBrId = airBrId;
    }

    public String getAirGty() {
        return airGty;
    }

    public void setAirGty(String airGty) {
        this.airGty = airGty;
    }

    /**
     * Returned exactly as stored; no date parsing or formatting takes place here.
     */
    public String getCrdt() {
        return crdt;
    }

    public void setCrdt(String crdt) {
        this.crdt = crdt;
    }
}
