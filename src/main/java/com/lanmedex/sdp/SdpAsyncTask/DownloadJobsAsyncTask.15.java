package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.Downloader.WebRequest;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DeleteRequest;
import com.lanmedex.sdp.Models.MUIViewModel;
import com.lanmedex.sdp.Models.MUI_Comment;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.Roller;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.UploadJobResponce;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for the job download sync. They build MUI models from server data, find and recycle
 * local jobs the server no longer lists, and ask the server to remove the zips that were already
 * downloaded. syncUserId selects the per-user folders on the SD card.
 */
public class DownloadJobsAsyncTask {

    private enum Type {
        IMAGES, DOC, SIGNOFF
    }

    Context mContext;
    private JSONArray downloadedJobsZipList;
    private EndDownloadJobs endDownloadJobs;
    private String syncUserId;
    /**
     * Filled by getExtraLocalJobsList and read by deleteExtraLocalJobsList.
     */
    private ArrayList<MyJobs> mExtraLocalJobsList = new ArrayList<>();


    /**
     * Builds one MUIViewModel from a server record. Form fields come from muiJSONObject. Listing
     * data such as names, IDs and dates comes from the MyJobs entry. Any failure is logged, and
     * the model built so far is returned instead of an exception being thrown.
     */
    private MUIViewModel getRequiredMiningUndercarriageObject(JSONObject muiJSONObject,
                                                              JSONArray imagesArr,
                                                              JSONArray catvalues,
                                                              MyJobs jobs) {

        Gson gson = new Gson();
        MUIViewModel iMUIViewModel = new MUIViewModel();

        try {
            // Parsing the text again gives a separate object, so reads here never touch the
            // caller's instance.
            JSONObject obj = new JSONObject(muiJSONObject.toString());
            iMUIViewModel.FormId = getString(obj, "FormId");
            iMUIViewModel.JobNo = getString(obj, "JobNo");
            iMUIViewModel.EquipmentID = getString(obj, "EquipmentID");
            iMUIViewModel.ID = getString(obj, "ID");
            iMUIViewModel.JobID = getString(obj, "JobID");
            iMUIViewModel.BranchID = getString(obj, "BranchID");
            iMUIViewModel.CreatedBy = getString(obj, "CreatedBy");
            iMUIViewModel.CreatedDate = getString(obj, "CreatedDate");
            iMUIViewModel.InspectorsName = getString(obj, "InspectorsName");
            iMUIViewModel.MachineLocation = getString(obj, "MachineLocation");
            iMUIViewModel.InspectionDate = getString(obj, "InspectionDate");
            iMUIViewModel.TrackInspectionDue = getString(obj, "TrackInspectionDue");
            iMUIViewModel.Customer = getString(obj, "Customer");
            iMUIViewModel.CustomerContact = getString(obj, "CustomerContact");
            iMUIViewModel.ModelID = getString(obj, "ModelID");
            iMUIViewModel.SerialNumber = getString(obj, "SerialNumber");
            iMUIViewModel.FleetNo = getString(obj, "FleetNo");
            iMUIViewModel.Site = getString(obj, "Site");
            iMUIViewModel.SMRReading_Hours = getString(obj, "SMRReading_Hours");
            iMUIViewModel.TravelMeterReading_Hours = getString(obj, "TravelMeterReading_Hours");
            iMUIViewModel.Material = getString(obj, "Material");
            iMUIViewModel.TrackBrand = getString(obj, "TrackBrand");
            iMUIViewModel.TrackWidth = getString(obj, "TrackWidth");
            iMUIViewModel.SprocketsStateTimePeriod = getString(obj, "SprocketsStateTimePeriod");
            iMUIViewModel.SMRFitted_Hours = getString(obj, "SMRFitted_Hours");
            iMUIViewModel.DateFitted = getString(obj, "DateFitted");
            iMUIViewModel.BrandLHS = getString(obj, "BrandLHS");
            iMUIViewModel.BrandRHS = getString(obj, "BrandRHS");
            iMUIViewModel.SprocketComments = getString(obj, "SprocketComments");
            iMUIViewModel.CircularPitchX1ForwardOuterLHS_1 = getString(obj, "CircularPitchX1ForwardOuterLHS_1");
            iMUIViewModel.CircularPitchX1ForwardOuterLHS_2 = getString(obj, "CircularPitchX1ForwardOuterLHS_2");
            iMUIViewModel.CircularPitchX1ForwardOuterLHS_3 = getString(obj, "CircularPitchX1ForwardOuterLHS_3");
            iMUIViewModel.CircularPitchX1ForwardInnerLHS_1 = getString(obj, "CircularPitchX1ForwardInnerLHS_1");
            iMUIViewModel.CircularPitchX1ForwardInnerLHS_2 = getString(obj, "CircularPitchX1ForwardInnerLHS_2");
            iMUIViewModel.CircularPitchX1ForwardInnerLHS_3 = getString(obj, "CircularPitchX1ForwardInnerLHS_3");
            iMUIViewModel.CircularPitchX2ReverseOuterLHS_1 = getString(obj, "CircularPitchX2ReverseOuterLHS_1");
            iMUIViewModel.CircularPitchX2ReverseOuterLHS_2 = getString(obj, "CircularPitchX2ReverseOuterLHS_2");
            iMUIViewModel.CircularPitchX2ReverseOuterLHS_3 = getString(obj, "CircularPitchX2ReverseOuterLHS_3");
            iMUIViewModel.CircularPitchX2ReverseInnerLHS_1 = getString(obj, "CircularPitchX2ReverseInnerLHS_1");
            iMUIViewModel.CircularPitchX2ReverseInnerLHS_2 = getString(obj, "CircularPitchX2ReverseInnerLHS_2");
            iMUIViewModel.CircularPitchX2ReverseInnerLHS_3 = getString(obj, "CircularPitchX2ReverseInnerLHS_3");
            iMUIViewModel.CircularPitchX1ForwardOuterRHS_1 = getString(obj, "CircularPitchX1ForwardOuterRHS_1");
            iMUIViewModel.CircularPitchX1ForwardOuterRHS_2 = getString(obj, "CircularPitchX1ForwardOuterRHS_2");
            iMUIViewModel.CircularPitchX1ForwardOuterRHS_3 = getString(obj, "CircularPitchX1ForwardOuterRHS_3");
            iMUIViewModel.CircularPitchX1ForwardInnerRHS_1 = getString(obj, "CircularPitchX1ForwardInnerRHS_1");
            iMUIViewModel.CircularPitchX1ForwardInnerRHS_2 = getString(obj, "CircularPitchX1ForwardInnerRHS_2");
            iMUIViewModel.CircularPitchX1ForwardInnerRHS_3 = getString(obj, "CircularPitchX1ForwardInnerRHS_3");
            iMUIViewModel.CircularPitchX2ReverseOuterRHS_1 = getString(obj, "CircularPitchX2ReverseOuterRHS_1");
            iMUIViewModel.CircularPitchX2ReverseOuterRHS_2 = getString(obj, "CircularPitchX2ReverseOuterRHS_2");
            iMUIViewModel.CircularPitchX2ReverseOuterRHS_3 = getString(obj, "CircularPitchX2ReverseOuterRHS_3");
            iMUIViewModel.CircularPitchX2ReverseInnerRHS_1 = getString(obj, "CircularPitchX2ReverseInnerRHS_1");
            iMUIViewModel.CircularPitchX2ReverseInnerRHS_2 = getString(obj, "CircularPitchX2ReverseInnerRHS_2");
            iMUIViewModel.CircularPitchX2ReverseInnerRHS_3 = getString(obj, "CircularPitchX2ReverseInnerRHS_3");
            iMUIViewModel.TracksFitmentSMR_Hours = getString(obj, "TracksFitmentSMR_Hours");
            iMUIViewModel.DateFitted_Tracks = getString(obj, "DateFitted_Tracks");
            iMUIViewModel.TrackElongationLHSNo1 = getString(obj, "TrackElongationLHSNo1");
            iMUIViewModel.TrackElongationLHSNo2 = getString(obj, "TrackElongationLHSNo2");
            iMUIViewModel.TrackElongationLHSNo3 = getString(obj, "TrackElongationLHSNo3");
            iMUIViewModel.TrackElongationLHSNo4 = getString(obj, "TrackElongationLHSNo4");
            iMUIViewModel.TrackElongationRHSNo1 = getString(obj, "TrackElongationRHSNo1");
            iMUIViewModel.TrackElongationRHSNo2 = getString(obj, "TrackElongationRHSNo2");
            iMUIViewModel.TrackElongationRHSNo3 = getString(obj, "TrackElongationRHSNo3");
            iMUIViewModel.TrackElongationRHSNo4 = getString(obj, "TrackElongationRHSNo4");
            iMUIViewModel.TrackRollerPathLHS_1 = getString(obj, "TrackRollerPathLHS_1");
            iMUIViewModel.TrackRollerPathLHS_2 = getString(obj, "TrackRollerPathLHS_2");
            iMUIViewModel.TrackRollerPathLHS_3 = getString(obj, "TrackRollerPathLHS_3");
            iMUIViewModel.TrackRollerPathLHS_4 = getString(obj, "TrackRollerPathLHS_4");
            iMUIViewModel.TrackRollerPathRHS_1 = getString(obj, "TrackRollerPathRHS_1");
            iMUIViewModel.TrackRollerPathRHS_2 = getString(obj, "TrackRollerPathRHS_2");
            iMUIViewModel.TrackRollerPathRHS_3 = getString(obj, "TrackRollerPathRHS_3");
            iMUIViewModel.TrackRollerPathRHS_4 = getString(obj, "TrackRollerPathRHS_4");
            iMUIViewModel.TrackComments = getString(obj, "TrackComments");
            iMUIViewModel.RollerComments = getString(obj, "RollerComments");
            iMUIViewModel.IdlerFreeTravelLHS_Inner = getString(obj, "IdlerFreeTravelLHS_Inner");
            iMUIViewModel.IdlerFreeTravelLHS_Outer = getString(obj, "IdlerFreeTravelLHS_Outer");
            iMUIViewModel.IdlerFreeTravelRHS_Inner = getString(obj, "IdlerFreeTravelRHS_Inner");
            iMUIViewModel.IdlerFreeTravelRHS_Outer = getString(obj, "IdlerFreeTravelRHS_Outer");
            iMUIViewModel.IdlerFitmentLHS_Date = getString(obj, "IdlerFitmentLHS_Date");
            iMUIViewModel.IdlerFitmentLHS_SMRHours = getString(obj, "IdlerFitmentLHS_SMRHours");
            iMUIViewModel.IdlerFitmentLHS_Brand = getString(obj, "IdlerFitmentLHS_Brand");
            iMUIViewModel.IdlerFitmentRHS_Date = getString(obj, "IdlerFitmentRHS_Date");
            iMUIViewModel.IdlerFitmentRHS_SMRHours = getString(obj, "IdlerFitmentRHS_SMRHours");
            iMUIViewModel.IdlerFitmentRHS_Brand = getString(obj, "IdlerFitmentRHS_Brand");
            iMUIViewModel.SlewRingDeflectionFront_FrontM1 = getString(obj, "SlewRingDeflectionFront_FrontM1");
            iMUIViewModel.SlewRingDeflectionFront_FrontM2 = getString(obj, "SlewRingDeflectionFront_FrontM2");
            iMUIViewModel.SlewRingDeflectionRear_RearM1 = getString(obj, "SlewRingDeflectionRear_RearM1");
            iMUIViewModel.SlewRingDeflectionRear_RearM2 = getString(obj, "SlewRingDeflectionRear_RearM2");
            iMUIViewModel.IdlerFreeTravelandSlewRingComments = getString(obj, "IdlerFreeTravelandSlewRingComments");
            iMUIViewModel.PageStartCaseNo = getString(obj, "PageStartCaseNo");
            iMUIViewModel.RequireReplacementSlewRing = getString(obj, "RequireReplacementSlewRing");
            iMUIViewModel.StateTimePeriodSlewRing = getString(obj, "StateTimePeriodSlewRing");

            java.lang.reflect.Type Rollers = new TypeToken<ArrayList<Roller>>() {
            }.getType();

            // Unlike the getString helper, obj.getString throws when "Rollers" is missing. The
            // outer catch then skips every field after this point and the whole image loop, and
            // the partly filled model is still returned.
            iMUIViewModel.Rollers = gson.fromJson(obj.getString("Rollers"), Rollers);

            iMUIViewModel.StatusID = getString(obj, "StatusID");
            iMUIViewModel.Model = getString(obj, "Model");
            iMUIViewModel.ModifiedBy = getString(obj, "ModifiedBy");
            iMUIViewModel.StatusName = jobs.StatusName;
            iMUIViewModel.ConnectionStatuswhenCreated = getString(obj, "ConnectionStatuswhenCreated");
            iMUIViewModel.Platform = getString(obj, "Platform");
            iMUIViewModel.Region = getString(obj, "Region");
            iMUIViewModel.OversizedSprocketsFitted = getString(obj, "OversizedSprocketsFitted");
            iMUIViewModel.OversizedSprocketsFittedYes_SMRFitted_Hours = getString(obj, "OversizedSprocketsFittedYes_SMRFitted_Hours");
            iMUIViewModel.OversizedSprocketsFittedYes_DateFitted = getString(obj, "OversizedSprocketsFittedYes_DateFitted");
            iMUIViewModel.SprocketLHS = getString(obj, "SprocketLHS");
            iMUIViewModel.SprocketRHS = getString(obj, "SprocketRHS");
            iMUIViewModel.SlewRing_FittmentDate = getString(obj, "SlewRing_FittmentDate");
            iMUIViewModel.SlewRing_FittmentSMR = getString(obj, "SlewRing_FittmentSMR");


            //New Keys
            iMUIViewModel.Equipment = jobs.Equipment;
            // This runs after Model was read from obj, so the job list's Model value wins.
            iMUIViewModel.Model = jobs.Model;
            iMUIViewModel.Branch = jobs.Branch;
            iMUIViewModel.ContactName = jobs.ContactName;
            iMUIViewModel.ModifiedDate = jobs.ModifiedDate;
            // ShortName is the part of Form_Id before the first "-", trimmed. For example, "MUI -
            // 7" gives "MUI". A Form_Id with no "-" is used whole. ShortName must be set before
            // the image loop, because it is part of the output folder path.
            iMUIViewModel.ShortName = jobs.Form_Id.split("-")[0].trim();
            iMUIViewModel.Online_ModifiedDate = jobs.ModifiedDate;
            iMUIViewModel.ServiceTechnicianID = jobs.ServiceTechnicianID;
            iMUIViewModel.ServiceTechnician = jobs.Technician;
            iMUIViewModel.ServiceSupervisorID = jobs.ServiceSupervisorID;
            iMUIViewModel.ServiceSupervisor = jobs.Supervisor;


            JSONArray imageUrlsArr = new JSONArray();

            for (int j = 0; j < imagesArr.length(); j++) {
                JSONObject imgObj = new JSONObject();

                // Each image gets its own try, so one bad entry is logged and skipped without
                // stopping the rest.
                try {
                    imgObj = imagesArr.getJSONObject(j);
                    MUI_Comment muiComment = new MUI_Comment();
                    muiComment.Question = getString(imgObj, "Question");
                    muiComment.Category = getString(imgObj, "Category");
                    muiComment.Text = getString(imgObj, "Text");

                    String imageUrl = getString(imgObj, "Base64Image");
                    String tempImageFolder = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/";
                    // Takes the text after the last "/". For example, "x/y/img3.png" gives
                    // "img3.png". When there is no "/", lastIndexOf returns -1, so the whole
                    // string is used.
                    String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    String sourceImagePath = tempImageFolder + imageFileName;
                    // The layout is output temp folder for the user, then
                    // JobNo/ShortName/JobID/Images/Comment/.
                    String folderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + iMUIViewModel.JobNo + "/" + iMUIViewModel.ShortName + "/" + iMUIViewModel.JobID + "/Images/Comment/";
                    // The loop index j keeps the output names unique within one job.
                    String outputImagePath = folderPath + "photo_" + j;

                    boolean fileExist = FileUtil.isFileExist(sourceImagePath);
                    // Base64Image is only set, and the file only copied, when the downloaded image
                    // exists in the temp folder.
                    if (fileExist) {
                        muiComment.Base64Image = "photo_" + j + ".png";
                        FileUtil.copyFile(sourceImagePath, outputImagePath);
                    }

                    // The comment is added whether or not its image file was found.
                    iMUIViewModel.Images.add(muiComment);

                } catch (Throwable tr) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4727" + " : " + ExceptionHandler.getExceptionString(tr));
                    tr.printStackTrace();
                }
            }


        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4734" + " : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return iMUIViewModel;
    }

