/*
 * Downloads one warranty TSI form from the warranty API and stores it as JSON under the sync
 * user's temporary IndividualTSI folder. downloadJobs requests the form by Form_Id and
 * ExternalJobID and continues only when the reply's status is 1. saveJobsToDevice then swaps the
 * job ids, copies technician and status data from the local job and lets getRequiredJsonObject
 * download photos and attachments named in the detail rows. Finally it writes the JSON, merges
 * audit entries and calls the completion callback. Both listeners must be set before downloadJobs,
 * since every outcome is reported through them.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.warrantytsi.TSISummary;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSIDetail;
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
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTSI {
    private Gson mGson;
    private ErrorListener mErrorListener;
    private OnTSIDownloadComplete mTSIDownloadComplete;
    private Context mContext;
    private DownloadFileOrImage mDownloadFileOrImage;
    private String TAG = DownloadTSI.class.getSimpleName();
    private String syncUserId;

    public DownloadTSI(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setTSIDownloadComplete(OnTSIDownloadComplete downloadComplete) {
        mTSIDownloadComplete = downloadComplete;
    }

    /**
     * Blocks until execute returns the body. A reply with any status other than 1 passes the
     * server's message as both error arguments.
     */
    public void downloadJobs(String url, MyJobs my) {
        try {
            String UserId = syncUserId;

            String itemURL = "https://warranty-api.example/api/Download/OfflineWarrantyFormData" + "?FormID=" + my.Form_Id + "&&ExternalJobID=" + my.ExternalJobID + "&&UserID=" + UserId  + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
            Log.d(TAG, "TSI downloadJobs: " + itemURL);

            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job" + "\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + itemURL + "\n\n");

            String response = new NetworkRequest(itemURL).execute();

            if (response != null) {
                // The TypeToken keeps the generic TSISummary type so Gson can build getData's
                // object.
                ResponseModel<TSISummary> sdpResponseModels = mGson.fromJson(response, new TypeToken<ResponseModel<TSISummary>>() {
                }.getType());
                if (sdpResponseModels.getStatus() == 1) {
                    saveJobsToDevice(sdpResponseModels.getData(), my);
                } else {
                    mErrorListener.onErrorOccurred(sdpResponseModels.getMessage(), sdpResponseModels.getMessage());
                }
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");
            }
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTSI:85 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTSI:88 : " + ExceptionHandler.getExceptionString(ex));
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(ex), ex.toString());
        }
    }


    /**
     * Moves the server's JobID into ExternalJobID and replaces it with the local one; id below
     * must be read after this swap. FormID "TI-123" splits into form name "TI" and external id
     * "123", giving base/IndividualTSI/123/TI/jobId. A FormID without "-" throws, and downloadJobs
     * reports the exception.
     */
    private void saveJobsToDevice(TSISummary model, MyJobs myJobs) throws Throwable {
        model.ExternalJobID = model.JobID;
        model.JobID = myJobs.JobID;
        String formName = model.FormID.split("-")[0].trim();
        String externalId = model.FormID.split("-")[1].trim();
        String id = model.JobID.trim();
        String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/";
        String jobFolder = within(baseFolder, baseFolder + externalId + "/" + formName + "/" + id);
        FileUtil.createDirectoriesInSDCard(jobFolder);

        // These fields come from the local job list and override any server values before
        // serialization.
        model.StatusName = myJobs.StatusName;
        model.ServiceTechnician = myJobs.Technician;
        model.Online_ModifiedDate = model.ModifiedDate;
        model.IsTSIRequired = myJobs.IsTSIRequired;
        model.Employee = myJobs.Technician;
        model.ServiceTechnician = myJobs.Technician;
        model.ServiceTechnicianID = myJobs.ServiceTechnicianID;
        model.ServiceSupervisor = myJobs.Supervisor;
        model.ServiceSupervisorID = myJobs.ServiceSupervisorID;

        String getRequiredJsonObject = getRequiredJsonObject(model);
        FileUtil.writeJsonFile(getRequiredJsonObject, within(baseFolder, jobFolder + "/" + id + ".txt"));

        // Audit entries are merged only when the server sent a list. The callback fires afterwards
        // either way.
        if (model.lstAuditTrail != null)
            addAuditTrail(externalId, id, model.lstAuditTrail);

        mTSIDownloadComplete.onDownloadComplete(myJobs);
    }


    public interface OnTSIDownloadComplete {
        public void onDownloadComplete(MyJobs my);
    }

    /**
     * Same containment check as in the stock machine download: canonical target equal to the base
     * or under base plus a separator, otherwise an IOException. The original path is returned.
     */
    private static String within(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!target.equals(basePath) && !target.startsWith(basePath + File.separator)) {
            throw new IOException("Path is outside of " + base + ": " + path);
        }
        return path;
    }

    /**
     * For photo rows, CheckResult holds the remote url and becomes the local name when the
     * download succeeds. For attachment rows, the file is saved under CheckResultDetails;
     * CheckResult is cleared on failure and left unchanged on success. Rows that are neither photo
     * nor attachment are left unchanged.
     */
    private String getRequiredJsonObject(TSISummary model) throws Throwable {
        if (model.lstTSIDetail != null) {
            int i = 0;
            String formName = model.FormID.split("-")[0].trim();
            String externalId = model.FormID.split("-")[1].trim();
            String id = model.JobID.trim();
            String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/";
            for (WarrantyTSIDetail listb : model.lstTSIDetail) {
                if (listb.IsPhoto) {
                    String imagePath = listb.CheckResult;
                    String filePath = within(baseFolder, baseFolder + externalId + "/" + formName + "/" + id + "/images");
                    // i counts every row, including non-photo rows, so a photo in the third row is
                    // saved as picture_SecondryID_2.
                    String fileName = "picture_" + listb.SecondryID + "_" + i;
                    within(filePath, filePath + "/" + fileName);
                    boolean isImageDownloaded = mDownloadFileOrImage.downloadFile(imagePath, filePath, fileName);
                    if (isImageDownloaded) {
                        listb.CheckResult = fileName + ".png";
                    }
                } else if (listb.IsAttachment) {
                    String filePath = listb.CheckResult;
                    String docPath = within(baseFolder, baseFolder + externalId + "/" + formName + "/" + id + "/doc");
                    String fileName = listb.CheckResultDetails;
                    within(docPath, docPath + "/" + fileName);
                    boolean isDownloaded = mDownloadFileOrImage.downloadFile(filePath, docPath, fileName);
                    if (!isDownloaded) {
                        listb.CheckResult = "";
                    }
                }
                i++;
            }
        }
        // Serializes the whole model, including when there are no detail rows.
        return mGson.toJson(model);
    }


    /**
     * Rebuilds the audit file in the folder for the external id. It reads from the temporary
     * folder first, then from the TSI output folder. Offline entries belonging to other jobs are
     * kept, and server entries are added only when their FormId starts with "TI" after trimming. A
     * failure, such as a null FormId, is logged and swallowed, and no file is written.
     */
    private void addAuditTrail(String externalId, String jobId, ArrayList<AuditTrail> audits) {
        JSONArray auditArray = new JSONArray();
        JSONArray existingArray = new JSONArray();

        try {
            JSONObject existingObject;
            String tempFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/";
            within(tempFolder, tempFolder + externalId + "/audittrail.txt");
            String outputFolder = SdCardFilePaths.getFolderPathOutputTSI(syncUserId);
            within(outputFolder, outputFolder + externalId + "/audittrail.txt");
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/" + externalId + "/audittrail.txt").exists()) {
                existingArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/" + externalId + "/", "audittrail.txt");
            } else if (new File(SdCardFilePaths.getFolderPathOutputTSI(syncUserId) + externalId + "/", "audittrail.txt").exists()) {
                existingArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(syncUserId) + externalId + "/", "audittrail.txt");
            }
            // Keep entries created offline that belong to other jobs
            int i;
            for (i = 0; i < existingArray.length(); i++) {
                existingObject = existingArray.getJSONObject(i);
                if ((Common.getString(existingObject, "New_Offline")).equalsIgnoreCase("true")) {
                    // Offline entries for this job are dropped, as are all entries not marked
                    // offline.
                    if (!Common.getString(existingObject, "JobID").equalsIgnoreCase(jobId)) {
                        auditArray.put(existingObject);
                    }
                }
            }

            for (i = 0; i < audits.size(); i++) {
                AuditTrail audit = new AuditTrail();
                audit = audits.get(i);
                JSONObject auditObject = new JSONObject();
                if (audit.FormId.trim().startsWith("TI")) {
                    auditObject.put("FormId", audit.FormId);
                    auditObject.put("JobID", audit.JobID);
                    auditObject.put("Activity", audit.Activity);
                    auditObject.put("PrimaryName", audit.PrimaryName);
                    auditObject.put("CreatedDate", audit.CreatedDate);
                    auditObject.put("Comment", audit.Comment);
                    auditObject.put("SecondaryName", audit.SecondaryName);
                    auditObject.put("PrimaryUserID", audit.PrimaryUserID);
                    auditObject.put("SecondaryUserID", audit.SecondaryUserID);
                    auditObject.put("PrimaryUserMobileNo", audit.PrimaryUserMobileNo);
                    auditObject.put("SecondaryUserMobileNo", audit.SecondaryUserMobileNo);
                    // Marked not offline, so the next download discards these entries and takes
                    // fresh server data.
                    auditObject.put("New_Offline", "false");
                    auditArray.put(auditObject);
                }
            }

            // Always written to the temporary folder, replacing whatever copy was read.
            FileUtil.writeJsonFile(auditArray.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/" + externalId + "/" + "audittrail.txt");

        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTSI:209 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

    }

}
