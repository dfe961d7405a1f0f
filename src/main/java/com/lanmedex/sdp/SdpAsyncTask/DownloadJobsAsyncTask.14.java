package com.lanmedex.sdp.SdpAsyncTask;
import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.hse.Comment;
import com.lanmedex.sdp.Models.hse.RJPViewModel;
import com.lanmedex.sdp.Models.hse.SignOff;
import com.lanmedex.sdp.Models.hse.VPSViewModel;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the local VPS and RJP view models from a downloaded form's JSON and the job it belongs
 * to. It also copies any comment images and signatures already waiting in the SD card temp folders
 * into this user's output folder.
 */
public class DownloadJobsAsyncTask {

    /**
     * Names the per-user output root through SdCardFilePaths.getFolderPathOutputTemp. Every copied
     * image and signature lands under the folder it selects.
     */
    private String syncUserId;

    /**
     * Never returns null. Any failure is logged and the model goes back holding whatever was
     * filled before the throw. A failure before the loops leaves Comments and SignOff with no
     * entries.
     */
    private VPSViewModel getRequiredVPSVMObject(JSONObject fObj , JSONArray jAryComments, JSONArray jAryfSignoff, MyJobs job) {
        Gson gson = new Gson();
        VPSViewModel oVPSViewModel = new VPSViewModel();
        try {

            oVPSViewModel.EmployeeName = getString(fObj, "EmployeeName");
            oVPSViewModel.JobNo = getString(fObj, "JobNo");
            oVPSViewModel.ServiceTechnicianID = getString(fObj, "ServiceTechnicianID");
            oVPSViewModel.ServiceTechnician = getString(fObj, "ServiceTechnician");
            oVPSViewModel.Id = getString(fObj, "Id");
            oVPSViewModel.JobID = getString(fObj, "JobID");
            oVPSViewModel.CreatedBy = getString(fObj, "CreatedBy");
            oVPSViewModel.CreatedDate = getString(fObj, "CreatedDate");
            oVPSViewModel.ModifiedBy = getString(fObj, "ModifiedBy");
            oVPSViewModel.EquipmentID = getString(fObj, "EquipmentID");
            oVPSViewModel.ModelID = getString(fObj, "ModelID");
            oVPSViewModel.ModelOther = getString(fObj, "ModelOther");
            oVPSViewModel.ServiceSupervisorID = getString(fObj, "ServiceSupervisorID");
            oVPSViewModel.BranchID = getString(fObj, "BranchID");
            oVPSViewModel.SerialNumber = getString(fObj, "SerialNumber");
            oVPSViewModel.SMR = getString(fObj, "SMR");
            oVPSViewModel.EngineSerialNo = getString(fObj, "EngineSerialNo");
            oVPSViewModel.Customer = getString(fObj, "Customer");
            oVPSViewModel.Location = getString(fObj, "Location");
            oVPSViewModel.AssesmentDate = getString(fObj, "AssesmentDate");
            oVPSViewModel.VehicleNumberPlate = getString(fObj, "VehicleNumberPlate");
            oVPSViewModel.OdometerReading = getString(fObj, "OdometerReading");
            oVPSViewModel.LastServiceKMs = getString(fObj, "LastServiceKMs");
            oVPSViewModel.VehicleLoadCapacity = getString(fObj, "VehicleLoadCapacity");
            oVPSViewModel.RegistrationDueDate = getString(fObj, "RegistrationDueDate");
            oVPSViewModel.VehicleType = getString(fObj, "VehicleType");
            oVPSViewModel.Frequency = getString(fObj, "Frequency");
            oVPSViewModel.FrequencyOtherAndReason = getString(fObj, "FrequencyOtherAndReason");

            oVPSViewModel.LTailAndBrake = getString(fObj, "LTailAndBrake");
            oVPSViewModel.LIndicator = getString(fObj, "LIndicator");
            oVPSViewModel.LHead = getString(fObj, "LHead");
            oVPSViewModel.LRevolving = getString(fObj, "LRevolving");
            oVPSViewModel.LParkingAndClearance = getString(fObj, "LParkingAndClearance");

            oVPSViewModel.FLEngineOil = getString(fObj, "FLEngineOil");
            oVPSViewModel.FLCoolant = getString(fObj, "FLCoolant");
            oVPSViewModel.FLBattery = getString(fObj, "FLBattery");
            oVPSViewModel.FLBrake = getString(fObj, "FLBrake");
            oVPSViewModel.FLWindowWashers = getString(fObj, "FLWindowWashers");

            oVPSViewModel.TyresCondition = getString(fObj,"TyresCondition");
            oVPSViewModel.TyrePressures = getString(fObj,"TyrePressures");
            oVPSViewModel.WheelNuts = getString(fObj,"WheelNuts");
            oVPSViewModel.WheelNutIndicators = getString(fObj,"WheelNutIndicators");
            oVPSViewModel.WipersAndBlades = getString(fObj,"WipersAndBlades");

            oVPSViewModel.Windscreen = getString(fObj,"Windscreen");
            oVPSViewModel.Mirrors = getString(fObj,"Mirrors");
            oVPSViewModel.Brakes = getString(fObj,"Brakes");
            oVPSViewModel.SeatBelts = getString(fObj,"SeatBelts");
            oVPSViewModel.Horn = getString(fObj,"Horn");

            oVPSViewModel.ReversingSensors = getString(fObj,"ReversingSensors");
            oVPSViewModel.InteriorClean = getString(fObj,"InteriorClean");
            oVPSViewModel.ExteriorClean = getString(fObj,"ExteriorClean");
            oVPSViewModel.UHFRadio = getString(fObj,"UHFRadio");
            oVPSViewModel.Monitoring = getString(fObj,"Monitoring");
            oVPSViewModel.IdentificationPlate = getString(fObj,"IdentificationPlate");

            oVPSViewModel.TAEAllItems = getString(fObj,"TAEAllItems");
            oVPSViewModel.TAEToolBox = getString(fObj,"TAEToolBox");
            oVPSViewModel.TAECompressorLines = getString(fObj,"TAECompressorLines");
            oVPSViewModel.TAEVessels = getString(fObj,"TAEVessels");
            oVPSViewModel.TAEFireExtinguisher = getString(fObj,"TAEFireExtinguisher");

            oVPSViewModel.TAEFirstAidKit = getString(fObj,"TAEFirstAidKit");
            oVPSViewModel.TAESDSRegister = getString(fObj,"TAESDSRegister");
            oVPSViewModel.TAESpillKit = getString(fObj,"TAESpillKit");
            oVPSViewModel.TAEVehicleKit = getString(fObj,"TAEVehicleKit");

            oVPSViewModel.TAEFuelCard = getString(fObj,"TAEFuelCard");
            oVPSViewModel.TAEWeighbridgeCertificate = getString(fObj,"TAEWeighbridgeCertificate");
            oVPSViewModel.TAEVehicleCranes = getString(fObj,"TAEVehicleCranes");
            oVPSViewModel.LTrailerPlug = getString(fObj,"LTrailerPlug");
            oVPSViewModel.MechanicalBrake = getString(fObj,"MechanicalBrake");
            oVPSViewModel.HydraulicBrake = getString(fObj,"HydraulicBrake");

            oVPSViewModel.ManualHandBrake = getString(fObj,"ManualHandBrake");
            oVPSViewModel.WheelBearings = getString(fObj,"WheelBearings");
            oVPSViewModel.CDrawbarJoints = getString(fObj,"CDrawbarJoints");
            oVPSViewModel.CChassisJoints = getString(fObj,"CChassisJoints");
            oVPSViewModel.CRampsTailgate = getString(fObj,"CRampsTailgate");
            oVPSViewModel.CJockeyWheel = getString(fObj,"CJockeyWheel");

            oVPSViewModel.ALubrication = getString(fObj,"ALubrication");
            oVPSViewModel.AHosesAndReels = getString(fObj,"AHosesAndReels");
            oVPSViewModel.AWheelChocks = getString(fObj,"AWheelChocks");
            oVPSViewModel.TrailerClean = getString(fObj,"TrailerClean");

            oVPSViewModel.IsVehicle = getString(fObj,"IsVehicle");
            oVPSViewModel.IsTrailer = getString(fObj,"IsTrailer");
            oVPSViewModel.IsCrane = getString(fObj,"IsCrane");
            oVPSViewModel.License = getString(fObj,"License");

            oVPSViewModel.TLTailAndBrake = getString(fObj,"TLTailAndBrake");
            oVPSViewModel.TLIndicator = getString(fObj,"TLIndicator");

            oVPSViewModel.TTyresCondition = getString(fObj,"TTyresCondition");
            oVPSViewModel.TTyrePressures = getString(fObj,"TTyrePressures");
            oVPSViewModel.TWheelNuts = getString(fObj,"TWheelNuts");
            oVPSViewModel.TWheelNutIndicators = getString(fObj,"TWheelNutIndicators");
            oVPSViewModel.HOilLevel = getString(fObj,"HOilLevel");

            oVPSViewModel.HCylinders = getString(fObj,"HCylinders");
            oVPSViewModel.HHosesPiping = getString(fObj,"HHosesPiping");
            oVPSViewModel.HSystem = getString(fObj,"HSystem");

            oVPSViewModel.CSHookBlock = getString(fObj,"CSHookBlock");
            oVPSViewModel.CSBaseColumn = getString(fObj,"CSBaseColumn");
            oVPSViewModel.CSTelescopicBoom = getString(fObj,"CSTelescopicBoom");
            oVPSViewModel.CSOutriggers = getString(fObj,"CSOutriggers");
            oVPSViewModel.CSSecurityNuts = getString(fObj,"CSSecurityNuts");
            oVPSViewModel.CSGreasePins = getString(fObj,"CSGreasePins");

            oVPSViewModel.OBoom = getString(fObj,"OBoom");
            oVPSViewModel.OTelescopicBoom = getString(fObj,"OTelescopicBoom");
            oVPSViewModel.OSlew = getString(fObj,"OSlew");
            oVPSViewModel.OOutriggers = getString(fObj,"OOutriggers");

            oVPSViewModel.MiscCraneBattery = getString(fObj,"MiscCraneBattery");
            oVPSViewModel.MiscCraneRC = getString(fObj,"MiscCraneRC");
            oVPSViewModel.MiscLevelSensors = getString(fObj,"MiscLevelSensors");

            oVPSViewModel.MiscEmergencyStop = getString(fObj,"MiscEmergencyStop");
            oVPSViewModel.MiscOperatorsStation = getString(fObj,"MiscOperatorsStation");

            oVPSViewModel.MiscLiftSlings = getString(fObj,"MiscLiftSlings");
            oVPSViewModel.MiscLiftCharts = getString(fObj,"MiscLiftCharts");

            oVPSViewModel.DailyDefects = getString(fObj,"DailyDefects");
            oVPSViewModel.DailyFunctions = getString(fObj,"DailyFunctions");
            oVPSViewModel.DailySafety = getString(fObj,"DailySafety");
            oVPSViewModel.DailySWLLift = getString(fObj,"DailySWLLift");

            oVPSViewModel.VehicleTypeImage = getString(fObj,"VehicleTypeImage");
            oVPSViewModel.TrailerTypeImage = getString(fObj,"TrailerTypeImage");

            oVPSViewModel.StatusID = getString(fObj,"StatusID");
            oVPSViewModel.FormId = getString(fObj, "FormId");

            // This replaces the two image values read from the form just above. The model
            // therefore always leaves this method with both image fields empty.
            oVPSViewModel.VehicleTypeImage = "";
            oVPSViewModel.TrailerTypeImage = "";
            oVPSViewModel.StatusName = getString(fObj, "StatusName");
            // These fields come from the job record, not from the form JSON. They reflect the job
            // as it stood when this call was made.
            oVPSViewModel.Equipment = job.Equipment;
            oVPSViewModel.Model = job.Model;
            oVPSViewModel.Branch= job.Branch;
            oVPSViewModel.ServiceSupervisor = job.Supervisor;
            oVPSViewModel.ReportCompletedBy = job.BranchTechnicians;
            oVPSViewModel.CustomerAccount = job.CustomerAccount;
            oVPSViewModel.ContactName = job.ContactName;
            oVPSViewModel.ContactNumber = job.ContactNumber;
            oVPSViewModel.ContactEmail = job.ContactEmail;
            oVPSViewModel.Subject = job.Subject;
            oVPSViewModel.ModifiedDate = job.ModifiedDate;

            // ShortName is the text before the first "-" in Form_Id, trimmed. For example, "VPS -
            // 17" gives "VPS", and an id with no "-" is used whole after trimming. A null Form_Id
            // throws here, and the outer catch then returns the model without comments or
            // signoffs.
            oVPSViewModel.ShortName = job.Form_Id.split("-")[0].trim();
            // Online_ModifiedDate starts equal to ModifiedDate. Both take the job's value.
            oVPSViewModel.Online_ModifiedDate = job.ModifiedDate;

            JSONArray jFSC = new JSONArray();
            JSONArray jFSS = new JSONArray();
            int _Loop = 0;
            //Comments
            for (_Loop = 0; _Loop < jAryComments.length(); _Loop++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jAryComments.getJSONObject(_Loop);
                    Comment comment = new Comment();
                    comment.Question = getString(jsonObject, "Question");
                    comment.Category = getString(jsonObject, "Category");
                    comment.Text = getString(jsonObject, "Text");
                    ArrayList<String> commentImageArr = new ArrayList<>();
                    JSONArray jsonArray = getJsonArray(jsonObject, "Images");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // Only the last path segment of each image entry is kept and looked up
                        // under tempImages. For example, "a/b/x.png" becomes tempImages/x.png. An
                        // entry with no "/" is used whole, since lastIndexOf gives -1 and the
                        // substring starts at 0.
                        String filePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + jsonArray.getString(index).substring(jsonArray.getString(index).lastIndexOf("/") + 1);
                        // The target is <output
                        // root><JobNo>/<ShortName>/<JobID>/Images/Comment/CommentsSection_<comment>_Image_<image>.
                        // For example, the first image of the third comment is
                        // CommentsSection_2_Image_0.
                        String fileOutputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + oVPSViewModel.JobNo + "/" + oVPSViewModel.ShortName + "/" + oVPSViewModel.JobID + "/Images/Comment/" + "CommentsSection_" + _Loop + "_Image_" + index;
                        // An image whose file is not in the temp folder is dropped from the
                        // comment entirely. The index still advances, so recorded names can skip
                        // numbers, such as _Image_0 and _Image_2.
                        if (FileUtil.isFileExist(filePath)) {
                            commentImageArr.add("CommentsSection_" + _Loop + "_Image_" + index + ".png");
                            FileUtil.copyFile(filePath, fileOutputPath);
                        }
                    }
                    // The comment is added even when none of its images were found, so an empty
                    // image list is normal.
                    comment.Images = commentImageArr;
                    oVPSViewModel.Comments.add(comment);
                } catch (Throwable e) {
                    // Each catch writes its own tag text, so the sync log shows which step failed.
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4352 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }

            }
            //Signoff
            JSONArray aryTest = new JSONArray();
            // Unlike comments, every parsed signoff is kept. A missing signature file only leaves
            // Image empty.
            for (_Loop = 0; _Loop < jAryfSignoff.length(); _Loop++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jAryfSignoff.getJSONObject(_Loop);
                    SignOff signOff = new SignOff();
                    signOff.Name = getString(jsonObject, "Name");
                    signOff.Position = getString(jsonObject, "Position");
                    signOff.Employer = getString(jsonObject, "Employer");
                    // The date passes through Common.convertDateToStandardFormat, so the model
                    // holds that normalised form rather than the server string.
                    signOff.Date = Common.convertDateToStandardFormat(getString(jsonObject, "Date"));
                    // The signature is looked up under tempSignoff by the last segment of "Path".
                    // "Path" is read twice, once for the search and once for the substring.
                    String filePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonObject, "Path").substring(getString(jsonObject, "Path").lastIndexOf("/") + 1);
                    // The target is Images/Signatures/SignatureThumbnail_<index> under the same
                    // job folder. The index is the signoff's position in the server array.
                    String fileOutputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + oVPSViewModel.JobNo + "/" + oVPSViewModel.ShortName + "/" + oVPSViewModel.JobID + "/Images/Signatures" + "/" + "SignatureThumbnail_" + _Loop;
                    if (FileUtil.isFileExist(filePath)) {
                        // The stored name carries ".png" and matches the copied file's base name.
                        // It is set only when the copy is attempted.
                        signOff.Image = "SignatureThumbnail_" + _Loop + ".png";
                        FileUtil.copyFile(filePath, fileOutputPath);
                    } else {
                        signOff.Image = "";
                    }
                    oVPSViewModel.SignOff.add(signOff);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4381 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4387 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

