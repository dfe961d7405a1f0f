package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the user's job list from the server, compares it with the local myjobs.txt and then
 * downloads job files one by one. Each step reports progress to the dialog by broadcast, and every
 * failure ends through abortDownloadingTask.
 */
@SuppressWarnings({"deprecation", "StringConcatenationMissingWhitespace", "WeakerAccess"})
public class DownloadJobsAsyncTask {
    // Cancellation is cooperative. The flag is read only at fixed checkpoints, so a cancel takes
    // effect at the next check, not right away.
    public static boolean isDownloadingCanceled = false;
    // Holds positions in mServerJobsArray (j), not in the local list. The same index can be added
    // once for each local job that matches it.
    ArrayList<Integer> indexNotDownload;//this arraylist will have index of all the jobs which dont need to be downloaded
    ArrayList<MyJobs> myJobTempArray;

    private boolean isErrorOccureInDownloading = false;
    Gson gson = new Gson();
    private int currentIndexMyJobs;
    private String syncUserId;
    private JSONObject syncUserObject;
    private JSONArray mServerJobsArray;
    private JSONArray downloadedJobsZipList;

    Context mContext;
    // Replaced with a new empty list on every run after the job response arrives, so an earlier
    // abort leaves the previous run's list in place.
    public static ArrayList<UploadModels> MODIFIED_JOBS_LIST;//this arraylist will have Status of those jobs which are modified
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
}
