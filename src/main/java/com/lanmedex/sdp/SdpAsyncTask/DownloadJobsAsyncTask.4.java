package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;
import com.google.gson.Gson;
import com.lanmedex.sdp.Downloader.HttpDownloadUtility;
import com.lanmedex.sdp.ExceptionsHandler.DebugLog;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyJobs;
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
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.UnCompressFile;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * common class for All download jobs intermediate operations.
 */
public class DownloadJobsAsyncTask {
    Context mContext;
    private String syncUserId;
    private JSONObject mServerJobObject;

    private JSONArray mServerJobImagesObject;
    private JSONArray mServerJobDocumentsObject;
    private JSONArray mServerJobSignOffObject;
    private JSONArray mServerAuditTrailObject;
    private JSONArray downloadedJobsZipList;
    private ArrayList<MyJobs> mExtraLocalJobsList = new ArrayList<>();

    // declaring interface for updating MyJobs
    private EndDownloadJobs endDownloadJobs;
    private boolean isErrorOccureInDownloading;

    //GSON object for convert object into string
    Gson gson = new Gson();
    ArrayList<MyJobs> myJobTempArray;

    private enum Type {
        IMAGES, DOC, SIGNOFF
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

}
