/*
 * Uploads the signed-in user's offline timesheets to the server and then reconciles the local
 * copies. uploadingTaskStart reads the timesheet list in myTime.txt, selects the entries that are
 * due, and groups them by case number. uploadTimeSheetZip then zips and posts one case at a time,
 * collecting the server's new IDs in two index-aligned lists. deleteUploadedJobs uses those lists
 * to rename folders, update audit trails and rewrite myTime.txt. checkMoveToBackUp moves old,
 * already-synced entries to the recycle area. abortUploadingProcess stops the loop through a
 * shared error flag, and every run ends with one EndUploadingTimeSheet callback or an error dialog
 * broadcast.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.JobMessage;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.MultipartService.MultipartUtility;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.CompressTimeSheetFile;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the state of one upload run. setEndUploadingJobs must be called before
 * uploadingTaskStart, because every finishing path dereferences the callback. A null callback
 * throws NullPointerException, and the catch-all handlers turn that into an aborted upload.
 */
public class UploadingTaskTimeSheet_ZipUpload {
    private final static String TAG = "UPLOADING_ZIP_TASK";
    private final int ALREADY_EXIST_RETURNED_MINUS_ONE = -1;
    /**
     * Server IDs -7 and -8 are both left out of the rename path in deleteUploadedJobs. A -7 also
     * moves the local folder to the recycle area, while a -8 keeps the entry as it is.
     */
    private final int ALREADY_EXIST_RETURNED_MINUS_SEVEN = -7;
    private final int DUPLICATE_JOB_EXIST_RETURNED_MINUS_EIGHT = -8;
    private Gson gson;
    /**
     * Holds every timesheet selected in uploadingTaskStart, one entry per timesheet. Several
     * entries can share a case number.
     */
    private ArrayList<UploadModels> uploadModelsList;
    /**
     * Holds the models zipped for the current case, in the same order as their paths in
     * filesPathList. Server replies are matched back to the timesheets through this list.
     */
    private ArrayList<UploadModels> currentUploadingForms;
    /**
     * Holds the distinct case numbers still to upload, in first-seen order. The upload loop
     * indexes it with currentIndexUpload.
     */
    private ArrayList<String> uploadCaseNoList;
    /**
     * This list and uploadedObjectsNewTimeSheetID are parallel: index i in one matches index i in
     * the other. They are only appended together, in uploadTimeSheetZip, and cleared together at
     * the start of each run.
     */
    private ArrayList<JSONObject> uploadedObjects = new ArrayList<>();
    private ArrayList<Integer> uploadedObjectsNewTimeSheetID = new ArrayList<>();
    /**
     * Holds the position in uploadCaseNoList of the case being uploaded. It advances only after
     * the server has answered for that case.
     */
    private int currentIndexUpload = 0;
    private EndUploadingTimeSheet endUploadingTimeSheet;
    private Context mContext;
    private JSONObject syncUserObject;
    private JSONArray crCommentsArray = new JSONArray();
    private int totalCrComments = 0;
    private int currentIndexCrComments = 0;
    public static boolean isUpdated;
    private boolean isUserInitiated = false;
    /**
     * Set by abortUploadingProcess. The upload loop checks it at the top of every pass, so a
     * `continue` after an abort ends the loop instead of retrying the same case.
     */
    private boolean isErrorOccureInUploading;

    private String syncUserId;
    /**
     * Collects the timesheets the server refused, either as a zero ID or a non-success ResponseID.
     * Uploading continues after these, and the caller can read the list once the callback fires.
     */
    public ArrayList<JobMessage> errorListUploadTimeSheets;
    private ArrayList<JobMessage> mAlreadyModifiedJobNoList;

    /**
     * Reads UserID from the sync user object. syncUserId is used in every local path. If the key
     * is missing, the JSONException is logged and syncUserId stays null.
     */
    public UploadingTaskTimeSheet_ZipUpload(Context context, JSONObject syncUserObject, boolean isUserInitiated) {
        this.mContext = context;
        this.syncUserObject = syncUserObject;
        this.isUserInitiated = isUserInitiated;
        try {
            syncUserId = syncUserObject.getString("UserID");
        } catch (JSONException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:81 : " + ExceptionHandler.getExceptionString(e));

            Log.e("JSONException", e.toString());
        }
        mAlreadyModifiedJobNoList = new ArrayList<>();
        errorListUploadTimeSheets = new ArrayList<>();

    }

