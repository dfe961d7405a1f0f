/*
 * Holds a warranty summary as public fields with detail and audit-trail lists. Compared with
 * TSISummary, it adds AdHocJobNo, EngineSerialNumber, EngineModel and HTMLVersion, and has no
 * WtConvertedToTsiBy or finalizing fields.
 */
package com.lanmedex.sdp.Models.warrantytsi;

import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;

public class WarrantyTSISummary
{
	public String IsWarrantyRequired;
	public String CaseNumber;
	public String JobNumber;
	/**
	 * AdHocJobNo is held apart from JobNumber and OldJobNumber, and all three are text.
	 */
	public String AdHocJobNo;
	public String OldJobNumber;
	public String UserName;
	public String Password;
	/**
	 * EngineSerialNumber and EngineSerialNo are two separate fields; nothing here copies one into
	 * the other, so code that writes one must not expect the other to change.
	 */
	public String EngineSerialNumber;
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
	public String EngineModel;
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
	public String HTMLVersion;
	public String Online_ModifiedDate;

	/**
	 * Both lists start null; the detail list holds WarrantyTSIDetail rows, the same type the other
	 * two summary types use.
	 */
	public ArrayList<WarrantyTSIDetail> lstWarrantyDetail;
	public ArrayList<AuditTrail> lstAuditTrail;
}
