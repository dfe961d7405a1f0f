/*
 * Models a filled-in PM clinic form for Gson. GeneralInfo and MachineInfo hold header data, while
 * the lists hold measurement answers per component, level checks, temperature readings, comments
 * with images and attached documents. Several nested types echo the template model in
 * PmClinicTemplateResponse: Measurements and Answers follow its Components and Questions,
 * LevelChecks follows Levels, and TempratureMeasurements follows Compartments.
 * TemperatureCommentPhoto reuses the template's Photo type directly. Nearly every value is a
 * string, so dates, readings and limits travel as text.
 */
package com.lanmedex.sdp.Models.pmclinic;

import com.google.gson.annotations.SerializedName;
import com.lanmedex.sdp.Models.AuditTrail;

import java.util.ArrayList;
import java.util.List;

public class PMClinicFormVM {
    @SerializedName("GeneralInfo")
    public GeneralInfo GeneralInfo;
    @SerializedName("MachineInfo")
    public MachineInfo MachineInfo;
    @SerializedName("Measurements")
    public List<Measurements> Measurements;
    @SerializedName("LevelChecks")
    public List<LevelChecks> LevelChecks;
    @SerializedName("Comments")
    public List<Comments> Comments;
    @SerializedName("Documents")
    public List<Documents> Documents;
    /**
     * The key is spelled TempratureMeasurements, exactly as written. Changing the spelling in the
     * annotation changes the key that Gson reads and writes.
     */
    @SerializedName("TempratureMeasurements")
    public List<TempratureMeasurements> TempratureMeasurements;
    /**
     * A single object rather than a list: one comment and its photos for the whole temperature
     * section.
     */
    @SerializedName("TemperatureCommentPhotos")
    public TemperatureCommentPhoto TemperatureCommentPhotos;
    @SerializedName("Id")
    public String Id;
    @SerializedName("Password")
    public String Password;
    @SerializedName("UserName")
    public String UserName;
    /**
     * TimeDifference and TimeZone are plain strings. No date in this class is shifted or converted
     * by them.
     */
    @SerializedName("TimeDifference")
    public String TimeDifference;
    @SerializedName("TimeZone")
    public String TimeZone;
    /**
     * Uses the shared com.lanmedex.sdp.Models.AuditTrail type, not the nested AuditTrail class in
     * KowaRegistration.
     */
    @SerializedName("AuditTrail")
    public ArrayList<AuditTrail> AuditTrail;

    /**
     * Its Photos reuse PmClinicTemplateResponse.Photo, so photos keep the same Id, Url, Token,
     * name and type keys as in the template response.
     */
    public static class TemperatureCommentPhoto {
        @SerializedName("Comments")
        public String Comments;
        @SerializedName("Photos")
        public List<PmClinicTemplateResponse.Photo> Photos;
    }

    /**
     * Carries the Id, CompartmentTitle, CompartmentMinVal and CompartmentMaxVal keys of
     * PmClinicTemplateResponse.Compartments, plus CompartmentValue. The limits and the value are
     * all strings, so any range check must parse them first.
     */
    public static class TempratureMeasurements {
        @SerializedName("Id")
        public String Id;
        @SerializedName("CompartmentTitle")
        public String CompartmentTitle;
        @SerializedName("CompartmentValue")
        public String CompartmentValue;
        @SerializedName("CompartmentMinVal")
        public String CompartmentMinVal;
        @SerializedName("CompartmentMaxVal")
        public String CompartmentMaxVal;
    }

    /**
     * Holds both a URL and a Base64 string next to Name and MimeType. Nothing here requires one or
     * the other to be filled.
     */
    public static class Documents {
        @SerializedName("Name")
        public String Name;
        @SerializedName("MimeType")
        public String MimeType;
        @SerializedName("URL")
        public String URL;
        @SerializedName("Base64")
        public String Base64;
    }

    /**
     * One comment and its images. Each Images entry wraps only an ImagePath string.
     */
    public static class Comments {
        @SerializedName("CommentText")
        public String CommentText;
        @SerializedName("Images")
        public List<Images> Images;
    }

