/*
 * Downloads one stock machine job from the sync API, stores it as JSON under the sync user's
 * temporary output folder and then reports success. downloadJobs builds the request from the job's
 * external form id, form type, sync user, time zone offset and locale, parses the reply into a
 * StockMachineDownloadModel and passes it to saveJobsToDevice. That method creates the job folder
 * and calls getRequiredJsonObject, which downloads photos, files, attachments and sign-offs and
 * points their urls at local file names before mapping everything to a StockMachine. It then
 * writes that JSON, merges the audit trail and calls the completion callback. Both listeners must
 * be set before downloadJobs runs, because success and every error are reported only through them.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.stockMachine.StockMachine;
import com.lanmedex.sdp.Models.stockMachine.StockMachineBase;
import com.lanmedex.sdp.Models.stockMachine.StockMachineDownloadModel;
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

public class DownloadStockMachine {
    private final Gson mGson;
    private ErrorListener mErrorListener;
    private OnStockMachineDownloadComplete onStockMachineDownloadComplete;
    private Context mContext;
    /**
     * Performs each asset download; its boolean result decides whether a url is switched to the
     * local file name.
     */
    private DownloadFileOrImage mDownloadFileOrImage;
    private final String TAG = DownloadStockMachine.class.getSimpleName();
    /**
     * Chooses the per-user folders and is sent as UserID in the request.
     */
    private String syncUserId;

    public DownloadStockMachine(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setStockMachineDownloadComplete(OnStockMachineDownloadComplete downloadComplete) {
        onStockMachineDownloadComplete = downloadComplete;
    }

    /**
     * Runs the whole download on the calling thread, because execute returns the response body as
     * a String. Every outcome ends in exactly one callback: completion from saveJobsToDevice, or
     * an error from one of the branches below.
     */
    public void downloadJobs(String url, MyJobs myJobs) {
        try {
            String UserId = syncUserId;

            // ExternalFormId and FormType pick the record, and the time zone offset and current
            // locale are passed along with the sync user.
            String itemURL = "https://stock-api.example/api/Sync" + "?ExternalFormId=" + myJobs.ExternalFormId + "&&ft=" + myJobs.FormType + "&&UserID=" + UserId + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
            Log.d(TAG, "StockMachine downloadJobs: " + itemURL);

            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job" + "\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job from: " + itemURL + "\n\n");

            String response = new NetworkRequest(itemURL).execute();
            // A null body is reported as a connection failure, with a localized message and a
            // fixed detail text.
            if (response != null) {
                // A body that Gson cannot map throws here, and the Throwable branch reports it.
                StockMachineDownloadModel responseModel = mGson.fromJson(response, StockMachineDownloadModel.class);
                saveJobsToDevice(responseModel, myJobs);
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed), "Server response is null");
            }
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadStockMachine:79 : " + ExceptionHandler.getExceptionString(e));
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadStockMachine:82 : " + ExceptionHandler.getExceptionString(ex));
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(ex), ex.toString());
        }
    }

    /**
     * Lays out files as base/IndividualStockMachine/jobNumber/shortName/Id/Id.txt. For example,
     * jobNumber "J1", short name "ST" and Id "42" give .../IndividualStockMachine/J1/ST/42/42.txt.
     */
    private void saveJobsToDevice(StockMachineDownloadModel sdpResponseModels, MyJobs myJobs) throws Throwable {
        String shortName = myJobs.ShortName;
        String externalId = sdpResponseModels.summary.jobNumber;
        String id = sdpResponseModels.Id;
        String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/";
        // The job number and Id come from the server. If they would lead outside the base folder,
        // within throws before any directory is created.
        String jobFolder = within(baseFolder, baseFolder + externalId + "/" + shortName + "/" + id);
        FileUtil.createDirectoriesInSDCard(jobFolder);

        // Both values come from the local job list. shortName must be set before
        // getRequiredJsonObject runs, because that method builds its asset folders from it.
        sdpResponseModels.statusName = myJobs.StatusName;
        sdpResponseModels.shortName = shortName;
        String getRequiredJsonObject = getRequiredJsonObject(sdpResponseModels);
        FileUtil.writeJsonFile(getRequiredJsonObject, within(baseFolder, jobFolder + "/" + id + ".txt"));

        // The job number names the audit folder, and the Id is written as each entry's
        // ExternalFormId.
        if (sdpResponseModels.auditTrails != null) {
            addAuditTrail(externalId, id, sdpResponseModels.auditTrails);
        }

        // Fires only after the job JSON has been written. Audit-trail errors are swallowed inside
        // addAuditTrail, so they do not prevent this call.
        onStockMachineDownloadComplete.onDownloadComplete(myJobs);
    }

    /**
     * Resolves both paths canonically, which removes ".." segments, and accepts the target only if
     * it equals the base or lies under base plus a separator. The separator check keeps "/x/base2"
     * from passing for base "/x/base". The original, non-canonical path is returned.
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
     * Matches case-insensitively, so "TRUE" gives "1" and "False" gives "0". Null or any other
     * text, such as "yes", gives an empty string.
     */
    private String getMachineStoredUnderCoverValue(String summaryObj) {
        String value = "";
        if (summaryObj == null) return value;
        if (summaryObj.equalsIgnoreCase("true")) {
            value = "1";
        } else if (summaryObj.equalsIgnoreCase("false")) {
            value = "0";
        }
        return value;
    }


    /**
     * Called only on success, after the job's files are written.
     */
    public interface OnStockMachineDownloadComplete {
        public void onDownloadComplete(MyJobs myJobs);
    }

    /**
     * Flattens the nested summary into top-level fields of the saved model. The server's
     * statusName and shortName are not copied here.
     */
    private StockMachine mapToSaveModel(StockMachineDownloadModel model) {
        StockMachine stockMachine = new StockMachine();
        stockMachine.jobNumber = model.summary.jobNumber;
        stockMachine.Id = model.Id;
        stockMachine.externalJobID = model.externalJobId;
        stockMachine.statusId = model.statusId;

        stockMachine.createdBy = model.createdBy;
        stockMachine.createdById = model.createdById;
        stockMachine.createdDate = model.createdDate;
        stockMachine.modifiedBy = model.modifiedBy;
        stockMachine.modifiedById = model.modifiedById;
        stockMachine.modifiedDate = model.modifiedDate;
        // Keeps a separate copy of the server's modified date as it was at download time.
        stockMachine.onlineModifiedDate = stockMachine.modifiedDate;


        stockMachine.machineFreeofRust = model.machineFreeofRust;
        stockMachine.machineFreeofDamage = model.machineFreeofDamage;
        stockMachine.machinePaintinGoodCondition = model.machinePaintinGoodCondition;
        stockMachine.windowGlassFreeofDamage = model.windowGlassFreeofDamage;
        stockMachine.cylinderChromeFreeofDamage = model.cylinderChromeFreeofDamage;

        stockMachine.customer = model.summary.customer;
        stockMachine.inspectionDate = model.summary.inspectionDate;
        stockMachine.storageLocation = model.summary.storageLocation;
        stockMachine.storageStartDate = model.summary.storageStartDate;
        stockMachine.branchId = model.summary.branchId;
        stockMachine.branchName = model.summary.branchName;
        stockMachine.equipmentId = model.summary.equipmentId;
        stockMachine.equipmentName = model.summary.equipmentName;
        stockMachine.modelId = model.summary.modelId;
        stockMachine.modelName = model.summary.modelName;
        stockMachine.modelOther = model.summary.modelOther;
        stockMachine.serialNumber = model.summary.serialNumber;
        stockMachine.engineModelNumber = model.summary.engineModelNumber;
        stockMachine.engineSerialNumber = model.summary.engineSerialNumber;
        stockMachine.sMRPreviousReport = model.summary.sMRPreviousReport;
        stockMachine.sMRThisReport = model.summary.sMRThisReport;
        stockMachine.supervisorId = model.summary.supervisorId;
        stockMachine.supervisorName = model.summary.supervisorName;
        stockMachine.reportCompletedBy = model.summary.reportCompletedBy;
        // Stored as "1", "0" or "" instead of the server's text.
        stockMachine.isMachineStoredUnderCover = getMachineStoredUnderCoverValue(model.summary.isMachineStoredUnderCover);
        stockMachine.comments = model.summary.comments;


        // The lists are shared by reference, so the local url rewrites made in
        // getRequiredJsonObject appear in the saved JSON.
        stockMachine.details = model.details;
        stockMachine.files = model.files;
        stockMachine.photos = model.photos;
        stockMachine.serviceChecks = model.serviceChecks;
        stockMachine.attachments = model.attachments;
        stockMachine.signOffs = model.signOffs;
        stockMachine.additionalDefects = model.additionalDefects;

        return stockMachine;
    }

    /**
     * Downloads every remote asset into the job folder. A url is replaced with the local file name
     * only when its download succeeds, so a failed item keeps its remote url. A null model
     * serializes to a JSON empty string.
     */
    private String getRequiredJsonObject(StockMachineDownloadModel sdpResponseModels) throws Throwable {
        if (sdpResponseModels != null) {
            String fileName;
            String shortName = sdpResponseModels.shortName;
            String externalId = sdpResponseModels.summary.jobNumber;
            String id = sdpResponseModels.Id;
            String baseFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/";

            String imagePath;
            String filePath;
            if (sdpResponseModels.photos != null) {
                for (StockMachineBase.Photo photo : sdpResponseModels.photos) {
                    // Null entries and entries with a null or empty url are skipped.
                    if (photo != null && photo.url != null && !photo.url.isEmpty()) {
                        imagePath = photo.url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + imagePath);
                        // Photos and files share the photos subfolder.
                        filePath = within(baseFolder, baseFolder + externalId + "/" + shortName + "/" + id + "/photos");
                        String fmid = photo.fieldId;
                        // The result is discarded; this call only throws if the fieldId would lead
                        // the file outside the photos folder.
                        within(filePath, filePath + "/" + fmid);
                        boolean isImageDownloaded = mDownloadFileOrImage.downloadFile(imagePath, filePath, fmid);
                        if (isImageDownloaded) {
                            // The stored name is the fieldId plus ".png", so fieldId "f7" is saved
                            // as "f7.png".
                            fileName = fmid + ".png";
                            photo.url = fileName;
                        }
                    }
                }
            }
            if (sdpResponseModels.files != null) {
                for (StockMachineBase.File file : sdpResponseModels.files) {
                    if (file != null && file.url != null && !file.url.isEmpty()) {
                        imagePath = file.url;

                        Log.d(TAG, "getRequiredJsonObject: url: " + imagePath);
                        // Uses the same photos folder and fieldId naming as photos, so a file and
                        // a photo with the same fieldId map to the same name.
                        filePath = within(baseFolder, baseFolder + externalId + "/" + shortName + "/" + id + "/photos");
                        String fmid = file.fieldId;
                        within(filePath, filePath + "/" + fmid);
                        boolean isImageDownloaded = mDownloadFileOrImage.downloadFile(imagePath, filePath, fmid);
                        if (isImageDownloaded) {
                            fileName = fmid + ".png";
                            // The token is cleared only for files whose download succeeded.
                            file.token = "";
                            file.url = fileName;
                        }
                    }
                }
            }
            // Attachments go into the docs subfolder under their own name, with no extension
            // added.
            if (sdpResponseModels.attachments != null) {
                for (StockMachineBase.Attachment file : sdpResponseModels.attachments) {
                    if (file.url != null && !file.url.isEmpty()) {
                        imagePath = file.url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + imagePath);
                        filePath = within(baseFolder, baseFolder + externalId + "/" + shortName + "/" + id + "/docs");
                        fileName = file.name;
                        within(filePath, filePath + "/" + fileName);
                        boolean isImageDownloaded = mDownloadFileOrImage.downloadFile(imagePath, filePath, fileName);
                        if (isImageDownloaded)
                            file.url = fileName;
                    }
                }
            }

            // Sign-off urls are relative to the storage host; only those with a url are numbered
            int i = 0;
            // For example, three sign-offs where only the second has no url are saved as
            // dynamic-so-tag-0 and dynamic-so-tag-1.
            if (sdpResponseModels.signOffs != null) {
                for (StockMachineBase.SignOff signOff : sdpResponseModels.signOffs) {
                    if (signOff.url != null && !signOff.url.isEmpty()) {
                        imagePath = "https://storage.example" + signOff.url;
                        Log.d(TAG, "getRequiredJsonObject: url: " + imagePath);
                        filePath = within(baseFolder, baseFolder + externalId + "/" + shortName + "/" + id + "/photos");
                        // The name is built only from the counter, so it needs no within check of
                        // its own.
                        fileName = "dynamic-so-tag-" + i;
                        boolean isImageDownloaded = mDownloadFileOrImage.downloadFile(imagePath, filePath, fileName);
                        if (isImageDownloaded) {
                            String url = fileName + ".png";
                            signOff.url = url;
                        }
                        i++;
                    }
                }
            }
            // Serializes the mapped StockMachine, not the download model.
            return mGson.toJson(mapToSaveModel(sdpResponseModels));
        } else {
            return mGson.toJson("");
        }
    }

    /**
     * Rebuilds audittrail.txt for a job. It reads existing entries from the temporary folder, or
     * from the stock machine output folder if none exist there, keeps only the offline entries
     * described below, and appends every server entry. Any failure is logged and swallowed, and
     * the file is then left unwritten.
     */
    private void addAuditTrail(String jobNumber, String externalId, ArrayList<AuditTrail> audits) {
        JSONArray auditArray = new JSONArray();
        JSONArray existingArray = new JSONArray();

        try {
            JSONObject existingObject;
            String tempFolder = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/";
            // Both checks only throw; their results are not used.
            within(tempFolder, tempFolder + jobNumber + "/audittrail.txt");
            String outputFolder = SdCardFilePaths.getFolderPathOutputStockMachine(syncUserId);
            within(outputFolder, outputFolder + jobNumber + "/audittrail.txt");
            // The temporary copy takes precedence over the output folder.
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/" + jobNumber + "/audittrail.txt").exists()) {
                existingArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/" + jobNumber + "/", "audittrail.txt");
            } else if (new File(SdCardFilePaths.getFolderPathOutputStockMachine(syncUserId) + jobNumber + "/", "audittrail.txt").exists()) {
                existingArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputStockMachine(syncUserId) + jobNumber + "/", "audittrail.txt");
            }
            // Keep entries created offline that belong to other forms
            int i;
            // Every existing entry not marked New_Offline "true" is dropped, and so are offline
            // entries for this form, because the server list replaces them.
            for (i = 0; i < existingArray.length(); i++) {
                existingObject = existingArray.getJSONObject(i);
                if ((Common.getString(existingObject, "New_Offline")).equalsIgnoreCase("true")) {
                    if (!Common.getString(existingObject, "ExternalFormId").equalsIgnoreCase(externalId)) {
                        auditArray.put(existingObject);
                    }
                }
            }

            // Each server entry is written with empty FormId and JobID, fixed FormType and
            // ShortName, and New_Offline "false". The next download therefore drops these entries
            // and replaces them with fresh server data.
            for (i = 0; i < audits.size(); i++) {
                AuditTrail audit = new AuditTrail();
                audit = audits.get(i);
                JSONObject auditObject = new JSONObject();
                auditObject.put("FormId", "");
                auditObject.put("JobID", "");
                auditObject.put("ExternalFormId", externalId);
                auditObject.put("FormType", "StockMachine");
                auditObject.put("ShortName", "ST");
                auditObject.put("JobNo", jobNumber);

                auditObject.put("Activity", audit.Activity);
                auditObject.put("PrimaryName", audit.PrimaryName);
                auditObject.put("CreatedDate", audit.CreatedDate);
                auditObject.put("Comment", audit.Comment);
                auditObject.put("SecondaryName", audit.SecondaryName);
                auditObject.put("PrimaryUserID", audit.PrimaryUserId);
                auditObject.put("SecondaryUserID", audit.SecondaryUserId);
                auditObject.put("PrimaryUserMobileNo", audit.PrimaryUserMobileNo);
                auditObject.put("SecondaryUserMobileNo", audit.SecondaryUserMobileNo);
                auditObject.put("New_Offline", "false");
                auditArray.put(auditObject);
            }

            // Always writes to the temporary folder, even when the entries were read from the
            // output folder.
            FileUtil.writeJsonFile(auditArray.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/" + jobNumber + "/audittrail.txt");

        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadStockMachine:256 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }
}
