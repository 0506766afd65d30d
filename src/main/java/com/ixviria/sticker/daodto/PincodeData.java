package com.ixviria.sticker.daodto;

/**
 * Read view of one pincode record: the pincode and its destination and gateway.
 */
public interface PincodeData {

    /**
     * Text, so leading zeros of a pincode are kept.
     */
    String getPincode();

    String getDestination();

    String getGateway();
}