    /**
     * Echoes PmClinicTemplateResponse.Levels, keeping Id and using LevelCheckTitle where the
     * template has LevelTitle, and adds LevelCheckValue and IsChecked. IsChecked is a primitive,
     * so a missing key reads as false.
     */
    public static class LevelChecks {
        @SerializedName("Id")
        public String Id;
        @SerializedName("LevelCheckTitle")
        public String LevelCheckTitle;
        @SerializedName("LevelCheckValue")
        public String LevelCheckValue;
        @SerializedName("IsChecked")
        public boolean IsChecked;
    }

    public static class Images {
        @SerializedName("ImagePath")
        public String ImagePath;
    }

    /**
     * Groups answers by component. ComponentID and Name identify the component and Answers holds
     * its answers, mirroring the Components-to-Questions nesting of the template response.
     */
    public static class Measurements {
        @SerializedName("ComponentID")
        public String ComponentID;
        @SerializedName("Name")
        public String Name;
        @SerializedName("Answers")
        public List<Answers> Answers;
    }

    /**
     * Holds a measurement value and an adjusted value, each with its own state string, along with
     * Method, a comment, QuestionInfo and images with comments. The key MeasuremenValueState is
     * spelled exactly as written, and Gson reads and writes that name.
     */
    public static class Answers {
        @SerializedName("QuestionID")
        public String QuestionID;
        @SerializedName("MeasuremenValueState")
        public String MeasuremenValueState;
        @SerializedName("MeasurementValue")
        public String MeasurementValue;
        @SerializedName("AdjustedValue")
        public String AdjustedValue;
        @SerializedName("AdjustedValueState")
        public String AdjustedValueState;
        @SerializedName("Method")
        public String Method;
        @SerializedName("QuestionComment")
        public String QuestionComment;
        /**
         * Each of the nine keys of QuestionInfo also appears on
         * PmClinicTemplateResponse.Questions, so an answer carries its standard range and unit
         * with it.
         */
        @SerializedName("QuestionInfo")
        public QuestionInfo QuestionInfo;
        @SerializedName("ImagesWithComments")
        public List<ImagesWithComments> ImagesWithComments;
    }

    public static class QuestionInfo {
        @SerializedName("Item")
        public String Item;
        @SerializedName("Condition")
        public String Condition;
        @SerializedName("MeasurementValueType")
        public String MeasurementValueType;
        /**
         * MinStdValue and MaxStdValue are strings. Comparing them with MeasurementValue needs
         * numeric parsing first.
         */
        @SerializedName("MinStdValue")
        public String MinStdValue;
        @SerializedName("MaxStdValue")
        public String MaxStdValue;
        @SerializedName("Unit")
        public String Unit;
        @SerializedName("KparValueKey")
        public String KparValueKey;
        @SerializedName("DataCollectionType")
        public String DataCollectionType;
        @SerializedName("AddtoCustomerReport")
        public String AddtoCustomerReport;
    }

    public static class ImagesWithComments {
        @SerializedName("Comment")
        public String Comment;
        @SerializedName("Image")
        public String Image;
    }

    /**
     * Six strings holding the codes and descriptions for the machine's working conditions,
     * attachments and use. Only the raw strings are held.
     */
    public static class MachineInfo {
        @SerializedName("WorkingConditionCode")
        public String WorkingConditionCode;
        @SerializedName("SpecialityMachineUsage")
        public String SpecialityMachineUsage;
        @SerializedName("OptionOrAttachment")
        public String OptionOrAttachment;
        @SerializedName("MachineApplicationCode")
        public String MachineApplicationCode;
        @SerializedName("GroundCondition")
        public String GroundCondition;
        @SerializedName("EnvironmentCode")
        public String EnvironmentCode;
    }

