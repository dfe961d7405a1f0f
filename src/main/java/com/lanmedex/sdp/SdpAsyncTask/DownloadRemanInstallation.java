/*
 * Downloads one reman installation form for a job and stores it for offline use. The form fetched
 * by ExternalFormId is overlaid with job fields taken from MyJobs. Its photos and attachments are
 * downloaded, and the JSON, rewritten to point at the local files, is saved under the user's temp
 * output path in IndividualRemanInstallation/<JobNo>/<FormType>/<Id>. The form's audit trail is
 * merged into a per-job audittrail.txt. Errors go to the ErrorListener and success to
 * OnRemanInstallationDownloadComplete; both are called without null checks, so both setters must
 * run before downloadJobs.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.Token;
import com.lanmedex.sdp.Models.remanReturn.RemanReturn;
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

public class DownloadRemanInstallation {

    private String TAG = DownloadRemanInstallation.class.getSimpleName();

    /**
     * Receives every failure from downloadJobs as a user message plus a log message.
     */
    private ErrorListener mErrorListener;
    private Context mContext;
    private String syncUserId;
    private Gson mGson;

    private OnRemanInstallationDownloadComplete onRemanInstallationDownloadComplete;
    private DownloadFileOrImage mDownloadFileOrImage;

    public DownloadRemanInstallation(Context mContext, String syncUserId) {
        this.syncUserId = syncUserId;
        this.mGson = new Gson();
        this.mContext = mContext;
        this.mDownloadFileOrImage = new DownloadFileOrImage(mContext);
    }

    public void setErrorListener(ErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    public void setOnRemanInstallationDownloadComplete(OnRemanInstallationDownloadComplete onRemanInstallationDownloadComplete) {
        this.onRemanInstallationDownloadComplete = onRemanInstallationDownloadComplete;
    }

    /**
     * Called once, at the end of a successful save, with the same MyJobs passed to downloadJobs.
     */
    public interface OnRemanInstallationDownloadComplete {
        void onDownloadComplete(MyJobs myJobs);
    }

    /**
     * Builds a GET URL from the form's ExternalFormId, FormType, the sync user id, the time-zone
     * offset and the current locale, then runs it synchronously through NetworkRequest.
     */
    public void downloadJobs(String jobNo, MyJobs myJobs) {


        try {
            String serverBaseUrl = "https://reman-sync.example/api/sync?id=";

            String url = serverBaseUrl + myJobs.ExternalFormId + "&&ft=" + myJobs.FormType + "&&UserID=" + syncUserId
                    + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" +
                    LocaleHandler.getInstance(mContext).getCurrentLocale();

            Log.d(TAG, "RemanReturn downloadJobs: " + url);

            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + url + "\n\n");

            NetworkRequest request = new NetworkRequest(url);
            String response = request.execute();

            // A null body is reported as a network failure, with a fixed log message.
            if (response != null) {

                RemanReturn jobs = mGson.fromJson(response, RemanReturn.class);
                // Any failure while saving, including the IOException from checkInsideFolder,
                // falls into the Throwable catch below.
                saveJobsToDevice(jobs, myJobs);

            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed),
                        "Server response is null");
            }

        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadRemanInstallation:80 : " + ExceptionHandler.getExceptionString(e));
            // The listener gets the localized timeout text, with the exception string as the log
            // message.
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadRemanInstallation:83 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    /**
     * Fills gaps in the server job from MyJobs, writes the form file and the audit trail, then
     * reports completion.
     */
    private void saveJobsToDevice(RemanReturn model, MyJobs myJobs) throws Throwable {

        // The literal string "null", in any case, is treated like a missing ShortName.
        if (model.Job.ShortName == null || model.Job.ShortName.isEmpty() ||
                model.Job.ShortName.equalsIgnoreCase("null")) {
            model.Job.ShortName = myJobs.ShortName;
        }

        String formType = model.FormType;
        String jobNo = model.Job.JobNo;
        String externalFormId = model.Id;

        String remanFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanInstallation/";
        // JobNo, FormType and Id come from the server and form the directory names, so each target
        // is checked to resolve inside the reman folder before anything is created.
        checkInsideFolder(remanFolder, remanFolder + jobNo + "/" + "audittrail.txt");
        checkInsideFolder(remanFolder + jobNo, remanFolder + jobNo + "/" + formType + "/" + externalFormId);
        checkInsideFolder(remanFolder, remanFolder + jobNo + "/" + formType + "/" + externalFormId + "/" + externalFormId + ".txt");

        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                "IndividualRemanInstallation/" + jobNo + "/" + formType + "/" + externalFormId);

        // These MyJobs values always replace whatever the server sent for the same fields.
        model.Job.FormID = myJobs.Form_Id;

        model.Job.StatusName = myJobs.StatusName;
        model.Job.ServiceTechnician = myJobs.Technician;
        model.Job.Equipment = myJobs.Equipment;
        model.Job.Model = myJobs.Model;
        model.Job.Branch = myJobs.Branch;

        // Keeps a copy of the server's modified date in Online_ModifiedDate.
        model.Job.Online_ModifiedDate = model.Job.ModifiedDate;

        // getRequiredJsonObject downloads every file first, so the JSON written here already holds
        // the local names of the files that downloaded.
        FileUtil.writeJsonFile(getRequiredJsonObject(model), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                "IndividualRemanInstallation/" + jobNo + "/" + formType + "/" + externalFormId + "/" + externalFormId + ".txt");

        // AddAuditTrail catches its own errors, so the completion callback below still runs when
        // the audit trail cannot be saved.
        if (model.AuditTrail != null) {
            addAuditTrail(jobNo, externalFormId, model.AuditTrail);
        }

        onRemanInstallationDownloadComplete.onDownloadComplete(myJobs);
    }

    /**
     * Downloads the model's photos into photos and its attachments into docs under the form
     * folder. It rewrites each downloaded entry to its local name and returns the model as JSON.
     */
    private String getRequiredJsonObject(RemanReturn model) throws Throwable {
        if (model != null) {

            String formType = model.FormType;
            String jobNo = model.Job.JobNo;
            String externalFormId = model.Id;

            // One counter spans all photo groups and counts every non-empty URL, even a failed
            // download. FieldId "F1" with two photos and "F2" with one give F1_1, F1_2 and F2_3.
            int totalFiles = 0;

            if (model.Photos != null) {
                for (RemanReturn.Photo photo : model.Photos) {
                    if (photo.Photos != null) {
                        for (RemanReturn.InnerPhoto innerPhoto : photo.Photos) {
                            if (innerPhoto != null && innerPhoto.Url != null) {
                                if (!innerPhoto.Url.isEmpty()) {

                                    totalFiles++;

                                    String url = "https://blob-storage.example" + innerPhoto.Url;

                                    Log.d(TAG, "getRequiredJsonObject: url: " + url);

                                    String folderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                                            "IndividualRemanInstallation/" + jobNo + "/"
                                            + formType + "/" + externalFormId + "/" + "photos";

                                    String id = photo.FieldId + "_" + totalFiles;
                                    checkInsideFolder(folderPath, folderPath + "/" + id);
                                    boolean isDownloaded = mDownloadFileOrImage.downloadFile(url, folderPath, id);
                                    // Only a successful download switches the entry to the local
                                    // file; a failed one keeps its server URL.
                                    if (isDownloaded) {
                                        innerPhoto.FileName = id + ".png";
                                        innerPhoto.Url = id + ".png";
                                        innerPhoto.Token = new Gson().toJson(new Token(id + ".png", id + ".png", ""));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (model.Attachments != null) {
                for (RemanReturn.Attachment attachment : model.Attachments) {

                    // Unlike photos, an empty Url is still fetched here, and the saved name is
                    // FileName as given, with no ".png" added.
                    if (attachment.Url != null) {

                        String url = "https://blob-storage.example" + attachment.Url;

                        Log.d(TAG, "getRequiredJsonObject: url: " + url);

                        String folderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                                "IndividualRemanInstallation/" + jobNo + "/"
                                + formType + "/" + externalFormId + "/" + "docs";

                        String id = attachment.FileName;
                        // Attachment.FileName comes from the server, so it must not resolve
                        // outside the docs folder.
                        checkInsideFolder(folderPath, folderPath + "/" + id);
                        boolean isDownloaded = mDownloadFileOrImage.downloadFile(url, folderPath, id);
                        if (isDownloaded) {
                            attachment.Url = id;
                            attachment.Token = new Gson().toJson(new Token(id, id, ""));
                        }
                    }
                }
            }
        }
        return mGson.toJson(model);
    }

    /**
     * Same rule as in the template sync: canonical path plus separator, so sibling folders sharing
     * a prefix and the folder itself are rejected.
     */
    private static void checkInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath() + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("Path outside of " + folder + ": " + path);
        }
    }

    /**
     * Merges server audit entries into the job's audittrail.txt in the temp reman folder, reading
     * the temp copy first and the RemanInstallation output copy otherwise.
     */
    private void addAuditTrail(String jobNo, String externalId, ArrayList<AuditTrail> auditTrailList) {

        JSONArray combinedArray = new JSONArray();
        JSONArray existingJobArray = new JSONArray();
        try {
            File filePathJob1;
            File filePathJob2;
            filePathJob1 = new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) +
                    "IndividualRemanInstallation/" + jobNo + "/" + "audittrail.txt");
            filePathJob2 = new File(SdCardFilePaths.getFolderPathOutputRemanInstallation(syncUserId) +
                    jobNo + "/" + "audittrail.txt");
            if (filePathJob1.exists()) {
                existingJobArray = FileUtil.readJsonFile
                        (SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanInstallation/" +
                                jobNo + "/", "audittrail.txt");
            } else if (filePathJob2.exists()) {
                existingJobArray = FileUtil.readJsonFile
                        (SdCardFilePaths.getFolderPathOutputRemanInstallation(syncUserId) +
                                jobNo + "/", "audittrail.txt");
            }

            // keep offline entries that belong to other forms
            for (int i = 0; i < existingJobArray.length(); i++) {
                JSONObject jsonObject = existingJobArray.getJSONObject(i);
                if (Common.getString(jsonObject, "New_Offline").equalsIgnoreCase("true")) {
                    if (!Common.getString(jsonObject, "ExternalFormId").equalsIgnoreCase(externalId)) {
                        combinedArray.put(jsonObject);
                    }
                }
            }


            // Every server entry is stored with empty FormId and JobID, fixed FormType
            // "reman-inst" and ShortName "RN", and New_Offline "false". A later download drops
            // these entries and rebuilds them from the server list.
            for (int i = 0; i < auditTrailList.size(); i++) {
                AuditTrail auditTrail = new AuditTrail();
                auditTrail = auditTrailList.get(i);

                JSONObject object = new JSONObject();
                object.put("FormId", "");
                object.put("JobID", "");
                object.put("ExternalFormId", auditTrail.ExternalFormId);
                object.put("FormType", "reman-inst");
                object.put("ShortName", "RN");
                object.put("JobNo", jobNo);
                object.put("Activity", auditTrail.Activity);
                object.put("PrimaryName", auditTrail.PrimaryName);
                object.put("CreatedDate", auditTrail.CreatedDate);
                object.put("Comment", auditTrail.Comment);
                object.put("SecondaryName", auditTrail.SecondaryName);
                object.put("PrimaryUserID", auditTrail.PrimaryUserID);
                object.put("SecondaryUserID", auditTrail.SecondaryUserID);
                object.put("PrimaryUserMobileNo", auditTrail.PrimaryUserMobileNo);
                object.put("SecondaryUserMobileNo", auditTrail.SecondaryUserMobileNo);
                object.put("New_Offline", "false");
                combinedArray.put(object);

            }

            // Always written to the temp folder, even when the existing entries came from the
            // RemanInstallation output folder.
            FileUtil.writeJsonFile(combinedArray.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanInstallation/" +
                    jobNo + "/" + "audittrail.txt");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadRemanInstallation:259 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }
}
