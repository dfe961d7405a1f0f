/*
 * Holds one audit-trail entry as uninitialised public Strings, so any field left unset is null
 * rather than empty.
 */
package com.lanmedex.sdp.Models;

public class AuditTrail {
    public String FormId;
    public String JobID;
    public String OldFormID;
    public String ExternalFormId;
    public String PrimaryUserMobileNo;
    public String SecondaryUserMobileNo;
    public String PrimaryName;
    public String SecondaryName;
    public String PrimaryUserId;
    public String SecondaryUserId;
    /**
     * Distinct from PrimaryUserId above; Java names are case-sensitive, so each keeps its own
     * value.
     */
    public String PrimaryUserID;
    public String SecondaryUserID;
    public String Activity;
    public String JobNo;
    public String Assignee;
    public String Comment;
    public String CreatedDate;
    public String NewRecord;
}
