/*
 * Shared base for the stock machine models. It holds the form-wide fields and the condition
 * answers. It also holds lists of photos, files, attachments, detail values, service checks,
 * additional defects and sign-offs, all mapped to JSON keys through Gson @SerializedName.
 * StockMachine and StockMachineDownloadModel extend it and add their own job fields, so any key
 * declared here appears in both payloads. The nested types are plain field groups tied to the form
 * by section id and field id.
 */
package com.lanmedex.sdp.Models.stockMachine;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StockMachineBase {
	@SerializedName("ModifiedDate")
	public String modifiedDate;
	@SerializedName("Photos")
	public ArrayList<Photo> photos;
	@SerializedName("Files")
	public ArrayList<File> files;
	@SerializedName("ModifiedById")
	public String modifiedById;
	@SerializedName("CreatedDate")
	public String createdDate;
	@SerializedName("CreatedById")
	public String createdById;
	@SerializedName("ModifiedBy")
	public String modifiedBy;
	@SerializedName("Attachments")
	public ArrayList<Attachment> attachments;
	/**
	 * Platform, FormType and ShortName carry preset values. Because the class has an implicit
	 * no-argument constructor, Gson runs these initialisers when deserialising, so a payload that
	 * omits the key keeps the preset.
	 */
	@SerializedName("Platform")
	public String platform = "Android";
	/**
	 * The lists have no initialiser and stay null until they are assigned or present in the
	 * payload.
	 */
	@SerializedName("Details")
	public ArrayList<Detail> details;
	@SerializedName("ServiceChecks")
	public ArrayList<ServiceCheck> serviceChecks;
	@SerializedName("AdditionalDefects")
	public ArrayList<AdditionalDefect> additionalDefects;
	@SerializedName("FormType")
	public String formType = "StockMachine";
	@SerializedName("SignOffs")
	public ArrayList<SignOff> signOffs;
	@SerializedName("StatusId")
	public String statusId;
	@SerializedName("ShortName")
	public String shortName = "ST";
	@SerializedName("CreatedBy")
	public String createdBy;
	/**
	 * The field is named Id rather than id, but only the annotation string decides the JSON key.
	 */
	@SerializedName("Id")
	public String Id;
	/**
	 * The condition answers are held as text, and each key must match the payload spelling exactly
	 * as written here.
	 */
	@SerializedName("MachinePaintinGoodCondition")
	public String machinePaintinGoodCondition;
	@SerializedName("MachineFreeofDamage")
	public String machineFreeofDamage;
	@SerializedName("MachineFreeofRust")
	public String machineFreeofRust;
	@SerializedName("CylinderChromeFreeofDamage")
	public String cylinderChromeFreeofDamage;
	@SerializedName("WindowGlassFreeofDamage")
	public String windowGlassFreeofDamage;

	public static class SignOff {
		@SerializedName("Name")
		public String name;
		@SerializedName("Token")
		public String token;
		@SerializedName("Date")
		public String date;
		@SerializedName("Url")
		public String url;
		@SerializedName("SectionId")
		public String sectionId;
		@SerializedName("Employer")
		public String employer;
		@SerializedName("Position")
		public String position;
	}

	public static class ServiceCheck {
		@SerializedName("RowId")
		public String rowId;
		@SerializedName("FieldId")
		public String fieldId;
		@SerializedName("Comment")
		public String comment;
		@SerializedName("Description")
		public String description;
		@SerializedName("SectionId")
		public String sectionId;
		/**
		 * Checked is a String, not a Boolean, so code reading a check compares its text rather
		 * than testing a flag.
		 */
		@SerializedName("Checked")
		public String Checked;
	}

	public static class Photo {
		@SerializedName("SectionId")
		public String sectionId;
		@SerializedName("Comments")
		public String comments;
		@SerializedName("FieldId")
		public String fieldId;
		@SerializedName("Url")
		public String url;
	}

	/**
	 * Outside this class the nested File type must be referred to as StockMachineBase.File or
	 * imported; it is unrelated to java.io.File.
	 */
	public static class File {
		@SerializedName("SectionId")
		public String sectionId;
		@SerializedName("SequenceId")
		public String sequenceId;
		@SerializedName("FieldId")
		public String fieldId;
		@SerializedName("Token")
		public String token;
		@SerializedName("ParentId")
		public String parentId;
		@SerializedName("Url")
		public String url;
	}

	public static class Detail {
		@SerializedName("Value")
		public String value;
		@SerializedName("ValueLabel")
		public String valueLabel;
		@SerializedName("SectionId")
		public String sectionId;
		@SerializedName("FieldId")
		public String fieldId;
		@SerializedName("ParentId")
		public String parentId;
		@SerializedName("FieldType")
		public String fieldType;
	}

	public static class Attachment {
		@SerializedName("Name")
		public String name;
		@SerializedName("SectionId")
		public String sectionId;
		@SerializedName("SequenceId")
		public String sequenceId;
		@SerializedName("Url")
		public String url;
	}

	public static class AdditionalDefect {
		@SerializedName("Comments")
		public String comments;
		@SerializedName("SectionId")
		public String sectionId;
		@SerializedName("InternalComments")
		public String internalComments;
		@SerializedName("FieldId")
		public String fieldId;
		@SerializedName("Severity")
		public String severity;
		@SerializedName("SequenceId")
		public String sequenceId;

	}
}
