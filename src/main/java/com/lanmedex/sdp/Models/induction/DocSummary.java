/*
 * Flat holder for one induction document listing, with ids beside display names and every date
 * kept as a string. Only Updated and IsDeleted have initializers, so every other field is null
 * until something sets it.
 */
package com.lanmedex.sdp.Models.induction;

public class DocSummary {
    public String Id;
    public String CreatedById;
    public String CreatedByName;
    public String ModifiedById;
    public String ModifiedByName;
    public String ModifiedDate;
    public String Online_ModifiedDate;
    public String ExpiryDate;
    public String DocumentName;
    public String BranchId;
    public String BranchName;
    public String CustomerId;
    public String CustomerName;
    public String SiteNameId;
    public String SiteName;
    public String DocumentTypeId;
    public String DocumentType;
    public String UploadedDate;

    public String Updated="";
    public  boolean IsDeleted = false;
}
