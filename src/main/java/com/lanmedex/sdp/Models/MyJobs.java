/*
 * Holds one job record as a flat set of public string fields, each starting as an empty string
 * rather than null, so code can call string methods on a fresh instance without a null check.
 * Flags, identifiers, names and dates are all kept as text, and the class does no parsing or
 * validation of them. The static clone builds a separate object with the same field values, so a
 * caller can change the copy's fields without touching the source record.
 */
package com.lanmedex.sdp.Models;

/**
 * Has no behaviour beyond storage and copying. Every field is public and mutable, so any holder of
 * a reference can change a record in place; clone lets a caller work on a copy instead.
 */
public class MyJobs {
    /**
     * The empty-string default is the value a field keeps when nothing assigns it. That includes a
     * copy made by clone if a field is ever left out of that method.
     */
    public String JobID = "";
    public String JobNo = "";
    public String Equipment = "";
    public String Machine = "";
    public String EquipmentID = "";
    public String Model = "";
    public String ModelOther = "";
    public String ModelID = "";
    public String CreatedDate = "";
    public String ModifiedDate = "";
    public String Online_ModifiedDate = "";
    public String InspectionDate = "";
    public String ServiceTechnicianID = "";
    public String ServiceSupervisorID = "";
    public String Technician = "";
    public String Supervisor = "";
    public String RentalAdministrator = "";
    public String RentalAdministratorID = "";
    public String ServiceType = "";
    public String ServiceTypeID = "";
    public String Branch = "";
    public String BranchID = "";
    public String StatusName = "";
    public String StatusID = "";
    public String Form_Id = "";
    public String JobListID = "";
    /**
     * Fields prefixed Is are strings, not booleans, and this class attaches no meaning to their
     * text beyond the empty default.
     */
    public String IsWarrantyRequired = "";
    public String IsConditionReportRequired = "";
    public String IsFinalInspectionRequired = "";
    public String IsRentalRequired = "";
    public String AdHocJobNo = "";
    public String Updated = "";
    public String EstimatorName = "";
    public String EstimatorID = "";
    public String CSSRName = "";
    public String CSSRID = "";
    public String ShortName = "";
    public String Subject = "";
    public String SerialNumber = "";
    public String SMR = "";
    public String EngineSerialNo = "";
    public String CustomerAccount = "";
    public String Customer = "";
    public String ContactName = "";
    public String ContactNumber = "";
    public String ContactEmail = "";
    public String CustomerLocation = "";
    public String BranchTechnicians = "";
    public String isSentToSup_OneTwoThree = "";
    public String isSentToRental_OneTwo = "";
    public String isSentToRental_FromSup_OneTwoThree = "";
    public String isEstimatorSubmission = "";
    public String UnitNumber = "";
    public String SalesAdminID = "";
    public String SalesAdminName = "";
    public String IsReceivingInspection = "";
    public String IsPDIFinalInspection = "";
    public String IsTransportBooking = "";
    public String PINChassis = "";
    public String UnloadingPointBranchID = "";
    public String ExternalJobID = "";
    public String IsTSIRequired = "";
    public String IsMiningAutomationRequired = "";
    public String BusinessManagerID = "";
    public String BusinessManagerName = "";
    public String ExternalFormId = "";
    public String FormType = "";
    public String Assignee = "";
    public String AssigneeId = "";
    public String AssignedRoleId = "";
    public String ExternalCaseId = "";
    /**
     * Leaves every field at its empty-string default; clone uses this constructor and then
     * overwrites each field.
     */
    public MyJobs() {
    }
    /**
     * Copies field by field into a new instance. This is a static method taking the source as a
     * parameter, not an override of Object.clone. Because strings are immutable, sharing the
     * references still gives a copy whose fields can be reassigned independently. A field holding
     * null in the source stays null in the copy, and passing null for copyFrom throws
     * NullPointerException at the first field read.
     */
    public static MyJobs clone(MyJobs copyFrom) {
        MyJobs clone = new MyJobs();
        clone.JobID = copyFrom.JobID;
        clone.JobNo = copyFrom.JobNo;
        clone.Equipment = copyFrom.Equipment;
        clone.Machine = copyFrom.Machine;
        clone.EquipmentID = copyFrom.EquipmentID;
        clone.Model = copyFrom.Model;
        clone.ModelOther = copyFrom.ModelOther;
        clone.ModelID = copyFrom.ModelID;
        clone.CreatedDate = copyFrom.CreatedDate;
        clone.ModifiedDate = copyFrom.ModifiedDate;
        clone.Online_ModifiedDate = copyFrom.Online_ModifiedDate;
        clone.InspectionDate = copyFrom.InspectionDate;
        clone.ServiceTechnicianID = copyFrom.ServiceTechnicianID;
        clone.ServiceSupervisorID = copyFrom.ServiceSupervisorID;
        clone.Technician = copyFrom.Technician;
        clone.Supervisor = copyFrom.Supervisor;
        clone.RentalAdministrator = copyFrom.RentalAdministrator;
        clone.RentalAdministratorID = copyFrom.RentalAdministratorID;
        clone.ServiceType = copyFrom.ServiceType;
        clone.ServiceTypeID = copyFrom.ServiceTypeID;
        clone.Branch = copyFrom.Branch;
        clone.BranchID = copyFrom.BranchID;
        clone.StatusName = copyFrom.StatusName;
        clone.StatusID = copyFrom.StatusID;
        clone.Form_Id = copyFrom.Form_Id;
        clone.JobListID = copyFrom.JobListID;
        clone.IsWarrantyRequired = copyFrom.IsWarrantyRequired;
        clone.IsConditionReportRequired = copyFrom.IsConditionReportRequired;
        clone.IsFinalInspectionRequired = copyFrom.IsFinalInspectionRequired;
        clone.IsRentalRequired         =copyFrom.IsRentalRequired;
        clone.AdHocJobNo = copyFrom.AdHocJobNo;
        clone.Updated = copyFrom.Updated;
        clone.EstimatorName = copyFrom.EstimatorName;
        clone.EstimatorID = copyFrom.EstimatorID;
        clone.CSSRName = copyFrom.CSSRName;
        clone.CSSRID = copyFrom.CSSRID;
        clone.ShortName = copyFrom.ShortName;
        clone.Subject = copyFrom.Subject;
        clone.SerialNumber = copyFrom.SerialNumber;
        clone.SMR = copyFrom.SMR;
        clone.EngineSerialNo = copyFrom.EngineSerialNo;
        clone.CustomerAccount = copyFrom.CustomerAccount;
        clone.Customer = copyFrom.Customer;
        clone.ContactName = copyFrom.ContactName;
        clone.ContactNumber = copyFrom.ContactNumber;
        clone.ContactEmail = copyFrom.ContactEmail;
        clone.CustomerLocation = copyFrom.CustomerLocation;
        clone.BranchTechnicians = copyFrom.BranchTechnicians;
        clone.isSentToSup_OneTwoThree = copyFrom.isSentToSup_OneTwoThree;
        clone.isSentToRental_OneTwo = copyFrom.isSentToRental_OneTwo;
        clone.isSentToRental_FromSup_OneTwoThree = copyFrom.isSentToRental_FromSup_OneTwoThree;
        clone.isEstimatorSubmission = copyFrom.isEstimatorSubmission;
        clone.UnitNumber = copyFrom.UnitNumber;
        clone.SalesAdminID = copyFrom.SalesAdminID;
        clone.SalesAdminName = copyFrom.SalesAdminName;
        clone.IsReceivingInspection = copyFrom.IsReceivingInspection;
        clone.IsPDIFinalInspection = copyFrom.IsPDIFinalInspection;
        clone.IsTransportBooking = copyFrom.IsTransportBooking;
        clone.PINChassis = copyFrom.PINChassis;
        clone.UnloadingPointBranchID = copyFrom.UnloadingPointBranchID;
        clone.ExternalJobID = copyFrom.ExternalJobID;
        clone.IsTSIRequired = copyFrom.IsTSIRequired;
        clone.IsMiningAutomationRequired = copyFrom.IsMiningAutomationRequired;
        clone.BusinessManagerID = copyFrom.BusinessManagerID;
        clone.BusinessManagerName = copyFrom.BusinessManagerName;
        clone.ExternalFormId = copyFrom.ExternalFormId;
        clone.FormType = copyFrom.FormType;
        clone.Assignee = copyFrom.Assignee;
        clone.AssigneeId = copyFrom.AssigneeId;
        clone.AssignedRoleId = copyFrom.AssignedRoleId;
        // This is the last of the assignments, one per declared field in declaration order. A
        // field added to the class must also be copied here, or copies will silently hold the
        // empty default for it.
        clone.ExternalCaseId = copyFrom.ExternalCaseId;

        return clone;
    }

}
