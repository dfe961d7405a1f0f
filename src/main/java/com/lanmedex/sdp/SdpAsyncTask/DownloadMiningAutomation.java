/*
 * Downloads the offline mining automation form data for one job and stores it in the user's temp
 * output folder. downloadJobs fetches a JSON response and checks its status. saveJobsToDevice then
 * swaps the server and local job ids, copies the assignment fields from the local job, downloads
 * the photos and attachments the form refers to, and writes the summary as JSON. After that it
 * merges the audit trail file and calls the completion listener. Both listeners are called without
 * null checks, so set them before calling downloadJobs.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.warrantytsi.MiningAutomationSummary;
import com.lanmedex.sdp.Models.warrantytsi.WarrantyTSIDetail;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMiningAutomation {
    private String TAG = DownloadMiningAutomation.class.getSimpleName();
    private Context mContext;
    private Gson mGson;
    private ErrorListener mErrorListener;
    private OnMiningAutomationDownloadComplete mMiningAutomationDownloadComplete;
    /**
     * Used both as the UserID query value and as the key for every per-user output folder.
     */
    private String syncUserId = "";

    public interface OnMiningAutomationDownloadComplete {
        /**
         * Called only after the summary file and audit trail have been written.
         */
        void onDownloadComplete(MyJobs mJobs);
    }

    private DownloadFileOrImage mDownloadFileOrImage;

    public DownloadMiningAutomation(Context context, String userId) {
        this.syncUserId = userId;
        mGson = new Gson();
        mContext = context;
        // One downloader is reused for every photo and attachment of the form.
        mDownloadFileOrImage = new DownloadFileOrImage(mContext);

    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setMiningAutomationDownloadComplete(OnMiningAutomationDownloadComplete listener) {
        mMiningAutomationDownloadComplete = listener;
    }

    public void downloadJobs(String UserId, MyJobs mJobs) {
        try {
            String FormId = mJobs.Form_Id;
            String ExternalJobID = mJobs.ExternalJobID;

            String Url = "https://mining-forms.example/api/Download/OfflineMiningAutomationFormData" + "?";
            Url += "FormID=" + FormId;
            Url += "&&ExternalJobID=" + ExternalJobID;
            Url += "&&UserID=" + syncUserId;
            Url += "&&TimeZoneOffset=" + Common.getTimeZoneOffset();
            // The time zone offset and current locale are sent so the server can return dates and
            // text for this device.
            Url += "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();

            Log.d(TAG, "Mining Automation downloadJobs: " + Url);

            NetworkRequest mNetworkRequest = new NetworkRequest(Url);
            String ServerResponse = mNetworkRequest.execute();
            if (ServerResponse != null) {
                // The anonymous TypeToken subclass keeps the generic argument, so the data field
                // is deserialized as a MiningAutomationSummary and not as a plain map.
                Type Type = new TypeToken<ResponseModel<MiningAutomationSummary>>() {
                }.getType();
                ResponseModel<MiningAutomationSummary> mResponseModel = mGson.fromJson(ServerResponse, Type);
                // A status of 1 means success. Any other status passes the server's message to the
                // listener as both the user text and the detail.
                if (mResponseModel.getStatus() == 1) {
                    saveJobsToDevice(mResponseModel.getData(), mJobs);
                } else {
                    mErrorListener.onErrorOccurred(mResponseModel.getMessage(), mResponseModel.getMessage());
                }
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");
            }
        } catch (SocketTimeoutException ste) {
            // Timeouts get their own message. Every other throwable, including those thrown from
            // saveJobsToDevice, is reported with its exception string.
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(ste));
        } catch (Throwable e) {
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    private void saveJobsToDevice(MiningAutomationSummary mMiningAutomationSummary, MyJobs mJobs) throws Throwable {
        // The server's job id becomes ExternalJobID, and the local job's id takes its place. This
        // must happen before the folder paths are built, because both methods below take mJobID
        // from JobID.
        mMiningAutomationSummary.ExternalJobID = mMiningAutomationSummary.JobID;
        mMiningAutomationSummary.JobID = mJobs.JobID;

        // FormID is split on "-"; "AB-42" gives form type "AB" and result id "42". A FormID
        // without "-" throws ArrayIndexOutOfBoundsException, which reaches the error listener.
        String mFormType = mMiningAutomationSummary.FormID.split("-")[0].trim();
        String mFormResultID = mMiningAutomationSummary.FormID.split("-")[1].trim();
        String mJobID = mMiningAutomationSummary.JobID.trim();

        // Each id becomes a folder name, so a value with a path separator, "." or ".." is rejected
        // before any folder is created.
        if (!isPlainName(mFormType) || !isPlainName(mFormResultID) || !isPlainName(mJobID)) {
            throw new IOException("Invalid form or job id: " + mMiningAutomationSummary.FormID + " / " + mJobID);
        }

        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                + "IndividualMiningAutomation/" + mFormResultID + "/" + mFormType + "/" + mJobID);

        // Assignment fields such as status, technician and supervisor come from the local job, not
        // from the server response.
        mMiningAutomationSummary.StatusName = mJobs.StatusName;
        mMiningAutomationSummary.ServiceTechnician = mJobs.Technician;
        mMiningAutomationSummary.Online_ModifiedDate = mMiningAutomationSummary.ModifiedDate;
        mMiningAutomationSummary.IsMiningAutomationRequired = mJobs.IsMiningAutomationRequired;
        mMiningAutomationSummary.Employee = mJobs.Technician;
        mMiningAutomationSummary.ServiceTechnician = mJobs.Technician;
        mMiningAutomationSummary.ServiceTechnicianID = mJobs.ServiceTechnicianID;
        mMiningAutomationSummary.ServiceSupervisor = mJobs.Supervisor;
        mMiningAutomationSummary.ServiceSupervisorID = mJobs.ServiceSupervisorID;

        // Files are downloaded inside getRequiredJsonObject before it serializes the summary, so
        // the written JSON already holds the updated CheckResult values.
        String mRequiredJsonObject = getRequiredJsonObject(mMiningAutomationSummary);

        FileUtil.writeJsonFile(mRequiredJsonObject, SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                + "IndividualMiningAutomation/" + mFormResultID + "/" + mFormType + "/" + mJobID + "/" + mJobID + ".txt");
        // The audit trail is merged only when the server sent a list.
        if (mMiningAutomationSummary.lstAuditTrail != null)
            addAuditTrail(mFormResultID, mJobID, mMiningAutomationSummary.lstAuditTrail);
        mMiningAutomationDownloadComplete.onDownloadComplete(mJobs);
    }


    private String getRequiredJsonObject(MiningAutomationSummary mMiningAutomationSummary) throws Throwable {
        String mInitialJsonString = "";

        // With no detail list, the summary is serialized without downloading anything.
        if (mMiningAutomationSummary.lstMiningAutomationDetail != null) {
            // These values match the folders built in saveJobsToDevice, because JobID was already
            // replaced there.
            String mFormType = mMiningAutomationSummary.FormID.split("-")[0].trim();
            String mFormResultID = mMiningAutomationSummary.FormID.split("-")[1].trim();
            String mJobID = mMiningAutomationSummary.JobID.trim();

            // Counts every detail, not only photos, so a photo that is the third detail is saved
            // with index 2.
            int SequemceNo = 0;
            for (WarrantyTSIDetail mDetail : mMiningAutomationSummary.lstMiningAutomationDetail) {
                String mUrl;
                String mPublicPath, mLocalPath;
                if (mDetail.IsPhoto) {
                    mUrl = mDetail.CheckResult;
                    mPublicPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                            "IndividualMiningAutomation/" + mFormResultID + "/" + mFormType + "/" + mJobID + "/images";
                    mLocalPath = "picture_" + mDetail.SecondryID + "_" + SequemceNo;
                    // On success CheckResult becomes the local name, such as "picture_7_2.png"; on
                    // failure it keeps the URL.
                    if (mDownloadFileOrImage.downloadFile(mUrl, mPublicPath, mLocalPath))
                        mDetail.CheckResult = mLocalPath + ".png";
                } else if (mDetail.IsAttachment) {
                    mUrl = mDetail.CheckResult;
                    mPublicPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                            "IndividualMiningAutomation/" + mFormResultID + "/" + mFormType + "/" + mJobID + "/doc";
                    // The attachment's file name comes from CheckResultDetails. On a successful
                    // download, CheckResult keeps its URL.
                    mLocalPath = mDetail.CheckResultDetails;
                    // A missing name, or one that resolves outside the doc folder such as "../x",
                    // skips the download, and CheckResult is cleared; a failed download also
                    // clears it.
                    if (mLocalPath == null || !isInsideFolder(mPublicPath, new File(mPublicPath, mLocalPath).getPath())
                            || !mDownloadFileOrImage.downloadFile(mUrl, mPublicPath, mLocalPath))
                        mDetail.CheckResult = "";
                }
                SequemceNo++;
            }
        }

        mInitialJsonString = mGson.toJson(mMiningAutomationSummary);
        return mInitialJsonString;
    }

    private static boolean isPlainName(String name) {
        // File.getName() equals the input only when it has no separator; for "a/b" it returns "b",
        // so the check fails.
        return new File(name).getName().equals(name) && !name.equals(".") && !name.equals("..");
    }

    private static boolean isInsideFolder(String baseFolder, String path) throws IOException {
        // Canonical paths resolve "..", so a name that climbs out of the folder no longer starts
        // with the base.
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Appending the separator stops a sibling such as "doc2" from matching "doc", and also
        // rejects the base folder itself.
        return target.startsWith(base + File.separator);
    }

    private void addAuditTrail(String sFormResultID, String sJobID, ArrayList<AuditTrail> lstAuditTrail) {
        JSONArray jsonArry = new JSONArray();
        JSONArray existArray = new JSONArray();
        try {
            // The existing trail is read from the temp folder first; the TSI output folder is used
            // only when the temp file is missing.
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                    + "IndividualMiningAutomation/" + sFormResultID + "/audittrail.txt").exists()) {
                existArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                        + "IndividualMiningAutomation/" + sFormResultID + "/", "audittrail.txt");
            } else if (new File(SdCardFilePaths.getFolderPathOutputTSI(syncUserId) + sFormResultID + "/", "audittrail.txt").exists()) {
                existArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTSI(syncUserId) + sFormResultID + "/", "audittrail.txt");
            }
            // keep offline entries that belong to other jobs
            for (int h = 0; h < existArray.length(); h++) {
                JSONObject meObject;
                meObject = existArray.getJSONObject(h);
                // The kept entries are offline entries that belong to other jobs. Offline entries
                // of this job and all server-sourced entries are replaced by the new list.
                if (Common.getString(meObject, "New_Offline").equalsIgnoreCase("true")
                        && !Common.getString(meObject, "JobID").equalsIgnoreCase(sJobID)) {
                    jsonArry.put(meObject);
                }
            }
            AuditTrail mAuditTrail;
            for (int i = 0; i < lstAuditTrail.size(); i++) {
                mAuditTrail = new AuditTrail();
                mAuditTrail = lstAuditTrail.get(i);
                JSONObject jObj = new JSONObject();
                // Only server entries whose FormId starts with "MR" are written.
                if (mAuditTrail.FormId.trim().startsWith("MR")) {
                    jObj.put("FormId", mAuditTrail.FormId);
                    jObj.put("JobID", mAuditTrail.JobID);
                    jObj.put("Activity", mAuditTrail.Activity);
                    jObj.put("PrimaryName", mAuditTrail.PrimaryName);
                    jObj.put("CreatedDate", mAuditTrail.CreatedDate);
                    jObj.put("Comment", mAuditTrail.Comment);
                    jObj.put("SecondaryName", mAuditTrail.SecondaryName);
                    jObj.put("PrimaryUserID", mAuditTrail.PrimaryUserID);
                    jObj.put("SecondaryUserID", mAuditTrail.SecondaryUserID);
                    jObj.put("PrimaryUserMobileNo", mAuditTrail.PrimaryUserMobileNo);
                    jObj.put("SecondaryUserMobileNo", mAuditTrail.SecondaryUserMobileNo);
                    // Marked as not offline, so a later merge replaces them instead of keeping
                    // them.
                    jObj.put("New_Offline", "false");
                    jsonArry.put(jObj);
                }
            }
            // The file is always written to the temp folder, even when the existing trail was read
            // from the TSI folder.
            FileUtil.writeJsonFile(jsonArry.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                    + "IndividualMiningAutomation/" + sFormResultID + "/audittrail.txt");
        } catch (Throwable throwable) {
            // Failures are only printed, so saveJobsToDevice still goes on to call the completion
            // listener.
            throwable.printStackTrace();
        }

    }

}