    /**
     * Sends the names of the downloaded zips to the server as one JSON string, so the server can
     * delete them. The outcome is only logged, and nothing is retried.
     */
    private void deleteZipFromServer() {
        WebRequest jobsRequest = new WebRequest(mContext);

        DeleteRequest deleteRequest = new DeleteRequest();
        deleteRequest.JobsFolders = downloadedJobsZipList.toString();

        jobsRequest.execute(1, DefaultValues.URL_DeleteDownloadedFiles, UploadJobResponce[].class, deleteRequest,
                new Response.Listener<UploadJobResponce[]>() {

                    @Override
                    public void onResponse(UploadJobResponce[] response) {

                        Log.e("Response", response.toString());

                        try {
                            // A non-zero ID in the first entry counts as success. An empty
                            // response array throws here and lands in the catch below.
                            if (response[0].ID != 0) {
                                Log.i("TAG_DOWNLOAD_MY_JOB", "Succesfull Deleted Zip From Server : ");
                            } else {
                                Log.i("Exception : ", response[0].Message);
                            }
                        } catch (Exception e) {
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4755" + " : " + ExceptionHandler.getExceptionString(e));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4762" + " : " + ExceptionHandler.getExceptionString(error));
                        Log.e("error", error.toString());
                        if (error instanceof NoConnectionError) {

                        } else if (error instanceof ServerError) {


                        } else if (error instanceof NetworkError) {

                        } else if (error instanceof TimeoutError) {

                        }
                    }
                });

    }

