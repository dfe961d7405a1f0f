/*
 * Uploads pending offline job forms to the server one job number at a time, then reconciles
 * myjobs.txt and the form folders with the replies. uploadingTaskStart queues the pending rows and
 * their distinct job numbers. uploadJobZip hands some form types to UploadWarrantyTSI, zips the
 * rest with the audit trail and device info, and posts the zip through UploadAsyncTask. Each reply
 * fills the parallel lists uploadedObjects and uploadedObjectsNewJobID and calls uploadJobZip
 * again for the next number. On completion or failure, deleteUploadedJobs applies those lists to
 * the local files. setEndUploadingJobs must be called before uploadingTaskStart.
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
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.Models.UploadedJobIdModel;
import com.lanmedex.sdp.Models.dcStartSafe.DCStartSafe;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.Models.pmclinic.PMClinicFormVM;
import com.lanmedex.sdp.Models.remanReturn.RemanReturn;
import com.lanmedex.sdp.Models.rentalAttachment.RentalAttachment;
import com.lanmedex.sdp.Models.stockMachine.StockMachine;
import com.lanmedex.sdp.MultipartService.MultipartUtility;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.services.SyncService;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.CompressFile;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-run state between the recursive uploadJobZip calls: the queued forms, the job-number
 * cursor and the server results. uploadingTaskStart resets the result lists that the reply
 * callbacks keep filling, so a second run started on the same instance mid-run would reset them.
 */
public class UploadingTask_ZipUpload {
    private static final String TAG = "UPLOADING_ZIP_TASK";
    /**
     * Server-returned job ID that deleteUploadedJobs does not treat as a new ID. A row answered
     * with it falls through to the keep branches and is written back unchanged, apart from the
     * case-ID collapse there.
     */
    private final int ALREADY_EXIST_RETURNED_MINUS_ONE = -1;
    /**
     * When a form is answered with this code, it is marked Finalised on disk and in its row. If
     * every sibling form of its job number is finalised and uploaded, the whole job number is
     * moved to the recycle area.
     */
    private final int ALREADY_EXIST_RETURNED_MINUS_SEVEN = -7;
    /**
     * When a form is answered with this code, its local folder is moved to the recycle area and
     * its audit trail entries are removed. Its row is left out of myjobs.txt.
     */
    private final int DUPLICATE_JOB_EXIST_RETURNED_MINUS_EIGHT = -8;
    /**
     * Collects per-form and per-job upload failures from the zip replies and from
     * UploadWarrantyTSI. It is created once in the constructor and uploadingTaskStart does not
     * clear it, so it grows across runs on the same instance.
     */
    public ArrayList<JobMessage> errorListUploadJobs;
    /**
     * Reset to false at the start of every run by uploadingTaskStart.
     */
    public boolean isUpdated = false;
    /**
     * Given to UploadWarrantyTSI, so the forms it uploads land in this instance's result lists and
     * use the same sync user ID.
     */
    UploadTaskHelperInterface mUploadTaskHelperInterface = new UploadTaskHelperInterface() {

        @Override
        public void addUploadedObjectsNewJobID(int jobID, String externalFormId) {
            // Appended separately from addUploadedObjects. deleteUploadedJobs reads
            // uploadedObjectsNewJobID at the index where it found the match in uploadedObjects, so
            // callers must add to both lists in the same order.
            uploadedObjectsNewJobID.add(new UploadedJobIdModel(jobID, externalFormId));
        }

        @Override
        public void addUploadedObjects(MyJobs myJob) {
            uploadedObjects.add(myJob);

        }

        @Override
        public void addErrorListUploadJobs(JobMessage jobMessage) {
            // Failures reported by UploadWarrantyTSI join those from the zip replies in the same
            // public list.
            errorListUploadJobs.add(jobMessage);
        }

        @Override
        public String getSyncUserId() {
            return syncUserId;
        }
    };
    /**
     * Forms the server answered with a non-zero ID, held as the MyJobs rows read from myjobs.txt.
     * Position k lines up with position k of uploadedObjectsNewJobID.
     */
    private ArrayList<MyJobs> uploadedObjects = new ArrayList<MyJobs>();
    /**
     * Server-assigned IDs, or negative status codes, for the forms in uploadedObjects, index for
     * index.
     */
    private ArrayList<UploadedJobIdModel> uploadedObjectsNewJobID = new ArrayList<UploadedJobIdModel>();
    /**
     * Forms packed into the zip for the current job number. It is rebuilt on each uploadJobZip
     * call and used to match reply entries by previousJobID.
     */
    private ArrayList<UploadModels> currentUploadingForms;
    /**
     * Every queued form of this run across all job numbers. uploadJobZip filters it by job number
     * and folder code.
     */
    private ArrayList<UploadModels> uploadModelsList;
    /**
     * Distinct job numbers to upload, in reverse order of myjobs.txt. currentIndexUpload walks
     * this list.
     */
    private ArrayList<String> uploadJobNoList;
    /**
     * When it is not empty at the end of a run, its form IDs are joined into the success message.
     */
    private ArrayList<JobMessage> mAlreadyModifiedJobNoList;
    private EndUploadingJobs endUploadingJobs;
    /**
     * Index into uploadJobNoList of the job number being uploaded. Once it reaches size(),
     * uploadJobZip switches to its finishing branch.
     */
    private int currentIndexUpload = 0;
    private String syncUserId;
    private JSONObject syncUserObject;
    private Context mContext;
    private JSONArray crCommentsArray = new JSONArray();
    private int totalCrComments = 0;
    private int currentIndexCrComments = 0;
    /**
     * Job ID whose CR comments failed to upload. updateJob keeps such a form pending, and
     * deleteUploadedJobs sends a finalised form with this ID to updateJob instead of the finalised
     * handling.
     */
    private String uploadingFailedCRJobID = "";
    private boolean isError;
    private boolean isUserInitiated = false;
    /**
     * Shared Gson used to read and write myjobs.txt and to round-trip form models.
     */
    private Gson gson = new Gson();

    /**
     * syncUserId is read from the "UserID" key. If the key is missing, the exception is logged,
     * syncUserId stays null and all later path lookups receive null.
     */
    public UploadingTask_ZipUpload(Context context, JSONObject fragment_syncUser, boolean _isUserInitiated) {
        mContext = context;
        syncUserObject = fragment_syncUser;
        isUserInitiated = _isUserInitiated;
        try {
            syncUserId = fragment_syncUser.getString("UserID");
        } catch (JSONException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:82 : " + ExceptionHandler.getExceptionString(e));
            Log.e("JSONException", e.toString());
        }
        // Created here rather than in uploadingTaskStart, so their contents outlive a single run.
        mAlreadyModifiedJobNoList = new ArrayList<>();
        errorListUploadJobs = new ArrayList<>();
    }

    /**
     * Returns the text value of tag, or "" when the key is missing, the object is null, or the
     * value reads "null" or "undefined" in any letter case. For example {"Message":"Undefined"}
     * gives "". Failures are logged instead of thrown, so callers cannot tell a missing key from
     * an empty value.
     */
    public static String getString(JSONObject jsonObject, String tag) {
        String filter = "";
        try {
            filter = jsonObject.getString(tag);
            if (filter.equalsIgnoreCase("null") || filter.equalsIgnoreCase("undefined")) {
                filter = "";
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:106 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Returns the array under tag, or a new empty array when the key is missing or not an array.
     * The reply handler treats length 0 as a failed upload.
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String tag) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jsonObject.getJSONArray(tag);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:125 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Must be set before uploadingTaskStart, because the nothing-to-upload and completion paths
     * call the listener directly.
     */
    public void setEndUploadingJobs(EndUploadingJobs _endUploadingJobs) {
        endUploadingJobs = _endUploadingJobs;
    }

    /**
     * Appends ".png" to every entry of the folder, subfolders included, whose name does not
     * contain ".png" anywhere. For example "sig1" becomes "sig1.png", while "photo.png.old" is
     * left alone. A folder that does not exist is skipped.
     */
    private void renameImages(String saveImagesFolderPath) {
        File folder = new File(saveImagesFolderPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    if (!file.getName().contains(".png")) {
                        file.renameTo(new File(saveImagesFolderPath + "/" + file.getName() + ".png"));
                    }
                }
            }
        }
    }

    /**
     * Picks the image subfolders to rename by form code and passes each to renameImages; codes not
     * listed here leave the copy untouched. The "Images" or "images" segment differs by form and
     * must match the folders on disk. "SS" is matched case-sensitively, while the other codes
     * ignore case.
     */
    private void addExtensionToImages(String filterPath, String jobFolder) {
        if (jobFolder.equals("SS")) {
            String _AROAPath = filterPath + "/Images/Comments";
            String _signaturepath = filterPath + "/Images/Signatures";

            renameImages(_AROAPath);
            renameImages(_signaturepath);
        } else if (jobFolder.equalsIgnoreCase("JS")) {

            // JS and DC keep all their images directly in one folder.
            renameImages(filterPath + "/images");
        } else if (jobFolder.equalsIgnoreCase("CR") || jobFolder.equalsIgnoreCase("PM") || jobFolder.equalsIgnoreCase("NM")) {

            String signaturesPath = filterPath + "/images/signatures";
            String commentsPath = filterPath + "/images/comments";
            String customCoverPath = filterPath + "/images/CustomCover";

            renameImages(signaturesPath);
            renameImages(commentsPath);
            renameImages(customCoverPath);

        } else if (jobFolder.equalsIgnoreCase("FI") || jobFolder.equalsIgnoreCase("RD") || jobFolder.equalsIgnoreCase("RR")) {
            String signaturesPath = filterPath + "/images/signatures";
            String commentsPath = filterPath + "/images/comments";
            String customCoverPath = filterPath + "/images/CustomCover";

            renameImages(signaturesPath);
            renameImages(commentsPath);
            renameImages(customCoverPath);

        } else if (jobFolder.equalsIgnoreCase("DC")) {

            renameImages(filterPath + "/images");

        } else if (jobFolder.equalsIgnoreCase("PF")) {

            String customCover = filterPath + "/Images/CustomCover";
            String taskList = filterPath + "/Images/TaskListItems";
            String loosePacking = filterPath + "/Images/LoosePackingItems";
            String comment = filterPath + "/Images/Comment";
            String signaturePath = filterPath + "/Images/Signatures";
            String attachments = filterPath + "/Images/Attachments";

            renameImages(customCover);
            renameImages(taskList);
            renameImages(loosePacking);
            renameImages(comment);
            renameImages(signaturePath);
            renameImages(attachments);

        } else if (jobFolder.equalsIgnoreCase("PR")) {

            String packingList = filterPath + "/Images/PackingListItems";
            String loosePacking = filterPath + "/Images/LoosePackingItems";
            String comment = filterPath + "/Images/Comment";
            String signaturePath = filterPath + "/Images/Signatures";

            renameImages(packingList);
            renameImages(loosePacking);
            renameImages(comment);
            renameImages(signaturePath);

        } else if (jobFolder.equalsIgnoreCase("PT")) {
            // For PT, the packing-list images come from PackingListItems, even though the variable
            // below is named for task lists.
            String signatures = filterPath + "/Images/Signatures";
            String TaskListItems = filterPath + "/Images/PackingListItems";
            String LoosePackingItems = filterPath + "/Images/LoosePackingItems";

            renameImages(signatures);
            renameImages(TaskListItems);
            renameImages(LoosePackingItems);

        } else if (jobFolder.equalsIgnoreCase("MA")) {
            String comment = filterPath + "/Images/Comment";
            String signatures = filterPath + "/Images/Signatures";
            renameImages(comment);
            renameImages(signatures);

        } else if (jobFolder.equalsIgnoreCase("JP")) {
            String signatures = filterPath + "/Images/Signatures";
            renameImages(signatures);

        } else if (jobFolder.equalsIgnoreCase("MU")) {
            String comment = filterPath + "/Images/Comment";
            renameImages(comment);

        }
    }

