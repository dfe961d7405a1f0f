/*
 * Gson model of one induction document and its attached files, with each JSON key fixed by
 * @SerializedName. Id and LocalId are kept side by side as strings, and nothing here relates one
 * to the other.
 */
package com.lanmedex.sdp.Models.induction;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyDoc {
    @SerializedName("DocumentName")
    public String DocumentName;
    @SerializedName("DocumentTypeId")
    public String DocumentTypeId;
    @SerializedName("DocumentTypeName")
    public String DocumentTypeName;
    @SerializedName("Id")
    public String Id;
    @SerializedName("LocalId")
    public String LocalId;
    @SerializedName("BranchId")
    public String BranchId;
    @SerializedName("Branch")
    public String Branch;
    @SerializedName("CustomerId")
    public String CustomerId;
    @SerializedName("CustomerName")
    public String CustomerName = "";
    @SerializedName("SiteNameId")
    public String SiteNameId;
    @SerializedName("SiteName")
    public String SiteName = "";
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
    @SerializedName("Online_ModifiedDate")
    public String Online_ModifiedDate;

    /**
     * Explicitly null, unlike the empty list in DocumentResponse. A payload with no Files key
     * therefore leaves this field null, and callers must check before iterating.
     */
    @SerializedName("Files")
    public List<File> Files = null;
    @SerializedName("ExpiryDate")
    public String ExpiryDate;
    /**
     * A primitive boolean, so Gson leaves it false when the key is missing, and a JSON null cannot
     * make it null.
     */
    @SerializedName("IsDeleted")
    public  boolean IsDeleted = false;

    /**
     * One stored file; SequenceId is an int, so a missing key gives 0, while every other value,
     * CreatedDate included, stays an unparsed string.
     */
    public static class File {
        @SerializedName("UserId")
        public String UserId;
        @SerializedName("Token")
        public String Token;
        @SerializedName("UserName")
        public String UserName;
        @SerializedName("Url")
        public String Url;
        @SerializedName("FileName")
        public String FileName;
        @SerializedName("FieldId")
        public String FieldId;
        @SerializedName("ParentId")
        public String ParentId;
        @SerializedName("SequenceId")
        public int SequenceId;
        @SerializedName("CreatedDate")
        public String CreatedDate;

    }
}
