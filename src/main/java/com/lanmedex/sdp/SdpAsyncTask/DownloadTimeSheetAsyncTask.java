/*
 * Synchronises a user's timesheets from the server into on-device JSON files, then hands off to
 * the job-route download. downloadMyTime fetches the server list and compares each local entry in
 * myTime.txt with the server entry of the same ID by modified date. From that it records which
 * server entries can be skipped and which local entries are kept. downloadTimeSheetRecursive then
 * walks the server list, and downloadTimeSheet writes each entry directly or first fetches and
 * unzips its sign-off archive through downloadJobZip before saveJobsToDevice writes it.
 * onRecursiveDownloadComplete drops stale local entries, rewrites myTime.txt, asks the server to
 * delete fetched archives, and calls downloadJobsRoute and the EndDownloadJobs listener. Failures
 * in the download steps go through abortDownloadingTask, which sets the shared error flag checked
 * by the loop and the save step, while the static isDownloadingCanceled flag is polled between
 * steps to stop early.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmedex.sdp.Downloader.HttpDownloadUtility;
import com.lanmedex.sdp.Downloader.WebRequest;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DeleteRequest;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.Models.UploadModels;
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
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one sync run: its fields carry the server list, the comparison results and
 * the array of entries to save from downloadMyTime through the per-entry download methods to
 * onRecursiveDownloadComplete.
 */
public class DownloadTimeSheetAsyncTask {


    /**
     * Used throughout for string resources, broadcasts, preferences and server reachability
     * checks.
     */
    Context mContext;


    /**
     * Set to true as soon as the download loop processes a server entry that is not skipped,
     * before that entry's download has succeeded; public so the outcome can be read after the run.
     */
    public boolean isUpdated = false;
    /**
     * Set by abortDownloadingTask and cleared at the start of downloadMyTime; the download loop
     * and saveJobsToDevice check it so that nothing more is processed or written after a failure.
     */
    private boolean isErrorOccureInDownloading;
    /**
     * Server timesheet array taken from the first element of the response; the indices held in
     * indexNotDownload and currentIndexMyTimes refer to positions in this array.
     */
    private JSONArray mServerMyTimeArray;
    /**
     * Local entries whose ID is absent from the server list, built by getExtraLocalTimeSheetList
     * and read by deleteExtraLocalTimeSheetList when the final file is assembled.
     */
    private JSONArray mExtraLocalTimeSheetList;
    /**
     * Must contain UserID; ADLogin is read for the request, and the whole object is passed on to
     * DownloadJobsRoute.
     */
    private JSONObject syncUserObject;
    private String syncUserId;
    /**
     * Server indices that the comparison found not newer than the matching local entry;
     * downloadTimeSheetRecursive skips these so the local copy stays in place.
     */
    ArrayList<Integer> indexNotDownload;

    /**
     * Rebuilt on each comparison pass with local entries whose server copy is newer and whose
     * Updated value is empty or yes; static, so it remains readable after this instance finishes.
     */
    public static ArrayList<UploadModels> MODIFIED_TIMESHEETS_LIST;

    /**
     * Position of the download loop in mServerMyTimeArray; advanced in a finally block, so an
     * entry that fails is also counted.
     */
    private int currentIndexMyTimes;
    private boolean isCompleted;


    /**
     * ID of the entry currently being downloaded, included in abort log messages so a failure can
     * be traced to its entry.
     */
    String errorJobID = "";
    private int indexAssignJobs = 1;
    private Type type;

    /**
     * File names of sign-off archives fetched during this run, later sent to the server for
     * deletion.
     */
    private JSONArray downloadedJobsZipList;
    private JSONObject mServerJobImagesObject;
    private JSONObject mServerJobDocumentsObject;
    /**
     * Sign-off descriptor of the current timesheet; reset per timesheet so a previous entry's
     * archive path is never reused.
     */
    private JSONObject mServerJobSignOffObject;
    private JSONObject mServerAuditTrailObject;
    /**
     * Static cancellation flag set from outside this class; polled before the request, during
     * comparison and on each loop pass, and each check aborts with an empty alert so no error
     * dialog appears.
     */
    public static boolean isDownloadingCanceled;
    /**
     * Accumulates the entries that will be written to myTime.txt: local entries that are kept plus
     * a freshly serialized entry for each timesheet saved by saveJobsToDevice.
     */
    JSONArray myTimeTempArray;
    private static final String TAG = "TAG_DOWNLOAD_MY_TIME";


    /**
     * Only prepares state; nothing is fetched until downloadMyTime runs. If UserID is missing, the
     * exception is logged and syncUserId stays null.
     */
    public DownloadTimeSheetAsyncTask(Context context, JSONObject syncUserObject) {
        mContext = context;
        mExtraLocalTimeSheetList = new JSONArray();
        this.syncUserObject = syncUserObject;
        try {
            syncUserId = syncUserObject.getString("UserID");
        } catch (JSONException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:89 : " + ExceptionHandler.getExceptionString(e));
            Log.e("JSONException", e.toString());
        }
        indexNotDownload = new ArrayList<>();
        myTimeTempArray = new JSONArray();
        isErrorOccureInDownloading = false;
        isCompleted = false;
    }