    /**
     * Uploads the job number at currentIndexUpload and, through the reply callback, calls itself
     * for the next one. When the index reaches the end, it reconciles the local files and reports
     * success. Storage and server reachability are checked again on every call, so a lost
     * connection mid-run aborts before the next job. Any exception thrown here aborts the run.
     */
    private void uploadJobZip() {
        // Below the 50 MB threshold, the run stops before any copy or zip is written.
        if (StorageUtil.isSpaceLessThan50MB()) {
            String noEnoughSpace = mContext.getString(R.string.low_storage);
            abortUploadingProcess(noEnoughSpace, "low storage");
            return;
        }

        if (!Common.isServerAccessible(mContext)) {
            String connectionFailed = mContext.getString(R.string.network_connection_failed);
            abortUploadingProcess(connectionFailed, "");
            return;
        }
        try {

            // Creates the upload folder when it is not yet a directory.
            File uploadDir = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.FOLDER_NAME_UPLOAD);
            if (!uploadDir.isDirectory()) {
                uploadDir.mkdirs();
            }
            // An empty list and an index past the end both lead to the finishing branch.
            if (uploadJobNoList.size() > 0 && currentIndexUpload < uploadJobNoList.size()) {
                // UploadWarrantyTSI uploads this job number's WT, TI, TR, MR, PC, reman-ret,
                // reman-inst, kmc-insp, RA, DA, DC-SS and ST forms, one call per code in this
                // fixed order. After each call, a non-empty error message aborts the whole run, so
                // later codes and this job's zip are not attempted.
                UploadWarrantyTSI warrantyTSI = new UploadWarrantyTSI(mContext);
                warrantyTSI.setUploadTaskHelperInterface(mUploadTaskHelperInterface);
                // It receives the full lists and the cursor and selects the matching forms itself.
                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "WT");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }
                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "TI");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }
                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "TR");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "MR");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }


                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "PC");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "reman-ret");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "reman-inst");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "kmc-insp");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "RA");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "DA");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "DC-SS");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }

                warrantyTSI.uploadWarrantyJobZip(uploadJobNoList, uploadModelsList, currentIndexUpload, "ST");
                if (!warrantyTSI.getErrorMessage().isEmpty()) {
                    abortUploadingProcess(warrantyTSI.getErrorMessage(), warrantyTSI.getErrorLogMessage());
                    return;
                }


                String jobNumberToUpload = uploadJobNoList.get(currentIndexUpload);
                // Writes DeviceInfo.txt into this job's output folder, so the copy step below can
                // add it to the zip.
                createSystemInfoFile(jobNumberToUpload);
                // Reset per job, so reply matching only sees forms packed into this zip.
                currentUploadingForms = new ArrayList<>();

                ArrayList<String> filesWithPaths = new ArrayList<>();
                for (UploadModels uploadModels : uploadModelsList) {


                    // Collects this job number's remaining forms. The excluded codes are exactly
                    // the twelve handled by UploadWarrantyTSI above, so a new delegated code must
                    // be added in both places or it would also be packed into the zip.
                    if (uploadModels.getJobNo().equalsIgnoreCase(jobNumberToUpload)
                            && !uploadModels.getJobFolder().equalsIgnoreCase("WT")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("TI")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("TR")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("MR")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("PC")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("reman-ret")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("reman-inst")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("DA")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("RA")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("DC-SS")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("ST")
                            && !uploadModels.getJobFolder().equalsIgnoreCase("kmc-insp")) {
                        // None of the codes reaching here is mapped in
                        // getRequiredOutputFolderPath, so this resolves to the default output
                        // root.
                        String outputMainDirectory = getRequiredOutputFolderPath(syncUserId, uploadModels.getJobFolder());

                        // Copies <root><jobNo>/<folder>/<jobId> into <temp><jobNo>/<folder>.
                        // filterPath then points at the <jobId> folder inside that copy; for
                        // example job "J7", folder "CR" and id "55" give <temp>J7/CR/55.
                        FileUtil.copyFileOrDirectory(outputMainDirectory + uploadModels.getJobNo() + "/" + uploadModels.getJobFolder() + "/" + uploadModels.getJobId()
                                , SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + uploadModels.getJobNo() + "/" + uploadModels.getJobFolder());
                        String filterPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + uploadModels.getJobNo() + "/" + uploadModels.getJobFolder() + "/" + uploadModels.getJobId();
                        // Renames happen only in the temp copy, so the stored originals keep their
                        // names.
                        addExtensionToImages(filterPath, uploadModels.getJobFolder());
                        // Both lists grow together, so index i in filesWithPaths and in
                        // currentUploadingForms refers to the same form until the audit files are
                        // appended.
                        filesWithPaths.add(filterPath);
                        currentUploadingForms.add(uploadModels);
                    }
                }
                // If no form is left after delegation, the job is skipped without a zip and the
                // next job number starts.
                if (currentUploadingForms.size() > 0) {
                    // The audit trail is taken from the default output root and zipped at job
                    // level, beside the form folders.
                    String audittrailPath = SdCardFilePaths.getFolderPathOutput(syncUserId) + jobNumberToUpload + "/audittrail.txt";
                    String tempAuditTrailPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + jobNumberToUpload + "/audittrail.txt";
                    FileUtil.copyFile(audittrailPath, tempAuditTrailPath);
                    filesWithPaths.add(tempAuditTrailPath);

                    String deviceInfoPath = SdCardFilePaths.getFolderPathOutput(syncUserId) + jobNumberToUpload + "/DeviceInfo.txt";
                    String tempDeviceInfoPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + jobNumberToUpload + "/DeviceInfo.txt";
                    // DeviceInfo.txt is included only when createSystemInfoFile managed to write
                    // it.
                    if (new File(deviceInfoPath).exists()) {
                        FileUtil.copyFile(deviceInfoPath, tempDeviceInfoPath);
                        filesWithPaths.add(tempDeviceInfoPath);
                    }

                    // Removes repeated paths, and the form at the same index, so a form listed
                    // twice in myjobs.txt is zipped once. For example [A, B, A] loses index 2 in
                    // both lists and becomes [A, B]. Iterating an array snapshot lets the live
                    // lists shrink during the loop; a path seen three times is cut to one over
                    // successive passes.
                    try {
                        for (Object fi : filesWithPaths.toArray()) {
                            int lastIndex = filesWithPaths.lastIndexOf(fi);
                            int firstIndex = filesWithPaths.indexOf(fi);

                            if (firstIndex != lastIndex && lastIndex != -1) {
                                filesWithPaths.remove(lastIndex);
                                currentUploadingForms.remove(lastIndex);
                            }
                        }
                    } catch (Throwable e) {
                        // A failure here is logged, and zipping continues with the lists as they
                        // stand.
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:362 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }

                    final String zipPathWithName;
                    // Final copy captured by the callbacks for the zip name.
                    final String syncUserIdTemp = syncUserId;

                    String[] filesPaths = new String[filesWithPaths.size()];
                    filesPaths = filesWithPaths.toArray(filesPaths);

                    String sendingJob = mContext.getString(R.string.uploading_job);
                    String pleaseWaitForSyncProcess = mContext.getString(R.string.please_wait_for_sync_process);
                    // Progress text with the job number in bold between the two localized lines.
                    String renderHTML = sendingJob + "<br/><b>" + jobNumberToUpload + "</b><br/>" + pleaseWaitForSyncProcess;
                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, jobNumberToUpload, renderHTML, uploadJobNoList.size(), currentIndexUpload, "uploading_jobs", "13/15");
                    CompressFile compressFile = new CompressFile();
                    // The zip name is "<jobNo>_<userId>.zip"; for example job "J7" and user "42"
                    // give "J7_42.zip" in the upload folder.
                    String zipFileName = jobNumberToUpload + "_" + syncUserIdTemp + ".zip";
                    zipPathWithName = SdCardFilePaths.FOLDER_PATH_UPLOAD + zipFileName;
                    Log.d(TAG, "uploadJobZip: Generating Zip: " + zipPathWithName);
                    // The success callback starts the HTTP upload, and the failure callback aborts
                    // the run.
                    compressFile.CompressFile(filesPaths, zipPathWithName, new CompressFile.OnFileCompressed() {
                        @Override
                        public void onSuccessfullyCompressed() {

                            // The listener decides for each reply whether the run continues with
                            // the next job number or aborts.
                            final UploadAsyncTask uploadTask = new UploadAsyncTask(zipPathWithName, new OnUploadResponseListener() {
                                @Override
                                public void onSuccessResponse(JSONObject jsonObject) {
                                    try {
                                        Log.d(TAG, "onSuccessResponse: Uploading WebService Response: " + jsonObject.toString());
                                        // Only a non-empty reply with ResponseID "1" counts as
                                        // accepted, and the zip file is deleted only on this path.
                                        if (jsonObject.length() > 0 && getString(jsonObject, "ResponseID").equalsIgnoreCase("1")) {
                                            FileUtil.deleteRecursive(new File(zipPathWithName));
                                            JSONArray uploadJobsResponse = new JSONArray();
                                            // An accepted reply whose Jobs array is missing or
                                            // empty still aborts the whole run.
                                            JSONArray jobsArray = getJsonArray(jsonObject, "Jobs");
                                            if (jobsArray.length() > 0) {
                                                // Each packed form is matched to the first reply
                                                // entry whose previousJobID equals its local JobID,
                                                // ignoring case. A form with no matching entry is
                                                // recorded neither as uploaded nor as failed.
                                                for (UploadModels forms : currentUploadingForms) {
                                                    for (int indexJobs = 0; indexJobs < jobsArray.length(); indexJobs++) {
                                                        String previousJobID = jobsArray.getJSONObject(indexJobs).getString("previousJobID");
                                                        if (forms.getJobId().equalsIgnoreCase(previousJobID)) {
                                                            // ID must parse as an int, or the exception aborts
                                                            // the run. Any non-zero value, including negative
                                                            // codes such as -7, is recorded as an upload and
                                                            // sorted out later by deleteUploadedJobs. A value of
                                                            // 0 records a failure with the server's message.
                                                            int jobid = Integer.parseInt(jobsArray.getJSONObject(indexJobs).getString("ID"));
                                                            if (jobid != 0) {
                                                                // Appended together so the two lists keep matching
                                                                // indexes.
                                                                uploadedObjectsNewJobID.add(new UploadedJobIdModel(jobid));
                                                                uploadedObjects.add(forms.getMyJobJson());
                                                            } else {
                                                                JobMessage jobMessage = new JobMessage();
                                                                jobMessage.setmJobId(forms.getJobId());
                                                                jobMessage.setmJobNo(forms.getJobNo());
                                                                // The form label is "<folder>-<jobNo>", for example
                                                                // "CR-J7".
                                                                jobMessage.setmFormId(forms.getJobFolder() + "-" + forms.getJobNo());
                                                                jobMessage.setmReturnedId("" + jobid);
                                                                jobMessage.setmMessage(getString(jobsArray.getJSONObject(indexJobs), "Message"));
                                                                errorListUploadJobs.add(jobMessage);
                                                            }
                                                            break;
                                                        }
                                                    }


                                                }
                                                // Moves to the next job number from inside this
                                                // callback, so each job adds a nested call.
                                                currentIndexUpload++;
                                                uploadJobZip();
                                            } else {
                                                String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + jsonObject.toString();
                                                abortUploadingProcess(uploadingFailedMessage, jsonObject.toString());
                                            }
                                        } else {
                                            // A non-empty rejection marks the whole job number as
                                            // failed and the run goes on; an empty reply aborts.
                                            if (jsonObject.length() > 0) {
                                                JobMessage jobMessage = new JobMessage();
                                                jobMessage.setmJobId("");
                                                // No per-form ID is known here, so the job number
                                                // doubles as the form label.
                                                jobMessage.setmJobNo(jobNumberToUpload);
                                                jobMessage.setmFormId(jobNumberToUpload);
                                                jobMessage.setmReturnedId("");
                                                jobMessage.setmMessage(getString(jsonObject, "Message"));
                                                errorListUploadJobs.add(jobMessage);

                                                currentIndexUpload++;
                                                uploadJobZip();
                                            } else {
                                                String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + jsonObject.toString();
                                                abortUploadingProcess(uploadingFailedMessage, jsonObject.toString());
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // Any error while handling the reply aborts the run.
                                        // abortUploadingProcess still reconciles forms already
                                        // recorded from earlier replies.
                                        SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:459 : " + ExceptionHandler.getExceptionString(e));
                                        e.printStackTrace();
                                        String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e);
                                        abortUploadingProcess(uploadingFailedMessage, "Uploading Failed " + ExceptionHandler.getExceptionString(e));
                                    }
                                }

                                // The timeout text equals what UploadAsyncTask sets on
                                // SocketTimeoutException, so timeouts are shown as they are. Other
                                // errors get the contact-administrator prefix.
                                @Override
                                public void onErrorResponse(String error) {
                                    SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:469 : " + error);
                                    Log.d(TAG, "onErrorResponse: Uploading Webservice " + error);
                                    if (error.equalsIgnoreCase(mContext.getString(R.string.timeout_exception_message))) {
                                        abortUploadingProcess(error, error);
                                    } else {
                                        String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + error;
                                        abortUploadingProcess(uploadingFailedMessage, "Uploading Failed " + error);
                                    }
                                }
                            });
                            uploadTask.doInBackground();

                        }

                        @Override
                        public void onErrorInCompressingFile(Throwable throwable) {
                            // Compression failures abort the run with the exception text appended.
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:106 : " + ExceptionHandler.getExceptionString(throwable));
                            Log.d(TAG, "onErrorInCompressingFile: " + throwable);
                            String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(throwable);
                            abortUploadingProcess(uploadingFailedMessage, "Uploading Failed " + ExceptionHandler.getExceptionString(throwable));
                        }
                    }, syncUserId);
                } else {
                    currentIndexUpload = currentIndexUpload + 1;
                    uploadJobZip();
                }
            } else {
                // All job numbers are done, so the files are reconciled and success is reported.
                Log.d(TAG, "uploadCompletedSuccessfully: ");
                String updatingJobsPleaseWait = mContext.getString(R.string.updating_jobs_please_wait);
                String pleaseWaitForSyncProcess = mContext.getString(R.string.please_wait_for_sync_process);
                String renderHTML = updatingJobsPleaseWait + "<br/>" + pleaseWaitForSyncProcess;
                BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", renderHTML, uploadJobNoList.size(), currentIndexUpload, "uploading_jobs", "13/15");
                // deleteUploadedJobs runs before the temp folder is removed, because
                // updateInspectionJob reads inspection job files from that temp folder.
                deleteUploadedJobs();
                FileUtil.deleteRecursive(new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)));
                // Joins the form IDs with commas, for example "CR-1" and "PM-2" give "CR-1,PM-2",
                // and puts the list into the localized notice under the success line.
                if (mAlreadyModifiedJobNoList.size() > 0) {
                    String jobIds = "";
                    for (int i = 0; i < mAlreadyModifiedJobNoList.size(); i++) {
                        if (i < mAlreadyModifiedJobNoList.size() - 1) {
                            jobIds = jobIds + mAlreadyModifiedJobNoList.get(i).getmFormId() + ",";
                        } else {
                            jobIds = jobIds + mAlreadyModifiedJobNoList.get(i).getmFormId();
                        }
                    }
                    String formIDWithExistData = mContext.getString(R.string.form_id_with_latest_modified_date_already_exists_in_system, jobIds);
                    endUploadingJobs.end_UploadingSuccesfully(mContext.getString(R.string.Jobs_uploaded_successfully) + "\n" + formIDWithExistData);
                } else {
                    endUploadingJobs.end_UploadingSuccesfully(mContext.getString(R.string.jobs_synced_successfully));
                }
            }
        } catch (Throwable e) {
            // Any exception from the steps above ends the run through abortUploadingProcess.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:106 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e);
            abortUploadingProcess(uploadingFailedMessage, "Uploading Failed " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Ends a failed run. It logs both messages, clears the "pref_is_syncing" flag, reconciles what
     * was already accepted through deleteUploadedJobs, removes the temp folder and shows an error
     * dialog. If that cleanup throws, only the progress dialog is dismissed. The finally block
     * still broadcasts sync completion and an error log built from Common.getOverwriteJobs plus
     * errorMsgLog.
     */
    private void abortUploadingProcess(String errorMessage, String errorMsgLog) {
        try {
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Error Occurred: " + errorMessage + "\n" + errorMsgLog + "\n\n");
            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
            // Same order as the success path: reconcile first, then delete the temp folder.
            deleteUploadedJobs();
            FileUtil.deleteRecursive(new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)));
            BroadcastUtils.sendReloadDashboardWebViewBroadcast(mContext);
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error), errorMessage);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Error Occurred: " + e.getLocalizedMessage() + "\n\n");
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            e.printStackTrace();
        } finally {
            BroadcastUtils.sendSyncCompletedBroadcast(mContext);
            BroadcastUtils.sendLogErrorBroadcast(mContext, Common.getOverwriteJobs(mContext, DownloadJobsAsyncTask.MODIFIED_JOBS_LIST) + "\n" + errorMsgLog);
        }
    }

    /**
     * Starts a run. It stamps Common.syncTime, clears the result lists, reads myjobs.txt, queues
     * pending forms and their distinct job numbers, and calls uploadJobZip from index 0. If the
     * file is missing or nothing is pending, end_UploadingALREADYSynced is reported instead.
     */
    public void uploadingTaskStart(boolean isUserInitiator) {
        isUpdated = false;
        // UTC timestamp in "yyyy-MM-dd'T'HH:mm:ss". updateInspectionJob uses it as the modified
        // date when no inspection job file is present.
        Common.syncTime = Common.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");
        SyncLogsHandler.writeSyncLogsToFile("Action: Uploading Jobs\n");
        String verifingJobs = mContext.getString(R.string.verifying_jobs_to_be_uploaded);
        String uploadingJobs = mContext.getString(R.string.uploadingJobs);
        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, verifingJobs, uploadingJobs, "verifing_jobs", "13/15");
        try {

            ArrayList<MyJobs> myJobsList = new ArrayList<>();
            this.uploadModelsList = new ArrayList<>();
            uploadJobNoList = new ArrayList<>();
            // The result lists are cleared for each run; errorListUploadJobs is not.
            uploadedObjects.clear();
            uploadedObjectsNewJobID.clear();
            if (new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + "myjobs.txt").exists()) {
                JSONArray mainJSONArray = new JSONArray();
                mainJSONArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myjobs.txt");

                String jobsString = mainJSONArray.toString();
                Type typeJobs = new TypeToken<ArrayList<MyJobs>>() {
                }.getType();
                myJobsList = gson.fromJson(jobsString, typeJobs);
                // Walks the file backwards, so job numbers are queued in reverse file order; for
                // example rows for J1, J2, J3 upload as J3, J2, J1.
                for (int mainIndex = myJobsList.size() - 1; mainIndex >= 0; mainIndex--) {
                    // Queues a row when it has an ExternalCaseId or its Updated is null or empty,
                    // and its ShortName is not "KS". For example a row with Updated "no" and no
                    // case ID is skipped, a row with Updated "" and ShortName "CR" is queued, and
                    // any "KS" row is skipped.
                    if (!((!myJobsList.get(mainIndex).ExternalCaseId.isEmpty() || myJobsList.get(mainIndex).Updated == null
                            || myJobsList.get(mainIndex).Updated.equalsIgnoreCase(""))
                            && !myJobsList.get(mainIndex).ShortName.equalsIgnoreCase("KS"))) {
                        continue;
                    }
                    UploadModels uploadModels = new UploadModels();
                    MyJobs myjobsJson = myJobsList.get(mainIndex);
                    String jobNo = myjobsJson.JobNo;
                    String folderName;
                    // The folder code is FormType when present, otherwise the Form_Id text before
                    // the first "-"; for example "CR-1234" gives "CR".
                    if (myjobsJson.FormType != null && !myjobsJson.FormType.isEmpty()) {

                        folderName = myJobsList.get(mainIndex).FormType;
                    } else {
                        folderName = myJobsList.get(mainIndex).Form_Id.split("-")[0]; // for getting form type from Form_Id
                    }

                    // Sub folder names of the attachment and stock machine forms
                    if (folderName.equalsIgnoreCase("attachment-receiving")) {
                        folderName = "RA";
                    } else if (folderName.equalsIgnoreCase("attachment-delivery")) {
                        folderName = "DA";
                    } else if (folderName.equalsIgnoreCase("StockMachine")) {
                        folderName = "ST";
                    }

                    // The RA, DA and ST renames above match those in deleteUploadedJobs, so folder
                    // codes agree between upload and reconciliation.
                    uploadModels.setJobFolder(folderName);
                    uploadModels.setJobId(myJobsList.get(mainIndex).JobID);
                    uploadModels.setExternalFormId(myJobsList.get(mainIndex).ExternalFormId);
                    uploadModels.setJobNo(jobNo);
                    uploadModels.setExternalCaseId(myJobsList.get(mainIndex).ExternalCaseId);
                    // Keeps the source MyJobs row, so an accepted reply can add it to
                    // uploadedObjects as it is.
                    uploadModels.setMyJobJson(myJobsList.get(mainIndex));
                    uploadModelsList.add(uploadModels);
                    uploadJobNoList.add(jobNo);
                }

                // Removing Duplicate Entries
                for (Object jn : uploadJobNoList.toArray()) {
                    // Drops later repeats of a job number found in the snapshot walk and keeps its
                    // first position; for example [J3, J2, J3] becomes [J3, J2]. uploadModelsList
                    // keeps every form, since uploadJobZip selects forms by job number.
                    int lastIndex = uploadJobNoList.lastIndexOf(jn);
                    int firstIndex = uploadJobNoList.indexOf(jn);

                    if (firstIndex != lastIndex) {
                        uploadJobNoList.remove(lastIndex);
                    }
                }

                // The progress dialog is sized by the number of distinct job numbers.
                if (uploadJobNoList.size() > 0) {
                    currentIndexUpload = 0;
                    BroadcastUtils.sendShowProgressDialogBroadcast(mContext, "", uploadJobNoList.size(), 0, "uploading_jobs", "13/15");
                    uploadJobZip();
                } else {
                    // No row passed the pending test.
                    endUploadingJobs.end_UploadingALREADYSynced();
                }
            } else {
                endUploadingJobs.end_UploadingALREADYSynced();
            }


        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:619 : " + ExceptionHandler.getExceptionString(e));
            String uploadingFailedMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e);
            abortUploadingProcess(uploadingFailedMessage, "Error in Uploading Process " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Reports whether every inspection form of a case is finalised. It returns true when the case
     * folder exists and each subfolder holding <name>/<name>.txt has StatusId "7"; subfolders
     * without that file are ignored, so an empty folder also gives true. A missing folder, or any
     * exception such as an unreadable form file, gives false.
     */
    private boolean getIsAllInspectionFormsFinalized(String externalCaseId) {
        try {
            String inspectionFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + externalCaseId;
            File inspectionFolder = new File(inspectionFolderPath);

            if (inspectionFolder.exists()) {
                File[] inspectionFiles = inspectionFolder.listFiles();

                if (inspectionFiles.length > 0) {
                    for (File forms : inspectionFiles) {
                        if (!forms.getName().isEmpty()) {
                            // Inspection Form Json
                            if (forms.isDirectory()) {
                                if (new File(inspectionFolderPath + "/" + forms.getName() + "/" + forms.getName() + ".txt").exists()) {
                                    JSONArray inspectionFormArray = FileUtil.readJsonFile(inspectionFolderPath + "/" + forms.getName() + "/", forms.getName() + ".txt");
                                    JSONObject inspectionFormJson = inspectionFormArray.getJSONObject(0);
                                    InspectionFormResponse.Form form = new Gson().fromJson(inspectionFormJson.toString(), InspectionFormResponse.Form.class);
                                    if (!form.StatusId.equalsIgnoreCase("7")) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            return false;
        } catch (Exception e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:653 : " + ExceptionHandler.getExceptionString(e));
            return false;
        }
    }

    /**
     * Rewrites myjobs.txt after a run. Each stored row is matched to an accepted upload, and the
     * server's answer is read from uploadedObjectsNewJobID at the same index. Depending on that
     * answer and the row's status, rows are re-saved with new IDs, marked Finalised, recycled,
     * dropped or kept. A second pass removes inspection rows for uploaded cases. Errors are logged
     * and not rethrown, so both the success path and abortUploadingProcess continue past this
     * call.
     */
    private void deleteUploadedJobs() {
        String jobId, externalFormId, externalCaseId, formId, statusId, jobNo, jobFolder;

        try {

            // Rows to write back; a row that is never added here disappears from myjobs.txt.
            ArrayList<MyJobs> outputList = new ArrayList<MyJobs>();
            ArrayList<MyJobs> myJobsList;
            // job numbers whose forms are all finalised and which go to the recycle bin
            ArrayList<String> recycleJobNos = new ArrayList<>();
            int currentJobNoIndex;
            if (new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + "myjobs.txt").exists()) {
                JSONArray mainJSONArray = new JSONArray();
                mainJSONArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myjobs.txt");

                String jobsString = mainJSONArray.toString();
                Type typeJobs = new TypeToken<ArrayList<MyJobs>>() {
                }.getType();
                myJobsList = gson.fromJson(jobsString, typeJobs);
                for (int i = 0; i < myJobsList.size(); i++) {

                    statusId = myJobsList.get(i).StatusID;
                    jobId = myJobsList.get(i).JobID;
                    externalFormId = myJobsList.get(i).ExternalFormId;
                    externalCaseId = myJobsList.get(i).ExternalCaseId;
                    formId = myJobsList.get(i).Form_Id;
                    jobNo = myJobsList.get(i).JobNo;
                    jobFolder = myJobsList.get(i).FormType;
                    // Same folder-code renames as in uploadingTaskStart, applied here to FormType
                    // only.
                    if (jobFolder.equalsIgnoreCase("attachment-delivery")) {
                        jobFolder = "DA";
                    } else if (jobFolder.equalsIgnoreCase("attachment-receiving")) {
                        jobFolder = "RA";
                    } else if (jobFolder.equalsIgnoreCase("StockMachine")) {
                        jobFolder = "ST";
                    }

                    // Reset for each row. inspectionJobIndex keeps the row index from before any
                    // step-back below.
                    currentJobNoIndex = -1;
                    int updateJobIndex = -1;
                    int inspectionJobIndex = i;
                    boolean isFinalised = false;

                    // Find the uploaded object that belongs to the current job
                    for (int j = 0; j < uploadedObjects.size(); j++) {
                        // The matching tests are tried for each uploaded object in order:
                        // ExternalFormId, then ExternalCaseId for objects not yet marked Updated
                        // "1", then JobID together with Form_Id. The first object passing any test
                        // wins. A match on status "7" marks the row finalised; any other status
                        // asks for an update.
                        if (!externalFormId.isEmpty() && externalFormId.equalsIgnoreCase(uploadedObjects.get(j).ExternalFormId)) {
                            currentJobNoIndex = j;
                            if (statusId.equalsIgnoreCase("7")) {
                                isFinalised = true;
                            } else {
                                updateJobIndex = j;
                            }
                            break;
                        } else if (!externalCaseId.isEmpty() && externalCaseId.equalsIgnoreCase(uploadedObjects.get(j).ExternalCaseId)
                                && !uploadedObjects.get(j).Updated.equals("1")) {
                            // mark the case as handled and process the current index once more afterwards
                            MyJobs updatedJob = MyJobs.clone(uploadedObjects.get(j));
                            // The clone replaces the object at the same index, so uploadedObjects
                            // keeps its order and stays aligned with uploadedObjectsNewJobID.
                            updatedJob.Updated = "1";
                            uploadedObjects.remove(uploadedObjects.get(j));
                            uploadedObjects.add(j, updatedJob);
                            // The i-- makes the loop handle this entry twice. For entry 4, i
                            // becomes 3 here. The inspection update below is passed the index
                            // saved before this, entry 4. The loop's increment then brings entry 4 back for
                            // a second pass. On that pass it no longer matches this branch,
                            // because the uploaded object now has Updated "1", so it usually lands
                            // in one of the keep branches at the end.
                            i--;
                            currentJobNoIndex = j;
                            updateJobIndex = j;
                            break;

                        } else if (!jobId.isEmpty() && jobId.equalsIgnoreCase(uploadedObjects.get(j).JobID)
                                && formId.equalsIgnoreCase(uploadedObjects.get(j).Form_Id)) {
                            currentJobNoIndex = j;
                            if (statusId.equalsIgnoreCase("7")) {
                                isFinalised = true;
                            } else {
                                updateJobIndex = j;
                            }
                            break;
                        }
                    }
                    // Handles a matched row whose server answer is a real ID. Rows answered with
                    // -1 fall through to the keep branches at the end and are written back
                    // unchanged.
                    if (currentJobNoIndex >= 0
                            && uploadedObjectsNewJobID.get(currentJobNoIndex).getJobID() != ALREADY_EXIST_RETURNED_MINUS_ONE
                            && uploadedObjectsNewJobID.get(currentJobNoIndex).getJobID() != ALREADY_EXIST_RETURNED_MINUS_SEVEN
                            && uploadedObjectsNewJobID.get(currentJobNoIndex).getJobID() != DUPLICATE_JOB_EXIST_RETURNED_MINUS_EIGHT) {
                        // update Audit file
                        if (!externalCaseId.trim().isEmpty()) {
                            // The audit trail is updated by key. Case-ID rows use the inspection
                            // audit file under the case folder, external-form rows match by
                            // ExternalFormId, and all others match by JobID and Form_Id.
                            updateInspectionFormAuditTrail(externalCaseId, uploadedObjectsNewJobID.get(currentJobNoIndex).getExternalJobID(), jobFolder);
                        } else if (!externalFormId.trim().isEmpty()) {
                            updateAuditTrailNew(externalFormId, jobNo, jobFolder);
                        } else {
                            updateAuditTrail(jobId, jobNo, formId);
                        }

                        if (isFinalised) {
                            // A finalised form whose CR comments failed is re-saved through
                            // updateJob, which keeps it pending.
                            if (!jobId.isEmpty() && uploadingFailedCRJobID.equalsIgnoreCase(jobId)) {
                                updateJob(myJobsList, outputList, i, currentJobNoIndex);
                            } else if (statusId.trim().equalsIgnoreCase("7")) {

                                for (int k = 0; k < myJobsList.size(); k++) {
                                    String jobno = myJobsList.get(k).JobNo;
                                    String jobstatus = myJobsList.get(k).StatusID;
                                    String jobUpdate = myJobsList.get(k).Updated != null ? myJobsList.get(k).Updated : "";
                                    String jobIds = myJobsList.get(k).JobID;
                                    String externalIds = myJobsList.get(k).ExternalFormId;
                                    String externalCaseId_ = myJobsList.get(k).ExternalCaseId;

                                    if (jobno.equalsIgnoreCase(jobNo)) {
                                        if (!jobstatus.trim().equalsIgnoreCase("7") || !externalCaseId_.trim().isEmpty()) {
                                            break;
                                        }
                                        if (jobUpdate.equalsIgnoreCase("")) {
                                            boolean isUploaded = false;
                                            for (int l = 0; l < uploadedObjects.size(); l++) {
                                                String jobsId = uploadedObjects.get(l).JobID;
                                                String externalForms = uploadedObjects.get(l).ExternalFormId;
                                                String externalCases = uploadedObjects.get(l).ExternalCaseId;

                                                if ((!externalIds.isEmpty() && externalIds.equalsIgnoreCase(externalForms))
                                                        || (!jobIds.isEmpty() && jobIds.equalsIgnoreCase(jobsId)
                                                        && !uploadingFailedCRJobID.equalsIgnoreCase(jobIds))
                                                        || (!externalCaseId_.isEmpty() && externalCaseId_.equalsIgnoreCase(externalCases))) {
                                                    isUploaded = true;
                                                    break;
                                                }
                                            }
                                            if (!isUploaded) {
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Finalised rows with a case ID are not written back from here;
                                // other finalised rows are re-saved under their new ID.
                                if (externalCaseId.isEmpty()) {
                                    if (!externalFormId.isEmpty()) {
                                        updateJobNew(myJobsList, outputList, i, currentJobNoIndex);
                                    } else {
                                        updateJob(myJobsList, outputList, i, currentJobNoIndex);
                                    }
                                }

                            } else if (formId.trim().isEmpty()) {
                                if (!jobFolder.equalsIgnoreCase("kmc-insp")) {
                                    FileUtil.moveToRecycle(getRequiredOutputFolderPath(syncUserId, jobFolder) + jobNo + "/" + jobFolder + "/" + externalFormId, externalFormId);
                                }
                            } else {
                                String formCode = formId.split("-")[0];
                                FileUtil.moveToRecycle(getRequiredOutputFolderPath(syncUserId, formCode) + jobNo + "/" + formCode + "/" + jobId, jobId);
                            }
                        } else if (updateJobIndex > -1) {
                            if (!externalCaseId.trim().isEmpty()) {
                                updateInspectionJob(myJobsList, outputList, inspectionJobIndex, uploadedObjectsNewJobID.get(currentJobNoIndex).getExternalJobID());
                            } else if (!externalFormId.trim().isEmpty()) {
                                updateJobNew(myJobsList, outputList, i, updateJobIndex);
                            } else {
                                updateJob(myJobsList, outputList, i, updateJobIndex);
                            }
                        } else if (!outputList.isEmpty()) {
                            MyJobs lastJob = outputList.get(outputList.size() - 1);
                            // Skips a row whose case ID equals that of the last kept row, so
                            // consecutive rows of one inspection case collapse to one. For
                            // example, if the last kept case is "C9", a current row with case "C9"
                            // is dropped, while a row with no case ID is always kept.
                            if (externalCaseId.trim().isEmpty() || lastJob.ExternalCaseId.isEmpty()
                                    || !lastJob.ExternalCaseId.equalsIgnoreCase(externalCaseId.trim())) {
                                outputList.add(myJobsList.get(i));
                            }
                        } else {
                            outputList.add(myJobsList.get(i));
                        }

                    } else if (currentJobNoIndex >= 0 && uploadedObjectsNewJobID.get(currentJobNoIndex).getJobID() == ALREADY_EXIST_RETURNED_MINUS_SEVEN) {

                        // Check whether the other forms of this job number are finalised and uploaded
                        boolean isAllJobsIsSavedWithStatusIdReturn = true;
                        // The job number is recycled only when every other form of it is finalised
                        // ("7") and, if still pending (Updated empty or null), was accepted in
                        // this run; a sibling with any other status stops the scan. Siblings with
                        // an ExternalFormId are checked by that value when this row has one too,
                        // otherwise by JobID. For example, a sibling with status "7" and Updated
                        // "no" passes, while a sibling with status "3" clears the flag.
                        for (int k = 0; k < myJobsList.size(); k++) {
                            String jobno = myJobsList.get(k).JobNo;
                            String jobIds = myJobsList.get(k).JobID;
                            String externalIds = myJobsList.get(k).ExternalFormId;
                            String jobstatus = myJobsList.get(k).StatusID;
                            String jobUpdate = myJobsList.get(k).Updated != null ? myJobsList.get(k).Updated : "";
                            if (jobno.equalsIgnoreCase(jobNo) && !externalFormId.isEmpty() && !externalIds.isEmpty() && !externalFormId.equalsIgnoreCase(externalIds)) {
                                if (jobstatus.trim().equalsIgnoreCase("7")) {
                                    if (jobUpdate.equalsIgnoreCase("")) {
                                        boolean formsAreNotUpdated = true;
                                        for (int l = 0; l < uploadedObjects.size(); l++) {
                                            if (externalIds.equalsIgnoreCase(uploadedObjects.get(l).ExternalFormId)) {
                                                formsAreNotUpdated = false;
                                                break;
                                            }
                                        }
                                        if (formsAreNotUpdated) {
                                            isAllJobsIsSavedWithStatusIdReturn = false;
                                        }
                                    }
                                    continue;
                                }
                            } else if (!jobno.equalsIgnoreCase(jobNo) || jobId.isEmpty() || jobIds.isEmpty() || jobId.equalsIgnoreCase(jobIds)) {
                                continue;
                            } else if (jobstatus.trim().equalsIgnoreCase("7")) {
                                if (jobUpdate.equalsIgnoreCase("")) {
                                    boolean formsAreNotUpdated = true;
                                    for (int l = 0; l < uploadedObjects.size(); l++) {
                                        if (jobIds.equalsIgnoreCase(uploadedObjects.get(l).JobID)) {
                                            formsAreNotUpdated = false;
                                            break;
                                        }
                                    }
                                    if (formsAreNotUpdated) {
                                        isAllJobsIsSavedWithStatusIdReturn = false;
                                    }
                                }
                                continue;
                            }
                            isAllJobsIsSavedWithStatusIdReturn = false;
                            break;
                        }

                        if (isAllJobsIsSavedWithStatusIdReturn) {
                            // Recorded per row, so a job number can be listed more than once; the
                            // recycle loop breaks on the first match.
                            recycleJobNos.add(jobNo);
                        }
                        // The form's own JSON is marked StatusID 7 / Finalised on disk, and the
                        // row is kept with Updated "no", so a row without a case ID is not queued
                        // again by uploadingTaskStart.
                        if (!formId.trim().isEmpty()) {
                            String formCode = formId.split("-")[0];
                            JSONArray jsonArrayInner = new JSONArray();
                            Thread.sleep(10);

                            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, formCode) + jobNo + "/" + formCode + "/" + jobId + "/", jobId + ".txt");

                            JSONObject jsonObjectInner = jsonArrayInner.getJSONObject(0);
                            jsonObjectInner.put("StatusID", 7);
                            jsonObjectInner.put("StatusName", "Finalised");
                            FileUtil.writeJsonFile(jsonObjectInner.toString(), getRequiredOutputFolderPath(syncUserId, formCode) + jobNo + "/" + formCode + "/" + jobId + "/" + jobId + ".txt");

                            MyJobs myJobsUpdate = myJobsList.get(i);
                            myJobsUpdate.StatusID = "7";
                            myJobsUpdate.StatusName = "Finalised";
                            myJobsUpdate.Updated = "no";
                            outputList.add(myJobsUpdate);
                        } else if (!externalFormId.trim().isEmpty()) {
                            JSONArray jsonArrayInner = new JSONArray();
                            Thread.sleep(10);

                            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, jobFolder) + jobNo + "/" + jobFolder + "/" + externalFormId + "/", externalFormId + ".txt");

                            JSONObject jsonObjectInner = jsonArrayInner.getJSONObject(0);
                            jsonObjectInner.put("StatusID", 7);
                            jsonObjectInner.put("StatusName", "Finalised");
                            FileUtil.writeJsonFile(jsonObjectInner.toString(), getRequiredOutputFolderPath(syncUserId, jobFolder) + jobNo + "/" + jobFolder + "/" + externalFormId + "/" + externalFormId + ".txt");

                            MyJobs myJobsUpdate = myJobsList.get(i);
                            myJobsUpdate.StatusID = "7";
                            myJobsUpdate.StatusName = "Finalised";
                            myJobsUpdate.Updated = "no";
                            outputList.add(myJobsUpdate);
                        }
                    } else if (currentJobNoIndex >= 0 && uploadedObjectsNewJobID.get(currentJobNoIndex).getJobID() == DUPLICATE_JOB_EXIST_RETURNED_MINUS_EIGHT) {
                        // The server reports a duplicate. The local form folder goes to the
                        // recycle area, its audit trail entries are removed, and the row is not
                        // added to outputList, so it leaves myjobs.txt.
                        if (!myJobsList.get(i).Form_Id.trim().isEmpty()) {
                            String formCode = myJobsList.get(i).Form_Id.split("-")[0];
                            String formJobNo = myJobsList.get(i).JobNo;
                            String formJobId = myJobsList.get(i).JobID;
                            FileUtil.moveToRecycle(getRequiredOutputFolderPath(syncUserId, formCode) + formJobNo + "/" + formCode + "/" + formJobId, formJobId);
                            deleteAuditTrail(formJobId, formJobNo, formCode);
                        } else if (!myJobsList.get(i).ExternalFormId.isEmpty()) {
                            // For attachment and stock machine forms, the folder code comes from
                            // ShortName.
                            String formCode = myJobsList.get(i).FormType;
                            if (formCode.equalsIgnoreCase("attachment-delivery") || formCode.equalsIgnoreCase("attachment-receiving") || formCode.equalsIgnoreCase("StockMachine")) {
                                formCode = myJobsList.get(i).ShortName;
                            }
                            String formJobNo = myJobsList.get(i).JobNo;
                            String formExternalFormId = myJobsList.get(i).ExternalFormId;
                            FileUtil.moveToRecycle(getRequiredOutputFolderPath(syncUserId, formCode) + formJobNo + "/" + formCode + "/" + formExternalFormId, formExternalFormId);
                            deleteAuditTrailNew(formExternalFormId, formJobNo, formCode);
                        }
                    } else if (!outputList.isEmpty()) {
                        // current index is not present in posted jobs, keep it
                        MyJobs lastJob = outputList.get(outputList.size() - 1);
                        if (externalCaseId.isEmpty() || lastJob.ExternalCaseId.isEmpty()
                                || !lastJob.ExternalCaseId.equalsIgnoreCase(externalCaseId)) {
                            outputList.add(myJobsList.get(i));
                        }
                    } else {
                        outputList.add(myJobsList.get(i));
                    }
                }
                // With no recycled job numbers, the rows are written as they are. Otherwise every
                // row of those job numbers is dropped, and the job number's folder is moved out of
                // each output root in turn.
                if (recycleJobNos.size() <= 0) {
                    FileUtil.writeJsonFile(gson.toJson(outputList), SdCardFilePaths.getFolderPathOutput(syncUserId) + "myjobs.txt");
                } else {
                    ArrayList<MyJobs> remainingJobs = new ArrayList<>();
                    for (int k = 0; k < outputList.size(); k++) {
                        boolean isRecycled = false;
                        for (int l = 0; l < recycleJobNos.size(); l++) {
                            if (outputList.get(k).JobNo.equalsIgnoreCase(recycleJobNos.get(l))) {
                                String recycleJobNo = outputList.get(k).JobNo;
                                // Runs once for each kept row of the job number, for every root
                                // listed.
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutput(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputWarrantyTSI(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputTSI(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputTSR(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputMiningAutomation(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputPMClinic(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRemanReturn(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRemanInstallation(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputDCStartSafe(syncUserId) + recycleJobNo, recycleJobNo);
                                FileUtil.moveToRecycle(SdCardFilePaths.getFolderPathOutputStockMachine(syncUserId) + recycleJobNo, recycleJobNo);
                                isRecycled = true;
                                break;
                            }
                        }
                        if (!isRecycled) {
                            remainingJobs.add(outputList.get(k));
                        }
                    }
                    FileUtil.writeJsonFile(gson.toJson(remainingJobs), SdCardFilePaths.getFolderPathOutput(syncUserId) + "myjobs.txt");
                    // Later steps see only the remaining rows.
                    outputList = remainingJobs;
                }
            }
            // Second pass: for every accepted form with a case ID, removes each "kmc-insp" row of
            // the same job number and deletes that case's inspection folder.
            try {
                int beforeInspectionJobsSize = outputList.size();
                if (uploadedObjects != null) {
                    for (int indexUploaded = 0; indexUploaded < uploadedObjects.size(); indexUploaded++) {
                        try {
                            if (!uploadedObjects.get(indexUploaded).ExternalCaseId.isEmpty()) {
                                //Inspection Form
                                for (int indexOutput = 0; indexOutput < outputList.size(); indexOutput++) {
                                    if (outputList.get(indexOutput).FormType.equals("kmc-insp")) {
                                        if (outputList.get(indexOutput).JobNo.equals(uploadedObjects.get(indexUploaded).JobNo)) {
                                            String ExternalCaseId = outputList.get(indexOutput).ExternalCaseId;
                                            String inspectionFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + ExternalCaseId;
                                            File inspectionFolder = new File(inspectionFormFolderPath);
                                            if (inspectionFolder.exists()) {
                                                FileUtil.deleteRecursive(inspectionFolder);
                                            }
                                            outputList.remove(indexOutput);
                                            // Steps back after the removal, so the row shifted
                                            // into this index is checked too; for example,
                                            // removing index 2 makes the next pass look at index 2
                                            // again.
                                            indexOutput = indexOutput - 1;
                                        }
                                    }
                                }

                            }
                        } catch (Throwable e) {
                            // After an error, the removal is repeated for this uploaded object.
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1163 : " + ExceptionHandler.getExceptionString(e));
                            if (!uploadedObjects.get(indexUploaded).ExternalCaseId.isEmpty()) {
                                //Inspection Form
                                for (int indexOutput = 0; indexOutput < outputList.size(); indexOutput++) {
                                    if (outputList.get(indexOutput).FormType.equals("kmc-insp")) {
                                        if (outputList.get(indexOutput).JobNo.equals(uploadedObjects.get(indexUploaded).JobNo)) {
                                            String ExternalCaseId = outputList.get(indexOutput).ExternalCaseId;
                                            String inspectionFormFolderPath = SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId) + ExternalCaseId;
                                            File inspectionFolder = new File(inspectionFormFolderPath);
                                            if (inspectionFolder.exists()) {
                                                FileUtil.deleteRecursive(inspectionFolder);
                                            }
                                            outputList.remove(indexOutput);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                // Written even when nothing changed here. When myjobs.txt was absent, outputList
                // is empty and this writes an empty list.
                FileUtil.writeJsonFile(gson.toJson(outputList), SdCardFilePaths.getFolderPathOutput(syncUserId) + "myjobs.txt");
                // When inspection rows were removed, they are fetched again through
                // DownloadJobsAsyncTask, whose end callback only logs.
                if (beforeInspectionJobsSize != outputList.size()) {
                    DownloadJobsAsyncTask downloadJobsAsyncTask = new DownloadJobsAsyncTask(mContext, SyncService.syncUserInfo);
                    downloadJobsAsyncTask.setEndDownloadJobs(() -> Log.d(TAG, "deleteUploadedJobs: inspection jobs downloaded again"));
                    downloadJobsAsyncTask.downloadMyJobs();
                }
            } catch (Throwable error) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1190 : " + ExceptionHandler.getExceptionString(error));
            }
        } catch (Throwable e) {

            Log.e("Delete Uploading Task", e.getMessage());

            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Delete uploading Task: Error Occurred: " + e.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Re-saves a Form_Id form under its server-assigned ID. The JSON file inside the old folder is
     * renamed first, then the folder; for new ID 812 that is .../CR/55/55.txt to .../CR/55/812.txt
     * to .../CR/812/812.txt. The file then gets the new JobID, the online modified date and
     * form-specific copies of the job number, and the row is added to outputList. On any error the
     * row is not added, so it leaves myjobs.txt.
     */
    private void updateJob(ArrayList<MyJobs> myJobsList, ArrayList<MyJobs> outputList, int myJobIndex, int JobNumberIndex) {
        try {

            MyJobs myJobsLocal = myJobsList.get(myJobIndex);
            String formCode = myJobsLocal.Form_Id.split("-")[0];
            String jobNo = myJobsLocal.JobNo;
            String jobId = myJobsLocal.JobID;
            String modifiedDate = myJobsLocal.ModifiedDate;
            // JobNumberIndex is a position in uploadedObjectsNewJobID, found by
            // deleteUploadedJobs.
            int newJobID = uploadedObjectsNewJobID.get(JobNumberIndex).getJobID();

            // The folder root is chosen by the Form_Id prefix; for example "CR-1234" uses the
            // default output root.
            String jobNoPath = getRequiredOutputFolderPath(syncUserId, formCode) + jobNo + "/" + formCode + "/";
            JSONArray jsonArray = new JSONArray();

            // Renaming job folder with old jobID to new jobID
            File oldNameJobId = new File(jobNoPath + jobId + "/" + jobId + ".txt");
            File newNameJobId = new File(jobNoPath + jobId + "/" + newJobID + ".txt");
            oldNameJobId.renameTo(newNameJobId);

            Thread.sleep(10);
            File oldNameJobIdTemp = new File(jobNoPath + jobId);
            File newNameJobIdTemp = new File(jobNoPath + newJobID);
            oldNameJobIdTemp.renameTo(newNameJobIdTemp);

            Thread.sleep(10);
            // update jobID in jobFile
            jsonArray = FileUtil.readJsonFile(jobNoPath + newJobID + "/", newJobID + ".txt");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            jsonObject.put("JobID", newJobID);
            jsonObject.put("Online_ModifiedDate", modifiedDate);
            jsonObject.put("isCaseNoChanged", "false");
            // Each code stores its job number under its own key. WT, TI and MR also store the
            // server's external job ID and AdHocJobNo, and TR uses lowercase keys for its ID and
            // date.
            if (formCode.equalsIgnoreCase("JS")) {
                jsonObject.put(formCode + "_JobNumber_AD", getString(jsonObject, formCode + "_JobNumber"));
            } else if (formCode.equalsIgnoreCase("WT")) {
                jsonObject.put("ExternalJobID", uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID());
                jsonObject.put("AdHocJobNo", getString(jsonObject, "JobNumber"));
                myJobsLocal.ExternalJobID = uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID();
            } else if (formCode.equalsIgnoreCase("TI")) {
                jsonObject.put("ExternalJobID", uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID());
                jsonObject.put("AdHocJobNo", getString(jsonObject, "JobNumber"));
                myJobsLocal.ExternalJobID = uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID();
            } else if (formCode.equalsIgnoreCase("TR")) {
                jsonObject.put("externalJobId", uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID());
                myJobsLocal.ExternalJobID = uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID();
                jsonObject.put("onlineModifiedDate", modifiedDate);
                jsonObject.put("jobId", newJobID);
            } else if (formCode.equalsIgnoreCase("MR")) {
                jsonObject.put("ExternalJobID", uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID());
                jsonObject.put("AdHocJobNo", getString(jsonObject, "JobNumber"));
                myJobsLocal.ExternalJobID = uploadedObjectsNewJobID.get(JobNumberIndex).getExternalJobID();
            } else if (formCode.equalsIgnoreCase("PC")) {
                // PC is rebuilt through PMClinicFormVM, so the keys put above survive only if that
                // model declares them, because Gson drops unknown JSON keys.
                PMClinicFormVM jPMClinicFormVM = gson.fromJson(jsonObject.toString(), PMClinicFormVM.class);
                jPMClinicFormVM.GeneralInfo.JobID = String.valueOf(newJobID);
                jPMClinicFormVM.Id = jPMClinicFormVM.GeneralInfo.JobID;
                jPMClinicFormVM.GeneralInfo.Online_ModifiedDate = modifiedDate;
                jsonObject = new JSONObject(gson.toJson(jPMClinicFormVM));

            } else if (formCode.equalsIgnoreCase("SS")) {
                jsonObject.put("TF_JobNumber_AD", getString(jsonObject, "TF_JobNumber"));
            } else if (formCode.equalsIgnoreCase("CR") || formCode.equalsIgnoreCase("PM") || formCode.equalsIgnoreCase("NM")) {
                jsonObject.put("CR_JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("FI") || formCode.equalsIgnoreCase("RD") || formCode.equalsIgnoreCase("RR")) {
                jsonObject.put("FIR_JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("DC")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("PF")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("PR")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("PT")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("MA")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("JP")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            } else if (formCode.equalsIgnoreCase("MU")) {
                jsonObject.put("JobNumber_AD", getString(jsonObject, "JobNo"));
            }
            // Written into the renamed folder under the new file name.
            FileUtil.writeJsonFile(jsonObject.toString(), jobNoPath + newJobID + "/" + newJobID + ".txt");

            // The row keeps the new ID in memory, so myjobs.txt matches the renamed folder.
            myJobsLocal.JobID = "" + newJobID;
            if (!jobId.equalsIgnoreCase(uploadingFailedCRJobID)) { // a job whose CR comments failed to upload stays pending
                myJobsLocal.Updated = "no";
                myJobsLocal.Online_ModifiedDate = myJobsLocal.ModifiedDate;
            }
            outputList.add(myJobsLocal);

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Update Job Error Occurred: " + e.getLocalizedMessage() + "\n");
        }

    }

    /**
     * Re-saves an external-form form after upload. The folder keeps its ExternalFormId name; only
     * Online_ModifiedDate, isCaseNoChanged and, for ST, externalJobID change, and the row is
     * marked not pending. A blank ExternalFormId returns early and, like an exception, leaves the
     * row out of outputList.
     */
    private void updateJobNew(ArrayList<MyJobs> myJobsList, ArrayList<MyJobs> outputList, int myJobIndex, int JobNumberIndex) {
        try {

            MyJobs myJobsLocal = myJobsList.get(myJobIndex);
            String formCode = myJobsLocal.FormType;
            // Attachment and stock machine forms are stored under their ShortName folder code.
            if (formCode.equalsIgnoreCase("attachment-receiving") || formCode.equalsIgnoreCase("attachment-delivery") || formCode.equalsIgnoreCase("StockMachine")) {
                formCode = myJobsLocal.ShortName;
            }
            int jobID = uploadedObjectsNewJobID.get(JobNumberIndex).getJobID();
            Log.d(TAG, "updateJobNew: externalJobIdForStockMachine: " + jobID);
            String jobNo = myJobsLocal.JobNo;
            String formId = myJobsLocal.ExternalFormId;
            String modifieddate = myJobsLocal.ModifiedDate;

            if (formId.trim().isEmpty()) {
                return;
            }

            String formCodePath = getRequiredOutputFolderPath(syncUserId, formCode) + jobNo + "/" + formCode + "/";
            JSONArray jsonArrayInner = new JSONArray();
            Thread.sleep(10);
            jsonArrayInner = FileUtil.readJsonFile(formCodePath + formId + "/", formId + ".txt");


            JSONObject jsonObject = jsonArrayInner.getJSONObject(0);
            jsonObject.put("Online_ModifiedDate", modifieddate);
            jsonObject.put("isCaseNoChanged", "false");

            // These codes are round-tripped through their models to set the nested or renamed date
            // field; Gson drops any keys the model lacks.
            if (formCode.equalsIgnoreCase("reman-ret")) {
                RemanReturn remanReturn = gson.fromJson(jsonObject.toString(), RemanReturn.class);
                remanReturn.Job.Online_ModifiedDate = modifieddate;
                jsonObject = new JSONObject(gson.toJson(remanReturn));
            } else if (formCode.equalsIgnoreCase("reman-inst")) {
                RemanReturn remanInstallation = gson.fromJson(jsonObject.toString(), RemanReturn.class);
                remanInstallation.Job.Online_ModifiedDate = modifieddate;
                jsonObject = new JSONObject(gson.toJson(remanInstallation));
            } else if (formCode.equalsIgnoreCase("DA") || formCode.equalsIgnoreCase("RA")) {
                RentalAttachment rentalAttachment = gson.fromJson(jsonObject.toString(), RentalAttachment.class);
                rentalAttachment.Online_ModifiedDate = modifieddate;
                jsonObject = new JSONObject(gson.toJson(rentalAttachment));
            } else if (formCode.equalsIgnoreCase("DC-SS")) {
                DCStartSafe dcStartSafe = gson.fromJson(jsonObject.toString(), DCStartSafe.class);
                dcStartSafe.onlineModifiedDate = modifieddate;
                jsonObject = new JSONObject(gson.toJson(dcStartSafe));
            } else if (formCode.equalsIgnoreCase("ST")) {
                StockMachine stockMachine = gson.fromJson(jsonObject.toString(), StockMachine.class);
                stockMachine.onlineModifiedDate = modifieddate;
                // For ST, the server ID is kept as the external job ID in both the form file and
                // the row.
                stockMachine.externalJobID = String.valueOf(jobID);
                jsonObject = new JSONObject(gson.toJson(stockMachine));
            }

            FileUtil.writeJsonFile(jsonObject.toString(), formCodePath + formId + "/" + formId + ".txt");
            myJobsLocal.Updated = "no";
            myJobsLocal.Online_ModifiedDate = myJobsLocal.ModifiedDate;

            if (formCode.equalsIgnoreCase("ST")) {
                myJobsLocal.ExternalJobID = String.valueOf(jobID);
            }
            outputList.add(myJobsLocal);

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Update Job Error Occurred: " + e.getLocalizedMessage() + "\n");
        }

    }

    /**
     * Re-saves an inspection case row after upload. JobNumberIndex is the server's external ID
     * string in the form "<formCode>-<previousCaseNo>-<newCaseNo>"; for example "F1-100-105"
     * updates form F1 and renames case 100 to 105. With fewer than three parts the split throws
     * and the row is not added. The first row of the same case is removed from outputList and this
     * row is added at the end.
     */
    private void updateInspectionJob(ArrayList<MyJobs> myJobsList, ArrayList<MyJobs> outputList, int myJobIndex, String JobNumberIndex) {
        try {

            MyJobs myJobsLocal = myJobsList.get(myJobIndex);
            String externalCaseId = myJobsLocal.ExternalCaseId;
            // A row without a case ID is skipped and not written back.
            if (externalCaseId.trim().isEmpty()) {
                return;
            }
            boolean isCaseNoUpdated = false;
            String formCode = JobNumberIndex.split("-")[0];
            String previousNo = JobNumberIndex.split("-")[1];
            String newNo = JobNumberIndex.split("-")[2];

            // The case number changed when the two parts differ; the rename further down runs only
            // in that case.
            if (!previousNo.equals(newNo)) {
                isCaseNoUpdated = true;
            }
            String inspectionFormJobPath = getRequiredOutputFolderPath(syncUserId, "kmc-insp");
            String inspectionFormPath = getRequiredOutputFolderPath(syncUserId, "kmc-insp") + externalCaseId;
            String finialFormPath = inspectionFormPath + "/" + formCode + "/" + formCode + ".txt";

            // Only the uploaded form's file is updated here, with its Online_ModifiedDate set to
            // its ModifiedDate.
            if (new File(finialFormPath).exists()) {
                JSONArray inspectionFormArray = FileUtil.readJsonFile(inspectionFormPath + "/" + formCode + "/", formCode + ".txt");
                JSONObject inspectionFormJson = inspectionFormArray.getJSONObject(0);
                InspectionFormResponse.Form form = new Gson().fromJson(inspectionFormJson.toString(), InspectionFormResponse.Form.class);
                form.Online_ModifiedDate = form.ModifiedDate;
                form.Updated = "no";
                FileUtil.writeJsonFile(gson.toJson(form), finialFormPath);
            }
            // Removes the first row of this case, so the case appears once. Breaking right after
            // the remove ends the iteration before the iterator advances.
            for (MyJobs myJobs : outputList) {
                if (myJobs.ExternalCaseId != null && !myJobs.ExternalCaseId.isEmpty()) {
                    if (myJobs.ExternalCaseId.equalsIgnoreCase(externalCaseId)) {
                        outputList.remove(myJobs);
                        break;
                    }
                }
            }
            String jobFilePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/" + externalCaseId + "/" + "job.txt";
            // The dates come from the inspection job file in the temp folder when it is present,
            // otherwise from Common.syncTime stamped at the start of the run.
            if (FileUtil.isFileExist(jobFilePath)) {
                String jobFileContent = FileUtil.readDataFromFile(jobFilePath, "");
                InspectionFormResponse.Job job = new Gson().fromJson(jobFileContent, InspectionFormResponse.Job.class);
                myJobsLocal.Updated = "no";
                myJobsLocal.Online_ModifiedDate = job.ModifiedDate;
                myJobsLocal.ModifiedDate = job.ModifiedDate;
            } else {
                myJobsLocal.Updated = "no";
                myJobsLocal.Online_ModifiedDate = Common.syncTime;
                myJobsLocal.ModifiedDate = Common.syncTime;
            }

            if (isCaseNoUpdated) {
                // Renames the case folder, rewrites job.txt with the new Id and gives each form
                // the new CaseId, and only then does the row take the new case number.
                new File(inspectionFormJobPath + previousNo).renameTo(new File(inspectionFormJobPath + newNo));
                Thread.sleep(10);
                String jobFile = FileUtil.readDataFromFile(inspectionFormJobPath + newNo + "/" + "job.txt", "");
                InspectionFormResponse.Job job = new Gson().fromJson(jobFile, InspectionFormResponse.Job.class);
                job.Id = newNo;
                FileUtil.writeJsonFile(new Gson().toJson(job), inspectionFormJobPath + newNo + "/" + "job.txt");
                for (File form : new File(inspectionFormJobPath + newNo).listFiles()) {
                    if (!form.getName().isEmpty()) {
                        // Inspection Form Json

                        if (form.isDirectory()) {
                            String formPath = inspectionFormJobPath + newNo + "/" + form.getName();
                            String formsPath = formPath + "/" + form.getName() + ".txt";
                            if (new File(formsPath).exists()) {
                                JSONArray inspectionFormArray = FileUtil.readJsonFile(inspectionFormJobPath + newNo + "/" + form.getName() + "/", form.getName() + ".txt");
                                JSONObject inspectionFormJson = inspectionFormArray.getJSONObject(0);
                                InspectionFormResponse.Form forms = new Gson().fromJson(inspectionFormJson.toString(), InspectionFormResponse.Form.class);
                                forms.CaseId = newNo;
                                // Each form is written to the folder named by its Id field.
                                FileUtil.writeJsonFile(gson.toJson(forms), inspectionFormJobPath + newNo + "/" + forms.Id + "/" + forms.Id + ".txt");

                            }
                        }
                    }
                }
                myJobsLocal.ExternalCaseId = newNo;

            }
            outputList.add(myJobsLocal);

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Update Job Error Occurred: " + e.getLocalizedMessage() + "\n");
        }

    }

    /**
     * Rewrites a job's audittrail.txt. Entries matching jobID and formId get New_Offline "false",
     * plus NewRecord "false" for TR; entries of other forms are kept; entries with an empty JobID
     * are dropped. For example, with jobID "5" and formId "CR-1", the entries {5, CR-1}, {"", ...}
     * and {6, CR-1} become {5 flagged} and {6 kept}.
     */
    public void updateAuditTrail(String jobID, String jobNo, String formId) {
        JSONArray jsonArrayInner = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, getFolderNameFromFormId(formId)) + jobNo + "/", "audittrail.txt");

            for (int i = 0; i < jsonArrayInner.length(); i++) {

                if (!getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase("") && getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase(jobID) && getString(jsonArrayInner.getJSONObject(i), "FormId").equalsIgnoreCase(formId)) {

                    JSONObject jsonObject = jsonArrayInner.getJSONObject(i);
                    jsonObject.put("New_Offline", "false");
                    // TR is recognised by the form ID prefix.
                    boolean isTSR = getFolderNameFromFormId(formId).equalsIgnoreCase("TR") ? true : false;
                    if (isTSR) {
                        jsonObject.put("NewRecord", "false");
                    }
                    jsonArray.put(jsonObject);
                } else {
                    if (!getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase("") && (!getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase(jobID) || !getString(jsonArrayInner.getJSONObject(i), "FormId").equalsIgnoreCase(formId))) {
                        jsonArray.put(jsonArrayInner.getJSONObject(i));
                    }
                }
            }

            FileUtil.writeJsonFile(jsonArray.toString(), getRequiredOutputFolderPath(syncUserId, getFolderNameFromFormId(formId)) + jobNo + "/" + "audittrail.txt");

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Update Audit trail Error Occurred: " + e.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Flags every entry with this ExternalFormId as New_Offline "false" and keeps all other
     * entries. formId here is a folder code such as "DA", used to pick the output root.
     */
    public void updateAuditTrailNew(String externalId, String jobNo, String formId) {
        JSONArray jsonArrayInner = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, formId) + jobNo + "/", "audittrail.txt");
            for (int i = 0; i < jsonArrayInner.length(); i++) {

                if (!getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase("") && getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase(externalId)) {

                    JSONObject jsonObject = jsonArrayInner.getJSONObject(i);
                    jsonObject.put("New_Offline", "false");
                    jsonArray.put(jsonObject);
                } else {
                    jsonArray.put(jsonArrayInner.getJSONObject(i));
                }
            }

            FileUtil.writeJsonFile(jsonArray.toString(), getRequiredOutputFolderPath(syncUserId, formId) + jobNo + "/" + "audittrail.txt");

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Update Audit trail Error Occurred: " + e.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Same flagging for an inspection case, in audittrail.txt under the case folder of the root
     * chosen by jobFolder. externalFormId is compared with each entry's ExternalFormId.
     */
    public void updateInspectionFormAuditTrail(String externalCaseId, String externalFormId, String jobFolder) {
        JSONArray jsonArrayInner = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, jobFolder) + externalCaseId + "/", "audittrail.txt");
            for (int i = 0; i < jsonArrayInner.length(); i++) {

                if (!getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase("") && getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase(externalFormId)) {

                    JSONObject jsonObject = jsonArrayInner.getJSONObject(i);
                    jsonObject.put("New_Offline", "false");
                    jsonArray.put(jsonObject);
                } else {
                    jsonArray.put(jsonArrayInner.getJSONObject(i));
                }
            }

            FileUtil.writeJsonFile(jsonArray.toString(), getRequiredOutputFolderPath(syncUserId, jobFolder) + externalCaseId + "/" + "audittrail.txt");

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Update Audit trail Error Occurred: " + e.getLocalizedMessage() + "\n");
        }
    }

    /**
     * Removes a form's entries from a job's audittrail.txt. formId here is a folder code used to
     * pick the output root. For example, with jobID "5", entries with JobID "5" or an empty JobID
     * are removed and the rest are written back.
     */
    public void deleteAuditTrail(String jobID, String jobNo, String formId) {
        JSONArray jsonArrayInner = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, formId) + jobNo + "/", "audittrail.txt");
            for (int i = 0; i < jsonArrayInner.length(); i++) {

                // keep only entries of other jobs, records without a job id are dropped too
                if ((getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase("") || !getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase(jobID))
                        && !getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase("")
                        && !getString(jsonArrayInner.getJSONObject(i), "JobID").equalsIgnoreCase(jobID)) {
                    jsonArray.put(jsonArrayInner.getJSONObject(i));
                }


            }

            FileUtil.writeJsonFile(jsonArray.toString(), getRequiredOutputFolderPath(syncUserId, formId) + jobNo + "/" + "audittrail.txt");

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Delete Audit trail Error Occurred: " + e.getLocalizedMessage() + "\n");
        }


    }

    /**
     * Removes entries with this ExternalFormId, and entries without one, from the job's
     * audittrail.txt under the root for folder code formId.
     */
    public void deleteAuditTrailNew(String externalId, String jobNo, String formId) {
        JSONArray jsonArrayInner = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, formId) + jobNo + "/", "audittrail.txt");

            for (int i = 0; i < jsonArrayInner.length(); i++) {

                if ((getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase("") || !getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase(externalId))
                        && !getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase("")
                        && !getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase(externalId)) {
                    jsonArray.put(jsonArrayInner.getJSONObject(i));
                }


            }

            FileUtil.writeJsonFile(jsonArray.toString(), getRequiredOutputFolderPath(syncUserId, formId) + jobNo + "/" + "audittrail.txt");

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Delete Audit trail Error Occurred: " + e.getLocalizedMessage() + "\n");
        }


    }

    /**
     * Removes entries with this ExternalFormId, and entries without one, from the inspection
     * case's audittrail.txt.
     */
    public void deleteInspectionFormAuditTrail(String externalCaseId, String externalFormId, String jobFolder) {
        JSONArray jsonArrayInner = new JSONArray();
        JSONArray jsonArray = new JSONArray();
        try {

            jsonArrayInner = FileUtil.readJsonFile(getRequiredOutputFolderPath(syncUserId, jobFolder) + externalCaseId + "/", "audittrail.txt");

            for (int i = 0; i < jsonArrayInner.length(); i++) {

                if ((getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase("") || !getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase(externalFormId))
                        && !getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase("")
                        && !getString(jsonArrayInner.getJSONObject(i), "ExternalFormId").equalsIgnoreCase(externalFormId)) {
                    jsonArray.put(jsonArrayInner.getJSONObject(i));
                }


            }

            FileUtil.writeJsonFile(jsonArray.toString(), getRequiredOutputFolderPath(syncUserId, jobFolder) + externalCaseId + "/" + "audittrail.txt");

        } catch (Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Upload Jobs: Delete Audit trail Error Occurred: " + e.getLocalizedMessage() + "\n");
        }


    }

    /**
     * Writes DeviceInfo.txt into the job's output folder with the device model, brand, SDK level,
     * OS release and app version. The remaining OS fields are written as empty strings, so the
     * keys are present. Failures are only logged, and uploadJobZip adds the file only if it
     * exists.
     */
    private void createSystemInfoFile(String jobNo) {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            JSONObject info = new JSONObject();
            info.put("Model", Build.MODEL);
            info.put("Brand", Build.BRAND);
            info.put("SDK", Build.VERSION.SDK);
            info.put("OSVersionName", Build.VERSION.RELEASE);
            info.put("AppVersion", pInfo.versionName);
            info.put("OfflineAppType", "Android");
            info.put("OSVersionEdition", "");
            info.put("OSVersionServicePack", "");
            info.put("OSVersionVersionString", "");
            info.put("OSVersionProcessorBits", "");
            info.put("OSVersionOSBits", "");
            info.put("OSVersionProgramBits", "");
            FileUtil.writeJsonFile(info.toString(), SdCardFilePaths.getFolderPathOutput(syncUserId) + jobNo + "/DeviceInfo.txt");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1680 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

    }

    /**
     * Maps a folder code, ignoring case, to its output root; any other code, such as "CR" or "JS",
     * uses the default output root. The same code must be used when a form's files are written and
     * when they are read.
     */
    private String getRequiredOutputFolderPath(String syncUserId,
                                               String formCode) {

        if (formCode.equalsIgnoreCase("WT")) {
            return SdCardFilePaths.getFolderPathOutputWarrantyTSI(syncUserId);
        } else if (formCode.equalsIgnoreCase("TI")) {
            return SdCardFilePaths.getFolderPathOutputTSI(syncUserId);
        } else if (formCode.equalsIgnoreCase("TR")) {
            return SdCardFilePaths.getFolderPathOutputTSR(syncUserId);
        } else if (formCode.equalsIgnoreCase("MR")) {
            return SdCardFilePaths.getFolderPathOutputMiningAutomation(syncUserId);
        } else if (formCode.equalsIgnoreCase("PC")) {
            //PM Clinic
            return SdCardFilePaths.getFolderPathOutputPMClinic(syncUserId);
        } else if (formCode.equalsIgnoreCase("reman-ret")) {
            //Reman Return
            return SdCardFilePaths.getFolderPathOutputRemanReturn(syncUserId);
        } else if (formCode.equalsIgnoreCase("reman-inst")) {
            //Reman Installation
            return SdCardFilePaths.getFolderPathOutputRemanInstallation(syncUserId);
        } else if (formCode.equalsIgnoreCase("kmc-insp")) {
            //Inspection form
            return SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId);
        } else if (formCode.equalsIgnoreCase("RA")) {
            //Rental Attachment Receiving
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(syncUserId);
        } else if (formCode.equalsIgnoreCase("DA")) {
            //Rental Attachment Delivery
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(syncUserId);
        } else if (formCode.equalsIgnoreCase("DC-SS")) {
            //DC Start Safe
            return SdCardFilePaths.getFolderPathOutputDCStartSafe(syncUserId);
        } else if (formCode.equalsIgnoreCase("ST")) {
            //Stock Machine
            return SdCardFilePaths.getFolderPathOutputStockMachine(syncUserId);
        } else {
            return SdCardFilePaths.getFolderPathOutput(syncUserId);
        }
    }

    /**
     * Returns the text before the first "-"; for example "CR-1234" gives "CR" and "CR" gives "CR".
     * A null formId is logged and gives "".
     */
    private String getFolderNameFromFormId(String formId) {
        try {
            return formId.split("-")[0];
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1833 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Completion callback for the caller: either success with a message to show, or nothing
     * pending to upload.
     */
    public interface EndUploadingJobs {
        void end_UploadingSuccesfully(String msg);

        void end_UploadingALREADYSynced();

    }

    /**
     * Lets the warranty uploader push its results into this task's lists and read the sync user
     * ID.
     */
    protected interface UploadTaskHelperInterface {
        void addUploadedObjectsNewJobID(int jobid, String externalformid);

        void addUploadedObjects(MyJobs myJobs);

        void addErrorListUploadJobs(JobMessage jobMessage);

        String getSyncUserId();
    }

    /**
     * Receives one upload's outcome: the first reply object on success, or error text otherwise.
     */
    protected interface OnUploadResponseListener {
        void onSuccessResponse(JSONObject jsonObject);

        void onErrorResponse(String error);
    }

    public interface CrComments {
        void uploadCrComment();

        void onSuccessResponse();

        void errorResponse(String errorMessage);
    }

    /**
     * Posts one zip and hands the parsed reply to the listener. Nothing here starts a thread:
     * doInBackground runs the request and then onPostExecute in the calling thread.
     */
    class UploadAsyncTask {
        /**
         * Set by any caught exception; onPostExecute then passes the error text on unparsed.
         */
        boolean isError = false;
        private String taskResponse;
        private String zipPathWithName;
        private OnUploadResponseListener listener;

        public UploadAsyncTask(String zipPathWithName, OnUploadResponseListener listener) {
            this.zipPathWithName = zipPathWithName;
            this.listener = listener;
        }

        protected void doInBackground() {
            try {
                Log.d(TAG, "doInBackground: ");
                String submitUrl = DefaultValues.URL_SUBMIT_UPLOADZIP;
                MultipartUtility multipart = new MultipartUtility(submitUrl, "UTF-8");
                SyncLogsHandler.writeSyncLogsToFile("Action: Uploading job\n");
                SyncLogsHandler.writeSyncLogsToFile("Action: Uploading job \nFROM: " + zipPathWithName + "TO: " + submitUrl + "\n");


                // The zip is sent as the multipart part "fileUpload" to URL_SUBMIT_UPLOADZIP.
                multipart.addFilePart("fileUpload", new File(zipPathWithName));
                taskResponse = multipart.finish().toString();
            } catch (SocketTimeoutException e) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1737 : " + ExceptionHandler.getExceptionString(e));
                isError = true;
                taskResponse = mContext.getString(R.string.timeout_exception_message);
            } catch (UnknownHostException e) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1741 : " + ExceptionHandler.getExceptionString(e));
                isError = true;
                taskResponse = mContext.getString(R.string.network_connection_failed);
            } catch (ConnectException e) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1745 : " + ExceptionHandler.getExceptionString(e));
                isError = true;
                taskResponse = mContext.getString(R.string.network_connection_failed);
            } catch (Throwable e) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1749 : " + ExceptionHandler.getExceptionString(e));
                isError = true;
                taskResponse = ExceptionHandler.getExceptionString(e);
                Log.d(TAG, "doInBackground: " + taskResponse);
            }
            onPostExecute(taskResponse);
        }

        /**
         * Expects the reply as an array of arrays and passes on the first object of the first
         * inner array; for example [[{"ResponseID":"1","Jobs":[...]}]] yields the inner object. An
         * empty outer or inner array, or text that does not parse, goes to onErrorResponse with
         * the raw reply.
         */
        protected void onPostExecute(String result) {
            if (!isError) {
                try {
                    Log.d(TAG, "onPostExecute: ");
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray.length() > 0) {
                        if (jsonArray.getJSONArray(0).length() > 0) {
                            listener.onSuccessResponse(jsonArray.getJSONArray(0).getJSONObject(0));
                        } else {
                            listener.onErrorResponse(result);
                        }
                    } else {
                        listener.onErrorResponse(result);
                    }
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTask_ZipUpload:1772 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                    listener.onErrorResponse(result);
                }
            } else {
                listener.onErrorResponse(result);
            }

        }
    }
}