        return oVPSViewModel;
    }


    /**
     * This is the journey-form counterpart of the VPS builder. It has no comment section, and the
     * comment array passed in is not read. It never returns null, and a failure leaves a partially
     * filled model as above.
     */
    private RJPViewModel getRequiredRJPVMObject(JSONObject fObj , JSONArray jAryComments, JSONArray jAryfSignoff, MyJobs job) {
        Gson gson = new Gson();
        RJPViewModel oRJPViewModel = new RJPViewModel();
        try {
            oRJPViewModel.JobNo = getString(fObj,"JobNo");
            oRJPViewModel.ServiceTechnicianID = getString(fObj,"ServiceTechnicianID");
            oRJPViewModel.ServiceTechnician = getString(fObj,"ServiceTechnician");
            oRJPViewModel.Id = getString(fObj,"Id");
            oRJPViewModel.JobID = getString(fObj,"JobID");
            oRJPViewModel.CreatedBy = getString(fObj,"CreatedBy");
            oRJPViewModel.CreatedDate = getString(fObj,"CreatedDate");
            oRJPViewModel.ModifiedBy = getString(fObj,"ModifiedBy");
            oRJPViewModel.EquipmentID = getString(fObj,"EquipmentID");
            oRJPViewModel.ModelID = getString(fObj,"ModelID");
            oRJPViewModel.ModelOther = getString(fObj,"ModelOther");
            oRJPViewModel.ServiceSupervisorID = getString(fObj,"ServiceSupervisorID");
            oRJPViewModel.BranchID = getString(fObj,"BranchID");
            oRJPViewModel.SerialNumber = getString(fObj,"SerialNumber");
            oRJPViewModel.SMR = getString(fObj,"SMR");
            oRJPViewModel.EngineSerialNo = getString(fObj,"EngineSerialNo");
            oRJPViewModel.Customer = getString(fObj,"Customer");
            oRJPViewModel.Location = getString(fObj,"Location");
            oRJPViewModel.JourneyDate  = getString(fObj,"JourneyDate");
            oRJPViewModel.Facility  = getString(fObj,"Facility");

            oRJPViewModel.JourneyDescription  = getString(fObj,"JourneyDescription");
            oRJPViewModel.DriverName  = getString(fObj,"DriverName");
            oRJPViewModel.DriverContact  = getString(fObj,"DriverContact");
            oRJPViewModel.DriverExperience  = getString(fObj,"DriverExperience");
            oRJPViewModel.PassengerName  = getString(fObj,"PassengerName");
            oRJPViewModel.PassengerContact  = getString(fObj,"PassengerContact");
            oRJPViewModel.DriverFatigueRisk  = getString(fObj,"DriverFatigueRisk");
            oRJPViewModel.VehicleType  = getString(fObj,"VehicleType");
            oRJPViewModel.VehicleNumberPlate  = getString(fObj,"VehicleNumberPlate");
            oRJPViewModel.LastInspection  = getString(fObj,"LastInspection");
            oRJPViewModel.VehicleLoad  = getString(fObj,"VehicleLoad");
            oRJPViewModel.Distance  = getString(fObj,"Distance");
            oRJPViewModel.DriveTime  = getString(fObj,"DriveTime");
            oRJPViewModel.ExpectedDeparture  = getString(fObj,"ExpectedDeparture");
            oRJPViewModel.ExpectedArrival  = getString(fObj,"ExpectedArrival");
            oRJPViewModel.EscortStatus  = getString(fObj,"EscortStatus");

            oRJPViewModel.Route  = getString(fObj,"Route");
            oRJPViewModel.RoadConditions  = getString(fObj,"RoadConditions");
            oRJPViewModel.WeatherConditions  = getString(fObj,"WeatherConditions");
            oRJPViewModel.CommMethod  = getString(fObj,"CommMethod");
            oRJPViewModel.CommPerson  = getString(fObj,"CommPerson");
            oRJPViewModel.CommName  = getString(fObj,"CommName");
            oRJPViewModel.CommContact  = getString(fObj,"CommContact");
            oRJPViewModel.CommFrequency  = getString(fObj,"CommFrequency");
            oRJPViewModel.CommSpecifyOther  = getString(fObj,"CommSpecifyOther");
            oRJPViewModel.EqpSafety  = getString(fObj,"EqpSafety");
            oRJPViewModel.EqpSurvival  = getString(fObj,"EqpSurvival");
            oRJPViewModel.EqpOther  = getString(fObj,"EqpOther");
            oRJPViewModel.AccmdName  = getString(fObj,"AccmdName");
            oRJPViewModel.AccmdPerson  = getString(fObj,"AccmdPerson");
            oRJPViewModel.AccmdContact  = getString(fObj,"AccmdContact");
            oRJPViewModel.CustomerName  = getString(fObj,"CustomerName");
            oRJPViewModel.CustomerPerson  = getString(fObj,"CustomerPerson");
            oRJPViewModel.CustomerContact  = getString(fObj,"CustomerContact");

            oRJPViewModel.DLClass = getString(fObj,"DLClass");
            oRJPViewModel.DocumentsReviewed = getString(fObj,"DocumentsReviewed");
            oRJPViewModel.OccupiedSite = getString(fObj,"OccupiedSite");
            oRJPViewModel.WorkinIsolation = getString(fObj,"WorkinIsolation");
            oRJPViewModel.TrackingDevice = getString(fObj,"TrackingDevice");

            oRJPViewModel.StatusID  = getString(fObj,"StatusID");
            oRJPViewModel.FormId  = getString(fObj,"FormId");

            oRJPViewModel.StatusName  = getString(fObj,"StatusName");
            oRJPViewModel.DriverExperienceName  = getString(fObj,"DriverExperienceName");
            oRJPViewModel.VehicleTypeName  = getString(fObj,"VehicleTypeName");
            oRJPViewModel.VehicleLoadName  = getString(fObj,"VehicleLoadName");
            oRJPViewModel.DistanceName  = getString(fObj,"DistanceName");
            oRJPViewModel.DriveTimeName  = getString(fObj,"DriveTimeName");
            oRJPViewModel.EscortStatusName  = getString(fObj,"EscortStatusName");
            oRJPViewModel.RouteName  = getString(fObj,"RouteName");
            oRJPViewModel.RoadConditionsName  = getString(fObj,"RoadConditionsName");
            oRJPViewModel.WeatherConditionsName  = getString(fObj,"WeatherConditionsName");

            oRJPViewModel.DriveType  = getString(fObj,"DriveType");
            oRJPViewModel.DriveTypeName  = getString(fObj,"DriveTypeName");

            oRJPViewModel.EmergencyContact  = getString(fObj,"EmergencyContact");

            oRJPViewModel.ExpectedDepartureD = getString(fObj,"ExpectedDepartureD");
            oRJPViewModel.ExpectedArrivalD = getString(fObj,"ExpectedArrivalD");

            oRJPViewModel.VerifierName  = getString(fObj,"VerifierName");
            oRJPViewModel.KomAssistCallStatus  = getString(fObj,"KomAssistCallStatus");
            oRJPViewModel.KomAssistCallComment  = getString(fObj,"KomAssistCallComment");

            // As for VPS, these fields are taken from the job record rather than the form JSON.
            oRJPViewModel.Equipment = job.Equipment;
            oRJPViewModel.Model = job.Model;
            oRJPViewModel.Branch= job.Branch;
            oRJPViewModel.ServiceSupervisor = job.Supervisor;
            oRJPViewModel.ReportCompletedBy = job.BranchTechnicians;
            oRJPViewModel.CustomerAccount = job.CustomerAccount;
            oRJPViewModel.ContactName = job.ContactName;
            oRJPViewModel.ContactNumber = job.ContactNumber;
            oRJPViewModel.ContactEmail = job.ContactEmail;
            oRJPViewModel.Subject = job.Subject;
            oRJPViewModel.ModifiedDate = job.ModifiedDate;

            // ShortName follows the same rule as in the VPS builder and must be set before the
            // signoff paths are built. For example, "RJP-3" gives "RJP".
            oRJPViewModel.ShortName = job.Form_Id.split("-")[0].trim();
            oRJPViewModel.Online_ModifiedDate = job.ModifiedDate;

            JSONArray jAryeSignoff = new JSONArray();

            int _Loop;
            //Signoff
            for (_Loop = 0; _Loop < jAryfSignoff.length(); _Loop++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jAryfSignoff.getJSONObject(_Loop);
                    SignOff signOff = new SignOff();
                    signOff.Name = getString(jsonObject, "Name");
                    signOff.Position = getString(jsonObject, "Position");
                    signOff.Employer = getString(jsonObject, "Employer");
                    // Only journey-form signoffs carry Type.
                    signOff.Type = getString(jsonObject, "Type");
                    signOff.Date = Common.convertDateToStandardFormat(getString(jsonObject, "Date"));
                    String filePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonObject, "Path").substring(getString(jsonObject, "Path").lastIndexOf("/") + 1);
                    // The path layout matches the VPS signatures, so two forms with the same
                    // JobNo, ShortName and JobID would write to the same files.
                    String fileOutputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + oRJPViewModel.JobNo + "/" + oRJPViewModel.ShortName + "/" + oRJPViewModel.JobID + "/Images/Signatures" + "/" + "SignatureThumbnail_" + _Loop;
                    if (FileUtil.isFileExist(filePath)) {
                        signOff.Image = "SignatureThumbnail_" + _Loop + ".png";
                        FileUtil.copyFile(filePath, fileOutputPath);
                    } else {
                        signOff.Image = "";
                    }
                    oRJPViewModel.SignOff.add(signOff);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4535 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4542 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

        return oRJPViewModel;
    }
}
