/*
 * Carries the whole state of one final inspection form, added on top of whatever it inherits from
 * JobVM. Each check item is a public string field that starts empty, grouped by the prefixes GCE_,
 * GCI_, LC_, SC_, FC_ and P_. Nested lists hold photos, attachments, packing list and loose
 * packing list entries, task list entries, sign-offs and task list photos. Each list starts empty
 * so callers can add at once. Because every value, dates included, is a string, nothing here
 * checks format or range; that is left to the code that fills or reads the object.
 */
package com.lanmedex.sdp.Models.cusp;

import com.lanmedex.sdp.Models.JobVM;

import java.util.ArrayList;

public class PDIFinalInspection extends JobVM {

    /**
     * If JobVM declares a field with the same name as one here, the field here hides it rather
     * than replacing it, so code typed as JobVM would read the other one.
     */
    public String ID = "", Equipment = "", Model = "", Technician = "", CaseDescription = "", StorageLocation = "";

    //Photos and Attachments
    public String PackingListItems_Comments = "", LOP_Comments = "", Photos_Comments = "";

    //Operating Checks
    public String GCE_LockablePanelsFunctional = "";
    /**
     * Each GCE_ entry, like the one just above, holds the answer for a single check as free text,
     * and an empty string means nothing has been set.
     */
    public String GCE_TrackTensionOK = "";
    public String GCE_WorkLightsOperational = "";
    public String GCE_BatteryTerminalsFrameSecure = "";
    public String GCE_BellyPlates = "";
    public String GCE_GreasingPoints = "";
    public String GCE_CylindersFreeofLeaks = "";
    public String GCE_BeltsTensionAdjusted = "";
    public String GCE_PanelsInPlaceSecure = "";
    public String GCE_BurstValvesFitted = "";
    public String GCE_EquipmentPinBush = "";
    public String GCE_AirConditionerFilters = "";
    public String GCE_EngineLeaksNoise = "";
    public String GCE_BladeBucketRipperCondition = "";
    public String GCE_EngineAirSystemCondition = "";
    public String GCE_EngineOilCoolantLeaks = "";
    public String GCE_GreaseSystemOperational = "";
    public String GCE_EquipmentsFrameCracksFree = "";
    public String GCE_EStopOperational = "";
    public String GCE_UHFRadioAerialsAttached = "";
    public String GCE_KOMTRAXAerialWorking = "";
    public String GCE_TravelAlarmsOperational = "";
    public String GCE_RadiatorClean = "";

    /**
     * The GCI_ group follows the same pattern: one string per check, empty until filled.
     */
    public String GCI_AirConditionerOperational = "";
    public String GCI_ReverseCamOperational = "";
    public String GCI_ControlLeversOperational = "";
    public String GCI_DownloadsForVHMSPLMGE = "";
    public String GCI_CabinLightOperational = "";
    public String GCI_MonitorGaugesOperational = "";
    public String GCI_QuickAlarmOperational = "";
    public String GCI_WindowsFreeOfCracks = "";

    /**
     * The LC_ group keeps one string per fluid or level item; no numeric value or unit is
     * enforced.
     */
    public String LC_EngineOil = "";
    public String LC_HydraulicOil = "";
    public String LC_FinalDriveOil = "";
    public String LC_SwingOil = "";
    public String LC_DamperOil = "";
    public String LC_CoolantOil = "";
    public String LC_BatteryElectrolyte = "";
    public String LC_WasherBottle = "";
    public String LC_AdBlue = "";

