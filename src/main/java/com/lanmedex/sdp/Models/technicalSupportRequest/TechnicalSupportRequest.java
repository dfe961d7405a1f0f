/*
 * Holds one technical support request as public fields, plus nested document, photo, sign-off and
 * audit-trail types. Most String fields start as an empty string, so unset values read as ""
 * rather than null; the exceptions noted below start null.
 */
package com.lanmedex.sdp.Models.technicalSupportRequest;

import java.util.ArrayList;
import java.util.List;

public class TechnicalSupportRequest
{

	public String customerName = "";
	public String site = "";
	public String equipmentId = "";
	public String equipmentName = "";
	public String modelId = "";
	public String modelName = "";
	public String modelOther = "";
	public String serialNumber = "";
	public String smr = "";
	public String deliveryDate = "";
	public String serviceType = "";
	public String technicianId = "";
	public String technicianName = "";
	public String branchId = "";
	public String branchName = "";
	public String supervisorId = "";
	public String supervisorName = "";
	public String componentGroup = "";
	public String comments = "";
	public String requestPurpose = "";
	public String modifiedBy = "";
	public String modifiedById = "";
	public String jobId = "";
	public String externalJobId = "";
	public String createdDate = "";
	public String createdBy = "";
	public String createdById = "";
	/**
	 * This field has no initializer, unlike its neighbours, so it reads null when unset.
	 */
	public String customerNumber;
	public String statusId = "";
	public String statusName = "";
	public String modifiedDate = "";
	public String onlineModifiedDate = "";
	public String submissionCode = "";
	public String caseNumber;
	public List<TsrDocument> documents;
	public List<Photo> photos;
	public SignOff signOff;

	/**
	 * These date and factory fields, and the machine status fields declared just below, all start
	 * null.
	 */
	public String dateReceived;
	public String dateRequest;
	public String expectedReturnDate;
	public String temporaryRepairDate;
	public String finalRepairDate;
	public String informationRequestSentToFactory;

	public String is_Machine_operational, is_Machine_canbe_fixed, machineFixed_question_Reason, machineFixed_question_comment, machineDownDate, scheduleVisitDate;

	/**
	 * This is declared as ArrayList rather than List, unlike documents and photos; all three
	 * collections start null.
	 */
	public ArrayList<AuditTrail> auditTrails;

	/**
	 * This is a boxed Boolean initialised to false; it can still be set to null, and unboxing it
	 * then would throw a NullPointerException.
	 */
	public Boolean tsiRequired = false;
	
	public static class TsrDocument
	{
		public String fileName = "";
		public String url = "";
	}
	
	public static class Photo
	{
		public String url = "";
	}
	
	public static class SignOff
	{
		public String name = "";
		public String position = "";
		public String employer = "";
		public String date = "";
		public String imageUrl = "";
	}

	/**
	 * This nested AuditTrail is its own type, separate from com.lanmedex.sdp.Models.AuditTrail used
	 * by the warranty summaries.
	 */
	public static class AuditTrail
	{
		/**
		 * Unlike the other nested types, these fields have no initializer and read null until set.
		 */
		public String jobID;
		public String newRecord;
		public String jobNo;
		public String formId;
		public String createdDate;
		public String oldFormID;
		public String assignee;
		public String activity;
		public String comment;
		public String primaryUserID;
		public String primaryName;
		public String primaryUserMobileNo;
		public String secondaryUserID;
		public String secondaryName;
		public String secondaryUserMobileNo;
	}
}
