package com.ixviria.sticker.bean;

import com.ixviria.sticker.orm_room_entity.PincodeEntity;

import java.util.List;

/**
 * Reply to the pincode list and single pincode requests.
 */
public class PincodeListBean {

    /**
     * Stays null unless the reply fills it, so check it before iterating.
     */
    private List<PincodeEntity> pincodes;

    public List<PincodeEntity> getPincodes() {
        return pincodes;
    }
}
