/*
 * Gson-mapped record of one template, with each field bound to the JSON key named in its
 * @SerializedName, which matches the field name in every case shown. It holds the template's
 * branch, equipment, model, report type and status, along with creation, modification and
 * publishing details, serial range fields and a timestamp. The class declares no constructor, so
 * Gson can use the implicit one, and missing keys leave fields at their Java defaults.
 */
package com.lanmedex.sdp.Models.inspectionform;

import com.google.gson.annotations.SerializedName;

/**
 * Summary information about the templates that have been updated
 */
public class InspectionFormTemplateSummary {

    /**
     * Primitive booleans read false when the key is missing, so an absent value and false cannot
     * be told apart.
     */
    @SerializedName("Active")
    public boolean Active;
    @SerializedName("BranchId")
    public String BranchId;
    @SerializedName("BranchName")
    public String BranchName;
    @SerializedName("CreatedBy")
    public String CreatedBy;
    @SerializedName("CreatedDate")
    public String CreatedDate;
    @SerializedName("Deleted")
    public boolean Deleted;
    @SerializedName("Description")
    public String Description;
    @SerializedName("EquipmentId")
    public String EquipmentId;
    @SerializedName("EquipmentName")
    public String EquipmentName;
    @SerializedName("Id")
    public String Id;
    @SerializedName("MachineCategoryId")
    public String MachineCategoryId;
    @SerializedName("MachineCategoryName")
    public String MachineCategoryName;
    @SerializedName("ModelId")
    public String ModelId;
    @SerializedName("ModelName")
    public String ModelName;
    @SerializedName("ModifiedBy")
    public String ModifiedBy;
    @SerializedName("ModifiedById")
    public String ModifiedById;
    @SerializedName("ModifiedDate")
    public String ModifiedDate;
    @SerializedName("PublishedBy")
    public String PublishedBy;
    @SerializedName("PublishedById")
    public String PublishedById;
    @SerializedName("PublishedDate")
    public String PublishedDate;
    @SerializedName("ReportTypeId")
    public String ReportTypeId;
    @SerializedName("ReportTypeName")
    public String ReportTypeName;
    @SerializedName("SerialEnd")
    public String SerialEnd;
    /**
     * Ints read 0 when the key is missing, unlike the String serial fields, which stay null.
     */
    @SerializedName("SerialEndNormalised")
    public int SerialEndNormalised;
    @SerializedName("SerialPrefix")
    public String SerialPrefix;
    @SerializedName("SerialStart")
    public String SerialStart;
    @SerializedName("SerialStartNormalised")
    public int SerialStartNormalised;
    @SerializedName("StatusId")
    public String StatusId;
    @SerializedName("StatusName")
    public String StatusName;
    @SerializedName("SubmissionCode")
    public String SubmissionCode;
    @SerializedName("TemplateNumber")
    public String TemplateNumber;
    @SerializedName("Timestamp")
    public String Timestamp;
}
