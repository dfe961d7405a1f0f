/*
 * Holds one Kowa registration record as Gson maps it to and from JSON, with each field tied to a
 * capitalized key by @SerializedName. The scalar fields describe the job, customer, site, unit,
 * equipment and branch, and who created or changed the record. Two lists carry the rest:
 * AuditTrails holds activity entries and Details holds one entry per form value. Every value
 * except IsLinked is a string, so dates, meter readings and ids pass through as text and nothing
 * is parsed here.
 */
package com.lanmedex.sdp.Models.kowa;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KowaRegistration {
    @SerializedName("FormType")
    public String formType;
    @SerializedName("JobNumber")
    public String jobNumber;
    @SerializedName("OldJobNumber")
    public String oldJobNumber;
    @SerializedName("EquipmentId")
    public String equipmentId;
    @SerializedName("Customer")
    public String customer;
    @SerializedName("CustomerId")
    public String customerId;
    @SerializedName("Site")
    public String site;
    @SerializedName("SiteId")
    public String siteId;
    @SerializedName("Unit")
    public String unit;
    @SerializedName("UnitId")
    public String unitId;
    @SerializedName("Make")
    public String make;
    @SerializedName("ModelName")
    public String modelName;
    @SerializedName("ModelId")
    public String modelId;
    @SerializedName("MeterReading")
    public String meterReading;
    @SerializedName("SerialNumber")
    public String serialNumber;
    @SerializedName("SampleDate")
    public String sampleDate;
    @SerializedName("StatusId")
    public String statusId;
    @SerializedName("MakeId")
    public String makeId;
    @SerializedName("BranchName")
    public String branchName;
    @SerializedName("BranchId")
    public String branchId;
    @SerializedName("CreatedById")
    public String createdById;
    @SerializedName("ModifiedBy")
    public String modifiedBy;
    @SerializedName("ModifiedById")
    public String modifiedById;
    @SerializedName("ServiceType")
    public String serviceType;
    @SerializedName("ServiceTypeId")
    public String serviceTypeId;
    @SerializedName("CreatedBy")
    public String createdBy;
    @SerializedName("CreatedDate")
    public String createdDate;
    /**
     * A primitive, so a missing IsLinked key reads as false rather than null.
     */
    @SerializedName("IsLinked")
    public boolean isLinked;
    @SerializedName("MeasureId")
    public String measureId;
    @SerializedName("OtherComponents")
    public String otherComponents;
    @SerializedName("UnitMeterChanged")
    public String unitMeterChanged;
    @SerializedName("UnitMeterChangedAt")
    public String unitMeterChangedAt;
    @SerializedName("UnitMeterChangedAtDate")
    public String unitMeterChangedAtDate;
    @SerializedName("ShortName")
    public String shortName;
    @SerializedName("WorkOrderNumber")
    public String workOrderNumber;
    @SerializedName("Components")
    public String components;
    @SerializedName("ModifiedDate")
    public String modifiedDate;
    /**
     * Starts as "Android", so a record built in code sends that value unless it is overwritten.
     * Gson builds the object through the no-arg constructor, so when the Platform key is absent
     * from incoming JSON this default also stays in place.
     */
    @SerializedName("Platform")
    public String platform="Android";
    /**
     * The JSON key is OnlineModifiedData while the field is onlineModifiedDate, so a search by
     * field name will not find the key. The field starts as an empty string rather than null.
     */
    @SerializedName("OnlineModifiedData")
    public String onlineModifiedDate = "";
    @SerializedName("ExternalId")
    public String externalId;
    @SerializedName("EquipmentName")
    public String equipmentName = "";

    /**
     * Starts null, so under Gson's default settings the AuditTrails key is left out of the written
     * JSON until a list is assigned.
     */
    @SerializedName("AuditTrails")
    public ArrayList<AuditTrail> auditTrails = null;

    /**
     * A nested type, separate from com.lanmedex.sdp.Models.AuditTrail. Its fields carry no
     * annotation, so under Gson's default naming the capitalized field names themselves are the
     * JSON keys, and renaming a field changes its key.
     */
    public static class AuditTrail{
        public String PrimaryName;
        public String PrimaryUserID;
        public String PrimaryUserMobileNo;
        public String SecondaryName;
        public String SecondaryUserID;
        public String SecondaryUserMobileNo;
        public String Activity;
        public String CreatedDate;
        public String Comment;
        public String JobID;
        public String JobNumber;
        public String ExternalId;
    }

    @SerializedName("Details")
    public List<Detail> details;
    /**
     * One filled-in form value. FieldId and FieldType identify the field, ParentId, SectionId,
     * SubSectionId and TaskId place it in the form, and ValueLabel travels alongside Value.
     */
    public static class Detail{
        @SerializedName("FieldId")
        public String fieldId;
        @SerializedName("FieldType")
        public String fieldType;
        @SerializedName("ParentId")
        public String parentId;
        @SerializedName("SectionId")
        public String sectionId;
        @SerializedName("SubSectionId")
        public String subSectionId;
        @SerializedName("TaskId")
        public String taskId;
        @SerializedName("Value")
        public String value;
        @SerializedName("ValueLabel")
        public String valueLabel;
        @SerializedName("CompType")
        public String compType;
    }
}
