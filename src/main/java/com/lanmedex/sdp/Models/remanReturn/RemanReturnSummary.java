/*
 * Flat record of job-level data for a reman return, held in RemanReturn.Job. It covers
 * identifiers, equipment and model, customer and branch, creation and modification stamps, and the
 * supervisor, technician and assignee involved. It has no behaviour; every field is public and is
 * read or set directly.
 */
package com.lanmedex.sdp.Models.remanReturn;

public class RemanReturnSummary {


    /**
     * Every String field starts as an empty string, so a new summary has no null text fields until
     * one is explicitly set to null.
     */
    public String Id = "";
    public String ExternalFormId = "";
    public String JobNo = "";
    public String FormID = "";
    public String StatusID = "";
    public String StatusName = "";
    public String ShortName = "";
    public String JobListID = "";
    public String KomservJobID = "";
    public String AdHocJobNo = "";
    public String EquipmentID = "";
    public String ModelID = "";
    public String Equipment = "";
    public String Email = "";
    public String Model = "";
    public String ModelOther = "";
    public String SerialNumber = "";
    public String EngineSerialNumber = "";
    public String Customer = "";
    public String CustomerNumber = "";
    public String ContactName = "";
    public String ContactNumber = "";
    public String CustomerLocation = "";
    public String BranchID = "";
    public String Branch = "";
    public String Description = "";
    public String Comments = "";
    public String SMR = "";
    /**
     * CreatedById is the only numeric field and defaults to 0, while ModifiedById and the other
     * ids are held as text.
     */
    public int CreatedById = 0;
    public String CreatedBy = "";
    public String CreatedDate = "";
    public String ModifiedById = "";
    public String ModifiedBy = "";
    public String ModifiedDate = "";
    public String Online_ModifiedDate = "";
    public String TimeZoneOffset = "";
    public String ServiceSupervisorID = "";
    public String ServiceSupervisor = "";
    public String ServiceTechnicianID = "";
    public String ServiceTechnician = "";
    public String TechnicianCellNumber = "";
    public String FinalizingRegionalTechName = "";
    public String FinalizingRegionalTechEmail = "";
    public String Assignee = "";
    public String AssigneeId = "";
    public String FormType = "";
    public String BranchTechnicians = "";
}