    /**
     * Returns an empty array instead of throwing when the key is missing or not an array. A
     * response without "Jobs" therefore shows up as a zero-length array, which uploadTimeSheetZip
     * treats as a failed upload.
     */
    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jsonObj.getJSONArray(key);
        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:101 : " + ExceptionHandler.getExceptionString(t));
            t.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Entry point for a run. It resets the per-run state, picks the eligible timesheets and either
     * starts the zip upload or finishes right away with end_UploadingALREADYSynced. Any exception
     * while reading or selecting is routed to abortUploadingProcess.
     */
    public void uploadingTaskStart(boolean uploadingOffline) {
        isUpdated = false;
        isErrorOccureInUploading = false;
        gson = new Gson();

        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.verifying_timesheets_to_be_uploaded), mContext.getString(R.string.verifying_timesheets_to_be_uploaded), "verifing_jobs", "08/15");

        try {
            ArrayList<MyTimeSheet.TimesheetModel> timeSheetList = new ArrayList<>();
            uploadModelsList = new ArrayList<>();
            uploadCaseNoList = new ArrayList<>();
            // The parallel result lists are cleared together, so their indexes stay aligned for
            // deleteUploadedJobs.
            uploadedObjects.clear();
            uploadedObjectsNewTimeSheetID.clear();
            File myTimeSheetFile = new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + "myTime.txt");
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet\n");
            if (myTimeSheetFile.exists()) {
                SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: File exists\n");
                // myTime.txt holds a JSON array of TimesheetModel objects. Gson rebuilds the whole
                // list, and its order decides the order of upload.
                timeSheetList = gson.fromJson(FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myTime.txt").toString(), new TypeToken<ArrayList<MyTimeSheet.TimesheetModel>>() {
                }.getType());
                // Walks the list backwards, so each case number is recorded from the last
                // timesheet that has it. The later de-duplication keeps the first recorded
                // position of each case number.
                for (int i = timeSheetList.size() - 1; i >= 0; i--) {
                    String ts_updatedOffline = "";
                    String caseNo = "";
                    String fldTimeSheetId = "";
                    String fldTimeSheetStatus = "";
                    boolean updateDone = false;
                    boolean isTSQualifiedTimeforUpload = true;

                    if (timeSheetList.get(i).Updated != null) {
                        ts_updatedOffline = timeSheetList.get(i).Updated;
                    }
                    caseNo = timeSheetList.get(i).CaseNo;
                    fldTimeSheetId = timeSheetList.get(i).ID;
                    fldTimeSheetStatus = timeSheetList.get(i).TimeSheetStatus;

                    // An entry counts as changed when Updated is missing, empty or "yes". Any
                    // other value, such as the "no" written by updateJob after a successful
                    // upload, keeps it out of this run.
                    if (!ts_updatedOffline.isEmpty()) {
                        if (ts_updatedOffline.equalsIgnoreCase("yes")) {
                            updateDone = true;
                        }
                    } else {
                        updateDone = true;
                    }

                    ArrayList<MyTimeSheet.TimeLogs> logs = timeSheetList.get(i).TimeLogs;
                    // Every log must have a start time, an end time and a date, and must have
                    // ended long enough ago; one failing log disqualifies the whole timesheet. A
                    // timesheet with no logs skips this loop and stays qualified.
                    for (int j = 0; j < logs.size(); j++) {
                        String end_StartTime = logs.get(j).EndTime;
                        String fldTime = logs.get(j).StartTime;
                        String fldDateNew = logs.get(j).Date;
                        String fldEndDateTimeNew = MyTimeSheet.getEndDateTimeForComparison(fldDateNew, fldTime, end_StartTime);
                        if (!fldTime.isEmpty() && !end_StartTime.isEmpty() && !fldDateNew.isEmpty()) {
                            // 14 × 60 × 60 × 1000 = 50,400,000 ms.
                            // MyTimeSheet.isTimeSheetOldEnough compares each log's end date-time
                            // against this window.
                            long k14Hrs = 14 * 60 * 60 * 1000;/* 14 hours in milliseconds*/

                            if (!MyTimeSheet.isTimeSheetOldEnough(fldEndDateTimeNew, k14Hrs)) {
                                isTSQualifiedTimeforUpload = false;
                                break;
                            }
                        } else {
                            isTSQualifiedTimeforUpload = false;
                            break;
                        }
                    }

                    if (updateDone) {
                        // A TimeSheetStatus of "2" makes a changed timesheet eligible even if its
                        // logs are incomplete or too recent.
                        if (fldTimeSheetStatus.equalsIgnoreCase("2") || isTSQualifiedTimeforUpload) {
                            UploadModels model = new UploadModels();
                            model.setJobFolder("TS");
                            model.setJobId(fldTimeSheetId);
                            model.setJobNo(caseNo);
                            // The model is serialized back to JSON here. deleteUploadedJobs later
                            // matches uploaded entries by this object's "ID" field.
                            model.setFormJson(new JSONObject(gson.toJson(timeSheetList.get(i), MyTimeSheet.TimesheetModel.class)));
                            uploadModelsList.add(model);
                            uploadCaseNoList.add(caseNo);
                        }
                    }
                }
                // Iterating over an array snapshot lets the list shrink safely, and each pass
                // removes the last duplicate. For example, [A, B, A, A] becomes [A, B, A] on the
                // first A, [A, B] on the next A, and then stops changing.
                for (Object o : uploadCaseNoList.toArray()) {
                    if (uploadCaseNoList.indexOf(o) != uploadCaseNoList.lastIndexOf(o)) {
                        uploadCaseNoList.remove(uploadCaseNoList.lastIndexOf(o));
                    }
                }

                if (uploadCaseNoList.size() > 0) {
                    Log.d(TAG, "uploadingTaskStart: " + uploadCaseNoList.toString());
                    Log.d(TAG, "uploadingTaskStart: " + uploadModelsList.toString());
                    currentIndexUpload = 0;
                    SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: Uploading timesheet\n");

                    // Opens the progress dialog sized to the number of distinct cases, starting at
                    // zero.
                    BroadcastUtils.sendShowProgressDialogBroadcast(mContext, "", uploadCaseNoList.size(), 0, "uploading_jobs", "08/15");

                    uploadTimeSheetZip();
                } else {
                    Log.d(TAG, "uploadingTaskStart: checkMoveToBackUp");
                    // Even with nothing to upload, the list is passed through checkMoveToBackUp.
                    // That archives old synced entries and rewrites myTime.txt before the callback
                    // fires.
                    checkMoveToBackUp(timeSheetList);
                    endUploadingTimeSheet.end_UploadingALREADYSynced();
                }
            } else {
                endUploadingTimeSheet.end_UploadingALREADYSynced();
            }
        } catch (Throwable tt) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:214 : " + ExceptionHandler.getExceptionString(tt));

            abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(tt), "Error in Uploading Process " + ExceptionHandler.getExceptionString(tt));
        }
    }

    /**
     * Appends ".png" to every file in the folder whose name does not already contain ".png". It
     * does nothing when the path does not exist.
     */
    private void renameImages(String path) {
        File file = new File(path);
        if (file.exists()) {
            File imgFiles[] = file.listFiles();
            if (imgFiles.length > 0) {
                for (File img : imgFiles) {
                    if (!img.getName().contains(".png"))
                        img.renameTo(new File(path + "/" + img.getName() + ".png"));
                }
            }
        }
    }

    /**
     * Applies renameImages to the Signature subfolder of the given path.
     */
    private void addExtensionToImages(String path) {
        renameImages(path + "/" + "Signature");
    }

    /**
     * Uploads one zip per case number, starting from currentIndexUpload. Storage and server
     * reachability are checked once, before the loop. Network exceptions are mapped to specific
     * user messages, and any other failure goes to the generic abort.
     */
    private void uploadTimeSheetZip() {
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortUploadingProcess(mContext.getString(R.string.low_storage), "low storage");
            return;
        }

        if (!Common.isServerAccessible(mContext)) {
            abortUploadingProcess(mContext.getString(R.string.network_connection_failed), "");
            return;
        }
        try {
            if (uploadCaseNoList.size() > 0) {
                // Every pass ends in one of two ways: it advances currentIndexUpload, or it calls
                // abortUploadingProcess and continues into the flag check.
                while (currentIndexUpload < uploadCaseNoList.size()) {
                    if (isErrorOccureInUploading) {
                        Log.d(TAG, "UploadingTimesheet 1: Error Occoured in Uploading ");
                        return;
                    }
                    File fileUpload = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.FOLDER_NAME_UPLOAD);
                    if (!fileUpload.isDirectory())
                        fileUpload.mkdirs();
                    String caseNo = uploadCaseNoList.get(currentIndexUpload);
                    // DeviceInfo.txt is written before the paths are collected, so the exists
                    // check below can add it to this case's zip.
                    createSystemInfoFile(caseNo);
                    currentUploadingForms = new ArrayList<>();
                    ArrayList<String> filesPathList = new ArrayList<>();
                    // The case number is compared ignoring case. Each matching timesheet
                    // contributes its folder to the zip and its model to currentUploadingForms at
                    // the same index.
                    for (UploadModels model : uploadModelsList) {
                        if (model.getJobNo().equalsIgnoreCase(caseNo)) {
                            filesPathList.add(SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + model.getJobNo() + "/" + model.getJobId());
                            currentUploadingForms.add(model);
                        }
                    }
                    String deviceInfoPath = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/DeviceInfo.txt";
                    if (new File(deviceInfoPath).exists()) {
                        filesPathList.add(deviceInfoPath);
                    }
                    try {
                        // Removes repeated paths, deleting the same index from
                        // currentUploadingForms so both lists stay aligned. DeviceInfo.txt is
                        // added last and is never one of the repeats.
                        for (Object o : filesPathList.toArray()) {
                            int place = filesPathList.lastIndexOf(o);
                            if (filesPathList.indexOf(o) != place && place != -1) {
                                filesPathList.remove(place);
                                currentUploadingForms.remove(place);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    String srcFilesString[] = new String[filesPathList.size()];
                    srcFilesString = filesPathList.toArray(srcFilesString);

                    String messageUpload = mContext.getString(R.string.uploading_timesheet) + "<br/>" + "<b>" + caseNo + "</b>" + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process);
                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, caseNo, messageUpload, uploadCaseNoList.size(), currentIndexUpload, "uploading_jobs", "08/15");

                    CompressTimeSheetFile compressTimeSheetFile = new CompressTimeSheetFile(syncUserId);
                    // For case "C1" and user "7", the file is TS_C1_7.zip in the upload folder.
                    // The zip is deleted only after the server reports success.
                    String zipFileName = "TS" + "_" + caseNo + "_" + syncUserId + ".zip";
                    String zipFilePath = SdCardFilePaths.FOLDER_PATH_UPLOAD + zipFileName;
                    Log.d(TAG, "uploadJobZip: Generating Zip: " + zipFilePath);
                    compressTimeSheetFile.zip(srcFilesString, zipFilePath);
                    Log.d(TAG, "doInBackground: ");
                    String charset = "UTF-8";
                    String requestURL = DefaultValues.URL_SUBMIT_UPLOADZIP;
                    // Sends the zip as the single multipart file field "fileUpload". finish()
                    // returns the response body as a list of strings.
                    MultipartUtility multipart = new MultipartUtility(requestURL, charset);
                    multipart.addFilePart("fileUpload", new File(zipFilePath));
                    List<String> responseString = multipart.finish();
                    Log.d(TAG, "onPostExecute: ");
                    JSONObject responseObject = null;
                    JSONObject jobObject = null;
                    JSONArray jsonArray;
                    JSONArray receivedJobs;
                    // The List's toString wraps the response in brackets. A body of
                    // [{"ResponseID":"1"}] becomes [[{"ResponseID":"1"}]], so element 0 is the
                    // server's array and its first object is the result.
                    jsonArray = new JSONArray(responseString.toString());
                    if (jsonArray.length() > 0) {
                        if (jsonArray.getJSONArray(0).length() > 0)
                            jobObject = jsonArray.getJSONArray(0).getJSONObject(0);
                        else {
                            abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + responseString.toString(), responseString.toString());
                            // The abort sets the error flag, so this continue returns at the top
                            // of the loop instead of retrying the case.
                            continue;
                        }
                    } else {
                        abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + responseString.toString(), responseString.toString());
                        continue;
                    }
                    Log.d(TAG, "onSuccessResponse: Uploading WebService Response: " + jobObject.toString());
                    // ResponseID "1" means the case was accepted. Only then is the zip removed and
                    // the per-timesheet IDs in "Jobs" read.
                    if (jobObject.length() > 0 && Common.getString(jobObject, "ResponseID").equalsIgnoreCase("1")) {
                        FileUtil.deleteRecursive(new File(zipFilePath));
                        receivedJobs = new JSONArray();
                        receivedJobs = getJsonArray(jobObject, "Jobs");
                        if (receivedJobs.length() > 0) {
                            // Each uploaded model is matched to the Jobs entry whose previousJobID
                            // equals its local ID. Models with no match are recorded nowhere and
                            // stay unchanged locally. A non-numeric ID throws and aborts the run.
                            for (UploadModels uploadModel : currentUploadingForms) {
                                for (int j = 0; j < receivedJobs.length(); j++) {

                                    String prevJobId = receivedJobs.getJSONObject(j).getString("previousJobID");
                                    Log.d(TAG, "uploadTimeSheetZip: uploadModel.getJobId(): " + uploadModel.getJobId() + " previousJobID: " + prevJobId);
                                    if (uploadModel.getJobId().equalsIgnoreCase(prevJobId)) {
                                        // 0 is reported as an error; negative ids are handled in deleteUploadedJobs
                                        int newTimeSheetId = Integer.parseInt(receivedJobs.getJSONObject(j).getString("ID"));
                                        if (newTimeSheetId != 0) {
                                            // Adding to both lists in the same step keeps index j
                                            // of the new ID paired with index j of the uploaded
                                            // form.
                                            uploadedObjectsNewTimeSheetID.add(newTimeSheetId);
                                            uploadedObjects.add(uploadModel.getFormJson());
                                            break;
                                        } else {
                                            // A zero ID is reported per timesheet under the form
                                            // id "TS-<caseNo>", with the server's Message, and the
                                            // other timesheets in the case are still processed.
                                            JobMessage jobMessage = new JobMessage();
                                            jobMessage.setmJobId(uploadModel.getJobId());
                                            jobMessage.setmJobNo(uploadModel.getJobNo());
                                            jobMessage.setmFormId("TS-" + uploadModel.getJobNo());
                                            jobMessage.setmReturnedId("" + newTimeSheetId);
                                            jobMessage.setmMessage(Common.getString(receivedJobs.getJSONObject(j), "Message"));

                                            errorListUploadTimeSheets.add(jobMessage);
                                            break;
                                        }
                                    }
                                }
                            }
                            // The case counts as done once its Jobs array has been read, even if
                            // some timesheets were refused.
                            currentIndexUpload++;
                        } else {
                            abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + responseString.toString(), responseString.toString());
                            continue;
                        }
                    } else if (jobObject.length() > 0) {
                        JobMessage jobMessage = new JobMessage();
                        jobMessage.setmJobId("");
                        jobMessage.setmJobNo(caseNo);
                        jobMessage.setmFormId("TS-" + caseNo);
                        jobMessage.setmReturnedId("");
                        jobMessage.setmMessage(Common.getString(jobObject, "Message"));
                        errorListUploadTimeSheets.add(jobMessage);
                        currentIndexUpload++;
                    } else {
                        abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + responseString.toString(), responseString.toString());
                        continue;
                    }
                }
                // When the loop ended through an abort, abortUploadingProcess has already
                // reconciled the local files and reported to the user.
                if (isErrorOccureInUploading) {
                    Log.d(TAG, "UploadingTimesheet 2: Error Occoured in Uploading");
                } else {
                    uploadCompletedSuccessfully();
                }
            } else {
                uploadCompletedSuccessfully();
            }
        } catch (SocketTimeoutException ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:451 : " + ExceptionHandler.getExceptionString(ex));

            abortUploadingProcess(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(ex));
        } catch (UnknownHostException ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:454 : " + ExceptionHandler.getExceptionString(ex));

            abortUploadingProcess(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(ex));

        } catch (ConnectException ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:457 : " + ExceptionHandler.getExceptionString(ex));

            abortUploadingProcess(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(ex));

        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:460 : " + ExceptionHandler.getExceptionString(t));

            abortUploadingProcess(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(t), "Uploading Failed " + ExceptionHandler.getExceptionString(t));
        }
    }


    /**
     * Finishes a run that had no abort. It shows the final progress step, reconciles local files
     * through deleteUploadedJobs, then fires end_UploadingSuccesfully. The message lists any
     * already-modified form IDs.
     */
    private void uploadCompletedSuccessfully() {
        Log.d(TAG, "uploadCompletedSuccessfully: ");
        String messageUploadComp = mContext.getString(R.string.updating_timesheets_please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process);
        // Passes 100 as the current position, against the case count as the total.
        BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", messageUploadComp, uploadCaseNoList.size(), 100, "uploading_jobs", "08/15");
        deleteUploadedJobs();
        if (mAlreadyModifiedJobNoList.size() > 0) {
            String formId = "";
            // Joins the form IDs with commas and no trailing separator. For example, TS-1 and TS-2
            // give "TS-1,TS-2".
            for (int i = 0; i < mAlreadyModifiedJobNoList.size(); i++) {
                if (i < mAlreadyModifiedJobNoList.size() - 1) {
                    formId += mAlreadyModifiedJobNoList.get(i).getmFormId() + ",";
                } else {
                    formId += mAlreadyModifiedJobNoList.get(i).getmFormId();
                }
            }
            endUploadingTimeSheet.end_UploadingSuccesfully(mContext.getString(R.string.Jobs_uploaded_successfully) + "\n" + mContext.getString(R.string.form_id_with_latest_modified_date_already_exists_in_system, formId));
        } else {
            endUploadingTimeSheet.end_UploadingSuccesfully(mContext.getString(R.string.jobs_synced_successfully));
        }
    }

    /**
     * Must be called before uploadingTaskStart, because every ending path calls this callback.
     */
    public void setEndUploadingJobs(EndUploadingTimeSheet endUploadingTimeSheet) {
        this.endUploadingTimeSheet = endUploadingTimeSheet;
    }

    /**
     * Stops the run and reports the error. message is shown in the dialog; detail goes to the sync
     * log and the log-error broadcast.
     */
    private void abortUploadingProcess(String message, String detail) {
        try {
            // Set first, so the upload loop stops at its next check even if a later step here
            // throws.
            isErrorOccureInUploading = true;

            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);

            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: Error occurred: " + message + "\n" + detail + "\n");
            // Timesheets accepted earlier in this run are still renamed and marked as synced, so
            // they are not uploaded again next time.
            deleteUploadedJobs();
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error), message);
        } catch (Throwable t) {
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: Error occurred: " + ExceptionHandler.getExceptionString(t) + "\n");
            t.printStackTrace();
        } finally {
            // The sync-completed and log-error broadcasts are sent in the finally block, so they
            // go out even if the steps above fail.
            BroadcastUtils.sendSyncCompletedBroadcast(mContext);
            BroadcastUtils.sendLogErrorBroadcast(mContext, Common.getOverwriteJobs(mContext, DownloadJobsAsyncTask.MODIFIED_JOBS_LIST) + "\n" + detail);

        }
    }

    /**
     * Rewrites the local state after uploading. It reads myTime.txt again, and each entry whose ID
     * was accepted gets its audit trail and folder updated through updateJob. An entry answered
     * with -7 is moved to the recycle area and dropped; every other entry is kept. The resulting
     * list is then filtered by checkMoveToBackUp, which writes it back to myTime.txt.
     */
    private void deleteUploadedJobs() {
        try {
            ArrayList<MyTimeSheet.TimesheetModel> timeSheetInfo = new ArrayList<>();
            ArrayList<MyTimeSheet.TimesheetModel> newtimeSheetInfo = new ArrayList<>();
            File fileProjectInformation = new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + "myTime.txt");
            if (fileProjectInformation.exists()) {
                // Uses the gson instance created in uploadingTaskStart, so this method only works
                // after a run has started.
                timeSheetInfo = gson.fromJson(FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myTime.txt").toString(), new TypeToken<ArrayList<MyTimeSheet.TimesheetModel>>() {
                }.getType());
                Log.d(TAG, "deleteUploadedJobs: ");
                for (int i = 0; i < timeSheetInfo.size(); i++) {
                    String projectId = timeSheetInfo.get(i).ID;
                    String caseNo = timeSheetInfo.get(i).CaseNo;

                    // Finds the index of the uploaded form whose "ID" equals this entry's ID,
                    // ignoring case, or leaves -1 when there is none. That index also selects the
                    // new ID in the parallel list.
                    int checkedJsonObj = -1;
                    for (int j = 0; j < uploadedObjects.size(); j++) {
                        if (projectId.equalsIgnoreCase(Common.getString(uploadedObjects.get(j), "ID"))) {
                            Log.d(TAG, "deleteUploadedJobs: " + Common.getString(uploadedObjects.get(j), "ID"));
                            checkedJsonObj = j;
                            break;
                        } else {
                            checkedJsonObj = -1;
                        }
                    }
                    if (checkedJsonObj >= 0) {
                        // Any returned ID other than -1, -7 and -8 takes this path; zero never
                        // gets here, because it is never recorded.
                        if (uploadedObjectsNewTimeSheetID.get(checkedJsonObj) != -1 && uploadedObjectsNewTimeSheetID.get(checkedJsonObj) != ALREADY_EXIST_RETURNED_MINUS_SEVEN && uploadedObjectsNewTimeSheetID.get(checkedJsonObj) != DUPLICATE_JOB_EXIST_RETURNED_MINUS_EIGHT) {
                            Log.d(TAG, "deleteUploadedJobs: updated time sheet id " + uploadedObjectsNewTimeSheetID.get(checkedJsonObj));
                            // The audit trail is updated first, because updateJob renames the
                            // folder that holds audittrail.txt. If updateJob throws before its
                            // last step, the entry is not added to newtimeSheetInfo.
                            updateAuditTrail(projectId, caseNo);
                            if (checkedJsonObj > -1)
                                updateJob(timeSheetInfo, newtimeSheetInfo, i, checkedJsonObj);
                            else
                                newtimeSheetInfo.add(timeSheetInfo.get(i));
                        } else {
                            // For -7, the timesheet folder is moved to the recycle area, and the
                            // entry is not added to the new list, so it leaves myTime.txt.
                            if (checkedJsonObj >= 0 && uploadedObjectsNewTimeSheetID.get(checkedJsonObj) == ALREADY_EXIST_RETURNED_MINUS_SEVEN) { //back up time sheet (return negative id)
                                String uploadedSrcFolderPath = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/" + projectId;
                                File file3 = new File(uploadedSrcFolderPath);
                                FileUtil.moveToRecycle(uploadedSrcFolderPath, projectId);
                                Log.d(TAG, "Already Approved on Server : Moved TimeSheet Folder : " + uploadedSrcFolderPath);
                            } else {
                                // Entries with -1 or -8 are kept unchanged, with their old ID and
                                // Updated flag.
                                newtimeSheetInfo.add(timeSheetInfo.get(i));
                            }
                        }
                    } else {
                        newtimeSheetInfo.add(timeSheetInfo.get(i));
                    }
                }
                checkMoveToBackUp(newtimeSheetInfo);
            }
        } catch (Throwable t) {
            Log.e("Delete Uploading Task", t.getMessage());
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: Deleting Uploaded Tasks: Error occurred" + t.getLocalizedMessage() + "\n");
        }
    }

    //for ts
    private void checkMoveToBackUp(ArrayList<MyTimeSheet.TimesheetModel> newProjectsInfo) {
        // Keeps each timesheet unless every one of its logs is complete, ended more than 18 days
        // ago, and Updated is set to a value other than "yes" (such as "no"). A timesheet that
        // meets all of that has its folder moved to the recycle area. An empty log list also
        // counts as meeting it. The kept entries overwrite myTime.txt.
        try {
            ArrayList<MyTimeSheet.TimesheetModel> updatedProjectsInfo = new ArrayList<>();
            boolean isNew;
            for (int i = 0; i < newProjectsInfo.size(); i++) {
                isNew = true;
                // isNew starts true and is cleared by the first log that fails a condition, so a
                // timesheet with no logs is always archived.
                ArrayList<MyTimeSheet.TimeLogs> logs = newProjectsInfo.get(i).TimeLogs;
                String caseNo = newProjectsInfo.get(i).CaseNo;

                String ts_updatedOffline = "";
                if (newProjectsInfo.get(i).Updated != null) {
                    ts_updatedOffline = newProjectsInfo.get(i).Updated;
                }
                String fldTimeSheetId = newProjectsInfo.get(i).ID;//time sheets

                /*Already synced Timesheets*/
                for (int j = 0; j < logs.size(); j++) {
                    String end_StartTime = logs.get(j).EndTime;
                    String fldTime = logs.get(j).StartTime;
                    String fldDateNew = logs.get(j).Date;
                    String fldEndDateTimeNew = MyTimeSheet.getEndDateTimeForComparison(fldDateNew, fldTime, end_StartTime);
                    if (!fldTime.isEmpty() && !end_StartTime.isEmpty() && !fldDateNew.isEmpty()) {
                        // 18 × 24 × 60 × 60 × 1000 = 1,555,200,000 ms. The L suffix makes the
                        // product a long.
                        long k18Days = 18L * 24 * 60 * 60 * 1000;/* 18 days in milliseconds*/

                        // The entry must be both old enough and synced. An Updated value that is
                        // empty or "yes" keeps it, however old its logs are.
                        if (MyTimeSheet.isTimeSheetOldEnough(fldEndDateTimeNew, k18Days) && !ts_updatedOffline.isEmpty() && !ts_updatedOffline.equalsIgnoreCase("yes")) {
                            //if older than 18 days and also synced
                        } else {
                            isNew = false;
                            break;
                        }
                    } else {//no log dates means not synced yet
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    //moveToBackUp
                    String uploadedSrcFolderPath = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/" + fldTimeSheetId;
                    File file2 = new File(uploadedSrcFolderPath);
                    FileUtil.moveToRecycle(uploadedSrcFolderPath, fldTimeSheetId);
                    Log.d(TAG, "checkMoveToBackUp: Moved TimeSheet Folder : " + uploadedSrcFolderPath);
                } else {
                    updatedProjectsInfo.add(newProjectsInfo.get(i));
                }
            }
            // Written on every call, even when nothing was archived, so myTime.txt always ends up
            // matching the filtered list.
            FileUtil.writeJsonFile(gson.toJson(updatedProjectsInfo, new TypeToken<ArrayList<MyTimeSheet.TimesheetModel>>() {
            }.getType()), SdCardFilePaths.getFolderPathOutput(syncUserId) + "myTime.txt");
        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: check move to backup: Error occurred" + e.getLocalizedMessage() + "\n");

        }

    }

    /**
     * Moves one accepted timesheet to its server ID on disk and in memory. It rewrites the
     * timesheet's own JSON file and adds the updated entry to newtimeSheetInfo. checkedJsonObj
     * indexes uploadedObjectsNewTimeSheetID.
     */
    private void updateJob(ArrayList<MyTimeSheet.TimesheetModel> previousTsInfo, ArrayList<MyTimeSheet.TimesheetModel> newtimeSheetInfo, int indexProjectsInfo, int checkedJsonObj) {
        try {
            String caseNo;
            String projectId;
            String lastModifiedDate;
            caseNo = previousTsInfo.get(indexProjectsInfo).CaseNo;
            projectId = previousTsInfo.get(indexProjectsInfo).ID;
            lastModifiedDate = previousTsInfo.get(indexProjectsInfo).ModifiedDate;


            int newTimesheetId = uploadedObjectsNewTimeSheetID.get(checkedJsonObj);//getting time sheet id

            String uploadedSrcFolderPath = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/";
            // The file is renamed inside the old folder before the folder itself is renamed. With
            // old ID 12 and new ID 1045, C1/12/12.txt becomes C1/12/1045.txt and then
            // C1/1045/1045.txt.
            File file1 = new File(uploadedSrcFolderPath + projectId + "/" + projectId + ".txt");
            File file2 = new File(uploadedSrcFolderPath + projectId + "/" + newTimesheetId + ".txt");
            file1.renameTo(file2);
            Thread.sleep(10);
            file1 = new File(uploadedSrcFolderPath + projectId);
            file2 = new File(uploadedSrcFolderPath + newTimesheetId);
            file1.renameTo(file2);
            Thread.sleep(10);
            //  projects txt file changes
            MyTimeSheet.TimesheetModel timeSheetModel = gson.fromJson(FileUtil.readJsonFile(uploadedSrcFolderPath + newTimesheetId + "/", newTimesheetId + ".txt").getJSONObject(0).toString(), MyTimeSheet.TimesheetModel.class);
            timeSheetModel.ID = "" + newTimesheetId;
            timeSheetModel.Online_ModifiedDate = lastModifiedDate;
            timeSheetModel.isCaseNoChanged = "false";
            timeSheetModel.TimeSheet_CaseNo_AD = timeSheetModel.CaseNo;
            FileUtil.writeJsonFile(gson.toJson(timeSheetModel, MyTimeSheet.TimesheetModel.class), uploadedSrcFolderPath + newTimesheetId + "/" + newTimesheetId + ".txt");
            //projects info
            previousTsInfo.get(indexProjectsInfo).ID = "" + newTimesheetId;
            previousTsInfo.get(indexProjectsInfo).Updated = "no";
            previousTsInfo.get(indexProjectsInfo).Online_ModifiedDate = previousTsInfo.get(indexProjectsInfo).ModifiedDate;
            newtimeSheetInfo.add(previousTsInfo.get(indexProjectsInfo));

        } catch (Throwable t) {
            t.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: upload job: Error occurred" + t.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Implemented by the caller to learn how a run ended. One of these two methods fires when no
     * abort happened.
     */
    public interface EndUploadingTimeSheet {
        void end_UploadingSuccesfully(String message);

        void end_UploadingALREADYSynced();
    }

    /**
     * Rewrites audittrail.txt in the timesheet's folder. Entries for this job get New_Offline set
     * to "false", entries for other jobs are kept as they are, and entries with an empty JobID are
     * dropped. Errors are logged and leave the file unchanged.
     */
    public void updateAuditTrail(String jobid, String caseNo) {
        JSONArray currentProjectAuditTrailArray = new JSONArray();
        JSONArray newProjectAuditTrailArray = new JSONArray();
        try {
            String auditjson = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/" + jobid + "/";
            currentProjectAuditTrailArray = FileUtil.readJsonFile(auditjson, "audittrail.txt");
            Log.d(TAG, "updateAuditTrail: Before Updatating AuditTrail : " + currentProjectAuditTrailArray);
            int j = 0;
            while (j < currentProjectAuditTrailArray.length()) {
                if (!Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").isEmpty() && Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").equalsIgnoreCase(jobid)) {

                    JSONObject object = currentProjectAuditTrailArray.getJSONObject(j);
                    object.put("New_Offline", "false");

                    newProjectAuditTrailArray.put(object);

                } else if (!Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").isEmpty() && !Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").equalsIgnoreCase(jobid)) {

                    newProjectAuditTrailArray.put(currentProjectAuditTrailArray.getJSONObject(j));
                }
                j++;
            }
            Log.d(TAG, "updateAuditTrail: Updated : " + newProjectAuditTrailArray);
            FileUtil.writeJsonFile(newProjectAuditTrailArray.toString(), auditjson + "audittrail.txt");

        } catch (Throwable t) {
            t.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: update audit trail: Error occurred" + t.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Rewrites audittrail.txt keeping only entries whose JobID is non-empty and different from
     * jobid. Entries for this job and entries with no JobID are removed.
     */
    public void deleteAuditTrail(String jobid, String caseNo) {
        JSONArray currentProjectAuditTrailArray = new JSONArray();
        JSONArray newProjectAuditTrailArray = new JSONArray();
        try {
            String auditjson = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/" + jobid + "/";
            currentProjectAuditTrailArray = FileUtil.readJsonFile(auditjson, "audittrail.txt");
            int j = 0;
            while (j < currentProjectAuditTrailArray.length()) {
                // The first group is already implied by the last two tests, so the whole condition
                // reduces to "JobID is non-empty and not equal to jobid".
                if ((Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").equalsIgnoreCase("") ||
                        !Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").equalsIgnoreCase(jobid))
                        && !Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").equalsIgnoreCase("") && !Common.getString(currentProjectAuditTrailArray.getJSONObject(j), "JobID").equalsIgnoreCase(jobid)) {
                    newProjectAuditTrailArray.put(currentProjectAuditTrailArray.getJSONObject(j));
                }
                j++;
            }
            FileUtil.writeJsonFile(newProjectAuditTrailArray.toString(), SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/" + jobid + "/" + "audittrail.txt");

        } catch (Throwable t) {
            t.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload user timesheet: delete audit trail: Error occurred" + t.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Writes device, OS and app-version details as DeviceInfo.txt in the case folder, where
     * uploadTimeSheetZip adds it to the zip. If this fails, the error is logged and the zip is
     * sent without the file.
     */
    private void createSystemInfoFile(String caseNo) {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            //device info file json object
            JSONObject osInfo = new JSONObject();
            osInfo.put("Model", Build.MODEL);
            osInfo.put("Brand", Build.BRAND);
            osInfo.put("SDK", Build.VERSION.SDK);
            osInfo.put("OSVersionName", Build.VERSION.RELEASE);
            osInfo.put("AppVersion", pInfo.versionName);
            osInfo.put("OfflineAppType", "Android");
            osInfo.put("OSVersionEdition", "");
            osInfo.put("OSVersionServicePack", "");
            osInfo.put("OSVersionVersionString", "");
            osInfo.put("OSVersionProcessorBits", "");
            osInfo.put("OSVersionOSBits", "");
            osInfo.put("OSVersionProgramBits", "");

            //save json a file
            FileUtil.writeJsonFile(osInfo.toString(), SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + caseNo + "/" + "DeviceInfo.txt");
        } catch (Throwable tt) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadingTasTimeSheet_ZipUpload:797 : " + ExceptionHandler.getExceptionString(tt));

            tt.printStackTrace();
        }
    }

}
