/*
 * Describes a job together with its inspection forms and an audit trail as nested public-field
 * classes. A Job holds the machine and customer details once, while each Form in Forms carries its
 * own status, assignees and lists of Details, Defects, Files, SignOffs and AdditionalDefects. Job,
 * Forms and AuditTrail start as null, whereas every list inside a Form and the Photos list of an
 * AdditionalDefect start empty, so a new Form can be iterated directly. Table cells in Details
 * reuse InspectionForm.TableRowsCols.
 */
package com.lanmedex.sdp.Models.inspectionform;

import java.util.ArrayList;
import java.util.List;

public class InspectionFormResponse {

    /**
     * Null until assigned, like Forms and AuditTrail below.
     */
    public Job Job;

    public List<Form> Forms;
    public List<AuditTrail> AuditTrail;

    /**
     * One activity entry; Primary and Secondary each pair a name field with a user id field.
     */
    public static class AuditTrail {
        public String Activity;
        public String Assignee;
        public String Comment;
        public String CreatedDate;
        public String PrimaryName;
        public String PrimaryUserID;
        public String SecondaryName;
        public String SecondaryUserID;
    }

    /**
     * Unlike InspectionForm.Detail, id and sectionId begin lowercase, so a name-based copy between
     * the two would not match them; the table lists start null rather than empty.
     */
    public static class Detail {
        public int id;
        public String ParentId;
        public int sectionId;
        public String FieldId;
        public String FieldType;
        public String Value;
        public String ValueLabel;
        public List<InspectionForm.TableRowsCols> Rows = null;
        public List<InspectionForm.TableRowsCols> Cols = null;
        public List<InspectionForm.TableRowsCols> Cells = null;
    }

    /**
     * Same fields as InspectionForm.Defect but declared one per line; its three booleans default
     * to false when unset.
     */
    public static class Defect {
        public String Id;
        public String Value;
        public String ValueLabel;
        public String Severity;
        public String SeverityLabel;
        public String QuestionText;
        public String FirstOccurance;
        public String ConsecutiveOccurances;
        public String Fixed;
        public String Component;
        public String Comments;
        public String InternalComments;

        public String DefectStatusLabel;
        public String DefectStatusValue;
        public String CustomerDecisionLabel;
        public String CustomerDecisionValue;
        public String CustomerReviewLabel;
        public String CustomerReviewValue;

        public String ScheduleInAX;
        public boolean QuoteProvided;
        public boolean QuoteAcceptedRejected;
        public String QuoteStatusLabel;
        public boolean QuoteStatusValue;
    }

    /**
     * Compared with InspectionForm.File, this adds Id, SectionId, CreatedDate and MimeType and has
     * no SequenceId; the ints read 0 when unset.
     */
    public static class File {
        public int Id;
        public String FileName;
        public int SectionId;
        public String FieldId;
        public String Token;
        public String ParentId;
        public String Url;
        public String CreatedDate;
        public String MimeType;
    }

    /**
     * Extends the sign-off fields of InspectionForm.SignOff with Url, UserName, FileName and
     * MimeType.
     */
    public static class SignOff {
        public int SectionId;
        public String Name;
        public String Position;
        public String Employer;
        public String Date;
        public String Url;
        public String UserName;
        public String Token;
        public String FileName;
        public String MimeType;
    }

    public static class AdditionalDefectPhoto {
        public String Url;
    }

    public static class AdditionalDefect {

        public String Severity;
        /**
         * Starts empty, so a new AdditionalDefect can take photos without first creating the list.
         */
        public List<AdditionalDefectPhoto> Photos = new ArrayList<>();
        public String Comments;
        public String InternalComments;
        public String SubcategoryId;
    }

    /**
     * Every String starts as an empty string and every list starts empty, so neither needs a null
     * check on a fresh instance.
     */
    public static class Form {

        public String Id = "";
        public String CaseId = "";
        public String MachineKey = "";
        public String Category = "";
        public String ReportTypeId = "";
        public String ReportTypeName = "";
        public String EstimatorId = "";
        public String EstimatorName = "";
        public String SupervisorId = "";
        public String SupervisorName = "";
        public String FollowupSupervisorId = "";
        public String FollowupSupervisorName = "";
        public String CssrId = "";
        public String CssrName = "";
        public String AssignedTo = "";
        public String AssignedToName = "";
        public String FormType = "";
        public String ShortName = "";
        public String StatusId = "";
        public String StatusName = "";
        public String PreviousStatus = "";
        public String ModifiedById = "";
        public String ModifiedBy = "";
        public String ModifiedDate = "";
        public String CreatedById = "";
        public String CreatedBy = "";
        public String CreatedDate = "";
        public String JobId = "";
        public String TemplateId = "";
        public String VersionId = "";
        public String Updated = "";
        public String Summary = "";
        public String timeZoneOffset = "";
        public String ServiceTechnician = "";

        public String Online_ModifiedDate = "";

        public List<Detail> Details = new ArrayList<>();
        public List<Defect> Defects = new ArrayList<>();
        public List<File> Files = new ArrayList<>();
        public List<SignOff> SignOffs = new ArrayList<>();
        public List<AdditionalDefect> AdditionalDefects = new ArrayList<>();
        /**
         * Boxed Integer list, since generic lists cannot hold primitive int.
         */
        public List<Integer> AssignedToBranchRoles = new ArrayList<>();
    }

    /**
     * Shared header for the forms; every String starts empty, and CustomerLocation,
     * MachineLocation and Location are kept as three separate fields.
     */
    public static class Job {

        public String Id = "";
        public String NewCaseId = "";
        public String JobNumber = "";
        public String EquipmentId = "";
        public String ModelId = "";
        public String EquipmentName = "";
        public String ModelName = "";
        public String ModelOther = "";
        public String SerialNumber = "";
        public String Customer = "";
        public String BranchId = "";
        public String BranchName = "";
        public String CreatedById = "";
        public String CreatedBy = "";
        public String CreatedDate = "";
        public String ModifiedById = "";
        public String ModifiedBy = "";
        public String ModifiedDate = "";

        public String Online_ModifiedDate = "";

        public String UnitNumber = "";
        public String Smr = "";
        public String Subject = "";
        public String EngineSerialNumber = "";
        public String CustomerNumber = "";
        public String CustomerLocation = "";
        public String ContactName = "";
        public String ContactNumber = "";
        public String ContactEmail = "";
        public String MachineLocation = "";
        public String Location = "";
    }
}
