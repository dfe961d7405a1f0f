/*
 * Flat record of one dozer track check: every scalar is a public String defaulting to empty, and
 * the photo and pin-temperature lists start empty so callers can append without a null check.
 * Measurements, temperatures and times are all text, so the class does no parsing, validation or
 * arithmetic; whatever fills or reads it owns those rules.
 */
package com.lanmedex.sdp.Models;

import java.util.ArrayList;

public class DozerTrackCheck {
    public String ID = "";
    public String JobID = "";
    public String FormId = "";
    public String JobListID = "";
    public String StatusID = "";
    public String StatusName = "";
    public String JobNo = "";
    public String AdHocJobNo = "";
    /**
     * isCaseNoChanged is text, not a boolean, so its true/false encoding is set by whoever writes
     * it.
     */
    public String isCaseNoChanged = "";
    public String JobNumber_AD = "";
    public String ContactName = "";
    public String ContactNumber = "";
    public String ContactEmail = "";
    public String EquipmentID = "";
    public String Equipment = "";
    public String ModelID = "";
    public String Model = "";
    public String ModelOther = "";
    /**
     * Each person, branch, model and service type appears as both an ID field and a display field,
     * and the class does not tie one to the other, so the two can disagree.
     */
    public String ServiceTechnicianID = "";
    public String ServiceSupervisorID = "";
    public String ServiceTechnician = "";
    public String ServiceSupervisor = "";
    public String Branch = "";
    public String BranchID = "";
    public String Customer = "";
    public String CustomerNo = "";
    public String Location = "";
    public String SerialNo = "";
    public String SMR = "";
    public String EngineSerialNo = "";
    public String Subject = "";
    public String ServiceType = "";
    public String ServiceTypeID = "";
    public String Report_Completed_By = "";
    public String TimeSinceMachineWorked = "";
    public String AmbientAirTemperature = "";
    /**
     * The form-open, enter-values and measurement times for each chain are separate strings, with
     * no ordering enforced here.
     */
    public String ServiceForm_OpenTime = "";
    public String LHChain_EnterValues_Time = "";
    public String RHChain_EnterValues_Time = "";
    public String LHChain_Measurement_Time = "";
    public String RHChain_Measurement_Time = "";
    public String Region = "";
    public String GroundCondition = "";
    public String InspectionDate = "";

    public String LH_ChainSerialNo = "";
    public String RH_ChainSerialNo = "";
    public String CaseDescription = "";
    public String WorkArea = "";
    public String AmbientTemperature = "";
    public String MeasuredDateTime_LH = "";
    public String HoursOnChain_LH = "";
    public String MeasurementDateTime_RH = "";
    public String HoursOnChain_RH = "";
    /**
     * Link pitch readings come in R and M groups for each side, LH and RH, each with four measured
     * slots plus a repair history and an SMR field.
     */
    public String LinkPitch_R_LH_Measured = "";
    public String LinkPitch_R_LH_Measured_2 = "";
    public String LinkPitch_R_LH_Measured_3 = "";
    public String LinkPitch_R_LH_Measured_4 = "";
    public String LinkPitch_R_LH_RepairHistory = "";
    public String LinkPitch_R_LH_SMR = "";
    public String LinkPitch_R_RH_Measured = "";
    public String LinkPitch_R_RH_Measured_2 = "";
    public String LinkPitch_R_RH_Measured_3 = "";
    public String LinkPitch_R_RH_Measured_4 = "";
    public String LinkPitch_R_RH_RepairHistory = "";
    public String LinkPitch_R_RH_SMR = "";
    public String LinkPitch_M_LH_Measured = "";
    public String LinkPitch_M_LH_Measured_2 = "";
    public String LinkPitch_M_LH_Measured_3 = "";
    public String LinkPitch_M_LH_Measured_4 = "";
    public String LinkPitch_M_LH_RepairHistory = "";
    public String LinkPitch_M_LH_SMR = "";
    public String LinkPitch_M_RH_Measured = "";
    public String LinkPitch_M_RH_Measured_2 = "";
    public String LinkPitch_M_RH_Measured_3 = "";
    public String LinkPitch_M_RH_Measured_4 = "";
    public String LinkPitch_M_RH_RepairHistory = "";
    public String LinkPitch_M_RH_SMR = "";

    /**
     * Worn values mirror the measured layout: four slots for each R/M and LH/RH pair, sixteen
     * fields in all.
     */
    public String LinkPitch_R_LH_Worn = "";
    public String LinkPitch_R_LH_Worn_2 = "";
    public String LinkPitch_R_LH_Worn_3 = "";
    public String LinkPitch_R_LH_Worn_4 = "";

    public String LinkPitch_R_RH_Worn = "";
    public String LinkPitch_R_RH_Worn_2 = "";
    public String LinkPitch_R_RH_Worn_3 = "";
    public String LinkPitch_R_RH_Worn_4 = "";

    public String LinkPitch_M_LH_Worn = "";
    public String LinkPitch_M_LH_Worn_2 = "";
    public String LinkPitch_M_LH_Worn_3 = "";
    public String LinkPitch_M_LH_Worn_4 = "";

    public String LinkPitch_M_RH_Worn = "";
    public String LinkPitch_M_RH_Worn_2 = "";
    public String LinkPitch_M_RH_Worn_3 = "";
    public String LinkPitch_M_RH_Worn_4 = "";

    /**
     * These per-side average, minimum and maximum values are stored, not computed from
     * DozerPinsTemperatures, so changing the list leaves them as they were.
     */
    public String LH_Chain_Temp_Avg = "";
    public String LH_Chain_Temp_Min = "";
    public String LH_Chain_Temp_Max = "";
    public String RH_Chain_Temp_Avg = "";
    public String RH_Chain_Temp_Min = "";
    public String RH_Chain_Temp_Max = "";

    public String CreatedBy = "";
    public String CreatedDate = "";
    public String ModifiedBy = "";
    public String ModifiedDate = "";
    public ArrayList<ImageClass> Photos = new ArrayList<>();
    /**
     * The DozerTrackChecksId of a row added to this list is a separate string and is not filled in
     * automatically from this record.
     */
    public ArrayList<DozerPinsTemperature> DozerPinsTemperatures = new ArrayList<>();

    public String ShortName = "";
    /**
     * Login name and password are carried as ordinary public fields of the record, alongside the
     * form data.
     */
    public String username = "";
    public String password = "";

    /**
     * ConnectionStatuswhenCreated, Platform and Online_ModifiedDate are free-form strings; no
     * allowed values are defined or checked here.
     */
    public String ConnectionStatuswhenCreated = "";
    public String Platform = "";
    public String Online_ModifiedDate = "";
}
