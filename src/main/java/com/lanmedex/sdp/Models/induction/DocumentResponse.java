/*
 * Gson model of one induction document with its attachment list nested inside. Each field's JSON
 * key is fixed by @SerializedName, so Java names can change while the annotation strings must
 * match the payload exactly. Strings default to null, except SiteName and CustomerName, which stay
 * "" when their keys are absent. The boolean flags default to false.
 */
package com.lanmedex.sdp.Models.induction;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DocumentResponse {

    @SerializedName("ExpiryDate")
    public String ExpiryDate;
    @SerializedName("DocumentName")
    public String DocumentName;
    @SerializedName("Branch")
    public String Branch;
    @SerializedName("BranchId")
    public String BranchId;
    @SerializedName("TechnicianName")
    public String TechnicianName;
    @SerializedName("SiteName")
    public String SiteName="";
    @SerializedName("SiteId")
    public String SiteId;
    @SerializedName("CustomerName")
    public String CustomerName="";
    @SerializedName("CustomerId")
    public String CustomerId;
    @SerializedName("LockoutPeriod")
    public String LockoutPeriod;
    @SerializedName("DocumentTypeId")
    public String DocumentTypeId;
    @SerializedName("Notes")
    public String Notes;
    @SerializedName("CreatedById")
    public String CreatedById;
    @SerializedName("CreatedBy")
    public String CreatedBy;
    @SerializedName("CreatedDate")
    public String CreatedDate;
    @SerializedName("ModifiedById")
    public String ModifiedById;
    @SerializedName("ModifiedBy")
    public String ModifiedBy;
    @SerializedName("ModifiedDate")
    public String ModifiedDate;
    @SerializedName("IsDeleted")
    public boolean IsDeleted;
    @SerializedName("IsTeamDoc")
    public boolean IsTeamDoc;
    @SerializedName("Id")
    public String Id;
    @SerializedName("InductionDocumentAttachments")
    public List<InductionDocumentAttachment> InductionDocumentAttachments = new ArrayList<>();
    @SerializedName("TechnicianId")
    public String TechnicianId;

    /**
     * One attached file. Its numeric ids are Java ints, so a missing key reads as 0, and a JSON
     * value that is not a whole number within int range makes Gson fail.
     */
    public static class InductionDocumentAttachment {

        @SerializedName("InductionDocumentId")
        public int InductionDocumentId;
        @SerializedName("Id")
        public int Id;
        @SerializedName("Token")
        public String Token;
        @SerializedName("UserId")
        public String UserId;
        @SerializedName("UserName")
        public String UserName;
        @SerializedName("FieldId")
        public String FieldId;
        @SerializedName("ParentId")
        public String ParentId;
        @SerializedName("SectionId")
        public int SectionId;
        @SerializedName("FileName")
        public String FileName;
        @SerializedName("MimeType")
        public String MimeType;
        @SerializedName("Url")
        public String Url;
        @SerializedName("SequenceId")
        public int SequenceId;
        @SerializedName("CreatedDate")
        public String CreatedDate;
    }
}
