package com.ixviria.sticker.bean;

import java.util.List;

/**
 * Reply to the waybill detail request. status is "success" when data holds the waybill;
 * otherwise msg says why.
 */
public class PropelIGateWayDeatilResponseBean {

    private String status;
    private String msg;
    /**
     * Read data only when status is "success". Until the reply fills it, data is null.
     */
    private List<OutputData> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<OutputData> getData() {
        return data;
    }

    public void setData(List<OutputData> data) {
        this.data = data;
    }

    /**
     * One waybill as booked: booking branch, destination branch and gateway, package count
     * (numeric text), pincode, pickup date and mode ("Surface" or "Air").
     */
    public static class OutputData {

        private String bookingBrName;
        /**
         * Unlike its siblings, gateway is public, so it can be written directly as well as read
         * through getGateway.
         */
        public String gateway;
        /**
         * Numeric text; parse it before using it as a count.
         */
        private String pkg;
        private String toBranch;
        private String pincode;
        private String pickupDate;
        /**
         * Holds "Surface" or "Air" as text; compare exact strings.
         */
        private String modes;
        private String waybillNo;
        private String ewayblFlag;

        public String getBookingBrName() {
            return bookingBrName;
        }

        public String getGateway() {
            return gateway;
        }

        public String getPkg() {
            return pkg;
        }

        public String getToBranch() {
            return toBranch;
        }

        public String getPincode() {
            return pincode;
        }

        public String getPickupDate() {
            return pickupDate;
        }

        public String getModes() {
            return modes;
        }

        public String getWaybillNo() {
            return waybillNo;
        }

        public String getEwayblFlag() {
            return ewayblFlag;
        }
    }
}
