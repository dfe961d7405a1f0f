/*
 * Gathers one job's pending forms from the device's output folders, packs them into a zip, sends
 * it as a multipart upload to an address chosen by the job-folder type, and reports each form's
 * outcome through a helper interface. uploadWarrantyJobZip drives the whole path. It copies the
 * matching forms into a temp folder, renames their images, and writes a device-info file through
 * createSystemInfoFile. It then adds the audit trail and device info, drops duplicate paths, zips
 * the list, and passes the zip to uploadZipToServer before parsing the reply for that type. The
 * helper interface must be set before uploading, because the sync user id that every path helper
 * needs comes from it. errorMessage and errorLogMessage are shared state that failures fill and
 * callers read through the getters; nothing in the class resets them between calls.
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
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.Models.UploadResponseModel;
import com.lanmedex.sdp.Models.UploadedJobIdModel;
import com.lanmedex.sdp.Models.inspectionform.InspectionFormResponse;
import com.lanmedex.sdp.MultipartService.MultipartUtility;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.ZipHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-call state, so one instance handles one job upload at a time; the fields below are
 * overwritten by each uploadWarrantyJobZip call.
 */
public class UploadWarrantyTSI {
    private static final String TAG = "UploadWarrantyTSI";
    /**
     * Rebuilt at the start of every upload call with the models whose files went into the zip;
     * after the reply is parsed, each entry is matched against the server's result entries.
     */
    private ArrayList<UploadModels> currentUploadingForms;
    private ZipHandler zipHandler;
    /**
     * Supplies the sync user id and receives uploaded ids, uploaded job JSON and error entries; if
     * it is unset, the first call inside the upload throws, and the outer catch reports that as a
     * failed upload.
     */
    private UploadingTask_ZipUpload.UploadTaskHelperInterface uploadTaskHelperInterface;
    private Context mContext;
    /**
     * User-facing failure text; uploadZipToServer sets it on network and other errors, and the
     * reply parser sets it on empty results, while success paths leave it untouched.
     */
    private String errorMessage = "";
    /**
     * Text meant for logs, set alongside errorMessage; on a failed upload it is copied from
     * errorMessage.
     */
    private String errorLogMessage = "";
    /**
     * Set at the start of each upload and read by the path helpers and by createSystemInfoFile, so
     * those helpers depend on being called during or after uploadWarrantyJobZip.
     */
    private String syncUserId;
    private Gson mGson;

    /**
     * The context is used for string resources, broadcasts and the package manager lookup; the
     * Gson instance is reused for every reply parse.
     */
    public UploadWarrantyTSI(Context context) {
        mContext = context;
        zipHandler = new ZipHandler();
        mGson = new Gson();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    /**
     * Must be called before uploadWarrantyJobZip, which reads the sync user id from this interface
     * as its first step.
     */
    public void setUploadTaskHelperInterface(UploadingTask_ZipUpload.UploadTaskHelperInterface uploadTaskHelperInterface) {
        this.uploadTaskHelperInterface = uploadTaskHelperInterface;
    }

    /**
     * Picks the image subfolder by type slug, for example "kmc-insp" gives formPath/photos and
     * "WT" gives formPath/images, and always processes formPath/CustomCover as well; an unlisted
     * slug leaves the subfolder name empty, so the form folder itself is processed.
     */
    private void addExtensionToImages(String formPath, String formSlug) {
        String jobFolder = "";
        switch (formSlug) {
            case "TR":
            case "DC-SS":
            case "ST":
            case "reman-ret":
            case "reman-inst":
            case "DA":
            case "RA":
            case "kmc-insp":
                jobFolder = "photos";
                break;
            case "MR":
            case "WT":
            case "TI":
            case "PC":
                jobFolder = "images";
                break;
        }

        // Both paths are renamed independently; a missing folder is skipped inside renameImages,
        // so forms without a CustomCover folder still work.
        String pathPhotos = formPath + "/" + jobFolder;
        String pathCC = formPath + "/CustomCover";
        renameImages(pathPhotos);
        renameImages(pathCC);
    }

    /**
     * Appends ".png" to every entry of the folder whose name lacks it, for example "img01" becomes
     * "img01.png" while "a.png.bak" is left alone because it contains ".png"; a folder that does
     * not exist is ignored.
     */
    private void renameImages(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            File[] imagesFolder = dir.listFiles();
            if (imagesFolder.length > 0) {
                for (File imagePath : imagesFolder) {
                    if (!imagePath.getName().contains(".png")) {
                        // The new name is built from the folder path and the old name, so the file
                        // stays in the same folder and only gains the suffix.
                        imagePath.renameTo(new File(path + "/" + imagePath.getName() + ".png"));
                    }
                }
            }
        }
    }


