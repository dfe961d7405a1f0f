/*
 * Holds one inspection form's header data, field values, attached files, defects and sign-offs as
 * plain public fields, with a nested static class for each kind of list element. Almost every
 * String field starts as an empty string, so reads need no null check, but Id and the four lists
 * start as null until assigned. Detail entries can carry table content as Rows, Cols and Cells
 * lists built from the shared TableRowsCols name/value pair, which InspectionFormResponse also
 * reuses.
 */
package com.lanmedex.sdp.Models.inspectionform;

import java.util.List;

public class InspectionForm {
    public String BranchId = "";
    /**
     * Id is the only header String with no initializer, so it stays null when never set.
     */
    public String Id;
    public String BranchName = "";
    public String Category = "";
    public String EquipmentId = "";
    public String EquipmentName = "";
    public String JobNumber = "";
    public String FormType = "";
    public String ModelId = "";
    public String ModelName = "";
    public String ReportTypeId = "";
    public String ReportTypeName = "";
    public String Smr = "";
    public String EngineSerialNumber = "";
    public String SerialNumber = "";
    public String SubmissionCode = "";
    public String StatusId = "";
    public String StatusName = "";
    public String TemplateId = "";
    public String AssignTo = "";
    public String AssignToName = "";
    public String ModifiedBy = "";
    public String ModifiedById = "";
    public String Updated = "";
    public String Customer = "";
    public String Location = "";
    public String CustomerNumber = "";
    public String ContactName = "";
    public String ContactNumber = "";
    public String ContactEmail = "";
    public String Subject = "";
    public String EstimatorId = "";
    public String CssrId = "";
    public String ServiceTechnician = "";
    public String ServiceTechnicianID = "";
    public String ServiceSupervisorID = "";
    public String ServiceSupervisor = "";
    public String ModifiedDate = "";
    public String Online_ModifiedDate = "";
    public String CreatedDate = "";
    public String BranchTechnicians = "";
    public String Assignee = "", AssigneeId = "";

    /**
     * One field's answer; SectionId is a primitive int, so it reads 0 when unset rather than null.
     */
    public static class Detail {
        public String FieldId;
        public String ParentId;
        public String FieldType;
        public String Value;
        public int SectionId;
        public List<TableRowsCols> Rows;
        public List<TableRowsCols> Cols;
        public List<TableRowsCols> Cells;
    }

    /**
     * These four lists are null, not empty, by default, so callers must check them before
     * iterating.
     */
    public List<File> Files = null;
    public List<Detail> Details = null;
    public List<Defect> Defects = null;
    public List<SignOff> SignOffs = null;

    public static class File {
        public String FileName;
        public String FieldId;
        public String Token;
        public String ParentId;
        public int SequenceId;
        public String Url;
    }

    public static class SignOff {
        public String Token;
        public int SectionId;
        public String Name;
        public String Employer;
        public String Date;
        public String Position;
    }

    /**
     * Reused by both Detail classes for a table's row, column and cell entries.
     */
    public static class TableRowsCols {
        public String Name;
        public String Value;
    }

    public static class Defect {
        public String Id, Value, ValueLabel, Severity, SeverityLabel, QuestionText, FirstOccurance, ConsecutiveOccurances, Fixed, Component,
                Comments, InternalComments, DefectStatusLabel, DefectStatusValue, CustomerDecisionLabel, CustomerDecisionValue;
        public String CustomerReviewLabel, CustomerReviewValue, ScheduleInAX;
        /**
         * Primitive booleans here default to false, so an absent value and an explicit false look
         * the same.
         */
        public boolean QuoteProvided, QuoteAcceptedRejected;
        public String QuoteStatusLabel;
        public boolean QuoteStatusValue;
    }

}
