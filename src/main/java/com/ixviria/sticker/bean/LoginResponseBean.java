package com.ixviria.sticker.bean;

/**
 * Reply to the login request. result is "success" when the credentials are accepted; otherwise
 * message says why (for example "ACCOUNTLOCKED" or "Invalid Credentials").
 */
public class LoginResponseBean {

    /**
     * Compare result with "success" exactly. Otherwise message gives the reason.
     */
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