    /**
     * Uploads one job, chosen as jobNoList[index], of type jobFolder: only models whose job folder
     * and job number both match are packed. Results go to the helper interface and the error
     * fields instead of a return value; when nothing matches, it returns early without touching
     * either error field.
     */
    public void uploadWarrantyJobZip(ArrayList<String> jobNoList,
                                     ArrayList<UploadModels> uploadListSDPModels,
                                     int index, String jobFolder) {
        try {
            // Fetched first because every output and temp path below is built from this id.
            syncUserId = uploadTaskHelperInterface.getSyncUserId();

            File fileUploading = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.FOLDER_NAME_UPLOAD);
            // Creates the upload folder before any zip is written.
            if (!fileUploading.isDirectory()) fileUploading.mkdirs();

            String jobNo = jobNoList.get(index);
            // The message carries HTML markup with the job number in bold, and the broadcast
            // reports position index out of jobNoList.size() under the fixed step label "13/15".
            String msg = mContext.getString(R.string.checking_for_job_updates) + "<br/><b>" + jobNo + "</b><br/>" + mContext.getString(R.string.please_wait_for_sync_process);
            BroadcastUtils.sendProgressUpdateBroadcast(mContext, jobNo, msg, jobNoList.size(), index, "uploading_jobs", "13/15");

            currentUploadingForms = new ArrayList<>();
            ArrayList<String> arrayListWarrantyJobs = new ArrayList<>();
            // Holds the external case id of the last case-type model seen; later steps use it as
            // the folder and zip name for "kmc-insp" jobs and to find job.txt.
            String jobIdOfFOP = "";
            for (UploadModels uploadListSDPModel : uploadListSDPModels) {
                if (uploadListSDPModel.getJobFolder().equalsIgnoreCase(jobFolder) && uploadListSDPModel.getJobNo().equalsIgnoreCase(jobNo)) {

                    // Models with an external case id take the case branch, where the case folder
                    // holds one subfolder per form plus job.txt; all other models take the
                    // single-form branch further down.
                    if ((uploadListSDPModel.getExternalCaseId() != null)
                            && !uploadListSDPModel.getExternalCaseId().isEmpty()) {
                        jobIdOfFOP = uploadListSDPModel.getExternalCaseId();
                        // The type's output root is used directly as a prefix for the case id, so
                        // the form subfolders live at output root + case id + "/" + form folder
                        // name.
                        String formPaths = getRequiredOutputFolderPath(syncUserId, jobFolder) + uploadListSDPModel.getExternalCaseId();

                        File forms = new File(formPaths);
                        File[] filesFormId = forms.listFiles();
                        int pathsBefore = arrayListWarrantyJobs.size();
                        // If the case folder is missing, listFiles returns null and the case has
                        // nothing to upload.
                        if (filesFormId != null && filesFormId.length > 0) {
                            for (File filesFormPath : filesFormId) {
                                if (!filesFormPath.getName().isEmpty()) {
                                    // Only a subfolder holding a text file named after itself
                                    // counts as a form; for example folder "F12" must contain
                                    // "F12/F12.txt".
                                    if (filesFormPath.isDirectory()) {
                                        String formFolderName = formPaths + "/" + filesFormPath.getName();
                                        String InspectionFormpaths = formFolderName + "/" + filesFormPath.getName() + ".txt";
                                        if (new File(InspectionFormpaths).exists()) {
                                            JSONArray updatedInspectionFormJsonArray = FileUtil.
                                                    readJsonFile(formPaths + "/" + filesFormPath.getName() + "/", filesFormPath.getName() + ".txt");

                                            // Only the first element of the form's JSON array is
                                            // read; its Updated field decides whether the form is
                                            // still pending.
                                            JSONObject jsonObject = updatedInspectionFormJsonArray.getJSONObject(0);
                                            Gson gson = new Gson();
                                            InspectionFormResponse.Form item = gson.fromJson(jsonObject.toString(), InspectionFormResponse.Form.class);
                                            String responseType = item.Updated;
                                            if (responseType.equals("")) {
                                                //Updated==""-Pending Form, otherwise-Uploaded form

                                                FileUtil.copyFileOrDirectory(formFolderName,
                                                        getRequiredTempFolderPath(syncUserId, jobFolder)
                                                                + uploadListSDPModel.getExternalCaseId());

                                                String formPath = getRequiredTempFolderPath(syncUserId, jobFolder)
                                                        + uploadListSDPModel.getExternalCaseId() + "/" + filesFormPath.getName();
                                                // The job-folder slug doubles as the image-folder
                                                // selector, for example "kmc-insp" renames files
                                                // under the temp form's photos folder.
                                                addExtensionToImages(formPath, jobFolder);
                                                arrayListWarrantyJobs.add(formPath);

                                            }
                                        }
                                    }
                                }
                            }

                            // The size check counts only the form paths added for this case.
                            if (arrayListWarrantyJobs.size() > pathsBefore) {
                                // job.txt is copied to temp once per case, and only when at least
                                // one of its forms was pending; the timestamp is written into the
                                // temp copy, so the output original keeps its old ModifiedDate.
                                String jobFilePath = getRequiredOutputFolderPath(syncUserId, jobFolder) + jobIdOfFOP + "/job.txt";
                                String tempJobFilePath = getRequiredTempFolderPath(syncUserId, jobFolder) + jobIdOfFOP + "/job.txt";
                                FileUtil.copyFile(jobFilePath, tempJobFilePath);

                                String jobString = FileUtil.readDataFromFile(tempJobFilePath, "");
                                Gson gson = new Gson();
                                InspectionFormResponse.Job jobBeanKMCOffline = gson.fromJson(jobString, InspectionFormResponse.Job.class);
                                // Stamps the current UTC time in the pattern yyyy-MM-dd'T'HH:mm:ss
                                // without a zone suffix before the job is re-serialised.
                                jobBeanKMCOffline.ModifiedDate = Common.getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");
                                String jobJson = gson.toJson(jobBeanKMCOffline);

                                FileUtil.writeJsonFile(jobJson, tempJobFilePath);
                                // job.txt is listed after its forms, and the case's model is
                                // recorded once however many of its forms were pending.
                                arrayListWarrantyJobs.add(tempJobFilePath);
                                currentUploadingForms.add(uploadListSDPModel);
                            }
                        }
                    } else {
                        // The form id prefers the job id and falls back to the external form id;
                        // for example job "J1", folder "WT", job id "" and external form id "E5"
                        // copy output root + "J1/WT/E5" into temp root + "J1/WT".
                        String formId = "";
                        if ((uploadListSDPModel.getJobId() != null) && !uploadListSDPModel.getJobId().isEmpty()) {
                            formId = uploadListSDPModel.getJobId();
                        } else {
                            formId = uploadListSDPModel.getExternalFormId();
                        }

                        FileUtil.copyFileOrDirectory(getRequiredOutputFolderPath(syncUserId, jobFolder)
                                        + uploadListSDPModel.getJobNo() + "/" + uploadListSDPModel.getJobFolder() + "/" + formId,
                                getRequiredTempFolderPath(syncUserId, jobFolder)
                                        + uploadListSDPModel.getJobNo() + "/" + uploadListSDPModel.getJobFolder());

                        String newFormPath = getRequiredTempFolderPath(syncUserId, jobFolder)
                                + uploadListSDPModel.getJobNo() + "/" + uploadListSDPModel.getJobFolder() + "/" + formId;

                        addExtensionToImages(newFormPath, jobFolder);
                        // This branch adds the path and the model with no existence check, so
                        // every matching non-case model is counted as uploaded content.
                        arrayListWarrantyJobs.add(newFormPath);
                        currentUploadingForms.add(uploadListSDPModel);
                    }
                }
            }

            // No matching form means no zip and no request, and the error fields keep whatever
            // they held before.
            if (currentUploadingForms.size() <= 0) {
                return;
            }
            // Writes DeviceInfo.txt into the output folder first, so that the existence check
            // below can find it and copy it to temp.
            createSystemInfoFile(jobNo, jobIdOfFOP, jobFolder);

            // "kmc-insp" jobs are named by case id and all other types by job number; this one
            // name picks the folders for the audit trail and device info and also names the zip.
            String jsonFileNameAT = jobNo;
            if (jobFolder.equalsIgnoreCase("kmc-insp")) {
                jsonFileNameAT = jobIdOfFOP;
            }
            String auditTrailFilePath = getRequiredOutputFolderPath(syncUserId, jobFolder)
                    + jsonFileNameAT + "/audittrail.txt";
            String auditTrailTempFilePath = getRequiredTempFolderPath(syncUserId, jobFolder)
                    + jsonFileNameAT + "/audittrail.txt";
            // The audit trail path is added to the list without checking that its source file
            // exists.
            FileUtil.copyFile(auditTrailFilePath, auditTrailTempFilePath);

            arrayListWarrantyJobs.add(auditTrailTempFilePath);


            String systemInfoFilePath = getRequiredOutputFolderPath(syncUserId, jobFolder)
                    + jsonFileNameAT + "/DeviceInfo.txt";
            String systemInfoTemplFilePath = getRequiredTempFolderPath(syncUserId, jobFolder)
                    + jsonFileNameAT + "/DeviceInfo.txt";

            // DeviceInfo.txt is added only if it exists; createSystemInfoFile only logs its own
            // failures, so a failed write simply leaves it out of the zip.
            if (new File(systemInfoFilePath).exists()) {
                FileUtil.copyFile(systemInfoFilePath, systemInfoTemplFilePath);
                arrayListWarrantyJobs.add(systemInfoTemplFilePath);
            }
            // Removes later copies of any path added twice and keeps the first. It walks a
            // snapshot array so that removing from the live list does not disturb the loop.
            // currentUploadingForms is not changed, as its entries do not line up with the paths. Any failure here
            // is only logged, and the upload continues with both lists as they stand.
            try {
                Object[] objects = arrayListWarrantyJobs.toArray();
                for (Object element : objects) {
                    // Worked case: with [a, b, a], the first a sees indexes 0 and 2 and removes
                    // index 2, leaving [a, b]; later snapshot entries find first and last equal
                    // and do nothing. Three copies [a, a, a] lose index 2 and then index 1,
                    // because the snapshot holds one entry per copy.
                    int firstIndex = arrayListWarrantyJobs.indexOf(element);
                    int lastIndex = arrayListWarrantyJobs.lastIndexOf(element);
                    if (firstIndex != lastIndex && lastIndex != -1) {
                        arrayListWarrantyJobs.remove(lastIndex);
                    }
                }
            } catch (Throwable t) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:226 : " + ExceptionHandler.getExceptionString(t));
                t.printStackTrace();
            }
            String uploadingMessage = mContext.getString(R.string.uploading_job) + "<br/><b>"
                    + jobNo + "</b><br/>" + mContext.getString(R.string.please_wait_for_sync_process);

