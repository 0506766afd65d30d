package com.ixviria.sticker.bean;

/**
 * Reply to the branch detail request: the user's branch and name, and the latest app version
 * (integer text) with the link to its apk.
 */
public class BranchDetailResponseBean {

    /**
     * Only result and message have setters. The other fields are only filled from the reply.
     */
    private String result;
    private String message;
    private String branchId;
    private String branchName;
    private String userName;
    /**
     * Kept as text; parse it before comparing it with a number.
     */
    private String version;
    private String apkLink;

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

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    public String getApkLink() {
        return apkLink;
    }
}
