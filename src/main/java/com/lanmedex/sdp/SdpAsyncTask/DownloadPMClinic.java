/*
 * Downloads one PM clinic job's form from the sync server and stores it, with its images,
 * documents and audit trail, in a per-user temp folder. downloadJobs builds the request URL,
 * fetches the body with NetworkRequest and has Gson parse it into a PMClinicFormVM.
 * saveJobsToDevice then copies job-list values into GeneralInfo, checks and creates the folders,
 * and calls getRequiredJsonObject. That method downloads each media file and replaces its remote
 * path with a local file name. The form JSON is written next, addAuditTrail merges the audit file,
 * and the completion callback fires. Both listeners must be set before downloadJobs, because they
 * are called without null checks.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.pmclinic.PMClinicFormVM;
import com.lanmedex.sdp.Models.pmclinic.PmClinicTemplateResponse;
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

/**
 * Per-download values live in locals, so after setup one instance can serve several downloadJobs
 * calls in turn.
 */
public class DownloadPMClinic {

    private Context mContext;
    /**
     * Used both as the UserID query value and to pick the per-user temp and output folders.
     */
    private String syncUserId;
    private Gson mGson;
    private String TAG = DownloadPMClinic.class.getSimpleName();
    private ErrorListener mErrorListener;
    private OnPMCDownloadComplete mPMCDownloadComplete;
    /**
     * Shared downloader for every image and document of a job.
     */
    private DownloadFileOrImage mDownloadFileOrImage;

    /**
     * Receives the same MyJobs passed to downloadJobs, and only after the form JSON and audit
     * trail have been written.
     */
    public interface OnPMCDownloadComplete {
        void onDownloadComplete(MyJobs jobs);
    }

    public DownloadPMClinic(Context mContext, String syncUserId) {
        this.syncUserId = syncUserId;
        this.mGson = new Gson();
        this.mContext = mContext;
        mDownloadFileOrImage = new DownloadFileOrImage(mContext);
    }

