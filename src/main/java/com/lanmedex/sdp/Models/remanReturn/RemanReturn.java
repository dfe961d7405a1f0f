/*
 * Plain data holder for a reman return form. The top-level record carries ids, status, form type
 * and audit entries, and a RemanReturnSummary holds the job data. Nested lists hold photos,
 * attachments, detail values and checks, each keyed by section id and field id. It has no
 * behaviour; callers read and fill the public fields directly.
 */
package com.lanmedex.sdp.Models.remanReturn;

import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;
import java.util.List;

public class RemanReturn {
	public String Id;
	public String CreatedBy;
	public String ModifiedBy;
	public RemanReturnSummary Job;
	/**
	 * These lists start as null rather than empty, so code that reads a record must check each
	 * list before iterating it.
	 */
	public List<Photo> Photos = null;
	public List<Attachment> Attachments = null;
	public List<Detail> Details = null;
	public String StatusName;
	public String FormType;
	public int FormTypeId;
	public String StatusId;

	public int SubmissionCode;
	public ArrayList<AuditTrail> AuditTrail = null;
	public List<Check> Checks = null;

	public static class InnerPhoto {

		public String Url;
		public String Token;
		public String FileName;
		public String MimeType;

	}

	public static class Photo {

		public int SectionId;
		public String FieldId;
		public List<InnerPhoto> Photos = null;

	}

	public static class Attachment {

		public int SectionId;
		public String FieldId;
		public String Url;
		public String Token;
		public String FileName;
		public String MimeType;
		public String CreatedDate;

	}

	public static class Detail {

		public int SectionId;
		public String FieldId;
		public String ValueLable;
		public String Value;
		public String FieldType;
		public int Id;

	}

	public static class Check {

		public int SectionId;
		public int Id;
		public String FieldId;
		public String Question;
		public String Anwser;
		public Boolean Checked;

	}
}
