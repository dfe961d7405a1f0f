/*
 * Fetches one start-safe form from the sync service, downloads its photo and sign-off images, and
 * stores the rewritten form JSON plus a merged audit trail under the sync user's temp output
 * folder. downloadJobs builds the query, runs a NetworkRequest and parses the body with Gson.
 * saveJobsToDevice then fills gaps from the local MyJobs entry, checks each target path against
 * the base folder, swaps image URLs for local names and writes the file. Failures go to the
 * ErrorListener and success to OnDCStartSafeDownloadComplete, so both listeners must be set before
 * downloadJobs runs.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.dcStartSafe.DCStartSafe;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDCStartSafe {
    private final String TAG = DownloadDCStartSafe.class.getSimpleName();
    private String syncUserId;
    private ErrorListener mErrorListener;
    private final Gson mGson;
    private Context mContext;
    private OnDCStartSafeDownloadComplete onDCStartSafeDownloadComplete;
    /**
     * One downloader instance handles every photo and sign-off image for this form.
     */
    private DownloadFileOrImage mDownloadFileOrImage;

    /**
     * Called with the caller's own MyJobs entry once the form file and audit trail have been
     * written.
     */
    public interface OnDCStartSafeDownloadComplete {
        void onDownloadComplete(MyJobs myJobs);
    }

    public DownloadDCStartSafe(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        this.mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setDCStartSafeDownloadComplete(OnDCStartSafeDownloadComplete listener) {
        onDCStartSafeDownloadComplete = listener;
    }

    /**
     * A null response body is reported as a network failure and a socket timeout gets its own
     * message. Any other throwable, including one thrown while saving or by the completion
     * callback, reaches the error listener as a string.
     */
    public void downloadJobs(final MyJobs myJobs) {
        try {
            String loginUserName = syncUserId;
            // The query carries the form id, form type, sync user, time zone offset and current
            // locale.
            String path = "https://sync-service.example/api/sync?id=" + myJobs.ExternalFormId + "&&ft=" + myJobs.FormType +
                    "&&UserID=" + loginUserName + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() +
                    "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();

            Log.d(TAG, "DCStartSafe downloadJobs: " + path);

            NetworkRequest networkRequest = new NetworkRequest(path);
            String strServerResponse = networkRequest.execute();
            if (strServerResponse != null) {
                DCStartSafe mJobs = mGson.fromJson(strServerResponse, DCStartSafe.class);
                saveJobsToDevice(mJobs, myJobs);
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed),
                        "Server response is null");
            }
        } catch (SocketTimeoutException ste) {
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message),
                    ExceptionHandler.getExceptionString(ste));
        } catch (final Throwable throwable) {
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(throwable), throwable.toString());
        }
    }

    private void saveJobsToDevice(DCStartSafe mJobs, MyJobs myJobs) throws Throwable {

        // The server may send the short name as null, empty or the literal text "null"; each case
        // falls back to the local entry's short name.
        if (mJobs.shortName == null || mJobs.shortName.isEmpty() || mJobs.shortName.equalsIgnoreCase("null")) {
            mJobs.shortName = myJobs.ShortName;
        }

        String formType = myJobs.FormType;
        String jobNo = mJobs.summary.jobNumber;
        String externalId = mJobs.externalId;

        // Job number and external id come from the server response, so each path is checked to
        // resolve inside the base folder. For example, jobNo "../x" would resolve to a sibling of
        // IndividualDCStartSafe and raise an IOException before anything is written.
        String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualDCStartSafe";
        // The return value is unused; this call only rejects a job number that escapes the base
        // folder.
        requireInside(baseFolder, baseFolder + "/" + jobNo + "/");
        String jobFolder = requireInside(baseFolder, baseFolder + "/" + jobNo + "/" + formType + "/" + externalId);
        String jobFile = requireInside(baseFolder, jobFolder + "/" + externalId + ".txt");

        FileUtil.createDirectoriesInSDCard(jobFolder);


        // Status and branch are taken from the local job list entry, and the server's modified
        // date is kept as the online modified date.
        mJobs.statusName = myJobs.StatusName;
        mJobs.summary.branchName = myJobs.Branch;
        mJobs.onlineModifiedDate = mJobs.modifiedDate;


        // Images are downloaded and their URLs rewritten before serialising, so the stored JSON
        // points at local file names.
        String response = getRequiredJsonObject(mJobs);
        FileUtil.writeJsonFile(response, jobFile);

        // The audit trail file is only rebuilt when the server sent audit trails.
        if (mJobs.AuditTrails != null) {
            addAuditTrail(jobNo, externalId, mJobs.AuditTrails, myJobs.ShortName, myJobs.FormType);
        }
        onDCStartSafeDownloadComplete.onDownloadComplete(myJobs);
    }

    /**
     * Builds the image folder from the form's own formType, job number and external id, saves each
     * image into its photos subfolder and returns the updated form as JSON.
     */
    private String getRequiredJsonObject(DCStartSafe mJob) throws Throwable {
        if (mJob != null) {
            String formType = mJob.formType;
            String jobNo = mJob.summary.jobNumber;
            String externalId = mJob.externalId;

            if (mJob.photos != null) {
                // The counter advances for every entry, including null or empty ones, so a name
                // reflects list position: the third photo is saved as "3_".
                int imageCount = 0;
                for (DCStartSafe.Photo photo : mJob.photos) {
                    imageCount++;
                    if (photo != null && photo.url != null && !photo.url.isEmpty()) {
                        String urlImage = "https://media-storage.example" + photo.url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + urlImage);
                        String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName();
                        String path = requireInside(baseFolder, baseFolder + "/" + jobNo + "/" + formType + "/" + externalId + "/photos");

                        String folderName = imageCount + "_";
                        if (mDownloadFileOrImage.downloadFile(urlImage, path, folderName)) {
                            // On success the URL is replaced with the local name; a failed
                            // download leaves the server path in place.
                            photo.url = folderName + ".png";
                        }
                    }
                }
            }

            if (mJob.signOffs != null) {
                int imageCount = 0;
                for (DCStartSafe.SignOff signOff : mJob.signOffs) {
                    if (signOff.url != null) {
                        // Unlike photos, this counter advances only for sign-offs with a URL, so
                        // names run sign_1, sign_2 with no gaps.
                        imageCount++;
                        String urlImage = "https://media-storage.example" + signOff.url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + urlImage);
                        String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName();
                        String path = requireInside(baseFolder, baseFolder + "/" + jobNo + "/" + formType + "/" + externalId + "/photos");

                        String folderName = "sign_" + imageCount;

                        if (mDownloadFileOrImage.downloadFile(urlImage, path, folderName)) {
                            Log.d(TAG, "getRequiredJsonObject: " + signOff.url + " Downloaded");
                            signOff.url = folderName + ".png";
                        }
                    }
                }
            }
        }
        return mGson.toJson(mJob);
    }

    /**
     * Rebuilds the job's audittrail.txt in the temp folder from two sources. It keeps locally
     * created entries that belong to other forms and appends every server entry. Errors are
     * printed and swallowed, so a failed merge doesn't stop the completion callback.
     */
    private void addAuditTrail(String jobNo, String externalId, ArrayList<AuditTrail> auditTrails, String shortName, String formType) {
        JSONArray finalAuditTrailJsonArray = new JSONArray();
        JSONArray tempAuditTrailJsonArray = new JSONArray();
        try {
            String tempBaseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName();
            requireInside(tempBaseFolder, tempBaseFolder + "/" + jobNo + "/");
            requireInside(getFolderPath(), getFolderPath() + jobNo + "/");

            //check in temp
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName() + "/" + jobNo + "/", "audittrail.txt").exists()) {
                tempAuditTrailJsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName() + "/" + jobNo + "/",
                        "audittrail.txt");
            } else {
                //check in offline folder
                if (new File(getFolderPath() + jobNo + "/", "audittrail.txt").exists()) {
                    tempAuditTrailJsonArray = FileUtil.readJsonFile(getFolderPath() + jobNo + "/",
                            "audittrail.txt");
                }
            }

            for (int i = 0; i < tempAuditTrailJsonArray.length(); i++) {
                JSONObject currentJsonObject = tempAuditTrailJsonArray.getJSONObject(i);
                //check is local audit or added from online
                String isOffline = Common.getString(currentJsonObject, "New_Offline");
                String currentExternalFormId = Common.getString(currentJsonObject, "ExternalFormId");

                // Only offline entries for other forms survive. With local entries A (offline,
                // other form), B (offline, this form) and C (online), only A is kept, and this
                // form's history comes from the server list instead.
                if (isOffline.equalsIgnoreCase("true") && !currentExternalFormId.equalsIgnoreCase(externalId)) {
                    //Add local audit trail in final array
                    finalAuditTrailJsonArray.put(currentJsonObject);
                }
            }

            //Add online audit trail in final array
            for (int i = 0; i < auditTrails.size(); i++) {
                AuditTrail auditTrail = new AuditTrail();

                auditTrail = auditTrails.get(i);

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("FormId", "");
                jsonObject.put("JobID", "");
                jsonObject.put("ExternalFormId", auditTrail.ExternalFormId);
                jsonObject.put("FormType", formType);
                jsonObject.put("ShortName", shortName);
                jsonObject.put("JobNo", jobNo);
                jsonObject.put("Activity", auditTrail.Activity);
                jsonObject.put("PrimaryName", auditTrail.PrimaryName);
                jsonObject.put("CreatedDate", auditTrail.CreatedDate);
                jsonObject.put("Comment", auditTrail.Comment);
                jsonObject.put("SecondaryName", auditTrail.SecondaryName);
                jsonObject.put("PrimaryUserID", auditTrail.PrimaryUserID);
                jsonObject.put("SecondaryUserID", auditTrail.SecondaryUserID);
                jsonObject.put("PrimaryUserMobileNo", auditTrail.PrimaryUserMobileNo);
                jsonObject.put("SecondaryUserMobileNo", auditTrail.SecondaryUserMobileNo);
                // Server entries are flagged not offline, so the next merge replaces them rather
                // than keeping them.
                jsonObject.put("New_Offline", "false");

                finalAuditTrailJsonArray.put(jsonObject);
            }

            FileUtil.writeJsonFile(finalAuditTrailJsonArray.toString(),
                    SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName() + "/" + jobNo + "/audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getFolderPath() {
        return SdCardFilePaths.getFolderPathOutputDCStartSafe(syncUserId);
    }

    private String getFolderName() {
        return "IndividualDCStartSafe";
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The separator
     * suffix stops a sibling such as ".../IndividualDCStartSafe2" from matching the base. The
     * original, non-canonical path is returned.
     */
    private String requireInside(String baseFolder, String path) throws IOException {
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("Path is outside of " + baseFolder + ": " + path);
        }
        return path;
    }
}
