/*
 * Carries one technician task as public mutable fields, with its attachments held in a nested list
 * type; there are no methods, so callers read and write the fields directly.
 */
package com.lanmedex.sdp.Models.techcalendar;

import java.util.List;

public class TechnicianTask {
    public String TechnicianTaskListID;
    public String TaskId;
    public String JobNo;
    public String TaskDescription;
    public String TaskCategory;
    public String SupervisorID;
    public String SupervisorName;
    public String TechnicianID;
    public String TechnicianName;
    public String TaskStartDate;
    public String TaskEndDate;
    public String ActionType;
    public String TaskStatusID;
    public String CaseGroup;
    public String CaseRequestID;
    public String Company;
    public String Contact;
    public String Email;
    public String MobileNumber;
    public String Cause;
    public String Solution;
    public String FormType;
    public String CaseDescription;
    public String EquipementID;
    public String EquipementName;
    public String EngineSerialNumber;
    public String UnitNumber;
    public String ModelID;
    public String ModelName;
    public String ModelOther;
    public String Instructions;
    public String Comments;
    /**
     * This is kept apart from TaskEndDate; nothing here copies one into the other.
     */
    public String Online_TaskEndDate;
    public String User;

    /**
     * This is the only primitive field in the outer class: it reads false when unset, while every
     * String field reads null.
     */
    public boolean IsUpdated;

    public String BranchID;
    public String BranchName;
    public String JobListID;
    public String CustomerReference;
    public String CustomerName;
    public String CustomerNumber;
    public String NotificationAction;
    public String SerialNumber;
    public String PrivateNumber;
    public String TechnicianType;
    public String StatusName;
    public String DeliveryAddress;
    public String DeliveryName;
    public String MachineAddress;
    public String ContactNumber;
    public String ActivityCode;
    public String MachineHealthReportLink;
    public String LocationCoordinates;
    /**
     * StartDate and EndDate are separate from TaskStartDate and TaskEndDate and are not kept in
     * step with them.
     */
    public String StartDate;
    public String EndDate;
    public String SpentHours;

    public static class TechnicianTaskAttachment
    {
        public int Id;
        /**
         * Here TaskId is an int, while the outer TaskId is a String, so matching attachments to a
         * task needs a conversion.
         */
        public int TaskId;
        public String Url;
        public String MimeType;
        public String FileName;
    }

    /**
     * This is a third identifier alongside TechnicianTaskListID and TaskId, and each is held
     * independently.
     */
    public String ID;

    /**
     * This list is null until assigned, so code that iterates it must handle the unset case.
     */
    public List<TechnicianTaskAttachment> Attachments;
}