    /**
     * The SC_ group is the largest block of checks. The internal and external fire extinguisher
     * items are separate fields, so each must be set on its own.
     */
    public String SC_SeatBeltOperational = "";
    public String SC_QuickHitchOperational = "";
    public String SC_QuickHitchIDPlate = "";
    public String SC_SteeringSystemOperational = "";
    public String SC_FireExtinguishOperational_Internal = "";
    public String SC_FireExtinguishOperational_External = "";
    public String SC_FireSuppressionSystemOperational = "";
    public String SC_SWLStickersVisible = "";
    public String SC_BatteryIsolatorOperational = "";
    public String SC_LiftChartReadable = "";
    public String SC_IMCExcavatorGNSS = "";
    public String SC_StepsHandrailsIntact = "";
    public String SC_TagsInPlace = "";
    public String SC_MonitorPanelOperational = "";
    public String SC_AccumulatorOperational = "";
    public String SC_WarningDecals = "";
    public String SC_ROPSFOPSSecure = "";
    public String SC_CheckSpiritLevel = "";
    public String SC_FuelSystemHosesTubes = "";
    public String SC_AlarmsOperational = "";
    public String SC_InstrumentPanelOperational = "";
    public String SC_PPCLeverOperational = "";
    public String SC_MirrorsOperational = "";
    public String SC_IMCExcavatorAntennas = "";
    public String SC_IMCExcavatorMonitor = "";

    /**
     * The FC_ group continues after the lists further down, where two more FC_ fields are
     * declared.
     */
    public String FC_OriginalWorkScope = "";
    public String FC_CheckVariations = "";
    public String FC_MachineRunning = "";
    public String FC_KOWACompleted = "";
    public String FC_PaperWorkCompleted = "";
    public String FC_MachineWashed = "";
    public String FC_FieldServiceRequired = "";
    public String FC_CabinClean = "";
    public String FC_MonitorFaultsClear = "";

    /**
     * The P_ group records photo and monitor panel items as strings. One more P_ field is declared
     * at the end of the class.
     */
    public String P_MachineIDPhotoAttached = "";
    public String P_UCPhotoAttached = "";
    public String P_MachinePhotosAttached = "";
    public String P_MonitorPanelMain = "";
    public String P_MonitorPanelKomtrax = "";

    /**
     * A single free-text comment for the form as a whole, apart from the section comment fields
     * above.
     */
    public String General_Comment = "";

    //Comments
    public String CompletionDate = "", CustomerPickUpDate = "";
    /**
     * The completion and pick-up dates above are plain strings, so this class does no date parsing
     * or ordering between them.
     */
    public String DeliveryDocketComplete = "", DocketNumber = "", InternalComments = "";

    /**
     * These existence flags are strings, not booleans, so callers must compare against whatever
     * text the filling code stores; both are empty until set.
     */
    public String LastPRPFPTExists = "", CuspJobListEntryExists = "";
    /**
     * Keeps an id and a name for the storage location, separate from the StorageLocation field
     * above; nothing here keeps the three in step.
     */
    public String StorageLocationID = "", StorageLocationName = "";

    //Used to save images data
    public ArrayList<CommentImageVM> Photos = new ArrayList<>();
    //Used to save Attachments data
    public ArrayList<CUSPAttachmentsVM> Attachments = new ArrayList<>();
    //Used to save Packing List data
    public ArrayList<CUSPPackingListVM> PackingList = new ArrayList<>();
    //Used to save Loose Packing List data
    public ArrayList<CUSPLoosePackingListVM> LoosePackingList = new ArrayList<>();
    //Used to save LOP Tasks data
    public ArrayList<LOPTasksVM> LOPTasks = new ArrayList<>();

    /**
     * Sign-offs use the shared SignOffVM type, whose separate parent id fields let one type serve
     * each form.
     */
    public ArrayList<SignOffVM> SignOff = new ArrayList<>();
    /**
     * Task list photos are held apart from Photos, which uses CommentImageVM instead.
     */
    public ArrayList<CUSPTaskListPhotosVM> TaskListPhotos = new ArrayList<>();

    /**
     * These three checks are declared after the lists but belong by prefix to the FC_ and P_
     * groups, so code that walks those groups must include them too.
     */
    public String FC_MechanicalFaultsCleared = "";
    public String FC_ElectricalFaultsCleared = "";
    public String P_QuickHitchPressuresSet = "";
}
