/*
 * Holds a job result message and its identifiers in private fields behind get/set pairs; every
 * field starts empty, so a getter returns an empty string rather than null until a setter stores
 * something else.
 */
package com.lanmedex.sdp.Models;

public class JobMessage {
    private String mMessage = "";
    private String mJobNo = "";
    private String mJobId = "";
    private String mReturnedId = "";
    private String mFormId = "";


    public String getmJobId() {
        return mJobId;
    }

    /**
     * Setters store the argument as given, with no null or format check.
     */
    public void setmJobId(String mJobId) {
        this.mJobId = mJobId;
    }


    public String getmJobNo() {
        return mJobNo;
    }

    public void setmJobNo(String mJobNo) {
        this.mJobNo = mJobNo;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getmReturnedId() {
        return mReturnedId;
    }

    public void setmReturnedId(String mReturnedId) {
        this.mReturnedId = mReturnedId;
    }

    public String getmFormId() {
        return mFormId;
    }

    public void setmFormId(String mFormId) {
        this.mFormId = mFormId;
    }
}
