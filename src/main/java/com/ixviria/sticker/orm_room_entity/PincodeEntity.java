package com.ixviria.sticker.orm_room_entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.ixviria.sticker.daodto.PincodeData;

/**
 * One row of the Room table pincodes_orm, also the item type of the server's pincode list. An id
 * of 0 lets the database assign one on insert.
 */
@Entity(tableName = "pincodes_orm")
public class PincodeEntity implements PincodeData {

    /**
     * Room assigns id on insert when it is 0. A nonzero id is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String destination;
    private String gateway;
    private String pincode;
    private String ptype;

    /**
     * Room builds rows through this empty constructor and the setters below.
     */
    public PincodeEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    @Override
    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    @Override
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }
}
