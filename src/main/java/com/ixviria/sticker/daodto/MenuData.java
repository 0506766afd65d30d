package com.ixviria.sticker.daodto;

/**
 * One menu grid entry: its label and the drawable resource id of its icon.
 */
public class MenuData {

    private String name;
    /**
     * A drawable resource id of this app. 0 is never a valid resource.
     */
    private int imgId;

    public MenuData(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public String getName() {
        return name;
    }

    public int getImgId() {
        return imgId;
    }
}
