/*
 * Fetches one rental-attachment form, receiving or delivery, from its sync API for a job in
 * MyJobs, stores it as JSON on external storage and reports the result through two listeners.
 * downloadJobs parses the response and passes it to saveJobsToDevice, which fills in list metadata
 * and lets getRequiredJsonObject download the cover photo, comment photos, sign-off signatures and
 * form documents, replacing their URLs with local names. It then writes <ExternalId>.txt and
 * merges the audit trail. The job's ShortName picks the top folder through getFolderName and is
 * kept in jobShortName so both save steps build the same path. Both listener setters must be
 * called before downloadJobs, as neither listener is null-checked.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.AuditTrail;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.rentalAttachment.RentalAttachment;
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

public class DownloadRentalAttachment {


    private final Gson mGson;
    private final String TAG = DownloadRentalAttachment.class.getSimpleName();
    private Context mContext;
    private ErrorListener mErrorListener;
    /**
     * Fired only after the JSON file and audit trail are written.
     */
    private OnRentalAttachmentDownloadComplete onAttachmentDeliveryDownloadComplete;
    private DownloadFileOrImage mDownloadFileOrImage;

    private String syncUserId;
    /**
     * Holds obj.ShortName from saveJobsToDevice for getRequiredJsonObject; it reflects the last
     * job saved by this instance.
     */
    private String jobShortName;

    public DownloadRentalAttachment(Context context, String syncUserId) {
        this.syncUserId = syncUserId;
        mGson = new Gson();
        mContext = context;
        mDownloadFileOrImage = new DownloadFileOrImage(context);
    }

    public void setErrorListener(ErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }

    public void setAttachmentDeliveryDownloadComplete(OnRentalAttachmentDownloadComplete onAttachmentDeliveryDownloadComplete) {
        this.onAttachmentDeliveryDownloadComplete = onAttachmentDeliveryDownloadComplete;
    }

    /**
     * Works synchronously: execute() returns the body, which is parsed and saved before this
     * method returns. Unlike the reman-return download, nothing is written to the sync log. Each
     * failure yields one onErrorOccurred call and no completion callback.
     */
    public void downloadJobs(String myRentalAttachmentJsonObj,final MyJobs myJobsObj) {
        try {

            final String userId = syncUserId;
            // The query carries the external form id and form type, the sync user, the device
            // time-zone offset and the current locale.
            final String urlRental =
                    "https://rental-attachment-api.example/api/sync" + "?id=" + myJobsObj.ExternalFormId + "&&ft=" + myJobsObj.FormType
                            + "&&UserID=" + userId
                            + "&&TimeZoneOffset=" + Common.getTimeZoneOffset()
                            + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();

            Log.d(TAG, "RemanReturn downloadJobs: " + urlRental);

            String response = new NetworkRequest((urlRental)).execute();

            // A null body is reported as a network failure and nothing is written.
            if (response != null) {
                RentalAttachment rentalAttachmentObj = mGson.fromJson(response, RentalAttachment.class);
                saveJobsToDevice(rentalAttachmentObj, myJobsObj);
            } else {
                mErrorListener.onErrorOccurred(mContext.getString(R.string.network_connection_failed),
                        "Server response is null");
            }
        } catch (SocketTimeoutException sTimeoutE) {
            mErrorListener.onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(sTimeoutE));
        } catch (Throwable ex) {
            mErrorListener.onErrorOccurred(ExceptionHandler.getExceptionString(ex), ex.toString());
        }

    }


    /**
     * Writes under <temp><folder>/<JobNumber>/<ShortName>/<ExternalId>/, where folder comes from
     * getFolderName. For example, ShortName DA, JobNumber J7 and ExternalId 42 give
     * .../IndividualRentalAttachmentDelivery/J7/DA/42/42.txt.
     */
    private void saveJobsToDevice(RentalAttachment rentalAttachmentObj, MyJobs obj) throws Throwable {

        // The saved JSON gets the list's ShortName when the server's is blank or the text "null",
        // but the folder path below always uses the list's value.
        if(rentalAttachmentObj.ShortName == null ||
                rentalAttachmentObj.ShortName.isEmpty() ||
                rentalAttachmentObj.ShortName.equalsIgnoreCase("null"))

            rentalAttachmentObj.ShortName = obj.ShortName;

        String shortName = pathSegment(obj.ShortName);
        // Must be set before getRequiredJsonObject is called below.
        jobShortName = obj.ShortName;
        // pathSegment throws for ".", ".." or a slash in the job number or external id, which
        // aborts the whole download.
        String jobNo = pathSegment(rentalAttachmentObj.JobSummary.JobNumber);
        String externalId = pathSegment(rentalAttachmentObj.ExternalId);

        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(obj.ShortName) + "/" + jobNo + "/" + shortName + "/" + externalId);


        // List metadata overrides the server's values for these fields.
        rentalAttachmentObj.StatusName = obj.StatusName;
        rentalAttachmentObj.ServiceTechnician = obj.Technician;
        rentalAttachmentObj.JobSummary.EquipmentName = obj.Equipment;
        rentalAttachmentObj.JobSummary.ModelName = obj.Model;
        rentalAttachmentObj.JobSummary.BranchName = obj.Branch;
        rentalAttachmentObj.Online_ModifiedDate = rentalAttachmentObj.ModifiedDate;


        // All downloads run inside getRequiredJsonObject before the file is written.
        FileUtil.writeJsonFile(getRequiredJsonObject(rentalAttachmentObj), SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                + getFolderName(obj.ShortName) + "/" + jobNo + "/" + shortName + "/" + externalId + "/" + externalId + ".txt");

        // ShortName and FormType are passed so the audit file location and the entries match this
        // form kind.
        if (rentalAttachmentObj.AuditTrail != null)
            addAuditTrail(jobNo, externalId, rentalAttachmentObj.AuditTrail, obj.ShortName, obj.FormType);

        // Reached even if addAuditTrail fails, since that method swallows its errors.
        onAttachmentDeliveryDownloadComplete.onDownloadComplete(obj);


    }

    /**
     * Downloads each referenced file into photos/ or docs/ and rewrites the model in place, then
     * returns it serialized; a null argument skips all downloads and yields "null". A failed
     * download leaves the server URL in place, while a pathSegment exception aborts the form.
     */
    private String getRequiredJsonObject(RentalAttachment rentalAttachmentObj) throws Throwable {
        if (rentalAttachmentObj != null) {

            // These segments come from the job's ShortName, as in saveJobsToDevice, so
            // downloads land beside the .txt file.
            String shortName = pathSegment(jobShortName);
            String jobNo = pathSegment(rentalAttachmentObj.JobSummary.JobNumber);
            String externalId = pathSegment(rentalAttachmentObj.ExternalId);

            if (rentalAttachmentObj.CoverPhotoUrl != null &&
                    !rentalAttachmentObj.CoverPhotoUrl.isEmpty()) {

                String photoUrl = "https://files-storage.example" + rentalAttachmentObj.CoverPhotoUrl;
                Log.d(TAG, "getRequiredJsonObject: url: " + photoUrl);
                String baseFolderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(jobShortName) + "/" +
                        jobNo + "/" + shortName + "/" + externalId + "/photos";
                // A fixed name, so each form stores at most one cover image, saved with a .png
                // name.
                String finalFileName = "CustomCoverImage";
                boolean success = mDownloadFileOrImage.downloadFile(photoUrl, baseFolderPath, finalFileName);
                if (success) {
                    rentalAttachmentObj.CoverPhotoUrl = finalFileName + ".png";
                }
            }

            if (rentalAttachmentObj.CommentPhotos != null) {

                // sectionIterator counts every comment whose Photos list is non-null, even one
                // whose photos all lack a Url, while photoIterator counts only photos with a Url.
                // Example: comment 1 with two photos, comment 2 with none usable and comment 3
                // with one give 1_1, 1_2 and 3_3.
                int sectionIterator = 0;
                // Photo numbering runs on across all sections
                int photoIterator = 0;

                for (RentalAttachment.CommentPhoto photo : rentalAttachmentObj.CommentPhotos) {

                    if (photo.Photos != null) {
                        //Comment Photos
                        sectionIterator += 1;
                        for (RentalAttachment.Photo value : photo.Photos) {

                            if (value != null) {
                                if (value.Url != null && !value.Url.isEmpty()) {

                                    photoIterator += 1;
                                    String photoUrl = "https://files-storage.example" + value.Url;
                                    Log.d(TAG, "getRequiredJsonObject: url: " + photoUrl);
                                    String baseFolderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(jobShortName) + "/" +
                                            jobNo + "/" + shortName + "/" + externalId + "/photos";
                                    // Built from counters only, so pathSegment is not applied
                                    // here.
                                    String finalFileName = sectionIterator + "_" + photoIterator;
                                    boolean success = mDownloadFileOrImage.downloadFile(photoUrl, baseFolderPath, finalFileName);
                                    if (success) {
                                        // Only Url is rewritten, with .png added to the downloaded
                                        // name.
                                        value.Url = finalFileName + ".png";
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (rentalAttachmentObj.SignOffs != null) {

                int signOffIterator;
                signOffIterator = 0;

                for (RentalAttachment.SignOff value : rentalAttachmentObj.SignOffs) {

                    // Only null is skipped; an empty SignatureImageUrl still takes a number and a
                    // download attempt.
                    if (value.SignatureImageUrl != null) {

                        signOffIterator += 1;
                        String photoUrl = "https://files-storage.example" + value.SignatureImageUrl;
                        Log.d(TAG, "getRequiredJsonObject: url: " + photoUrl);
                        String baseFolderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(jobShortName) + "/" +
                                jobNo + "/" + shortName + "/" + externalId + "/photos";
                        // Gives sign_1, sign_2 and so on, in the order of sign-offs that have a
                        // URL.
                        String finalFileName = "sign_" + signOffIterator;
                        boolean success = mDownloadFileOrImage.downloadFile(photoUrl, baseFolderPath, finalFileName);
                        if (success) {
                            Log.d(TAG, "getRequiredJsonObject: " + value.SignatureImageUrl + " Downloaded");
                            value.SignatureImageUrl = finalFileName + ".png";
                        }
                    }
                }
            }

            if (rentalAttachmentObj.FormDocuments != null) {
                for (RentalAttachment.Document value : rentalAttachmentObj.FormDocuments) {
                    // Documents are keyed on FileName, which names the local file, while the
                    // content is fetched from FileUrl; on success FileUrl becomes that name with
                    // no extension added.
                    if (value.FileName != null) {
                        String attachmentUrl = "https://files-storage.example" + value.FileUrl;
                        Log.d(TAG, "getRequiredJsonObject: url: " + attachmentUrl);
                        String baseFolderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(jobShortName) + "/" +
                                jobNo + "/" + shortName + "/" + externalId + "/docs";
                        String finalFileName = pathSegment(value.FileName);
                        boolean success = mDownloadFileOrImage.downloadFile(attachmentUrl, baseFolderPath, finalFileName);
                        if (success) {
                            value.FileUrl = finalFileName;
                        }
                    }
                }
            }
        }

        return mGson.toJson(rentalAttachmentObj);
    }

    public interface OnRentalAttachmentDownloadComplete {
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
     * Uses the same merge as the reman-return audit trail, but the folder, FormType and ShortName
     * come from the parameters. Example: stored [offline for 42, synced for 42, offline for 43]
     * with externalId 42 keep only the offline entry for 43 before the server list is appended.
     */
    private void addAuditTrail(String jobNo, String externalId, ArrayList<AuditTrail> auditTrails,
                               String shortName, String formType) {

        JSONArray finalArrAuditTrail = new JSONArray();
        JSONArray arrAuditTrails = new JSONArray();
        try {
            File check = new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(shortName) + "/" + jobNo + "/audittrail.txt");
            if (check.exists()) {
                arrAuditTrails = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(shortName) + "/" +
                        jobNo + "/", "audittrail.txt");

            } else {
                // Falls back to the form kind's output folder from getFolderPath when no temp copy
                // exists; with neither file the old list stays empty.
                check = new File(getFolderPath(shortName) + jobNo + "/", "audittrail.txt");
                if (check.exists()) {
                    arrAuditTrails = FileUtil.readJsonFile(getFolderPath(shortName) + jobNo + "/", "audittrail.txt");
                }
            }
            JSONObject tempObj;
            for (int i = 0; i < arrAuditTrails.length(); i++) {
                tempObj = arrAuditTrails.getJSONObject(i);
                // Keeps only offline entries that belong to other forms; all others are replaced
                // by the server list below.
                if(Common.getString(tempObj,"New_Offline").equalsIgnoreCase("true")
                && !Common.getString(tempObj,"ExternalFormId").equalsIgnoreCase(externalId))
                    finalArrAuditTrail.put(tempObj);
            }

            AuditTrail tempAuditTrail;
            for (int i = 0; i < auditTrails.size(); i++) {
                tempAuditTrail = new AuditTrail();
                tempAuditTrail = auditTrails.get(i);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FormId", "");
                jsonObject.put("JobID", "");
                jsonObject.put("ExternalFormId", tempAuditTrail.ExternalFormId);
                // New_Offline false below marks these as server entries, so the next merge drops
                // them.
                jsonObject.put("FormType", formType);
                jsonObject.put("ShortName", shortName);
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
            FileUtil.writeJsonFile(finalArrAuditTrail.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + getFolderName(shortName) + "/" +
                    jobNo + "/audittrail.txt");
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps "RA" and "DA" to their output folders for the audit-trail fallback; any other name
     * gives an empty string, so the fallback path starts at the job number.
     */
    private String getFolderPath(String formName) {

        switch (formName) {
            case "RA":
                return SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(syncUserId);
            case "DA":
                return SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(syncUserId);
        }
        return "";
    }

    /**
     * Maps "RA" and "DA" to their folder names under the temp root; any other name gives an empty
     * string, so the job-number folder sits directly under the temp root.
     */
    private String getFolderName(String formName) {

        switch (formName) {
            case "RA":
                return "IndividualRentalAttachmentReceiving";
            case "DA":
                return "IndividualRentalAttachmentDelivery";
        }
        return "";
    }



}
