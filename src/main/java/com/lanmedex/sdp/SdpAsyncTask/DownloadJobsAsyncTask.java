package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.Downloader.HttpDownloadUtility;
import com.lanmedex.sdp.Downloader.WebRequest;
import com.lanmedex.sdp.ExceptionsHandler.DebugLog;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JSValues;
import com.lanmedex.sdp.Models.DeleteRequest;
import com.lanmedex.sdp.Models.DozerPinsTemperature;
import com.lanmedex.sdp.Models.DozerTrackCheck;
import com.lanmedex.sdp.Models.ImageClass;
import com.lanmedex.sdp.Models.MUIViewModel;
import com.lanmedex.sdp.Models.MUI_Comment;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.Roller;
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.Models.cusp.CUSPAttachmentsVM;
import com.lanmedex.sdp.Models.cusp.CUSPLoosePackingListVM;
import com.lanmedex.sdp.Models.cusp.CUSPPackingListVM;
import com.lanmedex.sdp.Models.cusp.CUSPTaskListPhotosVM;
import com.lanmedex.sdp.Models.cusp.CommentImageVM;
import com.lanmedex.sdp.Models.cusp.LOPTasksVM;
import com.lanmedex.sdp.Models.cusp.PDIFinalInspection;
import com.lanmedex.sdp.Models.cusp.QuestionAnswersVM;
import com.lanmedex.sdp.Models.cusp.ReceivingInspectionVM;
import com.lanmedex.sdp.Models.cusp.SignOffVM;
import com.lanmedex.sdp.Models.cusp.TransportBookingVM;
import com.lanmedex.sdp.Models.hse.Comment;
import com.lanmedex.sdp.Models.hse.RJPViewModel;
import com.lanmedex.sdp.Models.hse.SignOff;
import com.lanmedex.sdp.Models.hse.VPSViewModel;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.interfaces.OnDownloadComplete;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.UnCompressFile;
import com.lanmedex.sdp.util.UploadJobResponce;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the user's job list from the server, compares it with the local myjobs.txt and then
 * downloads job files one by one. Each step reports progress to the dialog by broadcast, and every
 * failure ends through abortDownloadingTask.
 *
 * common class for All download jobs intermediate operations.
 *
 * Turns the server data for one job into a per-form JSON file under the sync user's temp output
 * folder, and merges that job's audit trail beside it.
 *
 * Turns downloaded offline job JSON into view models and copies each job's downloaded images into
 * the per-user output folder.
 *
 * Builds the local VPS and RJP view models from a downloaded form's JSON and the job it belongs
 * to. It also copies any comment images and signatures already waiting in the SD card temp folders
 * into this user's output folder.
 *
 * Helpers for the job download sync. They build MUI models from server data, find and recycle
 * local jobs the server no longer lists, and ask the server to remove the zips that were already
 * downloaded. syncUserId selects the per-user folders on the SD card.
 */
@SuppressWarnings({"deprecation", "StringConcatenationMissingWhitespace", "WeakerAccess"})
public class DownloadJobsAsyncTask {
    Context mContext;
     public boolean isUpdated = false;

    /**
     * Holds the JobID of the job most recently started, for use in error messages.
     */
    String errorJobID = "";
    // mServerJobImagesObject, mServerJobDocumentsObject, mServerJobSignOffObject and
    // mServerAuditTrailObject hold the server data for the job being saved. saveJobsToDevice
    // and addAuditTrail read them and never set them.
    private JSONArray mServerJobsArray,mServerJobDocumentsObject,mServerJobImagesObject,downloadedJobsZipList;
   private JSONArray mServerAuditTrailObject,mServerJobSignOffObject;
    private JSONObject mServerJobObject,syncUserObject;

    private int indexAssignJobs = 1;
    // declaring interface for updating MyJobs
    private EndDownloadJobs endDownloadJobs;
    /**
     * Filled by getExtraLocalJobsList and read by deleteExtraLocalJobsList.
     */
    private ArrayList<MyJobs> mExtraLocalJobsList = new ArrayList<>();
    	/**
    	 * Filled by the form callbacks below in the order downloads finish, which need not match
    	 * the server's job order.
    	 */
    	ArrayList<MyJobs> myJobTempArray;
    private static final String TAG = "TAG_DOWNLOAD_MY_JOB";
    /**
     * Picks the per-user output folder through SdCardFilePaths.getFolderPathOutputTemp, so it must
     * be set before building any job, or images land under a path built from null.
     */
    private String syncUserId;
    // Holds positions in mServerJobsArray (j), not in the local list. The same index can be added
    // once for each local job that matches it.
	ArrayList<Integer> indexNotDownload;//this arraylist will have index of all the jobs which dont need to be downloaded
    //GSON object for convert object into string
    Gson gson = new Gson();
    /**
     * Index into mServerJobsArray of the next job to process.
     */
    private int currentIndexMyJobs;

    private DownloadWarrantyTSI mDownloadWarrantyTSI;
    private DownloadMiningAutomation mDownloadMiningAutomation;
    private DownloadPMClinic mDownloadPMClinic;
    private DownloadRemanReturn mDownloadRemanReturn;
    private DownloadTSI mDownloadTSI;
    private DownloadTSR mDownloadTSR;
    private DownloadInspectionForm mDownloadInspectionForm;
    private DownloadStockMachine mDownloadStockMachine;
    private DownloadRemanInstallation mDownloadRemanInstallation;
    private DownloadRentalAttachment mDownloadRentalAttachment;
    private DownloadDCStartSafe mDownloadDCStartSafe;

    private Type type;
    // isErrorOccureInDownloading: when true, saveJobsToDevice returns without doing anything.
    private boolean isErrorOccureInDownloading, isCompleted;
    private enum Type {
        IMAGES, DOC, SIGNOFF
    }

    /**
     * Shared by all instances. It is not set in this class's constructor, so it may be null until
     * assigned.
     */
    // Replaced with a new empty list on every run after the job response arrives, so an earlier
    // abort leaves the previous run's list in place.
    public static ArrayList<UploadModels> MODIFIED_JOBS_LIST;//this arraylist will have Status of those jobs which are modified
    /**
     * Because this flag is static, setting it reaches every instance. It stays set for later
     * downloads until something resets it.
     */
    // Cancellation is cooperative. The flag is read only at fixed checkpoints, so a cancel takes
    // effect at the next check, not right away.
    public static boolean isDownloadingCanceled = false;

    /**
     * Callback for the end of job downloading. It is set through setEndDownloadJobs.
     */
    public interface EndDownloadJobs{
        void endDownloadJobs();
    }

    public DownloadJobsAsyncTask(Context mContext,  JSONObject syncUserObject) {
        this.mContext = mContext;
        this.syncUserObject = syncUserObject;

        // Becomes "" when the sync user has no "UserID" or it holds "null".
        syncUserId = getString(syncUserObject, "UserID");

        indexNotDownload = new ArrayList<>();
        myJobTempArray = new ArrayList<>();

        isErrorOccureInDownloading = false;
        isCompleted = false;
    }