    /**
     * Parses both values as yyyy-MM-dd'T'HH:mm:ss and returns "2" when the offline date is
     * earlier, "1" when it is later, and an empty string when they are equal or either one fails
     * to parse. Callers treat only "2" as a reason to download, so a malformed local date keeps
     * the local copy and skips the server one.
     */
    public static String CompareDates(String dateModifiedDateOfflineString, String dateModifiedDateOnlineString) {
        try {
            SimpleDateFormat sdf = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
            Date dateOneOffline = sdf.parse(dateModifiedDateOfflineString);
            Date dateTwoOnline = sdf.parse(dateModifiedDateOnlineString);
            if (dateOneOffline != null && dateTwoOnline != null) {
                if (dateOneOffline.before(dateTwoOnline)) {
                    return "2";
                } else if (dateOneOffline.after(dateTwoOnline)) {
                    return "1";
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:122 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the value for key as a trimmed string, using an empty string when the key is absent,
     * when the value reads null or undefined in any letter case, or when reading fails. For
     * example "  A12 " gives "A12" and "NULL" gives an empty string; the null check happens before
     * trimming, so " null " comes back as "null".
     */
    public static String getString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            if (jsonObject.has(key)) {
                value = jsonObject.getString(key);
                if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("undefined")) {
                    value = "";
                }
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:145 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            value = "";
        }
        return value.trim();
    }

    /**
     * Entry point of a sync run. It stops early on low storage, cancellation or an unreachable
     * server, then fetches the server list and takes one of three paths: compare and download when
     * the server list has entries, write the local file back minus removals when that list is
     * empty, or go straight to job routes when the outer response array is empty.
     */
    public void downloadMyTime() {
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortDownloadingTask(mContext.getString(R.string.low_storage), "low storage");
            return;
        }
        // Cleared here so an abort from an earlier run on this instance does not stop the new
        // download loop at its first check.
        isErrorOccureInDownloading = false;

        if (isDownloadingCanceled) {
            Log.d(TAG, "downloadMyTime: Canceled During iterating My Time 1");
            abortDownloadingTask("", "user canceled downloading");
            return;
        }

        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.checking_for_timesheet_updates),
                mContext.getString(R.string.checking_for_timesheet_updates), true, "checking_job_update", "04/15");

        // Reset per run; onRecursiveDownloadComplete only asks the server to delete archives when
        // this list is non-empty.
        downloadedJobsZipList = new JSONArray();

