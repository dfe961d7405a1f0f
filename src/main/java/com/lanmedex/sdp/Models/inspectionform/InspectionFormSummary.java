/*
 * Flat record for one inspection form in a list, combining branch, equipment, customer, assignment
 * and status data without the form's details, files, defects or sign-offs. Every String except Id
 * starts empty, and AssignedToBranchRoles starts as an empty list.
 */
package com.lanmedex.sdp.Models.inspectionform;

import java.util.ArrayList;
import java.util.List;

public class InspectionFormSummary {
    public String BranchId = "";
    public String Id;
    public String BranchName = "";
    public String Category = "";
    public String EquipmentId = "";
    public String EquipmentName = "";
    public String JobNumber = "";
    public String ModelId = "";
    public String ModelName = "";
    public String ReportTypeId = "";
    public String ReportTypeName = "";
    public String SerialNumber = "";
    public String SubmissionCode = "";
    public String StatusId = "";
    public String StatusName = "";
    public String TemplateId = "";
    /**
     * Named AssignedTo and AssignedToName here, where InspectionForm uses AssignTo and
     * AssignToName, so the two do not match by field name.
     */
    public String AssignedTo = "";
    public String AssignedToName = "";
    public String Customer = "";
    public String CustomerNumber = "";
    public String ContactName = "";
    public String ContactNumber = "";
    public String ContactEmail = "";
    public String ModifiedBy = "";
    public String ModifiedById = "";
    public String ServiceTechnician = "";
    public String ServiceTechnicianID = "";
    public String ServiceSupervisorID = "";
    public String ServiceSupervisor = "";
    public String ModifiedDate = "";
    public String Online_ModifiedDate = "";
    public String CreatedDate = "";
    public String BranchTechnicians = "";
    public String Assignee = "", AssigneeId = "";
    public String Updated = "";
    public List<Integer> AssignedToBranchRoles = new ArrayList<>();
}
