package com.ixviria.sticker.daodto;

/**
 * One saved Bluetooth printer row of the bluetoothdevice table.
 */
public class BlueToothData {

    /**
     * id is the row's _id. There are no getters, so values are only set at construction.
     */
    private int id;
    private String name;
    private String mac;
    private String model;
    /**
     * Kept as text, like the DATE column of the device table.
     */
    private String date;

    public BlueToothData(int id, String name, String mac, String model, String date) {
        this.id = id;
        this.name = name;
        this.mac = mac;
        this.model = model;
        this.date = date;
    }
}
