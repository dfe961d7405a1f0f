/*
 * One check row; only IsPhoto and IsAttachment are booleans, which default to false, and the other
 * fields are Strings that default to null.
 */
package com.lanmedex.sdp.Models.warrantytsi;

public class WarrantyTSIDetail {
	public String SectionID;
	public String ParentID;
	public String SecondryID;
	public String CheckID;
	public String CheckResult;
	public String CheckResultDetails;
	public String FileStatus;
	public boolean IsPhoto;
	public boolean IsAttachment;
	public String InputType;
}