    /**
     * Returns the value only when it is a JSONObject. A missing key, a JSON null, another type or
     * an error all give a fresh empty object, never null. Writes to that empty object do not reach
     * jsonObject.
     */
    private JSONObject getJsonObject(JSONObject jsonObject, String key) {

        try {
            if (jsonObject.has(key)) {
                Object value = jsonObject.get(key);
                if (value != null) {
                    if (value instanceof JSONObject) {
                        return (JSONObject) value;
                    }
                }
            }
        } catch (Throwable tr) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4787" + " : " + ExceptionHandler.getExceptionString(tr));
            tr.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * An index out of range or a non-object entry gives a fresh empty object instead of throwing,
     * so callers can go on reading keys.
     */
    private JSONObject getJsonObjectFromJsonArray(JSONArray jsonArray, int index) {

        try {
            return jsonArray.getJSONObject(index);

        } catch (Throwable tr) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4798" + " : " + ExceptionHandler.getExceptionString(tr));
            tr.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Rebuilds mExtraLocalJobsList with the local jobs whose JobNo, ignoring case, matches no
     * "JobNo" in the server array. Every call replaces the earlier result. The cost grows as local
     * count times server count.
     */
    private void getExtraLocalJobsList(ArrayList<MyJobs> localArrayList, JSONArray serverJSONArray) {
        boolean isExist = false;
        mExtraLocalJobsList = new ArrayList<>();
        for (int i = 0; i < localArrayList.size(); i++) {
            for (int j = 0; j < serverJSONArray.length(); j++) {
                String jobNoStr = getString(getJsonObjectFromJsonArray(serverJSONArray, j), "JobNo");
                if (localArrayList.get(i).JobNo.equalsIgnoreCase(jobNoStr)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Log.d("TAG_DOWNLOAD_MY_JOB", "getExtraLocalJobsList: list: " + localArrayList.get(i).toString());
                mExtraLocalJobsList.add(localArrayList.get(i));
            }
            // Reset for each local job. Without this, one match would mark every later job as
            // existing.
            isExist = false;
        }
        Log.d("TAG_DOWNLOAD_MY_JOB", "getExtraLocalJobsList: " + mExtraLocalJobsList.toString());
    }

    /**
     * Reconciles the extra local jobs with the jobs found on the SD card. An extra job is kept
     * when some SD card entry with the same JobNo, matched ignoring case, has a null or empty
     * Updated value. Otherwise its output folder is moved to the recycle area and it is left out
     * of the returned list. This reads mExtraLocalJobsList, so getExtraLocalJobsList must run
     * first.
     */
    private ArrayList<MyJobs> deleteExtraLocalJobsList(ArrayList<MyJobs> sdCardLocalJobs) {
        Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: MethodCall");
        if (mExtraLocalJobsList.size() > 0) {
            Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: mExtraLocalJobsList: " + mExtraLocalJobsList.toString());
            ArrayList<MyJobs> mArrKeepLocalJobsList = new ArrayList<>();
            ArrayList<String> mArrDeleteLocalJobs = new ArrayList<>();
            boolean isExist = false;
            for (int i = 0; i < mExtraLocalJobsList.size(); i++) {
                String localDeviceFolder = mExtraLocalJobsList.get(i).JobNo;
                for (int j = 0; j < sdCardLocalJobs.size(); j++) {
                    String sdCardDeviceFolder = sdCardLocalJobs.get(j).JobNo;
                    String localUpdateDate = sdCardLocalJobs.get(j).Updated != null ? sdCardLocalJobs.get(j).Updated : "";
                    if (localDeviceFolder.equalsIgnoreCase(sdCardDeviceFolder) && (localUpdateDate == null || localUpdateDate.equalsIgnoreCase(""))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // A JobNo lands here when no SD card entry matches it, too. The loop below
                    // only goes through SD card jobs, so such a JobNo causes no folder move.
                    mArrDeleteLocalJobs.add(localDeviceFolder);
                }
                // Reset for each extra job, for the same reason as in getExtraLocalJobsList.
                isExist = false;
            }

            if (mArrDeleteLocalJobs.size() > 0) {
                Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: extraJobsList: " + mArrDeleteLocalJobs.toString());

                for (int k = 0; k < sdCardLocalJobs.size(); k++) {
                    String jobNo = sdCardLocalJobs.get(k).JobNo;
                    boolean isDelete = false;

                    for (int l = 0; l < mArrDeleteLocalJobs.size(); l++) {
                        if (jobNo.equalsIgnoreCase(mArrDeleteLocalJobs.get(l))) {
                            isDelete = true;
                            break;
                        }
                    }

                    if (isDelete) {
                        String tempJobNo = sdCardLocalJobs.get(k).JobNo;

                        // The folder is moved to the recycle area, not deleted outright. The path
                        // is the user's output folder plus the JobNo.
                        String jobNoFolderOut = SdCardFilePaths.getFolderPathOutput(syncUserId) + tempJobNo;
                        FileUtil.moveToRecycle(jobNoFolderOut, tempJobNo);

                        Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: Deleted: " + tempJobNo);
                    } else {
                        mArrKeepLocalJobsList.add(sdCardLocalJobs.get(k));
                    }
                }
                // This is a new list holding only the kept jobs. When nothing was deleted, the
                // caller gets back the same list instance it passed in.
                return mArrKeepLocalJobsList;
            } else {
                return sdCardLocalJobs;
            }
        } else {
            return sdCardLocalJobs;
        }
    }

    /**
     * Callback the owner implements so it is told when the job download has ended.
     */
    public interface EndDownloadJobs {
        void endDownloadJobs();
    }

}
