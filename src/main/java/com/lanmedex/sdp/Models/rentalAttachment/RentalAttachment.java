/*
 * Data holder for a rental attachment form. It holds status and assignment fields, creation and
 * modification stamps, and audit entries. Nested types group the user, the job summary, checks,
 * detail values, comment photos, documents and sign-offs. It has no behaviour; callers fill and
 * read the public fields directly.
 */
package com.lanmedex.sdp.Models.rentalAttachment;

import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;
import java.util.List;

public class RentalAttachment {
	public String StatusId;
	public String StatusName;
	/**
	 * FormType, ShortName and the created/modified fields default to an empty string. The status
	 * and assignee fields, and all nested objects and lists, start as null.
	 */
	public String FormType = "";
	public String Assignee;
	public String ServiceSupervisorId;
	public String ServiceTechnicianId;
	public String ServiceSupervisor;
	public String ServiceTechnician;
	public String ShortName = "";
	/**
	 * Platform is preset to "Android" on every new instance, so it does not need to be set before
	 * use.
	 */
	public String Platform = "Android";

	public String CreatedById = "";
	public String CreatedBy = "";
	public String CreatedDate = "";
	public String ModifiedById = "";
	public String ModifiedBy = "";
	public String ModifiedDate = "";
	public String Online_ModifiedDate = "";
	public String AssignedRoleId = "";
	public String CoverPhotoUrl;
	public String AssigneeId;
	public String ExternalId;
	public UserInfo UserInfo;
	public JobSummary JobSummary;
	public List<Check> Checks;
	public List<Detail> Details;
	public List<CommentPhoto> CommentPhotos;
	public List<Document> FormDocuments;
	public List<SignOff> SignOffs;
	public ArrayList<AuditTrail> AuditTrail = null;

	public static class UserInfo {

		public String UserFullName;
		public String UserId;

	}

	public static class SignOff {

		public String Employer;
		public String Name;
		public String SignatureImageUrl;
		public String Position;
		public String Date;

	}

	public static class Document {

		public String FileName;
		public String FileUrl;

	}

	public static class Photo {

		public String Url;

	}

	public static class JobSummary {

		public String JobNumber;
		public String EquipmentId;
		public String EquipmentName;
		public String ModelId;
		public String ModelOther;
		public String ModelName;
		public String SerialNumber;
		public String Customer;
		public String CustomerAccountNumber;
		public String Location;
		public String ContactEmail;
		public String BranchId;
		public String BranchName;

	}

	public static class Detail {

		public String SectionId;
		public String FieldId;
		public String Value;
		public String FieldType;

	}

	public static class Check {

		public String CheckId;
		public String Value;

	}

	/**
	 * Groups the photos taken for one component with the comment written about it.
	 */
	public static class CommentPhoto {

		public String Component;
		public String Comment;
		public List<Photo> Photos;

	}
}
