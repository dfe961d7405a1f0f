/*
 * Lists the identifying, publishing and audit fields of a PM clinic template, each bound to a JSON
 * key by @SerializedName. PmClinicTemplateResponse extends it to add the template's content. All
 * values, dates included, are strings.
 */
package com.lanmedex.sdp.Models.pmclinic;

import com.google.gson.annotations.SerializedName;

public class PmClinicTemplateSummary {
    @SerializedName("Id")
    public String Id;
    @SerializedName("EquipmentId")
    public String EquipmentId;
    @SerializedName("EquipmentName")
    public String EquipmentName;
    @SerializedName("ModelId")
    public String ModelId;
    @SerializedName("ModelName")
    public String ModelName;
    @SerializedName("PublishedBy")
    public String PublishedBy;
    @SerializedName("PublishedById")
    public String PublishedById;
    @SerializedName("CreatedDate")
    public String CreatedDate;
    @SerializedName("ModifiedBy")
    public String ModifiedBy;
    @SerializedName("ModifiedById")
    public String ModifiedById;
    @SerializedName("CreatedBy")
    public String CreatedBy;
    @SerializedName("ModifiedDate")
    public String ModifiedDate;
    @SerializedName("Status")
    public String Status;
    @SerializedName("MachineClass")
    public String MachineClass;
    @SerializedName("ShopManualNumber")
    public String ShopManualNumber;
    /**
     * SerialStart and SerialEnd are strings, so any test of whether a serial falls between them
     * must parse or compare them elsewhere.
     */
    @SerializedName("SerialStart")
    public String SerialStart;
    @SerializedName("SerialEnd")
    public String SerialEnd;
    /**
     * Together with Id, this is the same key pair that PmClinicTemplateRequest.TemplateDates
     * sends.
     */
    @SerializedName("TimeStamp")
    public String TimeStamp;
}
