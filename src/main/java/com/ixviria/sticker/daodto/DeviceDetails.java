package com.ixviria.sticker.daodto;

/**
 * A Bluetooth device offered for printing. Two instances are equal when name and MAC address
 * match, which the device lists use to drop duplicates.
 */
public class DeviceDetails {

    private String name;
    private String macAddress;

    public DeviceDetails(String name, String macAddress) {
        this.name = name;
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceDetails)) {
            return false;
        }
        DeviceDetails other = (DeviceDetails) o;
        // A null field equals only another null field.
        return same(name, other.name) && same(macAddress, other.macAddress);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counting as 0, so equal devices always
        // hash alike.
        return 31 * (name == null ? 0 : name.hashCode()) + (macAddress == null ? 0 : macAddress.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
