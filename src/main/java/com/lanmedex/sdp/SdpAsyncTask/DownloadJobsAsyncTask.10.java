package com.lanmedex.sdp.SdpAsyncTask;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DozerPinsTemperature;
import com.lanmedex.sdp.Models.DozerTrackCheck;
import com.lanmedex.sdp.Models.ImageClass;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadJobsAsyncTask {
    private String syncUserId;

    /**
     * Builds a dozer track check from the downloaded form JSON and its job, copies the
     * downloaded photos into the job's output folder and clears the temp folder.
     */
    private DozerTrackCheck getRequiredJsonDozerObject(JSONObject object, JSONArray array, MyJobs jobs) {
        Gson gson = new Gson();
        DozerTrackCheck check = new DozerTrackCheck();
        try {
            check.ID = getString(object, "ID");
            check.JobID = getString(object, "JobID");
            // Only FormId is trimmed. The other string fields are stored as the JSON gives them.
            check.FormId = getString(object, "FormId").trim();
            // Fields copied from jobs come from the job list entry, not from the form JSON.
            // Status, contacts, IDs and ShortName follow the job, even if the form holds other
            // values.
            check.JobListID = jobs.JobListID;
            check.StatusID = jobs.StatusID;
            check.StatusName = jobs.StatusName;
            // Index 1 of the split needs a "-" in FormId; without one this throws and falls to the
            // catch below. For "A-12" the job number is "12".
            check.JobNo = getString(object, "FormId").split("-")[1].trim();
            check.AdHocJobNo = getString(object, "AdHocJobNo");
            check.isCaseNoChanged = getString(object, "isCaseNoChanged");
            check.JobNumber_AD = getString(object, "JobNumber_AD");
            check.ContactName = jobs.ContactName;
            check.ContactNumber = jobs.ContactNumber;
            check.ContactEmail = jobs.ContactEmail;
            check.EquipmentID = jobs.EquipmentID;
            check.Equipment = getString(object, "Equipment");
            check.Model = getString(object, "Model");
            check.ModelID = jobs.ModelID;
            // ModelOther is always cleared, whatever the downloaded form holds.
            check.ModelOther = "";
            check.ServiceTechnicianID = jobs.ServiceTechnicianID;
            check.ServiceSupervisorID = jobs.ServiceSupervisorID;
            check.ServiceTechnician = jobs.Technician;
            check.ServiceSupervisor = jobs.Supervisor;
            check.Branch = jobs.Branch;
            check.BranchID = jobs.BranchID;
            check.Customer = getString(object, "Customer");
            check.CustomerNo = getString(object, "CustomerNo");
            check.Location = getString(object, "Location");
            check.SerialNo = getString(object, "SerialNo");
            check.SMR = getString(object, "SMR");
            check.EngineSerialNo = getString(object, "EngineSerialNo");
            check.Subject = getString(object, "Subject");
            check.ServiceType = jobs.ServiceType;
            check.ServiceTypeID = jobs.ServiceTypeID;
            check.Report_Completed_By = getString(object, "Report_Completed_By");
            check.TimeSinceMachineWorked = getString(object, "TimeSinceMachineWorked");
            check.AmbientAirTemperature = getString(object, "AmbientAirTemperature");
            check.ServiceForm_OpenTime = getString(object, "FormStartDateTime");
            check.LHChain_EnterValues_Time = getString(object, "LHChain_EnterValues_DateTime");
            check.RHChain_EnterValues_Time = getString(object, "RHChain_EnterValues_DateTime");
            check.LHChain_Measurement_Time = getString(object, "LHChain_Measurement_Time");
            check.RHChain_Measurement_Time = getString(object, "RHChain_Measurement_Time");
            check.Region = getString(object, "Region");
            check.GroundCondition = getString(object, "GroundCondition");
            // The input is read as 12-hour US order with AM/PM, and the output keeps only
            // day/month/year.
            check.InspectionDate = Common.convertDateToProvidedFormat(getString(object, "InspectionDate"),
                    "MM/dd/yyyy hh:mm:ss aa", "dd/MM/yyyy");
            check.LH_ChainSerialNo = getString(object, "LH_ChainSerialNo");
            check.RH_ChainSerialNo = getString(object, "RH_ChainSerialNo");
            check.CaseDescription = getString(object, "CaseDescription");
            check.WorkArea = getString(object, "WorkArea");
            check.AmbientTemperature = getString(object, "AmbientTemperature");
            // The same source value is parsed twice: once for the date part and once for a 24-hour
            // time, joined by a space. A reading at 02:05:00 PM gives a time part of "14:05".
            check.MeasuredDateTime_LH = Common.convertDateToProvidedFormat(getString(object, "MeasuredDateTime_LH"),
                    "MM/dd/yyyy hh:mm:ss aa", "dd/MM/yyyy") + " " + Common.convertDateToProvidedFormat(getString(object,
                    "MeasuredDateTime_LH"), "MM/dd/yyyy hh:mm:ss aa", "HH:mm");
            check.HoursOnChain_LH = getString(object, "HoursOnChain_LH");
            check.MeasurementDateTime_RH = Common.convertDateToProvidedFormat(getString(object,
                    "MeasurementDateTime_RH"), "MM/dd/yyyy hh:mm:ss aa", "dd/MM/yyyy") + " "
                    + Common.convertDateToProvidedFormat(getString(object, "MeasurementDateTime_RH"),
                    "MM/dd/yyyy hh:mm:ss aa", "HH:mm");
            Log.d("TAG_DOWNLOAD_MY_JOB",
                    "getRequiredJsonDozerObject: MeasuredDateTime_LH: " + check.MeasuredDateTime_LH);
            Log.d("TAG_DOWNLOAD_MY_JOB",
                    "getRequiredJsonDozerObject: MeasurementDateTime_RH: " + check.MeasurementDateTime_RH);
            check.HoursOnChain_RH = getString(object, "HoursOnChain_RH");
            check.LinkPitch_R_LH_Measured = getString(object, "LinkPitch_R_LH_Measured");
            check.LinkPitch_R_LH_Measured_2 = getString(object, "LinkPitch_R_LH_Measured_2");
            check.LinkPitch_R_LH_Measured_3 = getString(object, "LinkPitch_R_LH_Measured_3");
            check.LinkPitch_R_LH_Measured_4 = getString(object, "LinkPitch_R_LH_Measured_4");
            check.LinkPitch_R_LH_RepairHistory = getString(object, "LinkPitch_R_LH_RepairHistory");
            check.LinkPitch_R_LH_SMR = getString(object, "LinkPitch_R_LH_SMR");
            check.LinkPitch_R_RH_Measured = getString(object, "LinkPitch_R_RH_Measured");
            check.LinkPitch_R_RH_Measured_2 = getString(object, "LinkPitch_R_RH_Measured_2");
            check.LinkPitch_R_RH_Measured_3 = getString(object, "LinkPitch_R_RH_Measured_3");
            check.LinkPitch_R_RH_Measured_4 = getString(object, "LinkPitch_R_RH_Measured_4");
            check.LinkPitch_R_RH_RepairHistory = getString(object, "LinkPitch_R_RH_RepairHistory");
            check.LinkPitch_R_RH_SMR = getString(object, "LinkPitch_R_RH_SMR");
            check.LinkPitch_M_LH_Measured = getString(object, "LinkPitch_M_LH_Measured");
            check.LinkPitch_M_LH_Measured_2 = getString(object, "LinkPitch_M_LH_Measured_2");
            check.LinkPitch_M_LH_Measured_3 = getString(object, "LinkPitch_M_LH_Measured_3");
            check.LinkPitch_M_LH_Measured_4 = getString(object, "LinkPitch_M_LH_Measured_4");
            check.LinkPitch_M_LH_RepairHistory = getString(object, "LinkPitch_M_LH_RepairHistory");
            check.LinkPitch_M_LH_SMR = getString(object, "LinkPitch_M_LH_SMR");
            check.LinkPitch_M_RH_Measured = getString(object, "LinkPitch_M_RH_Measured");
            check.LinkPitch_M_RH_Measured_2 = getString(object, "LinkPitch_M_RH_Measured_2");
            check.LinkPitch_M_RH_Measured_3 = getString(object, "LinkPitch_M_RH_Measured_3");
            check.LinkPitch_M_RH_Measured_4 = getString(object, "LinkPitch_M_RH_Measured_4");
            check.LinkPitch_M_RH_RepairHistory = getString(object, "LinkPitch_M_RH_RepairHistory");
            check.LinkPitch_M_RH_SMR = getString(object, "LinkPitch_M_RH_SMR");
            check.LinkPitch_R_LH_Worn = getString(object, "LinkPitch_R_LH_Worn");
            check.LinkPitch_R_LH_Worn_2 = getString(object, "LinkPitch_R_LH_Worn_2");
            check.LinkPitch_R_LH_Worn_3 = getString(object, "LinkPitch_R_LH_Worn_3");
            check.LinkPitch_R_LH_Worn_4 = getString(object, "LinkPitch_R_LH_Worn_4");
            check.LinkPitch_R_RH_Worn = getString(object, "LinkPitch_R_RH_Worn");
            check.LinkPitch_R_RH_Worn_2 = getString(object, "LinkPitch_R_RH_Worn_2");
            check.LinkPitch_R_RH_Worn_3 = getString(object, "LinkPitch_R_RH_Worn_3");
            check.LinkPitch_R_RH_Worn_4 = getString(object, "LinkPitch_R_RH_Worn_4");
            check.LinkPitch_M_LH_Worn = getString(object, "LinkPitch_M_LH_Worn");
            check.LinkPitch_M_LH_Worn_2 = getString(object, "LinkPitch_M_LH_Worn_2");
            check.LinkPitch_M_LH_Worn_3 = getString(object, "LinkPitch_M_LH_Worn_3");
            check.LinkPitch_M_LH_Worn_4 = getString(object, "LinkPitch_M_LH_Worn_4");
            check.LinkPitch_M_RH_Worn = getString(object, "LinkPitch_M_RH_Worn");
            check.LinkPitch_M_RH_Worn_2 = getString(object, "LinkPitch_M_RH_Worn_2");
            check.LinkPitch_M_RH_Worn_3 = getString(object, "LinkPitch_M_RH_Worn_3");
            check.LinkPitch_M_RH_Worn_4 = getString(object, "LinkPitch_M_RH_Worn_4");
            check.LH_Chain_Temp_Avg = getString(object, "LH_Chain_Temp_Avg");
            check.LH_Chain_Temp_Min = getString(object, "LH_Chain_Temp_Min");
            check.LH_Chain_Temp_Max = getString(object, "LH_Chain_Temp_Max");
            check.RH_Chain_Temp_Avg = getString(object, "RH_Chain_Temp_Avg");
            check.RH_Chain_Temp_Min = getString(object, "RH_Chain_Temp_Min");
            check.RH_Chain_Temp_Max = getString(object, "RH_Chain_Temp_Max");
            check.CreatedBy = getString(object, "CreatedBy");
            check.CreatedDate = getString(object, "CreatedDate");
            check.ModifiedBy = getString(object, "ModifiedBy");
            check.ModifiedDate = getString(object, "ModifiedDate");
            // Set to null before the parse at the end, so it stays null if anything in between
            // throws.
            check.DozerPinsTemperatures = null;
            check.ShortName = jobs.ShortName;
            check.Online_ModifiedDate = jobs.ModifiedDate;
            // The FormId parts pick the output folder. For "A-12" and JobID 7, photo 0 goes to
            // ".../12/A/7/Images/hdn_img_source_0".
            String formIdSuffix = check.FormId.split("-")[1].trim();
            String formIdPrefix = check.FormId.split("-")[0].trim();
            ArrayList<ImageClass> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                new JSONObject();
                ImageClass imageClass = new ImageClass();
                JSONObject jsonObject = array.getJSONObject(i);
                imageClass.FormId = check.FormId;
                imageClass.JobID = check.JobID;
                // Only the text after the last "/" of the downloaded Path is kept, so
                // "x/y/pic.png" is looked up as "tempImages/pic.png". A Path without "/" is used
                // whole, since lastIndexOf gives -1 and +1 makes it 0.
                String tempImagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/"
                        + getString(jsonObject, "Path").substring(getString(jsonObject, "Path").lastIndexOf("/") + 1);
                // The loop index i numbers the files, so image names follow the order of the
                // downloaded array, not QuestionID or CommentsID.
                String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + formIdSuffix
                        + "/" + formIdPrefix + "/" + imageClass.JobID + "/Images/"
                        + "hdn_img_source_" + i;
                if (FileUtil.isFileExist(tempImagePath)) {
                    imageClass.ImageName = "hdn_img_source_" + i + ".png";
                    FileUtil.copyFile(tempImagePath, destinationPath);
                } else {
                    imageClass.ImageName = "";
                }
                // Image is left empty. Only the copied file and ImageName stand for the photo.
                imageClass.Image = "";
                imageClass.CommentsID = getString(jsonObject, "CommentsID");
                imageClass.QuestionID = getString(jsonObject, "QuestionID");
                list.add(imageClass);
            }
            check.Photos = list;
            // getString throws if "DozerPinsTemperatures" is absent. The temp folder below is then
            // not deleted and Photos is already set.
            check.DozerPinsTemperatures = gson.fromJson(object.getString("DozerPinsTemperatures"),
                    new TypeToken<ArrayList<DozerPinsTemperature>>() {}.getType());
            // This runs only after every copy above has finished, because the copies read from the
            // temp files. If an earlier step throws, it is skipped and the temp files stay.
            FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + "temp"));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3208 : "
                    + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return check;
    }
}
