/*
 * Holds a TSI summary with the same String fields as MiningAutomationSummary apart from its
 * IsTSIRequired flag, plus a detail list and an audit-trail list; callers fill and read the public
 * fields directly.
 */
package com.lanmedex.sdp.Models.warrantytsi;

import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;

public class TSISummary
{
	public String IsTSIRequired;
	public String CaseNumber;
	public String JobNumber;
	public String OldJobNumber;
	public String UserName;
	public String Password;
	public String CustomerNumber;
	public String CaseDescription;
	public String BranchID;
	public String BranchName;
	/**
	 * EngineSerialNo and SerialNumber are independent fields; setting one leaves the other
	 * untouched.
	 */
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
	/**
	 * Time values such as TimeDifference, TimeZone and TimeZoneOffset are plain text here, so any
	 * calculation needs parsing outside this class.
	 */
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

	/**
	 * The detail list is named lstTSIDetail here, so code shared with the other summaries cannot
	 * reach it through one common field name; it starts null.
	 */
	public ArrayList<WarrantyTSIDetail> lstTSIDetail;
	public ArrayList<AuditTrail> lstAuditTrail;
}
