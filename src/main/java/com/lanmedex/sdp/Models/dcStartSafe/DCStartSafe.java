/*
 * Gson data model for one start-safe form record: the form's metadata, lists of field details,
 * photos and sign-offs, and a single summary block. Each field has a @SerializedName, so its JSON
 * key does not depend on the Java name. A field can be renamed without touching the JSON, but
 * changing an annotation string changes the key. The nested static classes are plain holders that
 * serve as element types for the outer lists and the summary field. Fields without initializers
 * stay null when their key is missing from the JSON.
 */
package com.lanmedex.sdp.Models.dcStartSafe;

import com.google.gson.annotations.SerializedName;
import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;
import java.util.List;

public class DCStartSafe {
    @SerializedName("Details")
    public List<Detail> details;
    @SerializedName("ExternalId")
    public String externalId;
    @SerializedName("FormType")
    public String formType;
    @SerializedName("Photos")
    public List<Photo> photos;
    @SerializedName("ShortName")
    public String shortName;
    @SerializedName("SignOffs")
    public List<SignOff> signOffs;
    @SerializedName("Summary")
    public Summary summary;
    @SerializedName("AssigneeId")
    public String assigneeId;
    @SerializedName("Assignee")
    public String assignee;
    @SerializedName("StatusId")
    public String statusId;
    @SerializedName("StatusName")
    public String statusName;
    /**
     * Defaults to "Android", so a record built in code sends this value unless it is overwritten.
     * A parsed record also keeps it when the JSON has no Platform key, because Gson runs the
     * implicit no-arg constructor before filling fields.
     */
    @SerializedName("Platform")
    public String platform = "Android";
    @SerializedName("ServiceTechnicianId")
    public String serviceTechnicianId;
    @SerializedName("ServiceTechnician")
    public String serviceTechnician;
    @SerializedName("CreatedById")
    public String createdById;
    @SerializedName("CreatedBy")
    public String createdBy;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("ModifiedById")
    public String modifiedById;
    @SerializedName("ModifiedBy")
    public String modifiedBy;
    @SerializedName("ModifiedDate")
    public String modifiedDate;

    @SerializedName("Online_ModifiedDate")
    public String onlineModifiedDate;

    @SerializedName("AuditTrails")
    public ArrayList<AuditTrail> AuditTrails = null;

    /**
     * One answered form field, keyed by FieldId and SectionId; Value and ValueLable are plain
     * strings whatever FieldType holds.
     */
    public static class Detail {
        @SerializedName("FieldId")
        public String fieldId;
        @SerializedName("SectionId")
        public String sectionId;
        @SerializedName("FieldLabel")
        public String fieldLabel;
        @SerializedName("FieldType")
        public String fieldType;
        @SerializedName("Value")
        public String value;
        /**
         * Gson reads the key exactly as spelled, so the annotation must stay "ValueLable" to match
         * incoming data.
         */
        @SerializedName("ValueLable")
        public String valueLable;
    }

    /**
     * A photo linked to a form field through FieldId and SectionId; every value is a String and
     * null until set.
     */
    public static class Photo {
        @SerializedName("FieldId")
        public String fieldId;
        @SerializedName("SectionId")
        public String sectionId;
        @SerializedName("MimeType")
        public String mimeType;
        @SerializedName("FileName")
        public String fileName;
        /**
         * Gson matches keys case-sensitively, so this lower-case key must not be capitalised like
         * its siblings, or the comment will stop being read.
         */
        @SerializedName("photoComment")
        public String photoComment;
        @SerializedName("Url")
        public String url;
    }

    /**
     * A signature entry for one section; Date is kept as a string, so its format is whatever the
     * producer writes and nothing here parses it.
     */
    public static class SignOff {
        @SerializedName("Url")
        public String url;
        @SerializedName("Name")
        public String name;
        @SerializedName("Position")
        public String position;
        @SerializedName("Employer")
        public String employer;
        @SerializedName("Date")
        public String date;
        @SerializedName("SectionId")
        public String sectionId;
    }

    /**
     * Header data held once per record rather than in a list; every value, Date and Time included,
     * is a raw string.
     */
    public static class Summary {
        @SerializedName("BranchId")
        public String branchId;
        @SerializedName("BranchName")
        public String branchName;
        @SerializedName("JobNumber")
        public String jobNumber;
        @SerializedName("Date")
        public String date;
        @SerializedName("Time")
        public String time;
        @SerializedName("Machine")
        public String machine;
        @SerializedName("MachineUnitNumber")
        public String machineUnitNumber;
        @SerializedName("PinChasis")
        public String pinChasis;
        @SerializedName("DCWorkArea")
        public String dCWorkArea;
        @SerializedName("EmployeeName")
        public String employeeName;
        @SerializedName("Supervisor")
        public String supervisor;
        @SerializedName("SupervisorId")
        public String supervisorId;
        @SerializedName("Task")
        public String task;
    }
}
