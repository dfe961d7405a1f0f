package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.cusp.CUSPAttachmentsVM;
import com.lanmedex.sdp.Models.cusp.CUSPLoosePackingListVM;
import com.lanmedex.sdp.Models.cusp.CUSPPackingListVM;
import com.lanmedex.sdp.Models.cusp.CUSPTaskListPhotosVM;
import com.lanmedex.sdp.Models.cusp.CommentImageVM;
import com.lanmedex.sdp.Models.cusp.LOPTasksVM;
import com.lanmedex.sdp.Models.cusp.PDIFinalInspection;
import com.lanmedex.sdp.Models.cusp.SignOffVM;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every destination path is built from the output folder of syncUserId, and mContext is handed to
 * the downloader, so both are read on each inspection build.
 */
public class DownloadJobsAsyncTask{
    Context mContext;

    private String syncUserId;

    /**
     * Builds a PDIFinalInspection from one job's JSON plus its job-list entry. It copies
     * already-fetched temp images into this job's folder under the user's output folder and
     * downloads attachment images. Scalar fields and ShortName are filled first because every
     * destination path is built from JobNo, ShortName and JobID.
     */
    private PDIFinalInspection getRequiredPdiFinalInspectionObject( JSONObject jsonObject, JSONArray MachineListArray,JSONArray SignoffArray,MyJobs jobsModel) {
        String CoverPhoto = "";
        Gson gsonString = new Gson();

        // on failure the partially filled object is still returned
        PDIFinalInspection pdiFinalInspection = new PDIFinalInspection();
        try {
            pdiFinalInspection.JobID = getString(jsonObject,"JobID");
            pdiFinalInspection.FormId = getString(jsonObject,"FormId");
            pdiFinalInspection.JobListID = getString(jsonObject,"JobListID");
            pdiFinalInspection.CUSPJobListID = getString(jsonObject,"CUSPJobListID");
            pdiFinalInspection.JobNo = getString(jsonObject,"JobNo");
            pdiFinalInspection.JobNumber_ADPrev = getString(jsonObject,"JobNumber_ADPrev");
            pdiFinalInspection.AdHocJobNo = getString(jsonObject,"AdHocJobNo");
            pdiFinalInspection.PINChassis = getString(jsonObject,"PINChassis");
            pdiFinalInspection.PINChassis_AD = getString(jsonObject,"PINChassis_AD");
            pdiFinalInspection.PINChassis_ADPrev = getString(jsonObject,"PINChassis_ADPrev");
            pdiFinalInspection.AdhocPINChassis = getString(jsonObject,"AdhocPINChassis");
            pdiFinalInspection.StatusID = getString(jsonObject,"StatusID");
            pdiFinalInspection.ServiceTechnicianID = getString(jsonObject,"ServiceTechnicianID");
            pdiFinalInspection.ServiceSupervisorID = getString(jsonObject,"ServiceSupervisorID");
            pdiFinalInspection.Customer = getString(jsonObject,"Customer");
            pdiFinalInspection.Location = getString(jsonObject,"Location");
            pdiFinalInspection.Equipment = getString(jsonObject,"Equipment");
            pdiFinalInspection.EquipmentID = getString(jsonObject,"EquipmentID");
            pdiFinalInspection.Model = getString(jsonObject,"Model");
            pdiFinalInspection.ModelID = getString(jsonObject,"ModelID");
            pdiFinalInspection.ModelOther = getString(jsonObject,"ModelOther");
            pdiFinalInspection.SerialNumber = getString(jsonObject,"SerialNumber");
            pdiFinalInspection.SMR = getString(jsonObject,"SMR");
            pdiFinalInspection.EngineSerialNo = getString(jsonObject,"EngineSerialNo");
            pdiFinalInspection.BranchID = getString(jsonObject,"BranchID");
            pdiFinalInspection.InspectionDate = getString(jsonObject,"InspectionDate");
            pdiFinalInspection.CompletedBy = getString(jsonObject,"CompletedBy");
            pdiFinalInspection.SAPIVN = getString(jsonObject,"SAPIVN");
            pdiFinalInspection.StorageLocation = getString(jsonObject,"StorageLocation");
            pdiFinalInspection.StorageLocationID = getString(jsonObject,"StorageLocationID");
            pdiFinalInspection.StorageLocationName = getString(jsonObject,"StorageLocationName");

            pdiFinalInspection.CreatedBy = getString(jsonObject,"CreatedBy");
            pdiFinalInspection.ModifiedBy = getString(jsonObject,"ModifiedBy");

            // The anonymous TypeToken subclass carries the generic element type to Gson. A raw
            // ArrayList class would give map elements instead of CUSPAttachmentsVM. Attachments
            // must hold a list before the download loop below, because a null there makes size()
            // throw and the sign-off step is skipped.
            pdiFinalInspection.Attachments = gsonString.fromJson(getString(jsonObject,"Attachments"), new TypeToken<ArrayList<CUSPAttachmentsVM>>() {}.getType());

            pdiFinalInspection.GCE_LockablePanelsFunctional = getString(jsonObject,"GCE_LockablePanelsFunctional");
            pdiFinalInspection.GCE_TrackTensionOK = getString(jsonObject,"GCE_TrackTensionOK");
            pdiFinalInspection.GCE_WorkLightsOperational = getString(jsonObject,"GCE_WorkLightsOperational");
            pdiFinalInspection.GCE_BatteryTerminalsFrameSecure = getString(jsonObject,"GCE_BatteryTerminalsFrameSecure");
            pdiFinalInspection.GCE_BellyPlates =getString(jsonObject,"GCE_BellyPlates");
            pdiFinalInspection.GCE_GreasingPoints = getString(jsonObject,"GCE_GreasingPoints");
            pdiFinalInspection.GCE_CylindersFreeofLeaks = getString(jsonObject,"GCE_CylindersFreeofLeaks");
            pdiFinalInspection.GCE_BeltsTensionAdjusted = getString(jsonObject,"GCE_BeltsTensionAdjusted");
            pdiFinalInspection.GCE_PanelsInPlaceSecure = getString(jsonObject,"GCE_PanelsInPlaceSecure");
            pdiFinalInspection.GCE_BurstValvesFitted = getString(jsonObject,"GCE_BurstValvesFitted");
            pdiFinalInspection.GCE_EquipmentPinBush = getString(jsonObject,"GCE_EquipmentPinBush");
            pdiFinalInspection.GCE_AirConditionerFilters = getString(jsonObject,"GCE_AirConditionerFilters");
            pdiFinalInspection.GCE_EngineLeaksNoise = getString(jsonObject,"GCE_EngineLeaksNoise");
            pdiFinalInspection.GCE_BladeBucketRipperCondition = getString(jsonObject,"GCE_BladeBucketRipperCondition");
            pdiFinalInspection.GCE_EngineAirSystemCondition = getString(jsonObject,"GCE_EngineAirSystemCondition");
            pdiFinalInspection.GCE_EngineOilCoolantLeaks = getString(jsonObject,"GCE_EngineOilCoolantLeaks");
            pdiFinalInspection.GCE_GreaseSystemOperational =getString(jsonObject,"GCE_GreaseSystemOperational");
            pdiFinalInspection.GCE_EquipmentsFrameCracksFree = getString(jsonObject,"GCE_EquipmentsFrameCracksFree");
            pdiFinalInspection.GCE_EStopOperational = getString(jsonObject,"GCE_EStopOperational");
            pdiFinalInspection.GCE_UHFRadioAerialsAttached = getString(jsonObject,"GCE_UHFRadioAerialsAttached");
            pdiFinalInspection.GCE_KOMTRAXAerialWorking = getString(jsonObject,"GCE_KOMTRAXAerialWorking");
            pdiFinalInspection.GCE_TravelAlarmsOperational = getString(jsonObject,"GCE_TravelAlarmsOperational");
            pdiFinalInspection.GCE_RadiatorClean = getString(jsonObject,"GCE_RadiatorClean");
            pdiFinalInspection.GCI_AirConditionerOperational =getString(jsonObject,"GCI_AirConditionerOperational");
            pdiFinalInspection.GCI_ReverseCamOperational = getString(jsonObject,"GCI_ReverseCamOperational");
            pdiFinalInspection.GCI_ControlLeversOperational = getString(jsonObject,"GCI_ControlLeversOperational");
            pdiFinalInspection.GCI_DownloadsForVHMSPLMGE = getString(jsonObject,"GCI_DownloadsForVHMSPLMGE");
            pdiFinalInspection.GCI_CabinLightOperational =getString(jsonObject,"GCI_CabinLightOperational");
            pdiFinalInspection.GCI_MonitorGaugesOperational = getString(jsonObject,"GCI_MonitorGaugesOperational");
            pdiFinalInspection.GCI_QuickAlarmOperational = getString(jsonObject,"GCI_QuickAlarmOperational");
            pdiFinalInspection.GCI_WindowsFreeOfCracks = getString(jsonObject,"GCI_WindowsFreeOfCracks");
            pdiFinalInspection.LC_EngineOil = getString(jsonObject,"LC_EngineOil");
            pdiFinalInspection.LC_HydraulicOil = getString(jsonObject,"LC_HydraulicOil");
            pdiFinalInspection.LC_FinalDriveOil = getString(jsonObject,"LC_FinalDriveOil");
            pdiFinalInspection.LC_SwingOil = getString(jsonObject,"LC_SwingOil");
            pdiFinalInspection.LC_DamperOil =getString(jsonObject,"LC_DamperOil");
            pdiFinalInspection.LC_CoolantOil = getString(jsonObject,"LC_CoolantOil");
            pdiFinalInspection.LC_BatteryElectrolyte = getString(jsonObject,"LC_BatteryElectrolyte");
            pdiFinalInspection.LC_WasherBottle = getString(jsonObject,"LC_WasherBottle");
            pdiFinalInspection.LC_AdBlue = getString(jsonObject,"LC_AdBlue");
            pdiFinalInspection.SC_SeatBeltOperational = getString(jsonObject,"SC_SeatBeltOperational");
            pdiFinalInspection.SC_QuickHitchOperational =getString(jsonObject,"SC_QuickHitchOperational");
            pdiFinalInspection.SC_QuickHitchIDPlate = getString(jsonObject,"SC_QuickHitchIDPlate");
            pdiFinalInspection.SC_SteeringSystemOperational = getString(jsonObject,"SC_SteeringSystemOperational");
            pdiFinalInspection.SC_FireExtinguishOperational_Internal = getString(jsonObject,"SC_FireExtinguishOperational_Internal");
            pdiFinalInspection.SC_FireExtinguishOperational_External =getString(jsonObject,"SC_FireExtinguishOperational_External");
            pdiFinalInspection.SC_FireSuppressionSystemOperational = getString(jsonObject,"SC_FireSuppressionSystemOperational");
            pdiFinalInspection.SC_SWLStickersVisible = getString(jsonObject,"SC_SWLStickersVisible");
            pdiFinalInspection.SC_BatteryIsolatorOperational = getString(jsonObject,"SC_BatteryIsolatorOperational");
            pdiFinalInspection.SC_LiftChartReadable =getString(jsonObject,"SC_LiftChartReadable");
            pdiFinalInspection.SC_IMCExcavatorGNSS = getString(jsonObject,"SC_IMCExcavatorGNSS");
            pdiFinalInspection.SC_StepsHandrailsIntact = getString(jsonObject,"SC_StepsHandrailsIntact");
            pdiFinalInspection.SC_TagsInPlace = getString(jsonObject,"SC_TagsInPlace");
            pdiFinalInspection.SC_MonitorPanelOperational = getString(jsonObject,"SC_MonitorPanelOperational");
            pdiFinalInspection.SC_AccumulatorOperational =getString(jsonObject,"SC_AccumulatorOperational");
            pdiFinalInspection.SC_WarningDecals = getString(jsonObject,"SC_WarningDecals");
            pdiFinalInspection.SC_ROPSFOPSSecure = getString(jsonObject,"SC_ROPSFOPSSecure");
            pdiFinalInspection.SC_CheckSpiritLevel = getString(jsonObject,"SC_CheckSpiritLevel");
            pdiFinalInspection.SC_FuelSystemHosesTubes =getString(jsonObject,"SC_FuelSystemHosesTubes");
            pdiFinalInspection.SC_AlarmsOperational = getString(jsonObject,"SC_AlarmsOperational");
            pdiFinalInspection.SC_InstrumentPanelOperational = getString(jsonObject,"SC_InstrumentPanelOperational");
            pdiFinalInspection.SC_PPCLeverOperational = getString(jsonObject,"SC_PPCLeverOperational");
            pdiFinalInspection.SC_MirrorsOperational =getString(jsonObject,"SC_MirrorsOperational");
            pdiFinalInspection.SC_IMCExcavatorAntennas = getString(jsonObject,"SC_IMCExcavatorAntennas");
            pdiFinalInspection.SC_IMCExcavatorMonitor = getString(jsonObject,"SC_IMCExcavatorMonitor");
            pdiFinalInspection.FC_OriginalWorkScope = getString(jsonObject,"FC_OriginalWorkScope");
            pdiFinalInspection.FC_CheckVariations = getString(jsonObject,"FC_CheckVariations");
            pdiFinalInspection.FC_MachineRunning =getString(jsonObject,"FC_MachineRunning");
            pdiFinalInspection.FC_KOWACompleted = getString(jsonObject,"FC_KOWACompleted");
            pdiFinalInspection.FC_PaperWorkCompleted = getString(jsonObject,"FC_PaperWorkCompleted");
            pdiFinalInspection.FC_MachineWashed = getString(jsonObject,"FC_MachineWashed");
            pdiFinalInspection.FC_FieldServiceRequired = getString(jsonObject,"FC_FieldServiceRequired");
            pdiFinalInspection.FC_CabinClean = getString(jsonObject,"FC_CabinClean");
            pdiFinalInspection.FC_MonitorFaultsClear = getString(jsonObject,"FC_MonitorFaultsClear");
            pdiFinalInspection.FC_MechanicalFaultsCleared =getString(jsonObject,"FC_MechanicalFaultsCleared");
            pdiFinalInspection.FC_ElectricalFaultsCleared = getString(jsonObject,"FC_ElectricalFaultsCleared");
            pdiFinalInspection.P_QuickHitchPressuresSet = getString(jsonObject,"P_QuickHitchPressuresSet");
            pdiFinalInspection.P_MachineIDPhotoAttached = getString(jsonObject,"P_MachineIDPhotoAttached");
            pdiFinalInspection.P_UCPhotoAttached =getString(jsonObject,"P_UCPhotoAttached");
            pdiFinalInspection.P_MachinePhotosAttached = getString(jsonObject,"P_MachinePhotosAttached");
            pdiFinalInspection.P_MonitorPanelMain = getString(jsonObject,"P_MonitorPanelMain");
            pdiFinalInspection.P_MonitorPanelKomtrax = getString(jsonObject,"P_MonitorPanelKomtrax");


            pdiFinalInspection.PackingList = gsonString.fromJson(getString(jsonObject,"PackingList"), new TypeToken<ArrayList<CUSPPackingListVM>>() {}.getType());
            pdiFinalInspection.LOPTasks = gsonString.fromJson(getString(jsonObject,"LOPTasks"), new TypeToken<ArrayList<LOPTasksVM>>() {}.getType());

            pdiFinalInspection.InternalComments = getString(jsonObject,"InternalComments");

            pdiFinalInspection.LastPRPFPTExists = getString(jsonObject,"LastPRPFPTExists");
            pdiFinalInspection.CuspJobListEntryExists = getString(jsonObject,"CuspJobListEntryExists");
            pdiFinalInspection.isCaseNoChanged = getString(jsonObject,"isCaseNoChanged");
            pdiFinalInspection.JobNumber_AD = getString(jsonObject,"JobNumber_AD");
            pdiFinalInspection.username =getString(jsonObject,"username");
            pdiFinalInspection.password = getString(jsonObject,"password");
            pdiFinalInspection.TimeZone = getString(jsonObject,"TimeZone");

            pdiFinalInspection.isKMCUser = getString(jsonObject,"isKMCUser");

            {
                // Status, staff, branch, service type, subject and account come from the job-list
                // entry in jobsModel rather than from the JSON.
                pdiFinalInspection.StatusName = jobsModel.StatusName;
                pdiFinalInspection.ServiceTechnician = jobsModel.Technician;
                pdiFinalInspection.ServiceSupervisor = jobsModel.Supervisor;
                pdiFinalInspection.Branch = jobsModel.Branch;
                pdiFinalInspection.ServiceType = jobsModel.ServiceType;

                pdiFinalInspection.ServiceTypeID = jobsModel.ServiceTypeID;
                // ShortName is the text before the first "-" of Form_Id, trimmed, so "PDI -7"
                // gives "PDI". Without a "-" the whole trimmed value is used. A null Form_Id
                // throws here, and the outer catch then skips every image and sign-off step below.
                pdiFinalInspection.ShortName = jobsModel.Form_Id.split("-")[0].trim();

                pdiFinalInspection.Online_ModifiedDate = jobsModel.ModifiedDate;

                // Online_ModifiedDate and ModifiedDate start out equal, both taken from the
                // job-list entry, while CreatedDate below is still read from the JSON.
                pdiFinalInspection.ModifiedDate = jobsModel.ModifiedDate;
                pdiFinalInspection.CreatedDate = getString(jsonObject, "CreatedDate");

                pdiFinalInspection.Subject = jobsModel.Subject;
                pdiFinalInspection.CustomerAccount = jobsModel.CustomerAccount;
                pdiFinalInspection.IsPDIFinalInspection = jobsModel.IsPDIFinalInspection;

                pdiFinalInspection.LastPRPFPTExists = getString(jsonObject,"LastPRPFPTExists");
                pdiFinalInspection.CuspJobListEntryExists = getString(jsonObject,"CuspJobListEntryExists");

                //custom cover

                String imageTempCoverPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonObject, "CoverPhoto_Path").substring(getString(jsonObject, "CoverPhoto_Path").lastIndexOf("/") + 1);
                // JobNo, ShortName and JobID come from the job data, so this destination is
                // checked against the user's output folder before anything is written there.
                String destinCoverPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/CustomCover/" + "CustomCoverImage";

                // The cover is copied only when the temp file exists and the destination resolves
                // inside the output folder. Otherwise CoverPhoto stays empty and nothing is
                // written.
                if (FileUtil.isFileExist(imageTempCoverPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinCoverPath)) {
                    CoverPhoto = "CustomCoverImage.png";
                    FileUtil.copyFile(imageTempCoverPath, destinCoverPath);
                } else {
                    CoverPhoto = "";
                }
                pdiFinalInspection.CoverPhoto = CoverPhoto;
            }

            //TaskListPhotos
            {
                JSONArray jsonArray = new JSONArray();
                jsonArray = getJsonArray(jsonObject,"TaskListPhotos");
                // Each item has its own try, so one bad entry is logged and skipped while the rest
                // still load. The file index comes from the array position, so a skipped item
                // leaves a gap such as task_list_item_0 followed by task_list_item_2.
                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = new JSONObject();
                        json = jsonArray.getJSONObject(a);

                        CUSPTaskListPhotosVM TaskListPhotos = new CUSPTaskListPhotosVM();
                        TaskListPhotos.TaskListID = getString(json,"TaskListID");

                        // Only the last path segment is kept, and it is looked up in the local
                        // temp folder: "x/y/a.jpg" maps to tempImages/a.jpg. With no "/",
                        // lastIndexOf gives -1, so the whole value is used.
                        String imageTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(json, "Path").substring(getString(json, "Path").lastIndexOf("/") + 1);
                        // Destination names are fixed per position, so a later download for the
                        // same job writes to the same file name for the same index.
                        String destinPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/TaskListItems/" + "task_list_item_" + a;

                        if (FileUtil.isFileExist(imageTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath)) {
                            // A missing or rejected image keeps the item with an empty ImageName
                            // rather than dropping it.
                            TaskListPhotos.ImageName = "task_list_item_" + a + ".png";
                            FileUtil.copyFile(imageTempPath, destinPath);
                        } else {
                            TaskListPhotos.ImageName = "";
                        }
                        pdiFinalInspection.TaskListPhotos.add(TaskListPhotos);
                    }catch (Throwable ex){
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3436 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }
            //LoosePacking
            {
                JSONArray jsonArray = new JSONArray();
                jsonArray = getJsonArray(jsonObject,"LoosePackingList");
                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = new JSONObject();
                        json = jsonArray.getJSONObject(a);

                        CUSPLoosePackingListVM LoosePackingList = new CUSPLoosePackingListVM();
                        LoosePackingList.QuestionID = getString(json,"QuestionID");
                        LoosePackingList.Comment = getString(json,"Comment");

                        String imageTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(json, "Path").substring(getString(json, "Path").lastIndexOf("/") + 1);
                        String destinPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/LoosePackingItems/" + "hdn_img_source_" + a;

                        if (FileUtil.isFileExist(imageTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath)) {
                            LoosePackingList.ImageName = "hdn_img_source_" + a + ".png";
                            FileUtil.copyFile(imageTempPath, destinPath);
                        } else {
                            LoosePackingList.ImageName = "";
                        }

                        pdiFinalInspection.LoosePackingList.add(LoosePackingList);
                    }catch (Throwable ex){
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3466 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }
            //Photos
            {
                JSONArray jsonArray = new JSONArray();
                jsonArray = getJsonArray(jsonObject,"Photos");
                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = new JSONObject();
                        json = jsonArray.getJSONObject(a);

                        CommentImageVM Photos = new CommentImageVM();
                        Photos.QuestionID = getString(json,"QuestionID");
                        Photos.Category = getString(json,"Category");
                        Photos.Component = getString(json,"Component");
                        Photos.Comment = getString(json,"Comment");

                        ArrayList<String> imageName = new ArrayList<>();
                        JSONArray PathArr = new JSONArray();
                        PathArr = getJsonArray(json,"Path");

                        // Unlike the single-image sections, a path that is missing or rejected is
                        // simply left out of ImageName. The list can therefore be shorter than
                        // Path, and its file indexes may skip numbers, e.g.
                        // CommentsSection_0_Image_0 then CommentsSection_0_Image_2.
                        for (int b = 0; b < PathArr.length(); b++) {
                            String imageTempPath2 = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + PathArr.getString(b).substring(PathArr.getString(b).lastIndexOf("/") + 1);
                            String destinPath2 = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/Comment/" + "CommentsSection_" + a + "_Image_" + b;

                            if (FileUtil.isFileExist(imageTempPath2) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath2)) {
                                imageName.add("CommentsSection_" + a + "_Image_" + b + ".png");
                                FileUtil.copyFile(imageTempPath2, destinPath2);
                            }
                        }
                        Photos.ImageName = imageName;
                        // The photo entry is added even when none of its images were copied.
                        pdiFinalInspection.Photos.add(Photos);

                    }catch (Throwable ex){
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3500 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }


