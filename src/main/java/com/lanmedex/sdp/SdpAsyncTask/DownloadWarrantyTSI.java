/*
 * Downloads one job's warranty form data from the server, stores it as a JSON file on the device,
 * and then reports back through one of two callbacks. downloadJobs builds the request from the
 * job's form and external ids and waits for the string response. It reads a status-wrapped
 * envelope and, on success, passes the payload to saveJobsToDevice. saveJobsToDevice puts local
 * job fields onto the payload, downloads each photo and attachment item into the job folder, and
 * merges the audit trail into a form-level file. Both listeners must be set before downloadJobs
 * runs, because every path calls one of them without a null check.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSIDetail;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSISummary;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadWarrantyTSI {

    private String TAG = DownloadWarrantyTSI.class.getSimpleName();
    private String syncUserId;
    private Gson mGson;
    private Context mContext;
    /**
     * Shared helper that fetches photo and attachment files into the job's images and doc folders.
     */
    private DownloadFileOrImage mDownloadFileOrImage;
    private OnWarrantyTSIDownloadComplete mWarrantyTSIDownloadComplete;
    private ErrorListener mErrorListener;

    public DownloadWarrantyTSI(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setWarrantyTSIDownloadComplete(OnWarrantyTSIDownloadComplete warrantyTSIDownloadComplete) {
        mWarrantyTSIDownloadComplete = warrantyTSIDownloadComplete;
    }

    /**
     * The url argument is replaced by one built from myJobs.Form_Id, myJobs.ExternalJobID, the
     * sync user id, the time-zone offset and the current locale. The method reports exactly one of
     * two results: completion through saveJobsToDevice, or an error through mErrorListener.
     */
    public void downloadJobs(String url, final MyJobs myJobs) {
        try {
            String Userid = this.syncUserId;

            url = "https://api.example/api/Download/OfflineWarrantyFormData?FormID=" + myJobs.Form_Id +
                    "&&ExternalJobID=" + myJobs.ExternalJobID + "&&UserID=" + Userid +
                    "&&TimeZoneOffset=" + Common.getTimeZoneOffset() +"&&language="+ LocaleHandler.getInstance(mContext).getCurrentLocale();

            Log.d(TAG, "warranty downloadJobs: " + url);
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + url + "\n\n");
            // A null response is reported as a network connection failure, with a fixed technical
            // detail string.
            String response = new NetworkRequest(url).execute();
            if (response != null) {
                // The anonymous TypeToken subclass keeps the generic argument, so Gson turns Data
                // into a WarrantyTSISummary instead of a generic map.
                Type type = new TypeToken<ResponseModel<WarrantyTSISummary>>() {
                }.getType();
                ResponseModel<WarrantyTSISummary> responseModel = mGson.fromJson(response, type);
                // Only Status 1 counts as success; any other value sends the server's Message as
                // both the user text and the detail text.
                if (responseModel.getStatus() == 1) {
                    saveJobsToDevice(responseModel.getData(), myJobs);
                } else {
                    mErrorListener.onErrorOccurred(responseModel.getMessage(), responseModel.getMessage());
                }
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");
            }
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadWarrantyTSI:86 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadWarrantyTSI:89 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    /**
     * Throws instead of reporting errors itself, so every failure here reaches downloadJobs' catch
     * blocks and the completion callback is skipped.
     */
    private void saveJobsToDevice(WarrantyTSISummary myJobsResponseModels, MyJobs myJobs) throws Throwable {

        // The order matters: the server's JobID is first kept as ExternalJobID, and then the local
        // JobID replaces it, so the folders and file names use the local id.
        myJobsResponseModels.ExternalJobID = myJobsResponseModels.JobID;
        myJobsResponseModels.JobID = myJobs.JobID;
        // Only the first two dash-separated parts of FormID are used, in swapped order. For
        // example, FormID "AB-12" with JobID "7" gives the folder IndividualWarranty/12/AB/7. A
        // FormID without a dash throws ArrayIndexOutOfBoundsException.
        String folderId = myJobsResponseModels.FormID.split("-")[0].trim();
        String folderId1 = myJobsResponseModels.FormID.split("-")[1].trim();
        String folderId3 = myJobsResponseModels.JobID.trim();
        String warrantyFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/";
        // Canonical-path checks reject form or job ids whose segments, such as "..", would lead
        // outside the IndividualWarranty folder. Nothing is created or written when a check fails.
        if (!isWithinFolder(warrantyFolder, warrantyFolder + folderId1)
                || !isWithinFolder(warrantyFolder, warrantyFolder + folderId1 + "/" + folderId + "/" + folderId3)) {
            throw new IOException("Invalid form path: " + myJobsResponseModels.FormID);
        }
        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + folderId1 + "/" + folderId + "/" + folderId3);

        myJobsResponseModels.StatusName = myJobs.StatusName;
        myJobsResponseModels.ServiceTechnician = myJobs.Technician;
        myJobsResponseModels.ModifiedDate = myJobs.ModifiedDate;
        myJobsResponseModels.CreatedDate = myJobs.CreatedDate;
        // This copies the local ModifiedDate that was assigned two lines above, so the two
        // statements must stay in this order.
        myJobsResponseModels.Online_ModifiedDate = myJobsResponseModels.ModifiedDate;
        myJobsResponseModels.IsWarrantyRequired = myJobs.IsWarrantyRequired;
        myJobsResponseModels.Employee = myJobs.Technician;
        myJobsResponseModels.ServiceTechnician = myJobs.Technician;
        myJobsResponseModels.ServiceTechnicianID = myJobs.ServiceTechnicianID;
        myJobsResponseModels.ServiceSupervisor = myJobs.Supervisor;
        myJobsResponseModels.ServiceSupervisorID = myJobs.ServiceSupervisorID;

        // getRequiredJsonWarrantyObject runs first and rewrites the photo and attachment fields to
        // local file names, so the saved JSON points at the downloaded files. The output file is
        // <JobID>.txt inside the job folder.
        FileUtil.writeJsonFile(getRequiredJsonWarrantyObject(myJobsResponseModels), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + folderId1 + "/" + folderId + "/" + folderId3 + "/" + folderId3 + ".txt");

        // The audit trail is kept per form (folderId1), not per job, so several jobs of the same
        // form share one file.
        if (myJobsResponseModels.lstAuditTrail != null)
            addAuditTrail(folderId1, folderId3, myJobsResponseModels.lstAuditTrail);

        mWarrantyTSIDownloadComplete.onDownloadComplete(myJobs);
    }

    /**
     * Downloads the file behind each photo or attachment item and then serializes the whole
     * summary. The counter i advances for every item, not only photos, so the third item of a
     * list, if it is a photo with SecondryID 5, is saved as picture_5_2.
     */
    private String getRequiredJsonWarrantyObject(WarrantyTSISummary myJobsResponseModel) throws Throwable {
        if (myJobsResponseModel.lstWarrantyDetail != null) {
            int i = 0;
            String folderId = myJobsResponseModel.FormID.split("-")[0].trim();
            String folderId1 = myJobsResponseModel.FormID.split("-")[1].trim();
            String folderId3 = myJobsResponseModel.JobID.trim();
            for (WarrantyTSIDetail items : myJobsResponseModel.lstWarrantyDetail) {
                // For photos, CheckResult holds the source URL. On success it becomes the local
                // name with a .png suffix; on failure the URL is left unchanged.
                if (items.IsPhoto) {
                    String url = items.CheckResult;
                    String fileId = "picture_" + items.SecondryID + "_" + i;
                    String imagesFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + folderId1 + "/" + folderId + "/" + folderId3 + "/images";
                    if (isWithinFolder(imagesFolder, imagesFolder + "/" + fileId)
                            && mDownloadFileOrImage.downloadFile(url, imagesFolder, fileId)) {
                        items.CheckResult = fileId + ".png";
                    }
                } else if (items.IsAttachment) {
                    String url = items.CheckResult;
                    String fileId = items.CheckResultDetails;
                    String docFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + folderId1 + "/" + folderId + "/" + folderId3 + "/doc";
                    if (!isWithinFolder(docFolder, docFolder + "/" + fileId)
                            || !mDownloadFileOrImage.downloadFile(url, docFolder, fileId)) {
                        items.CheckResult = "";
                        items.CheckResultDetails = "";
                    }
                }
                i++;
            }
        }
        return mGson.toJson(myJobsResponseModel);
    }

    /**
     * Both paths are canonicalized, which resolves ".." and links. The base folder plus a
     * separator is used as the prefix, so /data/out/bc is not counted as inside /data/out/b. The
     * base folder itself counts as inside.
     */
    private static boolean isWithinFolder(String baseFolder, String path) throws IOException {
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Rebuilds the form's audittrail.txt in the temp folder. It reads the existing file from the
     * temp folder first, or else from the WarrantyTSI output folder. Errors are logged and
     * swallowed, so a failed merge does not stop the download from completing.
     */
    private void addAuditTrail(String formID, String jobId, ArrayList<AuditTrail> lst_AuditTrial) {

        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArrayDownloadedAudit = new JSONArray();

        try {
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + formID + "/" + "audittrail.txt").exists())
                jsonArrayDownloadedAudit = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + formID + "/", "audittrail.txt");
            else if (new File(SdCardFilePaths.getFolderPathOutputWarrantyTSI(syncUserId) + formID + "/", "audittrail.txt").exists())
                jsonArrayDownloadedAudit = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputWarrantyTSI(syncUserId) + formID + "/", "audittrail.txt");

            //get older audittrail other than job id
            for (int i = 0; i < jsonArrayDownloadedAudit.length(); i++) {
                JSONObject jsonObject = jsonArrayDownloadedAudit.getJSONObject(i);
                // Only locally created entries (New_Offline "true") from other jobs are kept;
                // entries for this job, and all earlier server entries, are dropped and replaced
                // below.
                if (Common.getString(jsonObject, "New_Offline").equalsIgnoreCase("true")) {
                    if (!Common.getString(jsonObject, "JobID").equalsIgnoreCase(jobId))
                        jsonArray.put(jsonObject);
                }
            }

            for (int j = 0; j < lst_AuditTrial.size(); j++) {
                AuditTrail auditTrail = new AuditTrail();
                auditTrail = lst_AuditTrial.get(j);
                JSONObject jsonObject = new JSONObject();
                // Server entries are added only when the trimmed FormId starts with "WT"; all
                // others are skipped.
                if (auditTrail.FormId.trim().startsWith("WT")) {
                    jsonObject.put("FormId", auditTrail.FormId);
                    jsonObject.put("JobID", auditTrail.JobID);
                    jsonObject.put("Activity", auditTrail.Activity);
                    jsonObject.put("PrimaryName", auditTrail.PrimaryName);
                    jsonObject.put("CreatedDate", auditTrail.CreatedDate);
                    jsonObject.put("Comment", auditTrail.Comment);
                    jsonObject.put("SecondaryName", auditTrail.SecondaryName);
                    jsonObject.put("PrimaryUserID", auditTrail.PrimaryUserID);
                    jsonObject.put("SecondaryUserID", auditTrail.SecondaryUserID);
                    jsonObject.put("PrimaryUserMobileNo", auditTrail.PrimaryUserMobileNo);
                    jsonObject.put("SecondaryUserMobileNo", auditTrail.SecondaryUserMobileNo);
                    // Tagging server entries "false" means the next merge discards them and takes
                    // a fresh copy from the server.
                    jsonObject.put("New_Offline", "false");
                    jsonArray.put(jsonObject);
                }
            }
            // The result is always written to the temp folder, even when the existing trail was
            // read from the WarrantyTSI folder.
            FileUtil.writeJsonFile(jsonArray.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/" + formID + "/" + "audittrail.txt");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadWarrantyTSI:213 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }

    /**
     * Callback that receives the same MyJobs object passed to downloadJobs, after its JSON file
     * has been written.
     */
    public interface OnWarrantyTSIDownloadComplete {
        /**
         * This method is called when download is complete
         */
        void onDownloadComplete(MyJobs myJobs);
    }
}
