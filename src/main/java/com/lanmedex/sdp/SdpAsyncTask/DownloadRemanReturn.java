/*
 * Fetches one reman-return form from the sync API for a job listed in MyJobs, stores it as JSON on
 * external storage, and reports the outcome through two listeners. downloadJobs parses the
 * response with Gson and hands it to saveJobsToDevice. That method fills in job metadata from the
 * list entry and lets getRequiredJsonObject download section photos and attachments and swap their
 * server URLs for local file names. It then writes <Id>.txt and merges the audit trail into the
 * job-level audittrail.txt. jobFormType is set in saveJobsToDevice and read by
 * getRequiredJsonObject so both build the same folder, and both listener setters must be called
 * before downloadJobs, since neither listener is null-checked.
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

public class DownloadRemanReturn {


    /**
     * A single Gson instance both parses the server response and serializes the updated form back
     * to text.
     */
    private final Gson mGson;
    private final String TAG = DownloadRemanReturn.class.getSimpleName();
    private Context mContext;
    private ErrorListener mErrorListener;
    /**
     * Called only after the .txt file and audit trail are written; an exception before that point
     * goes to mErrorListener instead.
     */
    private OnRemanReturnDownloadComplete mRemanReturnDownloadComplete;
    private DownloadFileOrImage mDownloadFileOrImage;

    /**
     * Chooses the per-user root folder in every SdCardFilePaths call and is also sent as UserID in
     * the request.
     */
    private String syncUserId;
    /**
     * Carries obj.FormType from saveJobsToDevice to getRequiredJsonObject; it holds the value of
     * the last job saved by this instance.
     */
    private String jobFormType;

    public DownloadRemanReturn(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public void setErrorListener(ErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }


    public void setRemanReturnDownloadComplete(OnRemanReturnDownloadComplete iInstallationDownloadCompleteListener) {
        mRemanReturnDownloadComplete = iInstallationDownloadCompleteListener;
    }


    /**
     * Works synchronously: execute() returns the body string, which is parsed and saved before
     * this method returns. Each failure ends in one onErrorOccurred call and no completion
     * callback.
     */
    public void downloadJobs(String myRemanReturnJsonObj,final MyJobs myJobsObj) {
        try {

            final String userId = syncUserId;
            // The query passes the form's external id and form type, the sync user, the device
            // time-zone offset and the current locale.
            final String urlIntallation =
                    "https://reman-return-api.example/api/sync" + "?id=" + myJobsObj.ExternalFormId + "&&ft=" + myJobsObj.FormType
                            + "&&UserID=" + userId
                            + "&&TimeZoneOffset=" + Common.getTimeZoneOffset()
                            + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();

            Log.d(TAG, "RemanReturn downloadJobs: " + urlIntallation);

            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job" +
                    "\n");

            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + urlIntallation +
                    "\n" +
                    "\n");

            String response = new NetworkRequest((urlIntallation)).execute();

            // A null body is reported as a network failure with a fixed detail text, and nothing
            // is written to storage.
            if (response != null) {
                RemanReturn airRemanReturnObj = mGson.fromJson(response, RemanReturn.class);
                saveJobsToDevice(airRemanReturnObj, myJobsObj);
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed),
                        "Server response is null");
            }
        } catch (SocketTimeoutException sTimeoutE) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadRemanInstallation:79 : " + ExceptionHandler.getExceptionString(sTimeoutE));
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(sTimeoutE));
        } catch (Throwable ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadRemanInstallation:82 : " + ExceptionHandler.getExceptionString(ex));
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(ex), ex.toString());
        }

    }


    /**
     * Writes the form under <temp>IndividualRemanReturn/<JobNo>/<FormType>/<Id>/. For example,
     * JobNo J7, FormType RR and Id 42 give .../IndividualRemanReturn/J7/RR/42/42.txt, with photos/
     * and docs/ beside it.
     */
    private void saveJobsToDevice(RemanReturn installationResultUnitObj, MyJobs obj) throws Throwable {

        // A blank ShortName, or the literal text "null", is replaced by the job list's value
        // before the JSON is saved.
        if (installationResultUnitObj.Job.ShortName == null ||
                installationResultUnitObj.Job.ShortName.isEmpty() ||
                installationResultUnitObj.Job.ShortName.equalsIgnoreCase("null"))
            installationResultUnitObj.Job.ShortName = obj.ShortName;



        // This segment comes from the job's FormType, as in getRequiredJsonObject, so photos and
        // docs land beside the .txt file.
        String shortName = pathSegment(obj.FormType);
        // Must be set before getRequiredJsonObject runs below, as that method rebuilds the folder
        // path from it.
        jobFormType = obj.FormType;

        // pathSegment throws for ".", ".." or any name with a slash or backslash, so a server
        // value cannot add or climb path levels; a null passes through and is concatenated as the
        // text null.
        String jobNo = pathSegment(installationResultUnitObj.Job.JobNo);
        String externalId = pathSegment(installationResultUnitObj.Id);

        // The form folder is created before the JSON is written into it.
        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/" + jobNo + "/" + shortName + "/" + externalId);


        // List-entry metadata overwrites whatever the server sent for these fields.
        installationResultUnitObj.Job.FormID = obj.Form_Id;
        installationResultUnitObj.Job.StatusName = obj.StatusName;
        installationResultUnitObj.Job.ServiceTechnician = obj.Technician;
        installationResultUnitObj.Job.Equipment = obj.Equipment;
        installationResultUnitObj.Job.Model = obj.Model;
        installationResultUnitObj.Job.Branch = obj.Branch;
        // Online_ModifiedDate records the server's ModifiedDate as it was at download time.
        installationResultUnitObj.Job.Online_ModifiedDate = installationResultUnitObj.Job.ModifiedDate;


        // getRequiredJsonObject finishes all downloads first, so the written JSON already holds
        // local names for every file that downloaded.
        FileUtil.writeJsonFile(getRequiredJsonObject(installationResultUnitObj), SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                + "IndividualRemanReturn/" + jobNo + "/" + shortName + "/" + externalId + "/" + externalId + ".txt");

        // The audit trail file sits at job-number level, shared by all forms of that job, not
        // inside the form folder.
        if (installationResultUnitObj.AuditTrail != null)
            addAuditTrail(jobNo, externalId, installationResultUnitObj.AuditTrail);
        // Still reached when addAuditTrail fails, because that method logs and swallows its own
        // errors.
        mRemanReturnDownloadComplete.onDownloadComplete(obj);


    }

    /**
     * Downloads each referenced file and rewrites the model in place, then returns it serialized;
     * a null argument skips all downloads and yields Gson's "null". A failed download leaves that
     * entry's server URL unchanged, while an exception from pathSegment aborts the whole form.
     */
    private String getRequiredJsonObject(RemanReturn installationResultUnitObj) throws Throwable {
        if (installationResultUnitObj != null) {

            String shortName = pathSegment(jobFormType);

            String jobNo = pathSegment(installationResultUnitObj.Job.JobNo);
            String externalId = pathSegment(installationResultUnitObj.Id);

            if (installationResultUnitObj.Photos != null) {

                // Numbering runs on across all sections
                int sectionPhotoIterator = 0;

                for (RemanReturn.Photo photo : installationResultUnitObj.Photos) {

                    if (photo.Photos != null) {
                        //Section Photos
                        for (RemanReturn.InnerPhoto value : photo.Photos) {

                            if (value != null) {
                                // Null entries and photos with a null or empty Url are skipped and
                                // use no number.
                                if (value.Url != null && !value.Url.isEmpty()) {
                                    sectionPhotoIterator += 1;
                                    // Url is a server-relative path appended to the file host.
                                    String photoUrl = "https://files-storage.example" + value.Url;
                                    Log.d(TAG, "getRequiredJsonObject: url: " + photoUrl);
                                    String baseFolderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/" + jobNo + "/" + shortName + "/" + externalId + "/photos";
                                    String finalFileName = pathSegment(photo.FieldId + "_" + sectionPhotoIterator);
                                    boolean success = mDownloadFileOrImage.downloadFile(photoUrl, baseFolderPath, finalFileName);
                                    if (success) {
                                        // The stored name adds .png to the name given to
                                        // downloadFile, and FileName, Url and the JSON-encoded
                                        // Token all get that same name.
                                        value.FileName = finalFileName + ".png";
                                        value.Url = finalFileName + ".png";
                                        Token token = new Token(finalFileName + ".png", finalFileName + ".png", "");
                                        value.Token = new Gson().toJson(token);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only a null Url is skipped here; each attachment's own FileName is its local name,
            // so two attachments with the same FileName map to the same file.
            if (installationResultUnitObj.Attachments != null) {
                    for (RemanReturn.Attachment value : installationResultUnitObj.Attachments) {
                        if (value.Url != null) {
                            String attachmentUrl = "https://files-storage.example" + value.Url;
                            Log.d(TAG, "getRequiredJsonObject: url: " + attachmentUrl);
                            String baseFolderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/" + jobNo + "/" + shortName + "/" + externalId + "/docs";
                            String finalFileName = pathSegment(value.FileName);
                            boolean success = mDownloadFileOrImage.downloadFile(attachmentUrl, baseFolderPath, finalFileName);
                            if (success) {
                                // Unlike photos, no extension is added: Url and Token get the
                                // FileName as it is.
                                value.Url = finalFileName;
                                Token token = new Token(finalFileName, finalFileName, "");
                                value.Token = new Gson().toJson(token);
                            }
                        }
                    }
            }
        }
        return mGson.toJson(installationResultUnitObj);
    }


    /**
     * Receives the same MyJobs object that was passed to downloadJobs.
     */
    public interface OnRemanReturnDownloadComplete {
        void onDownloadComplete(MyJobs obj);
    }

    /**
     * Returns null unchanged; rejects "." and ".." and any name containing a forward or back slash
     * by throwing IOException.
     */
    private static String pathSegment(String name) throws IOException {
        if (name != null && (name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)) {
            throw new IOException("Invalid path segment: " + name);
        }
        return name;
    }

    /**
     * Rebuilds audittrail.txt for a job by keeping earlier offline entries for other forms and
     * appending this form's server entries. Example: stored entries [offline for 42, offline for
     * 43, synced for 43] with externalId 42 keep only the offline one for 43, then add the new
     * list.
     */
    private void addAuditTrail(String jobNo, String externalId, ArrayList<AuditTrail> auditTrails) {

        JSONArray finalArrAuditTrail = new JSONArray();
        JSONArray arrAuditTrails = new JSONArray();
        try {
            // A copy already in the temp folder is read first; the RemanReturn output folder is
            // checked only when it is missing, and with neither file the old list stays empty.
            File check = new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/" + jobNo + "/audittrail.txt");
            if (check.exists()) {
                arrAuditTrails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/" +
                        jobNo + "/", "audittrail.txt");

            } else {
                check = new File(SdCardFilePaths.getFolderPathOutputRemanReturn(syncUserId) + jobNo + "/", "audittrail.txt");
                if (check.exists()) {
                    arrAuditTrails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputRemanReturn(syncUserId) +
                            jobNo + "/", "audittrail.txt");
                }
            }
            JSONObject tempObj;
            for (int i = 0; i < arrAuditTrails.length(); i++) {
                tempObj = arrAuditTrails.getJSONObject(i);
                // Entries not flagged New_Offline true are dropped, leaving the server list below
                // in their place; offline entries for this same form are dropped as well.
                if(Common.getString(tempObj,"New_Offline").equalsIgnoreCase("true")
                && !Common.getString(tempObj,"ExternalFormId").equalsIgnoreCase(externalId))
                    finalArrAuditTrail.put(tempObj);
            }

            AuditTrail tempAuditTrail;
            // Each server entry becomes a JSON object with blank FormId and JobID, fixed FormType
            // and ShortName, and New_Offline false, so a later merge drops it in favour of fresh
            // server data.
            for (int i = 0; i < auditTrails.size(); i++) {
                tempAuditTrail = new AuditTrail();
                tempAuditTrail = auditTrails.get(i);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FormId", "");
                jsonObject.put("JobID", "");
                jsonObject.put("ExternalFormId", tempAuditTrail.ExternalFormId);
                jsonObject.put("FormType", "reman-ret");
                jsonObject.put("ShortName", "RT");
                jsonObject.put("JobNo", jobNo);
                jsonObject.put("Activity", tempAuditTrail.Activity);
                jsonObject.put("PrimaryName", tempAuditTrail.PrimaryName);
                jsonObject.put("CreatedDate", tempAuditTrail.CreatedDate);
                jsonObject.put("Comment", tempAuditTrail.Comment);
                jsonObject.put("SecondaryName", tempAuditTrail.SecondaryName);
                jsonObject.put("PrimaryUserID", tempAuditTrail.PrimaryUserID);
                jsonObject.put("SecondaryUserID", tempAuditTrail.SecondaryUserID);
                jsonObject.put("PrimaryUserMobileNo", tempAuditTrail.PrimaryUserMobileNo);
                jsonObject.put("SecondaryUserMobileNo", tempAuditTrail.SecondaryUserMobileNo);
                jsonObject.put("New_Offline", "false");

                finalArrAuditTrail.put(jsonObject);
            }

            // Always written to the temp folder, whichever source was read.
            FileUtil.writeJsonFile(finalArrAuditTrail.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/" +
                    jobNo + "/audittrail.txt");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadRemanInstallation:256 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

    }

}
