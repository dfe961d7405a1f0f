/*
 * Mutable holder for one job's upload data: job ID and number, job folder, form JSON, a MyJobs
 * object and external job, case and form IDs. Each field is private and reached through a plain
 * getter and setter with no checks, so any field not yet set reads as null, and callers can fill
 * it step by step and read it back later.
 */
package com.lanmedex.sdp.Models;

import org.json.JSONObject;

/**
 * Temp Model for storing upload data
 */

public class UploadModels {

    private String jobId;

    private String jobNo;

    private String jobFolder;

    /**
     * The setter stores the given JSONObject itself, so later changes made through either
     * reference are seen by both.
     */
    private JSONObject formJson;

    private MyJobs myJobJson;

    private String externalJobID;

    private String externalCaseId;
    private String externalFormId;

    public String getJobFolder() {
        return jobFolder;
    }

    public void setJobFolder(String jobFolder) {
        this.jobFolder = jobFolder;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobNo() {
        return jobNo;
    }

    public void setJobNo(String jobNo) {
        this.jobNo = jobNo;
    }

    public JSONObject getFormJson() {
        return formJson;
    }

    public void setFormJson(JSONObject formJson) {
        this.formJson = formJson;
    }

    public void setMyJobJson(MyJobs MyJobJson) {
        this.myJobJson = MyJobJson;
    }

    public MyJobs getMyJobJson() {
        return myJobJson;
    }

    public void setExternalJobID(String externalJobID) {
        this.externalJobID = externalJobID;
    }

    public String getExternalJobID() {
        return externalJobID;
    }

    public String getExternalFormId() {
        return externalFormId;
    }

    public void setExternalFormId(String externalFormId) {
        this.externalFormId = externalFormId;
    }

    public String getExternalCaseId() {
        return externalCaseId;
    }

    public void setExternalCaseId(String externalCaseId) {
        this.externalCaseId = externalCaseId;
    }
}