        JSONArray myTimeLocalArray;
        try {
            // Starts each run with an empty temporary timesheet folder; failures here are only
            // logged and the run continues.
            FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTimeSheetTemp(syncUserId)));
            Thread.sleep(10);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:177 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

        // Recreates the output folder inside the temporary folder, since the deletion just above
        // removed it.
        if (!new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTimeSheetTemp(syncUserId) + "/"
                + SdCardFilePaths.getFolderNameOutput(syncUserId)).exists()) {
            try {
                FileUtil.createDirectoriesInSDCard(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutputTimeSheetTemp(syncUserId) + "/"
                        + SdCardFilePaths.getFolderNameOutput(syncUserId));
                Thread.sleep(10);
            } catch (Throwable e) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:186 : " + ExceptionHandler.getExceptionString(e));
                e.printStackTrace();
            }
        }
        String responseMyTime = null;
        String ADLoginURLEncoded = "";
        try {
            // The login is URL-encoded for the query string; if encoding throws, the raw value is
            // used instead.
            ADLoginURLEncoded = URLEncoder.encode(getString(syncUserObject, "ADLogin"), "UTF-8");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:194 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            ADLoginURLEncoded = getString(syncUserObject, "ADLogin");
        }
        try {
            // A failed reachability check aborts with the connection message and an empty log
            // message before any request is made.
            if (!Common.isServerAccessible(mContext)) {
                abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "");
                return;
            }
            SyncLogsHandler.writeSyncLogsToFile("Action: Download timesheet\n");
            SyncLogsHandler.writeSyncLogsToFile("Downloading timesheet from: " + DefaultValues.URL_MYTIME + "userID="
                    + syncUserObject.getString("UserID") + "&&Username=" + ADLoginURLEncoded + "&&TimeZoneOffset="
                    + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale() + "\n\n");
            // The query carries user ID, encoded login, time zone offset and current locale; a
            // null response is treated as a connection failure and aborts.
            responseMyTime = new NetworkRequest(DefaultValues.URL_MYTIME + "userID="
                    + syncUserObject.getString("UserID") + "&&Username=" + ADLoginURLEncoded + "&&TimeZoneOffset="
                    + Common.getTimeZoneOffset() + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale()).execute();


            if (responseMyTime == null) {
                abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                        mContext.getString(R.string.network_connection_failed));
                return;
            }
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:355 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.timeout_exception_message),
                    ExceptionHandler.getExceptionString(e));
            return;
        } catch (UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:358 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                    ExceptionHandler.getExceptionString(e));
            return;
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:361 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                    ExceptionHandler.getExceptionString(e));
            return;
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:364 : " + ExceptionHandler.getExceptionString(e));
            Log.d(TAG, "downloadMyTime: Exception occuured :" + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                    + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
            return;
        }
        try {
            if (isDownloadingCanceled) {
                Log.d(TAG, "downloadMyTime: Canceled During iterating My Time 1");
                abortDownloadingTask("", "user canceled downloading");
                return;
            }

            BroadcastUtils.sendUpdateDialogMessageBroadcast(mContext, mContext.getString(R.string.verifying_timesheets_to_be_synchronized), true, "verifing_jobs", "05/15");
            // Recreated before the comparison so it reflects only the entries found in this run.
            MODIFIED_TIMESHEETS_LIST = new ArrayList<>();


            // The response is a JSON array whose first element is itself the array of server
            // timesheets; a response that is not an array lands in the catch below, which looks
            // for a server error object.
            JSONArray mainResponseJsonArray = new JSONArray(responseMyTime);
            JSONArray myTimeServerArray = null;

            if (mainResponseJsonArray.length() > 0) {
                myTimeServerArray = mainResponseJsonArray.getJSONArray(0);
                mServerMyTimeArray = myTimeServerArray;
                Log.d(TAG, "downloadMyTime: My Time From Server" + mServerMyTimeArray.toString());
                SyncLogsHandler.writeSyncLogsToFile("Action: Check if timesheet from server has jobs\n");
                if (mServerMyTimeArray.length() > 0) {
                    SyncLogsHandler.writeSyncLogsToFile("Jobs found\n\n");
                    myTimeLocalArray = new JSONArray();
                    SyncLogsHandler.writeSyncLogsToFile("Action: get local timesheet\n");
                    SyncLogsHandler.writeSyncLogsToFile("Action: get local timesheet from: " + SdCardFilePaths.getFolderPathOutput(syncUserId)
                            + "myTime.txt\n\n");
                    // The local file is read only when the server has entries to compare against.
                    myTimeLocalArray = FileUtil.readJsonFile(
                            SdCardFilePaths.getFolderPathOutput(syncUserId), "myTime.txt");

                    Log.d(TAG, "myTimeLocalArray.length: " + myTimeLocalArray.length());

                    if (isDownloadingCanceled) {
                        Log.d(TAG, "downloadMyTime: Canceled During iterating My Time 2");
                        abortDownloadingTask("", "user canceled downloading");
                        return;
                    }

                    // Computed from the full, unfiltered local array before the comparison, so
                    // removals later are judged against the whole local file.
                    getExtraLocalTimeSheetList(myTimeLocalArray, myTimeServerArray);
                    Log.d(TAG, "mServerTimeArray.length: " + mServerMyTimeArray.length());
                    SyncLogsHandler.writeSyncLogsToFile("Action: comparing server timesheet with local timesheet\n\n");
                    // For each local entry, every server entry with the same ID is checked. A
                    // newer server date replaces the local entry with a download and ends the
                    // scan; otherwise the server index is marked to be skipped and the scan goes
                    // on. For example, local ID 7 dated earlier than server ID 7 is dropped here
                    // and refetched, while equal dates keep the local entry and skip the server
                    // one. Server IDs with no local match are never marked, so they are downloaded
                    // as new.
                    for (int index = 0; index < myTimeLocalArray.length(); index++) {
                        Boolean isJobFound = false;
                        for (int index2 = 0; index2 < mServerMyTimeArray.length(); index2++) {
                            if (isDownloadingCanceled) {
                                Log.d(TAG, "downloadMyTime: Canceled During iterating My Time 3");
                                abortDownloadingTask("", "user canceled downloading");
                                return;
                            }
                            String localJobID = myTimeLocalArray.getJSONObject(index).getString("ID");

                            String serverJobID = mServerMyTimeArray.getJSONObject(index2).getString("ID");

                            if (localJobID.equalsIgnoreCase(serverJobID)) {
                                String localModifiedDate = myTimeLocalArray.getJSONObject(index).getString("Online_ModifiedDate");
                                String serverModifiedDate = mServerMyTimeArray.getJSONObject(index2).getString("ModifiedDate");

                                Log.d(TAG, "downloadMyTime: " + localJobID);
                                Log.d(TAG, "Online_ModifiedDate: " + localModifiedDate);
                                Log.d(TAG, "Server_ModifiedDate: " + serverModifiedDate);

                                //Compare two modified dates
                                String isOnlineDateGreater = CompareDates(localModifiedDate, serverModifiedDate);

                                if (isOnlineDateGreater.equalsIgnoreCase("2")) {
                                    //When online modified data is greater than local offline data Download it.
                                    isJobFound = true;

                                    String isUpdatedYES = getString(myTimeLocalArray.getJSONObject(index), "Updated");
                                    // Only entries whose Updated field is empty or yes are listed
                                    // in MODIFIED_TIMESHEETS_LIST; other values still lead to the
                                    // download but are not listed.
                                    if (isUpdatedYES.equalsIgnoreCase("") || isUpdatedYES.equalsIgnoreCase("yes")) {
                                        UploadModels model = new UploadModels();

                                        String jobNo = getString(myTimeLocalArray.getJSONObject(index), "CaseNo");

                                        // TS is the folder label given to every timesheet entry
                                        // placed in this list.
                                        model.setJobFolder("TS");
                                        model.setJobId(getString(myTimeLocalArray.getJSONObject(index), "ID"));
                                        model.setJobNo(jobNo);

                                        MODIFIED_TIMESHEETS_LIST.add(model);
                                        Log.d(TAG, "downloadMyTime: modified in server: " + jobNo);
                                    }
                                    break;
                                } else {
                                    // Equal dates, a newer local date and an unparsable date all
                                    // land here, so the server copy is not fetched.
                                    indexNotDownload.add(index2);
                                }


                            }
                        }
                        // Local entries without a newer server copy, including those whose ID the
                        // server no longer lists, are kept for the final file; the latter may
                        // still be removed by deleteExtraLocalTimeSheetList.
                        if (!isJobFound) {
                            myTimeTempArray.put(myTimeLocalArray.getJSONObject(index));
                        }
                    }

                    // The progress maximum is the full server count, including entries the loop
                    // will skip.
                    BroadcastUtils.sendShowProgressDialogBroadcast(mContext, mContext.getString(R.string.downloading_timesheet),
                            mServerMyTimeArray.length(), 0, true, "downloading_job", "06/15");

                    //Download Updated Jobs from Server or New Jobs
                    SyncLogsHandler.writeSyncLogsToFile("Action: downloading timesheet jobs\n\n");
                    // The loop position restarts at zero on each run; downloadTimeSheetRecursive
                    // continues from this field.
                    currentIndexMyTimes = 0;
                    downloadTimeSheetRecursive();
                } else {
                    // Empty server list: every local entry counts as extra, the local array
                    // becomes the final list as it is, and the completion step decides which
                    // entries to remove.
                    myTimeLocalArray = new JSONArray();
                    myTimeLocalArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(syncUserId), "myTime.txt");
                    Log.d(TAG, "myTimeLocalArray.length: " + myTimeLocalArray.length());
                    if (isDownloadingCanceled) {
                        Log.d(TAG, "downloadMyTime: Canceled During iterating My Time 2");
                        abortDownloadingTask("", "user canceled downloading");
                        return;
                    }
                    getExtraLocalTimeSheetList(myTimeLocalArray, myTimeServerArray);
                    Log.d(TAG, "mServerTimeArray.length: " + mServerMyTimeArray.length());
                    myTimeTempArray = myTimeLocalArray;
                    SyncLogsHandler.writeSyncLogsToFile("Action: save local timesheet\n\n");
                    onRecursiveDownloadComplete();
                    return;
                }
            } else {
                // An empty outer array skips the timesheet step entirely and goes to the job
                // routes; endDownloadJobs must have been set, since it is called without a null
                // check.
                if (downloadJobsRoute()) {
                    endDownloadJobs.endDownloadJobs();

                }
                return;
            }
        } catch (Throwable e) {
            // Failures in parsing, comparing or completion arrive here. The response is parsed
            // again to see whether its first object is a server error, in which case its Message
            // becomes the alert; otherwise the generic message with the exception text is shown.
            try {

                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:331 : " + ExceptionHandler.getExceptionString(e));
                Log.d(TAG, "downloadMyTime: response:" + (responseMyTime != null ? responseMyTime : "Empty"));
                e.printStackTrace();
                JSONObject jsonObject = null;
                try {
                    // If the response is null or not an array this throws, and the inner catch
                    // reports the original exception e rather than the parsing failure.
                    jsonObject = getJsonObjectFromJsonArray(new JSONArray(responseMyTime), 0);
                    if (jsonObject.length() > 0) {

                        // An "ID" of "0" marks an error object returned by the server
                        String id = getString(jsonObject, "ID");
                        if (id.equalsIgnoreCase("0")) {
                            abortDownloadingTask(getString(jsonObject, "Message"), "Error in Downloaded My Time " + getString(jsonObject, "Message"));
                        } else {
                            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                                    + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
                        }
                    } else {
                        abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                                + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
                    }
                } catch (Throwable e1) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:344 : " + ExceptionHandler.getExceptionString(e1));
                    abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                            + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
                }
                // The progress dialog is dismissed once more after whichever abort above ran.
                BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);

            } catch (Throwable e2) {
                // A failure while reporting the error falls back to the generic abort carrying
                // that failure's own text.
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:364 : " + ExceptionHandler.getExceptionString(e2));
                Log.d(TAG, "downloadMyTime: Exception occuured :" + ExceptionHandler.getExceptionString(e2));
                abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                        + ExceptionHandler.getExceptionString(e2), ExceptionHandler.getExceptionString(e2));
            }
            return;
        }
    }

    /**
     * Runs as a while loop over mServerMyTimeArray from currentIndexMyTimes, not by recursion.
     * Each pass stops on the error or cancel flag, skips indices in indexNotDownload, reports
     * progress, converts the entry with MyTimeSheet and hands it to downloadTimeSheet. When the
     * loop ends with neither flag set, onRecursiveDownloadComplete writes the result.
     */
    private void downloadTimeSheetRecursive() {
        try {
            if (mServerMyTimeArray.length() > 0) {
                while (currentIndexMyTimes < mServerMyTimeArray.length()) {
                    // abortDownloadingTask sets isErrorOccureInDownloading, so an abort reported
                    // while handling an earlier entry ends the loop here; only cancellation
                    // triggers a further abort call, an earlier error is not reported twice.
                    if (isErrorOccureInDownloading || isDownloadingCanceled) {
                        if (isDownloadingCanceled) {
                            abortDownloadingTask("", "user canceled downloading");
                        }
                        Log.d(TAG, "downloadTimeSheetRecursive 1: Error Occoured in Downloading ");
                        return;
                    }
                    Log.d(TAG, "downloadTimeSheetRecursive: current index: " + currentIndexMyTimes);
                    // Skipped indices still advance the position; they mark server entries whose
                    // local copy is current.
                    if (indexNotDownload.contains(currentIndexMyTimes)) {
                        currentIndexMyTimes++;
                        continue;
                    }
                    isUpdated = true;
                    JSONObject myTimeObject = mServerMyTimeArray.getJSONObject(currentIndexMyTimes);
                    String keyName = mContext.getString(R.string.downloading_timesheet);
                    String messageTemp = getString(myTimeObject, "CaseNo");
                    // The progress text is HTML: the resource label, a line break and the case
                    // number in bold.
                    String message = keyName + "<br/><b>" + messageTemp + "</b>";
                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, messageTemp, message,
                            mServerMyTimeArray.length(), currentIndexMyTimes, true, "downloading_job", "06/15");


                    MyTimeSheet myTimeSheet = new MyTimeSheet();

                    MyTimeSheet.TimesheetModel myTimeModel = myTimeSheet.getMyTimeSheetJson(myTimeObject);

                    // Stored so the generic abort message can name the entry that failed.
                    errorJobID = myTimeModel.ID;

                    try {
                        // A network error for one entry aborts the whole run and returns; the
                        // finally block still advances the position.
                        downloadTimeSheet(myTimeModel.ID, myTimeModel);

                    } catch (SocketTimeoutException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:396 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.timeout_exception_message),
                                ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (UnknownHostException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:400 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                                ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (ConnectException e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:404 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                                ExceptionHandler.getExceptionString(e));
                        return;
                    } catch (Throwable e) {
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:408 : " + ExceptionHandler.getExceptionString(e));
                        abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                                        + ExceptionHandler.getExceptionString(e),
                                "Error in : " + errorJobID + ExceptionHandler.getExceptionString(e));
                        return;
                    } finally {
                        currentIndexMyTimes++;
                    }
                }

                // Checked again because the last entry may have aborted or been canceled;
                // completion runs only after a pass with neither flag set.
                if (isErrorOccureInDownloading || isDownloadingCanceled) {
                    if (isDownloadingCanceled) {
                        abortDownloadingTask("", "user canceled downloading");
                    }
                    Log.d(TAG, "downloadTimeSheetRecursive 2: Error Occoured in Downloading");
                    return;
                }
                onRecursiveDownloadComplete();
            } else {
                // An empty server list goes straight to completion without any download.
                onRecursiveDownloadComplete();
            }
        } catch (Throwable e) {
            // Failures during completion land here too, such as writing the file, the job routes
            // or the listener, since onRecursiveDownloadComplete throws.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:441 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                            + ExceptionHandler.getExceptionString(e),
                    "Error in : " + errorJobID + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Final step of a run: filters myTimeTempArray through deleteExtraLocalTimeSheetList, calls
     * moveTimeSheetsToRoot, overwrites myTime.txt with the filtered array, requests deletion of
     * fetched archives, then downloads job routes and notifies the listener. Exceptions propagate
     * to the caller, which aborts the run.
     */
    private void onRecursiveDownloadComplete() throws Throwable {
        //Update dialog text
        BroadcastUtils.sendShowInfoDialogBroadcast(mContext,
                mContext.getString(R.string.updating_timesheets_please_wait) + "<br/>"
                        + mContext.getString(R.string.please_wait_for_sync_process), "",
                "updating_jobs", "07/15");

        JSONArray myTimeFinal;


        //Begin code to remove the extra jobs which are deleted
        myTimeFinal = new JSONArray();
        // Entries the server no longer lists are removed here unless their Updated value is empty
        // or yes.
        myTimeFinal = deleteExtraLocalTimeSheetList(myTimeTempArray);

        SyncLogsHandler.writeSyncLogsToFile("Action: Saving timesheet jobs \n");

        FileUtil.moveTimeSheetsToRoot(syncUserId);

        SyncLogsHandler.writeSyncLogsToFile("Saving timesheet file to: " + SdCardFilePaths.getFolderPathOutput(syncUserId)
                + "myTime.txt\n\n");
        // Replaces the whole local file, so entries missing from myTimeFinal are gone from it
        // after this write.
        FileUtil.writeJsonFile(myTimeFinal.toString(), SdCardFilePaths.getFolderPathOutput(syncUserId) + "myTime.txt");

        // Cleared so a later run on this instance starts without the old extras.
        mExtraLocalTimeSheetList = new JSONArray();

        // The deletion request's result is only logged and does not change the outcome of the run.
        if (downloadedJobsZipList.length() > 0) {
            deleteZipFromServer();
        }

        // downloadJobsRoute reports its own failure through abortDownloadingTask and returns
        // false, in which case the listener is not called.
        if (downloadJobsRoute()) {
            endDownloadJobs.endDownloadJobs();
        }
    }

    /**
     * Prepares the entry's temporary folder IndividualTimeSheets/<CaseNo>/<ID>, then writes the
     * entry directly when it has neither a customer nor a technician signature, or first asks the
     * server for its sign-off archive. An ID of "0" is treated as an error entry and aborts the
     * run. Network exceptions are thrown to the loop, which maps them to alerts.
     */
    private void downloadTimeSheet(String timeSheetId, MyTimeSheet.TimesheetModel timeSheet) throws Throwable {
        String userId = syncUserId;
        // Reset per entry so the checks below only see this entry's sign-off data.
        mServerJobSignOffObject = new JSONObject();

        if (!timeSheet.ID.equalsIgnoreCase("0")) {
            // The shared temp folder on the card is emptied before each entry is handled.
            FileUtil.deleteRecursive(new File(SdCardFilePaths.SD_CARD_PATH + "temp"));
            Thread.sleep(10);

            String caseNo = timeSheet.CaseNo;
            String id = timeSheet.ID;
            FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTimeSheetTemp(syncUserId)
                    + "IndividualTimeSheets/" + caseNo + "/" + id);
            Thread.sleep(10);

            if (timeSheet.CustomerSign.isEmpty() && timeSheet.TechnicianSign.isEmpty()) { // this condition is checked when no sign off is performed with the job
                saveJobsToDevice(timeSheet);
            } else {
                // A signed entry needs the server, so reachability is checked again before
                // requesting its images.
                if (!Common.isServerAccessible(mContext)) {
                    abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "");
                    return;
                }
                String responseString = new NetworkRequest((DefaultValues.URL_GET_TIMESHEET_IMAGES + "timesheetID=" + timeSheetId + "&&UserID=" + userId + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale())).execute();

                if (responseString != null) {
                    JSONArray jsonArray = new JSONArray(responseString);
                    // Only a first object with ID "1" is taken as sign-off data; its Message holds
                    // the archive path, copied to ExteriorPath for downloadJobZip. Any other reply
                    // leaves the object empty, and the entry is saved without sign-off files.
                    if (jsonArray.length() > 0 && getString(jsonArray.getJSONObject(0), "ID").equalsIgnoreCase("1")) {
                        mServerJobSignOffObject = jsonArray.getJSONObject(0);
                        mServerJobSignOffObject.put("ExteriorPath", getString(mServerJobSignOffObject, "Message"));
                    }

                    if (mServerJobSignOffObject.length() > 0) {
                        downloadJobZip(timeSheet, mServerJobSignOffObject, Type.SIGNOFF);
                    } else {
                        saveJobsToDevice(timeSheet);
                    }

                } else {
                    // A null reply aborts the run; the loop then stops at its next flag check.
                    abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "Server response is null");

                }
            }
        } else {

            // The error entry's CaseNo and model text are put into the log message.
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor),
                    "Error in Case No: " + timeSheet.CaseNo + " \n" + timeSheet);
        }
    }

    /**
     * Downloads an archive for the given type into the temp folder; in the completion callback it
     * records the file name, unpacks the archive and saves the entry with saveJobsToDevice. The
     * entry reaches myTimeTempArray only once this callback chain gets to saveJobsToDevice, and an
     * error anywhere along it aborts the run.
     */
    private void downloadJobZip(final MyTimeSheet.TimesheetModel myTimeObject, final JSONObject zipJobObject, final Type type) {
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortDownloadingTask(mContext.getString(R.string.low_storage), "low storage");
            return;
        }
        if (!Common.isServerAccessible(mContext)) {
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed), "");
            return;
        }
        try {
            String zipDownloadPath = "";
            String zipDownloadFolder = "";
            String zipDownloadName = "";
            int timeOut = 0;
            switch (type) {
                case SIGNOFF:
                    // The archive URL is the web server folder plus the relative path taken from
                    // the server's Message.
                    zipDownloadPath = DefaultValues.WEB_SERVER_PATH_FOLDER + zipJobObject.getString("ExteriorPath");
                    zipDownloadFolder = SdCardFilePaths.SD_CARD_TEMP_PATH;
                    zipDownloadName = "signoffZip";
                    // Timeout value handed to HttpDownloadUtility for sign-off archives.
                    timeOut = 30000;
                    break;
                default:
                    break;
            }


            new HttpDownloadUtility(mContext).downloadFile(zipDownloadPath,
                    zipDownloadFolder,
                    zipDownloadName, timeOut, new OnDownloadComplete() {
                        @Override
                        public void onDownloadComplete() {
                            String zipFileName = "";
                            try {
                                String path = zipJobObject.getString("ExteriorPath");
                                // Keeps only the part after the last slash, so a/b/sign.zip
                                // becomes sign.zip; a path without a slash is kept whole, since
                                // lastIndexOf returns -1 and the substring then starts at 0.
                                zipFileName = path.substring(path.lastIndexOf("/") + 1);
                                downloadedJobsZipList.put(zipFileName);
                            } catch (Throwable e) {
                                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:571 : " + ExceptionHandler.getExceptionString(e));
                                e.printStackTrace();
                            }

                            UnCompressFile unCompressFile = new UnCompressFile();

                            String zipSourceDirectory = "";
                            String zipDestinationDirectory = "";

                            switch (type) {
                                case SIGNOFF:
                                    zipSourceDirectory = SdCardFilePaths.SD_CARD_TEMP_PATH + "signoffZip";
                                    zipDestinationDirectory = SdCardFilePaths.FOLDER_PATH_TEMP_SIGNOFF;
                                    break;
                                default:
                                    break;
                            }

                            // Unpacks the downloaded signoffZip into the sign-off temp folder;
                            // success saves the entry, failure aborts with the case number and
                            // exception text.
                            unCompressFile.unCompressFile(zipSourceDirectory, zipDestinationDirectory, new UnCompressFile.OnFileUnCompressed() {
                                @Override
                                public void onSuccessfullyUnCompressed() {
                                    switch (type) {
                                        case SIGNOFF:
                                            Log.e("zip", "Sign Off Successfully UnCompressed");
                                            saveJobsToDevice(myTimeObject);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onErrorInUnCompressingFile(Throwable e) {
                                    Log.e("zip", "UnSuccessfully Compress");
                                    abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                                            + ExceptionHandler.getExceptionString(e), "Error in Case No: " + myTimeObject.CaseNo + ". " +
                                            "\n" + ExceptionHandler.getExceptionString(e));
                                }
                            });
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccurred(String title, String logMessage) {
                            // Download errors from HttpDownloadUtility are passed straight through
                            // as the alert title and log message.
                            abortDownloadingTask(title, logMessage);
                        }
                    });
        } catch (SocketTimeoutException e) {
            // Exceptions thrown while starting the download are mapped to alerts the same way as
            // in the download loop.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:610 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.timeout_exception_message),
                    ExceptionHandler.getExceptionString(e));

        } catch (UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:613 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                    ExceptionHandler.getExceptionString(e));
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:616 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.network_connection_failed),
                    ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:619 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                            + ExceptionHandler.getExceptionString(e),
                    "Error in Case No: " + myTimeObject.CaseNo + ". " + "\n" + ExceptionHandler.getExceptionString(e));
        }


    }

    /**
     * Writes the entry's detail file <ID>.txt into its temporary folder and appends the entry to
     * myTimeTempArray, which later becomes myTime.txt. Nothing is written when storage is low,
     * which also aborts, or when an earlier abort has set the error flag.
     */
    private void saveJobsToDevice(MyTimeSheet.TimesheetModel myTimeObject) {
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortDownloadingTask(mContext.getString(R.string.low_storage), "low storage");
            return;
        }
        Log.d(TAG, "saveJobsToDevice: time sheet");
        String userId = syncUserId;
        String caseNo = myTimeObject.CaseNo;


        String id = myTimeObject.ID;
        String timeSheetPath = SdCardFilePaths.getFolderPathOutputTimeSheetTemp(syncUserId)
                + "IndividualTimeSheets/" + caseNo + "/" + id;

        try {
            if (isErrorOccureInDownloading) {
                return;
            }

            MyTimeSheet myTimeSheet = new MyTimeSheet();

            // The detail file holds the object built by getRequiredJsonTimeSheetObject for this
            // user, while myTime.txt gets the model itself; both are serialized with Gson as
            // TimesheetModel.
            MyTimeSheet.TimesheetModel timeSheetJson = myTimeSheet.getRequiredJsonTimeSheetObject(userId, myTimeObject);

            Gson gson = new Gson();

            String jsonTextTimeSheetObject = gson.toJson(timeSheetJson, MyTimeSheet.TimesheetModel.class);
            FileUtil.writeJsonFile(jsonTextTimeSheetObject, timeSheetPath + "/" + id + ".txt");

            String jsonTextMyTimeObject = gson.toJson(myTimeObject, MyTimeSheet.TimesheetModel.class); //Add job detail object to myTime temp array
            // Going through Gson text turns the model into a JSONObject so it can be appended to
            // the org.json array.
            myTimeTempArray.put(new JSONObject(jsonTextMyTimeObject));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:658 : " + ExceptionHandler.getExceptionString(e));
            abortDownloadingTask(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor)
                            + ExceptionHandler.getExceptionString(e),
                    "Error in Case No: " + caseNo + ". " + "\n"
                            + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Used by the download steps for failures and for cancellation. It logs both messages, clears
     * the pref_is_syncing preference, sets the error flag that stops the loop and further saves,
     * dismisses the progress dialog, and shows an error dialog only for a non-empty alert.
     * Sync-completed and log-error broadcasts are sent on every path; if even the fallback logging
     * fails, they are sent before that exception is rethrown.
     */
    private void abortDownloadingTask(String alertMessage, String logMessage) {
        try {
            SyncLogsHandler.writeSyncLogsToFile("User time sheet downloading: downloading timesheet "
                    + "Error: " + alertMessage + "\n" + logMessage + "\n\n");
            Log.d(TAG, "abortDownloadingTask: logMessage: " + logMessage);
            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
            isErrorOccureInDownloading = true;


            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            // Cancellation passes an empty alert, so no dialog is shown for it.
            if (!alertMessage.equalsIgnoreCase("")) {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error), alertMessage);
            }

        } catch (Throwable e) {
            try {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:678 : " + ExceptionHandler.getExceptionString(e));
                SyncLogsHandler.writeSyncLogsToFile("User time sheet downloading:Error Occurred: " + ExceptionHandler.getExceptionString(e) + "\n\n");
                BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
                e.printStackTrace();
            } catch (Throwable e1) {
                BroadcastUtils.sendSyncCompletedBroadcast(mContext);
                BroadcastUtils.sendLogErrorBroadcast(mContext, logMessage);
                throw e1;
            }
        }

        BroadcastUtils.sendSyncCompletedBroadcast(mContext);
        BroadcastUtils.sendLogErrorBroadcast(mContext, logMessage);
    }


    /**
     * Reformats a yyyy-MM-dd'T'HH:mm:ss value as dd/MM/yyyy. Null input, strings of one character
     * or less, and unparsable input all return an empty string.
     */
    private String convertDateToStandardFormat(String dateString) {
        if (dateString != null) {
            if (dateString.length() > 1) {

                SimpleDateFormat sdf1 = Common.getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat sdf2 = Common.getSimpleDateFormatInstance("dd/MM/yyyy");
                Date date;
                try {
                    date = sdf1.parse(dateString);
                    return sdf2.format(date);
                } catch (ParseException e) {
                    SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:695 : " + ExceptionHandler.getExceptionString(e));
                    e.printStackTrace();
                }
            }
        }
        return "";
    }


    /**
     * POSTs the JSON text of downloadedJobsZipList, such as ["sign.zip"], as JobsFolders. The
     * reply is read as an array of UploadJobResponce: a non-zero ID in the first element is logged
     * as success, and anything else, including an empty array, only produces a log entry.
     */
    private void deleteZipFromServer() {
        WebRequest<UploadJobResponce[]> webRequest = new WebRequest<>(mContext);
        DeleteRequest request = new DeleteRequest();
        request.JobsFolders = downloadedJobsZipList.toString();

        webRequest.execute(Request.Method.POST, DefaultValues.URL_DeleteDownloadedFiles, UploadJobResponce[].class, request,
                new Response.Listener<UploadJobResponce[]>() {
                    @Override
                    public void onResponse(UploadJobResponce[] responses) {
                        Log.e("Response", responses.toString());
                        try {
                            if (responses[0].ID != 0) {
                                Log.i("SuccessMessage", "Successfully Deleted Zip From Server : ");
                            } else {
                                Log.i("Exception : ", responses[0].Message);
                            }
                        } catch (Exception ex) {
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:718 : " + ExceptionHandler.getExceptionString(ex));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are written to the sync log and the error log.
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:725 : " + ExceptionHandler.getExceptionString(error));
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
     * Returns the object at the given index, or an empty object if it cannot be read.
     */
    private JSONObject getJsonObjectFromJsonArray(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:746 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        // Because callers get this empty object instead of an exception, getString on it yields an
        // empty ID and comparisons simply treat the entry as having that ID.
        return new JSONObject();
    }


    /**
     * Fills mExtraLocalTimeSheetList with local entries whose ID matches no server ID, compared
     * case-insensitively after trimming. For example, local IDs 1, 2 and 3 against server IDs 2
     * and 3 give a list holding entry 1. The list is replaced on each call; if an exception
     * interrupts the scan, the entries found so far remain.
     */
    private void getExtraLocalTimeSheetList(JSONArray myTimeLocalArray, JSONArray mServerTimeArray) {
        try {
            mExtraLocalTimeSheetList = new JSONArray();
            Boolean jobExists;
            for (int index = 0; index < myTimeLocalArray.length(); index++) {
                jobExists = false;
                for (int index2 = 0; index2 < mServerTimeArray.length(); index2++) {
                    if (getString(getJsonObjectFromJsonArray(myTimeLocalArray, index), "ID")
                            .equalsIgnoreCase(getString(getJsonObjectFromJsonArray(mServerTimeArray, index2), "ID"))) {
                        jobExists = true;
                        break;
                    }
                }
                if (!jobExists) {
                    Log.d(TAG, "getExtraLocalTimeSheetsList: list: " + getJsonObjectFromJsonArray(myTimeLocalArray, index).toString());

                    mExtraLocalTimeSheetList.put(getJsonObjectFromJsonArray(myTimeLocalArray, index));
                }
            }

            Log.d(TAG, "getExtraLocalTimeSheetList: " + mExtraLocalTimeSheetList.toString());
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTimeSheetAsyncTask:779 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            Log.d(TAG, "getExtraLocalTimeSheetList: Exception " + ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Returns the entries of myTimeFinal to keep. An entry whose ID is in mExtraLocalTimeSheetList
     * and whose Updated value is neither empty nor yes has its folder moved to the recycle
     * location and is left out; every other entry is kept. With no extras, the input array itself
     * is returned.
     */
    private JSONArray deleteExtraLocalTimeSheetList(JSONArray myTimeFinal) {
        String extraJobID;
        JSONArray myTimeModifiedFinal = new JSONArray();

        Log.d(TAG, "deleteExtraLocalTimeSheetList: MethodCall");
        if (mExtraLocalTimeSheetList.length() > 0) {
            Log.d(TAG, "deleteExtraLocalTimeSheetList: extraJobsList: " + mExtraLocalTimeSheetList.toString());

            Boolean jobDoesNotExists;
            extraJobID = "";
            for (int index = 0; index < myTimeFinal.length(); index++) {
                String jobID = getString(getJsonObjectFromJsonArray(myTimeFinal, index), "ID");
                String jobNo = getString(getJsonObjectFromJsonArray(myTimeFinal, index), "CaseNo");
                String updated = getString(getJsonObjectFromJsonArray(myTimeFinal, index), "Updated");

                jobDoesNotExists = false;

                for (int index2 = 0; index2 < mExtraLocalTimeSheetList.length(); index2++) {
                    extraJobID = getString(getJsonObjectFromJsonArray(mExtraLocalTimeSheetList, index2), "ID");
                    if (extraJobID.equalsIgnoreCase(jobID)) {
                        // Entries whose Updated value is empty or yes are kept even though the
                        // server no longer lists them.
                        if (updated.isEmpty() || updated.equalsIgnoreCase("yes")) {
                            jobDoesNotExists = false;
                        } else {
                            jobDoesNotExists = true;
                        }
                        break;
                    }
                }
                if (jobDoesNotExists) {
                    // The folder lies under the final timesheet path, not the temporary one, and
                    // is built from CaseNo and ID.
                    String currentJobFolderPath = SdCardFilePaths.getFolderPathOutputTimeSheet(syncUserId) + jobNo + "/" + jobID;
                    // extraJobID equals jobID at this point, because the inner scan breaks on the
                    // match.
                    FileUtil.moveToRecycle(currentJobFolderPath, extraJobID);
                    Log.d(TAG, "deleteExtraLocalTimeSheetList: Deleted: " + currentJobFolderPath);
                } else {
                    myTimeModifiedFinal.put(getJsonObjectFromJsonArray(myTimeFinal, index));
                }
            }
        } else {
            myTimeModifiedFinal = myTimeFinal;
        }
        return myTimeModifiedFinal;
    }

    //region EndDownload Job
    public interface EndDownloadJobs {
        /**
         * Called after the job routes have been fetched without an abort, at the end of either the
         * download path or the empty-response path.
         */
        void endDownloadJobs();
    }

    /**
     * Must be set through setEndDownloadJobs before downloadMyTime runs, since it is called
     * without a null check.
     */
    private EndDownloadJobs endDownloadJobs;

    public void setEndDownloadJobs(EndDownloadJobs listener) {
        this.endDownloadJobs = listener;
    }
    //endregion

    /**
     * Downloads the job routes.
     */
    private boolean downloadJobsRoute() {
        // The outcome is judged only by DownloadJobsRoute's error message, read right after
        // callApiDownloadJobsRouteList returns; a non-empty message aborts with its log text and
        // returns false.
        DownloadJobsRoute downloadJobsRoute = new DownloadJobsRoute(mContext, syncUserObject);
        SyncLogsHandler.writeSyncLogsToFile("User time sheet download: downloading job routes\n");
        downloadJobsRoute.callApiDownloadJobsRouteList();

        if (!downloadJobsRoute.getErrorMessage().isEmpty()) {
            abortDownloadingTask(downloadJobsRoute.getErrorMessage(),
                    downloadJobsRoute.getErrorLogMessage());
            return false;
        }
        return true;
    }


    /**
     * Selects paths and actions in downloadJobZip, where only SIGNOFF has a case;
     * downloadTimeSheet passes SIGNOFF.
     */
    private enum Type {
        IMAGES,
        DOC,
        SIGNOFF
    }
}
