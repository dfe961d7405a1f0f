/*
 * Uploads the user's locally saved Kowa forms one at a time. uploadingTaskStart reads
 * kowaSummaries.txt from the user's output folder and queues each summary not marked uploaded.
 * uploadKowaFormsZip then zips that form's folder, posts it through uploadZipToServer, records the
 * outcome and calls itself for the next index. The queue lists, currentIndexUpload and the result
 * and error lists are instance state shared by these calls, and setEndUploadingKowaForms must be
 * called before uploadingTaskStart because both normal endings report through that callback. A
 * transport, storage or network failure instead ends the run in abortUploadingProcess, which shows
 * an error dialog and does not call the callback.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JobsUtil;
import com.lanmedex.sdp.Models.induction.DocSummary;
import com.lanmedex.sdp.Models.induction.MyDoc;
import com.lanmedex.sdp.Models.kowa.KowaSummary;
import com.lanmedex.sdp.MultipartService.MultipartUtility;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.ZipHandler;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadKowaForms {
    private static final String TAG = UploadKowaForms.class.getSimpleName();
    private final Context mContext;
    private final Gson gson;
    /**
     * Queue of summaries to send, kept index-aligned with uploadKowaFormsIdList so that one
     * currentIndexUpload value picks both the summary and its job number.
     */
    private ArrayList<KowaSummary> uploadKowaFormsList;
    private ArrayList<String> uploadKowaFormsIdList;
    /**
     * Summaries whose server response had a SyncStatus other than "0"; only this list is cleared
     * when a new run starts.
     */
    private ArrayList<KowaSummary> uploadedKowaForms = new ArrayList<>();
    private final String syncUserId;
    private final JSONObject syncUserObject;
    private ZipHandler zipHandler;
    /**
     * Position in the queue of the form being sent; it moves forward one step per response in the
     * finally block of uploadKowaFormsZip.
     */
    private int currentIndexUpload = 0;
    /**
     * Set by uploadZipToServer when it returns null, then used in the abort text and exposed
     * through getErrorMessage.
     */
    private String errorMessage = "";
    private String errorLogMessage = "";
    /**
     * One message per form the server rejected or answered with unparsable JSON; if it holds any
     * entry when the queue ends, the local summary file and form folders are kept.
     */
    private List<String> errorListUploadKowaForms = new ArrayList<>();
    /**
     * JobNumber values from accepted responses, in upload order; updateDocument reads them by
     * index.
     */
    private List<String> uploadedKowaNewFormID = new ArrayList<>();

    private EndUploadingKowaForms endUploadingKowaForms;

    /**
     * The "UserID" value picks the per-user folders used for reading, zipping and cleanup.
     */
    public UploadKowaForms(Context mContext, JSONObject syncUserObject) {
        this.mContext = mContext;
        this.syncUserObject = syncUserObject;
        this.syncUserId = Common.getString(syncUserObject, "UserID");
        gson = new Gson();
        zipHandler = new ZipHandler();
    }

    public void setEndUploadingKowaForms(EndUploadingKowaForms endUploadingKowaForms) {
        this.endUploadingKowaForms = endUploadingKowaForms;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Shows the verifying dialog and builds the queue. It then starts the upload chain, or reports
     * endUploadingALREADYSynced when the summary file is missing or every entry is already
     * uploaded.
     */
    public void uploadingTaskStart() {
        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.verifying_docs_to_be_uploaded)
                , mContext.getString(R.string.uploadingDocs), "verifing_jobs", "08/15");
        try {

            ArrayList<String> documFormIds = new ArrayList<>();
            uploadKowaFormsList = new ArrayList<>();
            uploadKowaFormsIdList = new ArrayList<>();
            uploadedKowaForms.clear();

            File toBeUploadKowaFormFile = new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + "kowaSummaries.txt");
            if (toBeUploadKowaFormFile.exists()) {
                JSONArray jsonArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "kowaSummaries.txt");
                String gsonJsonArray = jsonArray.toString();
                ArrayList<KowaSummary> kowaSummaries = gson.fromJson(gsonJsonArray, new TypeToken<ArrayList<KowaSummary>>() {
                }.getType());

                // Walking backwards queues forms in reverse file order: for file entries A, B, C
                // where B is uploaded, the queue is C then A.
                for (int i = kowaSummaries.size() - 1; i >= 0; i--) {
                    if (!kowaSummaries.get(i).isUploaded) {
                        uploadKowaFormsList.add(kowaSummaries.get(i));
                        uploadKowaFormsIdList.add(kowaSummaries.get(i).jobNumber);
                    }
                }
                if (uploadKowaFormsIdList.size() > 0) {
                    currentIndexUpload = 0;
                    // Opens the progress dialog with the queue length as its total and 0 done,
                    // before the first form is sent.
                    BroadcastUtils.sendShowProgressDialogBroadcast(mContext, "", uploadKowaFormsIdList.size(), 0, "uploading_jobs", "13/15");
                    uploadKowaFormsZip();
                } else {
                    endUploadingKowaForms.endUploadingALREADYSynced();
                }
            } else
                endUploadingKowaForms.endUploadingALREADYSynced();
        } catch (Throwable t) {
            // Any failure while reading or parsing the summary file aborts the run before anything
            // is uploaded.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadDocuments:107 : " + ExceptionHandler.getExceptionString(t));
            abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(t),
                    "Error in Uploading Process " + ExceptionHandler.getExceptionString(t));
        }

    }

    /**
     * Handles the form at currentIndexUpload, then recurses for the next one, so the call depth
     * grows by one per form. Storage and server reachability are checked again for every form. A
     * failure part way through aborts the remaining forms, and the results already collected are
     * not reported through the callback.
     */
    private void uploadKowaFormsZip() {
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortUploadingProcess(mContext.getString(R.string.low_storage), "low storage");
            return;
        }
        if (!Common.isServerAccessible(mContext)) {
            abortUploadingProcess(mContext.getString(R.string.network_connection_failed), "");
            return;
        }
        try {
            File uploadDirectory = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.FOLDER_NAME_UPLOAD);
            if (!uploadDirectory.isDirectory()) {
                uploadDirectory.mkdirs();
            }
            ArrayList<String> jobDocsList = new ArrayList<>();
            // Once the index passes the end of the queue, control goes to the finishing branch
            // below instead of uploading.
            if (uploadKowaFormsIdList.size() > 0 && currentIndexUpload < uploadKowaFormsIdList.size()) {
                String jobNo = uploadKowaFormsIdList.get(currentIndexUpload);
                KowaSummary kowaSummary = uploadKowaFormsList.get(currentIndexUpload);
                // Each form is stored in its own folder under the Kowa registration output path,
                // named by its job number, and that whole folder is zipped.
                String individualDocumentPath = SdCardFilePaths.getFolderPathOutputKowaRegistration(syncUserId) + jobNo;
                jobDocsList.add(individualDocumentPath);
                String msg = mContext.getString(R.string.uploading_doc) + "<br/><b>" + jobNo + "</b><br/>"
                        + mContext.getString(R.string.please_wait_for_sync_process);
                BroadcastUtils.sendProgressUpdateBroadcast(mContext, jobNo, msg, uploadKowaFormsIdList.size(), currentIndexUpload, "uploading_jobs", "13/15");
                // For job K12 and user 7 the archive is named K12_7.zip in the upload folder.
                String uploadKowaFormName = jobNo + "_" + syncUserId + ".zip";
                String uploadKowaFormPath = SdCardFilePaths.FOLDER_PATH_UPLOAD + uploadKowaFormName;
                Log.d(TAG, "uploadJobZip: Generating Zip: " + uploadKowaFormPath);
                zipHandler.zip(jobDocsList, uploadKowaFormPath, "IndividualKowa/");
                String syncStatus = uploadZipToServer(uploadKowaFormPath);
                // Null means the request itself failed, so the whole run aborts; any returned text
                // is treated as a JSON object.
                if (syncStatus != null) {
                    try {
                        JSONObject responseReceived = new JSONObject(syncStatus);
                        syncStatus = Common.getString(responseReceived, "SyncStatus");
                        String newKowaFormID = Common.getString(responseReceived, "JobNumber");
                        // Any SyncStatus other than "0" counts as accepted; a "0" keeps the form
                        // local and records the server's ErrorDetails.
                        if (!syncStatus.equals("0")) {

                            uploadedKowaNewFormID.add(newKowaFormID);
                            uploadedKowaForms.add(uploadKowaFormsList.get(currentIndexUpload));

                        } else {
                            String errorMsg = jobNo + " failed to upload. Error Details: " + Common.getString(responseReceived, "ErrorDetails");
                            errorListUploadKowaForms.add(errorMsg);
                        }

                    } catch (JSONException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadKowa:171 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                        Log.d(TAG, "onSuccessfullyCompressed: " + e.getMessage());
                        errorLogMessage = e.getMessage();
                        errorListUploadKowaForms.add(jobNo + " failed to upload. Error Details: " + e.getMessage());
                    } finally {
                        // Advancing in finally keeps the loop going even when the response is not
                        // valid JSON. That form is then counted as an error, not as uploaded.
                        currentIndexUpload++;
                        uploadKowaFormsZip();
                    }
                } else {
                    // errorMessage was filled in by uploadZipToServer just before it returned
                    // null.
                    errorLogMessage = errorMessage;
                    abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                            + errorMessage, "Uploading Failed " + errorMessage);
                }
            } else {
                BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", mContext.getString(R.string.updating_docs_please_wait)
                                + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), uploadKowaFormsIdList.size(),
                        currentIndexUpload, "uploading_jobs", "13/15");
                // Local forms are deleted only when no form failed. The temp folder is cleared and
                // endUploadingSuccessfully is called with an empty message either way, including
                // when some forms failed.
                if (errorListUploadKowaForms.isEmpty()) {
                    deleteKowaFormsAndSummaryFile();
                }
                FileUtil.deleteRecursive(new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)));
                endUploadingKowaForms.endUploadingSuccessfully("");
            }

        } catch (Throwable t) {
            // Failures while zipping or handling a response stop the chain, so the forms after
            // this one are not sent.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadDocuments:193 : " + ExceptionHandler.getExceptionString(t));
            t.printStackTrace();
            abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) +
                    ExceptionHandler.getExceptionString(t), "Uploading Failed " + ExceptionHandler.getExceptionString(t));

        }

    }

    /**
     * Posts the zip as the multipart field "fileUpload" to the Kowa upload URL and joins the
     * response lines with "\n". On any exception it returns null and sets errorMessage: a timeout,
     * an unknown host or a refused connection each get a readable message, and anything else gets
     * the exception text.
     */
    protected String uploadZipToServer(String toBeUploadFilePath) {
        try {

            MultipartUtility multipart = new MultipartUtility(DefaultValues.UPLOAD_KOWA_FORM, "UTF-8");
            multipart.addFilePart("fileUpload", new File(toBeUploadFilePath));

            // The copy to the external directory below runs only when finish returns without
            // throwing.
            List<String> response = multipart.finish();

            //copy to external directory
            JobsUtil.copyKowaZipFileToExternalDirectory(toBeUploadFilePath, syncUserId, mContext);

            return TextUtils.join("\n", response);

        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadKowaForms:211 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = mContext.getString(R.string.timeout_exception_message);
        } catch (UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadKowaForms:214 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = mContext.getString(R.string.network_connection_failed);
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadKowaForms:217 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = mContext.getString(R.string.network_connection_failed);
        } catch (final Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadKowaForms:220 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = ExceptionHandler.getExceptionString(e);
        }

        return null;
    }


    /**
     * Clears the "pref_is_syncing" flag, deletes the temp folder, reloads the dashboard, closes
     * the progress dialog and shows errMsg. If any of these steps throws, the progress dialog is
     * closed again from the catch block.
     */
    private void abortUploadingProcess(String errMsg, String errLogMsg) {
        try {
            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
            FileUtil.deleteRecursive(new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)));
            BroadcastUtils.sendReloadDashboardWebViewBroadcast(mContext);
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error), errMsg);
        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadDocuments:235 : "
                    + ExceptionHandler.getExceptionString(t));
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            t.printStackTrace();
        } finally {
            // The sync-completed broadcast goes out even if the cleanup above threw.
            BroadcastUtils.sendSyncCompletedBroadcast(mContext);
        }
    }

    /**
     * Removes the summary file and the whole Kowa registration folder, which covers every queued
     * form; it is only called when no form failed.
     */
    private void deleteKowaFormsAndSummaryFile() {
        FileUtil.deleteRecursive(new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + "kowaSummaries.txt"));
        FileUtil.deleteRecursive(new File(SdCardFilePaths.getFolderPathOutputKowaRegistration(syncUserId)));
    }

    /**
     * When updatedDocID is 0 or more, the document takes the server ID at that index in
     * uploadedKowaNewFormID. Its .txt file is renamed inside the old folder first, and the folder
     * is renamed afterwards, so the file path still exists at the first rename. For old "L5" and
     * new "900", L5/L5.txt becomes L5/900.txt, then L5 becomes 900. The first JSON object is then
     * rewritten with the new Id, an empty LocalId and the summary's ModifiedDate. Any exception is
     * logged, and the summary is not added to documentList.
     */
    private void updateDocument(ArrayList<DocSummary> documents, ArrayList<DocSummary> documentList, int count, int updatedDocID) {
        try {
            DocSummary docSummary = documents.get(count);
            String documentsDirectoryPath = SdCardFilePaths.getFolderPathOutputDocument(syncUserId);
            String documentModifiedDate = docSummary.ModifiedDate;

            String documentID;

            if (updatedDocID > -1) {

                documentID = uploadedKowaNewFormID.get(updatedDocID);
                String oldDocumentId = docSummary.Id;

                docSummary.Id = documentID;
                new File(documentsDirectoryPath + oldDocumentId
                        + "/" + oldDocumentId + ".txt").renameTo(
                        new File(documentsDirectoryPath + oldDocumentId
                                + "/" + documentID + ".txt"));
                Thread.sleep(10);
                new File(documentsDirectoryPath + oldDocumentId).renameTo(
                        new File(documentsDirectoryPath + documentID));
                Thread.sleep(10);
            } else {
                documentID = docSummary.Id;
            }
            JSONArray docJsonArray = FileUtil.readJsonFile(documentsDirectoryPath + documentID + "/", documentID + ".txt");
            JSONObject docJsonObject = docJsonArray.getJSONObject(0);

            MyDoc myDoc = gson.fromJson(docJsonObject.toString(), MyDoc.class);
            myDoc.Id = documentID;
            myDoc.LocalId = "";
            myDoc.Online_ModifiedDate = documentModifiedDate;

            FileUtil.writeJsonFile(gson.toJson(myDoc), documentsDirectoryPath + documentID + "/" + documentID + ".txt");

            docSummary.Online_ModifiedDate = documentModifiedDate;
            docSummary.Updated = "no";

            documentList.add(docSummary);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadDocuments:327 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }

    /**
     * Both normal endings of a run report here. endUploadingALREADYSynced means nothing was
     * queued, and endUploadingSuccessfully is called with "" once the queue is finished.
     */
    public interface EndUploadingKowaForms {
        void endUploadingSuccessfully(String resultMsg);

        void endUploadingALREADYSynced();
    }
}
