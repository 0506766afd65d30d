package com.ixviria.sticker.bean;

/**
 * Body of the login request: the upper-cased login id and the password.
 */
public class LoginRequestBean {

    /**
     * userid is sent upper-cased. The password has a setter but no getter.
     */
    private String userid;
    private String password;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
