/*
 * Upload result for one job: server JobID, PreviousJobID, external job and form IDs, a sync status
 * and original and updated case IDs. Three constructors fill JobID alone, JobID with
 * ExternalJobID, or ExternalFormId alone; there is no no-argument constructor. Fields a
 * constructor does not set stay null, or 0 for the int fields, until their setter runs.
 */
package com.lanmedex.sdp.Models;

/**
 * Model class used to parse uploaded jobId
 */

public class UploadedJobIdModel {

    private int JobID;

    private String PreviousJobID;

    private String ExternalJobID;

    private String ExternalFormId;

    private int SyncStatus;

    private String OriginalCaseId;
    private String UpdatedCaseId;

    public UploadedJobIdModel(int jobID) {
        JobID = jobID;
    }

    /**
     * The parameter names match the field names, so this. is needed to assign the fields rather
     * than the parameters.
     */
    public UploadedJobIdModel(int JobID, String ExternalJobID) {
        this.JobID = JobID;
        this.ExternalJobID = ExternalJobID;
    }

    /**
     * This constructor leaves JobID at 0.
     */
    public UploadedJobIdModel(String ExternalFormId) {
        this.ExternalFormId = ExternalFormId;
    }

    public int getJobID() {
        return JobID;
    }

    public void setJobID(int jobID) {
        JobID = jobID;
    }

    public String getPreviousJobID() {
        return PreviousJobID;
    }

    public void setPreviousJobID(String previousJobID) {
        PreviousJobID = previousJobID;
    }

    public String getExternalJobID() {
        return ExternalJobID;
    }

    public void setExternalJobID(String externalJobID) {
        ExternalJobID = externalJobID;
    }

    public String getExternalFormId() {
        return ExternalFormId;
    }

    public void setExternalFormId(String externalFormId) {
        ExternalFormId = externalFormId;
    }

    public int getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        SyncStatus = syncStatus;
    }

    public String getOriginalCaseId() {
        return OriginalCaseId;
    }

    public void setOriginalCaseId(String originalCaseId) {
        OriginalCaseId = originalCaseId;
    }

    public String getUpdatedCaseId() {
        return UpdatedCaseId;
    }

    public void setUpdatedCaseId(String updatedCaseId) {
        UpdatedCaseId = updatedCaseId;
    }
}