    /**
     * Header block of the form. CurrentUserId and PreviousStatus are int primitives, so absent
     * keys leave them at 0. Status is a string, so the current and previous status are held in
     * different types.
     */
    public static class GeneralInfo {
        @SerializedName("CreatedDate")
        public String CreatedDate;
        @SerializedName("CreatedBy")
        public String CreatedBy;
        @SerializedName("Date")
        public String Date;
        @SerializedName("SubmissionDate")
        public String SubmissionDate;
        @SerializedName("CurrentUserName")
        public String CurrentUserName;
        @SerializedName("CurrentUserId")
        public int CurrentUserId;
        @SerializedName("CosmosTemplateId")
        public String CosmosTemplateId;
        @SerializedName("PreviousStatus")
        public int PreviousStatus;
        @SerializedName("Feedbackcomments")
        public String Feedbackcomments;
        @SerializedName("CoverImage")
        public String CoverImage;
        @SerializedName("Status")
        public String Status;
        @SerializedName("StatusName")
        public String StatusName;
        @SerializedName("CustomerNumber")
        public String CustomerNumber;
        @SerializedName("Smr")
        public String Smr;
        @SerializedName("Customer")
        public String Customer;
        @SerializedName("ContactName")
        public String ContactName;
        @SerializedName("Location")
        public String Location;
        @SerializedName("DeliveryName")
        public String DeliveryName;
        @SerializedName("UnitNumber")
        public String UnitNumber;
        @SerializedName("Model")
        public String Model;
        @SerializedName("ModelName")
        public String ModelName;
        @SerializedName("ModelOther")
        public String ModelOther;
        @SerializedName("SerialNumber")
        public String SerialNumber;
        @SerializedName("Equipment")
        public String Equipment;
        @SerializedName("EquipmentName")
        public String EquipmentName;
        @SerializedName("ComponentReportRecommended")
        public String ComponentReportRecommended;
        @SerializedName("ComponentReportRecommendedComment")
        public String ComponentReportRecommendedComment;
        @SerializedName("ShopManualNumber")
        public String ShopManualNumber;
        @SerializedName("MachineFixed")
        public String MachineFixed;
        @SerializedName("MachineFixedReason")
        public String MachineFixedReason;
        @SerializedName("MachineFixedAddComments")
        public String MachineFixedAddComments;
        @SerializedName("MachineTrading")
        public String MachineTrading;
        @SerializedName("JobID")
        public String JobID;
        @SerializedName("Branch")
        public String Branch;
        @SerializedName("BranchName")
        public String BranchName;
        @SerializedName("ServiceType")
        public String ServiceType;
        @SerializedName("ServiceTypeName")
        public String ServiceTypeName;
        @SerializedName("CaseNumber")
        public String CaseNumber;
        @SerializedName("OldCaseNumber")
        public String OldCaseNumber;
        @SerializedName("ContactNumber")
        public String ContactNumber;
        @SerializedName("ServiceTechnician")
        public String ServiceTechnician;
        @SerializedName("ServiceTechnicianId")
        public String ServiceTechnicianId;
        @SerializedName("ServiceSupervisor")
        public String ServiceSupervisor;
        @SerializedName("ServiceSupervisorId")
        public String ServiceSupervisorId;
        @SerializedName("ModifiedBy")
        public String ModifiedBy;
        @SerializedName("ShortName")
        public String ShortName;
        @SerializedName("ModifiedDate")
        public String ModifiedDate;
        /**
         * A separate key from ModifiedDate, and the underscore is part of the JSON name.
         */
        @SerializedName("Online_ModifiedDate")
        public String Online_ModifiedDate;
        @SerializedName("MachineTradingAddComments")
        public String MachineTradingAddComments;
        @SerializedName("CaseDescription")
        public String CaseDescription;
        @SerializedName("FormID")
        public String FormID;
        @SerializedName("BranchTechnicians")
        public String BranchTechnicians;
        @SerializedName("BranchTechnicianTelephone")
        public String BranchTechnicianTelephone;
        @SerializedName("Email")
        public String Email;
        @SerializedName("EngineSerialNumber")
        public String EngineSerialNumber;
    }
}
