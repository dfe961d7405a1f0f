/*
 * Holds a shorter view of a Kowa job as Gson maps it. It shares most keys with KowaRegistration
 * but has no Details or AuditTrails lists, and it adds two flags, IsUploaded and UpdatedLocally.
 * Many string fields start as empty strings, so after reading JSON an absent key leaves them "".
 * Fields with no initializer, such as MakeId or StatusId, stay null instead.
 */
package com.lanmedex.sdp.Models.kowa;

import com.google.gson.annotations.SerializedName;

public class KowaSummary {
    @SerializedName(value = "FormType")
    public String formType;
    @SerializedName (value = "JobNumber")
    public String jobNumber="";
    @SerializedName (value = "OldJobNumber")
    public String oldJobNumber="";
    @SerializedName (value = "ExternalId")
    public String externalId="";
    @SerializedName (value = "CreatedBy")
    public String createdBy;
    @SerializedName (value = "Customer")
    public String customer = "";
    @SerializedName (value = "CustomerId")
    public String customerId = "";
    @SerializedName (value = "Site")
    public String site = "";
    @SerializedName (value = "SiteId")
    public String siteId = "";
    @SerializedName (value = "Unit")
    public String unit = "";
    @SerializedName (value = "UnitId")
    public String unitId = "";
    @SerializedName (value = "Make")
    public String make = "";
    /**
     * Uses the key Model, where KowaRegistration uses ModelName and ModelId, so the two classes do
     * not line up key for key on the model.
     */
    @SerializedName (value = "Model")
    public String model = "";
    @SerializedName (value = "SerialNumber")
    public String serialNumber = "";
    @SerializedName (value = "SampleDate")
    public String sampleDate = "";
    @SerializedName (value = "MeterReading")
    public String meterReading = "";
    @SerializedName (value = "WorkOrderNumber")
    public String workOrderNumber = "";
    @SerializedName (value = "MakeId")
    public String makeId;
    @SerializedName (value = "StatusId")
    public String statusId;
    @SerializedName (value = "ModifiedDate")
    public String modifiedDate;
    @SerializedName (value = "ModifiedBy")
    public String modifiedBy;
    @SerializedName (value = "ModifiedById")
    public String modifiedById;
    @SerializedName (value = "ServiceType")
    public String serviceType;
    @SerializedName (value = "ServiceTypeId")
    public String serviceTypeId;
    @SerializedName (value = "ShortName")
    public String shortName;
    @SerializedName (value = "CreatedDate")
    public String createdDate;
    @SerializedName (value = "CreatedById")
    public String createdById;
    @SerializedName (value = "IsLinked")
    public boolean isLinked;
    /**
     * IsUploaded, like IsLinked above, is a primitive, so an absent key reads as false.
     */
    @SerializedName (value = "IsUploaded")
    public boolean isUploaded;
    @SerializedName (value = "MeasureId")
    public String measureId;
    @SerializedName (value = "UnitMeterChanged")
    public String unitMeterChanged;
    @SerializedName (value = "UnitMeterChangedAt")
    public String unitMeterChangedAt;
    @SerializedName (value = "UnitMeterChangedAtDate")
    public String unitMeterChangedAtDate;

    /**
     * Set to false explicitly, which matches the primitive default. Like every other annotated
     * field, it is written to JSON under its key.
     */
    @SerializedName (value = "UpdatedLocally")
    public boolean updatedLocally = false;

}
