package com.lanmedex.sdp.SdpAsyncTask;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.cusp.CUSPAttachmentsVM;
import com.lanmedex.sdp.Models.cusp.CUSPLoosePackingListVM;
import com.lanmedex.sdp.Models.cusp.CUSPPackingListVM;
import com.lanmedex.sdp.Models.cusp.CommentImageVM;
import com.lanmedex.sdp.Models.cusp.QuestionAnswersVM;
import com.lanmedex.sdp.Models.cusp.ReceivingInspectionVM;
import com.lanmedex.sdp.Models.cusp.SignOffVM;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns downloaded offline job JSON into view models and copies each job's downloaded images into
 * the per-user output folder.
 */
public class DownloadJobsAsyncTask {
    
    /**
     * Picks the per-user output folder through SdCardFilePaths.getFolderPathOutputTemp, so it must
     * be set before building any job, or images land under a path built from null.
     */
    private String syncUserId;

    /**
     * Builds a ReceivingInspectionVM from the offline JSON, takes display fields from the MyJobs
     * list entry and reads sign-offs from signOffArray. It never throws: failures are logged and a
     * partly filled object is returned.
     */
    private ReceivingInspectionVM getRequiredReceivingInspectionObject(JSONObject offline, JSONArray packingListDetailsArray, JSONArray signOffArray, MyJobs jobs) {
        Gson gson = new Gson();
        ReceivingInspectionVM offline_receivingInspection = new ReceivingInspectionVM();
        // Everything up to the sign-offs shares this outer try, so one failing field leaves every
        // later field unset. Fields assigned before the failure keep their values.
        try {
            offline_receivingInspection.JobID = getString(offline, "JobID");
            offline_receivingInspection.FormId = getString(offline, "FormId");
            offline_receivingInspection.CUSPJobListID = getString(offline, "CUSPJobListID");
            offline_receivingInspection.JobListID = getString(offline, "JobListID");
            offline_receivingInspection.AdHocJobNo = getString(offline, "AdHocJobNo");
            offline_receivingInspection.StatusID = getString(offline, "StatusID");
            offline_receivingInspection.ServiceTechnicianID = getString(offline, "ServiceTechnicianID");
            offline_receivingInspection.ServiceSupervisorID = getString(offline, "ServiceSupervisorID");
            offline_receivingInspection.Technician = getString(offline, "Technician");
            offline_receivingInspection.CreatedBy = getString(offline, "CreatedBy");
            offline_receivingInspection.ModifiedBy = getString(offline, "ModifiedBy");
            offline_receivingInspection.UpdateJob = getString(offline, "UpdateJob");
            offline_receivingInspection.JobNo = getString(offline, "JobNo");
            offline_receivingInspection.JobNumber_ADPrev = getString(offline, "JobNumber_ADPrev");
            offline_receivingInspection.PINChassis = getString(offline, "PINChassis");
            offline_receivingInspection.AdhocPINChassis = getString(offline, "AdhocPINChassis");
            offline_receivingInspection.PINChassis_AD = getString(offline, "PINChassis_AD");
            offline_receivingInspection.PINChassis_ADPrev = getString(offline, "PINChassis_ADPrev");
            offline_receivingInspection.Customer = getString(offline, "Customer");
            offline_receivingInspection.ReceivingLocation = getString(offline, "ReceivingLocation");
            offline_receivingInspection.StorageLocation = getString(offline, "StorageLocation");
            offline_receivingInspection.SerialNumber = getString(offline, "SerialNumber");
            offline_receivingInspection.Equipment = getString(offline, "Equipment");
            offline_receivingInspection.EquipmentID = getString(offline, "EquipmentID");
            offline_receivingInspection.Model = getString(offline, "Model");
            offline_receivingInspection.ModelID = getString(offline, "ModelID");
            offline_receivingInspection.ModelOther = getString(offline, "ModelOther");
            offline_receivingInspection.BranchID = getString(offline, "BranchID");
            offline_receivingInspection.SMR = getString(offline, "SMR");
            offline_receivingInspection.EngineSMR = getString(offline, "EngineSMR");
            offline_receivingInspection.EngineModel = getString(offline, "EngineModel");
            offline_receivingInspection.EngineSerialNo = getString(offline, "EngineSerialNo");
            offline_receivingInspection.InspectionDate = getString(offline, "InspectionDate");
            offline_receivingInspection.ETADate = getString(offline, "ETADate");
            offline_receivingInspection.SAPIVN = getString(offline, "SAPIVN");
            offline_receivingInspection.KeyBarrelNo = getString(offline, "KeyBarrelNo");
            offline_receivingInspection.KOMTRAXActivation = getString(offline, "KOMTRAXActivation");
            offline_receivingInspection.KOMTRAXActivation_Comments = getString(offline, "KOMTRAXActivation_Comments");
            // Attachments is held in the JSON as a string and parsed by Gson into a list. The
            // question sections below follow the same rule.
            offline_receivingInspection.Attachments =  gson.fromJson(getString(offline, "Attachments"), new TypeToken<ArrayList<CUSPAttachmentsVM>>() {
            }.getType());
        
            offline_receivingInspection.STDEquipmentFront = getString(offline, "STDEquipmentFront");
            offline_receivingInspection.STDEquipmentRear = getString(offline, "STDEquipmentRear");
            offline_receivingInspection.AttachmentFront = getString(offline, "AttachmentFront");
            offline_receivingInspection.AttachmentRear = getString(offline, "AttachmentRear");
            offline_receivingInspection.CabCanopy = getString(offline, "CabCanopy");
            offline_receivingInspection.EquipmentAndAttachment_Comments = getString(offline, "EquipmentAndAttachment_Comments");

            offline_receivingInspection.FuelTank = getString(offline, "FuelTank");
            offline_receivingInspection.BatteryElectrolyte = getString(offline, "BatteryElectrolyte");
            offline_receivingInspection.RadiatorCoolant = getString(offline, "RadiatorCoolant");
            offline_receivingInspection.PowerTrainOilPan = getString(offline, "PowerTrainOilPan");
            offline_receivingInspection.EngineOilPan = getString(offline, "EngineOilPan");
            offline_receivingInspection.DamperCase = getString(offline, "DamperCase");
            offline_receivingInspection.FinalDriveCases = getString(offline, "FinalDriveCases");
            offline_receivingInspection.TrackRollerIdlers = getString(offline, "TrackRollerIdlers");
            offline_receivingInspection.PivotBearinhOilLevel = getString(offline, "PivotBearinhOilLevel");
            offline_receivingInspection.MainClutchCase = getString(offline, "MainClutchCase");
            offline_receivingInspection.HydraulicTank = getString(offline, "HydraulicTank");
            offline_receivingInspection.SteeringClutchCase = getString(offline, "SteeringClutchCase");
            offline_receivingInspection.AdBlue = getString(offline, "AdBlue");
            offline_receivingInspection.FluidComparmentCheck_Comments = getString(offline, "FluidComparmentCheck_Comments");

            offline_receivingInspection.ServiceToolsSpareParts = getString(offline, "ServiceToolsSpareParts");
            offline_receivingInspection.OpsMaintenanceManual = getString(offline, "OpsMaintenanceManual");
            offline_receivingInspection.Accessory_Comments = getString(offline, "Accessory_Comments");

            offline_receivingInspection.InstructionPlates = getString(offline, "InstructionPlates");
            offline_receivingInspection.RustInkage = getString(offline, "RustInkage");
            offline_receivingInspection.BladeBucketFrame = getString(offline, "BladeBucketFrame");
            offline_receivingInspection.CylindersRodsPiping = getString(offline, "CylindersRodsPiping");
            offline_receivingInspection.TrackGroups = getString(offline, "TrackGroups");
            offline_receivingInspection.ElectricalPartsWiring = getString(offline, "ElectricalPartsWiring");
            offline_receivingInspection.Batteries = getString(offline, "Batteries");
            offline_receivingInspection.OperatorsSeat = getString(offline, "OperatorsSeat");
            offline_receivingInspection.OilFuelWaterLeakage = getString(offline, "OilFuelWaterLeakage");
            offline_receivingInspection.DamageCheckItems_Comments = getString(offline, "DamageCheckItems_Comments");
            offline_receivingInspection.General_Comments = getString(offline, "General_Comments");
        
            offline_receivingInspection.LastPRPFPTExists = getString(offline, "LastPRPFPTExists");
            offline_receivingInspection.CuspJobListEntryExists = getString(offline, "CuspJobListEntryExists");
            offline_receivingInspection.isCaseNoChanged = getString(offline, "isCaseNoChanged");
            offline_receivingInspection.JobNumber_AD = getString(offline, "JobNumber_AD");
            offline_receivingInspection.CreatedDate = getString(offline, "CreatedDate");
            offline_receivingInspection.username = getString(offline, "username");
            offline_receivingInspection.password = getString(offline, "password");
            offline_receivingInspection.TimeZone = getString(offline, "TimeZone");
            
            offline_receivingInspection.isKMCUser = getString(offline, "isKMCUser");
            offline_receivingInspection.SAPMMD = getString(offline, "SAPMMD");
            offline_receivingInspection.ReceivingLocationID = getString(offline, "ReceivingLocationID");
            offline_receivingInspection.ReceivingLocationName = getString(offline, "ReceivingLocationName");
            offline_receivingInspection.StorageLocationID = getString(offline, "StorageLocationID");
            offline_receivingInspection.StorageLocationName = getString(offline, "StorageLocationName");

            //filter the additional values from the my jobs object
            offline_receivingInspection.StatusName = jobs.StatusName;
            offline_receivingInspection.Branch = jobs.Branch;
            offline_receivingInspection.ServiceSupervisor = jobs.Supervisor;
            offline_receivingInspection.ServiceTechnician = jobs.Technician;
            offline_receivingInspection.Subject = jobs.Subject;
            offline_receivingInspection.ModifiedDate = jobs.ModifiedDate;
            // The form prefix is the part before the first hyphen, trimmed, for example "RI-0042"
            // gives "RI". It is set before any image step because every target image path is built
            // from JobNo, ShortName and JobID. A null Form_Id throws here and skips everything
            // after it.
            offline_receivingInspection.ShortName = jobs.Form_Id.split("-")[0].trim();
            // Online_ModifiedDate and ModifiedDate both come from the job list entry, not from the
            // offline JSON.
            offline_receivingInspection.Online_ModifiedDate = jobs.ModifiedDate;
            offline_receivingInspection.IsReceivingInspection = jobs.IsReceivingInspection;


            offline_receivingInspection.LastPRPFPTExists = getString(offline, "LastPRPFPTExists");
            offline_receivingInspection.CuspJobListEntryExists = getString(offline, "CuspJobListEntryExists");
            offline_receivingInspection.CustomerAccount = jobs.CustomerAccount;

            offline_receivingInspection.EquipmentAndAttachment = gson.fromJson(getString(offline, "EquipmentAndAttachment"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            offline_receivingInspection.FluidComparmentCheck = gson.fromJson(getString(offline, "FluidComparmentCheck"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            offline_receivingInspection.Accessory = gson.fromJson(getString(offline, "Accessory"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            offline_receivingInspection.DamageCheckItems = gson.fromJson(getString(offline, "DamageCheckItems"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            //********************************Packing List*********************************
            JSONArray packingList = new JSONArray();
            packingList = getJsonArray(offline,"PackingList");
            JSONArray packingListDetails = new JSONArray();
            packingListDetails = getJsonArray(offline,"PackingListDetails");
            // Each header is paired with the first detail that has the same PackingListID. A
            // header with no matching detail adds no entry, and headers are never merged.
            for (int i = 0; i < packingList.length(); i++) {
                for (int j = 0; j < packingListDetails.length(); j++) {
                    // A failure on one header and detail pair is logged and the inner loop moves
                    // on to the next detail. So a header whose first match failed can still pair
                    // with a later matching detail.
                    try {
                        // ****************************Packing List header details, if Item ID of
                        // both are same***************

                        if (getString(packingList.getJSONObject(i),"PackingListID").equals(getString(packingListDetails.getJSONObject(j),"PackingListID"))) {

                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1 = packingList.getJSONObject(i);

                            CUSPPackingListVM packingListVM = new CUSPPackingListVM();
                            packingListVM.PackingListID = getString(jsonObject1,"PackingListID");
                            packingListVM.PackingListCategory = getString(jsonObject1,"PackingListCategory");
                            packingListVM.IsChecked = getString(jsonObject1,"IsChecked");
                            packingListVM.Comment = getString(jsonObject1,"Comment");

                            // *************************************Packing list Line details*************

                            JSONObject jsonObject = new JSONObject();
                            jsonObject = packingListDetails.getJSONObject(j);

                            packingListVM.Description = getString(jsonObject,"Description");
                            packingListVM.Length = getString(packingListDetails.getJSONObject(j),"Length");
                            packingListVM.Width = getString(packingListDetails.getJSONObject(j),"Width");
                            packingListVM.Height = getString(packingListDetails.getJSONObject(j),"Height");
                            packingListVM.M3 = getString(packingListDetails.getJSONObject(j),"M3");
                            packingListVM.GW = getString(packingListDetails.getJSONObject(j),"GW");

                            // Only the file name after the last "/" of Path is kept, for example
                            // "x/y/p1.png" gives "p1.png". With no "/", lastIndexOf gives -1, so
                            // the whole string is used.
                            String downloadedPackingListItemImgTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonObject1,"Path").substring(getString(jsonObject1,"Path").lastIndexOf("/") + 1);
                            // The target name uses the header index i, so header 3 becomes
                            // packing_list_item_3. Names stay unique within a job only because i
                            // is unique.
                            String targetPackingListItemImgTempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/PackingListItems/packing_list_item_" + i;

                            // When the downloaded image is missing, Photo stays empty and the
                            // entry is still added without an image.
                            if (FileUtil.isFileExist(downloadedPackingListItemImgTempPath)) {
                                packingListVM.Photo = "packing_list_item_" + i + ".png";
                                FileUtil.copyFile(downloadedPackingListItemImgTempPath, targetPackingListItemImgTempPath);
                            } else {
                                packingListVM.Photo = "";

                            }

                            offline_receivingInspection.PackingList.add(packingListVM);
                            // only the first matching detail line is taken for a packing list entry
                            break;
                        }
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3741 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }

    //********************************Loose Packing List*********************************
            JSONArray loosePackingList = new JSONArray();
            JSONObject loosepackingListInner = new JSONObject();
            loosePackingList = getJsonArray(offline,"LoosePackingList");
            // Each loose item is handled on its own: a failing item is logged and left out, and
            // the rest are still added.
            for (int i = 0; i < loosePackingList.length(); i++) {
                try {
                    loosepackingListInner = loosePackingList.getJSONObject(i);

                    CUSPLoosePackingListVM loosepackingListVM = new CUSPLoosePackingListVM();
                    loosepackingListVM.QuestionID = getString(loosepackingListInner,"QuestionID");
                    loosepackingListVM.Comment = getString(loosepackingListInner,"Comment");

                    String downloadedLoosePackingListImgTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(loosepackingListInner,"Path").substring(getString(loosepackingListInner,"Path").lastIndexOf("/") + 1);
                    // The loose_item_ index is the position in LoosePackingList, so a skipped item
                    // leaves a gap in the numbering.
                    String targetLoosePackingListImgTempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/LoosePackingItems/loose_item_" + i;

                    if (FileUtil.isFileExist(downloadedLoosePackingListImgTempPath)) {
                        loosepackingListVM.ImageName = "loose_item_" + i + ".png";
                        FileUtil.copyFile(downloadedLoosePackingListImgTempPath, targetLoosePackingListImgTempPath);
                    } else {
                        loosepackingListVM.ImageName = "";
                    }


                    offline_receivingInspection.LoosePackingList.add(loosepackingListVM);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3772 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

    //*************************************Photos***********************************
            JSONArray photos = new JSONArray();
            JSONObject photosInner = new JSONObject();
            photos = getJsonArray(offline,"Photos");
            JSONArray questionImage = new JSONArray();
            // j, the position in Photos, is part of every image name below, so it has to stay the
            // array index and not a count of added entries.
            for (int j = 0; j < photos.length(); j++) {
                try {
                    photosInner = photos.getJSONObject(j);
                    CommentImageVM commentImageVM = new CommentImageVM();
                    commentImageVM.QuestionID = getString(photosInner,"QuestionID");
                    commentImageVM.Category = getString(photosInner,"Category");
                    commentImageVM.Component = getString(photosInner,"Component");

                    commentImageVM.Comment = getString(photosInner,"Comment");

                    // IDPlate is matched exactly, ignoring case. The other photo IDs are matched
                    // by substring and with case, so any ID containing "FrontLeft" counts as a
                    // photo. An ID that matches none of these falls into Comments.
                    if (commentImageVM.QuestionID.equalsIgnoreCase("IDPlate") ||
                            commentImageVM.QuestionID.contains("FrontLeft")
                                    || commentImageVM.QuestionID.contains("FrontRight")
                                    || commentImageVM.QuestionID.contains("RareRight")
                                    || commentImageVM.QuestionID.contains("RareLeft")
                                    || commentImageVM.QuestionID.contains("MonitorPanelMainScreen")
                                    || commentImageVM.QuestionID.contains("MonitorPanelKOMTRAX")) {
                        commentImageVM.Section = "Photos";
                    } else if(commentImageVM.QuestionID.equalsIgnoreCase("KomtraxActivation")){
                        commentImageVM.Section = "KomtraxActivation";
                    }else {
                        commentImageVM.Section = "Comments";
                    }

                    ArrayList<String> listImageName = new ArrayList<>();
                    questionImage = getJsonArray(photosInner,"Path");
                    // Path here is an array with one entry per image, unlike the single Path
                    // string of the other sections.
                    for (int i = 0; i < questionImage.length(); i++) {
                        String downloadedImageBitmapPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages" + "/" + questionImage.getString(i).substring(questionImage.getString(i).lastIndexOf("/") + 1);
                        String targetImageBitmapPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/Comment/quesImgThumbnail_" + j + "_Image_" + i;

                        // Missing images are skipped, not stored as empty strings, so ImageName
                        // can be shorter than Path. The names keep their original index, for
                        // example quesImgThumbnail_2_Image_0.png and
                        // quesImgThumbnail_2_Image_2.png when image 1 is missing.
                        if (FileUtil.isFileExist(downloadedImageBitmapPath)) {
                            listImageName.add("quesImgThumbnail_" + j + "_Image_" + i + ".png");
                            FileUtil.copyFile(downloadedImageBitmapPath, targetImageBitmapPath);
                        }
                    }

                    commentImageVM.ImageName = listImageName;
                    offline_receivingInspection.Photos.add(commentImageVM);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3822 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }


            //*************************************Signoff*********
            for (int i = 0; i < signOffArray.length(); i++) {
                try {
                    JSONObject jsonSign = new JSONObject();
                    jsonSign = signOffArray.getJSONObject(i);


                    SignOffVM signOffVM = new SignOffVM();
                    signOffVM.Name = getString(jsonSign,"Name");
                    signOffVM.Position = getString(jsonSign,"Position");
                    signOffVM.Employer = getString(jsonSign,"Employer");
                    // The date is normalised through Common.convertDateToStandardFormat before it
                    // is stored.
                    signOffVM.Date = Common.convertDateToStandardFormat(getString(jsonSign,"Date"));

                    // Signature images are looked up in tempSignoff, not in tempImages like the
                    // other sections.
                    String downloadedImageBitmapPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonSign,"Path").substring(getString(jsonSign,"Path").lastIndexOf("/") + 1);
                    String targetImageBitmapPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/Signatures/SignatureThumbnail_" + i;
                    if (FileUtil.isFileExist(downloadedImageBitmapPath)) {
                        signOffVM.Image = "SignatureThumbnail_" + i + ".png";
                        FileUtil.copyFile(downloadedImageBitmapPath, targetImageBitmapPath);
                    } else {
                        signOffVM.Image = "";
                    }

                    offline_receivingInspection.SignOff.add(signOffVM);

                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3850 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        }catch (Throwable e){
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3856 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            Log.d("TAG_DOWNLOAD_MY_JOB","getRequiredReceivingInspectionObject: "+ExceptionHandler.getExceptionString(e));
        }

        // The returned object may be partly filled if the outer try failed, so callers cannot
        // assume every section is present.
        return offline_receivingInspection;
    }}
