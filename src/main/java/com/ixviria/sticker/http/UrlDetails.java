package com.ixviria.sticker.http;

import com.ixviria.sticker.retrofit.APIClient;

/**
 * Addresses of the company server requests made through HttpWebService. They are taken from
 * APIClient's base URL once, when this class is first used.
 */
public class UrlDetails {

    /**
     * Fixed when the class loads, so setting sticker.server.url afterwards leaves these unchanged.
     * Addresses ending in "=" expect the caller to append the value.
     */
    public static final String SEND_WAYBILL_DETAIL_PROTON = APIClient.getBaseUrl() + "proton/waybillDetail";
    public static final String CHECK_WAYBL_PKT = APIClient.getBaseUrl() + "proton/waybillPkt?id=";
    public static final String SINGLE_WAYBILL_PROTON = APIClient.getBaseUrl() + "proton/waybill?waybl_no=";
    public static final String SINGLE_PINCODE_PROTON = APIClient.getBaseUrl() + "proton/pincode?pincode=";
    public static final String UPLOAD_PRINT_LOG = APIClient.getBaseUrl() + "printLog";
}
