package com.ixviria.sticker.bean;

/**
 * Body of the branch detail request: the login id whose branch is wanted.
 */
public class BranchDetailRequestBean {

    /**
     * There is no getter. The caller sets this before the bean is sent.
     */
    private String userid;

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