    public void setErrorListener(ErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    public void setPMCDownloadComplete(OnPMCDownloadComplete mPMCDownloadComplete) {
        this.mPMCDownloadComplete = mPMCDownloadComplete;
    }

    // sUserId is not used; the user id given to the constructor is used instead
    public void downloadJobs(String sUserId, MyJobs job) {
        String mURL;
        try {
            // Extra query parameters are joined with "&&" and their values are concatenated as is,
            // without encoding.
            String lAdditionalUrl = "&&UserID=" + syncUserId + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
            mURL = "https://pmc-sync.example/api/sync/getformdata?id=" + job.JobID + lAdditionalUrl;
            Log.d(TAG, "PMC downloadJobs: " + mURL);
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job" + "\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + mURL + "\n\n");

            // Returns the response body as a string; a null result is reported as a network
            // failure instead of being parsed.
            String response = new NetworkRequest(mURL).execute();

            // A malformed body makes Gson throw, and the generic Throwable catch below reports it.
            if (response != null)
                saveJobsToDevice(mGson.fromJson(response, PMClinicFormVM.class), job);
            else
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");

        } catch (SocketTimeoutException e) {
            // The timeout catch must stay ahead of the Throwable catch, or it could never be
            // reached; it shows the localized timeout text to the user.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadPMClinic:80 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadPMClinic:83 : " + ExceptionHandler.getExceptionString(e));
            // Also catches anything thrown during saving, including path checks, downloads and the
            // completion callback, and uses the exception string as the user-facing message.
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    private void saveJobsToDevice(PMClinicFormVM data, MyJobs job) throws Throwable {
        String ShortName = "", CaseNumber = "";
        // A null, empty or literal "null" short name counts as missing. For example, a server
        // value of "null" is replaced by job.ShortName, so the folder name never becomes "null".
        if (data.GeneralInfo.ShortName == null || data.GeneralInfo.ShortName.isEmpty() || data.GeneralInfo.ShortName.equalsIgnoreCase("null")) {
            data.GeneralInfo.ShortName = job.ShortName;
        }
        ShortName = data.GeneralInfo.ShortName;
        CaseNumber = data.GeneralInfo.CaseNumber;
        // Each check resolves the path and throws IOException if it leaves its base. For example,
        // CaseNumber "../x" is rejected before any directory is created.
        ensureInside(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/", CaseNumber + "/");
        ensureInside(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/", CaseNumber + "/" + ShortName + "/" + data.GeneralInfo.JobID);
        ensureInside(SdCardFilePaths.getFolderPathOutputPMClinic(syncUserId), CaseNumber + "/");
        String tempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + CaseNumber + "/" + ShortName + "/" + data.GeneralInfo.JobID;
        // Created before any image or document download, because those write inside this folder.
        FileUtil.createDirectoriesInSDCard(tempPath);
        // These fields always take the job-list values and override whatever the server sent.
        data.GeneralInfo.FormID = job.Form_Id;
        data.GeneralInfo.StatusName = job.StatusName;
        data.GeneralInfo.ServiceTechnician = job.Technician;
        data.GeneralInfo.EquipmentName = job.Equipment;
        data.GeneralInfo.ModelName = job.Model;
        data.GeneralInfo.BranchName = job.Branch;

        // Keeps the server's modified date separately, so a later local edit to ModifiedDate can
        // still be compared with it.
        data.GeneralInfo.Online_ModifiedDate = data.GeneralInfo.ModifiedDate;
        // The JSON is built only after media downloads have rewritten remote paths, so the saved
        // file refers to local names.
        FileUtil.writeJsonFile(getRequiredJsonObject(data), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + CaseNumber + "/" + ShortName + "/" + data.GeneralInfo.JobID + "/" + data.GeneralInfo.JobID + ".txt");
        // When the server sends no audit trail, any existing audit file is left unchanged.
        if (data.AuditTrail != null)
            addAuditTrail(CaseNumber, data.GeneralInfo.JobID, data.AuditTrail);
        // Reached only if every earlier step succeeded; any exception skips it and goes to the
        // error listener.
        mPMCDownloadComplete.onDownloadComplete(job);
    }

    /**
     * Canonical paths remove ".." and symlinks. The target is accepted if it equals the base or
     * starts with the base plus a separator, and the separator stops "/a/b" from matching "/a/bc".
     * A null relative path is checked as the text "null".
     */
    private static void ensureInside(String baseDir, String relativePath) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, String.valueOf(relativePath)).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Path outside of " + base.getPath() + ": " + relativePath);
    }

    /**
     * Changes data in place and returns its JSON; for null data nothing is downloaded and Gson's
     * JSON for null is returned.
     */
    private String getRequiredJsonObject(PMClinicFormVM data) throws Throwable {
        // Every rewritten image reference gets ".png" appended, whatever the file type; documents
        // keep their server name as is.
        String url = "", fileName = "", tempPath = "", keyName = "", extension = ".png";

        if (data != null) {
            String shortName = data.GeneralInfo.ShortName;
            String caseNumber = data.GeneralInfo.CaseNumber;
            String jobID = data.GeneralInfo.JobID;

            // one running number shared by all downloaded images
            int imageCount = 0;

            // The cover image has the fixed name "CoverImage" and does not advance the shared
            // counter.
            if (data.GeneralInfo.CoverImage != null && !data.GeneralInfo.CoverImage.isEmpty()) {
                url = "https://blob-storage.example" + data.GeneralInfo.CoverImage;
                Log.d(TAG, "getRequiredJsonObject: url: " + url);
                tempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/" + shortName + "/" + jobID + "/images";
                fileName = "CoverImage";
                // The reference is replaced only when the download reports success; otherwise the
                // server path stays in the JSON.
                if (mDownloadFileOrImage.downloadFile(url, tempPath, fileName)) {
                    data.GeneralInfo.CoverImage = fileName + extension;
                }
            }

            // One counter numbers measurement, comment and temperature images in that order. For
            // example, two measurement images followed by one comment image become
            // imageWithComment_1, imageWithComment_2 and comments_3.
            if (null != data.Measurements) {
                for (PMClinicFormVM.Measurements measurements : data.Measurements) {
                    if (measurements.Answers != null) {
                        for (PMClinicFormVM.Answers answers : measurements.Answers) {
                            if (answers.ImagesWithComments != null) {
                                for (PMClinicFormVM.ImagesWithComments images : answers.ImagesWithComments) {
                                    // Null entries and empty paths are skipped and do not use up a
                                    // number.
                                    if (images != null && null != images.Image && !images.Image.isEmpty()) {
                                        // The counter goes up before the download, so a failed
                                        // download still uses up its number.
                                        imageCount++;
                                        url = "https://blob-storage.example" + images.Image;
                                        Log.d(TAG, "getRequiredJsonObject: url: " + url);
                                        tempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/" + shortName + "/" + jobID + "/images";
                                        fileName = "imageWithComment_" + imageCount;
                                        if (mDownloadFileOrImage.downloadFile(url, tempPath, fileName)) {
                                            images.Image = fileName + extension;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (null != data.Comments) {
                for (PMClinicFormVM.Comments comments : data.Comments) {
                    if (comments.Images != null) {
                        for (PMClinicFormVM.Images images : comments.Images) {
                            if (images != null && null != images.ImagePath && !images.ImagePath.isEmpty()) {
                                imageCount++;
                                url = "https://blob-storage.example" + images.ImagePath;
                                Log.d(TAG, "getRequiredJsonObject: url: " + url);
                                tempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/" + shortName + "/" + jobID + "/images";
                                fileName = "comments_" + imageCount;
                                if (mDownloadFileOrImage.downloadFile(url, tempPath, fileName)) {
                                    images.ImagePath = fileName + extension;
                                }
                            }
                        }
                    }
                }
            }

            // Unlike the other images, a photo URL may already be absolute. "img/a" and "/img/a"
            // both become the blob host plus "/img/a", and a full blob URL is used unchanged.
            if (null != data.TemperatureCommentPhotos && null != data.TemperatureCommentPhotos.Photos) {
                for (PmClinicTemplateResponse.Photo photo : data.TemperatureCommentPhotos.Photos) {
                    if (null != photo && null != photo.Url && !photo.Url.isEmpty()) {
                        imageCount++;
                        if (!photo.Url.startsWith("https://blob-storage.example")) {
                            if (photo.Url.startsWith("/"))
                                url = "https://blob-storage.example" + photo.Url;
                            else
                                url = "https://blob-storage.example" + "/" + photo.Url;
                        } else
                            url = photo.Url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + url);
                        tempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/" + shortName + "/" + jobID + "/images";
                        fileName = "temperature_image_" + imageCount;
                        if (mDownloadFileOrImage.downloadFile(url, tempPath, fileName)) {
                            photo.Url = fileName + extension;
                        }
                    }
                }
            }

            // Documents go to a separate docs folder under their server-given name, with no
            // counter and no added extension.
            if (null != data.Documents) {
                for (PMClinicFormVM.Documents document : data.Documents) {
                    if (null != document.URL) {
                        url = "https://blob-storage.example" + document.URL;
                        Log.d(TAG, "getRequiredJsonObject: url: " + url);
                        fileName = document.Name;
                        tempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/" + shortName + "/" + jobID + "/docs";
                        // A name that escapes the docs folder throws, which aborts the whole save,
                        // not just this document.
                        ensureInside(tempPath, fileName);

                        if (mDownloadFileOrImage.downloadFile(url, tempPath, fileName)) {
                            // On success the document reference becomes only the local file name.
                            document.URL = fileName;
                        }
                    }
                }
            }
        }

        return mGson.toJson(data);
    }

    /**
     * Rebuilds the case's audittrail.txt. It keeps pending offline entries for other jobs, drops
     * every entry for this job and every already-synced entry, and appends the server's entries.
     * Failures are logged and swallowed, so the download still completes.
     */
    private void addAuditTrail(String caseNumber, String jobId, ArrayList<AuditTrail> auditTrails) {
        int i = 0;
        JSONArray updatedArray = new JSONArray();
        JSONArray trailArray = new JSONArray();
        try {
            // The temp copy wins over the output copy; when neither exists, merging starts from an
            // empty array.
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/", "audittrail.txt").exists())
                trailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/", "audittrail.txt");
            else if (new File(SdCardFilePaths.getFolderPathOutputPMClinic(syncUserId) + caseNumber + "/", "audittrail.txt").exists())
                trailArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputPMClinic(syncUserId) + caseNumber + "/", "audittrail.txt");

            for (int j = 0; j < trailArray.length(); j++) {
                JSONObject collection = trailArray.getJSONObject(j);
                String newOffline = Common.getString(collection, "New_Offline");
                String jobID = Common.getString(collection, "JobID");
                // For example, with existing entries {A,true}, {B,true} and {B,false}, downloading
                // job A keeps only {B,true}.
                if (newOffline.equalsIgnoreCase("true") && !jobID.equalsIgnoreCase(jobId))
                    updatedArray.put(collection);
            }

            for (; i < auditTrails.size(); i++) {
                AuditTrail auditTrail = new AuditTrail();
                auditTrail = auditTrails.get(i);
                JSONObject collection = new JSONObject();
                // Only entries whose trimmed FormId starts with "PC" are stored, and the FormId is
                // saved untrimmed.
                if (auditTrail.FormId.trim().startsWith("PC")) {
                    collection.put("FormId", auditTrail.FormId);
                    collection.put("JobID", auditTrail.JobID);
                    collection.put("Activity", auditTrail.Activity);
                    collection.put("PrimaryName", auditTrail.PrimaryName);
                    collection.put("CreatedDate", auditTrail.CreatedDate);
                    collection.put("Comment", auditTrail.Comment);
                    collection.put("SecondaryName", auditTrail.SecondaryName);
                    collection.put("PrimaryUserID", auditTrail.PrimaryUserID);
                    collection.put("SecondaryUserID", auditTrail.SecondaryUserID);
                    collection.put("PrimaryUserMobileNo", auditTrail.PrimaryUserMobileNo);
                    collection.put("SecondaryUserMobileNo", auditTrail.SecondaryUserMobileNo);
                    // Marks the entry as server-sourced, so the next download of another job drops
                    // it and does not carry it forward.
                    collection.put("New_Offline", "false");
                    updatedArray.put(collection);
                }
            }
            // Always written to the temp case folder, even when the existing entries were read
            // from the output folder.
            FileUtil.writeJsonFile(updatedArray.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/" + caseNumber + "/" + "audittrail.txt");
        } catch (Throwable t) {
            // Only logged here, so the caller goes on to fire the completion callback.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadPMClinic:251 : " + ExceptionHandler.getExceptionString(t));
            t.printStackTrace();
        }
    }
}