            // One downloader built from mContext serves every attachment of this job.
            DownloadFileOrImage downloadFileOrImage = new DownloadFileOrImage(mContext);
            //Download Attachment Images
            {
                // This runs after the scalar fields are set because the destination uses JobNo,
                // ShortName and JobID. Each image field is replaced by the local file name only
                // when the path check passes and the download reports success; otherwise it keeps
                // the server value.
                for(int i = 0; i< pdiFinalInspection.Attachments.size(); i++) {
                    CUSPAttachmentsVM obj = pdiFinalInspection.Attachments.get(i);
                    //AttachmentImage
                    if(obj.AttachmentImage != null && !obj.AttachmentImage.trim().isEmpty()) {
                        // The server value is appended as-is to the fixed storage host, so it is
                        // expected to begin with its own path separator.
                        String Url = "https://storage.example" + obj.AttachmentImage;
                        Log.d("TAG_DOWNLOAD_MY_JOB", "getRequiredJsonObject: url: "+ Url);
                        String destPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + "/" + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID+ "/images/" + "Attachments";
                        String fileName = "AttachmentImage_" + i;
                        // The folder check is evaluated first, so no download is attempted for a
                        // destination outside the output folder.
                        if(isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destPath) && downloadFileOrImage.downloadFile(Url,destPath, fileName)){
                            obj.AttachmentImage = fileName + ".png";
                        }
                    }

                    //SerialImage
                    if(obj.SerialImage != null && !obj.SerialImage.trim().isEmpty()) {
                        String Url = "https://storage.example" + obj.SerialImage;
                        Log.d("TAG_DOWNLOAD_MY_JOB", "getRequiredJsonObject: url: "+ Url);
                        String destPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + "/" + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID+ "/images/" + "Attachments";
                        String fileName = "SerialImage_" + i;
                        if(isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destPath) && downloadFileOrImage.downloadFile(Url,destPath, fileName)){
                            obj.SerialImage = fileName + ".png";
                        }
                    }
                }

            }


            //Signoff
            {
                // Sign-offs come from the separate SignoffArray argument, not from jsonObject. A
                // null array throws at length() and falls to the outer catch, leaving SignOff
                // without entries.
                JSONArray jsonArray = SignoffArray;

                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = jsonArray.getJSONObject(a);
                        SignOffVM signOff = new SignOffVM();
                        signOff.Name = getString(json,"Name");
                        signOff.Position = getString(json,"Position");
                        signOff.Employer = getString(json,"Employer");
                        // The sign-off date is normalised through Common before it is stored,
                        // unlike the other dates, which are stored as received.
                        signOff.Date = Common.convertDateToStandardFormat(getString(json,"Date"));

                        // Signature images are looked up in tempSignoff, not in tempImages like
                        // the other sections.
                        String imageTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff" + "/"+ getString(json, "Path").substring(getString(json, "Path").lastIndexOf("/") + 1);
                        String destinPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/Signatures/" + "SignatureThumbnail_" + a;

                        // As with the other images, the thumbnail is copied only when the temp
                        // file exists and the destination resolves inside the output folder;
                        // otherwise Image is empty but the sign-off is still kept.
                        if (FileUtil.isFileExist(imageTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath)) {
                            signOff.Image = "SignatureThumbnail_" + a + ".png";
                            FileUtil.copyFile(imageTempPath, destinPath);
                        } else {
                            signOff.Image = "";
                        }
                        pdiFinalInspection.SignOff.add(signOff);

                    } catch (Throwable ex) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3527 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }


            return pdiFinalInspection;
        } catch (Throwable ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3534 : " + ExceptionHandler.getExceptionString(ex));
            ex.printStackTrace();
        }
        return pdiFinalInspection;
    }

    /**
     * Returns true only when path, after resolving ".", ".." and symbolic links, is the base
     * folder itself or lies beneath it. An IOException while resolving counts as outside, so
     * callers skip the copy or download.
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            String base = new File(baseFolder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling with a shared prefix from passing. With base
            // "/data/out", "/data/outX/a" fails while "/data/out/a" passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }



}