    /**
     * Any downloader that reports an error stops the whole download, not just the job it was
     * working on.
     */
    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorOccurred(String errorHeader, String errorBody) {
            abortDownloadingTask(errorHeader, errorBody);
        }
    };

    // Each form downloader hands its finished job back to be collected here
    private DownloadWarrantyTSI.OnWarrantyTSIDownloadComplete mWarrantyTSIDownloadComplete = new DownloadWarrantyTSI.OnWarrantyTSIDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadTSI.OnTSIDownloadComplete mTsiDownloadComplete = new DownloadTSI.OnTSIDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadTSR.OnTSRDownloadComplete mTsrDownloadComplete = new DownloadTSR.OnTSRDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadMiningAutomation.OnMiningAutomationDownloadComplete mMiningAutomationDownloadComplete = new DownloadMiningAutomation.OnMiningAutomationDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadPMClinic.OnPMCDownloadComplete onPMCDownloadComplete = new DownloadPMClinic.OnPMCDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadRemanReturn.OnRemanReturnDownloadComplete onRemanReturnDownloadComplete = new DownloadRemanReturn.OnRemanReturnDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadStockMachine.OnStockMachineDownloadComplete onStockMachineDownloadComplete = new DownloadStockMachine.OnStockMachineDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadRemanInstallation.OnRemanInstallationDownloadComplete onRemanInstallationDownloadComplete = new DownloadRemanInstallation.OnRemanInstallationDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadRentalAttachment.OnRentalAttachmentDownloadComplete onRentalAttachmentDownloadComplete = new DownloadRentalAttachment.OnRentalAttachmentDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadDCStartSafe.OnDCStartSafeDownloadComplete onDCStartSafeDownloadComplete = new DownloadDCStartSafe.OnDCStartSafeDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    private DownloadInspectionForm.OnInspectionFormDownloadComplete onInspectionFormDownloadComplete = new DownloadInspectionForm.OnInspectionFormDownloadComplete() {
        @Override
        public void onDownloadComplete(MyJobs jobs) {
            myJobTempArray.add(jobs);
        }
    };

    /**
     * Never returns null. A missing key, a literal "null" or "undefined" in any case, or any
     * failure (even a null object) all give "". Other values come back trimmed, so a value of only
     * spaces also becomes "".
     */
    public static String getString(JSONObject object, String key) {
        String value = "";
        try {
            if (object.has(key)) {
                value = object.getString(key);
                if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("undefined")) {
                    value = "";
                }
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:191 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            value = "";
        }
        return value.trim();
    }



    /**
     * Returns "2" when date1 is earlier than date2, "1" when it is later, and "" when they are
     * equal. It also returns "" when either string is null or can't be parsed, so "" can't tell
     * equal dates apart from bad input. Neither date may carry a zone offset. For example, a date1
     * one second before date2 gives "2".
     */
    public static String CompareDates(String date1, String date2) {
        try {
            // The pattern has no milliseconds or zone. DateFormat.parse(String) stops once the
            // pattern is matched, so trailing fractional seconds or a zone suffix are dropped
            // rather than rejected.
            SimpleDateFormat simpleDateFormat = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
            Date firstDate = simpleDateFormat.parse(date1);
            Date secondDate = simpleDateFormat.parse(date2);

            if (firstDate != null && secondDate != null) {
                if (firstDate.before(secondDate)) {
                    return "2";
                } else if (firstDate.after(secondDate)) {
                    return "1";
                }
            }
        } catch (Exception e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:220 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Never returns null. A missing key, a value that isn't an array, or a null object all give a
     * new empty JSONArray, so callers can loop over the result without a check.
     */
    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray obj = new JSONArray();
        try {
            obj = object.getJSONArray(key);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:239 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            return obj;
        }
        return obj;
    }

    // Every path ends by returning after abortDownloadingTask, onRecursiveDownloadComplete or
    // downloadJobsRecursive. The only exception is the outer error catch, which falls through to
    // dismiss the dialog.
    public void downloadMyJobs() {
        isErrorOccureInDownloading = false;
        // Checked before any file work, so a cancel here leaves the temp folder untouched.
        if ((isDownloadingCanceled)) {
            Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: Canceled During iterating My jobs 1");
            abortDownloadingTask("", "user canceled downloading");
            return;
        }
        //fetching server last updated jobs/new assigned jobs from webservice

        // send message to edit text of dialog
        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.checking_for_job_updates), mContext.getString(R.string.downloadingJobFiles), true, "checking_job_update", "09/15");

        downloadedJobsZipList = new JSONArray();
        //make sure output temp folder is cleaned
        try {
            // Clears leftovers from an earlier run. A failure is only logged, and the run goes on.
            FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(syncUserId)));
            Thread.sleep(10);
        } catch (Throwable ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:265 : " + ExceptionHandler.getExceptionString(ex));
            ex.printStackTrace();
        }

        // Rebuilds the output folder inside the cleaned temp folder so the later file steps have a
        // target.
        if (!(new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(syncUserId) + "/" + SdCardFilePaths.getFolderNameOutput(syncUserId)).exists())) {
            try {
                FileUtil.createDirectoriesInSDCard(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTemp(syncUserId) + "/" + SdCardFilePaths.getFolderNameOutput(syncUserId));
                Thread.sleep(10);
            } catch (Throwable ex) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:274 : " + ExceptionHandler.getExceptionString(ex));
                ex.printStackTrace();
            }
        }

        String mADLogin = "";
        try {
            // The login goes into a query string, so it is URL-encoded. If encoding fails, the raw
            // value is used.
            mADLogin = URLEncoder.encode(getString(syncUserObject, "ADLogin"), "UTF-8");
        } catch (Throwable t) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:282 : " + ExceptionHandler.getExceptionString(t));
            t.printStackTrace();
            mADLogin = getString(syncUserObject, "ADLogin");
        }
        try {

            // Checked first so an unreachable server gets the network message instead of a request
            // timeout.
            if (!Common.isServerAccessible(mContext)) {
                abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "");
                return;
            }

            String response = null;
            SyncLogsHandler.writeSyncLogsToFile("Action: Download Jobs\n");
            // This logged URL is built the same way as the request below. Keep the two in step.
            SyncLogsHandler.writeSyncLogsToFile("Download Jobs json from: " + DefaultValues.URL_MYJOBS + "userID=" + syncUserObject.getString("UserID") + "&&Username=" + mADLogin + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale() + "\n\n");

            NetworkRequest networkRequest = new NetworkRequest(DefaultValues.URL_MYJOBS + "userID=" + syncUserObject.getString("UserID") + "&&Username=" + mADLogin + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale());
            response = networkRequest.execute();

            // A null response is treated as a connection failure.
            if (response == null) {
                abortDownloadingTask(mContext.getString(R.string.network_connection_failed), mContext.getString(R.string.network_connection_failed));
                return;
            }

            try {
                // Second cancel checkpoint, after the network call has returned.
                if ((isDownloadingCanceled)) {
                    Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: Canceled During iterating My jobs 1");
                    abortDownloadingTask("", "user canceled downloading");
                    return;
                }

                //send message to edittext show verifying all
                // jobs to be synchronized to local device... to your device...
                BroadcastUtils.sendUpdateDialogMessageBroadcast(mContext, mContext.getString(R.string.verifying_jobs_to_be_synchronized), true, "verifing_jobs", "10/15");

                // Reset before parsing so each run starts with an empty modified list.
                MODIFIED_JOBS_LIST = new ArrayList<>();

                // else parse the jobs downloaded FROM SERVER
                JSONArray responseArray = new JSONArray(response);
                // The response is an outer array whose first element is the server job array. An
                // empty outer array means there is nothing to sync.
                if (responseArray.length() <= 0) {
                    abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor), mContext.getString(R.string.noJobAvailableToDownload));
                    return;
                }
                mServerJobsArray = responseArray.getJSONArray(0);

                // No server jobs: every local job is kept as it is and nothing is downloaded. This
                // branch has no inner try, so a failure reading myjobs.txt goes to the outer catch
                // below.
                if (mServerJobsArray.length() <= 0) {
                    // merge currently in process array to earlier saved location
                    ArrayList<MyJobs> myJobLocalArray = new ArrayList<>();
                    String serverResponse = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myjobs.txt").toString();
                    myJobLocalArray = gson.fromJson(serverResponse, new TypeToken<ArrayList<MyJobs>>() {
                    }.getType());


                    Log.d("TAG_DOWNLOAD_MY_JOB", "myJobLocalArray.length: " + myJobLocalArray.size());
                    if ((isDownloadingCanceled)) {
                        Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: Canceled During iterating My jobs 2");
                        abortDownloadingTask("", "user canceled downloading");
                        return;
                    }
                    //extra jobs
                    getExtraLocalJobsList(myJobLocalArray, mServerJobsArray);


                    // The local list becomes the result unchanged.
                    myJobTempArray = myJobLocalArray;
                    onRecursiveDownloadComplete();
                    return;
                } else {
                    ArrayList<MyJobs> myJobLocalArray = new ArrayList<>();
                    try {
                        String serverResponse = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myjobs.txt").toString();
                        myJobLocalArray = gson.fromJson(serverResponse, new TypeToken<ArrayList<MyJobs>>() {
                        }.getType());
                        // Drops local jobs that have an ExternalFormId and ShortName "KS" before
                        // matching. The i-- keeps the loop on the element that slid into the freed
                        // slot. A null ExternalFormId throws and ends in the inner catch.
                        for (int i = 0; i < myJobLocalArray.size(); i++) {
                            MyJobs job = myJobLocalArray.get(i);
                            if (!job.ExternalFormId.isEmpty() && job.ShortName.equals("KS")) {
                                myJobLocalArray.remove(job);
                                i--;
                            }
                        }

                        Log.d("TAG_DOWNLOAD_MY_JOB", "myJobLocalArray.length: " + myJobLocalArray.size());

                        if ((isDownloadingCanceled)) {
                            Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: Canceled During iterating My jobs 2");
                            abortDownloadingTask("", "user canceled downloading");
                            return;
                        }
                        //extra jobs
                        getExtraLocalJobsList(myJobLocalArray, mServerJobsArray);


                        Log.d("TAG_DOWNLOAD_MY_JOB", "mServerJobsArray.length: " + mServerJobsArray.length());
                        SyncLogsHandler.writeSyncLogsToFile("Action: Comparing jobs to download\n\n");


                        // A local job is matched to a server job by the first key that applies:
                        // ExternalCaseId, then ExternalFormId, then JobID. Each key must be
                        // non-empty after trimming and equal ignoring case. A non-empty key that
                        // does not match falls through to the next key.
                        for (int i = 0; i < myJobLocalArray.size(); i++) {
                            Boolean matchFound = false;
                            // Cancel is checked once for each local/server pair.
                            for (int j = 0; j < mServerJobsArray.length(); j++) {
                                if (isDownloadingCanceled) {
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: Canceled During iterating My jobs 3");
                                    abortDownloadingTask("", "user canceled downloading");
                                    return;
                                }

                                String localJobId = myJobLocalArray.get(i).JobID;//Local
                                String serverJobId = mServerJobsArray.getJSONObject(j).getString("JobID");//server

                                String localExternalJobId = myJobLocalArray.get(i).ExternalFormId;
                                String serverExternalJobId = getString(mServerJobsArray.getJSONObject(j), "ExternalFormId");

                                String localExternalCaseId = myJobLocalArray.get(i).ExternalCaseId;
                                String serverExternalCaseId = getString(mServerJobsArray.getJSONObject(j), "ExternalCaseId");

                                if (!localExternalCaseId.trim().isEmpty() && localExternalCaseId.equalsIgnoreCase(serverExternalCaseId)) {
                                    String jobModifiedDateOnLocalDevice = myJobLocalArray.get(i).Online_ModifiedDate;//Local
                                    String jobModifiedDateOnServerDevice = mServerJobsArray.getJSONObject(j).getString("ModifiedDate");//server
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "Online_ModifiedDate: " + jobModifiedDateOnLocalDevice);
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "Server_ModifiedDate: " + jobModifiedDateOnServerDevice);
                                    // Only result "2" counts as a match. Any other result records
                                    // the server index in indexNotDownload and keeps scanning. The
                                    // local job then stays unmatched and is kept in myJobTempArray
                                    // as well.
                                    String compareDatesResult = CompareDates(jobModifiedDateOnLocalDevice, jobModifiedDateOnServerDevice);
                                    if (compareDatesResult.equalsIgnoreCase("2")) {
                                        String status = "";
                                        if (myJobLocalArray.get(i).Updated != null) {
                                            status = myJobLocalArray.get(i).Updated;
                                        }
                                        // Only jobs with no local Updated status are queued as
                                        // modified on the server. A job that has a status is still
                                        // marked matched, so it is not kept as a local-only job.
                                        if (status == null || status.equalsIgnoreCase("")) {
                                            UploadModels uploadModels = new UploadModels();
                                            String JobNo = myJobLocalArray.get(i).JobNo;
                                            // External-case jobs take their folder from FormType
                                            // and are keyed by ExternalCaseId only.
                                            uploadModels.setJobFolder(myJobLocalArray.get(i).FormType);
                                            uploadModels.setExternalCaseId(myJobLocalArray.get(i).ExternalCaseId);
                                            uploadModels.setJobNo(JobNo);
                                            MODIFIED_JOBS_LIST.add(uploadModels);
                                            Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: modified in server: " + JobNo);
                                        }
                                        matchFound = true;
                                        break;
                                    } else {
                                        indexNotDownload.add(j);
                                    }
                                } else if (!localExternalJobId.trim().isEmpty() && localExternalJobId.equalsIgnoreCase(serverExternalJobId) ) {
                                    String jobModifiedDateOnLocalDevice = myJobLocalArray.get(i).Online_ModifiedDate;//Local
                                    String jobModifiedDateOnServerDevice = mServerJobsArray.getJSONObject(j).getString("ModifiedDate");//server
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: " + localJobId);
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "Online_ModifiedDate: " + jobModifiedDateOnLocalDevice);
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "Server_ModifiedDate: " + jobModifiedDateOnServerDevice);
                                    String compareDatesResult = CompareDates(jobModifiedDateOnLocalDevice, jobModifiedDateOnServerDevice);
                                    if (compareDatesResult.equalsIgnoreCase("2")) {
                                        String status = "";
                                        if (myJobLocalArray.get(i).Updated != null) {
                                            status = myJobLocalArray.get(i).Updated;
                                        }
                                        if (status == null || status.equalsIgnoreCase("")) {
                                            UploadModels uploadModels = new UploadModels();
                                            String JobNo = myJobLocalArray.get(i).JobNo;
                                            // External-form jobs are keyed by ExternalFormId only.
                                            uploadModels.setJobFolder(myJobLocalArray.get(i).FormType);
                                            uploadModels.setExternalFormId(myJobLocalArray.get(i).ExternalFormId);
                                            uploadModels.setJobNo(JobNo);
                                            MODIFIED_JOBS_LIST.add(uploadModels);
                                            Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: modified in server: " + JobNo);
                                        }
                                        matchFound = true;
                                        break;
                                    } else {
                                        indexNotDownload.add(j);
                                    }
                                } else if (!localJobId.trim().isEmpty() && localJobId.equalsIgnoreCase(serverJobId)) {
                                    String jobModifiedDateOnLocalDevice = myJobLocalArray.get(i).Online_ModifiedDate;//Local
                                    String jobModifiedDateOnServerDevice = mServerJobsArray.getJSONObject(j).getString("ModifiedDate");//server
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: " + localJobId);
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "Online_ModifiedDate: " + jobModifiedDateOnLocalDevice);
                                    Log.d("TAG_DOWNLOAD_MY_JOB", "Server_ModifiedDate: " + jobModifiedDateOnServerDevice);
                                    String compareDatesResult = CompareDates(jobModifiedDateOnLocalDevice, jobModifiedDateOnServerDevice);
                                    if (compareDatesResult.equalsIgnoreCase("2")) {
                                        String status = "";
                                        if (myJobLocalArray.get(i).Updated != null) {
                                            status = myJobLocalArray.get(i).Updated;
                                        }
                                        if (status == null || status.equalsIgnoreCase("")) {
                                            UploadModels uploadModels = new UploadModels();
                                            String JobNo = myJobLocalArray.get(i).JobNo;
                                            // Folder is the Form_Id part before the first "-". For
                                            // example, "ABC-12" gives "ABC", and an id with no "-"
                                            // is used whole.
                                            uploadModels.setJobFolder(myJobLocalArray.get(i).Form_Id.split("-")[0]);
                                            uploadModels.setJobId(myJobLocalArray.get(i).JobID);
                                            uploadModels.setJobNo(JobNo);
                                            MODIFIED_JOBS_LIST.add(uploadModels);
                                            Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: modified in server: " + JobNo);
                                        }
                                        matchFound = true;
                                        break;
                                    } else {
                                        indexNotDownload.add(j);
                                    }
                                }
                            }
                            // Unmatched local jobs are carried over. myJobTempArray must already
                            // be non-null here, because this method assigns it only in the
                            // empty-server branch.
                            if (!matchFound) {
                                myJobTempArray.add(myJobLocalArray.get(i));
                            }
                        }

                        // send broadcast to update progress dialog
                        BroadcastUtils.sendShowProgressDialogBroadcast(mContext, mContext.getString(R.string.downloading_job), mServerJobsArray.length(), 0, true, "downloading_job", "11/15");
                        Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: Start Downloading Job");
                        // Downloading starts from the first server job.
                        currentIndexMyJobs = 0;
                        downloadJobsRecursive();
                        return;
                    } catch (Throwable myJobs) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:457 : " + ExceptionHandler.getExceptionString(myJobs));
                        abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(myJobs), myJobs.getMessage() + ". \n" + myJobs.toString());

                        return;
                    }
                }
            } catch (Throwable myJobs) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:486 : " + ExceptionHandler.getExceptionString(myJobs));
                Log.d("TAG_DOWNLOAD_MY_JOB", "downloadMyJobs: response:" + (response != null ? response : "Empty"));
                myJobs.printStackTrace();
                try {
                    JSONObject errorObject = getJsonObjectFromJsonArray(new JSONArray(response), 0);
                    // A server error object is one whose ID is "0". Its Message is shown to the
                    // user as it is.
                    if (errorObject.length() > 0 && getString(errorObject, "ID").equalsIgnoreCase("0")) {
                        abortDownloadingTask(getString(errorObject, "Message"), "Error in Downloaded My Jobs " + getString(errorObject, "Message"));
                    } else {
                        abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(myJobs), ExceptionHandler.getExceptionString(myJobs));

                    }
                } catch (Throwable error) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:499 : " + ExceptionHandler.getExceptionString(error));
                    abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(myJobs), ExceptionHandler.getExceptionString(myJobs));
                }
            }
            // Reached only after the catch above, because every path inside that try returns.
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:509 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Exception myJobs) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:512 : " + ExceptionHandler.getExceptionString(myJobs));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), myJobs.toString());
        }
    }

    /**
     * Walks through the jobs received from the server, fills a MyJobs model for each one
     * and hands it to the downloader that matches its form.
     */
    private void downloadJobsRecursive() {
        // Storage and server reachability are checked on every call, before any job is touched.
        // Either failure aborts the whole download with a user-facing message.
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortDownloadingTask(mContext.getString(R.string.low_storage), "low storage");
            return;
        }

        if (!Common.isServerAccessible(mContext)) {
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "");
            return;
        }
        try {
            // With an empty job array, completion is reported immediately and no progress
            // broadcast is sent.
            if (mServerJobsArray.length() <= 0) {
                // no jobs to download
                onRecursiveDownloadComplete();
                return;
            }
            // currentIndexMyJobs is a field that is not reset here. The loop continues from
            // wherever the previous pass stopped, so progress carries over between calls.
            while (currentIndexMyJobs < mServerJobsArray.length()) {
                // Both flags are checked before every job so a cancel or an error stops the walk
                // between jobs. Only a cancel triggers an abort here. When only the error flag is
                // set, this just logs and returns.
                if (isErrorOccureInDownloading || isDownloadingCanceled) {
                    if (isDownloadingCanceled) {
                        abortDownloadingTask("", "user canceled downloading");
                    }
                    Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobsRecursive 1: Error Occoured in Downloading ");
                    return;
                }

                Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobsRecursive: current index: " + currentIndexMyJobs);
                // A job is skipped without a download when its index is listed in indexNotDownload
                // or its FormId starts with "RM-". The else branch still advances the index for
                // skipped jobs.
                if (!indexNotDownload.contains(currentIndexMyJobs) && !getString(mServerJobsArray.getJSONObject(currentIndexMyJobs), "FormId").startsWith("RM-")) {
                    // isUpdated becomes true only once at least one job passes the skip test.
                    isUpdated = true;
                    JSONObject jsonJobObject = mServerJobsArray.getJSONObject(currentIndexMyJobs);
                    String message = mContext.getString(R.string.downloading_job);
                    String jobNo = getString(jsonJobObject, "JobNo");
                    message += "<br><b>" + jobNo + "</b>";

                    // The total job count and the zero-based current index are passed together, so
                    // for 4 jobs the progress goes 0, 1, 2, 3 of 4. Skipped jobs send no
                    // broadcast.
                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, jobNo, message, mServerJobsArray.length(), currentIndexMyJobs, true, "downloading_job", "11/15");

                    final MyJobs myJob = new MyJobs();
                    // errorJobID is captured before any field is parsed, so the failure messages
                    // in the catch blocks name the job being processed.
                    errorJobID = getString(jsonJobObject, "JobID");

                    myJob.JobID = getString(jsonJobObject, "JobID");
                    myJob.JobNo = getString(jsonJobObject, "JobNo").trim();
                    myJob.PINChassis = getString(jsonJobObject, "PINChassis").trim();
                    myJob.Equipment = getString(getJsonObject(jsonJobObject, "Equipment"), "Name");
                    myJob.EquipmentID = getString(jsonJobObject, "EquipmentID");
                    myJob.Model = getString(getJsonObject(jsonJobObject, "Model"), "Name");
                    myJob.ModelOther = getString(jsonJobObject, "ModelOther");
                    myJob.ModelID = getString(jsonJobObject, "ModelID");
                    myJob.CreatedDate = getString(jsonJobObject, "CreatedDate");
                    myJob.ModifiedDate = getString(jsonJobObject, "ModifiedDate");
                    // ModifiedDate from the server fills ModifiedDate, Online_ModifiedDate and
                    // InspectionDate alike.
                    myJob.Online_ModifiedDate = getString(jsonJobObject, "ModifiedDate");
                    myJob.InspectionDate = getString(jsonJobObject, "ModifiedDate");
                    myJob.ServiceTechnicianID = getString(jsonJobObject, "ServiceTechnicianID");
                    myJob.ServiceSupervisorID = getString(jsonJobObject, "ServiceSupervisorID");
                    // First and last names are joined with one space, so "First" and "Last" become
                    // "First Last". The same pattern is used for every User* person field below.
                    myJob.Technician = getString(getJsonObject(jsonJobObject, "User1"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User1"), "LastName");
                    myJob.Supervisor = getString(getJsonObject(jsonJobObject, "User"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User"), "LastName");
                    myJob.RentalAdministrator = getString(getJsonObject(jsonJobObject, "User11"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User11"), "LastName");
                    myJob.RentalAdministratorID = getString(jsonJobObject, "RentalAdministratorID");

                    // ServiceType is tested as a plain string first. The nested "Name" is read
                    // only when that value is non-empty, and otherwise ServiceType is stored as an
                    // empty string.
                    if (!getString(jsonJobObject, "ServiceType").equalsIgnoreCase("")) {
                        myJob.ServiceType = getString(getJsonObject(jsonJobObject, "ServiceType"), "Name");
                    } else {
                        myJob.ServiceType = "";
                    }
                    myJob.ServiceTypeID = getString(jsonJobObject, "ServiceTypeID");
                    myJob.Branch = getString(getJsonObject(jsonJobObject, "Branch"), "Name");
                    myJob.BranchID = getString(jsonJobObject, "BranchID");
                    myJob.StatusName = getString(getJsonObject(jsonJobObject, "Status"), "StatusName");
                    myJob.StatusID = getString(getJsonObject(jsonJobObject, "Status"), "StatusID");
                    myJob.Form_Id = getString(jsonJobObject, "FormId").trim();
                    myJob.JobListID = getString(jsonJobObject, "JobListID");
                    myJob.IsWarrantyRequired = getString(jsonJobObject, "IsWarrantyRequired");
                    myJob.IsConditionReportRequired = getString(jsonJobObject, "IsConditionReportRequired");
                    myJob.IsFinalInspectionRequired = getString(jsonJobObject, "IsFinalInspectionRequired");
                    myJob.IsRentalRequired = getString(jsonJobObject, "IsRentalRequired");
                    myJob.AdHocJobNo = getString(jsonJobObject, "AdHocJobNo");
                    myJob.Updated = "no";
                    myJob.EstimatorName = getString(getJsonObject(jsonJobObject, "User3"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User3"), "LastName");
                    myJob.EstimatorID = getString(jsonJobObject, "EstimatorID");
                    myJob.CSSRName = getString(getJsonObject(jsonJobObject, "User4"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User4"), "LastName");
                    myJob.CSSRID = getString(jsonJobObject, "CSSRID");
                    myJob.ShortName = getString(jsonJobObject, "ShortName");
                    myJob.Subject = getString(jsonJobObject, "Subject");
                    myJob.SerialNumber = getString(jsonJobObject, "SerialNumber");
                    myJob.SMR = getString(jsonJobObject, "SMR");
                    myJob.EngineSerialNo = getString(jsonJobObject, "EngineSerialNo");
                    myJob.CustomerAccount = getString(jsonJobObject, "CustomerAccount");
                    myJob.Customer = getString(jsonJobObject, "Customer");
                    myJob.ContactName = getString(jsonJobObject, "ContactName");
                    myJob.ContactNumber = getString(jsonJobObject, "ContactNumber");
                    myJob.ContactEmail = getString(jsonJobObject, "ContactEmail");
                    myJob.CustomerLocation = getString(jsonJobObject, "CustomerLocation");
                    myJob.BranchTechnicians = getString(jsonJobObject, "ReportCompletedBy");
                    myJob.isSentToSup_OneTwoThree = getString(jsonJobObject, "isSentToSup_OneTwoThree");
                    myJob.isSentToRental_OneTwo = getString(jsonJobObject, "isSentToRental_OneTwo");
                    myJob.isSentToRental_FromSup_OneTwoThree = getString(jsonJobObject, "isSentToRental_FromSup_OneTwoThree");
                    myJob.isEstimatorSubmission = getString(jsonJobObject, "isEstimatorSubmission");
                    myJob.UnitNumber = getString(jsonJobObject, "UnitNumber");
                    myJob.SalesAdminID = getString(jsonJobObject, "SalesAdminID");
                    myJob.SalesAdminName = getString(getJsonObject(jsonJobObject, "User21"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User21"), "LastName");
                    myJob.IsReceivingInspection = getString(jsonJobObject, "IsReceivingInspection");
                    myJob.IsPDIFinalInspection = getString(jsonJobObject, "IsPDIFinalInspection");
                    myJob.IsTransportBooking = getString(jsonJobObject, "IsTransportBooking");

                    myJob.UnloadingPointBranchID = getString(jsonJobObject, "UnloadingPointBranchID");
                    myJob.ExternalJobID = getString(jsonJobObject, "ExternalJobID");
                    myJob.IsTSIRequired = getString(jsonJobObject, "IsTSIRequired");
                    myJob.IsMiningAutomationRequired = getString(jsonJobObject, "IsMiningAutomationRequired");

                    myJob.BusinessManagerID = getString(jsonJobObject, "BusinessManagerID");
                    myJob.BusinessManagerName = getString(getJsonObject(jsonJobObject, "User5"), "FirstName") + " " + getString(getJsonObject(jsonJobObject, "User5"), "LastName");

                    myJob.ExternalFormId = getString(jsonJobObject, "ExternalFormId");
                    myJob.FormType = getString(jsonJobObject, "FormType");

                    // A job with an ExternalFormId has its JobID and Form_Id blanked here. The
                    // blank Form_Id cannot match any of the WT/TI/TR/MR/PC prefix checks below, so
                    // such jobs always fall through to the ExternalFormId branches. Only the first
                    // entry of AssignmentsUsers and AssignmentsRoles is read, and any further
                    // assignees or roles are ignored.
                    if (!getString(jsonJobObject, "ExternalFormId").trim().isEmpty()) {
                        myJob.JobID = "";
                        myJob.Form_Id = "";

                        JSONArray arrayUsers = getJsonArray(jsonJobObject, "AssignmentsUsers");
                        if (arrayUsers.length() > 0) {
                            JSONObject userObject = getJsonObjectFromJsonArray(arrayUsers, 0);
                            JSONObject userData = getJsonObject(userObject, "User");
                            myJob.Assignee = getString(userData, "FirstName") + " " + getString(userData, "LastName");
                            myJob.AssigneeId = getString(userObject, "UserId");
                        }

                        JSONArray arrayRoles = getJsonArray(jsonJobObject, "AssignmentsRoles");
                        if (arrayRoles.length() > 0) {
                            JSONObject userObject = getJsonObjectFromJsonArray(arrayRoles, 0);
                            myJob.AssignedRoleId = getString(userObject, "RoleId");
                        }
                    }

                    myJob.ExternalCaseId = getString(jsonJobObject, "ExternalCaseId");
                    // ExternalCaseId jobs are blanked the same way, so they reach the "kmc-insp"
                    // branch or the final generic download. No role is read for them, so
                    // AssignedRoleId keeps whatever value the ExternalFormId block set, if any.
                    if (!myJob.ExternalCaseId.trim().isEmpty()) {
                        myJob.JobID = "";
                        myJob.Form_Id = "";
                        JSONArray userArray = getJsonArray(jsonJobObject, "AssignmentsUsers");
                        if (userArray.length() > 0) {
                            JSONObject usersObject = getJsonObjectFromJsonArray(userArray, 0);
                            JSONObject userData = getJsonObject(usersObject, "User");
                            myJob.Assignee = getString(userData, "FirstName") + " " + getString(userData, "LastName");
                            myJob.AssigneeId = getString(usersObject, "UserId");
                        }
                    }
                    try {
                        // The order of these branches matters. The prefix tests come first and
                        // only see jobs without an external id. A job with an external id whose
                        // ShortName or FormType matches no branch ends up in the generic
                        // downloadJobs call with an empty JobID.
                        if (myJob.Form_Id.startsWith("WT")) {
                            // Each downloader is created once per task and reused for later jobs
                            // of the same kind. The error listener and completion callback are set
                            // again before every download.
                            if (mDownloadWarrantyTSI == null) {
                                mDownloadWarrantyTSI = new DownloadWarrantyTSI(mContext, syncUserId);
                            }
                            mDownloadWarrantyTSI.setErrorListener(mErrorListener);
                            mDownloadWarrantyTSI.setWarrantyTSIDownloadComplete(mWarrantyTSIDownloadComplete);
                            mDownloadWarrantyTSI.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("TI")) {
                            if (mDownloadTSI == null) {
                                mDownloadTSI = new DownloadTSI(mContext, syncUserId);
                            }
                            mDownloadTSI.setErrorListener(mErrorListener);
                            mDownloadTSI.setTSIDownloadComplete(mTsiDownloadComplete);
                            mDownloadTSI.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("TR")) {
                            if (mDownloadTSR == null) {
                                mDownloadTSR = new DownloadTSR(mContext, syncUserId);
                            }
                            mDownloadTSR.setErrorListener(mErrorListener);
                            mDownloadTSR.setTSRDownloadComplete(mTsrDownloadComplete);
                            mDownloadTSR.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("MR")) {
                            if (mDownloadMiningAutomation == null) {
                                mDownloadMiningAutomation = new DownloadMiningAutomation(mContext, syncUserId);
                            }
                            mDownloadMiningAutomation.setErrorListener(mErrorListener);
                            mDownloadMiningAutomation.setMiningAutomationDownloadComplete(mMiningAutomationDownloadComplete);
                            mDownloadMiningAutomation.downloadJobs(myJob.JobID, myJob);

                        } else if (myJob.Form_Id.startsWith("PC")) {
                            if (mDownloadPMClinic == null) {
                                mDownloadPMClinic = new DownloadPMClinic(mContext, syncUserId);
                            }
                            mDownloadPMClinic.setErrorListener(mErrorListener);
                            mDownloadPMClinic.setPMCDownloadComplete(onPMCDownloadComplete);
                            mDownloadPMClinic.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.ShortName.equalsIgnoreCase("KS")) {
                            //Customer Start Safe.
                            myJob.Updated = "no";
                            // Customer Start Safe jobs need no further download. The parsed model
                            // is queued directly with Updated set to "no".
                            myJobTempArray.add(myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.ShortName.equalsIgnoreCase("ST")) {
                            //Stock Machine.
                            if (mDownloadStockMachine == null) {
                                mDownloadStockMachine = new DownloadStockMachine(mContext, syncUserId);
                            }
                            mDownloadStockMachine.setErrorListener(mErrorListener);
                            mDownloadStockMachine.setStockMachineDownloadComplete(onStockMachineDownloadComplete);
                            mDownloadStockMachine.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.FormType.equalsIgnoreCase("reman-ret")) {
                            //Reman Return.
                            if (mDownloadRemanReturn == null) {
                                mDownloadRemanReturn = new DownloadRemanReturn(mContext, syncUserId);
                            }
                            mDownloadRemanReturn.setErrorListener(mErrorListener);
                            mDownloadRemanReturn.setRemanReturnDownloadComplete(onRemanReturnDownloadComplete);
                            mDownloadRemanReturn.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.FormType.equalsIgnoreCase("reman-inst")) {
                            //Reman Installation.
                            if (mDownloadRemanInstallation == null) {
                                mDownloadRemanInstallation = new DownloadRemanInstallation(mContext, syncUserId);
                            }
                            mDownloadRemanInstallation.setErrorListener(mErrorListener);
                            mDownloadRemanInstallation.setOnRemanInstallationDownloadComplete(onRemanInstallationDownloadComplete);
                            mDownloadRemanInstallation.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && (myJob.FormType.equalsIgnoreCase("attachment-receiving") || myJob.FormType.equalsIgnoreCase("attachment-delivery"))) {
                            //Rental Attachment.
                            if (mDownloadRentalAttachment == null) {
                                mDownloadRentalAttachment = new DownloadRentalAttachment(mContext, syncUserId);
                            }
                            mDownloadRentalAttachment.setErrorListener(mErrorListener);
                            mDownloadRentalAttachment.setAttachmentDeliveryDownloadComplete(onRentalAttachmentDownloadComplete);
                            mDownloadRentalAttachment.downloadJobs(myJob.JobID, myJob);

                        } else if (!myJob.ExternalCaseId.isEmpty() && myJob.FormType.equalsIgnoreCase("kmc-insp")) {
                            //Unit Inspection Form.
                            if (mDownloadInspectionForm == null) {
                                mDownloadInspectionForm = new DownloadInspectionForm(mContext, syncUserId);
                            }
                            mDownloadInspectionForm.setErrorListener(mErrorListener);
                            mDownloadInspectionForm.setInspectionFormDownloadComplete(onInspectionFormDownloadComplete);
                            mDownloadInspectionForm.downloadJobs(myJob);

                        } else if (!myJob.ExternalFormId.isEmpty() && myJob.FormType.equalsIgnoreCase("DC-SS")) {
                            //Start Safe Form.
                            if (mDownloadDCStartSafe == null) {
                                mDownloadDCStartSafe = new DownloadDCStartSafe(mContext, syncUserId);
                            }
                            mDownloadDCStartSafe.setErrorListener(mErrorListener);
                            mDownloadDCStartSafe.setDCStartSafeDownloadComplete(onDCStartSafeDownloadComplete);
                            mDownloadDCStartSafe.downloadJobs(myJob);

                        } else {
                            downloadJobs(myJob.JobID, myJob);
                        }
                    } catch (SocketTimeoutException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:728 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (UnknownHostException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:733 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (ConnectException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:738 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:743 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e)
                                , "Error in : " + errorJobID + ExceptionHandler.getExceptionString(e));
                        return;
                    } finally {
                        // This finally block also runs when a catch block returns, so the index
                        // always moves past the job that threw. A later call to
                        // downloadJobsRecursive resumes with the next job and does not retry the
                        // failed one.
                        currentIndexMyJobs++;
                    }
                } else {
                    ++currentIndexMyJobs;
                }
            }
            // The flags are checked again after the loop because the last job's downloader may
            // have reported an error or the user may have canceled. Completion is signaled only
            // when neither is set.
            if (isErrorOccureInDownloading || isDownloadingCanceled) {
                if (isDownloadingCanceled)
                    abortDownloadingTask("", "user canceled downloading");
                Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobsRecursive 2: Error Occoured in Downloading");
            } else
                onRecursiveDownloadComplete();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:776 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e)
                    , "Error in : " + errorJobID + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Fetches one job and parses the response array by position. Index 0 is the job object, 1 the
     * images list, 2 the documents list, and 3 and 4 hold sign-off and audit trail depending on
     * the form prefix. A null response aborts the task. An empty array or an empty job object
     * returns without aborting, saving or starting any download.
     */
    private void downloadJobs(String JobID, final MyJobs myJobOject) throws Throwable {

        final String mSyncUserId = syncUserId;

        SyncLogsHandler.writeSyncLogsToFile("Action: Downloading job" + "\n");

        SyncLogsHandler.writeSyncLogsToFile("Downloading job from: " + DefaultValues.URL_JOBS + "JobID=" + JobID + "&&UserID=" + mSyncUserId + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale() + "\n\n");
        String response = new NetworkRequest(DefaultValues.URL_JOBS + "JobID=" + JobID + "&&UserID=" + mSyncUserId + "&&TimeZoneOffset=" + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale()).execute();

        if (response != null) {

            JSONArray serverResponceJsonArray = new JSONArray(response);

            if (serverResponceJsonArray.length() > 0) {
                mServerJobObject = serverResponceJsonArray.getJSONObject(0);
            } else {
                mServerJobObject = new JSONObject();
            }

            if (mServerJobObject.length() < 1) {
                return;
            }

            // Reset these for every job because the fields are shared across calls. Any list not
            // present in this response must stay empty rather than keep the previous job's data.
            // The last branch below relies on the sign-off reset.
            mServerJobImagesObject = new JSONArray();
            mServerJobDocumentsObject = new JSONArray();
            mServerAuditTrailObject = new JSONArray();
            mServerJobSignOffObject = new JSONArray();

            if (serverResponceJsonArray.length() > 1) {
                mServerJobImagesObject = serverResponceJsonArray.getJSONArray(1);
            } else {
                mServerJobImagesObject = new JSONArray();
            }

            if (serverResponceJsonArray.length() > 2) {
                mServerJobDocumentsObject = serverResponceJsonArray.getJSONArray(2);
            } else {
                mServerJobDocumentsObject = new JSONArray();
            }

            // The prefix is taken from the local job's Form_Id, not from the server object. For
            // "SS-7" the prefix is "SS". A Form_Id with no "-" yields the whole string.
            String formIDSplit = myJobOject.Form_Id.split("-")[0];

            Log.d("TAG_DOWNLOAD_MY_JOB", "downloadJobs: formIDSplit : " + formIDSplit + " serverResponceJsonArray.length() : " + serverResponceJsonArray.length());

            // Sign-off data sits at index 3 and audit trail at index 4 for these form types
            if ((formIDSplit.equalsIgnoreCase("SS") && serverResponceJsonArray.length() > 4)
                    || formIDSplit.equalsIgnoreCase("CR") || formIDSplit.equalsIgnoreCase("PM")
                    || formIDSplit.equalsIgnoreCase("NM")) {

                // "SS" takes this branch only when the response has at least 5 entries. With fewer
                // it falls to the last branch, where index 3 is read as the audit trail and
                // sign-off stays empty.
                if (serverResponceJsonArray.length() > 3) {
                    mServerJobSignOffObject = serverResponceJsonArray.getJSONArray(3);
                } else {
                    mServerJobSignOffObject = new JSONArray();
                }

                if (serverResponceJsonArray.length() > 4) {
                    mServerAuditTrailObject = serverResponceJsonArray.getJSONArray(4);
                } else {
                    mServerAuditTrailObject = new JSONArray();
                }
            } else if (formIDSplit.equalsIgnoreCase("FI") || formIDSplit.equalsIgnoreCase("RD")
                    || formIDSplit.equalsIgnoreCase("RR") || formIDSplit.equalsIgnoreCase("PF")
                    || formIDSplit.equalsIgnoreCase("PR") || formIDSplit.equalsIgnoreCase("PT")
                    || formIDSplit.equalsIgnoreCase("MA") || formIDSplit.equalsIgnoreCase("JP")
                    || formIDSplit.equalsIgnoreCase("MU")) {

                if (serverResponceJsonArray.length() > 3) {
                    mServerJobSignOffObject = serverResponceJsonArray.getJSONArray(3);
                } else {
                    mServerJobSignOffObject = new JSONArray();
                }

                if (serverResponceJsonArray.length() > 4) {
                    mServerAuditTrailObject = serverResponceJsonArray.getJSONArray(4);
                } else {
                    mServerAuditTrailObject = new JSONArray();
                }

            } else {
                // Forms without sign-off keep the audit trail at index 3. The sign-off list stays
                // empty, so no sign-off zip is fetched.
                if (serverResponceJsonArray.length() > 3) {
                    mServerAuditTrailObject = serverResponceJsonArray.getJSONArray(3);
                } else {
                    mServerAuditTrailObject = new JSONArray();
                }

            }

            // A job ID of "0" is treated as no valid job, the same as an empty object. The abort
            // shows the server's "Message" when there is one.
            if (mServerJobObject.length() > 0 && !getString(mServerJobObject, "ID").equalsIgnoreCase("0")) {
                // Job writing code Started here

                //Temp Path
                FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + "temp"));

                Thread.sleep(10);

                // FormId must contain "-". The part before it becomes the job folder and the part
                // after it the form folder. For "AB-12" the path ends in 12/AB/<JobID>. A FormId
                // with no "-" throws here, and the exception propagates to the caller.
                String cJobNo = mServerJobObject.getString("FormId").split("-")[0].trim();
                String cFormNo = mServerJobObject.getString("FormId").split("-")[1].trim();

                FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + cFormNo + "/" + cJobNo + "/" + mServerJobObject.getString("JobID"));

                Thread.sleep(10);

                // Starts the download chain in the fixed order images, documents, sign-off. Each
                // stage's unzip callback starts the next non-empty stage, and the last one saves
                // the job. Only the first entry of each list is downloaded.
                if (mServerJobImagesObject.length() > 0) {
                    downloadJobZip(myJobOject, mServerJobImagesObject, Type.IMAGES);
                } else if (mServerJobDocumentsObject.length() > 0) {
                    downloadJobZip(myJobOject, mServerJobDocumentsObject, Type.DOC);
                } else if (mServerJobSignOffObject.length() > 0) {
                    downloadJobZip(myJobOject, mServerJobSignOffObject, Type.SIGNOFF);
                } else {
                    saveJobsToDevice(myJobOject);
                }

            } else {
                // Server returned no valid job, abort the task

                if (mServerJobObject.length() > 0) {
                    abortDownloadingTask(getString(mServerJobObject, "Message"), "Error in job no: " + myJobOject.JobNo + " \n" + response);
                } else {
                    abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor), "Error in job no: " + myJobOject.JobNo + " \n" + response);
                }

            }
        } else {

            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "Server response is null");

        }
    }

    /**
     * Downloads one zip from ExteriorPath + ".zip" into the temp path. It uses a fixed file name
     * per stage and a 30000 ms timeout for every stage. Errors from the download itself arrive
     * through the ErrorListener. The catch blocks below only see exceptions thrown while starting
     * it.
     */
    private void downloadJobZip(final MyJobs myJobOject, final JSONArray zipJobObject, final Type type) {
        try {
            String imagesPathToDownload = "";
            String imagesDirectoryToDownload = "";
            String zipFileName = "";

            int TIMEOUT_VALUE = 0;
            switch (type) {
                case IMAGES: {
                    imagesPathToDownload = DefaultValues.WEB_SERVER_PATH_FOLDER + zipJobObject.getJSONObject(0).getString("ExteriorPath") + ".zip";
                    imagesDirectoryToDownload = SdCardFilePaths.SD_CARD_TEMP_PATH;
                    zipFileName = "imagesZip";
                    TIMEOUT_VALUE = 30000;
                    break;
                }
                case DOC: {
                    imagesPathToDownload = DefaultValues.WEB_SERVER_PATH_FOLDER + zipJobObject.getJSONObject(0).getString("ExteriorPath") + ".zip";
                    imagesDirectoryToDownload = SdCardFilePaths.SD_CARD_TEMP_PATH;
                    zipFileName = "docsZip";
                    TIMEOUT_VALUE = 30000;
                    break;
                }
                case SIGNOFF: {
                    imagesPathToDownload = DefaultValues.WEB_SERVER_PATH_FOLDER + zipJobObject.getJSONObject(0).getString("ExteriorPath") + ".zip";
                    imagesDirectoryToDownload = SdCardFilePaths.SD_CARD_TEMP_PATH;
                    zipFileName = "signoffZip";
                    TIMEOUT_VALUE = 30000;
                    break;
                }
            }

            new HttpDownloadUtility(mContext).downloadFile(imagesPathToDownload, imagesDirectoryToDownload, zipFileName, TIMEOUT_VALUE, new OnDownloadComplete() {
                @Override
                public void onDownloadComplete() {
                    try {

                        // Records the zip name so it can be deleted from the server once all jobs
                        // finish. For an ExteriorPath of "a/b/c" this stores "c.zip". A failure
                        // here is only logged and does not stop the unzip.
                        String imagePath = zipJobObject.getJSONObject(0).getString("ExteriorPath");
                        downloadedJobsZipList.put(imagePath.substring(imagePath.lastIndexOf("/") + 1) + ".zip");

                    } catch (Throwable throwable) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:995 : " + ExceptionHandler.getExceptionString(throwable));
                        throwable.printStackTrace();
                    }

                    UnCompressFile unCompressFile = new UnCompressFile();
                    String pathToUnCompress = "";
                    String pathToUnCompressInto = "";

                    switch (type) {
                        case IMAGES: {
                            // These file names must match the zipFileName values passed to
                            // downloadFile above, or the unzip will not find the file.
                            pathToUnCompress = SdCardFilePaths.SD_CARD_TEMP_PATH + "imagesZip";
                            pathToUnCompressInto = SdCardFilePaths.FOLDER_PATH_TEMP_IMAGES;
                            break;
                        }
                        case DOC: {
                            pathToUnCompress = SdCardFilePaths.SD_CARD_TEMP_PATH + "docsZip";
                            pathToUnCompressInto = SdCardFilePaths.FOLDER_PATH_TEMP_DOCS;
                            break;
                        }
                        case SIGNOFF: {
                            pathToUnCompress = SdCardFilePaths.SD_CARD_TEMP_PATH + "signoffZip";
                            pathToUnCompressInto = SdCardFilePaths.FOLDER_PATH_TEMP_SIGNOFF;
                            break;
                        }
                    }

                    unCompressFile.unCompressFile(pathToUnCompress, pathToUnCompressInto, new UnCompressFile.OnFileUnCompressed() {
                        @Override
                        public void onSuccessfullyUnCompressed() {
                            // Continues the chain in the same order used in downloadJobs, skipping
                            // any stage whose list is empty. Sign-off is always the last stage
                            // before saving.
                            switch (type) {
                                case IMAGES: {
                                    Log.e("zip", "Images Successfully UnCompressed");
                                    if (mServerJobDocumentsObject.length() > 0) {
                                        downloadJobZip(myJobOject, mServerJobDocumentsObject, Type.DOC);
                                    } else if (mServerJobSignOffObject.length() > 0) {
                                        downloadJobZip(myJobOject, mServerJobSignOffObject, Type.SIGNOFF);
                                    } else {
                                        saveJobsToDevice(myJobOject);
                                    }
                                    break;
                                }
                                case DOC: {
                                    Log.e("zip", "Documents Successfully UnCompressed");
                                    if (mServerJobSignOffObject.length() > 0) {
                                        downloadJobZip(myJobOject, mServerJobSignOffObject, Type.SIGNOFF);
                                    } else {
                                        saveJobsToDevice(myJobOject);
                                    }
                                    break;
                                }
                                case SIGNOFF: {
                                    Log.e("zip", "Sign Off Successfully UnCompressed");
                                    saveJobsToDevice(myJobOject);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onErrorInUnCompressingFile(Throwable throwable) {
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1046 : " + ExceptionHandler.getExceptionString(throwable));
                            Log.e("zip", "UnSuccessfully Compress");
                            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(throwable), "Error in job no: " + myJobOject.JobNo + ". \n" + ExceptionHandler.getExceptionString(throwable));
                        }
                    });
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccurred(String toastDialogMessage, String logMessage) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1057 : " + logMessage);
                    abortDownloadingTask(toastDialogMessage, logMessage);
                }
            });
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1062 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1065 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1068 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
        } catch (Throwable th) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1071 : " + ExceptionHandler.getExceptionString(th));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(th), "Error in job no: " + myJobOject.JobNo + ". \n" + ExceptionHandler.getExceptionString(th));
        }
    }

    /**
     * Finishing order matters. The job list is filtered, job folders are moved to the root, and
     * then myjobs.txt is written from the filtered list. Server zips are deleted only if any were
     * downloaded, and the listener is notified last.
     */
    private void onRecursiveDownloadComplete() throws Throwable {

        // jobs download complete now write myjobs file.
        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.updating_jobs_please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), "", "updating_jobs", "12/15");

        ArrayList<MyJobs> myJobs = new ArrayList<MyJobs>();

        ArrayList<MyJobs> subMyJobsList = deleteExtraLocalJobsList(myJobTempArray);

        FileUtil.moveJobsToRoot(syncUserId);

        FileUtil.writeJsonFile(gson.toJson(subMyJobsList), SdCardFilePaths.getFolderPathOutput(syncUserId) + "myjobs.txt");

        // Cleared so the next run starts with no leftover extra local jobs.
        mExtraLocalJobsList = new ArrayList<>();

        if (downloadedJobsZipList.length() > 0)
            deleteZipFromServer();

        endDownloadJobs.endDownloadJobs();
    }

    /**
     * Ends a failed download. It clears the syncing preference, sets the error flag and dismisses
     * the progress dialog. The error dialog is shown only for a non-empty message.
     */
    private void abortDownloadingTask(String messageToShow, String errorMessage) {
        try {
            // Stack index 2 is the method that called abortDownloadingTask. Index 0 is
            // getStackTrace and index 1 is this method.
            DebugLog.log(Thread.currentThread().getStackTrace()[2], "userDialogMessage: " + messageToShow + " logMessage: " + errorMessage);
            SyncLogsHandler.writeSyncLogsToFile("Download Jobs: Error Occurred: " + messageToShow + "\n" + errorMessage + "\n\n");

            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
            isErrorOccureInDownloading = true;

            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);

            if (!messageToShow.equalsIgnoreCase("")) {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error), messageToShow);
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1111 : " + ExceptionHandler.getExceptionString(e));

            SyncLogsHandler.writeSyncLogsToFile("Download Jobs: Error Occurred: " + e.getLocalizedMessage() + "\n\n");
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            e.printStackTrace();

        } finally {
            // Runs even if the body above threw, so listeners always receive sync-completed and
            // the error log.
            BroadcastUtils.sendSyncCompletedBroadcast(mContext);
            BroadcastUtils.sendLogErrorBroadcast(mContext, errorMessage);
        }

    }

    private void saveJobsToDevice(MyJobs myJobs)
    {
        try
        {
            // Once any job has failed, later jobs are skipped completely, so they are not added to
            // myJobTempArray either.
            if (isErrorOccureInDownloading)
                return;
            JSONObject requiredJsonTakeFiveObject;
            // FormId is split on "-": the first part is the form type and the second is the job
            // number, both trimmed. For example, "CR - 1234" gives "CR" and "1234". If there is no
            // "-", index 1 throws, and the outer catch aborts the download.
            String SerFormId = (mServerJobObject.getString("FormId")).split("-")[0].trim();
            String SerJobNo = (mServerJobObject.getString("FormId")).split("-")[1].trim();
            String SerJobId = getString(mServerJobObject, "JobID").trim();
            // Each value is checked before any path is built, because each becomes one folder or
            // file name. JobID is checked untrimmed because the paths below use the untrimmed
            // value. A rejected value reaches the outer catch and aborts the download.
            checkPathSegment(SerFormId);
            checkPathSegment(SerJobNo);
            checkPathSegment(mServerJobObject.getString("JobID"));
            // Form types are matched ignoring case. An unknown type writes no file but is still
            // recorded below.
            if (SerFormId.equalsIgnoreCase("JS"))
            {
                JSONObject requiredJsonJSEAObject = getRequiredJsonJSEAObject(mServerJobObject, mServerJobImagesObject, mServerJobDocumentsObject, myJobs);
                // An empty object means nothing is written for this job and no audit trail is
                // added. The job is still recorded in myJobTempArray.
                if (requiredJsonJSEAObject.length() > 0)
                {
                    try
                    {
                        // The layout is <temp output>/<job no>/<form type>/<JobID>/<JobID>.txt.
                        // For example, job 1234, form CR and JobID 77 give
                        // ".../1234/CR/77/77.txt".
                        FileUtil.writeJsonFile(requiredJsonJSEAObject.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        // The audit trail is written only after the form file is written. A
                        // failure inside addAuditTrail is logged there and does not undo the form
                        // file.
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (JSONException e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1143 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("SS"))
            {
                // This branch has no local catch. A JSONException while building the path goes to
                // the outer catch and aborts the download.
                requiredJsonTakeFiveObject = getRequiredJsonTakeFiveObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (requiredJsonTakeFiveObject.length() > 0)
                {
                    FileUtil.writeJsonFile(requiredJsonTakeFiveObject.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                    addAuditTrail(SerJobNo, SerJobId);
                }
            }
            else if (SerFormId.equalsIgnoreCase("CR") || SerFormId.equalsIgnoreCase("PM") || SerFormId.equalsIgnoreCase("NM"))
            {
                JSONObject requiredJsonConditionReport = getRequiredJsonConditionReport(mServerJobObject, mServerJobImagesObject, mServerJobDocumentsObject, mServerJobSignOffObject, myJobs);
                if (requiredJsonConditionReport.length() > 0)
                {
                    try
                    {
                        FileUtil.writeJsonFile(requiredJsonConditionReport.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (JSONException e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1176 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("FI") || SerFormId.equalsIgnoreCase("RD") || SerFormId.equalsIgnoreCase("RR"))
            {
                JSONObject requiredJsonFinalInspection = getRequiredJsonFinalInspection(mServerJobObject, mServerJobImagesObject, mServerJobDocumentsObject, mServerJobSignOffObject, myJobs);
                if (requiredJsonFinalInspection.length() > 0)
                {
                    try
                    {
                        FileUtil.writeJsonFile(requiredJsonFinalInspection.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (JSONException e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1189 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("DC"))
            {
                DozerTrackCheck dozerTrackCheck = getRequiredJsonDozerObject(mServerJobObject, mServerJobImagesObject, myJobs);
                if (dozerTrackCheck != null)
                {
                    try
                    {
                        FileUtil.writeJsonFile(gson.toJson(dozerTrackCheck, DozerTrackCheck.class), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (Throwable e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1204 : "+ ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("PF"))
            {
                PDIFinalInspection pdiFinalInspection = getRequiredPdiFinalInspectionObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (pdiFinalInspection != null)
                {
                    try
                    {
                        FileUtil.writeJsonFile(gson.toJson(pdiFinalInspection, PDIFinalInspection.class), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + SerFormId + "/" + mServerJobObject.getString("JobID") + "/" + mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (Throwable e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1222 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("PR"))
            {
                ReceivingInspectionVM rivm = getRequiredReceivingInspectionObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (rivm != null)
                {
                    try
                    {
                        FileUtil.writeJsonFile(gson.toJson(rivm, ReceivingInspectionVM.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    }
                    catch (Throwable e)
                    {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1240 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            }
            else if (SerFormId.equalsIgnoreCase("PT")) {
                TransportBookingVM tbvm = getRequiredTransportBookingVMObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (tbvm != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(tbvm, TransportBookingVM.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1258 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }

            }
            else if (SerFormId.equalsIgnoreCase("MA")) {
                VPSViewModel vpsViewModel = getRequiredVPSVMObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (vpsViewModel != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(vpsViewModel, VPSViewModel.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1277 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }

            } else if (SerFormId.equalsIgnoreCase("JP")) {
                RJPViewModel rjpViewModel = getRequiredRJPVMObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (rjpViewModel != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(rjpViewModel, RJPViewModel.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1296 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            } else if (SerFormId.equalsIgnoreCase("MU")) {
                MUIViewModel muiViewModel = getRequiredMiningUndercarriageObject(mServerJobObject, mServerJobImagesObject, mServerJobSignOffObject, myJobs);
                if (muiViewModel != null) {
                    try {
                        FileUtil.writeJsonFile(gson.toJson(muiViewModel, MUIViewModel.class),
                                SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" +
                                        SerFormId + "/" + mServerJobObject.getString("JobID") + "/" +
                                        mServerJobObject.getString("JobID") + ".txt");
                        addAuditTrail(SerJobNo, SerJobId);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1315 : "+ ExceptionHandler.getExceptionString(e));
                        Log.d("TAG_DOWNLOAD_MY_JOB", "saveJobsToDevice: Exception: " + ExceptionHandler.getExceptionString(e));
                    }
                }
            }
            // Reached for every job that did not throw out to the outer catch, whether or not a
            // file was written.
            myJobTempArray.add(myJobs);
        }
        catch (Throwable e)
        {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1325 : "+ ExceptionHandler.getExceptionString(e));
            // Any uncaught failure for this job aborts the whole download. The message includes
            // the job number.
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), "Error in job no: " + myJobs.JobNo + ". \n" + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Throws for any value containing "/", "\" or NUL, or that trims to "." or "..", so the value
     * cannot leave its parent folder. An empty value passes this check.
     */
    private static void checkPathSegment(String segment)
    {
        if (segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0 || segment.indexOf('\0') >= 0
                || segment.trim().equals(".") || segment.trim().equals(".."))
        {
            throw new IllegalArgumentException("Invalid path segment: " + segment);
        }
    }

    /**
     * Rebuilds the audit trail file for one job number. All forms of that job share this file
     * under the temp output folder.
     */
    private void addAuditTrail(String SerJobNo, String SerJobId)
    {
        JSONArray auditTrail = new JSONArray();
        JSONArray auditTrailPrev = new JSONArray();


        try {
            // A trail already in the temp folder takes precedence. Otherwise the trail from the
            // output folder is used, and with neither the trail starts empty.
            if (new File(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + "audittrail.txt").exists()) {
                auditTrailPrev = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/", "audittrail.txt");
            } else if (new File(SdCardFilePaths.getFolderPathOutput(syncUserId) + SerJobNo + "/", "audittrail.txt").exists()) {
                auditTrailPrev = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId) + SerJobNo + "/", "audittrail.txt");
            }

            // Only entries marked New_Offline "true" are kept, and entries for the current JobID
            // are dropped. Entries marked "false" are always discarded, so the server list
            // appended below replaces them each time and repeated calls do not pile up duplicates.
            // For example, if the previous trail holds offline entries for JobID 77 and 78 plus
            // one server entry, a call for 77 keeps only the 78 entry.
            for (int i = 0; i < auditTrailPrev.length(); i++) {
                JSONObject auditTrailObj = auditTrailPrev.getJSONObject(i);


                if (getString(auditTrailObj, "New_Offline").equalsIgnoreCase("true")) {
                    if (!getString(auditTrailObj, "JobID").equalsIgnoreCase(SerJobId)) {
                        auditTrail.put(auditTrailObj);
                    }
                }
            }


            for (int i = 0; i < mServerAuditTrailObject.length(); i++) {
                JSONObject audTrailObjNew = new JSONObject();
                audTrailObjNew = mServerAuditTrailObject.getJSONObject(i);


                // Server entries whose FormId starts with WT, TI or MR are left out.
                if (!( getString(audTrailObjNew, "FormId").trim().startsWith("WT")
                        ||  getString(audTrailObjNew, "FormId").trim().startsWith("TI")
                        ||  getString(audTrailObjNew, "FormId").trim().startsWith("MR")))
                {  JSONObject jsonObjectAudit = new JSONObject();
                    jsonObjectAudit.put("FormId", getString(audTrailObjNew, "FormId").trim());
                    jsonObjectAudit.put("JobID", getString(audTrailObjNew, "JobID"));
                    jsonObjectAudit.put("Activity", getString(audTrailObjNew, "Activity"));
                    jsonObjectAudit.put("PrimaryName", getString(audTrailObjNew, "PrimaryName"));
                    jsonObjectAudit.put("CreatedDate", getString(audTrailObjNew, "CreatedDate"));
                    jsonObjectAudit.put("Comment", getString(audTrailObjNew, "Comment"));
                    jsonObjectAudit.put("SecondaryName", getString(audTrailObjNew, "SecondaryName"));
                    jsonObjectAudit.put("PrimaryUserID", getString(audTrailObjNew, "PrimaryUserID"));
                    jsonObjectAudit.put("SecondaryUserID", getString(audTrailObjNew, "SecondaryUserID"));
                    jsonObjectAudit.put("PrimaryUserMobileNo", getString(audTrailObjNew, "PrimaryUserMobileNo"));
                    jsonObjectAudit.put("SecondaryUserMobileNo", getString(audTrailObjNew, "SecondaryUserMobileNo"));
                    // Stored as the string "false" so the string comparison on New_Offline above
                    // can match it on the next call.
                    jsonObjectAudit.put("New_Offline", "false");
                    auditTrail.put(jsonObjectAudit);

                }

            }
            // The result always goes to the temp folder, even when the previous trail was read
            // from the output folder.
            FileUtil.writeJsonFile(auditTrail.toString(), SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + SerJobNo + "/" + "audittrail.txt");
        }
        catch (Throwable throwable)
        {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:1376 : "+ ExceptionHandler.getExceptionString(throwable));
            throwable.printStackTrace();
        }
    }

    public void setEndDownloadJobs(EndDownloadJobs endDownloadJobs)
    {
        this.endDownloadJobs = endDownloadJobs;
    }

    /**
     * Builds the take-five JSON payload for a job and copies the comment and signoff images
     * into the job's output folder.
     *
     * @param formObject          take5 form object
     * @param commentsArray       comment entries of the form
     * @param signOffArray        signoff entries of the form
     * @param myJobs              the job the form belongs to
     * @return the take-five object; on an error it holds the values put so far
     */
    private JSONObject getRequiredJsonTakeFiveObject(JSONObject formObject, JSONArray commentsArray, JSONArray signOffArray, MyJobs myJobs) {
        // The three arrays are filled by the loops below and put into the result only after each
        // loop ends, so a failure partway through a loop can leave a key out entirely.
        JSONObject objTakeFiv = new JSONObject();
        JSONArray TF_ControlCommunicate_Array = new JSONArray();
        JSONArray TF_Comments = new JSONArray();
        JSONArray TF_Sign_Off = new JSONArray();
        JSONObject objTF, objSign;
        JSONObject objTempImage;
        try {
            // Online Job Modified Date
            objTakeFiv.put("Online_ModifiedDate", myJobs.ModifiedDate);
            // TakeFive Form modified date
            objTakeFiv.put("TF_ModifiedDate", getString(formObject, "ModifiedDate"));
            objTakeFiv.put("TF_ModifiedBy", getString(formObject, "ModifiedBy"));
            // Equipment and model IDs come from the job, while their display names come from the
            // form, so the two can disagree if either side changes on its own.
            objTakeFiv.put("TF_EquipmentID", myJobs.EquipmentID);
            objTakeFiv.put("TF_Equipment", getString(formObject, "Equipment"));
            objTakeFiv.put("TF_ModelID", myJobs.ModelID);
            objTakeFiv.put("TF_Model", getString(formObject, "Model"));
            objTakeFiv.put("TF_ModelOther", myJobs.ModelOther);
            objTakeFiv.put("Subject", (myJobs.Subject));
            objTakeFiv.put("TF_SerialNo", getString(formObject, "SerialNo"));
            objTakeFiv.put("SMR", (myJobs.SMR));
            objTakeFiv.put("EngineSerialNo", myJobs.EngineSerialNo);
            objTakeFiv.put("TF_Customer_No", getString(formObject, "CustomerNo"));
            objTakeFiv.put("TF_Customer", getString(formObject, "Customer"));
            objTakeFiv.put("CustomerSite", getString(formObject, "CustomerSite"));
            objTakeFiv.put("FeedbackComments", getString(formObject, "FeedbackComments"));
            objTakeFiv.put("ContactName", (myJobs.ContactName));
            objTakeFiv.put("ContactNumber", (myJobs.ContactNumber));
            objTakeFiv.put("ContactEmail", (myJobs.ContactEmail));
            objTakeFiv.put("CustomerLocation", myJobs.CustomerLocation);
            objTakeFiv.put("ReportCompletedBy", myJobs.BranchTechnicians);
            objTakeFiv.put("JobID", getString(formObject, "JobID"));
            objTakeFiv.put("Form_Id", getString(formObject, "FormId"));
            objTakeFiv.put("JobListID", myJobs.JobListID);
            objTakeFiv.put("StatusID", myJobs.StatusID);
            objTakeFiv.put("StatusName", myJobs.StatusName);
            objTakeFiv.put("TF_ID", getString(formObject, "Id"));
            objTakeFiv.put("TF_CreatedDate", getString(formObject, "CreatedDate"));
            objTakeFiv.put("TF_CreatedBy", getString(formObject, "CreatedBy"));
            objTakeFiv.put("AdHocJobNo", myJobs.AdHocJobNo);
            objTakeFiv.put("TF_ServiceSupervisorID", myJobs.ServiceSupervisorID);
            objTakeFiv.put("TF_ServiceTechnicianID", myJobs.ServiceTechnicianID);
            objTakeFiv.put("ServiceType", myJobs.ServiceType);
            objTakeFiv.put("ServiceTypeID", myJobs.ServiceTypeID);
            objTakeFiv.put("TF_Branch", myJobs.Branch);
            objTakeFiv.put("TF_BranchID", myJobs.BranchID);
            objTakeFiv.put("IsWarrantyRequired", myJobs.IsWarrantyRequired);
            // Takes the part after the first hyphen of FormId, e.g. "ABC-12345" gives "12345". A
            // FormId without a hyphen throws here, the outer catch returns the object built so
            // far, and no comments, signoffs or later fields are added.
            objTakeFiv.put("TF_JobNumber", getString(formObject, "FormId").split("-")[1].trim());
            objTakeFiv.put("PINChassis", myJobs.PINChassis);
            objTakeFiv.put("TF_EmployeeName", getString(formObject, "EmployeeName"));
            objTakeFiv.put("AdditionalServiceTechnicianIDs", getString(formObject, "AdditionalServiceTechnicianIDs"));
            objTakeFiv.put("TF_Supervisor", getString(formObject, "Supervisor"));
            objTakeFiv.put("TF_Date", Common.convertDateToStandardFormat(getString(formObject, "Date")));
            objTakeFiv.put("TF_Time", getString(formObject, "Time"));
            objTakeFiv.put("TF_Task", getString(formObject, "Task"));


            // Output keys differ from form keys (ER_EyeWash is sent as TF_EyeWash_Val). Renaming
            // either side silently sends the wrong or an empty value, because nothing checks the
            // pairs.
            objTakeFiv.put("TF_EyeWash_Val", getString(formObject, "ER_EyeWash"));
            objTakeFiv.put("TF_FireBlanket_Val", getString(formObject, "ER_FireBlanket"));
            objTakeFiv.put("TF_FireExtinguisher_Val", getString(formObject, "ER_FireExtinguisher"));
            objTakeFiv.put("TF_FirstAidKit_Val", getString(formObject, "ER_FirstAidKit"));
            objTakeFiv.put("TF_HeightRescueKit_Val", getString(formObject, "ER_HeightRescueKit"));
            objTakeFiv.put("TF_HVRescueKit_Val", getString(formObject, "ER_HVRescueKit"));
            objTakeFiv.put("TF_Shower_Val", getString(formObject, "ER_Shower"));

            objTakeFiv.put("TF_Forklift_Val", getString(formObject, "PL_Forklift"));
            objTakeFiv.put("TF_RiggerDogman_Val", getString(formObject, "PL_RiggerDogman"));
            objTakeFiv.put("TF_ElevatedWorkPlatform_Val", getString(formObject, "PL_ElevatedWorkPlatform"));
            objTakeFiv.put("TF_OtherPERMITSLICENCES_Val", getString(formObject, "PL_Other"));
            objTakeFiv.put("TF_NotApplicablePERMITSLICENCES_Val", getString(formObject, "PL_NotApplicable"));

            objTakeFiv.put("TF_HazardousHotWork_Val", getString(formObject, "JSEA_HazardousHotWork"));
            objTakeFiv.put("TF_HighVoltage_Val", getString(formObject, "JSEA_HighVoltage"));
            objTakeFiv.put("TF_HighRiskLicenseExcludingForklifts_Val", getString(formObject, "JSEA_HighRiskLicense_ExcludingForklifts"));
            objTakeFiv.put("TF_LiveTesting_Val", getString(formObject, "JSEA_LiveTesting"));
            objTakeFiv.put("TF_WorkatHeightwithHarness_Val", getString(formObject, "JSEA_WorkatHeightwithHarness"));
            objTakeFiv.put("TF_OtherJSEA", getString(formObject, "JSEA_Other"));

            objTakeFiv.put("TF_M_PPE_Val_Boots", getString(formObject, "M_PPE_Boots"));
            objTakeFiv.put("TF_M_PPE_Val_Glasses", getString(formObject, "M_PPE_Glasses"));
            objTakeFiv.put("TF_M_PPE_Val_LongandLong", getString(formObject, "M_PPE_LongandLong"));
            objTakeFiv.put("TF_M_PPE_Val_HiVis", getString(formObject, "M_PPE_HiVis"));

            objTakeFiv.put("TF_A_PPE_Val_Gloves", getString(formObject, "A_PPE_Gloves"));
            objTakeFiv.put("TF_A_PPE_Val_Faceshield", getString(formObject, "A_PPE_FaceShield"));
            objTakeFiv.put("TF_A_PPE_Val_Goggles", getString(formObject, "A_PPE_Goggles"));
            objTakeFiv.put("TF_A_PPE_Val_Hearing", getString(formObject, "A_PPE_Hearing"));
            objTakeFiv.put("TF_A_PPE_Val_Helmet", getString(formObject, "A_PPE_Helmet"));
            objTakeFiv.put("TF_A_PPE_Val_Apron", getString(formObject, "A_PPE_Apron"));
            objTakeFiv.put("TF_A_PPE_Val_Dustmask", getString(formObject, "A_PPE_DustMask"));
            objTakeFiv.put("TF_A_PPE_Val_Respirator", getString(formObject, "A_PPE_Respirator"));
            objTakeFiv.put("TF_A_PPE_Val_Fullface", getString(formObject, "A_PPE_FullFace"));
            objTakeFiv.put("TF_A_PPE_Val_SCBA", getString(formObject, "A_PPE_SCBA"));
            objTakeFiv.put("TF_A_PPE_Val_Welding", getString(formObject, "A_PPE_Welding"));
            objTakeFiv.put("TF_OtherPPE", getString(formObject, "A_PPE_Others"));

            objTakeFiv.put("TF_A_PPE_Val_FallArrest", getString(formObject, "A_PPE_FallArrest"));
            objTakeFiv.put("TF_A_PPE_Val_SunProtection", getString(formObject, "A_PPE_SunProtection"));

            // The numbered c1..c8 keys are paired with the FR_ fields by position, so reordering
            // these lines changes which answer each number carries. The ASK YOURSELF block below,
            // c1..c10, follows the same rule.
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c1_yes_Val", getString(formObject, "FR_FitForWork"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c2_yes_Val", getString(formObject, "FR_IsolateSourcesEnergy"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c3_yes_Val", getString(formObject, "FR_UnderstandWorkScope"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c4_yes_Val", getString(formObject, "FR_DocumentedAndSafe"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c5_yes_Val", getString(formObject, "FR_RequiredSkills"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c6_yes_Val", getString(formObject, "FR_ToolsRightForJob"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c7_yes_Val", getString(formObject, "FR_SafeAccess"));
            objTakeFiv.put("TF_FUNDAMENTALREQUIREMENTS_c8_yes_Val", getString(formObject, "FR_CommunicatedToOthers"));


            // Apprentice
            if (getString(formObject, "IsApprentice").equalsIgnoreCase("true")) {
                // Tri-state: "true" in any case gives "1", "false" gives "0", and any other value,
                // including an empty one, gives "", so an unanswered question stays distinct from
                // "no". UnderstandTask and IsSupervisorReviewRequested below follow the same rule.
                objTakeFiv.put("IsApprentice", "1");
            } else if (getString(formObject, "IsApprentice").equalsIgnoreCase("false")) {
                objTakeFiv.put("IsApprentice", "0");
            } else {
                objTakeFiv.put("IsApprentice", "");
            }

            // UnderstandTask
            if (getString(formObject, "UnderstandTask").equalsIgnoreCase("true")) {
                objTakeFiv.put("UnderstandTask", "1");
            } else if (getString(formObject, "UnderstandTask").equalsIgnoreCase("false")) {
                objTakeFiv.put("UnderstandTask", "0");
            } else {
                objTakeFiv.put("UnderstandTask", "");
            }

            // IsSupervisorReviewRequested
            if (getString(formObject, "IsSupervisorReviewRequested").equalsIgnoreCase("true")) {
                objTakeFiv.put("IsSupervisorReviewRequested", "1");
            } else if (getString(formObject, "IsSupervisorReviewRequested").equalsIgnoreCase("false")) {
                objTakeFiv.put("IsSupervisorReviewRequested", "0");
            } else {
                objTakeFiv.put("IsSupervisorReviewRequested", "");
            }

            // IoE_LiveTestingPerformed
            objTakeFiv.put("IoE_LiveTestingPerformed", getString(formObject, "IoE_LiveTestingPerformed"));

            // IoE_StoredEnergyIsolationRequired
            objTakeFiv.put("IoE_StoredEnergyIsolationRequired", getString(formObject, "IoE_StoredEnergyIsolationRequired"));

            // CR_Tooling
            objTakeFiv.put("CR_Tooling", getString(formObject, "CR_Tooling"));

            // IoE_Comments
            objTakeFiv.put("IoE_Comments", getString(formObject, "IoE_Comments"));
            // FP_WorkAtHeight
            objTakeFiv.put("FP_WorkAtHeight", getString(formObject, "FP_WorkAtHeight"));
            // FP_SafeAccessToWorkArea
            objTakeFiv.put("FP_SafeAccessToWorkArea", getString(formObject, "FP_SafeAccessToWorkArea"));
            // FP_PointsofContactMaintained
            objTakeFiv.put("FP_PointsofContactMaintained", getString(formObject, "FP_PointsofContactMaintained"));
            // FP_WorkOnElevatedAreas
            objTakeFiv.put("FP_WorkOnElevatedAreas", getString(formObject, "FP_WorkOnElevatedAreas"));
            // FP_ItemFallFromHeight
            objTakeFiv.put("FP_ItemFallFromHeight", getString(formObject, "FP_ItemFallFromHeight"));
            // FP_FallPreventionSystem
            objTakeFiv.put("FP_FallPreventionSystem", getString(formObject, "FP_FallPreventionSystem"));
            // FP_Comments
            objTakeFiv.put("FP_Comments", getString(formObject, "FP_Comments"));

            // LL_LiftingShiftingLoads
            objTakeFiv.put("LL_LiftingShiftingLoads", getString(formObject, "LL_LiftingShiftingLoads"));
            // LL_LiftNonRoutine
            objTakeFiv.put("LL_LiftNonRoutine", getString(formObject, "LL_LiftNonRoutine"));
            // LL_Comments
            objTakeFiv.put("LL_Comments", getString(formObject, "LL_Comments"));

            // TL_UsingTools
            objTakeFiv.put("TL_UsingTools", getString(formObject, "TL_UsingTools"));
            // TL_Comments
            objTakeFiv.put("TL_Comments", getString(formObject, "TL_Comments"));

            // HS_ChemicalsUsed
            objTakeFiv.put("HS_ChemicalsUsed", getString(formObject, "HS_ChemicalsUsed"));
            // HS_Comments
            objTakeFiv.put("HS_Comments", getString(formObject, "HS_Comments"));

            // OH_Environmental
            objTakeFiv.put("OH_Environmental", getString(formObject, "OH_Environmental"));
            // OH_Noise
            objTakeFiv.put("OH_Noise", getString(formObject, "OH_Noise"));
            // OH_Physical
            objTakeFiv.put("OH_Physical", getString(formObject, "OH_Physical"));
            // OH_SlipTrip
            objTakeFiv.put("OH_SlipTrip", getString(formObject, "OH_SlipTrip"));
            // OH_Vehicles
            objTakeFiv.put("OH_Vehicles", getString(formObject, "OH_Vehicles"));
            // OH_Comments
            objTakeFiv.put("OH_Comments", getString(formObject, "OH_Comments"));

            // IoE_LiveTestingPerformed_Comment
            objTakeFiv.put("IoE_LiveTestingPerformed_Comment", getString(formObject, "IoE_LiveTestingPerformed_Comment"));

            // IoE_StoredEnergyIsolationRequired_Comment
            objTakeFiv.put("IoE_StoredEnergyIsolationRequired_Comment", getString(formObject, "IoE_StoredEnergyIsolationRequired_Comment"));

            // CR_Tooling_Comment
            objTakeFiv.put("CR_Tooling_Comment", getString(formObject, "CR_Tooling_Comment"));

            // FP_SafeAccessToWorkArea_Comment
            objTakeFiv.put("FP_SafeAccessToWorkArea_Comment", getString(formObject, "FP_SafeAccessToWorkArea_Comment"));
            // FP_PointsofContactMaintained_Comment
            objTakeFiv.put("FP_PointsofContactMaintained_Comment", getString(formObject, "FP_PointsofContactMaintained_Comment"));
            // FP_WorkOnElevatedAreas_Comment
            objTakeFiv.put("FP_WorkOnElevatedAreas_Comment", getString(formObject, "FP_WorkOnElevatedAreas_Comment"));
            // FP_WorkAtHeight_Comment
            objTakeFiv.put("FP_WorkAtHeight_Comment", getString(formObject, "FP_WorkAtHeight_Comment"));
            // FP_ItemFallFromHeight_Comment
            objTakeFiv.put("FP_ItemFallFromHeight_Comment", getString(formObject, "FP_ItemFallFromHeight_Comment"));
            // FP_FallPreventionSystem_Comment
            objTakeFiv.put("FP_FallPreventionSystem_Comment", getString(formObject, "FP_FallPreventionSystem_Comment"));

            // LL_LiftingShiftingLoads_Comment
            objTakeFiv.put("LL_LiftingShiftingLoads_Comment", getString(formObject, "LL_LiftingShiftingLoads_Comment"));
            // LL_LiftNonRoutine_Comment
            objTakeFiv.put("LL_LiftNonRoutine_Comment", getString(formObject, "LL_LiftNonRoutine_Comment"));

            // TL_UsingTools_Comment
            objTakeFiv.put("TL_UsingTools_Comment", getString(formObject, "TL_UsingTools_Comment"));

            // HS_ChemicalsUsed_Comment
            objTakeFiv.put("HS_ChemicalsUsed_Comment", getString(formObject, "HS_ChemicalsUsed_Comment"));

            // IoE_MachineIsolationRequired
            objTakeFiv.put("IoE_MachineIsolationRequired", getString(formObject, "IoE_MachineIsolationRequired"));

            // IoE_MachineIsolationRequired_Comment
            objTakeFiv.put("IoE_MachineIsolationRequired_Comment", getString(formObject, "IoE_MachineIsolationRequired_Comment"));

            // VerificationEmployeeList
            objTakeFiv.put("VerificationEmployeeList", getString(formObject, "VerifierName"));

            // TF_ASKYOURSELF_c1_yes_Val (AY_TaskPerformedSafely)
            objTakeFiv.put("TF_ASKYOURSELF_c1_yes_Val", getString(formObject, "AY_TaskPerformedSafely"));

            // TF_ASKYOURSELF_c2_yes_Val (AY_JSEACompleted)
            objTakeFiv.put("TF_ASKYOURSELF_c2_yes_Val", getString(formObject, "AY_JSEACompleted"));

            // TF_ASKYOURSELF_c3_yes_Val (AY_LicencesCurrent)
            objTakeFiv.put("TF_ASKYOURSELF_c3_yes_Val", getString(formObject, "AY_LicencesCurrent"));

            // TF_ASKYOURSELF_c4_yes_Val (AY_EyesOnTask)
            objTakeFiv.put("TF_ASKYOURSELF_c4_yes_Val", getString(formObject, "AY_EyesOnTask"));

            // TF_ASKYOURSELF_c5_yes_Val (AY_MindOnJob)
            objTakeFiv.put("TF_ASKYOURSELF_c5_yes_Val", getString(formObject, "AY_MindOnJob"));

            // TF_ASKYOURSELF_c6_yes_Val (AY_EmergencyEquipAccessible)
            objTakeFiv.put("TF_ASKYOURSELF_c6_yes_Val", getString(formObject, "AY_EmergencyEquipAccessible"));

            // TF_ASKYOURSELF_c7_yes_Val (AY_AllControlsInPlace)
            objTakeFiv.put("TF_ASKYOURSELF_c7_yes_Val", getString(formObject, "AY_AllControlsInPlace"));

            // TF_ASKYOURSELF_c8_yes_Val (AY_RiskLowAsPossible)
            objTakeFiv.put("TF_ASKYOURSELF_c8_yes_Val", getString(formObject, "AY_RiskLowAsPossible"));

            // TF_ASKYOURSELF_c9_yes_Val (AY_PrestartVehicleCheckCompleted)
            objTakeFiv.put("TF_ASKYOURSELF_c9_yes_Val", getString(formObject, "AY_PrestartVehicleCheckCompleted"));

            // TF_ASKYOURSELF_c10_yes_Val (AY_RemoteJourneyPlanCompleted)
            objTakeFiv.put("TF_ASKYOURSELF_c10_yes_Val", getString(formObject, "AY_RemoteJourneyPlanCompleted"));

            // TimeTaken
            objTakeFiv.put("TimeTaken", getString(formObject, "TimeTaken"));

            // SignoffComments
            objTakeFiv.put("SignoffComments", getString(formObject, "SignoffComments"));

            // OH_OtherHazards
            objTakeFiv.put("OH_OtherHazards", getString(formObject, "OH_OtherHazards"));

            // OH_OtherHazards_Comment
            objTakeFiv.put("OH_OtherHazards_Comment", getString(formObject, "OH_OtherHazards_Comment"));

            // OE_OperateEquipment
            objTakeFiv.put("OE_OperateEquipment", getString(formObject, "OE_OperateEquipment"));

            // OE_Comment
            objTakeFiv.put("OE_Comment", getString(formObject, "OE_Comment"));

            // CSA_ConfinedSpaceExclusion
            objTakeFiv.put("CSA_ConfinedSpaceExclusion", getString(formObject, "CSA_ConfinedSpaceExclusion"));

            // CSA_ConfinedSpaceExclusion_Comment
            objTakeFiv.put("CSA_ConfinedSpaceExclusion_Comment", getString(formObject, "CSA_ConfinedSpaceExclusion_Comment"));

            // CSA_Comment
            objTakeFiv.put("CSA_Comment", getString(formObject, "CSA_Comment"));

            // JSEA_CompletedOptions
            objTakeFiv.put("JSEA_CompletedOptions", getString(formObject, "JSEA_CompletedOptions"));

            // KomAssistCallStatus
            objTakeFiv.put("KomAssistCallStatus", getString(formObject, "KomAssistCallStatus"));

            // KomAssistCallComment
            objTakeFiv.put("KomAssistCallComment", getString(formObject, "KomAssistCallComment"));

            // VerificationMethod
            objTakeFiv.put("VerificationMethod", getString(formObject, "VerificationMethod"));

            // AmIFitForWork
            objTakeFiv.put("AmIFitForWork", getString(formObject, "AmIFitForWork"));

            // IsCustomerPreStart
            objTakeFiv.put("IsCustomerPreStart", getString(formObject, "IsCustomerPreStart"));

            // WorkLocationType
            objTakeFiv.put("WorkLocationType", getString(formObject, "WorkLocationType"));

            // TakeFivControlAndCommunicateArray
            JSONArray takeFive = new JSONArray();
            // getJSONArray throws when the key is missing or is not an array; that ends the whole
            // build in the outer catch, so TF_ControlCommunicate_Array, TF_Comments and
            // TF_Sign_Off are then all absent from the result.
            takeFive = formObject.getJSONArray("Take5_ControlandCommunicate");

            // ControlCommunicateArrayJSONObject; a failing entry is logged and skipped
            for (int itr1 = 0; itr1 < takeFive.length(); itr1++) {
                objTF = new JSONObject();
                try {
                    JSONObject arrJson = takeFive.getJSONObject(itr1);
                    objTF.put("cGroup", getString(arrJson, "TF_Group"));
                    objTF.put("cHazard", getString(arrJson, "HazardDetail"));
                    objTF.put("cControl", getString(arrJson, "Control"));
                    TF_ControlCommunicate_Array.put(objTF);
                } catch (Throwable t) {
                    // The fixed tag tells this catch apart from the other two in the sync log;
                    // keep the three tags distinct.
                    String sysOut1 = "Exception at line DownloadJobAsyncTask:1919 : "
                            + ExceptionHandler.getExceptionString(t);
                    SyncLogsHandler.writeSyncLogsToFile(sysOut1);
                    t.printStackTrace();
                }
            }
            // Added even when empty, so the key is present whenever the control array was read.
            objTakeFiv.put("TF_ControlCommunicate_Array", TF_ControlCommunicate_Array);

            // Comments; a failing entry aborts the whole build
            String jobNumber = getString(formObject, "FormId").split("-")[1].trim();
            String companyCode = getString(formObject, "FormId").split("-")[0].trim();
            // This loop has no inner catch, unlike the other two: one bad comment entry aborts the
            // build and leaves TF_Comments and TF_Sign_Off unset, while image files already copied
            // for earlier entries stay on disk.
            for (int itr2 = 0; itr2 < commentsArray.length(); itr2++) {
                objTempImage = new JSONObject();
                // getJSONObject throws for a non-object entry and, with no inner catch, aborts the
                // build.
                JSONObject arrJsonComment = commentsArray.getJSONObject(itr2);
                objTempImage.put("FormId", getString(formObject, "FormId"));
                objTempImage.put("JobID", getString(arrJsonComment, "JobID"));
                objTempImage.put("Comment", getString(arrJsonComment, "Comment"));

                String ImageName;
                // Comments without a QuestionID share the "TF_Comment_" prefix; the loop index
                // keeps their names apart, e.g. entry 1 becomes "TF_Comment_1.png" and a
                // QuestionID of "Q7" at index 3 becomes "Q7_Image_3.png".
                if (getString(arrJsonComment, "QuestionID").isEmpty()) {
                    ImageName = "TF_Comment_";
                } else {
                    ImageName = getString(arrJsonComment, "QuestionID") + "_Image_";
                }
                // Only the file name after the last "/" of Path is kept and looked up under
                // tempImages/. A Path with no "/" gives lastIndexOf of -1, so the whole string is
                // used as the name.
                String path = (SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(arrJsonComment, "Path").substring(getString(arrJsonComment, "Path").lastIndexOf("/") + 1));
                // Reads JobID from the comment entry with getString, which throws when the key is
                // missing, and that aborts the whole build.
                String newPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                        + jobNumber + "/" + companyCode + "/" + arrJsonComment.getString("JobID") + "/Images/Comments/" + ImageName + itr2);
                // When the source image is absent, the entry is still added with an empty
                // ImageName and nothing is copied, so the comment text is not lost.
                if (FileUtil.isFileExist(path) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                        + jobNumber + "/" + companyCode + "/" + formObject.getString("JobID"), newPath)) {
                    objTempImage.put("ImageName", ImageName + itr2 + ".png");
                    FileUtil.copyFile(path, newPath);
                } else {
                    objTempImage.put("ImageName", "");
                }
                // Image is always sent empty; the picture travels only as the copied file named by
                // ImageName.
                objTempImage.put("Image", "");
                objTempImage.put("CommentsID", getString(arrJsonComment, "CommentsID"));
                objTempImage.put("QuestionID", getString(arrJsonComment, "QuestionID"));
                TF_Comments.put(objTempImage);
            }
            objTakeFiv.put("TF_Comments", TF_Comments);

            //Signoff; a failing entry is logged and skipped
            JSONArray signOffsSrcImgPth = new JSONArray();
            // Unlike the comment loop, a bad signoff entry is only logged and skipped. Thumbnail
            // names use the loop index, so a skipped entry leaves a gap: if entry 1 fails, the
            // names are SignatureThumbnail_0 and SignatureThumbnail_2.
            for (int itr3 = 0; itr3 < signOffArray.length(); itr3++) {
                objSign = new JSONObject();
                try {
                    JSONObject arrJsonComment = signOffArray.getJSONObject(itr3);
                    String signatureThumbnailName = "SignatureThumbnail_" + itr3;
                    JSONObject jsonResultObj = new JSONObject();
                    jsonResultObj.put("Name", getString(arrJsonComment, "Name"));
                    jsonResultObj.put("Position", getString(arrJsonComment, "Position"));
                    jsonResultObj.put("Employer", getString(arrJsonComment, "Employer"));
                    jsonResultObj.put("Signoff_Type", getString(arrJsonComment, "Signoff_Type"));
                    jsonResultObj.put("Date", Common.convertDateToStandardFormat(getString(arrJsonComment, "Date")));

                    // Signature files are looked up by bare file name under tempSignoff/, in the
                    // same way comment images are looked up under tempImages/.
                    String path = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(arrJsonComment, "Path").substring(getString(arrJsonComment, "Path").lastIndexOf("/") + 1);
                    // The signature folder uses the form's JobID, not the entry's, so all signoffs
                    // of one form land in one Images/Signatures folder. A missing FormId hyphen or
                    // JobID throws here and only this entry is skipped.
                    String newPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + formObject.getString("FormId").split("-")[1].trim() + "/" + formObject.getString("FormId").split("-")[0].trim() + "/" + formObject
                            .getString("JobID")
                            + "/Images/Signatures/" + signatureThumbnailName);
                    // A missing signature file still yields a signoff entry with an empty
                    // Signature name, so names and positions are kept.
                    if (FileUtil.isFileExist(path)) {
                        jsonResultObj.put("Signature", signatureThumbnailName + ".png");
                        FileUtil.copyFile(path, newPath);
                    } else {
                        jsonResultObj.put("Signature", "");
                    }
                    TF_Sign_Off.put(jsonResultObj);
                } catch (Throwable t) {
                    String sysOut1 = "Exception at line DownloadJobAsyncTask:1999 : "
                            + ExceptionHandler.getExceptionString(t);
                    SyncLogsHandler.writeSyncLogsToFile(sysOut1);
                    t.printStackTrace();
                }
            }
            objTakeFiv.put("TF_Sign_Off", TF_Sign_Off);
        } catch (Throwable t) {
            String sysOut1 = "Exception at line DownloadJobAsyncTask:2009 : "
                    + ExceptionHandler.getExceptionString(t);
            SyncLogsHandler.writeSyncLogsToFile(sysOut1);
            t.printStackTrace();
        }
        return objTakeFiv;
    }

    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private JSONObject getRequiredJsonJSEAObject(JSONObject jseaObj_JSONObj,JSONArray JSEA_Signoffs_Data_ListJsonObject,JSONArray JSEA_DocPathJsonObject, MyJobs myJobs) {

        JSONObject jseaObject_Output = new JSONObject();

        JSONArray JSEA_Items_RiskScore = new JSONArray(),
                JSEA_DocPath = new JSONArray(), JSEA_Items_Sign_Data = new JSONArray();

        try {

            jseaObject_Output.put("Online_ModifiedDate", myJobs.ModifiedDate);
            jseaObject_Output.put("JS_ModifiedDate", getString(jseaObj_JSONObj,"ModifiedDate"));
            jseaObject_Output.put("JS_ModifiedBy", getString(jseaObj_JSONObj,"ModifiedBy"));

            jseaObject_Output.put("JS_EquipmentID", myJobs.EquipmentID);
            jseaObject_Output.put("JS_Equipment", getString(jseaObj_JSONObj,"Equipment"));
            jseaObject_Output.put("JS_ModelID", myJobs.ModelID);
            jseaObject_Output.put("JS_Model", getString(jseaObj_JSONObj,"Model"));

            jseaObject_Output.put("JS_ModelOther", myJobs.ModelOther);
            jseaObject_Output.put("Subject", myJobs.Subject);
            jseaObject_Output.put("JS_SerialNo", getString(jseaObj_JSONObj,"SerialNo"));
            jseaObject_Output.put("SMR", myJobs.SMR);
            jseaObject_Output.put("EngineSerialNo", myJobs.EngineSerialNo);
            jseaObject_Output.put("JS_Customer_No", getString(jseaObj_JSONObj,"CustomerNo"));
            jseaObject_Output.put("JS_Customer", getString(jseaObj_JSONObj,"Customer"));

            jseaObject_Output.put("ContactName", myJobs.ContactName);
            jseaObject_Output.put("ContactNumber", myJobs.ContactNumber);
            jseaObject_Output.put("ContactEmail", myJobs.ContactEmail);
            jseaObject_Output.put("CustomerLocation", myJobs.CustomerLocation);
            jseaObject_Output.put("ReportCompletedBy", myJobs.BranchTechnicians);
            jseaObject_Output.put("JobID", getString(jseaObj_JSONObj,"JobID"));

            jseaObject_Output.put("JobListID", myJobs.JobListID);
            jseaObject_Output.put("Form_Id", getString(jseaObj_JSONObj,"FormId").trim());
            jseaObject_Output.put("StatusID", myJobs.StatusID);
            jseaObject_Output.put("StatusName", myJobs.StatusName);

            jseaObject_Output.put("JS_ID", getString(jseaObj_JSONObj,"Id"));
            jseaObject_Output.put("JS_CreatedDate", getString(jseaObj_JSONObj,"CreatedDate"));
            jseaObject_Output.put("JS_CreatedBy", getString(jseaObj_JSONObj,"CreatedBy"));

            jseaObject_Output.put("JS_ServiceSupervisorID", myJobs.ServiceSupervisorID);
            jseaObject_Output.put("JS_ServiceTechnicianID", myJobs.ServiceTechnicianID);
            jseaObject_Output.put("ServiceType", myJobs.ServiceType);

            jseaObject_Output.put("ServiceTypeID", myJobs.ServiceTypeID);
            jseaObject_Output.put("JS_Branch", myJobs.Branch);
            jseaObject_Output.put("JS_BranchID", myJobs.BranchID);
            jseaObject_Output.put("IsWarrantyRequired", myJobs.IsWarrantyRequired);
            jseaObject_Output.put("JS_EmployeeName", myJobs.Technician);
            jseaObject_Output.put("JS_Supervisor", myJobs.Supervisor);

            jseaObject_Output.put("Take5JSEARequired_ID", getString(jseaObj_JSONObj,"Take5ID"));
            jseaObject_Output.put("JS_JobDescription", getString(jseaObj_JSONObj,"JobDescription"));
            jseaObject_Output.put("JS_JobNumber", getString(jseaObj_JSONObj,"FormId").split("-")[1].trim());
            jseaObject_Output.put("JS_Location", getString(jseaObj_JSONObj,"Location"));
            jseaObject_Output.put("JS_InitiatedBy", getString(jseaObj_JSONObj,"InitiatedBy"));
            jseaObject_Output.put("JS_I_Position", getString(jseaObj_JSONObj,"InitiatedBy_Position"));
            jseaObject_Output.put("JS_ReviewedBy", getString(jseaObj_JSONObj,"ReviewedBy"));
            jseaObject_Output.put("JS_R_Position", getString(jseaObj_JSONObj,"ReviewedBy_Position"));
            jseaObject_Output.put("JS_Date", Common.convertDateToStandardFormat(getString(jseaObj_JSONObj,"Date")));

            jseaObject_Output.put("JS_ValidPeriod_Hours", getString(jseaObj_JSONObj,"ValidPeriod_Hrs"));
            jseaObject_Output.put("JS_ValidPeriod_Date_From", Common.convertDateToStandardFormat(getString(jseaObj_JSONObj,"ValidPeriod_Start")));
            jseaObject_Output.put("JS_ValidPeriod_Date_To", Common.convertDateToStandardFormat(getString(jseaObj_JSONObj,"ValidPeriod_End")));


            jseaObject_Output.put("JS_PERMITSc1_Val", getString(jseaObj_JSONObj,"P_Workatheight"));
            jseaObject_Output.put("JS_PERMITSc2_Val", getString(jseaObj_JSONObj,"P_Hotwork"));
            jseaObject_Output.put("JS_PERMITSc3_Val", getString(jseaObj_JSONObj,"P_Confinedspace"));
            jseaObject_Output.put("JS_PERMITSc4_Val", getString(jseaObj_JSONObj,"P_ATCW"));
            jseaObject_Output.put("JS_PERMITSc5_Val", getString(jseaObj_JSONObj,"P_PTW"));

            jseaObject_Output.put("JS_LICENSESc1_Val", getString(jseaObj_JSONObj,"L_MobilePlant_MovetoTest"));
            jseaObject_Output.put("JS_LICENSESc2_Val", getString(jseaObj_JSONObj,"L_Dogman"));
            jseaObject_Output.put("JS_LICENSESc3_Val", getString(jseaObj_JSONObj,"L_Rigger"));
            jseaObject_Output.put("JS_LICENSESc4_Val", getString(jseaObj_JSONObj,"L_Highrisk"));
            jseaObject_Output.put("JS_LICENSES_Other", getString(jseaObj_JSONObj,"L_Other"));

            jseaObject_Output.put("JS_M_PPE_Val_Boots", getString(jseaObj_JSONObj,"M_PPE_Boots"));
            jseaObject_Output.put("JS_M_PPE_Val_Glasses", getString(jseaObj_JSONObj,"M_PPE_Glasses"));
            jseaObject_Output.put("JS_M_PPE_Val_LongandLong", getString(jseaObj_JSONObj,"M_PPE_LongandLong"));
            jseaObject_Output.put("JS_M_PPE_Val_HiVis", getString(jseaObj_JSONObj,"M_PPE_HiVis"));

            jseaObject_Output.put("JS_A_PPE_Val_Gloves", getString(jseaObj_JSONObj,"A_PPE_Gloves"));
            jseaObject_Output.put("JS_A_PPE_Val_FaceShield", getString(jseaObj_JSONObj,"A_PPE_FaceShield"));
            jseaObject_Output.put("JS_A_PPE_Val_Hanging", getString(jseaObj_JSONObj,"A_PPE_Hanging"));
            jseaObject_Output.put("JS_A_PPE_Val_Hearing", getString(jseaObj_JSONObj,"A_PPE_Hearing"));
            jseaObject_Output.put("JS_A_PPE_Val_Helmet", getString(jseaObj_JSONObj,"A_PPE_Helmet"));
            jseaObject_Output.put("JS_A_PPE_Val_Apron", getString(jseaObj_JSONObj,"A_PPE_Apron"));
            jseaObject_Output.put("JS_A_PPE_Val_Dustmask", getString(jseaObj_JSONObj,"A_PPE_DustMask"));
            jseaObject_Output.put("JS_A_PPE_Val_Respirator", getString(jseaObj_JSONObj,"A_PPE_Respirator"));
            jseaObject_Output.put("JS_A_PPE_Val_Fullface", getString(jseaObj_JSONObj,"A_PPE_FullFace"));
            jseaObject_Output.put("JS_A_PPE_Val_SCBA", getString(jseaObj_JSONObj,"A_PPE_SCBA"));
            jseaObject_Output.put("JS_A_PPE_Val_Welding", getString(jseaObj_JSONObj,"A_PPE_Welding"));
            jseaObject_Output.put("JS_A_PPE_Val_SunProtection", getString(jseaObj_JSONObj,"A_PPE_SunProtection"));

            jseaObject_Output.put("JS_A_PPE_Other", getString(jseaObj_JSONObj,"A_PPE_Others"));
            jseaObject_Output.put("JS_PersonalQualifications", getString(jseaObj_JSONObj,"PersonalQualifications"));

            JSONArray jSEA_Items_Arr_JsonArray = new JSONArray();

            jSEA_Items_Arr_JsonArray =jseaObj_JSONObj.getJSONArray("JSEA_Items");

            for (int i = 0; i < jSEA_Items_Arr_JsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jSEA_Items_Arr_JsonArray.getJSONObject(i);
                    JSONObject jsea_items_riskscore = new JSONObject();

                    jsea_items_riskscore.put("JobRequirements", getString(jsonObject, "JobRequirements"));
                    jsea_items_riskscore.put("Hazards", getString(jsonObject,"Hazards"));
                    jsea_items_riskscore.put("RiskScore_L", getString(jsonObject,"RiskScoreL"));
                    jsea_items_riskscore.put("RiskScore_C", getString(jsonObject,"RiskScoreC"));
                    jsea_items_riskscore.put("RiskScore_RR", getString(jsonObject,"RiskScoreRR"));

                    jsea_items_riskscore.put("SafeWorkMethod", getString(jsonObject,"SafeWorkMethod"));

                    String control_type = "";

                    if (getString(jsonObject,"CT_Elimination").trim().equalsIgnoreCase("true")) {
                        control_type += "Elimination";
                    }
                    if (getString(jsonObject,"CT_Substitute").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Substitute";
                    }
                    if (getString(jsonObject,"CT_Isolate").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Isolate";
                    }
                    if (getString(jsonObject,"CT_Engineering").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Engineering";
                    }
                    if (getString(jsonObject,"CT_Administration").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "Administration";
                    }
                    if (getString(jsonObject,"CT_PPE").trim().equalsIgnoreCase("true")) {
                        if (control_type.length() > 0) control_type += ", ";
                        control_type += "PPE";
                    }
                    jsea_items_riskscore.put("ControlType", control_type);

                    jsea_items_riskscore.put("ResidualRisk_L", getString(jsonObject,"ResidualRiskL"));
                    jsea_items_riskscore.put("ResidualRisk_C", getString(jsonObject,"ResidualRiskC"));
                    jsea_items_riskscore.put("ResidualRisk_RR", getString(jsonObject,"ResidualRiskRR"));

                    JSEA_Items_RiskScore.put(jsea_items_riskscore);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2162 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            //JSEA Signoff
            JSONArray jSEA_Signoffs_Data_List_JsonArr = new JSONArray();
            jSEA_Signoffs_Data_List_JsonArr = JSEA_Signoffs_Data_ListJsonObject;

            for (int i = 0; i < jSEA_Signoffs_Data_List_JsonArr.length(); i++) {
                JSONObject jSEA_Signoffs_Data_List_obj = new JSONObject();
                try {
                    jSEA_Signoffs_Data_List_obj = jSEA_Signoffs_Data_List_JsonArr.getJSONObject(i);
                    JSONObject signDataJsonObject = new JSONObject();

                    signDataJsonObject.put("Name", getString(jSEA_Signoffs_Data_List_obj, "Name"));
                    signDataJsonObject.put("Position", getString(jSEA_Signoffs_Data_List_obj, "Position"));
                    signDataJsonObject.put("Employer", getString(jSEA_Signoffs_Data_List_obj, "Employer"));
                    signDataJsonObject.put("Date", Common.convertDateToStandardFormat(getString(jSEA_Signoffs_Data_List_obj, "Date")));
                    String signatureName = "";
                    String actual_Input_Path = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jSEA_Signoffs_Data_List_obj, "Path").substring(getString(jSEA_Signoffs_Data_List_obj, "Path").lastIndexOf("/") + 1);
                    String actual_outputPath = "";
                    actual_outputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + jseaObj_JSONObj.getString("FormId").split("-")[1].trim() + "/"
                            + jseaObj_JSONObj.getString("FormId").split("-")[0].trim() + "/"
                            + jseaObj_JSONObj.getString("JobID") + "/images/JSEASignThumbnail_" + i;
                    if (FileUtil.isFileExist(actual_Input_Path)) {
                        signatureName = "JSEASignThumbnail_" + i + ".png";
                        signDataJsonObject.put("Signature", signatureName);
                        FileUtil.copyFile(actual_Input_Path, actual_outputPath);
                    } else {
                        signDataJsonObject.put("Signature", "");
                    }

                    JSEA_Items_Sign_Data.put(signDataJsonObject);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2191 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            //JSEA Referenced Docs
            JSONArray JSEA_DocPath_List_JsonArr = new JSONArray();
            JSEA_DocPath_List_JsonArr = JSEA_DocPathJsonObject;
            String RequiredFormat_JSEA_Doc = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                    + jseaObj_JSONObj.getString("FormId").split("-")[1].trim() + "/"
                    + jseaObj_JSONObj.getString("FormId").split("-")[0].trim() + "/"
                    + jseaObj_JSONObj.getString("JobID") + "/doc/";
            FileUtil.createDirectoriesInSDCard(RequiredFormat_JSEA_Doc);

            for (int i = 0; i < JSEA_DocPath_List_JsonArr.length(); i++) {
                JSONObject jSEA_DocPath_List_obj = new JSONObject();
                try {
                    jSEA_DocPath_List_obj = JSEA_DocPath_List_JsonArr.getJSONObject(i);
                    JSONObject path_Item_JSONObject = new JSONObject();

                    String fileName = getString(jSEA_DocPath_List_obj, "Name");
                    String actual_Input_Path = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempDocs/" + getString(jSEA_DocPath_List_obj, "Path").substring(getString(jSEA_DocPath_List_obj, "Path").lastIndexOf("/") + 1);
                    String actual_outputPath = RequiredFormat_JSEA_Doc + fileName;

                    path_Item_JSONObject.put("fileName", fileName);

                    try {
                        path_Item_JSONObject.put("fileType", fileName.split("\\.")[1]);
                    } catch (Throwable ex) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2213 : " + ExceptionHandler.getExceptionString(ex));
                        path_Item_JSONObject.put("fileType", "");
                    }

                    try {
                        if (!isInsideDirectory(RequiredFormat_JSEA_Doc, actual_outputPath)) {
                            throw new IOException("Invalid document name: " + fileName);
                        }
                        FileUtil.copyFile(actual_Input_Path, actual_outputPath);
                        JSEA_DocPath.put(path_Item_JSONObject);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2220 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2220 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            jseaObject_Output.put("JS_Risk_Score", JSEA_Items_RiskScore);
            jseaObject_Output.put("JS_Referenced_Docs", JSEA_DocPath);
            jseaObject_Output.put("JS_Sign_Off", JSEA_Items_Sign_Data);

            File myDirectory = new File(SdCardFilePaths.SD_CARD_PATH + "temp");
            FileUtil.deleteRecursive(myDirectory);

        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2230 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return jseaObject_Output;
    }

    private JSONObject getRequiredJsonConditionReport(JSONObject conditionReport, JSONArray allCommentImages, JSONArray allReferencedDocuments, JSONArray allSignOffs, MyJobs job) {
        String commentsId;
        JSONObject resultFinalJson = new JSONObject();

        try {
            resultFinalJson.put("Online_ModifiedDate", job.ModifiedDate);
            resultFinalJson.put("ModifiedDate", getString(conditionReport, "ModifiedDate"));
            resultFinalJson.put("ModifiedBy", getString(conditionReport, "ModifiedBy"));

            resultFinalJson.put("EquipmentID", job.EquipmentID);
            resultFinalJson.put("Equipment", getString(conditionReport, "Equipment"));
            resultFinalJson.put("ModelID", job.ModelID);
            resultFinalJson.put("Model", getString(conditionReport, "Model"));
            resultFinalJson.put("ModelOther", job.ModelOther);
            resultFinalJson.put("Subject", getString(conditionReport, "Subject"));
            resultFinalJson.put("SerialNo", getString(conditionReport, "SerialNo"));

            resultFinalJson.put("SMR", getString(conditionReport, "SMR"));
            resultFinalJson.put("EngineSerialNo", getString(conditionReport, "EngineSerialNo"));
            resultFinalJson.put("CustomerNo", getString(conditionReport, "CustomerNo"));
            resultFinalJson.put("CustomerName", getString(conditionReport, "CustomerName"));
            resultFinalJson.put("ContactName", getString(conditionReport, "ContactName"));

            resultFinalJson.put("ContactNo", getString(conditionReport, "ContactNo"));
            resultFinalJson.put("ContactEmail", getString(conditionReport, "ContactEmail"));
            resultFinalJson.put("MachineLocation", getString(conditionReport, "MachineLocation"));
            resultFinalJson.put("Report_Completed_By", getString(conditionReport, "Report_Completed_By"));
            resultFinalJson.put("JobID", getString(conditionReport, "JobID"));

            resultFinalJson.put("JobListID", job.JobListID);
            resultFinalJson.put("JobNo", getString(conditionReport, "FormId").split("-")[1].trim());
            resultFinalJson.put("FormId", getString(conditionReport, "FormId").trim());

            resultFinalJson.put("CR_ID", getString(conditionReport, "Id"));
            resultFinalJson.put("ShortName", job.ShortName);
            resultFinalJson.put("StatusID", job.StatusID);
            resultFinalJson.put("StatusName", job.StatusName);
            resultFinalJson.put("ServiceSupervisorID", job.ServiceSupervisorID);
            resultFinalJson.put("ServiceTechnicianID", job.ServiceTechnicianID);
            resultFinalJson.put("ServiceTechnician", job.Technician);
            resultFinalJson.put("ServiceSupervisor", job.Supervisor);
            resultFinalJson.put("Branch", job.Branch);
            resultFinalJson.put("BranchID", job.BranchID);
            resultFinalJson.put("ServiceType", job.ServiceType);
            resultFinalJson.put("ServiceTypeID", job.ServiceTypeID);
            resultFinalJson.put("IsConditionReportRequired", job.IsConditionReportRequired);
            resultFinalJson.put("Date", Common.convertDateToStandardFormat(getString(conditionReport, "Date")));
            resultFinalJson.put("CSSR", getString(conditionReport, "CSSR"));
            resultFinalJson.put("CSSRID", getString(conditionReport, "CSSRID"));
            resultFinalJson.put("CR_SecondarySupervisor", getString(conditionReport, "CR_SecondarySupervisor"));
            resultFinalJson.put("CR_SecondarySupervisorID", getString(conditionReport, "CR_SecondarySupervisorID"));
            resultFinalJson.put("CreatedDate", getString(conditionReport, "CreatedDate"));
            resultFinalJson.put("CreatedBy", getString(conditionReport, "CreatedBy"));

            resultFinalJson.put("RentalReturn", getString(conditionReport, "RentalReturn"));
            resultFinalJson.put("OVReportRequired", getString(conditionReport, "OVReportRequired"));
            resultFinalJson.put("ComponentReportComment", getString(conditionReport, "ComponentReportComment"));
            resultFinalJson.put("EstimateValue", getString(conditionReport, "EstimateValue"));
            resultFinalJson.put("FinalEstimate", getString(conditionReport, "FinalEstimate"));
            resultFinalJson.put("EstimateCompletedBy", getString(conditionReport, "EstimateCompletedBy"));
            resultFinalJson.put("EstimateCompletedByID", getString(conditionReport, "EstimateCompletedByID"));
            resultFinalJson.put("Decision", getString(conditionReport, "Decision"));
            resultFinalJson.put("DecisionID", getString(conditionReport, "DecisionID"));
            resultFinalJson.put("DatePromised", Common.convertDateToStandardFormat(getString(conditionReport, "DatePromised")));
            resultFinalJson.put("DatePlanned", Common.convertDateToStandardFormat(getString(conditionReport, "DatePlanned")));
            resultFinalJson.put("QuoteValue", getString(conditionReport, "QuoteValue"));
            resultFinalJson.put("QuoteNumber", getString(conditionReport, "QuoteNumber"));
            resultFinalJson.put("isKMCUser", getString(conditionReport, "isKMCUser"));
            resultFinalJson.put("IsDefectReport", getString(conditionReport, "IsDefectReport"));
            resultFinalJson.put("isSentToRental_FromSup", getString(conditionReport, "isSentToRental_FromSup"));

            //for implementing true to 1 and false to 0
            String estimateCompeted = getString(conditionReport, "EstimateCompleted");
            if (estimateCompeted.equalsIgnoreCase("true")) {
                resultFinalJson.put("EstimateCompleted", "1");
            } else if (estimateCompeted.equalsIgnoreCase("false")) {
                resultFinalJson.put("EstimateCompleted", "0");
            } else {
                resultFinalJson.put("EstimateCompleted", "");
            }


            //for implementing true to 1 and false to 0
            String estimationReportExplained = getString(conditionReport, "EstimationReportExplained");

            if (estimationReportExplained.equalsIgnoreCase("true")) {
                resultFinalJson.put("EstimationReportExplained", "1");
            } else if (estimationReportExplained.equalsIgnoreCase("false")) {
                resultFinalJson.put("EstimationReportExplained", "0");
            } else {
                resultFinalJson.put("EstimationReportExplained", "");
            }

            //for implementing true to 1 and false to 0
            String handRailsFitted = getString(conditionReport, "HandRailsFitted");

            if (handRailsFitted.equalsIgnoreCase("true")) {
                resultFinalJson.put("HandRailsFitted", "1");
            } else if (handRailsFitted.equalsIgnoreCase("false")) {
                resultFinalJson.put("HandRailsFitted", "0");
            } else {
                resultFinalJson.put("HandRailsFitted", "");
            }


            JSONObject jsonFixOptions = new JSONObject(JSValues.MACHINE_FIXED_ON_FIRST_VISIT_OPTIONS);
            resultFinalJson.put("Is_Machine_Fixed_On_First_Visit", getString(conditionReport, "Is_Machine_Fixed_On_First_Visit"));
            String option = getString(conditionReport, "Machine_Fixed_On_First_Visit_Option");
            resultFinalJson.put("Machine_Fixed_On_First_Visit_Option", option);
            resultFinalJson.put("Machine_Fixed_On_First_Visit_OptionName", getString(jsonFixOptions, option));
            resultFinalJson.put("Machine_Fixed_On_First_Visit_Option_Comments", getString(conditionReport, "Machine_Fixed_On_First_Visit_Option_Comments"));

            resultFinalJson.put("SelectedServiceCheck", getString(conditionReport, "SelectedServiceCheck"));
            resultFinalJson.put("SelectedCategory", getString(conditionReport, "SelectedCategory"));

            resultFinalJson.put("Is_Machine_Trading", getString(conditionReport, "Is_Machine_Trading"));
            resultFinalJson.put("Machine_Trading_Comments", getString(conditionReport, "Machine_Trading_Comments"));

            resultFinalJson.put("FeedbackComments", getString(conditionReport, "FeedbackComments"));

            resultFinalJson.put("Is_KowaReportRequired", getString(conditionReport, "Is_KowaReportRequired"));
            resultFinalJson.put("KowaReportRequired_Option", getString(conditionReport, "KowaReportRequired_Option"));

            resultFinalJson.put("LinkedCaseNo", getString(conditionReport, "LinkedCaseNo"));
            resultFinalJson.put("Comments", getString(conditionReport, "Comments"));

            resultFinalJson.put("AdHocJobNo", getString(conditionReport, "AdHocJobNo"));

            resultFinalJson.put("IsResubmit", getString(conditionReport, "IsResubmit"));
            resultFinalJson.put("CR_check_jobIsResubmit", getString(conditionReport, "CR_check_jobIsResubmit"));
            //SR_Sign_Off start

            //Name, Position, Employer, Date
            JSONArray signoffArray = new JSONArray();

            for (int k = 0; k < allSignOffs.length(); k++) {
                //SR_Sign_Off
                try {
                    JSONObject temp = allSignOffs.getJSONObject(k);
                    JSONObject jsonSignoffMain = new JSONObject();

                    jsonSignoffMain.put("Name", getString(temp, "Name"));
                    jsonSignoffMain.put("Position", getString(temp, "Position"));
                    jsonSignoffMain.put("Employer", getString(temp, "Employer"));
                    jsonSignoffMain.put("Date", Common.convertDateToStandardFormat(getString(temp, "Date")));

                    String signOffImagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/"
                            + getString(temp, "Path").substring(getString(temp, "Path").lastIndexOf("/") + 1);
                    String storeSignOffImagePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                            + "/" + conditionReport.getString("JobID")//job id
                            + "/images/signatures/SignatureThumbnail_" + k;
                    if (FileUtil.isFileExist(signOffImagePath)) {
                        jsonSignoffMain.put("Signature", "SignatureThumbnail_" + k + ".png");
                        FileUtil.copyFile(signOffImagePath, storeSignOffImagePath);
                    } else
                        jsonSignoffMain.put("Signature", "");
                    signoffArray.put(jsonSignoffMain);
                } catch (Throwable ex) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2402 : " + ExceptionHandler.getExceptionString(ex));
                    ex.printStackTrace();
                }

            }

            resultFinalJson.put("SR_Sign_Off", signoffArray);

            //CR_Comments array
            JSONArray commentsMainFinals = new JSONArray();
            boolean isTrackShoe, isBushing;
            JSONArray bushingImageFinalArray = new JSONArray();
            JSONArray trackShoeImageFinalArray = new JSONArray();


            JSONArray jsonComments = getJsonArray(conditionReport, "CR_Comments");
            for (int i = 0; i < jsonComments.length(); i++) {
                try {
                    JSONObject cmtArray = jsonComments.getJSONObject(i);
                    String QID = getString(cmtArray, "QuestionID");
                    commentsId = getString(cmtArray, "CommentsID");
                    isTrackShoe = QID.equalsIgnoreCase("TrackShoeImages");
                    isBushing = QID.equalsIgnoreCase("BushingImages");

                    //normal comments with images
                    if (!isTrackShoe && !isBushing) {
                        JSONObject jsonCommentsFinal = new JSONObject();
                        jsonCommentsFinal.put("Decision", getString(cmtArray, "Category"));
                        jsonCommentsFinal.put("Component", getString(cmtArray, "Component"));
                        jsonCommentsFinal.put("QuestionID", getString(cmtArray, "QuestionID"));
                        jsonCommentsFinal.put("Damage", getString(cmtArray, "Comment"));
                        jsonCommentsFinal.put("StandardJobTaskHeader", getString(cmtArray, "StandardJobTaskHeader"));

                        jsonCommentsFinal.put("InternalComments", getString(cmtArray, "InternalComments"));
                        jsonCommentsFinal.put("DefectsDecision", getString(cmtArray, "DefectsDecision"));
                        jsonCommentsFinal.put("QuoteProvided", getString(cmtArray, "QuoteProvided"));
                        jsonCommentsFinal.put("QuoteAcceptedRejected", getString(cmtArray, "QuoteAcceptedRejected"));

                        JSONArray imageFinalArray = new JSONArray();
                        for (int j = 0; j < allCommentImages.length(); j++) {
                            JSONObject jsonCommentsSecondLoop = allCommentImages.getJSONObject(j);
                            String commentsIdInner = getString(jsonCommentsSecondLoop, "CommentsID");

                            if (!commentsIdInner.equalsIgnoreCase("")) {
                                if (commentsIdInner.equalsIgnoreCase(commentsId)) {
                                    JSONObject jsonImage = new JSONObject();

                                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonCommentsSecondLoop, "Path")
                                            .substring(getString(jsonCommentsSecondLoop, "Path").lastIndexOf("/") + 1);

                                    String storePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                                            + "/" + conditionReport.getString("JobID")//job id
                                            + "/images/comments/CR_CommentsSection_" + i + "_Image_" + j;

                                    if (FileUtil.isFileExist(imagePath)) {
                                        jsonImage.put("ImageName", "CR_CommentsSection_" + i + "_Image_" + j + ".png");
                                        FileUtil.copyFile(imagePath, storePath);
                                    } else
                                        jsonImage.put("ImageName", "");
                                    jsonImage.put("Image", "");
                                    jsonImage.put("CommentsID", getString(jsonCommentsSecondLoop, "CommentsID"));
                                    imageFinalArray.put(jsonImage);
                                }

                            }
                        }//end for loop


                        jsonCommentsFinal.put("Images", imageFinalArray);
                        commentsMainFinals.put(jsonCommentsFinal);
                    }

                    //track shoe Images
                    else if (isTrackShoe) {

                        //copy images
                        for (int l = 0; l < allCommentImages.length(); l++) {
                            JSONObject jsonCommentsSecondLoop = allCommentImages.getJSONObject(l);
                            String commentsIdInner = getString(jsonCommentsSecondLoop, "CommentsID");

                            if (!commentsIdInner.equalsIgnoreCase("")) {
                                if (commentsIdInner.equalsIgnoreCase(commentsId)) {
                                    JSONObject jsonImageTemp = new JSONObject();

                                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonCommentsSecondLoop, "Path")
                                            .substring(getString(jsonCommentsSecondLoop, "Path").lastIndexOf("/") + 1);

                                    String storePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                                            + "/" + conditionReport.getString("JobID")//job id
                                            + "/images/comments/TrackShoeImages_" + commentsId;

                                    if (FileUtil.isFileExist(imagePath)) {
                                        jsonImageTemp.put("ImageName", "TrackShoeImages_" + commentsId + ".png");
                                        FileUtil.copyFile(imagePath, storePath);
                                    } else
                                        jsonImageTemp.put("ImageName", "");
                                    jsonImageTemp.put("Image", "");
                                    jsonImageTemp.put("CommentsID", commentsId);
                                    jsonImageTemp.put("QuestionID", QID);
                                    trackShoeImageFinalArray.put(jsonImageTemp);
                                }
                            }
                        }

                    }
                    //bushing Images
                    else if (isBushing) {
                        //copy images
                        for (int m = 0; m < allCommentImages.length(); m++) {
                            JSONObject jsonCommentsSecondLoop = allCommentImages.getJSONObject(m);
                            String commentsIdInner = getString(jsonCommentsSecondLoop, "CommentsID");

                            if (!commentsIdInner.equalsIgnoreCase("")) {
                                if (commentsIdInner.equalsIgnoreCase(commentsId)) {
                                    JSONObject jsonImageTemp = new JSONObject();

                                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonCommentsSecondLoop, "Path")
                                            .substring(getString(jsonCommentsSecondLoop, "Path").lastIndexOf("/") + 1);

                                    String storePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                                            + "/" + conditionReport.getString("JobID")//job id
                                            + "/images/comments/BushingImages_" + commentsId;

                                    if (FileUtil.isFileExist(imagePath)) {
                                        jsonImageTemp.put("ImageName", "BushingImages_" + commentsId + ".png");
                                        FileUtil.copyFile(imagePath, storePath);
                                    } else
                                        jsonImageTemp.put("ImageName", "");

                                    jsonImageTemp.put("Image", "");
                                    jsonImageTemp.put("CommentsID", commentsId);
                                    jsonImageTemp.put("QuestionID", QID);
                                    bushingImageFinalArray.put(jsonImageTemp);
                                }
                            }
                        }

                    }
                } catch (Throwable ex) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2526 : " + ExceptionHandler.getExceptionString(ex));
                    ex.printStackTrace();
                }

            }


            resultFinalJson.put("CR_Comments", commentsMainFinals);
            //end comments array

            //Bushing LHS/RHS and Track Shoes LHS/RHS start
            resultFinalJson.put("BushingLHS", getString(conditionReport, "BushingLHS"));
            resultFinalJson.put("BushingRHS", getString(conditionReport, "BushingRHS"));
            resultFinalJson.put("TrackShoeLHS", getString(conditionReport, "TrackShoeLHS"));
            resultFinalJson.put("TrackShoeRHS", getString(conditionReport, "TrackShoeRHS"));

            resultFinalJson.put("MeasurementNotRequired", getString(conditionReport, "MeasurementNotRequired"));
            resultFinalJson.put("MeasurementsReason", getString(conditionReport, "MeasurementsReason"));

            //worn
            resultFinalJson.put("BushingLHSWorn", getString(conditionReport, "BushingLHSWorn"));
            resultFinalJson.put("BushingRHSWorn", getString(conditionReport, "BushingRHSWorn"));
            resultFinalJson.put("TrackShoeLHSWorn", getString(conditionReport, "TrackShoeLHSWorn"));
            resultFinalJson.put("TrackShoeRHSWorn", getString(conditionReport, "TrackShoeRHSWorn"));

            resultFinalJson.put("BushingComments", getString(conditionReport, "BushingComments"));
            resultFinalJson.put("TrackShoeComments", getString(conditionReport, "TrackShoeComments"));

            resultFinalJson.put("BushingImages", bushingImageFinalArray);
            resultFinalJson.put("TrackShoeImages", trackShoeImageFinalArray);

            resultFinalJson.put("UnitNumber", job.UnitNumber);
            resultFinalJson.put("DeliveryName", getString(conditionReport, "DeliveryName"));

            //Questions
            JSONObject jsonQuestionFinal = getJsonObject(conditionReport, "Questions");
            resultFinalJson.put("Questions", jsonQuestionFinal);


            String customCoverImage = "";
            for (int i = 0; i < allCommentImages.length(); i++) {
                JSONObject customCover = allCommentImages.getJSONObject(i);
                String cmntId = getString(customCover, "CommentsID");
                String imageName = getString(customCover, "ImageName");
                //bring custom cover image only
                if (cmntId.equalsIgnoreCase("-1") && imageName.equalsIgnoreCase("CustomCoverPhoto")) {
                    //custom cover image
                    String customCoverImagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(customCover, "Path").substring(getString(customCover, "Path").lastIndexOf("/") + 1);
                    String customCoverImagePathToStore = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                            + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                            + "/" + conditionReport.getString("JobID")//job id
                            + "/images/CustomCover/CustomCoverImage";
                    //check if the file exists and then set name of custom cover image in json
                    if (FileUtil.isFileExist(customCoverImagePath)) {
                        customCoverImage = "CustomCoverImage.png";
                        FileUtil.copyFile(customCoverImagePath, customCoverImagePathToStore);
                        break;
                    }
                }
            }
            resultFinalJson.put("CustomCoverImage", customCoverImage);
            //end
            //service checks
            JSONArray serviceCheckArray = getJsonArray(conditionReport, "ServiceChecks");

            JSONArray serviceCheckFinalArray = new JSONArray();
            for (int j = 0; j < serviceCheckArray.length(); j++) {
                JSONObject jsonServiceCheckFinal = new JSONObject();

                jsonServiceCheckFinal.put("ServiceCheckID", getString(serviceCheckArray.getJSONObject(j), "ServiceCheckID"));
                jsonServiceCheckFinal.put("ServiceCheckComment", getString(serviceCheckArray.getJSONObject(j), "ServiceCheckComment"));

                jsonServiceCheckFinal.put("ServiceCheckCheckbox", "true");

                jsonServiceCheckFinal.put("TaskCategory", getString(serviceCheckArray.getJSONObject(j), "TaskCategory"));
                jsonServiceCheckFinal.put("TaskDescription", getString(serviceCheckArray.getJSONObject(j), "TaskDescription"));
                jsonServiceCheckFinal.put("ServiceCheckType", getString(serviceCheckArray.getJSONObject(j), "ServiceCheckType"));

                jsonServiceCheckFinal.put("Category", getString(serviceCheckArray.getJSONObject(j), "Category"));

                serviceCheckFinalArray.put(jsonServiceCheckFinal);
            }

            resultFinalJson.put("ServiceChecks", serviceCheckFinalArray);
            //end

            //Referenced Docs
            JSONArray refrencedDocFinalArray = new JSONArray();

            String storeReferencedDocPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + conditionReport.getString("FormId").split("-")[1].trim()//job no
                    + "/" + conditionReport.getString("FormId").split("-")[0].trim()//form name
                    + "/" + conditionReport.getString("JobID") + "/doc/";
            FileUtil.createDirectoriesInSDCard(storeReferencedDocPath);
            for (int p = 0; p < allReferencedDocuments.length(); p++) {
                try {
                    JSONObject temp = allReferencedDocuments.getJSONObject(p);
                    JSONObject jsonRefDocAll = new JSONObject();

                    String docName = getString(temp, "Name");
                    String docPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempDocs/" + getString(temp, "Path").substring(getString(temp, "Path").lastIndexOf("/") + 1);
                    String docPathToStore = storeReferencedDocPath + docName;
                    if (!isInsideFolder(storeReferencedDocPath, docPathToStore)) {
                        throw new IllegalArgumentException("Invalid document name: " + docName);
                    }


                    jsonRefDocAll.put("fileName", docName);
                    try {
                        jsonRefDocAll.put("fileType", docName.split("\\.")[1]);
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2622 : " + ExceptionHandler.getExceptionString(e));
                        jsonRefDocAll.put("fileType", "");
                    }

                    FileUtil.copyFile(docPath, docPathToStore);

                    refrencedDocFinalArray.put(jsonRefDocAll);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2628 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }


            resultFinalJson.put("ED_Referenced_Docs", refrencedDocFinalArray);
            //end
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:2635 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return resultFinalJson;
    }

    /**
     * Both paths are made canonical first, so ".." segments are resolved before the prefix test.
     * Appending the separator stops a sibling folder that shares a prefix from passing: with base
     * "/x/doc", "/x/doc2/a" fails. A target equal to the folder itself also returns false.
     */
    private static boolean isInsideFolder(String folder, String filePath) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Builds the final-inspection payload from the saved form and the job. As a side effect it
     * copies comment images, the custom cover, documents and signatures from the temp folders into
     * the job's output folder.
     */
    private JSONObject getRequiredJsonFinalInspection(JSONObject formJson, JSONArray commentsArray,
                                                      JSONArray documentsArray, JSONArray signOffsArray, MyJobs jobs) {

        JSONObject json = new JSONObject();
        JSONArray docsReferences = new JSONArray();

        try {
            json.put("JobID", getString(formJson, "JobID"));
            json.put("JobListID", jobs.JobListID);
            json.put("StatusID", jobs.StatusID);
            json.put("StatusName", jobs.StatusName);

            json.put("FIR_ID", getString(formJson, "Id"));
            json.put("ModifiedDate", getString(formJson, "ModifiedDate"));
            json.put("ModifiedBy", getString(formJson, "ModifiedBy"));
            json.put("Online_ModifiedDate", jobs.ModifiedDate);
            json.put("CreatedDate", getString(formJson, "CreatedDate"));
            json.put("CreatedBy", getString(formJson, "CreatedBy"));
            json.put("EngineSerialNo", getString(formJson, "EngineSerialNo"));
            json.put("ServiceSupervisorID",jobs.ServiceSupervisorID );
            json.put("ServiceSupervisor", jobs.Supervisor);
            json.put("ContactName", getString(formJson, "ContactName"));
            json.put("ContactNo", getString(formJson, "ContactNo"));
            json.put("AdHocJobNo", getString(formJson, "AdHocJobNo"));
            json.put("FIR_check_jobIsResubmit", getString(formJson, "FIR_check_jobIsResubmit"));
            json.put("SelectedServiceCheck", getString(formJson, "SelectedServiceCheck"));
            json.put("Subject", getString(formJson, "Subject"));
            json.put("isSentToSup_OneTwoThree", jobs.isSentToSup_OneTwoThree);
            json.put("isSentToRental_OneTwo", jobs.isSentToRental_OneTwo);
            json.put("isSentToRental_FromSup_OneTwoThree", jobs.isSentToRental_FromSup_OneTwoThree);
            json.put("isEstimatorSubmission", jobs.isEstimatorSubmission);

            // JobNo is the text after the first "-" in FormId, so "ABC-1024-7" gives "1024". A
            // FormId with no "-" throws here, and the outer catch then returns the object built so
            // far.
            json.put("JobNo", getString(formJson, "FormId").split("-")[1].trim());
            json.put("FormId", getString(formJson, "FormId").trim());

            json.put("CustomerName", getString(formJson, "CustomerName"));
            json.put("MachineLocation", getString(formJson, "MachineLocation"));
            json.put("Baseplan_Agreement_No", getString(formJson, "Baseplan_Agreement_No"));

            json.put("Report_Completed_By", getString(formJson, "Report_Completed_By"));
            json.put("ContactEmail", getString(formJson, "ContactEmail"));
            json.put("EquipmentID", jobs.EquipmentID);
            json.put("Equipment", getString(formJson, "Equipment"));
            json.put("ModelID", jobs.ModelID);
            json.put("Model", getString(formJson, "Model"));
            json.put("ModelOther", jobs.ModelOther);
            json.put("SerialNo", getString(formJson, "SerialNo"));
            json.put("SMR", getString(formJson, "SMR"));
            json.put("ServiceType", jobs.ServiceType);
            json.put("ServiceTypeID", jobs.ServiceTypeID);
            json.put("ServiceTechnicianID", jobs.ServiceTechnicianID);
            json.put("ServiceTechnician", jobs.Technician);
            json.put("Branch", jobs.Branch);
            json.put("BranchID", jobs.BranchID);

            json.put("Date", Common.convertDateToStandardFormat(getString(formJson, "Date")));
            json.put("CustomerNo", getString(formJson, "CustomerNo"));
            json.put("MachineReturnDate", Common.convertDateToStandardFormat(
                    getString(formJson, "MachineReturnDate")));
            json.put("DispatchDate", Common.convertDateToStandardFormat(
                    getString(formJson, "DispatchDate")));

            // Boolean flags are sent as "1" / "0", anything else as an empty string
            String IsDamageExcessiveWearEvident = getString(formJson, "IsDamageExcessiveWearEvident");
            if (IsDamageExcessiveWearEvident.equalsIgnoreCase("true")) {
                json.put("IsDamageExcessiveWearEvident", "1");
            } else if (IsDamageExcessiveWearEvident.equalsIgnoreCase("false")) {
                json.put("IsDamageExcessiveWearEvident", "0");
            } else {
                json.put("IsDamageExcessiveWearEvident", "");
            }

            String MinorDefectsStillPresent = getString(formJson, "MinorDefectsStillPresent");
            if (MinorDefectsStillPresent.equalsIgnoreCase("true")) {
                json.put("MinorDefectsStillPresent", "1");
            } else if (MinorDefectsStillPresent.equalsIgnoreCase("false")) {
                json.put("MinorDefectsStillPresent", "0");
            } else {
                json.put("MinorDefectsStillPresent", "");
            }

            json.put("TyrePreasureLhsFront", getString(formJson, "TyrePreasureLhsFront"));
            json.put("TyrePreasureLhsMid", getString(formJson, "TyrePreasureLhsMid"));
            json.put("TyrePreasureLhsRear", getString(formJson, "TyrePreasureLhsRear"));
            json.put("TyrePreasureRhsFront", getString(formJson, "TyrePreasureRhsFront"));
            json.put("TyrePreasureRhsMid", getString(formJson, "TyrePreasureRhsMid"));
            json.put("TyrePreasureRhsRear", getString(formJson, "TyrePreasureRhsRear"));
            json.put("MachineKeyCheck", getString(formJson, "MachineKeyCheck"));

            json.put("Questions",
                    getJsonObject(formJson, "Questions"));

            JSONArray firComments_original = new JSONArray();
            firComments_original = getJsonArray(formJson, "FIR_Comments");
            JSONArray firComments = new JSONArray();

            for (int i = 0; i < firComments_original.length(); i++) {
                try {
                    JSONObject comment_org = firComments_original.getJSONObject(i);
                    JSONObject comment0 = new JSONObject();
                    comment0.put("Decision" , getString(comment_org, "Category"));
                    comment0.put("Component" , getString(comment_org, "Component"));
                    comment0.put("Damage" , getString(comment_org, "Comment"));
                    JSONArray images = new JSONArray();

                    // Every comment scans the whole commentsArray. The image index j is the
                    // position in that array, not within the comment, so one comment's images can
                    // be numbered _Image_2 and _Image_5.
                    for (int j = 0; j < commentsArray.length(); j++) {
                        JSONObject imgOrg = commentsArray.getJSONObject(j);

                        String CommentsID = getString(imgOrg, "CommentsID");
                        String otherCommentsID = getString(comment_org, "CommentsID");

                        // Images with an empty CommentsID are never attached to any comment. The
                        // match ignores case.
                        if (!CommentsID.equalsIgnoreCase("") && CommentsID.equalsIgnoreCase(otherCommentsID)) {
                            JSONObject image = new JSONObject();
                            // Only the file name after the last "/" of Path is kept. When Path has
                            // no "/", lastIndexOf gives -1 and the whole string is used.
                            String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages" + "/" +
                                    getString(imgOrg, "Path").substring(getString(imgOrg, "Path").lastIndexOf("/") + 1);

                            // The output layout is <user temp folder>/<FormId after "-">/<FormId
                            // before "-">/<JobID>. For FormId "ABC-1024" and JobID 7, image j=2 of
                            // comment 0 goes to
                            // .../1024/ABC/7/images/comments/FIR_CommentsSection_0_Image_2.
                            // formJson.getString throws on a missing key, which drops only this
                            // comment.
                            String imageNewPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId))
                                    + formJson.getString("FormId").split("-")[1].trim() + "/" + formJson.getString("FormId").split("-")[0].trim()
                                    + "/" + formJson.getString("JobID") + "/images"
                                    + "/comments/FIR_CommentsSection_" + i + "_Image_" + j;

                            // If the temp file is missing, the image entry is still added, but
                            // with an empty ImageName and nothing copied.
                            if (FileUtil.isFileExist(imagePath)) {
                                image.put("ImageName", "FIR_CommentsSection_" + i + "_Image_" + j + ".png");
                                FileUtil.copyFile(imagePath, imageNewPath);
                            } else {
                                image.put("ImageName", "");
                            }
                            image.put("Image", "");
                            image.put("CommentsID",
                                    getString(imgOrg, "CommentsID"));
                            images.put(image);
                        }
                    }
                    comment0.put("Images", images);
                    firComments.put(comment0);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2781 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
            json.put("FIR_Comments", firComments);

            String CustomCoverImage = "";

            // Only an entry with CommentsID "-1" and ImageName "CustomCoverPhoto" counts as the
            // cover. The first such entry whose temp file exists is copied and ends the loop. If
            // none exists, CustomCoverImage stays empty.
            for (int i = 0; i < commentsArray.length(); i++) {
                JSONObject imgOrg = new JSONObject();
                imgOrg = commentsArray.getJSONObject(i);
                String CommentsID = getString(imgOrg, "CommentsID");
                String ImageName = getString(imgOrg, "ImageName");
                if (CommentsID.equalsIgnoreCase("-1") && ImageName.equalsIgnoreCase("CustomCoverPhoto")) {
                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages" + "/" +
                            getString(imgOrg, "Path").substring(getString(imgOrg, "Path").lastIndexOf("/") + 1);
                    String imageNewPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId))
                            + formJson.getString("FormId").split("-")[1].trim() + "/" +formJson.getString("FormId").split("-")[0].trim()  + "/"
                            + formJson.getString("JobID") + "/images/CustomCover/CustomCoverImage";

                    if (FileUtil.isFileExist(imagePath)) {
                        CustomCoverImage = "CustomCoverImage.png";
                        FileUtil.copyFile(imagePath, imageNewPath);
                        break;
                    }
                }
            }
            json.put("CustomCoverImage", CustomCoverImage);

            String DefectsFound = getString(formJson, "DefectsFound");
            if (DefectsFound.equalsIgnoreCase("true")) {
                json.put("DefectsFound", "1");
            } else  if (DefectsFound.equalsIgnoreCase("false")) {
                json.put("DefectsFound", "0");
            } else {
                json.put("DefectsFound", "");
            }
            String SendtoBDM = getString(formJson, "SendtoBDM");
            if (SendtoBDM.equalsIgnoreCase("true")) {
                json.put("SendtoBDM", "1");
            } else if (SendtoBDM.equalsIgnoreCase("false")) {
                json.put("SendtoBDM", "0");
            } else {
                json.put("SendtoBDM", "");
            }

            json.put("RentalAdministrator", jobs.RentalAdministrator);
            json.put("RentalAdministratorID", jobs.RentalAdministratorID);

            String EstimationReportExplained = getString(formJson, "EstimationReportExplained");
            if  (EstimationReportExplained.equalsIgnoreCase("true")) {
                json.put("EstimationReportExplained", "1");
            } else if (EstimationReportExplained.equalsIgnoreCase("false")) {
                json.put("EstimationReportExplained", "0");
            } else {
                json.put("EstimationReportExplained", "");
            }

            json.put("DeliveryDocketCompleted", getString(formJson, "DeliveryDocketCompleted"));

            json.put("EstimateCompletedBy", getString(formJson, "EstimateCompletedBy"));
            json.put("EstimateCompletedByID", getString(formJson, "EstimateCompletedByID"));
            json.put("Decision", getString(formJson, "Decision"));
            json.put("DecisionID", getString(formJson, "DecisionID"));

            String Over5K = getString(formJson, "Over5K");
            if  (Over5K.equalsIgnoreCase("true")) {
                json.put("Over5K", "1");
            } else if (Over5K.equalsIgnoreCase("false")) {
                json.put("Over5K", "0");
            } else {
                json.put("Over5K", "");
            }
            json.put("TargetEstimationDate", Common.convertDateToStandardFormat(
                    getString(formJson, "TargetEstimationDate")));
            json.put("QuoteNumber", getString(formJson, "QuoteNumber"));
            json.put("QuoteValue", getString(formJson, "QuoteValue"));

            String QuoteConverted = getString(formJson, "QuoteConverted");
            if  (QuoteConverted.equalsIgnoreCase("true")) {
                json.put("QuoteConverted", "1");
            } else if (QuoteConverted.equalsIgnoreCase("false")) {
                json.put("QuoteConverted", "0");
            } else {
                json.put("QuoteConverted", "");
            }
            json.put("NewCaseNo", getString(formJson, "NewCaseNo"));
            json.put("PO_Number", getString(formJson, "PO_Number"));
            json.put("Case_Invoiced", getString(formJson, "Case_Invoiced"));
            json.put("MachineReadyRentalDate", Common.convertDateToStandardFormat(
                    getString(formJson, "MachineReadyRentalDate")));
            json.put("DatePromised", Common.convertDateToStandardFormat(
                    getString(formJson, "DatePromised")));
            json.put("DatePlanned", Common.convertDateToStandardFormat(
                    getString(formJson, "DatePlanned")));
            json.put("CompletionDate", Common.convertDateToStandardFormat(
                    getString(formJson, "CompletionDate")));
            json.put("PickUpDate", Common.convertDateToStandardFormat(
                    getString(formJson, "PickUpDate")));

            String docsZipFilePath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + formJson.getString("FormId").split("-")[1].trim() + "/"
                    + formJson.getString("FormId").split("-")[0].trim()  + "/" + formJson.getString("JobID") + "/doc/";

            // The doc folder must exist before the copies below write into it.
            FileUtil.createDirectoriesInSDCard(docsZipFilePath);
            // Documents are stored under their own Name, not the Path file name. Each one is
            // referenced only after its copy succeeds, so a failed copy leaves it out of
            // ED_Referenced_Docs.
            for (int j = 0; j < documentsArray.length(); j++) {
                try {
                    JSONObject objComImg = documentsArray.getJSONObject(j);
                    JSONObject docReferenceOldItem = new JSONObject();

                    String docsNames = getString(objComImg, "Name");

                    String imagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempDocs" + "/" +
                            getString(objComImg, "Path").substring(getString(objComImg, "Path").lastIndexOf("/") + 1);
                    String docsFilePath = docsZipFilePath + docsNames;
                    // A document name that resolves outside the doc folder, such as "../a.pdf",
                    // throws here. The catch below logs it and skips only that document.
                    if (!isInsideFolder(docsZipFilePath, docsFilePath)) {
                        throw new IOException("Invalid document name: " + docsNames);
                    }

                    docReferenceOldItem.put("fileName", docsNames);
                    try {
                        // This takes the text after the first dot, not the last. "report.v2.pdf"
                        // gives "v2", and a name with no dot throws, which leaves fileType empty.
                        docReferenceOldItem.put("fileType", docsNames.split("\\.")[1]);
                    } catch (Throwable e){
                        SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2903 : " + ExceptionHandler.getExceptionString(e));
                        docReferenceOldItem.put("fileType", "");
                    }
                    FileUtil.copyFile(imagePath, docsFilePath);
                    docsReferences.put(docReferenceOldItem);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2909 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
            json.put("ED_Referenced_Docs", docsReferences);

            JSONArray fir_Sign_Offs = new JSONArray();

            // Each sign-off fails on its own. An entry that throws is logged and omitted, while
            // the rest are kept.
            for (int n = 0; n < signOffsArray.length(); n++) {
                try {
                    JSONObject objComImg = signOffsArray.getJSONObject(n);
                    JSONObject fir_Sign_Off0 = new JSONObject();
                    fir_Sign_Off0.put("Name",
                            getString(objComImg, "Name"));

                    fir_Sign_Off0.put("Position",
                            getString(objComImg, "Position"));

                    fir_Sign_Off0.put("Employer",
                            getString(objComImg, "Employer"));

                    fir_Sign_Off0.put("Date", Common.convertDateToStandardFormat(
                            getString(objComImg, "Date")));

                    String detailImage = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff" + "/" +
                            getString(objComImg, "Path").substring(getString(objComImg, "Path").lastIndexOf("/") + 1);
                    String imageNewPath = (SdCardFilePaths.getFolderPathOutputTemp(syncUserId))
                            + formJson.getString("FormId").split("-")[1].trim() + "/" +formJson.getString("FormId").split("-")[0].trim()
                            + "/" + formJson.getString("JobID") + "/images"
                            + "/signatures/SignatureThumbnail_" + n;

                    // The Signature name uses the sign-off index n, matching the
                    // SignatureThumbnail_n copy target. A missing temp file gives an empty
                    // Signature.
                    if (FileUtil.isFileExist(detailImage)) {
                        fir_Sign_Off0.put("Signature",
                                "SignatureThumbnail_" + n + ".png");
                        FileUtil.copyFile(detailImage, imageNewPath);
                    }  else {
                        fir_Sign_Off0.put("Signature", "");
                    }

                    fir_Sign_Offs.put(fir_Sign_Off0);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2942 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
            json.put("FIR_Sign_Off", fir_Sign_Offs);

            JSONArray serviceChecks = getJsonArray(formJson, "ServiceChecks");
            JSONArray ssserviceChecks = new JSONArray();

            // This loop has no per-item catch, so one bad service check jumps to the outer catch.
            // Everything after ServiceChecks is then missing from the result.
            for (int i = 0; i < serviceChecks.length(); i++) {
                JSONObject serviceCheckJsonObject = new JSONObject();

                serviceCheckJsonObject.put("ServiceCheckID",
                        getString(serviceChecks.getJSONObject(i), "ServiceCheckID"));
                serviceCheckJsonObject.put("ServiceCheckComment",
                        getString(serviceChecks.getJSONObject(i), "ServiceCheckComment"));
                // Every service check that is sent is marked as checked, whatever the form holds.
                serviceCheckJsonObject.put("ServiceCheckCheckbox", "true");
                serviceCheckJsonObject.put("TaskCategory",
                        getString(serviceChecks.getJSONObject(i), "TaskCategory"));
                serviceCheckJsonObject.put("TaskDescription",
                        getString(serviceChecks.getJSONObject(i), "TaskDescription"));
                serviceCheckJsonObject.put("ServiceCheckType",
                        getString(serviceChecks.getJSONObject(i), "ServiceCheckType"));
                ssserviceChecks.put(serviceCheckJsonObject);
            }
            json.put("ServiceChecks", ssserviceChecks);

            json.put("CSSR", getString(formJson, "CSSR"));
            json.put("CSSRID", getString(formJson, "CSSRID"));
            json.put("EstimateValue", getString(formJson, "EstimateValue"));
            json.put("FinalEstimate", getString(formJson, "FinalEstimate"));
            json.put("IsResubmit", getString(formJson, "IsResubmit"));
            json.put("DocketNumber", getString(formJson, "DocketNumber"));
            json.put("ShortName", jobs.ShortName);
            json.put("RentalReturn", getString(formJson, "RentalReturn"));
            json.put("OVReportRequired", getString(formJson, "OVReportRequired"));
            json.put("ComponentReportComment",
                    getString(formJson, "ComponentReportComment"));
            json.put("CustomerDecision", getString(formJson, "CustomerDecision"));
            json.put("CustomerDecisionID", getString(formJson, "CustomerDecisionID"));
            json.put("CustomerSignature", getString(formJson, "CustomerSignature"));
            // These two values are lower-cased, so "True" is sent as "true". They are not turned
            // into "1"/"0" like the flags above.
            json.put("IsFinalInspectionRequired", getString(formJson, "IsFinalInspectionRequired").toLowerCase());
            json.put("IsRentalRequired", getString(formJson, "IsRentalRequired").toLowerCase());
            json.put("DamageExcessiveWearEvidentComment",
                    getString(formJson, "DamageExcessiveWearEvidentComment"));
            json.put("Comments", getString(formJson, "Comments"));
            json.put("UnitNumber", jobs.UnitNumber);
            return json;
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile( "Exception at line DownloadJobAsyncTask:2991 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a dozer track check from the downloaded form JSON and its job, copies the
     * downloaded photos into the job's output folder and clears the temp folder.
     */
    private DozerTrackCheck getRequiredJsonDozerObject(JSONObject object, JSONArray array, MyJobs jobs) {
        Gson gson = new Gson();
        DozerTrackCheck check = new DozerTrackCheck();
        try {
            check.ID = getString(object, "ID");
            check.JobID = getString(object, "JobID");
            // Only FormId is trimmed. The other string fields are stored as the JSON gives them.
            check.FormId = getString(object, "FormId").trim();
            // Fields copied from jobs come from the job list entry, not from the form JSON.
            // Status, contacts, IDs and ShortName follow the job, even if the form holds other
            // values.
            check.JobListID = jobs.JobListID;
            check.StatusID = jobs.StatusID;
            check.StatusName = jobs.StatusName;
            // Index 1 of the split needs a "-" in FormId; without one this throws and falls to the
            // catch below. For "A-12" the job number is "12".
            check.JobNo = getString(object, "FormId").split("-")[1].trim();
            check.AdHocJobNo = getString(object, "AdHocJobNo");
            check.isCaseNoChanged = getString(object, "isCaseNoChanged");
            check.JobNumber_AD = getString(object, "JobNumber_AD");
            check.ContactName = jobs.ContactName;
            check.ContactNumber = jobs.ContactNumber;
            check.ContactEmail = jobs.ContactEmail;
            check.EquipmentID = jobs.EquipmentID;
            check.Equipment = getString(object, "Equipment");
            check.Model = getString(object, "Model");
            check.ModelID = jobs.ModelID;
            // ModelOther is always cleared, whatever the downloaded form holds.
            check.ModelOther = "";
            check.ServiceTechnicianID = jobs.ServiceTechnicianID;
            check.ServiceSupervisorID = jobs.ServiceSupervisorID;
            check.ServiceTechnician = jobs.Technician;
            check.ServiceSupervisor = jobs.Supervisor;
            check.Branch = jobs.Branch;
            check.BranchID = jobs.BranchID;
            check.Customer = getString(object, "Customer");
            check.CustomerNo = getString(object, "CustomerNo");
            check.Location = getString(object, "Location");
            check.SerialNo = getString(object, "SerialNo");
            check.SMR = getString(object, "SMR");
            check.EngineSerialNo = getString(object, "EngineSerialNo");
            check.Subject = getString(object, "Subject");
            check.ServiceType = jobs.ServiceType;
            check.ServiceTypeID = jobs.ServiceTypeID;
            check.Report_Completed_By = getString(object, "Report_Completed_By");
            check.TimeSinceMachineWorked = getString(object, "TimeSinceMachineWorked");
            check.AmbientAirTemperature = getString(object, "AmbientAirTemperature");
            check.ServiceForm_OpenTime = getString(object, "FormStartDateTime");
            check.LHChain_EnterValues_Time = getString(object, "LHChain_EnterValues_DateTime");
            check.RHChain_EnterValues_Time = getString(object, "RHChain_EnterValues_DateTime");
            check.LHChain_Measurement_Time = getString(object, "LHChain_Measurement_Time");
            check.RHChain_Measurement_Time = getString(object, "RHChain_Measurement_Time");
            check.Region = getString(object, "Region");
            check.GroundCondition = getString(object, "GroundCondition");
            // The input is read as 12-hour US order with AM/PM, and the output keeps only
            // day/month/year.
            check.InspectionDate = Common.convertDateToProvidedFormat(getString(object, "InspectionDate"),
                    "MM/dd/yyyy hh:mm:ss aa", "dd/MM/yyyy");
            check.LH_ChainSerialNo = getString(object, "LH_ChainSerialNo");
            check.RH_ChainSerialNo = getString(object, "RH_ChainSerialNo");
            check.CaseDescription = getString(object, "CaseDescription");
            check.WorkArea = getString(object, "WorkArea");
            check.AmbientTemperature = getString(object, "AmbientTemperature");
            // The same source value is parsed twice: once for the date part and once for a 24-hour
            // time, joined by a space. A reading at 02:05:00 PM gives a time part of "14:05".
            check.MeasuredDateTime_LH = Common.convertDateToProvidedFormat(getString(object, "MeasuredDateTime_LH"),
                    "MM/dd/yyyy hh:mm:ss aa", "dd/MM/yyyy") + " " + Common.convertDateToProvidedFormat(getString(object,
                    "MeasuredDateTime_LH"), "MM/dd/yyyy hh:mm:ss aa", "HH:mm");
            check.HoursOnChain_LH = getString(object, "HoursOnChain_LH");
            check.MeasurementDateTime_RH = Common.convertDateToProvidedFormat(getString(object,
                    "MeasurementDateTime_RH"), "MM/dd/yyyy hh:mm:ss aa", "dd/MM/yyyy") + " "
                    + Common.convertDateToProvidedFormat(getString(object, "MeasurementDateTime_RH"),
                    "MM/dd/yyyy hh:mm:ss aa", "HH:mm");
            Log.d("TAG_DOWNLOAD_MY_JOB",
                    "getRequiredJsonDozerObject: MeasuredDateTime_LH: " + check.MeasuredDateTime_LH);
            Log.d("TAG_DOWNLOAD_MY_JOB",
                    "getRequiredJsonDozerObject: MeasurementDateTime_RH: " + check.MeasurementDateTime_RH);
            check.HoursOnChain_RH = getString(object, "HoursOnChain_RH");
            check.LinkPitch_R_LH_Measured = getString(object, "LinkPitch_R_LH_Measured");
            check.LinkPitch_R_LH_Measured_2 = getString(object, "LinkPitch_R_LH_Measured_2");
            check.LinkPitch_R_LH_Measured_3 = getString(object, "LinkPitch_R_LH_Measured_3");
            check.LinkPitch_R_LH_Measured_4 = getString(object, "LinkPitch_R_LH_Measured_4");
            check.LinkPitch_R_LH_RepairHistory = getString(object, "LinkPitch_R_LH_RepairHistory");
            check.LinkPitch_R_LH_SMR = getString(object, "LinkPitch_R_LH_SMR");
            check.LinkPitch_R_RH_Measured = getString(object, "LinkPitch_R_RH_Measured");
            check.LinkPitch_R_RH_Measured_2 = getString(object, "LinkPitch_R_RH_Measured_2");
            check.LinkPitch_R_RH_Measured_3 = getString(object, "LinkPitch_R_RH_Measured_3");
            check.LinkPitch_R_RH_Measured_4 = getString(object, "LinkPitch_R_RH_Measured_4");
            check.LinkPitch_R_RH_RepairHistory = getString(object, "LinkPitch_R_RH_RepairHistory");
            check.LinkPitch_R_RH_SMR = getString(object, "LinkPitch_R_RH_SMR");
            check.LinkPitch_M_LH_Measured = getString(object, "LinkPitch_M_LH_Measured");
            check.LinkPitch_M_LH_Measured_2 = getString(object, "LinkPitch_M_LH_Measured_2");
            check.LinkPitch_M_LH_Measured_3 = getString(object, "LinkPitch_M_LH_Measured_3");
            check.LinkPitch_M_LH_Measured_4 = getString(object, "LinkPitch_M_LH_Measured_4");
            check.LinkPitch_M_LH_RepairHistory = getString(object, "LinkPitch_M_LH_RepairHistory");
            check.LinkPitch_M_LH_SMR = getString(object, "LinkPitch_M_LH_SMR");
            check.LinkPitch_M_RH_Measured = getString(object, "LinkPitch_M_RH_Measured");
            check.LinkPitch_M_RH_Measured_2 = getString(object, "LinkPitch_M_RH_Measured_2");
            check.LinkPitch_M_RH_Measured_3 = getString(object, "LinkPitch_M_RH_Measured_3");
            check.LinkPitch_M_RH_Measured_4 = getString(object, "LinkPitch_M_RH_Measured_4");
            check.LinkPitch_M_RH_RepairHistory = getString(object, "LinkPitch_M_RH_RepairHistory");
            check.LinkPitch_M_RH_SMR = getString(object, "LinkPitch_M_RH_SMR");
            check.LinkPitch_R_LH_Worn = getString(object, "LinkPitch_R_LH_Worn");
            check.LinkPitch_R_LH_Worn_2 = getString(object, "LinkPitch_R_LH_Worn_2");
            check.LinkPitch_R_LH_Worn_3 = getString(object, "LinkPitch_R_LH_Worn_3");
            check.LinkPitch_R_LH_Worn_4 = getString(object, "LinkPitch_R_LH_Worn_4");
            check.LinkPitch_R_RH_Worn = getString(object, "LinkPitch_R_RH_Worn");
            check.LinkPitch_R_RH_Worn_2 = getString(object, "LinkPitch_R_RH_Worn_2");
            check.LinkPitch_R_RH_Worn_3 = getString(object, "LinkPitch_R_RH_Worn_3");
            check.LinkPitch_R_RH_Worn_4 = getString(object, "LinkPitch_R_RH_Worn_4");
            check.LinkPitch_M_LH_Worn = getString(object, "LinkPitch_M_LH_Worn");
            check.LinkPitch_M_LH_Worn_2 = getString(object, "LinkPitch_M_LH_Worn_2");
            check.LinkPitch_M_LH_Worn_3 = getString(object, "LinkPitch_M_LH_Worn_3");
            check.LinkPitch_M_LH_Worn_4 = getString(object, "LinkPitch_M_LH_Worn_4");
            check.LinkPitch_M_RH_Worn = getString(object, "LinkPitch_M_RH_Worn");
            check.LinkPitch_M_RH_Worn_2 = getString(object, "LinkPitch_M_RH_Worn_2");
            check.LinkPitch_M_RH_Worn_3 = getString(object, "LinkPitch_M_RH_Worn_3");
            check.LinkPitch_M_RH_Worn_4 = getString(object, "LinkPitch_M_RH_Worn_4");
            check.LH_Chain_Temp_Avg = getString(object, "LH_Chain_Temp_Avg");
            check.LH_Chain_Temp_Min = getString(object, "LH_Chain_Temp_Min");
            check.LH_Chain_Temp_Max = getString(object, "LH_Chain_Temp_Max");
            check.RH_Chain_Temp_Avg = getString(object, "RH_Chain_Temp_Avg");
            check.RH_Chain_Temp_Min = getString(object, "RH_Chain_Temp_Min");
            check.RH_Chain_Temp_Max = getString(object, "RH_Chain_Temp_Max");
            check.CreatedBy = getString(object, "CreatedBy");
            check.CreatedDate = getString(object, "CreatedDate");
            check.ModifiedBy = getString(object, "ModifiedBy");
            check.ModifiedDate = getString(object, "ModifiedDate");
            // Set to null before the parse at the end, so it stays null if anything in between
            // throws.
            check.DozerPinsTemperatures = null;
            check.ShortName = jobs.ShortName;
            check.Online_ModifiedDate = jobs.ModifiedDate;
            // The FormId parts pick the output folder. For "A-12" and JobID 7, photo 0 goes to
            // ".../12/A/7/Images/hdn_img_source_0".
            String formIdSuffix = check.FormId.split("-")[1].trim();
            String formIdPrefix = check.FormId.split("-")[0].trim();
            ArrayList<ImageClass> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                new JSONObject();
                ImageClass imageClass = new ImageClass();
                JSONObject jsonObject = array.getJSONObject(i);
                imageClass.FormId = check.FormId;
                imageClass.JobID = check.JobID;
                // Only the text after the last "/" of the downloaded Path is kept, so
                // "x/y/pic.png" is looked up as "tempImages/pic.png". A Path without "/" is used
                // whole, since lastIndexOf gives -1 and +1 makes it 0.
                String tempImagePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/"
                        + getString(jsonObject, "Path").substring(getString(jsonObject, "Path").lastIndexOf("/") + 1);
                // The loop index i numbers the files, so image names follow the order of the
                // downloaded array, not QuestionID or CommentsID.
                String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + formIdSuffix
                        + "/" + formIdPrefix + "/" + imageClass.JobID + "/Images/"
                        + "hdn_img_source_" + i;
                if (FileUtil.isFileExist(tempImagePath)) {
                    imageClass.ImageName = "hdn_img_source_" + i + ".png";
                    FileUtil.copyFile(tempImagePath, destinationPath);
                } else {
                    imageClass.ImageName = "";
                }
                // Image is left empty. Only the copied file and ImageName stand for the photo.
                imageClass.Image = "";
                imageClass.CommentsID = getString(jsonObject, "CommentsID");
                imageClass.QuestionID = getString(jsonObject, "QuestionID");
                list.add(imageClass);
            }
            check.Photos = list;
            // getString throws if "DozerPinsTemperatures" is absent. The temp folder below is then
            // not deleted and Photos is already set.
            check.DozerPinsTemperatures = gson.fromJson(object.getString("DozerPinsTemperatures"),
                    new TypeToken<ArrayList<DozerPinsTemperature>>() {}.getType());
            // This runs only after every copy above has finished, because the copies read from the
            // temp files. If an earlier step throws, it is skipped and the temp files stay.
            FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + "temp"));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3208 : "
                    + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Builds a PDIFinalInspection from one job's JSON plus its job-list entry. It copies
     * already-fetched temp images into this job's folder under the user's output folder and
     * downloads attachment images. Scalar fields and ShortName are filled first because every
     * destination path is built from JobNo, ShortName and JobID.
     */
    private PDIFinalInspection getRequiredPdiFinalInspectionObject( JSONObject jsonObject, JSONArray MachineListArray,JSONArray SignoffArray,MyJobs jobsModel) {
        String CoverPhoto = "";
        Gson gsonString = new Gson();

        // on failure the partially filled object is still returned
        PDIFinalInspection pdiFinalInspection = new PDIFinalInspection();
        try {
            pdiFinalInspection.JobID = getString(jsonObject,"JobID");
            pdiFinalInspection.FormId = getString(jsonObject,"FormId");
            pdiFinalInspection.JobListID = getString(jsonObject,"JobListID");
            pdiFinalInspection.CUSPJobListID = getString(jsonObject,"CUSPJobListID");
            pdiFinalInspection.JobNo = getString(jsonObject,"JobNo");
            pdiFinalInspection.JobNumber_ADPrev = getString(jsonObject,"JobNumber_ADPrev");
            pdiFinalInspection.AdHocJobNo = getString(jsonObject,"AdHocJobNo");
            pdiFinalInspection.PINChassis = getString(jsonObject,"PINChassis");
            pdiFinalInspection.PINChassis_AD = getString(jsonObject,"PINChassis_AD");
            pdiFinalInspection.PINChassis_ADPrev = getString(jsonObject,"PINChassis_ADPrev");
            pdiFinalInspection.AdhocPINChassis = getString(jsonObject,"AdhocPINChassis");
            pdiFinalInspection.StatusID = getString(jsonObject,"StatusID");
            pdiFinalInspection.ServiceTechnicianID = getString(jsonObject,"ServiceTechnicianID");
            pdiFinalInspection.ServiceSupervisorID = getString(jsonObject,"ServiceSupervisorID");
            pdiFinalInspection.Customer = getString(jsonObject,"Customer");
            pdiFinalInspection.Location = getString(jsonObject,"Location");
            pdiFinalInspection.Equipment = getString(jsonObject,"Equipment");
            pdiFinalInspection.EquipmentID = getString(jsonObject,"EquipmentID");
            pdiFinalInspection.Model = getString(jsonObject,"Model");
            pdiFinalInspection.ModelID = getString(jsonObject,"ModelID");
            pdiFinalInspection.ModelOther = getString(jsonObject,"ModelOther");
            pdiFinalInspection.SerialNumber = getString(jsonObject,"SerialNumber");
            pdiFinalInspection.SMR = getString(jsonObject,"SMR");
            pdiFinalInspection.EngineSerialNo = getString(jsonObject,"EngineSerialNo");
            pdiFinalInspection.BranchID = getString(jsonObject,"BranchID");
            pdiFinalInspection.InspectionDate = getString(jsonObject,"InspectionDate");
            pdiFinalInspection.CompletedBy = getString(jsonObject,"CompletedBy");
            pdiFinalInspection.SAPIVN = getString(jsonObject,"SAPIVN");
            pdiFinalInspection.StorageLocation = getString(jsonObject,"StorageLocation");
            pdiFinalInspection.StorageLocationID = getString(jsonObject,"StorageLocationID");
            pdiFinalInspection.StorageLocationName = getString(jsonObject,"StorageLocationName");

            pdiFinalInspection.CreatedBy = getString(jsonObject,"CreatedBy");
            pdiFinalInspection.ModifiedBy = getString(jsonObject,"ModifiedBy");

            // The anonymous TypeToken subclass carries the generic element type to Gson. A raw
            // ArrayList class would give map elements instead of CUSPAttachmentsVM. A null
            // Attachments is skipped by the download loop below.
            pdiFinalInspection.Attachments = gsonString.fromJson(getString(jsonObject,"Attachments"), new TypeToken<ArrayList<CUSPAttachmentsVM>>() {}.getType());

            pdiFinalInspection.GCE_LockablePanelsFunctional = getString(jsonObject,"GCE_LockablePanelsFunctional");
            pdiFinalInspection.GCE_TrackTensionOK = getString(jsonObject,"GCE_TrackTensionOK");
            pdiFinalInspection.GCE_WorkLightsOperational = getString(jsonObject,"GCE_WorkLightsOperational");
            pdiFinalInspection.GCE_BatteryTerminalsFrameSecure = getString(jsonObject,"GCE_BatteryTerminalsFrameSecure");
            pdiFinalInspection.GCE_BellyPlates =getString(jsonObject,"GCE_BellyPlates");
            pdiFinalInspection.GCE_GreasingPoints = getString(jsonObject,"GCE_GreasingPoints");
            pdiFinalInspection.GCE_CylindersFreeofLeaks = getString(jsonObject,"GCE_CylindersFreeofLeaks");
            pdiFinalInspection.GCE_BeltsTensionAdjusted = getString(jsonObject,"GCE_BeltsTensionAdjusted");
            pdiFinalInspection.GCE_PanelsInPlaceSecure = getString(jsonObject,"GCE_PanelsInPlaceSecure");
            pdiFinalInspection.GCE_BurstValvesFitted = getString(jsonObject,"GCE_BurstValvesFitted");
            pdiFinalInspection.GCE_EquipmentPinBush = getString(jsonObject,"GCE_EquipmentPinBush");
            pdiFinalInspection.GCE_AirConditionerFilters = getString(jsonObject,"GCE_AirConditionerFilters");
            pdiFinalInspection.GCE_EngineLeaksNoise = getString(jsonObject,"GCE_EngineLeaksNoise");
            pdiFinalInspection.GCE_BladeBucketRipperCondition = getString(jsonObject,"GCE_BladeBucketRipperCondition");
            pdiFinalInspection.GCE_EngineAirSystemCondition = getString(jsonObject,"GCE_EngineAirSystemCondition");
            pdiFinalInspection.GCE_EngineOilCoolantLeaks = getString(jsonObject,"GCE_EngineOilCoolantLeaks");
            pdiFinalInspection.GCE_GreaseSystemOperational =getString(jsonObject,"GCE_GreaseSystemOperational");
            pdiFinalInspection.GCE_EquipmentsFrameCracksFree = getString(jsonObject,"GCE_EquipmentsFrameCracksFree");
            pdiFinalInspection.GCE_EStopOperational = getString(jsonObject,"GCE_EStopOperational");
            pdiFinalInspection.GCE_UHFRadioAerialsAttached = getString(jsonObject,"GCE_UHFRadioAerialsAttached");
            pdiFinalInspection.GCE_KOMTRAXAerialWorking = getString(jsonObject,"GCE_KOMTRAXAerialWorking");
            pdiFinalInspection.GCE_TravelAlarmsOperational = getString(jsonObject,"GCE_TravelAlarmsOperational");
            pdiFinalInspection.GCE_RadiatorClean = getString(jsonObject,"GCE_RadiatorClean");
            pdiFinalInspection.GCI_AirConditionerOperational =getString(jsonObject,"GCI_AirConditionerOperational");
            pdiFinalInspection.GCI_ReverseCamOperational = getString(jsonObject,"GCI_ReverseCamOperational");
            pdiFinalInspection.GCI_ControlLeversOperational = getString(jsonObject,"GCI_ControlLeversOperational");
            pdiFinalInspection.GCI_DownloadsForVHMSPLMGE = getString(jsonObject,"GCI_DownloadsForVHMSPLMGE");
            pdiFinalInspection.GCI_CabinLightOperational =getString(jsonObject,"GCI_CabinLightOperational");
            pdiFinalInspection.GCI_MonitorGaugesOperational = getString(jsonObject,"GCI_MonitorGaugesOperational");
            pdiFinalInspection.GCI_QuickAlarmOperational = getString(jsonObject,"GCI_QuickAlarmOperational");
            pdiFinalInspection.GCI_WindowsFreeOfCracks = getString(jsonObject,"GCI_WindowsFreeOfCracks");
            pdiFinalInspection.LC_EngineOil = getString(jsonObject,"LC_EngineOil");
            pdiFinalInspection.LC_HydraulicOil = getString(jsonObject,"LC_HydraulicOil");
            pdiFinalInspection.LC_FinalDriveOil = getString(jsonObject,"LC_FinalDriveOil");
            pdiFinalInspection.LC_SwingOil = getString(jsonObject,"LC_SwingOil");
            pdiFinalInspection.LC_DamperOil =getString(jsonObject,"LC_DamperOil");
            pdiFinalInspection.LC_CoolantOil = getString(jsonObject,"LC_CoolantOil");
            pdiFinalInspection.LC_BatteryElectrolyte = getString(jsonObject,"LC_BatteryElectrolyte");
            pdiFinalInspection.LC_WasherBottle = getString(jsonObject,"LC_WasherBottle");
            pdiFinalInspection.LC_AdBlue = getString(jsonObject,"LC_AdBlue");
            pdiFinalInspection.SC_SeatBeltOperational = getString(jsonObject,"SC_SeatBeltOperational");
            pdiFinalInspection.SC_QuickHitchOperational =getString(jsonObject,"SC_QuickHitchOperational");
            pdiFinalInspection.SC_QuickHitchIDPlate = getString(jsonObject,"SC_QuickHitchIDPlate");
            pdiFinalInspection.SC_SteeringSystemOperational = getString(jsonObject,"SC_SteeringSystemOperational");
            pdiFinalInspection.SC_FireExtinguishOperational_Internal = getString(jsonObject,"SC_FireExtinguishOperational_Internal");
            pdiFinalInspection.SC_FireExtinguishOperational_External =getString(jsonObject,"SC_FireExtinguishOperational_External");
            pdiFinalInspection.SC_FireSuppressionSystemOperational = getString(jsonObject,"SC_FireSuppressionSystemOperational");
            pdiFinalInspection.SC_SWLStickersVisible = getString(jsonObject,"SC_SWLStickersVisible");
            pdiFinalInspection.SC_BatteryIsolatorOperational = getString(jsonObject,"SC_BatteryIsolatorOperational");
            pdiFinalInspection.SC_LiftChartReadable =getString(jsonObject,"SC_LiftChartReadable");
            pdiFinalInspection.SC_IMCExcavatorGNSS = getString(jsonObject,"SC_IMCExcavatorGNSS");
            pdiFinalInspection.SC_StepsHandrailsIntact = getString(jsonObject,"SC_StepsHandrailsIntact");
            pdiFinalInspection.SC_TagsInPlace = getString(jsonObject,"SC_TagsInPlace");
            pdiFinalInspection.SC_MonitorPanelOperational = getString(jsonObject,"SC_MonitorPanelOperational");
            pdiFinalInspection.SC_AccumulatorOperational =getString(jsonObject,"SC_AccumulatorOperational");
            pdiFinalInspection.SC_WarningDecals = getString(jsonObject,"SC_WarningDecals");
            pdiFinalInspection.SC_ROPSFOPSSecure = getString(jsonObject,"SC_ROPSFOPSSecure");
            pdiFinalInspection.SC_CheckSpiritLevel = getString(jsonObject,"SC_CheckSpiritLevel");
            pdiFinalInspection.SC_FuelSystemHosesTubes =getString(jsonObject,"SC_FuelSystemHosesTubes");
            pdiFinalInspection.SC_AlarmsOperational = getString(jsonObject,"SC_AlarmsOperational");
            pdiFinalInspection.SC_InstrumentPanelOperational = getString(jsonObject,"SC_InstrumentPanelOperational");
            pdiFinalInspection.SC_PPCLeverOperational = getString(jsonObject,"SC_PPCLeverOperational");
            pdiFinalInspection.SC_MirrorsOperational =getString(jsonObject,"SC_MirrorsOperational");
            pdiFinalInspection.SC_IMCExcavatorAntennas = getString(jsonObject,"SC_IMCExcavatorAntennas");
            pdiFinalInspection.SC_IMCExcavatorMonitor = getString(jsonObject,"SC_IMCExcavatorMonitor");
            pdiFinalInspection.FC_OriginalWorkScope = getString(jsonObject,"FC_OriginalWorkScope");
            pdiFinalInspection.FC_CheckVariations = getString(jsonObject,"FC_CheckVariations");
            pdiFinalInspection.FC_MachineRunning =getString(jsonObject,"FC_MachineRunning");
            pdiFinalInspection.FC_KOWACompleted = getString(jsonObject,"FC_KOWACompleted");
            pdiFinalInspection.FC_PaperWorkCompleted = getString(jsonObject,"FC_PaperWorkCompleted");
            pdiFinalInspection.FC_MachineWashed = getString(jsonObject,"FC_MachineWashed");
            pdiFinalInspection.FC_FieldServiceRequired = getString(jsonObject,"FC_FieldServiceRequired");
            pdiFinalInspection.FC_CabinClean = getString(jsonObject,"FC_CabinClean");
            pdiFinalInspection.FC_MonitorFaultsClear = getString(jsonObject,"FC_MonitorFaultsClear");
            pdiFinalInspection.FC_MechanicalFaultsCleared =getString(jsonObject,"FC_MechanicalFaultsCleared");
            pdiFinalInspection.FC_ElectricalFaultsCleared = getString(jsonObject,"FC_ElectricalFaultsCleared");
            pdiFinalInspection.P_QuickHitchPressuresSet = getString(jsonObject,"P_QuickHitchPressuresSet");
            pdiFinalInspection.P_MachineIDPhotoAttached = getString(jsonObject,"P_MachineIDPhotoAttached");
            pdiFinalInspection.P_UCPhotoAttached =getString(jsonObject,"P_UCPhotoAttached");
            pdiFinalInspection.P_MachinePhotosAttached = getString(jsonObject,"P_MachinePhotosAttached");
            pdiFinalInspection.P_MonitorPanelMain = getString(jsonObject,"P_MonitorPanelMain");
            pdiFinalInspection.P_MonitorPanelKomtrax = getString(jsonObject,"P_MonitorPanelKomtrax");


            pdiFinalInspection.PackingList = gsonString.fromJson(getString(jsonObject,"PackingList"), new TypeToken<ArrayList<CUSPPackingListVM>>() {}.getType());
            pdiFinalInspection.LOPTasks = gsonString.fromJson(getString(jsonObject,"LOPTasks"), new TypeToken<ArrayList<LOPTasksVM>>() {}.getType());

            pdiFinalInspection.InternalComments = getString(jsonObject,"InternalComments");

            pdiFinalInspection.LastPRPFPTExists = getString(jsonObject,"LastPRPFPTExists");
            pdiFinalInspection.CuspJobListEntryExists = getString(jsonObject,"CuspJobListEntryExists");
            pdiFinalInspection.isCaseNoChanged = getString(jsonObject,"isCaseNoChanged");
            pdiFinalInspection.JobNumber_AD = getString(jsonObject,"JobNumber_AD");
            pdiFinalInspection.username =getString(jsonObject,"username");
            pdiFinalInspection.password = getString(jsonObject,"password");
            pdiFinalInspection.TimeZone = getString(jsonObject,"TimeZone");

            pdiFinalInspection.isKMCUser = getString(jsonObject,"isKMCUser");

            {
                // Status, staff, branch, service type, subject and account come from the job-list
                // entry in jobsModel rather than from the JSON.
                pdiFinalInspection.StatusName = jobsModel.StatusName;
                pdiFinalInspection.ServiceTechnician = jobsModel.Technician;
                pdiFinalInspection.ServiceSupervisor = jobsModel.Supervisor;
                pdiFinalInspection.Branch = jobsModel.Branch;
                pdiFinalInspection.ServiceType = jobsModel.ServiceType;

                pdiFinalInspection.ServiceTypeID = jobsModel.ServiceTypeID;
                // ShortName is the text before the first "-" of Form_Id, trimmed, so "PDI -7"
                // gives "PDI". Without a "-" the whole trimmed value is used. A null Form_Id
                // throws here, and the outer catch then skips every image and sign-off step below.
                pdiFinalInspection.ShortName = jobsModel.Form_Id.split("-")[0].trim();

                pdiFinalInspection.Online_ModifiedDate = jobsModel.ModifiedDate;

                // Online_ModifiedDate and ModifiedDate start out equal, both taken from the
                // job-list entry, while CreatedDate below is still read from the JSON.
                pdiFinalInspection.ModifiedDate = jobsModel.ModifiedDate;
                pdiFinalInspection.CreatedDate = getString(jsonObject, "CreatedDate");

                pdiFinalInspection.Subject = jobsModel.Subject;
                pdiFinalInspection.CustomerAccount = jobsModel.CustomerAccount;
                pdiFinalInspection.IsPDIFinalInspection = jobsModel.IsPDIFinalInspection;

                pdiFinalInspection.LastPRPFPTExists = getString(jsonObject,"LastPRPFPTExists");
                pdiFinalInspection.CuspJobListEntryExists = getString(jsonObject,"CuspJobListEntryExists");

                //custom cover

                String imageTempCoverPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonObject, "CoverPhoto_Path").substring(getString(jsonObject, "CoverPhoto_Path").lastIndexOf("/") + 1);
                // JobNo, ShortName and JobID come from the job data, so this destination is
                // checked against the user's output folder before anything is written there.
                String destinCoverPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/CustomCover/" + "CustomCoverImage";

                // The cover is copied only when the temp file exists and the destination resolves
                // inside the output folder. Otherwise CoverPhoto stays empty and nothing is
                // written.
                if (FileUtil.isFileExist(imageTempCoverPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinCoverPath)) {
                    CoverPhoto = "CustomCoverImage.png";
                    FileUtil.copyFile(imageTempCoverPath, destinCoverPath);
                } else {
                    CoverPhoto = "";
                }
                pdiFinalInspection.CoverPhoto = CoverPhoto;
            }

            //TaskListPhotos
            {
                JSONArray jsonArray = new JSONArray();
                jsonArray = getJsonArray(jsonObject,"TaskListPhotos");
                // Each item has its own try, so one bad entry is logged and skipped while the rest
                // still load. The file index comes from the array position, so a skipped item
                // leaves a gap such as task_list_item_0 followed by task_list_item_2.
                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = new JSONObject();
                        json = jsonArray.getJSONObject(a);

                        CUSPTaskListPhotosVM TaskListPhotos = new CUSPTaskListPhotosVM();
                        TaskListPhotos.TaskListID = getString(json,"TaskListID");

                        // Only the last path segment is kept, and it is looked up in the local
                        // temp folder: "x/y/a.jpg" maps to tempImages/a.jpg. With no "/",
                        // lastIndexOf gives -1, so the whole value is used.
                        String imageTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(json, "Path").substring(getString(json, "Path").lastIndexOf("/") + 1);
                        // Destination names are fixed per position, so a later download for the
                        // same job writes to the same file name for the same index.
                        String destinPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/TaskListItems/" + "task_list_item_" + a;

                        if (FileUtil.isFileExist(imageTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath)) {
                            // A missing or rejected image keeps the item with an empty ImageName
                            // rather than dropping it.
                            TaskListPhotos.ImageName = "task_list_item_" + a + ".png";
                            FileUtil.copyFile(imageTempPath, destinPath);
                        } else {
                            TaskListPhotos.ImageName = "";
                        }
                        pdiFinalInspection.TaskListPhotos.add(TaskListPhotos);
                    }catch (Throwable ex){
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3436 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }
            //LoosePacking
            {
                JSONArray jsonArray = new JSONArray();
                jsonArray = getJsonArray(jsonObject,"LoosePackingList");
                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = new JSONObject();
                        json = jsonArray.getJSONObject(a);

                        CUSPLoosePackingListVM LoosePackingList = new CUSPLoosePackingListVM();
                        LoosePackingList.QuestionID = getString(json,"QuestionID");
                        LoosePackingList.Comment = getString(json,"Comment");

                        String imageTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(json, "Path").substring(getString(json, "Path").lastIndexOf("/") + 1);
                        String destinPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/LoosePackingItems/" + "hdn_img_source_" + a;

                        if (FileUtil.isFileExist(imageTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath)) {
                            LoosePackingList.ImageName = "hdn_img_source_" + a + ".png";
                            FileUtil.copyFile(imageTempPath, destinPath);
                        } else {
                            LoosePackingList.ImageName = "";
                        }

                        pdiFinalInspection.LoosePackingList.add(LoosePackingList);
                    }catch (Throwable ex){
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3466 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }
            //Photos
            {
                JSONArray jsonArray = new JSONArray();
                jsonArray = getJsonArray(jsonObject,"Photos");
                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = new JSONObject();
                        json = jsonArray.getJSONObject(a);

                        CommentImageVM Photos = new CommentImageVM();
                        Photos.QuestionID = getString(json,"QuestionID");
                        Photos.Category = getString(json,"Category");
                        Photos.Component = getString(json,"Component");
                        Photos.Comment = getString(json,"Comment");

                        ArrayList<String> imageName = new ArrayList<>();
                        JSONArray PathArr = new JSONArray();
                        PathArr = getJsonArray(json,"Path");

                        // Unlike the single-image sections, a path that is missing or rejected is
                        // simply left out of ImageName. The list can therefore be shorter than
                        // Path, and its file indexes may skip numbers, e.g.
                        // CommentsSection_0_Image_0 then CommentsSection_0_Image_2.
                        for (int b = 0; b < PathArr.length(); b++) {
                            String imageTempPath2 = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + PathArr.getString(b).substring(PathArr.getString(b).lastIndexOf("/") + 1);
                            String destinPath2 = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/Comment/" + "CommentsSection_" + a + "_Image_" + b;

                            if (FileUtil.isFileExist(imageTempPath2) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath2)) {
                                imageName.add("CommentsSection_" + a + "_Image_" + b + ".png");
                                FileUtil.copyFile(imageTempPath2, destinPath2);
                            }
                        }
                        Photos.ImageName = imageName;
                        // The photo entry is added even when none of its images were copied.
                        pdiFinalInspection.Photos.add(Photos);

                    }catch (Throwable ex){
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3500 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }


            // One downloader built from mContext serves every attachment of this job.
            DownloadFileOrImage downloadFileOrImage = new DownloadFileOrImage(mContext);
            //Download Attachment Images
            {
                // This runs after the scalar fields are set because the destination uses JobNo,
                // ShortName and JobID. Each image field is replaced by the local file name only
                // when the path check passes and the download reports success; otherwise it keeps
                // the server value.
                for(int i = 0; pdiFinalInspection.Attachments != null && i< pdiFinalInspection.Attachments.size(); i++) {
                    CUSPAttachmentsVM obj = pdiFinalInspection.Attachments.get(i);
                    //AttachmentImage
                    if(obj.AttachmentImage != null && !obj.AttachmentImage.trim().isEmpty()) {
                        // The server value is appended as-is to the fixed storage host, so it is
                        // expected to begin with its own path separator.
                        String Url = "https://storage.example" + obj.AttachmentImage;
                        Log.d("TAG_DOWNLOAD_MY_JOB", "getRequiredJsonObject: url: "+ Url);
                        String destPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + "/" + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID+ "/images/" + "Attachments";
                        String fileName = "AttachmentImage_" + i;
                        // The folder check is evaluated first, so no download is attempted for a
                        // destination outside the output folder.
                        if(isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destPath) && downloadFileOrImage.downloadFile(Url,destPath, fileName)){
                            obj.AttachmentImage = fileName + ".png";
                        }
                    }

                    //SerialImage
                    if(obj.SerialImage != null && !obj.SerialImage.trim().isEmpty()) {
                        String Url = "https://storage.example" + obj.SerialImage;
                        Log.d("TAG_DOWNLOAD_MY_JOB", "getRequiredJsonObject: url: "+ Url);
                        String destPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + "/" + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID+ "/images/" + "Attachments";
                        String fileName = "SerialImage_" + i;
                        if(isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destPath) && downloadFileOrImage.downloadFile(Url,destPath, fileName)){
                            obj.SerialImage = fileName + ".png";
                        }
                    }
                }

            }


            //Signoff
            {
                // Sign-offs come from the separate SignoffArray argument, not from jsonObject. A
                // null array throws at length() and falls to the outer catch, leaving SignOff
                // without entries.
                JSONArray jsonArray = SignoffArray;

                for(int a=0;a<jsonArray.length();a++){
                    try {
                        JSONObject json = jsonArray.getJSONObject(a);
                        SignOffVM signOff = new SignOffVM();
                        signOff.Name = getString(json,"Name");
                        signOff.Position = getString(json,"Position");
                        signOff.Employer = getString(json,"Employer");
                        // The sign-off date is normalised through Common before it is stored,
                        // unlike the other dates, which are stored as received.
                        signOff.Date = Common.convertDateToStandardFormat(getString(json,"Date"));

                        // Signature images are looked up in tempSignoff, not in tempImages like
                        // the other sections.
                        String imageTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff" + "/"+ getString(json, "Path").substring(getString(json, "Path").lastIndexOf("/") + 1);
                        String destinPath = SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId) + pdiFinalInspection.JobNo + "/" + pdiFinalInspection.ShortName + "/" + pdiFinalInspection.JobID + "/" + "Images/Signatures/" + "SignatureThumbnail_" + a;

                        // As with the other images, the thumbnail is copied only when the temp
                        // file exists and the destination resolves inside the output folder;
                        // otherwise Image is empty but the sign-off is still kept.
                        if (FileUtil.isFileExist(imageTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(this.syncUserId), destinPath)) {
                            signOff.Image = "SignatureThumbnail_" + a + ".png";
                            FileUtil.copyFile(imageTempPath, destinPath);
                        } else {
                            signOff.Image = "";
                        }
                        pdiFinalInspection.SignOff.add(signOff);

                    } catch (Throwable ex) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3527 : " + ExceptionHandler.getExceptionString(ex));
                        ex.printStackTrace();
                    }
                }
            }


            return pdiFinalInspection;
        } catch (Throwable ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3534 : " + ExceptionHandler.getExceptionString(ex));
            ex.printStackTrace();
        }
        return pdiFinalInspection;
    }

    /**
     * Builds a ReceivingInspectionVM from the offline JSON, takes display fields from the MyJobs
     * list entry and reads sign-offs from signOffArray. It never throws: failures are logged and a
     * partly filled object is returned.
     */
    private ReceivingInspectionVM getRequiredReceivingInspectionObject(JSONObject offline, JSONArray packingListDetailsArray, JSONArray signOffArray, MyJobs jobs) {
        Gson gson = new Gson();
        ReceivingInspectionVM offline_receivingInspection = new ReceivingInspectionVM();
        // Everything up to the sign-offs shares this outer try, so one failing field leaves every
        // later field unset. Fields assigned before the failure keep their values.
        try {
            offline_receivingInspection.JobID = getString(offline, "JobID");
            offline_receivingInspection.FormId = getString(offline, "FormId");
            offline_receivingInspection.CUSPJobListID = getString(offline, "CUSPJobListID");
            offline_receivingInspection.JobListID = getString(offline, "JobListID");
            offline_receivingInspection.AdHocJobNo = getString(offline, "AdHocJobNo");
            offline_receivingInspection.StatusID = getString(offline, "StatusID");
            offline_receivingInspection.ServiceTechnicianID = getString(offline, "ServiceTechnicianID");
            offline_receivingInspection.ServiceSupervisorID = getString(offline, "ServiceSupervisorID");
            offline_receivingInspection.Technician = getString(offline, "Technician");
            offline_receivingInspection.CreatedBy = getString(offline, "CreatedBy");
            offline_receivingInspection.ModifiedBy = getString(offline, "ModifiedBy");
            offline_receivingInspection.UpdateJob = getString(offline, "UpdateJob");
            offline_receivingInspection.JobNo = getString(offline, "JobNo");
            offline_receivingInspection.JobNumber_ADPrev = getString(offline, "JobNumber_ADPrev");
            offline_receivingInspection.PINChassis = getString(offline, "PINChassis");
            offline_receivingInspection.AdhocPINChassis = getString(offline, "AdhocPINChassis");
            offline_receivingInspection.PINChassis_AD = getString(offline, "PINChassis_AD");
            offline_receivingInspection.PINChassis_ADPrev = getString(offline, "PINChassis_ADPrev");
            offline_receivingInspection.Customer = getString(offline, "Customer");
            offline_receivingInspection.ReceivingLocation = getString(offline, "ReceivingLocation");
            offline_receivingInspection.StorageLocation = getString(offline, "StorageLocation");
            offline_receivingInspection.SerialNumber = getString(offline, "SerialNumber");
            offline_receivingInspection.Equipment = getString(offline, "Equipment");
            offline_receivingInspection.EquipmentID = getString(offline, "EquipmentID");
            offline_receivingInspection.Model = getString(offline, "Model");
            offline_receivingInspection.ModelID = getString(offline, "ModelID");
            offline_receivingInspection.ModelOther = getString(offline, "ModelOther");
            offline_receivingInspection.BranchID = getString(offline, "BranchID");
            offline_receivingInspection.SMR = getString(offline, "SMR");
            offline_receivingInspection.EngineSMR = getString(offline, "EngineSMR");
            offline_receivingInspection.EngineModel = getString(offline, "EngineModel");
            offline_receivingInspection.EngineSerialNo = getString(offline, "EngineSerialNo");
            offline_receivingInspection.InspectionDate = getString(offline, "InspectionDate");
            offline_receivingInspection.ETADate = getString(offline, "ETADate");
            offline_receivingInspection.SAPIVN = getString(offline, "SAPIVN");
            offline_receivingInspection.KeyBarrelNo = getString(offline, "KeyBarrelNo");
            offline_receivingInspection.KOMTRAXActivation = getString(offline, "KOMTRAXActivation");
            offline_receivingInspection.KOMTRAXActivation_Comments = getString(offline, "KOMTRAXActivation_Comments");
            // Attachments is held in the JSON as a string and parsed by Gson into a list. The
            // question sections below follow the same rule.
            offline_receivingInspection.Attachments =  gson.fromJson(getString(offline, "Attachments"), new TypeToken<ArrayList<CUSPAttachmentsVM>>() {
            }.getType());
        
            offline_receivingInspection.STDEquipmentFront = getString(offline, "STDEquipmentFront");
            offline_receivingInspection.STDEquipmentRear = getString(offline, "STDEquipmentRear");
            offline_receivingInspection.AttachmentFront = getString(offline, "AttachmentFront");
            offline_receivingInspection.AttachmentRear = getString(offline, "AttachmentRear");
            offline_receivingInspection.CabCanopy = getString(offline, "CabCanopy");
            offline_receivingInspection.EquipmentAndAttachment_Comments = getString(offline, "EquipmentAndAttachment_Comments");

            offline_receivingInspection.FuelTank = getString(offline, "FuelTank");
            offline_receivingInspection.BatteryElectrolyte = getString(offline, "BatteryElectrolyte");
            offline_receivingInspection.RadiatorCoolant = getString(offline, "RadiatorCoolant");
            offline_receivingInspection.PowerTrainOilPan = getString(offline, "PowerTrainOilPan");
            offline_receivingInspection.EngineOilPan = getString(offline, "EngineOilPan");
            offline_receivingInspection.DamperCase = getString(offline, "DamperCase");
            offline_receivingInspection.FinalDriveCases = getString(offline, "FinalDriveCases");
            offline_receivingInspection.TrackRollerIdlers = getString(offline, "TrackRollerIdlers");
            offline_receivingInspection.PivotBearinhOilLevel = getString(offline, "PivotBearinhOilLevel");
            offline_receivingInspection.MainClutchCase = getString(offline, "MainClutchCase");
            offline_receivingInspection.HydraulicTank = getString(offline, "HydraulicTank");
            offline_receivingInspection.SteeringClutchCase = getString(offline, "SteeringClutchCase");
            offline_receivingInspection.AdBlue = getString(offline, "AdBlue");
            offline_receivingInspection.FluidComparmentCheck_Comments = getString(offline, "FluidComparmentCheck_Comments");

            offline_receivingInspection.ServiceToolsSpareParts = getString(offline, "ServiceToolsSpareParts");
            offline_receivingInspection.OpsMaintenanceManual = getString(offline, "OpsMaintenanceManual");
            offline_receivingInspection.Accessory_Comments = getString(offline, "Accessory_Comments");

            offline_receivingInspection.InstructionPlates = getString(offline, "InstructionPlates");
            offline_receivingInspection.RustInkage = getString(offline, "RustInkage");
            offline_receivingInspection.BladeBucketFrame = getString(offline, "BladeBucketFrame");
            offline_receivingInspection.CylindersRodsPiping = getString(offline, "CylindersRodsPiping");
            offline_receivingInspection.TrackGroups = getString(offline, "TrackGroups");
            offline_receivingInspection.ElectricalPartsWiring = getString(offline, "ElectricalPartsWiring");
            offline_receivingInspection.Batteries = getString(offline, "Batteries");
            offline_receivingInspection.OperatorsSeat = getString(offline, "OperatorsSeat");
            offline_receivingInspection.OilFuelWaterLeakage = getString(offline, "OilFuelWaterLeakage");
            offline_receivingInspection.DamageCheckItems_Comments = getString(offline, "DamageCheckItems_Comments");
            offline_receivingInspection.General_Comments = getString(offline, "General_Comments");
        
            offline_receivingInspection.LastPRPFPTExists = getString(offline, "LastPRPFPTExists");
            offline_receivingInspection.CuspJobListEntryExists = getString(offline, "CuspJobListEntryExists");
            offline_receivingInspection.isCaseNoChanged = getString(offline, "isCaseNoChanged");
            offline_receivingInspection.JobNumber_AD = getString(offline, "JobNumber_AD");
            offline_receivingInspection.CreatedDate = getString(offline, "CreatedDate");
            offline_receivingInspection.username = getString(offline, "username");
            offline_receivingInspection.password = getString(offline, "password");
            offline_receivingInspection.TimeZone = getString(offline, "TimeZone");
            
            offline_receivingInspection.isKMCUser = getString(offline, "isKMCUser");
            offline_receivingInspection.SAPMMD = getString(offline, "SAPMMD");
            offline_receivingInspection.ReceivingLocationID = getString(offline, "ReceivingLocationID");
            offline_receivingInspection.ReceivingLocationName = getString(offline, "ReceivingLocationName");
            offline_receivingInspection.StorageLocationID = getString(offline, "StorageLocationID");
            offline_receivingInspection.StorageLocationName = getString(offline, "StorageLocationName");

            //filter the additional values from the my jobs object
            offline_receivingInspection.StatusName = jobs.StatusName;
            offline_receivingInspection.Branch = jobs.Branch;
            offline_receivingInspection.ServiceSupervisor = jobs.Supervisor;
            offline_receivingInspection.ServiceTechnician = jobs.Technician;
            offline_receivingInspection.Subject = jobs.Subject;
            offline_receivingInspection.ModifiedDate = jobs.ModifiedDate;
            // The form prefix is the part before the first hyphen, trimmed, for example "RI-0042"
            // gives "RI". It is set before any image step because every target image path is built
            // from JobNo, ShortName and JobID. A null Form_Id throws here and skips everything
            // after it.
            offline_receivingInspection.ShortName = jobs.Form_Id.split("-")[0].trim();
            // Online_ModifiedDate and ModifiedDate both come from the job list entry, not from the
            // offline JSON.
            offline_receivingInspection.Online_ModifiedDate = jobs.ModifiedDate;
            offline_receivingInspection.IsReceivingInspection = jobs.IsReceivingInspection;


            offline_receivingInspection.LastPRPFPTExists = getString(offline, "LastPRPFPTExists");
            offline_receivingInspection.CuspJobListEntryExists = getString(offline, "CuspJobListEntryExists");
            offline_receivingInspection.CustomerAccount = jobs.CustomerAccount;

            offline_receivingInspection.EquipmentAndAttachment = gson.fromJson(getString(offline, "EquipmentAndAttachment"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            offline_receivingInspection.FluidComparmentCheck = gson.fromJson(getString(offline, "FluidComparmentCheck"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            offline_receivingInspection.Accessory = gson.fromJson(getString(offline, "Accessory"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            offline_receivingInspection.DamageCheckItems = gson.fromJson(getString(offline, "DamageCheckItems"), new TypeToken<ArrayList<QuestionAnswersVM>>() {
            }.getType());

            //********************************Packing List*********************************
            JSONArray packingList = new JSONArray();
            packingList = getJsonArray(offline,"PackingList");
            JSONArray packingListDetails = new JSONArray();
            packingListDetails = getJsonArray(offline,"PackingListDetails");
            // Each header is paired with the first detail that has the same PackingListID. A
            // header with no matching detail adds no entry, and headers are never merged.
            for (int i = 0; i < packingList.length(); i++) {
                for (int j = 0; j < packingListDetails.length(); j++) {
                    // A failure on one header and detail pair is logged and the inner loop moves
                    // on to the next detail. So a header whose first match failed can still pair
                    // with a later matching detail.
                    try {
                        // ****************************Packing List header details, if Item ID of
                        // both are same***************

                        if (getString(packingList.getJSONObject(i),"PackingListID").equals(getString(packingListDetails.getJSONObject(j),"PackingListID"))) {

                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1 = packingList.getJSONObject(i);

                            CUSPPackingListVM packingListVM = new CUSPPackingListVM();
                            packingListVM.PackingListID = getString(jsonObject1,"PackingListID");
                            packingListVM.PackingListCategory = getString(jsonObject1,"PackingListCategory");
                            packingListVM.IsChecked = getString(jsonObject1,"IsChecked");
                            packingListVM.Comment = getString(jsonObject1,"Comment");

                            // *************************************Packing list Line details*************

                            JSONObject jsonObject = new JSONObject();
                            jsonObject = packingListDetails.getJSONObject(j);

                            packingListVM.Description = getString(jsonObject,"Description");
                            packingListVM.Length = getString(packingListDetails.getJSONObject(j),"Length");
                            packingListVM.Width = getString(packingListDetails.getJSONObject(j),"Width");
                            packingListVM.Height = getString(packingListDetails.getJSONObject(j),"Height");
                            packingListVM.M3 = getString(packingListDetails.getJSONObject(j),"M3");
                            packingListVM.GW = getString(packingListDetails.getJSONObject(j),"GW");

                            // Only the file name after the last "/" of Path is kept, for example
                            // "x/y/p1.png" gives "p1.png". With no "/", lastIndexOf gives -1, so
                            // the whole string is used.
                            String downloadedPackingListItemImgTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(jsonObject1,"Path").substring(getString(jsonObject1,"Path").lastIndexOf("/") + 1);
                            // The target name uses the header index i, so header 3 becomes
                            // packing_list_item_3. Names stay unique within a job only because i
                            // is unique.
                            String targetPackingListItemImgTempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/PackingListItems/packing_list_item_" + i;

                            // When the downloaded image is missing, Photo stays empty and the
                            // entry is still added without an image.
                            if (FileUtil.isFileExist(downloadedPackingListItemImgTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), targetPackingListItemImgTempPath)) {
                                packingListVM.Photo = "packing_list_item_" + i + ".png";
                                FileUtil.copyFile(downloadedPackingListItemImgTempPath, targetPackingListItemImgTempPath);
                            } else {
                                packingListVM.Photo = "";

                            }

                            offline_receivingInspection.PackingList.add(packingListVM);
                            // only the first matching detail line is taken for a packing list entry
                            break;
                        }
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3741 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }

    //********************************Loose Packing List*********************************
            JSONArray loosePackingList = new JSONArray();
            JSONObject loosepackingListInner = new JSONObject();
            loosePackingList = getJsonArray(offline,"LoosePackingList");
            // Each loose item is handled on its own: a failing item is logged and left out, and
            // the rest are still added.
            for (int i = 0; i < loosePackingList.length(); i++) {
                try {
                    loosepackingListInner = loosePackingList.getJSONObject(i);

                    CUSPLoosePackingListVM loosepackingListVM = new CUSPLoosePackingListVM();
                    loosepackingListVM.QuestionID = getString(loosepackingListInner,"QuestionID");
                    loosepackingListVM.Comment = getString(loosepackingListInner,"Comment");

                    String downloadedLoosePackingListImgTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + getString(loosepackingListInner,"Path").substring(getString(loosepackingListInner,"Path").lastIndexOf("/") + 1);
                    // The loose_item_ index is the position in LoosePackingList, so a skipped item
                    // leaves a gap in the numbering.
                    String targetLoosePackingListImgTempPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/LoosePackingItems/loose_item_" + i;

                    if (FileUtil.isFileExist(downloadedLoosePackingListImgTempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), targetLoosePackingListImgTempPath)) {
                        loosepackingListVM.ImageName = "loose_item_" + i + ".png";
                        FileUtil.copyFile(downloadedLoosePackingListImgTempPath, targetLoosePackingListImgTempPath);
                    } else {
                        loosepackingListVM.ImageName = "";
                    }


                    offline_receivingInspection.LoosePackingList.add(loosepackingListVM);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3772 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

    //*************************************Photos***********************************
            JSONArray photos = new JSONArray();
            JSONObject photosInner = new JSONObject();
            photos = getJsonArray(offline,"Photos");
            JSONArray questionImage = new JSONArray();
            // j, the position in Photos, is part of every image name below, so it has to stay the
            // array index and not a count of added entries.
            for (int j = 0; j < photos.length(); j++) {
                try {
                    photosInner = photos.getJSONObject(j);
                    CommentImageVM commentImageVM = new CommentImageVM();
                    commentImageVM.QuestionID = getString(photosInner,"QuestionID");
                    commentImageVM.Category = getString(photosInner,"Category");
                    commentImageVM.Component = getString(photosInner,"Component");

                    commentImageVM.Comment = getString(photosInner,"Comment");

                    // IDPlate is matched exactly, ignoring case. The other photo IDs are matched
                    // by substring and with case, so any ID containing "FrontLeft" counts as a
                    // photo. An ID that matches none of these falls into Comments.
                    if (commentImageVM.QuestionID.equalsIgnoreCase("IDPlate") ||
                            commentImageVM.QuestionID.contains("FrontLeft")
                                    || commentImageVM.QuestionID.contains("FrontRight")
                                    || commentImageVM.QuestionID.contains("RareRight")
                                    || commentImageVM.QuestionID.contains("RareLeft")
                                    || commentImageVM.QuestionID.contains("MonitorPanelMainScreen")
                                    || commentImageVM.QuestionID.contains("MonitorPanelKOMTRAX")) {
                        commentImageVM.Section = "Photos";
                    } else if(commentImageVM.QuestionID.equalsIgnoreCase("KomtraxActivation")){
                        commentImageVM.Section = "KomtraxActivation";
                    }else {
                        commentImageVM.Section = "Comments";
                    }

                    ArrayList<String> listImageName = new ArrayList<>();
                    questionImage = getJsonArray(photosInner,"Path");
                    // Path here is an array with one entry per image, unlike the single Path
                    // string of the other sections.
                    for (int i = 0; i < questionImage.length(); i++) {
                        String downloadedImageBitmapPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages" + "/" + questionImage.getString(i).substring(questionImage.getString(i).lastIndexOf("/") + 1);
                        String targetImageBitmapPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/Comment/quesImgThumbnail_" + j + "_Image_" + i;

                        // Missing images are skipped, not stored as empty strings, so ImageName
                        // can be shorter than Path. The names keep their original index, for
                        // example quesImgThumbnail_2_Image_0.png and
                        // quesImgThumbnail_2_Image_2.png when image 1 is missing.
                        if (FileUtil.isFileExist(downloadedImageBitmapPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), targetImageBitmapPath)) {
                            listImageName.add("quesImgThumbnail_" + j + "_Image_" + i + ".png");
                            FileUtil.copyFile(downloadedImageBitmapPath, targetImageBitmapPath);
                        }
                    }

                    commentImageVM.ImageName = listImageName;
                    offline_receivingInspection.Photos.add(commentImageVM);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3822 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }


            //*************************************Signoff*********
            for (int i = 0; i < signOffArray.length(); i++) {
                try {
                    JSONObject jsonSign = new JSONObject();
                    jsonSign = signOffArray.getJSONObject(i);


                    SignOffVM signOffVM = new SignOffVM();
                    signOffVM.Name = getString(jsonSign,"Name");
                    signOffVM.Position = getString(jsonSign,"Position");
                    signOffVM.Employer = getString(jsonSign,"Employer");
                    // The date is normalised through Common.convertDateToStandardFormat before it
                    // is stored.
                    signOffVM.Date = Common.convertDateToStandardFormat(getString(jsonSign,"Date"));

                    // Signature images are looked up in tempSignoff, not in tempImages like the
                    // other sections.
                    String downloadedImageBitmapPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonSign,"Path").substring(getString(jsonSign,"Path").lastIndexOf("/") + 1);
                    String targetImageBitmapPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + (offline_receivingInspection.JobNo) + "/" + (offline_receivingInspection.ShortName) + "/" + offline_receivingInspection.JobID + "/Images/Signatures/SignatureThumbnail_" + i;
                    if (FileUtil.isFileExist(downloadedImageBitmapPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), targetImageBitmapPath)) {
                        signOffVM.Image = "SignatureThumbnail_" + i + ".png";
                        FileUtil.copyFile(downloadedImageBitmapPath, targetImageBitmapPath);
                    } else {
                        signOffVM.Image = "";
                    }

                    offline_receivingInspection.SignOff.add(signOffVM);

                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3850 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        }catch (Throwable e){
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:3856 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            Log.d("TAG_DOWNLOAD_MY_JOB","getRequiredReceivingInspectionObject: "+ExceptionHandler.getExceptionString(e));
        }

        // The returned object may be partly filled if the outer try failed, so callers cannot
        // assume every section is present.
        return offline_receivingInspection;
    }

    /*
     * Builds a transport booking view model from a JSON job record, together with
     * its sign-offs, packing lists and loose packing items, copying their images
     * into the user's output folder.
     */
    private TransportBookingVM getRequiredTransportBookingVMObject(JSONObject jsonObject, JSONArray questions, JSONArray answers, MyJobs job) {
        new Gson();
        // The view model is created before the try, so the method always returns an object, filled
        // only as far as processing got.
        TransportBookingVM transportBookingVM = new TransportBookingVM();
        try {
            // Each field is read by getString under the same key name; the order of these plain
            // copies does not matter.
            transportBookingVM.JobID = getString(jsonObject, "JobID");
            transportBookingVM.FormId = getString(jsonObject, "FormId");
            transportBookingVM.UpdateJob = getString(jsonObject, "UpdateJob");

            transportBookingVM.CUSPJobListID = getString(jsonObject, "CUSPJobListID");
            transportBookingVM.JobNo = getString(jsonObject, "JobNo");
            transportBookingVM.JobNumber_ADPrev = getString(jsonObject, "JobNumber_ADPrev");
            transportBookingVM.AdHocJobNo = getString(jsonObject, "AdHocJobNo");
            transportBookingVM.PINChassis = getString(jsonObject, "PINChassis");
            transportBookingVM.PINChassis_AD = getString(jsonObject, "PINChassis_AD");
            transportBookingVM.PINChassis_ADPrev = getString(jsonObject, "PINChassis_ADPrev");
            transportBookingVM.AdhocPINChassis = getString(jsonObject, "AdhocPINChassis");
            transportBookingVM.StatusID = getString(jsonObject, "StatusID");
            transportBookingVM.ServiceTechnicianID = getString(jsonObject, "ServiceTechnicianID");
            transportBookingVM.SalesAdminID = getString(jsonObject, "SalesAdminID");
            transportBookingVM.ToSalesAdmin_OneTwo = getString(jsonObject, "ToSalesAdmin_OneTwo");
            transportBookingVM.ToTransportSupplier_OneTwo = getString(jsonObject, "ToTransportSupplier_OneTwo");
            transportBookingVM.ServiceSupervisorID = getString(jsonObject, "ServiceSupervisorID");
            transportBookingVM.Customer = getString(jsonObject, "Customer");
            transportBookingVM.EquipmentID = getString(jsonObject, "EquipmentID");
            transportBookingVM.ModelID = getString(jsonObject, "ModelID");
            transportBookingVM.Equipment = getString(jsonObject, "Equipment");
            transportBookingVM.Model = getString(jsonObject, "Model");
            transportBookingVM.ModelOther = getString(jsonObject, "ModelOther");
            transportBookingVM.SerialNumber = getString(jsonObject, "SerialNumber");
            transportBookingVM.EngineSerialNo = getString(jsonObject, "EngineSerialNo");
            transportBookingVM.EngineModel = getString(jsonObject, "EngineModel");
            transportBookingVM.Order = getString(jsonObject, "Order");
            transportBookingVM.VIN = getString(jsonObject, "VIN");
            transportBookingVM.KMSAION = getString(jsonObject, "KMSAION");
            transportBookingVM.TransportCompany = getString(jsonObject, "TransportCompany");
            transportBookingVM.TransportEmail = getString(jsonObject, "TransportEmail");
            transportBookingVM.TransportName = getString(jsonObject, "TransportName");
            transportBookingVM.Requestor = getString(jsonObject, "Requestor");
            transportBookingVM.RequestedDate = getString(jsonObject, "RequestedDate");

            transportBookingVM.ETADate = getString(jsonObject, "ETADate");
            transportBookingVM.ETDDate = getString(jsonObject, "ETDDate");
            transportBookingVM.SAPQuotation = getString(jsonObject, "SAPQuotation");
            transportBookingVM.SalesOrder = getString(jsonObject, "SalesOrder");
            transportBookingVM.SAPPO = getString(jsonObject, "SAPPO");
            transportBookingVM.SAPMMD = getString(jsonObject, "SAPMMD");
            transportBookingVM.KeyBarrelNo = getString(jsonObject, "KeyBarrelNo");
            transportBookingVM.Technician = getString(jsonObject, "Technician");
            transportBookingVM.SAPIVN = getString(jsonObject, "SAPIVN");
            transportBookingVM.CreatedBy = getString(jsonObject, "CreatedBy");
            transportBookingVM.ModifiedBy = getString(jsonObject, "ModifiedBy");

            transportBookingVM.PU_LoadingPoint = getString(jsonObject, "PU_LoadingPoint");
            transportBookingVM.PU_Address = getString(jsonObject, "PU_Address");
            transportBookingVM.PU_KomatsuContactName = getString(jsonObject, "PU_KomatsuContactName");
            transportBookingVM.PU_KomatsuContactNo = getString(jsonObject, "PU_KomatsuContactNo");
            transportBookingVM.PU_SiteContactName = getString(jsonObject, "PU_SiteContactName");
            transportBookingVM.PU_SiteContactNo = getString(jsonObject, "PU_SiteContactNo");
            transportBookingVM.PU_RequiredDateTime = getString(jsonObject, "PU_RequiredDateTime");
            transportBookingVM.PU_Region = getString(jsonObject, "PU_Region");

            transportBookingVM.DD_UnloadingPoint = getString(jsonObject, "DD_UnloadingPoint");
            transportBookingVM.DD_Address = getString(jsonObject, "DD_Address");
            transportBookingVM.DD_KomatsuContactName = getString(jsonObject, "DD_KomatsuContactName");
            transportBookingVM.DD_KomatsuContactNo = getString(jsonObject, "DD_KomatsuContactNo");
            transportBookingVM.DD_SiteContactName = getString(jsonObject, "DD_SiteContactName");
            transportBookingVM.DD_SiteContactNo = getString(jsonObject, "DD_SiteContactNo");
            transportBookingVM.DD_RequiredDateTime = getString(jsonObject, "DD_RequiredDateTime");
            transportBookingVM.DD_Region = getString(jsonObject, "DD_Region");

            transportBookingVM.QuantityGoodsLoaded = getString(jsonObject, "QuantityGoodsLoaded");
            transportBookingVM.MachineSelfLoaded = getString(jsonObject, "MachineSelfLoaded");
            transportBookingVM.ItemsLoadedPositioned = getString(jsonObject, "ItemsLoadedPositioned");
            transportBookingVM.PackingQualityDamaged = getString(jsonObject, "PackingQualityDamaged");
            transportBookingVM.KDRC_Comments = getString(jsonObject, "KDRC_Comments");
            transportBookingVM.CheckedLoadMatch = getString(jsonObject, "CheckedLoadMatch");
            transportBookingVM.VehicleLoad = getString(jsonObject, "VehicleLoad");
            transportBookingVM.LoadsPacked = getString(jsonObject, "LoadsPacked");
            transportBookingVM.DriverCompliance = getString(jsonObject, "DriverCompliance");
            transportBookingVM.RCDC_Comments = getString(jsonObject, "RCDC_Comments");

            transportBookingVM.TransportPassage = getString(jsonObject, "TransportPassage");
            transportBookingVM.BusinessUnit = getString(jsonObject, "BusinessUnit");
            transportBookingVM.UserIDForTransportSupplierEmail = getString(jsonObject, "UserIDForTransportSupplierEmail");
            transportBookingVM.LastReceivingInspectionExists = getString(jsonObject, "LastReceivingInspectionExists");
            transportBookingVM.CuspJobListEntryExists = getString(jsonObject, "CuspJobListEntryExists");

            transportBookingVM.BranchID = getString(jsonObject, "BranchID");
            transportBookingVM.StatusName = getString(jsonObject, "StatusName");
            transportBookingVM.isCaseNoChanged = getString(jsonObject, "isCaseNoChanged");
            transportBookingVM.JobNumber_AD = getString(jsonObject, "JobNumber_AD");
            transportBookingVM.CreatedDate = getString(jsonObject, "CreatedDate");
            transportBookingVM.username = getString(jsonObject, "username");
            transportBookingVM.password = getString(jsonObject, "password");
            transportBookingVM.TimeZone = getString(jsonObject, "TimeZone");
            transportBookingVM.isKMCUser = getString(jsonObject, "isKMCUser");
            transportBookingVM.MachineAssembled = getString(jsonObject, "MachineAssembled");
            transportBookingVM.AfterHours = getString(jsonObject, "AfterHours");
            transportBookingVM.EstimateDoc = getString(jsonObject, "EstimateDoc");
            transportBookingVM.QuantityGoodsLoaded_Comment = getString(jsonObject, "QuantityGoodsLoaded_Comment");
            transportBookingVM.MachineSelfLoaded_Comment = getString(jsonObject, "MachineSelfLoaded_Comment");

            transportBookingVM.ItemsLoadedPositioned_Comment = getString(jsonObject, "ItemsLoadedPositioned_Comment");
            transportBookingVM.PackingQualityDamaged_Comment = getString(jsonObject, "PackingQualityDamaged_Comment");
            transportBookingVM.CheckedLoadMatch_Comment = getString(jsonObject, "CheckedLoadMatch_Comment");
            transportBookingVM.VehicleLoad_Comment = getString(jsonObject, "VehicleLoad_Comment");
            transportBookingVM.LoadsPacked_Comment = getString(jsonObject, "LoadsPacked_Comment");
            transportBookingVM.DriverCompliance_Comment = getString(jsonObject, "DriverCompliance_Comment");

            transportBookingVM.BusinessUnitName = getString(jsonObject, "BusinessUnitName");
            transportBookingVM.TransportPassageName = getString(jsonObject, "TransportPassageName");
            transportBookingVM.PU_RegionName = getString(jsonObject, "PU_RegionName");
            transportBookingVM.PU_LoadingPointName = getString(jsonObject, "PU_LoadingPointName");
            transportBookingVM.DD_RegionName = getString(jsonObject, "DD_RegionName");
            transportBookingVM.DD_UnloadingPointName = getString(jsonObject, "DD_UnloadingPointName");
            transportBookingVM.TransportCompanyName = getString(jsonObject, "TransportCompanyName");
            transportBookingVM.BusinessManagerID = getString(jsonObject, "BusinessManagerID");

            // From here on the values come from the job record rather than the JSON, so they
            // reflect the locally held job.
            transportBookingVM.Branch = job.Branch;
            transportBookingVM.SalesAdminName = job.SalesAdminName;
            transportBookingVM.BusinessManagerName = job.BusinessManagerName;
            transportBookingVM.ServiceSupervisor = job.Supervisor;
            transportBookingVM.ReportCompletedBy = job.BranchTechnicians;
            transportBookingVM.CustomerAccount = job.CustomerAccount;
            transportBookingVM.ContactName = job.ContactName;
            transportBookingVM.ContactNumber = job.ContactNumber;
            transportBookingVM.ContactEmail = job.ContactEmail;
            transportBookingVM.Subject = job.Subject;
            transportBookingVM.ModifiedDate = job.ModifiedDate;
            // ShortName is the part of job.Form_Id before the first "-", trimmed, so "TB - 7"
            // gives "TB" and a value with no "-" is used whole. It is part of every image folder
            // path below, so it must be set before the sign-off, packing list and loose item loops
            // run.
            transportBookingVM.ShortName = job.Form_Id.split("-")[0].trim();
            // Online_ModifiedDate is given the same job.ModifiedDate as ModifiedDate.
            transportBookingVM.Online_ModifiedDate = job.ModifiedDate;

            transportBookingVM.IsTransportBooking = job.IsTransportBooking;
            transportBookingVM.UnloadingPointBranchID = job.UnloadingPointBranchID;
            transportBookingVM.LastReceivingInspectionExists = getString(jsonObject, "LastReceivingInspectionExists");
            transportBookingVM.CuspJobListEntryExists = getString(jsonObject, "CuspJobListEntryExists");

            // Sign-offs: type "1" goes to the dispatch sign-off list, all others to the receiving carrier list
            JSONArray signoffs = answers;
            for (int i = 0; i < signoffs.length(); i++) {
                try {
                    JSONObject jsonObject1 = signoffs.getJSONObject(i);
                    SignOffVM signOffVM = new SignOffVM();
                    signOffVM.Name = getString(jsonObject1, "Name");
                    signOffVM.Position = getString(jsonObject1, "Position");
                    signOffVM.Employer = getString(jsonObject1, "Employer");
                    signOffVM.Signoff_Type = getString(jsonObject1, "Signoff_Type");
                    // The date is stored after Common.convertDateToStandardFormat, not as
                    // received.
                    signOffVM.Date = Common.convertDateToStandardFormat(getString(jsonObject1, "Date"));
                    // Only the file name after the last "/" of Path is kept and looked up in the
                    // temp sign-off folder. A Path with no "/" gives lastIndexOf -1, and +1 turns
                    // that into 0, so the whole string is used.
                    String tempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonObject1, "Path").substring(getString(jsonObject1, "Path").lastIndexOf("/") + 1);
                    // The output layout is <user output
                    // temp>/JobNo/ShortName/JobID/Images/Signatures/. The thumbnail index is the
                    // sign-off's position in answers, so a failed entry leaves a gap in the
                    // numbering.
                    String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + transportBookingVM.JobNo + "/"
                            + transportBookingVM.ShortName + "/"
                            + transportBookingVM.JobID + "/Images/Signatures/SignatureThumbnail_" + i;

                    // When the temp image is missing, the sign-off is still added with an empty
                    // Image and nothing is copied.
                    if (FileUtil.isFileExist(tempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), destinationPath)) {
                        signOffVM.Image = "SignatureThumbnail_" + i + ".png";
                        FileUtil.copyFile(tempPath, destinationPath);
                    } else {
                        signOffVM.Image = "";
                    }

                    // Only a Signoff_Type of "1" counts as a dispatch sign-off. Every other value,
                    // including an empty one, goes to the receiving carrier list.
                    if (signOffVM.Signoff_Type.equalsIgnoreCase("1")) {
                        transportBookingVM.KomatsuDispatchSignoff.add(signOffVM);
                    } else {
                        transportBookingVM.ReceivingCarrierSignoff.add(signOffVM);
                    }
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4074 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            JSONArray packingList = getJsonArray(jsonObject, "PackingList");
            JSONArray packingListDetails = getJsonArray(jsonObject, "PackingListDetails");

            // Each packing list entry is joined with the first detail entry that has the same PackingListID
            int k;
            // Each packing list entry is added only if some detail row has the same PackingListID;
            // an entry with no match is left out. If several detail rows share an ID, only the
            // first is used because of the break.
            for (k = 0; k < packingList.length(); k++) {
                for (int i = 0; i < packingListDetails.length(); i++) {
                    try {
                        if (getString(packingList.getJSONObject(k), "PackingListID").equals(getString(packingListDetails.getJSONObject(i), "PackingListID"))) {
                            JSONObject obj = packingList.getJSONObject(k);
                            CUSPPackingListVM packingListVM = new CUSPPackingListVM();
                            packingListVM.PackingListID = getString(obj, "PackingListID");
                            packingListVM.PackingListCategory = getString(obj, "PackingListCategory");
                            packingListVM.IsChecked = getString(obj, "IsChecked");
                            packingListVM.Comment = getString(obj, "Comment");
                            packingListVM.PackingListItemStatus = getString(obj, "PackingListItemStatus");
                            JSONObject obj1 = packingListDetails.getJSONObject(i);
                            packingListVM.Description = getString(obj1, "Description");
                            packingListVM.Length = getString(packingListDetails.getJSONObject(i), "Length");
                            packingListVM.Width = getString(packingListDetails.getJSONObject(i), "Width");
                            packingListVM.Height = getString(packingListDetails.getJSONObject(i), "Height");
                            packingListVM.M3 = getString(packingListDetails.getJSONObject(i), "M3");
                            packingListVM.GW = getString(packingListDetails.getJSONObject(i), "GW");

                            // Packing list and loose item images are both looked up in the shared
                            // tempImages folder by bare file name, so two items with the same name
                            // resolve to the same temp file.
                            String tempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/"
                                    + getString(obj, "Path").substring(getString(obj, "Path").lastIndexOf("/") + 1);
                            String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                                    + transportBookingVM.JobNo + "/"
                                    + transportBookingVM.ShortName + "/"
                                    + transportBookingVM.JobID + "/Images/PackingListItems/packing_list_item_" + k;

                            // As with sign-offs, a missing temp image gives an empty Photo and no
                            // copy, but the entry is still added.
                            if (FileUtil.isFileExist(tempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), destinationPath)) {
                                packingListVM.Photo = "packing_list_item_" + k + ".png";
                                FileUtil.copyFile(tempPath, destinationPath);
                            } else {
                                packingListVM.Photo = "";
                            }

                            transportBookingVM.PackingList.add(packingListVM);
                            break;
                        }
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4122 : " + ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                    }
                }
            }

            JSONArray loosePackingListArray = getJsonArray(jsonObject, "LoosePackingList");
            // Loose items do not need a matching detail row; every record that parses is added,
            // and its image is numbered by its index k in LoosePackingList.
            for (k = 0; k < loosePackingListArray.length(); k++) {
                try {
                    JSONObject jsonObject1 = loosePackingListArray.getJSONObject(k);
                    CUSPLoosePackingListVM loosePackingListVM = new CUSPLoosePackingListVM();
                    loosePackingListVM.QuestionID = getString(jsonObject1, "QuestionID");
                    loosePackingListVM.Comment = getString(jsonObject1, "Comment");
                    loosePackingListVM.LoosePackingListItem = getString(jsonObject1, "LoosePackingListItem");

                    String tempPath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/"
                            + getString(jsonObject1, "Path").substring(getString(jsonObject1, "Path").lastIndexOf("/") + 1);
                    String destinationPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId)
                            + transportBookingVM.JobNo + "/"
                            + transportBookingVM.ShortName + "/"
                            + transportBookingVM.JobID + "/Images/LoosePackingItems/loose_item_" + k;

                    // A missing temp image gives an empty ImageName, and the item is still added.
                    if (FileUtil.isFileExist(tempPath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), destinationPath)) {
                        loosePackingListVM.ImageName = "loose_item_" + k + ".png";
                        FileUtil.copyFile(tempPath, destinationPath);
                    } else {
                        loosePackingListVM.ImageName = "";
                    }

                    transportBookingVM.LoosePackingList.add(loosePackingListVM);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4155 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        } catch (Throwable ignored) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4162 : " + ExceptionHandler.getExceptionString(ignored));
            ignored.printStackTrace();
        }

        return transportBookingVM;
    }

    /**
     * Never returns null. Any failure is logged and the model goes back holding whatever was
     * filled before the throw. A failure before the loops leaves Comments and SignOff with no
     * entries.
     */
    private VPSViewModel getRequiredVPSVMObject(JSONObject fObj , JSONArray jAryComments, JSONArray jAryfSignoff, MyJobs job) {
        Gson gson = new Gson();
        VPSViewModel oVPSViewModel = new VPSViewModel();
        try {

            oVPSViewModel.EmployeeName = getString(fObj, "EmployeeName");
            oVPSViewModel.JobNo = getString(fObj, "JobNo");
            oVPSViewModel.ServiceTechnicianID = getString(fObj, "ServiceTechnicianID");
            oVPSViewModel.ServiceTechnician = getString(fObj, "ServiceTechnician");
            oVPSViewModel.Id = getString(fObj, "Id");
            oVPSViewModel.JobID = getString(fObj, "JobID");
            oVPSViewModel.CreatedBy = getString(fObj, "CreatedBy");
            oVPSViewModel.CreatedDate = getString(fObj, "CreatedDate");
            oVPSViewModel.ModifiedBy = getString(fObj, "ModifiedBy");
            oVPSViewModel.EquipmentID = getString(fObj, "EquipmentID");
            oVPSViewModel.ModelID = getString(fObj, "ModelID");
            oVPSViewModel.ModelOther = getString(fObj, "ModelOther");
            oVPSViewModel.ServiceSupervisorID = getString(fObj, "ServiceSupervisorID");
            oVPSViewModel.BranchID = getString(fObj, "BranchID");
            oVPSViewModel.SerialNumber = getString(fObj, "SerialNumber");
            oVPSViewModel.SMR = getString(fObj, "SMR");
            oVPSViewModel.EngineSerialNo = getString(fObj, "EngineSerialNo");
            oVPSViewModel.Customer = getString(fObj, "Customer");
            oVPSViewModel.Location = getString(fObj, "Location");
            oVPSViewModel.AssesmentDate = getString(fObj, "AssesmentDate");
            oVPSViewModel.VehicleNumberPlate = getString(fObj, "VehicleNumberPlate");
            oVPSViewModel.OdometerReading = getString(fObj, "OdometerReading");
            oVPSViewModel.LastServiceKMs = getString(fObj, "LastServiceKMs");
            oVPSViewModel.VehicleLoadCapacity = getString(fObj, "VehicleLoadCapacity");
            oVPSViewModel.RegistrationDueDate = getString(fObj, "RegistrationDueDate");
            oVPSViewModel.VehicleType = getString(fObj, "VehicleType");
            oVPSViewModel.Frequency = getString(fObj, "Frequency");
            oVPSViewModel.FrequencyOtherAndReason = getString(fObj, "FrequencyOtherAndReason");

            oVPSViewModel.LTailAndBrake = getString(fObj, "LTailAndBrake");
            oVPSViewModel.LIndicator = getString(fObj, "LIndicator");
            oVPSViewModel.LHead = getString(fObj, "LHead");
            oVPSViewModel.LRevolving = getString(fObj, "LRevolving");
            oVPSViewModel.LParkingAndClearance = getString(fObj, "LParkingAndClearance");

            oVPSViewModel.FLEngineOil = getString(fObj, "FLEngineOil");
            oVPSViewModel.FLCoolant = getString(fObj, "FLCoolant");
            oVPSViewModel.FLBattery = getString(fObj, "FLBattery");
            oVPSViewModel.FLBrake = getString(fObj, "FLBrake");
            oVPSViewModel.FLWindowWashers = getString(fObj, "FLWindowWashers");

            oVPSViewModel.TyresCondition = getString(fObj,"TyresCondition");
            oVPSViewModel.TyrePressures = getString(fObj,"TyrePressures");
            oVPSViewModel.WheelNuts = getString(fObj,"WheelNuts");
            oVPSViewModel.WheelNutIndicators = getString(fObj,"WheelNutIndicators");
            oVPSViewModel.WipersAndBlades = getString(fObj,"WipersAndBlades");

            oVPSViewModel.Windscreen = getString(fObj,"Windscreen");
            oVPSViewModel.Mirrors = getString(fObj,"Mirrors");
            oVPSViewModel.Brakes = getString(fObj,"Brakes");
            oVPSViewModel.SeatBelts = getString(fObj,"SeatBelts");
            oVPSViewModel.Horn = getString(fObj,"Horn");

            oVPSViewModel.ReversingSensors = getString(fObj,"ReversingSensors");
            oVPSViewModel.InteriorClean = getString(fObj,"InteriorClean");
            oVPSViewModel.ExteriorClean = getString(fObj,"ExteriorClean");
            oVPSViewModel.UHFRadio = getString(fObj,"UHFRadio");
            oVPSViewModel.Monitoring = getString(fObj,"Monitoring");
            oVPSViewModel.IdentificationPlate = getString(fObj,"IdentificationPlate");

            oVPSViewModel.TAEAllItems = getString(fObj,"TAEAllItems");
            oVPSViewModel.TAEToolBox = getString(fObj,"TAEToolBox");
            oVPSViewModel.TAECompressorLines = getString(fObj,"TAECompressorLines");
            oVPSViewModel.TAEVessels = getString(fObj,"TAEVessels");
            oVPSViewModel.TAEFireExtinguisher = getString(fObj,"TAEFireExtinguisher");

            oVPSViewModel.TAEFirstAidKit = getString(fObj,"TAEFirstAidKit");
            oVPSViewModel.TAESDSRegister = getString(fObj,"TAESDSRegister");
            oVPSViewModel.TAESpillKit = getString(fObj,"TAESpillKit");
            oVPSViewModel.TAEVehicleKit = getString(fObj,"TAEVehicleKit");

            oVPSViewModel.TAEFuelCard = getString(fObj,"TAEFuelCard");
            oVPSViewModel.TAEWeighbridgeCertificate = getString(fObj,"TAEWeighbridgeCertificate");
            oVPSViewModel.TAEVehicleCranes = getString(fObj,"TAEVehicleCranes");
            oVPSViewModel.LTrailerPlug = getString(fObj,"LTrailerPlug");
            oVPSViewModel.MechanicalBrake = getString(fObj,"MechanicalBrake");
            oVPSViewModel.HydraulicBrake = getString(fObj,"HydraulicBrake");

            oVPSViewModel.ManualHandBrake = getString(fObj,"ManualHandBrake");
            oVPSViewModel.WheelBearings = getString(fObj,"WheelBearings");
            oVPSViewModel.CDrawbarJoints = getString(fObj,"CDrawbarJoints");
            oVPSViewModel.CChassisJoints = getString(fObj,"CChassisJoints");
            oVPSViewModel.CRampsTailgate = getString(fObj,"CRampsTailgate");
            oVPSViewModel.CJockeyWheel = getString(fObj,"CJockeyWheel");

            oVPSViewModel.ALubrication = getString(fObj,"ALubrication");
            oVPSViewModel.AHosesAndReels = getString(fObj,"AHosesAndReels");
            oVPSViewModel.AWheelChocks = getString(fObj,"AWheelChocks");
            oVPSViewModel.TrailerClean = getString(fObj,"TrailerClean");

            oVPSViewModel.IsVehicle = getString(fObj,"IsVehicle");
            oVPSViewModel.IsTrailer = getString(fObj,"IsTrailer");
            oVPSViewModel.IsCrane = getString(fObj,"IsCrane");
            oVPSViewModel.License = getString(fObj,"License");

            oVPSViewModel.TLTailAndBrake = getString(fObj,"TLTailAndBrake");
            oVPSViewModel.TLIndicator = getString(fObj,"TLIndicator");

            oVPSViewModel.TTyresCondition = getString(fObj,"TTyresCondition");
            oVPSViewModel.TTyrePressures = getString(fObj,"TTyrePressures");
            oVPSViewModel.TWheelNuts = getString(fObj,"TWheelNuts");
            oVPSViewModel.TWheelNutIndicators = getString(fObj,"TWheelNutIndicators");
            oVPSViewModel.HOilLevel = getString(fObj,"HOilLevel");

            oVPSViewModel.HCylinders = getString(fObj,"HCylinders");
            oVPSViewModel.HHosesPiping = getString(fObj,"HHosesPiping");
            oVPSViewModel.HSystem = getString(fObj,"HSystem");

            oVPSViewModel.CSHookBlock = getString(fObj,"CSHookBlock");
            oVPSViewModel.CSBaseColumn = getString(fObj,"CSBaseColumn");
            oVPSViewModel.CSTelescopicBoom = getString(fObj,"CSTelescopicBoom");
            oVPSViewModel.CSOutriggers = getString(fObj,"CSOutriggers");
            oVPSViewModel.CSSecurityNuts = getString(fObj,"CSSecurityNuts");
            oVPSViewModel.CSGreasePins = getString(fObj,"CSGreasePins");

            oVPSViewModel.OBoom = getString(fObj,"OBoom");
            oVPSViewModel.OTelescopicBoom = getString(fObj,"OTelescopicBoom");
            oVPSViewModel.OSlew = getString(fObj,"OSlew");
            oVPSViewModel.OOutriggers = getString(fObj,"OOutriggers");

            oVPSViewModel.MiscCraneBattery = getString(fObj,"MiscCraneBattery");
            oVPSViewModel.MiscCraneRC = getString(fObj,"MiscCraneRC");
            oVPSViewModel.MiscLevelSensors = getString(fObj,"MiscLevelSensors");

            oVPSViewModel.MiscEmergencyStop = getString(fObj,"MiscEmergencyStop");
            oVPSViewModel.MiscOperatorsStation = getString(fObj,"MiscOperatorsStation");

            oVPSViewModel.MiscLiftSlings = getString(fObj,"MiscLiftSlings");
            oVPSViewModel.MiscLiftCharts = getString(fObj,"MiscLiftCharts");

            oVPSViewModel.DailyDefects = getString(fObj,"DailyDefects");
            oVPSViewModel.DailyFunctions = getString(fObj,"DailyFunctions");
            oVPSViewModel.DailySafety = getString(fObj,"DailySafety");
            oVPSViewModel.DailySWLLift = getString(fObj,"DailySWLLift");

            oVPSViewModel.VehicleTypeImage = getString(fObj,"VehicleTypeImage");
            oVPSViewModel.TrailerTypeImage = getString(fObj,"TrailerTypeImage");

            oVPSViewModel.StatusID = getString(fObj,"StatusID");
            oVPSViewModel.FormId = getString(fObj, "FormId");

            // This replaces the two image values read from the form just above. The model
            // therefore always leaves this method with both image fields empty.
            oVPSViewModel.VehicleTypeImage = "";
            oVPSViewModel.TrailerTypeImage = "";
            oVPSViewModel.StatusName = getString(fObj, "StatusName");
            // These fields come from the job record, not from the form JSON. They reflect the job
            // as it stood when this call was made.
            oVPSViewModel.Equipment = job.Equipment;
            oVPSViewModel.Model = job.Model;
            oVPSViewModel.Branch= job.Branch;
            oVPSViewModel.ServiceSupervisor = job.Supervisor;
            oVPSViewModel.ReportCompletedBy = job.BranchTechnicians;
            oVPSViewModel.CustomerAccount = job.CustomerAccount;
            oVPSViewModel.ContactName = job.ContactName;
            oVPSViewModel.ContactNumber = job.ContactNumber;
            oVPSViewModel.ContactEmail = job.ContactEmail;
            oVPSViewModel.Subject = job.Subject;
            oVPSViewModel.ModifiedDate = job.ModifiedDate;

            // ShortName is the text before the first "-" in Form_Id, trimmed. For example, "VPS -
            // 17" gives "VPS", and an id with no "-" is used whole after trimming. A null Form_Id
            // throws here, and the outer catch then returns the model without comments or
            // signoffs.
            oVPSViewModel.ShortName = job.Form_Id.split("-")[0].trim();
            // Online_ModifiedDate starts equal to ModifiedDate. Both take the job's value.
            oVPSViewModel.Online_ModifiedDate = job.ModifiedDate;

            JSONArray jFSC = new JSONArray();
            JSONArray jFSS = new JSONArray();
            int _Loop = 0;
            //Comments
            for (_Loop = 0; _Loop < jAryComments.length(); _Loop++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jAryComments.getJSONObject(_Loop);
                    Comment comment = new Comment();
                    comment.Question = getString(jsonObject, "Question");
                    comment.Category = getString(jsonObject, "Category");
                    comment.Text = getString(jsonObject, "Text");
                    ArrayList<String> commentImageArr = new ArrayList<>();
                    JSONArray jsonArray = getJsonArray(jsonObject, "Images");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // Only the last path segment of each image entry is kept and looked up
                        // under tempImages. For example, "a/b/x.png" becomes tempImages/x.png. An
                        // entry with no "/" is used whole, since lastIndexOf gives -1 and the
                        // substring starts at 0.
                        String filePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/" + jsonArray.getString(index).substring(jsonArray.getString(index).lastIndexOf("/") + 1);
                        // The target is <output
                        // root><JobNo>/<ShortName>/<JobID>/Images/Comment/CommentsSection_<comment>_Image_<image>.
                        // For example, the first image of the third comment is
                        // CommentsSection_2_Image_0.
                        String fileOutputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + oVPSViewModel.JobNo + "/" + oVPSViewModel.ShortName + "/" + oVPSViewModel.JobID + "/Images/Comment/" + "CommentsSection_" + _Loop + "_Image_" + index;
                        // An image whose file is not in the temp folder is dropped from the
                        // comment entirely. The index still advances, so recorded names can skip
                        // numbers, such as _Image_0 and _Image_2.
                        if (FileUtil.isFileExist(filePath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), fileOutputPath)) {
                            commentImageArr.add("CommentsSection_" + _Loop + "_Image_" + index + ".png");
                            FileUtil.copyFile(filePath, fileOutputPath);
                        }
                    }
                    // The comment is added even when none of its images were found, so an empty
                    // image list is normal.
                    comment.Images = commentImageArr;
                    oVPSViewModel.Comments.add(comment);
                } catch (Throwable e) {
                    // Each catch writes its own tag text, so the sync log shows which step failed.
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4352 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }

            }
            //Signoff
            JSONArray aryTest = new JSONArray();
            // Unlike comments, every parsed signoff is kept. A missing signature file only leaves
            // Image empty.
            for (_Loop = 0; _Loop < jAryfSignoff.length(); _Loop++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jAryfSignoff.getJSONObject(_Loop);
                    SignOff signOff = new SignOff();
                    signOff.Name = getString(jsonObject, "Name");
                    signOff.Position = getString(jsonObject, "Position");
                    signOff.Employer = getString(jsonObject, "Employer");
                    // The date passes through Common.convertDateToStandardFormat, so the model
                    // holds that normalised form rather than the server string.
                    signOff.Date = Common.convertDateToStandardFormat(getString(jsonObject, "Date"));
                    // The signature is looked up under tempSignoff by the last segment of "Path".
                    // "Path" is read twice, once for the search and once for the substring.
                    String filePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonObject, "Path").substring(getString(jsonObject, "Path").lastIndexOf("/") + 1);
                    // The target is Images/Signatures/SignatureThumbnail_<index> under the same
                    // job folder. The index is the signoff's position in the server array.
                    String fileOutputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + oVPSViewModel.JobNo + "/" + oVPSViewModel.ShortName + "/" + oVPSViewModel.JobID + "/Images/Signatures" + "/" + "SignatureThumbnail_" + _Loop;
                    if (FileUtil.isFileExist(filePath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), fileOutputPath)) {
                        // The stored name carries ".png" and matches the copied file's base name.
                        // It is set only when the copy is attempted.
                        signOff.Image = "SignatureThumbnail_" + _Loop + ".png";
                        FileUtil.copyFile(filePath, fileOutputPath);
                    } else {
                        signOff.Image = "";
                    }
                    oVPSViewModel.SignOff.add(signOff);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4381 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4387 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

        return oVPSViewModel;
    }


    /**
     * This is the journey-form counterpart of the VPS builder. It has no comment section, and the
     * comment array passed in is not read. It never returns null, and a failure leaves a partially
     * filled model as above.
     */
    private RJPViewModel getRequiredRJPVMObject(JSONObject fObj , JSONArray jAryComments, JSONArray jAryfSignoff, MyJobs job) {
        Gson gson = new Gson();
        RJPViewModel oRJPViewModel = new RJPViewModel();
        try {
            oRJPViewModel.JobNo = getString(fObj,"JobNo");
            oRJPViewModel.ServiceTechnicianID = getString(fObj,"ServiceTechnicianID");
            oRJPViewModel.ServiceTechnician = getString(fObj,"ServiceTechnician");
            oRJPViewModel.Id = getString(fObj,"Id");
            oRJPViewModel.JobID = getString(fObj,"JobID");
            oRJPViewModel.CreatedBy = getString(fObj,"CreatedBy");
            oRJPViewModel.CreatedDate = getString(fObj,"CreatedDate");
            oRJPViewModel.ModifiedBy = getString(fObj,"ModifiedBy");
            oRJPViewModel.EquipmentID = getString(fObj,"EquipmentID");
            oRJPViewModel.ModelID = getString(fObj,"ModelID");
            oRJPViewModel.ModelOther = getString(fObj,"ModelOther");
            oRJPViewModel.ServiceSupervisorID = getString(fObj,"ServiceSupervisorID");
            oRJPViewModel.BranchID = getString(fObj,"BranchID");
            oRJPViewModel.SerialNumber = getString(fObj,"SerialNumber");
            oRJPViewModel.SMR = getString(fObj,"SMR");
            oRJPViewModel.EngineSerialNo = getString(fObj,"EngineSerialNo");
            oRJPViewModel.Customer = getString(fObj,"Customer");
            oRJPViewModel.Location = getString(fObj,"Location");
            oRJPViewModel.JourneyDate  = getString(fObj,"JourneyDate");
            oRJPViewModel.Facility  = getString(fObj,"Facility");

            oRJPViewModel.JourneyDescription  = getString(fObj,"JourneyDescription");
            oRJPViewModel.DriverName  = getString(fObj,"DriverName");
            oRJPViewModel.DriverContact  = getString(fObj,"DriverContact");
            oRJPViewModel.DriverExperience  = getString(fObj,"DriverExperience");
            oRJPViewModel.PassengerName  = getString(fObj,"PassengerName");
            oRJPViewModel.PassengerContact  = getString(fObj,"PassengerContact");
            oRJPViewModel.DriverFatigueRisk  = getString(fObj,"DriverFatigueRisk");
            oRJPViewModel.VehicleType  = getString(fObj,"VehicleType");
            oRJPViewModel.VehicleNumberPlate  = getString(fObj,"VehicleNumberPlate");
            oRJPViewModel.LastInspection  = getString(fObj,"LastInspection");
            oRJPViewModel.VehicleLoad  = getString(fObj,"VehicleLoad");
            oRJPViewModel.Distance  = getString(fObj,"Distance");
            oRJPViewModel.DriveTime  = getString(fObj,"DriveTime");
            oRJPViewModel.ExpectedDeparture  = getString(fObj,"ExpectedDeparture");
            oRJPViewModel.ExpectedArrival  = getString(fObj,"ExpectedArrival");
            oRJPViewModel.EscortStatus  = getString(fObj,"EscortStatus");

            oRJPViewModel.Route  = getString(fObj,"Route");
            oRJPViewModel.RoadConditions  = getString(fObj,"RoadConditions");
            oRJPViewModel.WeatherConditions  = getString(fObj,"WeatherConditions");
            oRJPViewModel.CommMethod  = getString(fObj,"CommMethod");
            oRJPViewModel.CommPerson  = getString(fObj,"CommPerson");
            oRJPViewModel.CommName  = getString(fObj,"CommName");
            oRJPViewModel.CommContact  = getString(fObj,"CommContact");
            oRJPViewModel.CommFrequency  = getString(fObj,"CommFrequency");
            oRJPViewModel.CommSpecifyOther  = getString(fObj,"CommSpecifyOther");
            oRJPViewModel.EqpSafety  = getString(fObj,"EqpSafety");
            oRJPViewModel.EqpSurvival  = getString(fObj,"EqpSurvival");
            oRJPViewModel.EqpOther  = getString(fObj,"EqpOther");
            oRJPViewModel.AccmdName  = getString(fObj,"AccmdName");
            oRJPViewModel.AccmdPerson  = getString(fObj,"AccmdPerson");
            oRJPViewModel.AccmdContact  = getString(fObj,"AccmdContact");
            oRJPViewModel.CustomerName  = getString(fObj,"CustomerName");
            oRJPViewModel.CustomerPerson  = getString(fObj,"CustomerPerson");
            oRJPViewModel.CustomerContact  = getString(fObj,"CustomerContact");

            oRJPViewModel.DLClass = getString(fObj,"DLClass");
            oRJPViewModel.DocumentsReviewed = getString(fObj,"DocumentsReviewed");
            oRJPViewModel.OccupiedSite = getString(fObj,"OccupiedSite");
            oRJPViewModel.WorkinIsolation = getString(fObj,"WorkinIsolation");
            oRJPViewModel.TrackingDevice = getString(fObj,"TrackingDevice");

            oRJPViewModel.StatusID  = getString(fObj,"StatusID");
            oRJPViewModel.FormId  = getString(fObj,"FormId");

            oRJPViewModel.StatusName  = getString(fObj,"StatusName");
            oRJPViewModel.DriverExperienceName  = getString(fObj,"DriverExperienceName");
            oRJPViewModel.VehicleTypeName  = getString(fObj,"VehicleTypeName");
            oRJPViewModel.VehicleLoadName  = getString(fObj,"VehicleLoadName");
            oRJPViewModel.DistanceName  = getString(fObj,"DistanceName");
            oRJPViewModel.DriveTimeName  = getString(fObj,"DriveTimeName");
            oRJPViewModel.EscortStatusName  = getString(fObj,"EscortStatusName");
            oRJPViewModel.RouteName  = getString(fObj,"RouteName");
            oRJPViewModel.RoadConditionsName  = getString(fObj,"RoadConditionsName");
            oRJPViewModel.WeatherConditionsName  = getString(fObj,"WeatherConditionsName");

            oRJPViewModel.DriveType  = getString(fObj,"DriveType");
            oRJPViewModel.DriveTypeName  = getString(fObj,"DriveTypeName");

            oRJPViewModel.EmergencyContact  = getString(fObj,"EmergencyContact");

            oRJPViewModel.ExpectedDepartureD = getString(fObj,"ExpectedDepartureD");
            oRJPViewModel.ExpectedArrivalD = getString(fObj,"ExpectedArrivalD");

            oRJPViewModel.VerifierName  = getString(fObj,"VerifierName");
            oRJPViewModel.KomAssistCallStatus  = getString(fObj,"KomAssistCallStatus");
            oRJPViewModel.KomAssistCallComment  = getString(fObj,"KomAssistCallComment");

            // As for VPS, these fields are taken from the job record rather than the form JSON.
            oRJPViewModel.Equipment = job.Equipment;
            oRJPViewModel.Model = job.Model;
            oRJPViewModel.Branch= job.Branch;
            oRJPViewModel.ServiceSupervisor = job.Supervisor;
            oRJPViewModel.ReportCompletedBy = job.BranchTechnicians;
            oRJPViewModel.CustomerAccount = job.CustomerAccount;
            oRJPViewModel.ContactName = job.ContactName;
            oRJPViewModel.ContactNumber = job.ContactNumber;
            oRJPViewModel.ContactEmail = job.ContactEmail;
            oRJPViewModel.Subject = job.Subject;
            oRJPViewModel.ModifiedDate = job.ModifiedDate;

            // ShortName follows the same rule as in the VPS builder and must be set before the
            // signoff paths are built. For example, "RJP-3" gives "RJP".
            oRJPViewModel.ShortName = job.Form_Id.split("-")[0].trim();
            oRJPViewModel.Online_ModifiedDate = job.ModifiedDate;

            JSONArray jAryeSignoff = new JSONArray();

            int _Loop;
            //Signoff
            for (_Loop = 0; _Loop < jAryfSignoff.length(); _Loop++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = jAryfSignoff.getJSONObject(_Loop);
                    SignOff signOff = new SignOff();
                    signOff.Name = getString(jsonObject, "Name");
                    signOff.Position = getString(jsonObject, "Position");
                    signOff.Employer = getString(jsonObject, "Employer");
                    // Only journey-form signoffs carry Type.
                    signOff.Type = getString(jsonObject, "Type");
                    signOff.Date = Common.convertDateToStandardFormat(getString(jsonObject, "Date"));
                    String filePath = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempSignoff/" + getString(jsonObject, "Path").substring(getString(jsonObject, "Path").lastIndexOf("/") + 1);
                    // The path layout matches the VPS signatures, so two forms with the same
                    // JobNo, ShortName and JobID would write to the same files.
                    String fileOutputPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + oRJPViewModel.JobNo + "/" + oRJPViewModel.ShortName + "/" + oRJPViewModel.JobID + "/Images/Signatures" + "/" + "SignatureThumbnail_" + _Loop;
                    if (FileUtil.isFileExist(filePath) && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), fileOutputPath)) {
                        signOff.Image = "SignatureThumbnail_" + _Loop + ".png";
                        FileUtil.copyFile(filePath, fileOutputPath);
                    } else {
                        signOff.Image = "";
                    }
                    oRJPViewModel.SignOff.add(signOff);
                } catch (Throwable e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4535 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }

            } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:4542 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

        return oRJPViewModel;
    }

    /**
     * Builds one MUIViewModel from a server record. Form fields come from muiJSONObject. Listing
     * data such as names, IDs and dates comes from the MyJobs entry. Any failure is logged, and
     * the model built so far is returned instead of an exception being thrown.
     */
    private MUIViewModel getRequiredMiningUndercarriageObject(JSONObject muiJSONObject,
                                                              JSONArray imagesArr,
                                                              JSONArray catvalues,
                                                              MyJobs jobs) {

        Gson gson = new Gson();
        MUIViewModel iMUIViewModel = new MUIViewModel();

        try {
            // Parsing the text again gives a separate object, so reads here never touch the
            // caller's instance.
            JSONObject obj = new JSONObject(muiJSONObject.toString());
            iMUIViewModel.FormId = getString(obj, "FormId");
            iMUIViewModel.JobNo = getString(obj, "JobNo");
            iMUIViewModel.EquipmentID = getString(obj, "EquipmentID");
            iMUIViewModel.ID = getString(obj, "ID");
            iMUIViewModel.JobID = getString(obj, "JobID");
            iMUIViewModel.BranchID = getString(obj, "BranchID");
            iMUIViewModel.CreatedBy = getString(obj, "CreatedBy");
            iMUIViewModel.CreatedDate = getString(obj, "CreatedDate");
            iMUIViewModel.InspectorsName = getString(obj, "InspectorsName");
            iMUIViewModel.MachineLocation = getString(obj, "MachineLocation");
            iMUIViewModel.InspectionDate = getString(obj, "InspectionDate");
            iMUIViewModel.TrackInspectionDue = getString(obj, "TrackInspectionDue");
            iMUIViewModel.Customer = getString(obj, "Customer");
            iMUIViewModel.CustomerContact = getString(obj, "CustomerContact");
            iMUIViewModel.ModelID = getString(obj, "ModelID");
            iMUIViewModel.SerialNumber = getString(obj, "SerialNumber");
            iMUIViewModel.FleetNo = getString(obj, "FleetNo");
            iMUIViewModel.Site = getString(obj, "Site");
            iMUIViewModel.SMRReading_Hours = getString(obj, "SMRReading_Hours");
            iMUIViewModel.TravelMeterReading_Hours = getString(obj, "TravelMeterReading_Hours");
            iMUIViewModel.Material = getString(obj, "Material");
            iMUIViewModel.TrackBrand = getString(obj, "TrackBrand");
            iMUIViewModel.TrackWidth = getString(obj, "TrackWidth");
            iMUIViewModel.SprocketsStateTimePeriod = getString(obj, "SprocketsStateTimePeriod");
            iMUIViewModel.SMRFitted_Hours = getString(obj, "SMRFitted_Hours");
            iMUIViewModel.DateFitted = getString(obj, "DateFitted");
            iMUIViewModel.BrandLHS = getString(obj, "BrandLHS");
            iMUIViewModel.BrandRHS = getString(obj, "BrandRHS");
            iMUIViewModel.SprocketComments = getString(obj, "SprocketComments");
            iMUIViewModel.CircularPitchX1ForwardOuterLHS_1 = getString(obj, "CircularPitchX1ForwardOuterLHS_1");
            iMUIViewModel.CircularPitchX1ForwardOuterLHS_2 = getString(obj, "CircularPitchX1ForwardOuterLHS_2");
            iMUIViewModel.CircularPitchX1ForwardOuterLHS_3 = getString(obj, "CircularPitchX1ForwardOuterLHS_3");
            iMUIViewModel.CircularPitchX1ForwardInnerLHS_1 = getString(obj, "CircularPitchX1ForwardInnerLHS_1");
            iMUIViewModel.CircularPitchX1ForwardInnerLHS_2 = getString(obj, "CircularPitchX1ForwardInnerLHS_2");
            iMUIViewModel.CircularPitchX1ForwardInnerLHS_3 = getString(obj, "CircularPitchX1ForwardInnerLHS_3");
            iMUIViewModel.CircularPitchX2ReverseOuterLHS_1 = getString(obj, "CircularPitchX2ReverseOuterLHS_1");
            iMUIViewModel.CircularPitchX2ReverseOuterLHS_2 = getString(obj, "CircularPitchX2ReverseOuterLHS_2");
            iMUIViewModel.CircularPitchX2ReverseOuterLHS_3 = getString(obj, "CircularPitchX2ReverseOuterLHS_3");
            iMUIViewModel.CircularPitchX2ReverseInnerLHS_1 = getString(obj, "CircularPitchX2ReverseInnerLHS_1");
            iMUIViewModel.CircularPitchX2ReverseInnerLHS_2 = getString(obj, "CircularPitchX2ReverseInnerLHS_2");
            iMUIViewModel.CircularPitchX2ReverseInnerLHS_3 = getString(obj, "CircularPitchX2ReverseInnerLHS_3");
            iMUIViewModel.CircularPitchX1ForwardOuterRHS_1 = getString(obj, "CircularPitchX1ForwardOuterRHS_1");
            iMUIViewModel.CircularPitchX1ForwardOuterRHS_2 = getString(obj, "CircularPitchX1ForwardOuterRHS_2");
            iMUIViewModel.CircularPitchX1ForwardOuterRHS_3 = getString(obj, "CircularPitchX1ForwardOuterRHS_3");
            iMUIViewModel.CircularPitchX1ForwardInnerRHS_1 = getString(obj, "CircularPitchX1ForwardInnerRHS_1");
            iMUIViewModel.CircularPitchX1ForwardInnerRHS_2 = getString(obj, "CircularPitchX1ForwardInnerRHS_2");
            iMUIViewModel.CircularPitchX1ForwardInnerRHS_3 = getString(obj, "CircularPitchX1ForwardInnerRHS_3");
            iMUIViewModel.CircularPitchX2ReverseOuterRHS_1 = getString(obj, "CircularPitchX2ReverseOuterRHS_1");
            iMUIViewModel.CircularPitchX2ReverseOuterRHS_2 = getString(obj, "CircularPitchX2ReverseOuterRHS_2");
            iMUIViewModel.CircularPitchX2ReverseOuterRHS_3 = getString(obj, "CircularPitchX2ReverseOuterRHS_3");
            iMUIViewModel.CircularPitchX2ReverseInnerRHS_1 = getString(obj, "CircularPitchX2ReverseInnerRHS_1");
            iMUIViewModel.CircularPitchX2ReverseInnerRHS_2 = getString(obj, "CircularPitchX2ReverseInnerRHS_2");
            iMUIViewModel.CircularPitchX2ReverseInnerRHS_3 = getString(obj, "CircularPitchX2ReverseInnerRHS_3");
            iMUIViewModel.TracksFitmentSMR_Hours = getString(obj, "TracksFitmentSMR_Hours");
            iMUIViewModel.DateFitted_Tracks = getString(obj, "DateFitted_Tracks");
            iMUIViewModel.TrackElongationLHSNo1 = getString(obj, "TrackElongationLHSNo1");
            iMUIViewModel.TrackElongationLHSNo2 = getString(obj, "TrackElongationLHSNo2");
            iMUIViewModel.TrackElongationLHSNo3 = getString(obj, "TrackElongationLHSNo3");
            iMUIViewModel.TrackElongationLHSNo4 = getString(obj, "TrackElongationLHSNo4");
            iMUIViewModel.TrackElongationRHSNo1 = getString(obj, "TrackElongationRHSNo1");
            iMUIViewModel.TrackElongationRHSNo2 = getString(obj, "TrackElongationRHSNo2");
            iMUIViewModel.TrackElongationRHSNo3 = getString(obj, "TrackElongationRHSNo3");
            iMUIViewModel.TrackElongationRHSNo4 = getString(obj, "TrackElongationRHSNo4");
            iMUIViewModel.TrackRollerPathLHS_1 = getString(obj, "TrackRollerPathLHS_1");
            iMUIViewModel.TrackRollerPathLHS_2 = getString(obj, "TrackRollerPathLHS_2");
            iMUIViewModel.TrackRollerPathLHS_3 = getString(obj, "TrackRollerPathLHS_3");
            iMUIViewModel.TrackRollerPathLHS_4 = getString(obj, "TrackRollerPathLHS_4");
            iMUIViewModel.TrackRollerPathRHS_1 = getString(obj, "TrackRollerPathRHS_1");
            iMUIViewModel.TrackRollerPathRHS_2 = getString(obj, "TrackRollerPathRHS_2");
            iMUIViewModel.TrackRollerPathRHS_3 = getString(obj, "TrackRollerPathRHS_3");
            iMUIViewModel.TrackRollerPathRHS_4 = getString(obj, "TrackRollerPathRHS_4");
            iMUIViewModel.TrackComments = getString(obj, "TrackComments");
            iMUIViewModel.RollerComments = getString(obj, "RollerComments");
            iMUIViewModel.IdlerFreeTravelLHS_Inner = getString(obj, "IdlerFreeTravelLHS_Inner");
            iMUIViewModel.IdlerFreeTravelLHS_Outer = getString(obj, "IdlerFreeTravelLHS_Outer");
            iMUIViewModel.IdlerFreeTravelRHS_Inner = getString(obj, "IdlerFreeTravelRHS_Inner");
            iMUIViewModel.IdlerFreeTravelRHS_Outer = getString(obj, "IdlerFreeTravelRHS_Outer");
            iMUIViewModel.IdlerFitmentLHS_Date = getString(obj, "IdlerFitmentLHS_Date");
            iMUIViewModel.IdlerFitmentLHS_SMRHours = getString(obj, "IdlerFitmentLHS_SMRHours");
            iMUIViewModel.IdlerFitmentLHS_Brand = getString(obj, "IdlerFitmentLHS_Brand");
            iMUIViewModel.IdlerFitmentRHS_Date = getString(obj, "IdlerFitmentRHS_Date");
            iMUIViewModel.IdlerFitmentRHS_SMRHours = getString(obj, "IdlerFitmentRHS_SMRHours");
            iMUIViewModel.IdlerFitmentRHS_Brand = getString(obj, "IdlerFitmentRHS_Brand");
            iMUIViewModel.SlewRingDeflectionFront_FrontM1 = getString(obj, "SlewRingDeflectionFront_FrontM1");
            iMUIViewModel.SlewRingDeflectionFront_FrontM2 = getString(obj, "SlewRingDeflectionFront_FrontM2");
            iMUIViewModel.SlewRingDeflectionRear_RearM1 = getString(obj, "SlewRingDeflectionRear_RearM1");
            iMUIViewModel.SlewRingDeflectionRear_RearM2 = getString(obj, "SlewRingDeflectionRear_RearM2");
            iMUIViewModel.IdlerFreeTravelandSlewRingComments = getString(obj, "IdlerFreeTravelandSlewRingComments");
            iMUIViewModel.PageStartCaseNo = getString(obj, "PageStartCaseNo");
            iMUIViewModel.RequireReplacementSlewRing = getString(obj, "RequireReplacementSlewRing");
            iMUIViewModel.StateTimePeriodSlewRing = getString(obj, "StateTimePeriodSlewRing");

            java.lang.reflect.Type Rollers = new TypeToken<ArrayList<Roller>>() {
            }.getType();

            // Unlike the getString helper, obj.getString throws when "Rollers" is missing. The
            // outer catch then skips every field after this point and the whole image loop, and
            // the partly filled model is still returned.
            iMUIViewModel.Rollers = gson.fromJson(obj.getString("Rollers"), Rollers);

            iMUIViewModel.StatusID = getString(obj, "StatusID");
            iMUIViewModel.Model = getString(obj, "Model");
            iMUIViewModel.ModifiedBy = getString(obj, "ModifiedBy");
            iMUIViewModel.StatusName = jobs.StatusName;
            iMUIViewModel.ConnectionStatuswhenCreated = getString(obj, "ConnectionStatuswhenCreated");
            iMUIViewModel.Platform = getString(obj, "Platform");
            iMUIViewModel.Region = getString(obj, "Region");
            iMUIViewModel.OversizedSprocketsFitted = getString(obj, "OversizedSprocketsFitted");
            iMUIViewModel.OversizedSprocketsFittedYes_SMRFitted_Hours = getString(obj, "OversizedSprocketsFittedYes_SMRFitted_Hours");
            iMUIViewModel.OversizedSprocketsFittedYes_DateFitted = getString(obj, "OversizedSprocketsFittedYes_DateFitted");
            iMUIViewModel.SprocketLHS = getString(obj, "SprocketLHS");
            iMUIViewModel.SprocketRHS = getString(obj, "SprocketRHS");
            iMUIViewModel.SlewRing_FittmentDate = getString(obj, "SlewRing_FittmentDate");
            iMUIViewModel.SlewRing_FittmentSMR = getString(obj, "SlewRing_FittmentSMR");


            //New Keys
            iMUIViewModel.Equipment = jobs.Equipment;
            // This runs after Model was read from obj, so the job list's Model value wins.
            iMUIViewModel.Model = jobs.Model;
            iMUIViewModel.Branch = jobs.Branch;
            iMUIViewModel.ContactName = jobs.ContactName;
            iMUIViewModel.ModifiedDate = jobs.ModifiedDate;
            // ShortName is the part of Form_Id before the first "-", trimmed. For example, "MUI -
            // 7" gives "MUI". A Form_Id with no "-" is used whole. ShortName must be set before
            // the image loop, because it is part of the output folder path.
            iMUIViewModel.ShortName = jobs.Form_Id.split("-")[0].trim();
            iMUIViewModel.Online_ModifiedDate = jobs.ModifiedDate;
            iMUIViewModel.ServiceTechnicianID = jobs.ServiceTechnicianID;
            iMUIViewModel.ServiceTechnician = jobs.Technician;
            iMUIViewModel.ServiceSupervisorID = jobs.ServiceSupervisorID;
            iMUIViewModel.ServiceSupervisor = jobs.Supervisor;


            JSONArray imageUrlsArr = new JSONArray();

            for (int j = 0; j < imagesArr.length(); j++) {
                JSONObject imgObj = new JSONObject();

                // Each image gets its own try, so one bad entry is logged and skipped without
                // stopping the rest.
                try {
                    imgObj = imagesArr.getJSONObject(j);
                    MUI_Comment muiComment = new MUI_Comment();
                    muiComment.Question = getString(imgObj, "Question");
                    muiComment.Category = getString(imgObj, "Category");
                    muiComment.Text = getString(imgObj, "Text");

                    String imageUrl = getString(imgObj, "Base64Image");
                    String tempImageFolder = SdCardFilePaths.SD_CARD_TEMP_PATH + "tempImages/";
                    // Takes the text after the last "/". For example, "x/y/img3.png" gives
                    // "img3.png". When there is no "/", lastIndexOf returns -1, so the whole
                    // string is used.
                    String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    String sourceImagePath = tempImageFolder + imageFileName;
                    // The layout is output temp folder for the user, then
                    // JobNo/ShortName/JobID/Images/Comment/.
                    String folderPath = SdCardFilePaths.getFolderPathOutputTemp(syncUserId) + iMUIViewModel.JobNo + "/" + iMUIViewModel.ShortName + "/" + iMUIViewModel.JobID + "/Images/Comment/";
                    // The loop index j keeps the output names unique within one job.
                    String outputImagePath = folderPath + "photo_" + j;

                    boolean fileExist = FileUtil.isFileExist(sourceImagePath);
                    // Base64Image is only set, and the file only copied, when the downloaded image
                    // exists in the temp folder.
                    if (fileExist && isInsideFolder(SdCardFilePaths.getFolderPathOutputTemp(syncUserId), outputImagePath)) {
                        muiComment.Base64Image = "photo_" + j + ".png";
                        FileUtil.copyFile(sourceImagePath, outputImagePath);
                    }

                    // The comment is added whether or not its image file was found.
                    iMUIViewModel.Images.add(muiComment);

                } catch (Throwable tr) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4727" + " : " + ExceptionHandler.getExceptionString(tr));
                    tr.printStackTrace();
                }
            }


        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4734" + " : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return iMUIViewModel;
    }

    /**
     * Sends the names of the downloaded zips to the server as one JSON string, so the server can
     * delete them. The outcome is only logged, and nothing is retried.
     */
    private void deleteZipFromServer() {
        WebRequest jobsRequest = new WebRequest(mContext);

        DeleteRequest deleteRequest = new DeleteRequest();
        deleteRequest.JobsFolders = downloadedJobsZipList.toString();

        jobsRequest.execute(1, DefaultValues.URL_DeleteDownloadedFiles, UploadJobResponce[].class, deleteRequest,
                new Response.Listener<UploadJobResponce[]>() {

                    @Override
                    public void onResponse(UploadJobResponce[] response) {

                        Log.e("Response", response.toString());

                        try {
                            // A non-zero ID in the first entry counts as success. An empty
                            // response array throws here and lands in the catch below.
                            if (response[0].ID != 0) {
                                Log.i("TAG_DOWNLOAD_MY_JOB", "Succesfull Deleted Zip From Server : ");
                            } else {
                                Log.i("Exception : ", response[0].Message);
                            }
                        } catch (Exception e) {
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4755" + " : " + ExceptionHandler.getExceptionString(e));
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4762" + " : " + ExceptionHandler.getExceptionString(error));
                        Log.e("error", error.toString());
                        if (error instanceof NoConnectionError) {

                        } else if (error instanceof ServerError) {


                        } else if (error instanceof NetworkError) {

                        } else if (error instanceof TimeoutError) {

                        }
                    }
                });

    }

    /**
     * Returns the value only when it is a JSONObject. A missing key, a JSON null, another type or
     * an error all give a fresh empty object, never null. Writes to that empty object do not reach
     * jsonObject.
     */
    private JSONObject getJsonObject(JSONObject jsonObject, String key) {

        try {
            if (jsonObject.has(key)) {
                Object value = jsonObject.get(key);
                if (value != null) {
                    if (value instanceof JSONObject) {
                        return (JSONObject) value;
                    }
                }
            }
        } catch (Throwable tr) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4787" + " : " + ExceptionHandler.getExceptionString(tr));
            tr.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * An index out of range or a non-object entry gives a fresh empty object instead of throwing,
     * so callers can go on reading keys.
     */
    private JSONObject getJsonObjectFromJsonArray(JSONArray jsonArray, int index) {

        try {
            return jsonArray.getJSONObject(index);

        } catch (Throwable tr) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobAsyncTask:" + "4798" + " : " + ExceptionHandler.getExceptionString(tr));
            tr.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Rebuilds mExtraLocalJobsList with the local jobs whose JobNo, ignoring case, matches no
     * "JobNo" in the server array. Every call replaces the earlier result. The cost grows as local
     * count times server count.
     */
    private void getExtraLocalJobsList(ArrayList<MyJobs> localArrayList, JSONArray serverJSONArray) {
        boolean isExist = false;
        mExtraLocalJobsList = new ArrayList<>();
        for (int i = 0; i < localArrayList.size(); i++) {
            for (int j = 0; j < serverJSONArray.length(); j++) {
                String jobNoStr = getString(getJsonObjectFromJsonArray(serverJSONArray, j), "JobNo");
                if (localArrayList.get(i).JobNo.equalsIgnoreCase(jobNoStr)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Log.d("TAG_DOWNLOAD_MY_JOB", "getExtraLocalJobsList: list: " + localArrayList.get(i).toString());
                mExtraLocalJobsList.add(localArrayList.get(i));
            }
            // Reset for each local job. Without this, one match would mark every later job as
            // existing.
            isExist = false;
        }
        Log.d("TAG_DOWNLOAD_MY_JOB", "getExtraLocalJobsList: " + mExtraLocalJobsList.toString());
    }

    /**
     * Reconciles the extra local jobs with the jobs found on the SD card. An extra job is kept
     * when some SD card entry with the same JobNo, matched ignoring case, has a null or empty
     * Updated value. Otherwise its output folder is moved to the recycle area and it is left out
     * of the returned list. This reads mExtraLocalJobsList, so getExtraLocalJobsList must run
     * first.
     */
    private ArrayList<MyJobs> deleteExtraLocalJobsList(ArrayList<MyJobs> sdCardLocalJobs) {
        Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: MethodCall");
        if (mExtraLocalJobsList.size() > 0) {
            Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: mExtraLocalJobsList: " + mExtraLocalJobsList.toString());
            ArrayList<MyJobs> mArrKeepLocalJobsList = new ArrayList<>();
            ArrayList<String> mArrDeleteLocalJobs = new ArrayList<>();
            boolean isExist = false;
            for (int i = 0; i < mExtraLocalJobsList.size(); i++) {
                String localDeviceFolder = mExtraLocalJobsList.get(i).JobNo;
                for (int j = 0; j < sdCardLocalJobs.size(); j++) {
                    String sdCardDeviceFolder = sdCardLocalJobs.get(j).JobNo;
                    String localUpdateDate = sdCardLocalJobs.get(j).Updated != null ? sdCardLocalJobs.get(j).Updated : "";
                    if (localDeviceFolder.equalsIgnoreCase(sdCardDeviceFolder) && (localUpdateDate == null || localUpdateDate.equalsIgnoreCase(""))) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // A JobNo lands here when no SD card entry matches it, too. The loop below
                    // only goes through SD card jobs, so such a JobNo causes no folder move.
                    mArrDeleteLocalJobs.add(localDeviceFolder);
                }
                // Reset for each extra job, for the same reason as in getExtraLocalJobsList.
                isExist = false;
            }

            if (mArrDeleteLocalJobs.size() > 0) {
                Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: extraJobsList: " + mArrDeleteLocalJobs.toString());

                for (int k = 0; k < sdCardLocalJobs.size(); k++) {
                    String jobNo = sdCardLocalJobs.get(k).JobNo;
                    boolean isDelete = false;

                    for (int l = 0; l < mArrDeleteLocalJobs.size(); l++) {
                        if (jobNo.equalsIgnoreCase(mArrDeleteLocalJobs.get(l))) {
                            isDelete = true;
                            break;
                        }
                    }

                    if (isDelete) {
                        String tempJobNo = sdCardLocalJobs.get(k).JobNo;

                        // The folder is moved to the recycle area, not deleted outright. The path
                        // is the user's output folder plus the JobNo.
                        String jobNoFolderOut = SdCardFilePaths.getFolderPathOutput(syncUserId) + tempJobNo;
                        FileUtil.moveToRecycle(jobNoFolderOut, tempJobNo);

                        Log.d("TAG_DOWNLOAD_MY_JOB", "deleteExtraLocalJobsList: Deleted: " + tempJobNo);
                    } else {
                        mArrKeepLocalJobsList.add(sdCardLocalJobs.get(k));
                    }
                }
                // This is a new list holding only the kept jobs. When nothing was deleted, the
                // caller gets back the same list instance it passed in.
                return mArrKeepLocalJobsList;
            } else {
                return sdCardLocalJobs;
            }
        } else {
            return sdCardLocalJobs;
        }
    }
}