            BroadcastUtils.sendProgressUpdateBroadcast(mContext, jobNo, uploadingMessage, jobNoList.size(),
                    index, "uploading_jobs", "13/15");

            // For example name "J1" and user id "u7" give "J1_u7.zip" inside the upload folder.
            String zipFileName = jsonFileNameAT + "_" + syncUserId + ".zip";
            String fileZipPath = SdCardFilePaths.FOLDER_PATH_UPLOAD + zipFileName;


            // Each root folder inside the zip is the same name getRequiredTempFolderPath appends
            // for that type, and an unknown type gets no root folder, just as its temp path gets
            // no subfolder.
            if (jobFolder.equalsIgnoreCase("WT")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualWarranty/");
            } else if (jobFolder.equalsIgnoreCase("TI")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualTSI/");
            } else if (jobFolder.equalsIgnoreCase("TR")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualTechnicalSupportRequest/");
            } else if (jobFolder.equalsIgnoreCase("MR")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualMiningAutomation/");
            } else if (jobFolder.equalsIgnoreCase("PC")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualPmClinic/");
            } else if (jobFolder.equalsIgnoreCase("reman-ret")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualRemanReturn/");
            } else if (jobFolder.equalsIgnoreCase("reman-inst")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualRemanInstallation/");
            } else if (jobFolder.equalsIgnoreCase("RA")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualRentalAttachmentReceiving/");
            } else if (jobFolder.equalsIgnoreCase("DA")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualRentalAttachmentDelivery/");
            } else if (jobFolder.equalsIgnoreCase("DC-SS")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualDCStartSafe/");
            } else if (jobFolder.equalsIgnoreCase("ST")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualStockMachine/");
            } else if (jobFolder.equalsIgnoreCase("kmc-insp")) {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, "IndividualInspectionReport/");
            } else {
                zipHandler.zip(arrayListWarrantyJobs, fileZipPath, null);
            }


            // A null reply means the upload failed and uploadZipToServer has already set
            // errorMessage; the branch at the end then copies it to the log message.
            String responseStr = uploadZipToServer(fileZipPath, jobFolder);

            if (responseStr != null) {
                Log.d(TAG, "uploadWarrantyJobZip: responseStr : " + responseStr);
                UploadResponseModel uploadResponseModel = new UploadResponseModel();

                // These listed types receive a reply that parses as an array of arrays; only the
                // first inner list is kept, and the status is forced to 1 because that shape
                // carries no status of its own.
                if (jobFolder.equalsIgnoreCase("PC")) {
                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        // PM clinic copies the numeric JobID into ExternalJobID as text, because
                        // the PreviousJobID branch below passes ExternalJobID on as the uploaded
                        // id.
                        tempJobId.setExternalJobID(String.valueOf(tempJobId.getJobID()));
                    }
                } else if (jobFolder.equalsIgnoreCase("reman-ret")) {
                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        tempJobId.setExternalFormId(String.valueOf(tempJobId.getExternalFormId()));
                        tempJobId.setSyncStatus(tempJobId.getSyncStatus());
                    }
                } else if (jobFolder.equalsIgnoreCase("reman-inst")) {
                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        tempJobId.setExternalFormId(String.valueOf(tempJobId.getExternalFormId()));
                        tempJobId.setSyncStatus(tempJobId.getSyncStatus());
                    }
                } else if (jobFolder.equalsIgnoreCase("RA")
                        || jobFolder.equalsIgnoreCase("DA")) {

                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        tempJobId.setExternalFormId(String.valueOf(tempJobId.getExternalFormId()));
                        tempJobId.setSyncStatus(tempJobId.getSyncStatus());
                    }
                } else if (jobFolder.equalsIgnoreCase("ST")) {
                    Log.d(TAG, "uploadWarrantyJobZip: StockMachine Upload response: " + responseStr);
                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        tempJobId.setExternalFormId(String.valueOf(tempJobId.getExternalFormId()));
                        // Stock machine keeps a missing ExternalJobID as null, so the matching
                        // step can treat it as absent and record the id as 0.
                        tempJobId.setExternalJobID(tempJobId.getExternalJobID() == null ? null : String.valueOf(tempJobId.getExternalJobID()));
                        tempJobId.setSyncStatus(tempJobId.getSyncStatus());
                    }
                } else if (jobFolder.equalsIgnoreCase("DC-SS")) {
                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    //UploadResponse data consists of Form Id's and sync status
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        tempJobId.setExternalFormId(String.valueOf(tempJobId.getExternalFormId()));
                        tempJobId.setSyncStatus(tempJobId.getSyncStatus());
                    }
                } else if (jobFolder.equalsIgnoreCase("kmc-insp")) {
                    Type type = new TypeToken<ArrayList<ArrayList<UploadedJobIdModel>>>() {
                    }.getType();
                    ArrayList<ArrayList<UploadedJobIdModel>> uploadResponseModelUploadedJobIdModels = mGson.fromJson(responseStr, type);
                    uploadResponseModel.setStatus(1);
                    uploadResponseModel.setData(uploadResponseModelUploadedJobIdModels.get(0));
                    for (UploadedJobIdModel tempJobId : uploadResponseModel.getData()) {
                        tempJobId.setExternalFormId(String.valueOf(tempJobId.getExternalFormId()));
                        tempJobId.setOriginalCaseId(tempJobId.getOriginalCaseId());
                        tempJobId.setUpdatedCaseId(tempJobId.getUpdatedCaseId());
                        tempJobId.setSyncStatus(tempJobId.getSyncStatus());
                    }
                } else {
                    // All other types reply with a list of response models carrying their own
                    // status, data and message; only the first model is used.
                    Type listType = new TypeToken<ArrayList<UploadResponseModel>>() {
                    }.getType();
                    ArrayList<UploadResponseModel> uploadResponseModels = mGson.fromJson(responseStr, listType);
                    // An empty reply list sets both error fields and keeps the freshly created
                    // model, whose status then decides the branch below.
                    if (uploadResponseModels.size() > 0) {
                        uploadResponseModel = uploadResponseModels.get(0);
                    } else {
                        errorMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + responseStr;
                        errorLogMessage = responseStr;
                    }
                }

                Log.d(TAG, "onSuccessResponse: uploadWarrantyJobZip: " + arrayListWarrantyJobs.toString());
                Log.d(TAG, "onSuccessResponse: Uploading WebService uploadResponseModel: " + responseStr);
                // On status 1 the zip is deleted before matching; any other status records one
                // error for the whole job with empty ids and the server's message.
                if (uploadResponseModel.getStatus() == 1) {
                    FileUtil.deleteRecursive(new File(fileZipPath));
                    ArrayList<UploadedJobIdModel> jobIdList = uploadResponseModel.getData();
                    // An empty result list with status 1 is reported through the error fields,
                    // carrying the whole response model as JSON.
                    if (jobIdList.size() > 0) {
                        for (UploadModels newForm : currentUploadingForms) {
                            // Each response entry is handled by which id the server filled in,
                            // and only for the form it names: OriginalCaseId (the form's case)
                            // comes first, then ExternalFormId (a kmc-insp case's entries name its
                            // inspection forms, so they all answer for the case), and otherwise
                            // PreviousJobID. Only that last branch breaks out, so in the first two
                            // a form is recorded once per matching entry.
                            for (int i = 0; i < jobIdList.size(); i++) {

                                // A case-level entry applies only to the form with the same
                                // external case id, compared without regard to case.
                                if (jobIdList.get(i).getOriginalCaseId() != null && !jobIdList.get(i).getOriginalCaseId().isEmpty()) {
                                    if (!jobIdList.get(i).getOriginalCaseId().equalsIgnoreCase(newForm.getExternalCaseId())) {
                                        continue;
                                    }

                                    int intJobId = jobIdList.get(i).getSyncStatus();
                                    // Sync statuses 0, -7, -1 and -8 are treated as accepted; any
                                    // other value becomes an error entry whose returned id is that
                                    // status.
                                    if (intJobId != 0 && intJobId != -7 &&
                                            intJobId != -1 && intJobId != -8) {
                                        JobMessage message = new JobMessage();
                                        message.setmJobId(newForm.getExternalCaseId());
                                        message.setmJobNo(newForm.getJobNo());
                                        message.setmFormId(newForm.getJobFolder() + "-" + newForm.getJobNo());
                                        message.setmReturnedId(intJobId + "");
                                        message.setmMessage(uploadResponseModel.getMessage());
                                        uploadTaskHelperInterface.addErrorListUploadJobs(message);

                                    } else {
                                        // The key joins three ids with dashes, for example form
                                        // "F1", original case "C1" and updated case "C2" give
                                        // "F1-C1-C2", and it is passed on with the sync status.
                                        String externalFormId = jobIdList.get(i).getExternalFormId() + "-"
                                                + jobIdList.get(i).getOriginalCaseId() + "-" + jobIdList.get(i).getUpdatedCaseId();
                                        uploadTaskHelperInterface.addUploadedObjectsNewJobID(intJobId, externalFormId);
                                        uploadTaskHelperInterface.addUploadedObjects(newForm.getMyJobJson());
                                    }
                                } else if ((jobIdList.get(i).getExternalFormId() != null)
                                        && !jobIdList.get(i).getExternalFormId().isEmpty()) {
                                    // Outside "kmc-insp" the entry must name this form's external
                                    // form id; for "kmc-insp" every form-level entry answers for
                                    // the case.
                                    if (!jobFolder.equalsIgnoreCase("kmc-insp") && !jobIdList.get(i).getExternalFormId().equalsIgnoreCase(newForm.getExternalFormId())) {
                                        continue;
                                    }

                                    int intJobId = jobIdList.get(i).getSyncStatus();
                                    if (intJobId != 0 && intJobId != -7 &&
                                            intJobId != -1 && intJobId != -8) {
                                        JobMessage message = new JobMessage();
                                        String jobId;
                                        // Inspection-case errors are filed under the case id,
                                        // because those models are identified by case and not by
                                        // form.
                                        if (jobFolder.equalsIgnoreCase("kmc-insp")) {
                                            jobId = newForm.getExternalCaseId();
                                        } else {
                                            jobId = newForm.getExternalFormId();
                                        }
                                        message.setmJobId(jobId);
                                        message.setmJobNo(newForm.getJobNo());
                                        message.setmFormId(newForm.getJobFolder() + "-" + newForm.getJobNo());
                                        message.setmReturnedId(intJobId + "");
                                        message.setmMessage(uploadResponseModel.getMessage());
                                        uploadTaskHelperInterface.addErrorListUploadJobs(message);

                                    } else {
                                        // Stock machine records the server's ExternalJobID as an
                                        // integer, for example "42" becomes 42 and a missing value
                                        // becomes 0; a non-numeric value throws into the outer
                                        // catch after earlier entries were already recorded.
                                        if (jobFolder.equalsIgnoreCase("ST")) {
                                            int ExternalJobID = 0;
                                            if ((jobIdList.get(i).getExternalJobID() != null) && !jobIdList.get(i).getExternalJobID().isEmpty()) {
                                                ExternalJobID = Integer.parseInt(jobIdList.get(i).getExternalJobID());
                                            }
                                            uploadTaskHelperInterface.addUploadedObjectsNewJobID(ExternalJobID, jobIdList.get(i).getExternalFormId());
                                        } else {
                                            uploadTaskHelperInterface.addUploadedObjectsNewJobID(intJobId, jobIdList.get(i).getExternalFormId());
                                        }
                                        uploadTaskHelperInterface.addUploadedObjects(newForm.getMyJobJson());
                                    }
                                } else {
                                    // Entries without case or form ids are matched by the form's
                                    // job id against PreviousJobID; a non-zero JobID means the
                                    // form was accepted under that new id.
                                    if (newForm.getJobId().equalsIgnoreCase(jobIdList.get(i).getPreviousJobID())) {
                                        int intJobId = jobIdList.get(i).getJobID();
                                        if (intJobId != 0) {
                                            uploadTaskHelperInterface.addUploadedObjectsNewJobID(intJobId, jobIdList.get(i).getExternalJobID());
                                            uploadTaskHelperInterface.addUploadedObjects(newForm.getMyJobJson());
                                            break;
                                        }
                                        // A zero JobID on a matching entry is recorded as an error
                                        // with returned id "0"; both outcomes stop scanning
                                        // entries for this form.
                                        JobMessage message = new JobMessage();
                                        message.setmJobId(newForm.getJobId());
                                        message.setmJobNo(newForm.getJobNo());
                                        message.setmFormId(newForm.getJobFolder() + "-" + newForm.getJobNo());
                                        message.setmReturnedId(intJobId + "");
                                        message.setmMessage(uploadResponseModel.getMessage());
                                        uploadTaskHelperInterface.addErrorListUploadJobs(message);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        errorMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + mGson.toJson(uploadResponseModel);
                        errorLogMessage = mGson.toJson(uploadResponseModel);
                    }

                } else {
                    JobMessage message = new JobMessage();
                    message.setmJobId("");
                    message.setmJobNo(jobNo);
                    message.setmFormId(jobNo);
                    message.setmReturnedId("");
                    message.setmMessage(uploadResponseModel.getMessage());
                    uploadTaskHelperInterface.addErrorListUploadJobs(message);
                }
            } else {
                // Only the log message needs filling here, because uploadZipToServer already set
                // the user message.
                errorLogMessage = errorMessage;
            }
        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:446 : " + ExceptionHandler.getExceptionString(t));
            t.printStackTrace();
            errorMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + " " + ExceptionHandler.getExceptionString(t);
            errorLogMessage = "Uploading Failed " + ExceptionHandler.getExceptionString(t);
        }
    }

    /**
     * Writes a JSON record of the device model, brand, API level, OS release and app version name
     * to DeviceInfo.txt, in the output folder named by case id for "kmc-insp" and by job number
     * otherwise, matching where uploadWarrantyJobZip looks for it.
     */
    private void createSystemInfoFile(String jobNo, String jobIdOfFOP, String jobFolder) {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            JSONObject systemInfoJson = new JSONObject();
            systemInfoJson.put("Model", Build.MODEL);
            systemInfoJson.put("Brand", Build.BRAND);
            systemInfoJson.put("SDK", Build.VERSION.SDK);
            systemInfoJson.put("OSVersionName", Build.VERSION.RELEASE);
            systemInfoJson.put("AppVersion", pInfo.versionName);
            // The remaining keys are always written with fixed values, the platform name and empty
            // strings, so the record has the same keys on every upload.
            systemInfoJson.put("OfflineAppType", "Android");
            systemInfoJson.put("OSVersionEdition", "");
            systemInfoJson.put("OSVersionServicePack", "");
            systemInfoJson.put("OSVersionVersionString", "");
            systemInfoJson.put("OSVersionProcessorBits", "");
            systemInfoJson.put("OSVersionOSBits", "");
            systemInfoJson.put("OSVersionProgramBits", "");

            if (jobFolder.equalsIgnoreCase("kmc-insp")) {
                FileUtil.writeJsonFile(systemInfoJson.toString(), getRequiredOutputFolderPath(syncUserId, jobFolder)
                        + jobIdOfFOP + "/DeviceInfo.txt");
            } else {
                FileUtil.writeJsonFile(systemInfoJson.toString(), getRequiredOutputFolderPath(syncUserId, jobFolder)
                        + jobNo + "/DeviceInfo.txt");
            }

        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:480 : " + ExceptionHandler.getExceptionString(t));
            t.printStackTrace();
        }
    }

    /**
     * Maps the type slug to an upload address, posts the zip as one multipart file part, and
     * returns the reply lines as one string, or null after setting errorMessage when any step
     * throws.
     */
    protected String uploadZipToServer(String fileToUpload, String jobFolder) {
        String serverResponse;
        try {
            String uploadUrl = "";
            if (jobFolder.equalsIgnoreCase("WT")) {
                uploadUrl = DefaultValues.UPLOAD_WARRANTY_TSI;
            } else if (jobFolder.equalsIgnoreCase("TI")) {
                uploadUrl = DefaultValues.UPLOAD_TSI;
            } else if (jobFolder.equalsIgnoreCase("TR")) {
                uploadUrl = DefaultValues.UPLOAD_TSR;
            } else if (jobFolder.equalsIgnoreCase("MR")) {
                uploadUrl = DefaultValues.UPLOAD_MINING_AUTOMATION;
            } else if (jobFolder.equalsIgnoreCase("PC")) {
                uploadUrl = DefaultValues.UPLOAD_PM_CLINIC;
            } else if (jobFolder.equalsIgnoreCase("reman-ret")) {
                uploadUrl = DefaultValues.UPLOAD_REMAN_RETURN;
            } else if (jobFolder.equalsIgnoreCase("reman-inst")) {
                uploadUrl = DefaultValues.UPLOAD_REMAN_INSTALLATION;
            } else if (jobFolder.equalsIgnoreCase("DA")) {
                // Rental attachment delivery and receiving share one base address, and the slug
                // appended at the end tells them apart.
                uploadUrl = DefaultValues.UPLOAD_RENTAL_ATTACHMENT + "DA";
            } else if (jobFolder.equalsIgnoreCase("RA")) {
                uploadUrl = DefaultValues.UPLOAD_RENTAL_ATTACHMENT + "RA";
            } else if (jobFolder.equalsIgnoreCase("DC-SS")) {
                uploadUrl = DefaultValues.UPLOAD_DC_START_SAFE;
            } else if (jobFolder.equalsIgnoreCase("ST")) {
                uploadUrl = DefaultValues.UPLOAD_STOCK_MACHINE;
            } else if (jobFolder.equalsIgnoreCase("kmc-insp")) {
                uploadUrl = DefaultValues.URL_INSPECTION_FORM_SYNC_FORMS;
            }

            SyncLogsHandler.writeSyncLogsToFile("Action: Uploading job\n");
            SyncLogsHandler.writeSyncLogsToFile("Action: Uploading job \nFROM: " + fileToUpload + "\nTO: " + uploadUrl + "\n\n");

            MultipartUtility multipart = new MultipartUtility(uploadUrl, "UTF-8");
            // The zip is sent under the form field name "fileUpload".
            multipart.addFilePart("fileUpload", new File(fileToUpload));
            List<String> response = multipart.finish();
            // List.toString wraps the reply lines in brackets and joins them with ", ", so a
            // single-line JSON array becomes an array of arrays and a single JSON object becomes a
            // one-element array, which are the two shapes the parser expects.
            serverResponse = response.toString();
            return serverResponse;

        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:522 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = mContext.getString(R.string.timeout_exception_message);
        } catch (UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:525 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = mContext.getString(R.string.network_connection_failed);
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:528 : " + ExceptionHandler.getExceptionString(e));
            errorMessage = mContext.getString(R.string.network_connection_failed);
        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadWarrantyTSI:531 : " + ExceptionHandler.getExceptionString(t));
            errorMessage = ExceptionHandler.getExceptionString(t);
        }
        return null;
    }

    /**
     * Returns the user's output root for the given type, and the general output root for any other
     * slug; callers append ids straight onto it, so it serves only as a prefix.
     */
    private String getRequiredOutputFolderPath(String syncUserId, String jobFlag) {
        if (jobFlag.equalsIgnoreCase("WT")) {
            return SdCardFilePaths.getFolderPathOutputWarrantyTSI(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("TI")) {
            return SdCardFilePaths.getFolderPathOutputTSI(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("TR")) {
            return SdCardFilePaths.getFolderPathOutputTSR(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("MR")) {
            return SdCardFilePaths.getFolderPathOutputMiningAutomation(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("PC")) {
            return SdCardFilePaths.getFolderPathOutputPMClinic(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("reman-ret")) {
            return SdCardFilePaths.getFolderPathOutputRemanReturn(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("reman-inst")) {
            return SdCardFilePaths.getFolderPathOutputRemanInstallation(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("kmc-insp")) {
            return SdCardFilePaths.getFolderPathOutputInspectionForm(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("DA")) {
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentDelivery(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("RA")) {
            return SdCardFilePaths.getFolderPathOutputRentalAttachmentReceiving(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("DC-SS")) {
            return SdCardFilePaths.getFolderPathOutputDCStartSafe(syncUserId);
        } else if (jobFlag.equalsIgnoreCase("ST")) {
            return SdCardFilePaths.getFolderPathOutputStockMachine(syncUserId);
        } else {
            return SdCardFilePaths.getFolderPathOutput(syncUserId);
        }
    }

    /**
     * Returns the shared temp root plus a type-specific subfolder whose name is also the zip's
     * root folder for that type; other slugs get the bare temp root.
     */
    private String getRequiredTempFolderPath(String syncUserId, String jobFlag) {
        String path;
        if (jobFlag.equalsIgnoreCase("WT")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualWarranty/";
        } else if (jobFlag.equalsIgnoreCase("TI")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTSI/";
        } else if (jobFlag.equalsIgnoreCase("TR")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualTechnicalSupportRequest/";
        } else if (jobFlag.equalsIgnoreCase("MR")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualMiningAutomation/";
        } else if (jobFlag.equalsIgnoreCase("PC")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualPmClinic/";
        } else if (jobFlag.equalsIgnoreCase("reman-ret")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanReturn/";
        } else if (jobFlag.equalsIgnoreCase("reman-inst")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRemanInstallation/";
        } else if (jobFlag.equalsIgnoreCase("kmc-insp")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualInspectionReport/";
        } else if (jobFlag.equalsIgnoreCase("RA")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRentalAttachmentReceiving/";
        } else if (jobFlag.equalsIgnoreCase("DA")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualRentalAttachmentDelivery/";
        } else if (jobFlag.equalsIgnoreCase("DC-SS")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualDCStartSafe/";
        } else if (jobFlag.equalsIgnoreCase("ST")) {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + "IndividualStockMachine/";
        } else {
            path = SdCardFilePaths.getFolderPathOutputTemp(syncUserId);
        }
        return path;
    }

}
