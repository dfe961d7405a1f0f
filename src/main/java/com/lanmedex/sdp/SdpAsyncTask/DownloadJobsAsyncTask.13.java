package com.lanmedex.sdp.SdpAsyncTask;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.cusp.CUSPLoosePackingListVM;
import com.lanmedex.sdp.Models.cusp.CUSPPackingListVM;
import com.lanmedex.sdp.Models.cusp.SignOffVM;
import com.lanmedex.sdp.Models.cusp.TransportBookingVM;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadJobsAsyncTask {

    /**
     * Names the user output folder that all copied images are written under, so it must be set
     * before a view model is built.
     */
    private String syncUserId;

    /*
     * Builds a transport booking view model from a JSON job record, together with
     * its sign-offs, packing lists and loose packing items, copying their images
     * into the user's output folder.
     */
    private TransportBookingVM getRequiredTransportBookingVMObject(JSONObject jsonObject, JSONArray questions, JSONArray answers, MyJobs job) {
        new Gson();
        // The view model is created before the try, so the method always returns an object, filled
        // only as far as processing got.
        TransportBookingVM transportBookingVM = new TransportBookingVM();
        try {
            // Each field is read by getString under the same key name; the order of these plain
            // copies does not matter.
            transportBookingVM.JobID = getString(jsonObject, "JobID");
            transportBookingVM.FormId = getString(jsonObject, "FormId");
            transportBookingVM.UpdateJob = getString(jsonObject, "UpdateJob");

            transportBookingVM.CUSPJobListID = getString(jsonObject, "CUSPJobListID");
            transportBookingVM.JobNo = getString(jsonObject, "JobNo");
            transportBookingVM.JobNumber_ADPrev = getString(jsonObject, "JobNumber_ADPrev");
            transportBookingVM.AdHocJobNo = getString(jsonObject, "AdHocJobNo");
            transportBookingVM.PINChassis = getString(jsonObject, "PINChassis");
            transportBookingVM.PINChassis_AD = getString(jsonObject, "PINChassis_AD");
            transportBookingVM.PINChassis_ADPrev = getString(jsonObject, "PINChassis_ADPrev");
            transportBookingVM.AdhocPINChassis = getString(jsonObject, "AdhocPINChassis");
            transportBookingVM.StatusID = getString(jsonObject, "StatusID");
            transportBookingVM.ServiceTechnicianID = getString(jsonObject, "ServiceTechnicianID");
            transportBookingVM.SalesAdminID = getString(jsonObject, "SalesAdminID");
            transportBookingVM.ToSalesAdmin_OneTwo = getString(jsonObject, "ToSalesAdmin_OneTwo");
            transportBookingVM.ToTransportSupplier_OneTwo = getString(jsonObject, "ToTransportSupplier_OneTwo");
            transportBookingVM.ServiceSupervisorID = getString(jsonObject, "ServiceSupervisorID");
            transportBookingVM.Customer = getString(jsonObject, "Customer");
            transportBookingVM.EquipmentID = getString(jsonObject, "EquipmentID");
            transportBookingVM.ModelID = getString(jsonObject, "ModelID");
            transportBookingVM.Equipment = getString(jsonObject, "Equipment");
            transportBookingVM.Model = getString(jsonObject, "Model");
            transportBookingVM.ModelOther = getString(jsonObject, "ModelOther");
            transportBookingVM.SerialNumber = getString(jsonObject, "SerialNumber");
            transportBookingVM.EngineSerialNo = getString(jsonObject, "EngineSerialNo");
            transportBookingVM.EngineModel = getString(jsonObject, "EngineModel");
            transportBookingVM.Order = getString(jsonObject, "Order");
            transportBookingVM.VIN = getString(jsonObject, "VIN");
            transportBookingVM.KMSAION = getString(jsonObject, "KMSAION");
            transportBookingVM.TransportCompany = getString(jsonObject, "TransportCompany");
            transportBookingVM.TransportEmail = getString(jsonObject, "TransportEmail");
            transportBookingVM.TransportName = getString(jsonObject, "TransportName");
            transportBookingVM.Requestor = getString(jsonObject, "Requestor");
            transportBookingVM.RequestedDate = getString(jsonObject, "RequestedDate");

            transportBookingVM.ETADate = getString(jsonObject, "ETADate");
            transportBookingVM.ETDDate = getString(jsonObject, "ETDDate");
            transportBookingVM.SAPQuotation = getString(jsonObject, "SAPQuotation");
            transportBookingVM.SalesOrder = getString(jsonObject, "SalesOrder");
            transportBookingVM.SAPPO = getString(jsonObject, "SAPPO");
            transportBookingVM.SAPMMD = getString(jsonObject, "SAPMMD");
            transportBookingVM.KeyBarrelNo = getString(jsonObject, "KeyBarrelNo");
            transportBookingVM.Technician = getString(jsonObject, "Technician");
            transportBookingVM.SAPIVN = getString(jsonObject, "SAPIVN");
            transportBookingVM.CreatedBy = getString(jsonObject, "CreatedBy");
            transportBookingVM.ModifiedBy = getString(jsonObject, "ModifiedBy");

            transportBookingVM.PU_LoadingPoint = getString(jsonObject, "PU_LoadingPoint");
            transportBookingVM.PU_Address = getString(jsonObject, "PU_Address");
            transportBookingVM.PU_KomatsuContactName = getString(jsonObject, "PU_KomatsuContactName");
            transportBookingVM.PU_KomatsuContactNo = getString(jsonObject, "PU_KomatsuContactNo");
            transportBookingVM.PU_SiteContactName = getString(jsonObject, "PU_SiteContactName");
            transportBookingVM.PU_SiteContactNo = getString(jsonObject, "PU_SiteContactNo");
            transportBookingVM.PU_RequiredDateTime = getString(jsonObject, "PU_RequiredDateTime");
            transportBookingVM.PU_Region = getString(jsonObject, "PU_Region");

            transportBookingVM.DD_UnloadingPoint = getString(jsonObject, "DD_UnloadingPoint");
            transportBookingVM.DD_Address = getString(jsonObject, "DD_Address");
            transportBookingVM.DD_KomatsuContactName = getString(jsonObject, "DD_KomatsuContactName");
            transportBookingVM.DD_KomatsuContactNo = getString(jsonObject, "DD_KomatsuContactNo");
            transportBookingVM.DD_SiteContactName = getString(jsonObject, "DD_SiteContactName");
            transportBookingVM.DD_SiteContactNo = getString(jsonObject, "DD_SiteContactNo");
            transportBookingVM.DD_RequiredDateTime = getString(jsonObject, "DD_RequiredDateTime");
            transportBookingVM.DD_Region = getString(jsonObject, "DD_Region");

            transportBookingVM.QuantityGoodsLoaded = getString(jsonObject, "QuantityGoodsLoaded");
            transportBookingVM.MachineSelfLoaded = getString(jsonObject, "MachineSelfLoaded");
            transportBookingVM.ItemsLoadedPositioned = getString(jsonObject, "ItemsLoadedPositioned");
            transportBookingVM.PackingQualityDamaged = getString(jsonObject, "PackingQualityDamaged");
            transportBookingVM.KDRC_Comments = getString(jsonObject, "KDRC_Comments");
            transportBookingVM.CheckedLoadMatch = getString(jsonObject, "CheckedLoadMatch");
            transportBookingVM.VehicleLoad = getString(jsonObject, "VehicleLoad");
            transportBookingVM.LoadsPacked = getString(jsonObject, "LoadsPacked");
            transportBookingVM.DriverCompliance = getString(jsonObject, "DriverCompliance");
            transportBookingVM.RCDC_Comments = getString(jsonObject, "RCDC_Comments");

            transportBookingVM.TransportPassage = getString(jsonObject, "TransportPassage");
            transportBookingVM.BusinessUnit = getString(jsonObject, "BusinessUnit");
            transportBookingVM.UserIDForTransportSupplierEmail = getString(jsonObject, "UserIDForTransportSupplierEmail");
            transportBookingVM.LastReceivingInspectionExists = getString(jsonObject, "LastReceivingInspectionExists");
            transportBookingVM.CuspJobListEntryExists = getString(jsonObject, "CuspJobListEntryExists");

            transportBookingVM.BranchID = getString(jsonObject, "BranchID");
            transportBookingVM.StatusName = getString(jsonObject, "StatusName");
            transportBookingVM.isCaseNoChanged = getString(jsonObject, "isCaseNoChanged");
            transportBookingVM.JobNumber_AD = getString(jsonObject, "JobNumber_AD");
            transportBookingVM.CreatedDate = getString(jsonObject, "CreatedDate");
            transportBookingVM.username = getString(jsonObject, "username");
            transportBookingVM.password = getString(jsonObject, "password");
            transportBookingVM.TimeZone = getString(jsonObject, "TimeZone");
            transportBookingVM.isKMCUser = getString(jsonObject, "isKMCUser");
            transportBookingVM.MachineAssembled = getString(jsonObject, "MachineAssembled");
            transportBookingVM.AfterHours = getString(jsonObject, "AfterHours");
            transportBookingVM.EstimateDoc = getString(jsonObject, "EstimateDoc");
            transportBookingVM.QuantityGoodsLoaded_Comment = getString(jsonObject, "QuantityGoodsLoaded_Comment");
            transportBookingVM.MachineSelfLoaded_Comment = getString(jsonObject, "MachineSelfLoaded_Comment");

            transportBookingVM.ItemsLoadedPositioned_Comment = getString(jsonObject, "ItemsLoadedPositioned_Comment");
            transportBookingVM.PackingQualityDamaged_Comment = getString(jsonObject, "PackingQualityDamaged_Comment");
            transportBookingVM.CheckedLoadMatch_Comment = getString(jsonObject, "CheckedLoadMatch_Comment");
            transportBookingVM.VehicleLoad_Comment = getString(jsonObject, "VehicleLoad_Comment");
            transportBookingVM.LoadsPacked_Comment = getString(jsonObject, "LoadsPacked_Comment");
            transportBookingVM.DriverCompliance_Comment = getString(jsonObject, "DriverCompliance_Comment");

            transportBookingVM.BusinessUnitName = getString(jsonObject, "BusinessUnitName");
            transportBookingVM.TransportPassageName = getString(jsonObject, "TransportPassageName");
            transportBookingVM.PU_RegionName = getString(jsonObject, "PU_RegionName");
            transportBookingVM.PU_LoadingPointName = getString(jsonObject, "PU_LoadingPointName");
            transportBookingVM.DD_RegionName = getString(jsonObject, "DD_RegionName");
            transportBookingVM.DD_UnloadingPointName = getString(jsonObject, "DD_UnloadingPointName");
            transportBookingVM.TransportCompanyName = getString(jsonObject, "TransportCompanyName");
            transportBookingVM.BusinessManagerID = getString(jsonObject, "BusinessManagerID");

            // From here on the values come from the job record rather than the JSON, so they
            // reflect the locally held job.
            transportBookingVM.Branch = job.Branch;
            transportBookingVM.SalesAdminName = job.SalesAdminName;
            transportBookingVM.BusinessManagerName = job.BusinessManagerName;
            transportBookingVM.ServiceSupervisor = job.Supervisor;
            transportBookingVM.ReportCompletedBy = job.BranchTechnicians;
            transportBookingVM.CustomerAccount = job.CustomerAccount;
            transportBookingVM.ContactName = job.ContactName;
            transportBookingVM.ContactNumber = job.ContactNumber;
            transportBookingVM.ContactEmail = job.ContactEmail;
            transportBookingVM.Subject = job.Subject;
            transportBookingVM.ModifiedDate = job.ModifiedDate;
            // ShortName is the part of job.Form_Id before the first "-", trimmed, so "TB - 7"
            // gives "TB" and a value with no "-" is used whole. It is part of every image folder
            // path below, so it must be set before the sign-off, packing list and loose item loops
            // run.
            transportBookingVM.ShortName = job.Form_Id.split("-")[0].trim();
            // Online_ModifiedDate is given the same job.ModifiedDate as ModifiedDate.
            transportBookingVM.Online_ModifiedDate = job.ModifiedDate;

            transportBookingVM.IsTransportBooking = job.IsTransportBooking;
            transportBookingVM.UnloadingPointBranchID = job.UnloadingPointBranchID;
            transportBookingVM.LastReceivingInspectionExists = getString(jsonObject, "LastReceivingInspectionExists");
            transportBookingVM.CuspJobListEntryExists = getString(jsonObject, "CuspJobListEntryExists");

            // Sign-offs: type "1" goes to the dispatch sign-off list, all others to the receiving carrier list
            JSONArray signoffs = answers;
            for (int i = 0; i < signoffs.length(); i++) {
                try {
                    JSONObject jsonObject1 = signoffs.getJSONObject(i);
                    SignOffVM signOffVM = new SignOffVM();
                    signOffVM.Name = getString(jsonObject1, "Name");
                    signOffVM.Position = getString(jsonObject1, "Position");
                    signOffVM.Employer = getString(jsonObject1, "Employer");
                    signOffVM.Signoff_Type = getString(jsonObject1, "Signoff_Type");
                    // The date is stored after Common.convertDateToStandardFormat, not as
                    // received.
                    signOffVM.Date = Common.convertDateToStandardFormat(getString(jsonObject1, "Date"));
                    // Only the file name after the last "/" of Path is kept and looked up in the
                    // temp sign-off folder. A Path with no "/" gives lastIndexOf -1, and +1 turns
                    // that into 0, so the whole string is used.
                    String tempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonObject1, "Path").substring(getString(jsonObject1, "Path").lastIndexOf("/") + 1);
                    // The output layout is <user output
                    // temp>/JobNo/ShortName/JobID/Images/Signatures/. The thumbnail index is the
                    // sign-off's position in answers, so a failed entry leaves a gap in the
                    // numbering.
                    String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + transportBookingVM.JobNo + "/"
                            + transportBookingVM.ShortName + "/"
                            + transportBookingVM.JobID + "/Images/Signatures/SignatureThumbnail_" + i;

                    // When the temp image is missing, the sign-off is still added with an empty
                    // Image and nothing is copied.
                    if (FileUtil.isFileExist(tempPath)) {
                        signOffVM.Image = "SignatureThumbnail_" + i + ".png";
                        FileUtil.copyFile(tempPath, destinationPath);
                    } else {
                        signOffVM.Image = "";
                    }

                    // Only a Signoff_Type of "1" counts as a dispatch sign-off. Every other value,
                    // including an empty one, goes to the receiving carrier list.
                    if (signOffVM.Signoff_Type.equalsIgnoreCase("1")) {
                        transportBookingVM.KomatsuDispatchSignoff.add(signOffVM);
                    } else {
                        transportBookingVM.ReceivingCarrierSignoff.add(signOffVM);
                    }
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4074 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            JSONArray packingList = getJsonArray(jsonObject, "PackingList");
            JSONArray packingListDetails = getJsonArray(jsonObject, "PackingListDetails");

            // Each packing list entry is joined with the first detail entry that has the same PackingListID
            int k;
            // Each packing list entry is added only if some detail row has the same PackingListID;
            // an entry with no match is left out. If several detail rows share an ID, only the
            // first is used because of the break.
            for (k = 0; k < packingList.length(); k++) {
                for (int i = 0; i < packingListDetails.length(); i++) {
                    try {
                        if (getString(packingList.getJSONObject(k), "PackingListID").equals(getString(packingListDetails.getJSONObject(i), "PackingListID"))) {
                            JSONObject obj = packingList.getJSONObject(k);
                            CUSPPackingListVM packingListVM = new CUSPPackingListVM();
                            packingListVM.PackingListID = getString(obj, "PackingListID");
                            packingListVM.PackingListCategory = getString(obj, "PackingListCategory");
                            packingListVM.IsChecked = getString(obj, "IsChecked");
                            packingListVM.Comment = getString(obj, "Comment");
                            packingListVM.PackingListItemStatus = getString(obj, "PackingListItemStatus");
                            JSONObject obj1 = packingListDetails.getJSONObject(i);
                            packingListVM.Description = getString(obj1, "Description");
                            packingListVM.Length = getString(packingListDetails.getJSONObject(i), "Length");
                            packingListVM.Width = getString(packingListDetails.getJSONObject(i), "Width");
                            packingListVM.Height = getString(packingListDetails.getJSONObject(i), "Height");
                            packingListVM.M3 = getString(packingListDetails.getJSONObject(i), "M3");
                            packingListVM.GW = getString(packingListDetails.getJSONObject(i), "GW");

                            // Packing list and loose item images are both looked up in the shared
                            // tempImages folder by bare file name, so two items with the same name
                            // resolve to the same temp file.
                            String tempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/"
                                    + getString(obj, "Path").substring(getString(obj, "Path").lastIndexOf("/") + 1);
                            String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                                    + transportBookingVM.JobNo + "/"
                                    + transportBookingVM.ShortName + "/"
                                    + transportBookingVM.JobID + "/Images/PackingListItems/packing_list_item_" + k;

                            // As with sign-offs, a missing temp image gives an empty Photo and no
                            // copy, but the entry is still added.
                            if (FileUtil.isFileExist(tempPath)) {
                                packingListVM.Photo = "packing_list_item_" + k + ".png";
                                FileUtil.copyFile(tempPath, destinationPath);
                            } else {
                                packingListVM.Photo = "";
                            }

                            transportBookingVM.PackingList.add(packingListVM);
                            break;
                        }
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4122 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }

            JSONArray loosePackingListArray = getJsonArray(jsonObject, "LoosePackingList");
            // Loose items do not need a matching detail row; every record that parses is added,
            // and its image is numbered by its index k in LoosePackingList.
            for (k = 0; k < loosePackingListArray.length(); k++) {
                try {
                    JSONObject jsonObject1 = loosePackingListArray.getJSONObject(k);
                    CUSPLoosePackingListVM loosePackingListVM = new CUSPLoosePackingListVM();
                    loosePackingListVM.QuestionID = getString(jsonObject1, "QuestionID");
                    loosePackingListVM.Comment = getString(jsonObject1, "Comment");
                    loosePackingListVM.LoosePackingListItem = getString(jsonObject1, "LoosePackingListItem");

                    String tempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/"
                            + getString(jsonObject1, "Path").substring(getString(jsonObject1, "Path").lastIndexOf("/") + 1);
                    String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + transportBookingVM.JobNo + "/"
                            + transportBookingVM.ShortName + "/"
                            + transportBookingVM.JobID + "/Images/LoosePackingItems/loose_item_" + k;

                    // A missing temp image gives an empty ImageName, and the item is still added.
                    if (FileUtil.isFileExist(tempPath)) {
                        loosePackingListVM.ImageName = "loose_item_" + k + ".png";
                        FileUtil.copyFile(tempPath, destinationPath);
                    } else {
                        loosePackingListVM.ImageName = "";
                    }

                    transportBookingVM.LoosePackingList.add(loosePackingListVM);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4155 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        } catch (Throwable ignored) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4162 : " + ExceptionHandler.getExceptionString(ignored));
            ignored.printStackTrace();
        }

        return transportBookingVM;
    }

}
