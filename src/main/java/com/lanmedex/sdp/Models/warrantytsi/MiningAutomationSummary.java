/*
 * Holds a mining automation summary as public String fields plus a detail list and an audit-trail
 * list, with no methods. Its String fields match TSISummary's one for one, except for the leading
 * required flag. Its detail rows use the shared WarrantyTSIDetail type.
 */
package com.lanmedex.sdp.Models.warrantytsi;

import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;

public class MiningAutomationSummary
{
	/**
	 * Flag-like values such as this one, isUpdateJob, FlagPopulateHeaderData and FinalizeOnly are
	 * Strings, so they are compared as text and read null when unset.
	 */
	public String IsMiningAutomationRequired;
	public String CaseNumber;
	public String JobNumber;
	public String OldJobNumber;
	public String UserName;
	public String Password;
	public String CustomerNumber;
	public String CaseDescription;
	public String BranchID;
	public String BranchName;
	public String EngineSerialNo;
	public String Model;
	public String SerialNumber;
	public String SMR;
	public String Customer;
	public String CustomerLocation;
	public String Comments;
	public String ContactEmail;
	public String ContactName;
	public String ContactNumber;
	public String ReportCompletedBy;
	public String WtConvertedToTsiBy;
	public String TechnicianCellNumber;
	public String FormID;
	public String JobID;
	public String ExistingRequest;
	public String Employee;
	public String ModelName;
	public String ModelOther;
	public String EquipmentName;
	public String CreatedBy;
	public String CreatedDate;
	public String ModifiedBy;
	public String ModifiedDate;
	public String TimeDifference;
	public String ExternalJobID;
	public String KomservJobID;
	public String isUpdateJob;
	public String Platform;
	public String ServiceSupervisor;
	public String ServiceSupervisorID;
	public String ServiceTechnician;
	public String ServiceTechnicianID;
	public String StatusName;
	public String StatusID;
	public String Equipment;
	public String EmployeeID;
	public String TimeZone;
	public String TimeZoneOffset;
	public String ConnectionStatuswhenCreated;
	public String FlagPopulateHeaderData;
	public String JobListID;
	public String FinalizeOnly;
	public String FinalizingRegionalTechName;
	public String FinalizingRegionalTechEmail;
	public String Online_ModifiedDate;

	public ArrayList<WarrantyTSIDetail> lstMiningAutomationDetail;
	/**
	 * This uses the imported top-level AuditTrail, not the nested
	 * TechnicalSupportRequest.AuditTrail; both lists start null.
	 */
	public ArrayList<AuditTrail> lstAuditTrail;
}
