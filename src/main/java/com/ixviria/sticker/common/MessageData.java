/*
 * Holds fixed user-facing message texts as public static constants, so every screen that shows an
 * offline, processing, printer-detection, download-error, update or alert prompt can share the
 * same wording.
 */
package com.ixviria.sticker.common;

public class MessageData
{
    public static final String NETMESSAGE = "Your device is offline, please fill all details or switch on mobile data.";
    public static final String INTERNET = "Internet not available...";
    public static final String OK = "OK";
    public static final String ALERT = "Alert!";
    public static final String PINCODEUPDATE = "Update latest pincode....";
    public static final String PRNTR_DTCT_MSG = "Device is detecting connected printer, please wait...";
    public static final String GTY_DWNLD_ERROR = "Due to some problem, you are not able to download gateway list...";
    public static final String PROCESSING = "Data is processing, please wait...";
    public static final String APK_UPDATE_MSG = "New version of this app is available, please update this app to get new features.";
    /**
     * The text states a 100-sticker cap for each print run; the range check that uses it lives
     * with the callers, not here.
     */
    public static final String HUNDRED_STKR_MSG = "You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...";
}
