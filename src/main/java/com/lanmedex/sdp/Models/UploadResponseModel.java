/*
 * Holds a parsed upload response: a Status code, a Message and a Data list of UploadedJobIdModel
 * entries. Fields are private behind plain getters and setters; the empty constructor leaves
 * Status at 0 and Message and Data null.
 */
package com.lanmedex.sdp.Models;

import java.util.ArrayList;

/**
 * Model class used to parse upload response
 */

public class UploadResponseModel {

    private ArrayList<UploadedJobIdModel> Data;
    private int Status;
    private String Message;

    public UploadResponseModel() {
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public ArrayList<UploadedJobIdModel> getData() {
        return Data;
    }

    public void setData(ArrayList<UploadedJobIdModel> data) {
        Data = data;
    }
}
