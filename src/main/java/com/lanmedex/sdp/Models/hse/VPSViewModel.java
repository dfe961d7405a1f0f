/*
 * Flat, mutable model of one vehicle, trailer and crane check form, on top of the fields inherited
 * from JobVM. Each checklist item, flag and reading is a String starting at "", so values such as
 * OdometerReading and IsVehicle are neither parsed nor validated here. Comments and SignOff start
 * as empty lists of the hse Comment and SignOff types, so callers can add to them without a null
 * check. Related items share name prefixes, and that prefix is their only grouping. Without
 * annotations, a reflection-based mapper such as Gson would key each field by its exact name.
 */
package com.lanmedex.sdp.Models.hse;

import com.lanmedex.sdp.Models.JobVM;

import java.util.ArrayList;

public class VPSViewModel extends JobVM {
    public String Id = "";
    public String EmployeeName = "";
    public String CaseNo = "";
    public String AssesmentDate = "";
    public String VehicleNumberPlate = "";
    public String OdometerReading = "";
    public String LastServiceKMs = "";
    public String RegistrationDueDate = "";
    public String VehicleType = "";
    public String VehicleLoadCapacity = "";



    /**
     * Frequency and FrequencyOtherAndReason are separate strings; nothing here ties the second to
     * a particular value of the first.
     */
    public String Frequency = "";
    public String FrequencyOtherAndReason = "";
    public String LTailAndBrake = "";
    public String LIndicator = "";
    public String LHead = "";
    public String LRevolving = "";
    public String LParkingAndClearance = "";
    public String FLEngineOil = "";
    public String FLCoolant = "";
    public String FLBattery = "";
    public String FLBrake = "";
    public String FLWindowWashers = "";
    public String TyresCondition = "";
    public String TyrePressures = "";
    public String WheelNuts = "";
    public String WheelNutIndicators = "";
    public String WipersAndBlades = "";
    public String Windscreen = "";
    public String Mirrors = "";
    public String Brakes = "";
    public String SeatBelts = "";
    public String Horn = "";
    public String ReversingSensors = "";
    public String InteriorClean = "";
    public String ExteriorClean = "";
    public String UHFRadio = "";
    public String Monitoring = "";
    public String IdentificationPlate = "";
    public String TAEAllItems = "";
    public String TAEToolBox = "";
    public String TAECompressorLines = "";
    public String TAEVessels = "";
    public String TAEFireExtinguisher = "";
    public String TAEFirstAidKit = "";
    public String TAESDSRegister = "";
    public String TAESpillKit = "";
    public String TAEVehicleKit = "";
    public String TAEFuelCard = "";
    public String TAEWeighbridgeCertificate = "";
    public String TAEVehicleCranes = "";
    public String LTrailerPlug = "";
    public String MechanicalBrake = "";
    public String HydraulicBrake = "";
    public String ManualHandBrake = "";
    public String WheelBearings = "";
    public String CDrawbarJoints = "";
    public String CChassisJoints = "";
    public String CRampsTailgate = "";
    public String CJockeyWheel = "";
    public String ALubrication = "";
    public String AHosesAndReels = "";
    public String AWheelChocks = "";
    public String TrailerClean = "";
    /**
     * These flags are strings, not booleans. An unset flag is "" rather than false, so any test on
     * them must compare strings.
     */
    public String IsVehicle = "";
    public String IsTrailer = "";
    public String IsCrane = "";
    public String License = "";


    //Comment
    public ArrayList<Comment> Comments = new ArrayList<>();
    /**
     * The field has the same name as its type, so within this class the simple name SignOff in an
     * expression refers to this list, not to the class.
     */
    public ArrayList<SignOff> SignOff = new ArrayList<>();

    public String TLTailAndBrake = "";
    public String TLIndicator= "";
    public String TTyresCondition= "";
    public String TTyrePressures= "";
    public String TWheelNuts= "";
    public String TWheelNutIndicators= "";
    public String HOilLevel= "";
    public String HCylinders= "";
    public String HHosesPiping= "";
    public String HSystem= "";
    public String CSHookBlock= "";
    public String CSBaseColumn= "";
    public String CSTelescopicBoom= "";
    public String CSOutriggers= "";
    public String CSSecurityNuts= "";
    public String CSGreasePins= "";
    public String OBoom= "";
    public String OTelescopicBoom= "";
    public String OSlew= "";
    public String OOutriggers= "";
    public String MiscCraneBattery= "";
    public String MiscCraneRC= "";
    public String MiscLevelSensors= "";
    public String MiscEmergencyStop= "";
    public String MiscOperatorsStation= "";
    public String MiscLiftSlings= "";
    public String MiscLiftCharts= "";

    public String DailyDefects = "";
    public String DailyFunctions= "";
    public String DailySafety= "";
    public String DailySWLLift= "";
    public String Equipment = "";
    public String Model = "";
    /**
     * The image fields are plain strings like the rest; this class does not define the format of
     * their content.
     */
    public String VehicleTypeImage = "";
    public String TrailerTypeImage = "";


    public String SendEmail= "";

}
