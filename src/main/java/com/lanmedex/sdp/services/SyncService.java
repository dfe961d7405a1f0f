/*
 * Runs a data sync as background work. Each enqueued intent names a SyncType and carries the
 * user's JSON, and onHandleIntent builds a fresh set of download and upload task objects, attaches
 * completion listeners that chain them, and then starts the first one. A persisted
 * "pref_is_syncing" flag stops overlapping syncs: it is set before the tasks are built and cleared
 * by the last callback of the ALL, ALL_EXCEPT_RESOURCES and DOWNLOAD_MY_TIME_CASES chains, and
 * again in onDestroy. Local broadcast receivers live from onCreate to onDestroy and copy progress
 * and error messages into a detailed log named by the service's creation time.
 */
package com.lanmedex.sdp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.ExceptionsHandler.DebugLog;
import com.lanmedex.sdp.JavaScript.PmcTemplateUtil;
import com.lanmedex.sdp.JavaScript.TechnicianTaskHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.SdpAsyncTask.DownloadCases;
import com.lanmedex.sdp.SdpAsyncTask.DownloadInspectionFormTemplates;
import com.lanmedex.sdp.SdpAsyncTask.DownloadJobsAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadKowaForms;
import com.lanmedex.sdp.SdpAsyncTask.DownloadPmClinicTemplates;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTechnicianRosterPattern;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTechnicianTaskList;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTimeSheetAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadZipFiles;
import com.lanmedex.sdp.SdpAsyncTask.UploadKowaForms;
import com.lanmedex.sdp.SdpAsyncTask.UploadTechnicianTaskList;
import com.lanmedex.sdp.SdpAsyncTask.UploadingTaskTimeSheet_ZipUpload;
import com.lanmedex.sdp.SdpAsyncTask.UploadingTask_ZipUpload;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.SyncType;
import com.lanmedex.sdp.notifications.NotificationHandler;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SyncInfoLogger;
import com.lanmedex.sdp.util.SyncLogsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <code>JobIntentService</code> implementation for syncing.
 */
public class SyncService extends JobIntentService {

    /**
     * Tag passed to the Log calls in this class, including those inside the anonymous task
     * callbacks.
     */
    public static final String TAG = "SyncService";
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;
    /**
     * Static and public, so it is shared by every instance of the service and by any other code
     * that reads it. It is replaced at the start of every onHandleIntent call, and the callbacks
     * of a running chain read it later when they finish, including its "UserID" value.
     */
    public static JSONObject syncUserInfo;
    /**
     * Downloads the resource zip files and starts the ALL chain. Its isZipsFilesUpdated flag is
     * read by the final job-upload callback to decide whether a summary dialog is needed.
     */
    private DownloadZipFiles dFile = null;
    /**
     * All task fields below are rebuilt on every onHandleIntent call. They are held as fields
     * rather than locals so that the anonymous listeners and the two template helper methods can
     * reach them long after onHandleIntent has returned.
     */
    private DownloadJobsAsyncTask downloadJobsAsyncTask;
    private UploadingTask_ZipUpload uploadingTask;
    private UploadingTaskTimeSheet_ZipUpload uploadingTimeSheetTask;
    private DownloadTimeSheetAsyncTask downloadTimeSheetAsyncTask;
    private DownloadCases downloadCases;
    private DownloadTechnicianTaskList downloadTechnicianTaskList;
    private DownloadTechnicianRosterPattern downloadTechnicianRosterPattern;
    private UploadTechnicianTaskList uploadTechnicianTaskList;
    private DownloadPmClinicTemplates downloadPmClinicTemplates;
    private DownloadInspectionFormTemplates downloadInspectionFormTemplates;
    /**
     * Set once in onCreate from the creation time and handed to SyncInfoLogger, so every message
     * logged by this instance goes to the same detailed log.
     */
    private String detailedSyncFileName;
    private DownloadKowaForms downloadKowaForms;
    private UploadKowaForms uploadKowaForms;
    /**
     * Created lazily on the notification thread started in onHandleIntent, then kept and reused
     * for later intents handled by the same service instance.
     */
    private NotificationHandler mNotificationHandler;
    /**
     * Target of every broadcast receiver below. It must exist before registerReceivers runs,
     * because a receiver writes to it as soon as a matching broadcast arrives.
     */
    private SyncInfoLogger syncInfoLogger;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Uses the fixed JOB_ID, since JobIntentService expects one consistent job id per service
        // class. Work enqueued through this method is handled one intent at a time by
        // onHandleWork.
        enqueueWork(context, SyncService.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        // The superclass is created first so that JobIntentService's own setup is done before this
        // instance reads locale settings or registers receivers.
        super.onCreate();

        // Applied before any sync work starts, so later getString calls made by this service, such
        // as dialog titles, run after the locale update.
        LocaleHandler.getInstance(this).updateLocale(this);
        // The pattern gives day, month, four-digit year, hours, minutes and seconds with no
        // separators. Two service instances created within the same second therefore get the same
        // log name.
        detailedSyncFileName = Common.getCurrentDate("ddMMyyyyHHmmss");
        syncInfoLogger = new SyncInfoLogger(detailedSyncFileName);
        // The receivers are registered here so that broadcasts from the sync tasks reach the
        // detailed log. They are unregistered in onDestroy.
        registerReceivers();

        DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : SyncService : onCreate : ");
    }

    @Override
    public void onDestroy() {
        // Both branches below clear the "is syncing" flag and unregister the receivers added in
        // onCreate. They differ only in whether the completed broadcast is sent.
        super.onDestroy();

        // On API 26 and later, when the system has stopped the work, the flag is reset and the
        // receivers are unregistered. The completed broadcast is sent only in the other branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isStopped()) {
            DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : SyncService : onDestroy : isStopped: " + isStopped());
            // The flag is cleared here because a stopped job never reaches the final callback that
            // would normally clear it. Without this reset, every later request would be dropped by
            // the guard in onHandleIntent.
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_syncing", false);
            unregisterReceivers();
        } else {
            Log.d("inside", "onDestroy of SyncService");
            DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : SyncService : onDestroy : isStopped: " + isStopped());
            // Just to be safe change the "is syncing" flag to false, in case it is still true.
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_syncing", false);
            // Sent on every destroy except a system stop on API 26 and later. Below API 26 the
            // first condition is false, so this branch always runs there.
            BroadcastUtils.sendSyncCompletedBroadcast(this);
            unregisterReceivers();
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        // Called by JobIntentService when the system stops the job before the work is done.
        DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : SyncService : onStopCurrentWork : "
                + "isStopped: " + isStopped());
        // Returning false tells JobIntentService not to reschedule the interrupted work, so an
        // interrupted sync is dropped rather than retried.
        return false;
    }

    /**
     * Handle onHandleWork() off the main thread.
     *
     * @param intent The Intent to be handled.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // JobIntentService calls this method on a background thread, one enqueued intent at a
        // time.
        Log.i("SimpleJobIntentService", "Executing work: " + intent);

        // Any Throwable from onHandleIntent is caught and printed here, so the work item still
        // finishes and the completion log line below is still written.
        try {
            onHandleIntent(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        Log.i("SimpleJobIntentService", "Completed service @ " + SystemClock.elapsedRealtime());
    }

    /**
     * Reads the sync type and user data from the intent, claims the "is syncing" flag, builds
     * every task object, and wires and starts the chain for the requested SyncType. Most switch
     * cases only start the first task and return; the rest of the work runs later in the chained
     * callbacks.
     */
    protected void onHandleIntent(Intent intent) {
        Log.d("inside entry of", "SyncService");
        try {
            // A missing extra gives null. A null type does not match the cases check below, but
            // the switch then throws a NullPointerException after the flag has already been set.
            // The outer catch logs it, and onDestroy later clears the flag.
            SyncType syncType = (SyncType) intent.getSerializableExtra("extra_sync_resources");
            // Defaults to false when the extra is absent. The value is passed only to the zip
            // download and the two zip upload tasks.
            boolean isUserInitiated = intent.getBooleanExtra("extra_is_user_initiated_sync", false);
            // Stays empty unless a DOWNLOAD_MY_TIME_CASES request supplies a second array element.
            // It is only used by downloadCases.
            String casesFilter = "";

            // Reset on every request so that a value left over from an earlier intent, stored in
            // the static field, is never reused.
            syncUserInfo = new JSONObject();
            if (syncType == SyncType.DOWNLOAD_MY_TIME_CASES) {
                // For cases the extra holds [userInfo, casesFilter]
                JSONArray syncUserInfoArray = new JSONArray(intent.getStringExtra("extra_sync_user_info"));
                // Example: the extra ["{\"UserID\":\"42\"}", "open"] gives syncUserInfo
                // {"UserID":"42"} and casesFilter "open". An empty array leaves syncUserInfo as an
                // empty object and the filter as "". Any malformed JSON throws before the flag is
                // set, so the outer catch just logs it and no sync starts.
                if(syncUserInfoArray.length() > 0) {
                    syncUserInfo = new JSONObject(syncUserInfoArray.getString(0));
                }
                if(syncUserInfoArray.length() > 1) {
                    casesFilter = syncUserInfoArray.getString(1);
                }
            } else {
                 // Every other type expects a single JSON object string. A parse failure here also
                 // throws before the flag is set.
                 syncUserInfo = new JSONObject(intent.getStringExtra("extra_sync_user_info"));
            }

            // A request that arrives while the flag says a sync is running is dropped before any
            // task is built. The flag is kept through PreferenceUtils rather than in a field, so
            // it is seen by every instance of the service.
            if (PreferenceUtils.getDefaultInstance(this).getBoolean("pref_is_syncing", false)
                    || syncUserInfo == null) {
                return;
            }
            // From here until a final callback or onDestroy clears it, further sync requests
            // return at the guard above.
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_syncing", true);
            Log.d("inside", "SyncService");
            // Runs the notification comparison on its own thread, alongside the sync chain and
            // without waiting for it, and only for users whose info enables the technician
            // calendar.
            if (TechnicianTaskHandler.getShowTechCalendar(syncUserInfo)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mNotificationHandler == null) {
                            mNotificationHandler = new NotificationHandler();
                        }
                        mNotificationHandler.compareAndShowNotification(SyncService.this);
                    }
                }).start();
            }
            // New task objects are built for every request, all sharing the same syncUserInfo.
            // Each switch case then wires only the ones it needs, so the error and updated flags
            // read in the callbacks belong to this request's tasks.
            downloadJobsAsyncTask = new DownloadJobsAsyncTask(this, syncUserInfo);
            downloadKowaForms = new DownloadKowaForms(this, syncUserInfo);
            uploadKowaForms = new UploadKowaForms(this, syncUserInfo);
            // Only this task receives its source path in the constructor. Its user object is set
            // through a separate setter on the next line.
            dFile = new DownloadZipFiles(this, DefaultValues.SERVER_PATH + "date.txt", isUserInitiated);
            dFile.setSyncUserObject(syncUserInfo);
            uploadingTask = new UploadingTask_ZipUpload(this, syncUserInfo, isUserInitiated);
            uploadingTimeSheetTask = new UploadingTaskTimeSheet_ZipUpload(this, syncUserInfo, isUserInitiated);
            downloadTimeSheetAsyncTask = new DownloadTimeSheetAsyncTask(this, syncUserInfo);
            downloadCases = new DownloadCases(this, syncUserInfo);
            downloadTechnicianTaskList = new DownloadTechnicianTaskList(this, syncUserInfo);
            downloadTechnicianRosterPattern = new DownloadTechnicianRosterPattern(this, syncUserInfo);
            uploadTechnicianTaskList = new UploadTechnicianTaskList(this, syncUserInfo);
            downloadPmClinicTemplates = new DownloadPmClinicTemplates(this, syncUserInfo);
            downloadInspectionFormTemplates = new DownloadInspectionFormTemplates(this, syncUserInfo);

            // In every case the listeners are attached first and the first task is started last,
            // so each task's completion already finds the listener that starts the next step.
            switch (syncType) {
                // Full chain: zip files, then timesheet download, then timesheet upload, then PM
                // clinic and inspection templates and the Kowa form upload, then the Kowa form
                // download, then job download, and finally the job upload, whose callback below
                // builds the summary.
                case ALL:
                    // The job upload is the last step of the ALL chain. Each of its two outcomes
                    // clears the flag, records the sync date, refreshes the dashboard and shows
                    // one merged dialog.
                    uploadingTask.setEndUploadingJobs(new UploadingTask_ZipUpload.EndUploadingJobs() {
                        @Override
                        public void end_UploadingSuccesfully(final String finalSyncSummery) {
                            try {
                                String techTaskFailedMessage = "";
                                String roasterPatternFailedMessage = "";
                                String uploadTechTaskFailedMessage = "";
                                String techTaskAndRoasterPatternFailedMessage = "";
                                String pmClinicTemplateDownloadFailedMsg = "";
                                String inspectionFormFailedMsg = "";
                                String kowaFormUploadingFailedMsg = "";
                                String jobsFailedMessage = "";
                                String failedTimeSheetMsg = "";
                                boolean isUploadTaskFailed = false;

                                // The summary text from the job upload is appended to the sync log
                                // file before any later steps run.
                                SyncLogsHandler.writeSyncLogsToFile("Action Upload Jobs Completed: Jobs Uploaded successfully: " + finalSyncSummery + "\n\n");

                                // Errors from steps earlier in the chain are read back from their
                                // task objects. Any of them marks the whole sync as failed, which
                                // also blocks the technician task-list upload further down.
                                if (!downloadPmClinicTemplates.getErrorMessage().isEmpty()) {
                                    pmClinicTemplateDownloadFailedMsg = downloadPmClinicTemplates.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }
                                if (!downloadInspectionFormTemplates.getErrorMessage().isEmpty()) {
                                    inspectionFormFailedMsg += downloadInspectionFormTemplates.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }
                                if (!uploadKowaForms.getErrorMessage().isEmpty()) {
                                    kowaFormUploadingFailedMsg += uploadKowaForms.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }

                                // Technician data is only synced when the user's info enables the
                                // calendar. The download, roster and upload calls run one after
                                // another inside this callback.
                                if (TechnicianTaskHandler.getShowTechCalendar(syncUserInfo)) {
                                    SyncLogsHandler.writeSyncLogsToFile("Action: Download Technician Task list\n\n");
                                    downloadTechnicianTaskList.callApiDownloadTechnicianTaskList();
                                    if (!downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        techTaskFailedMessage = downloadTechnicianTaskList.getErrorMessage();
                                        techTaskAndRoasterPatternFailedMessage = techTaskFailedMessage + "\n";
                                        SyncLogsHandler.writeSyncLogsToFile("Action: Download Technician Task list: Error occurred: " + techTaskFailedMessage + "\n");
                                        isUploadTaskFailed = true;
                                    }
                                    // The roster pattern is fetched only when the task-list
                                    // download left no error, so a task-list error adds exactly
                                    // one line to the combined technician message.
                                    if (downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        SyncLogsHandler.writeSyncLogsToFile("Action: Download Roaster Pattern\n\n");
                                        downloadTechnicianRosterPattern.callApiGetRoasterPatterns();
                                        if (!downloadTechnicianRosterPattern.getErrorMessage().isEmpty()) {
                                            roasterPatternFailedMessage = downloadTechnicianRosterPattern.getErrorMessage();
                                            techTaskAndRoasterPatternFailedMessage += roasterPatternFailedMessage + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Download Roaster Pattern: Error occurred: " + roasterPatternFailedMessage + "\n\n");
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                    // The local task list is uploaded only when no earlier step
                                    // failed and the download was not cancelled. Example: a PM
                                    // clinic template error sets isUploadTaskFailed, so this
                                    // upload is skipped even when both technician downloads
                                    // succeed.
                                    if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                        SyncLogsHandler.writeSyncLogsToFile("Upload Technician Task list\n\n");
                                        uploadTechnicianTaskList.callApiUploadTechnicianTaskList();
                                        if (!uploadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                            uploadTechTaskFailedMessage = uploadTechnicianTaskList.getErrorMessage();
                                            techTaskAndRoasterPatternFailedMessage += uploadTechTaskFailedMessage + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Upload Technician Task list: Error occurred: " + uploadTechTaskFailedMessage + "\n\n");
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                }
                                // The flag is cleared before the dashboard and dialog broadcasts,
                                // so a new sync can be requested as soon as the user sees the
                                // result.
                                PreferenceUtils.getDefaultInstance(SyncService.this).putBoolean("pref_is_syncing", false);
                                // The sync date for the user's "UserID" is recorded and the
                                // dashboard's setDates() is run only on full success. Any failure
                                // or cancellation reloads the dashboard instead.
                                if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                    SharedPreferenceHandler preferenceHandler = new SharedPreferenceHandler(SyncService.this);
                                    preferenceHandler.setSyncDate(Common.getString(syncUserInfo, "UserID"));
                                    BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(SyncService.this, "javascript: setDates();");
                                } else {
                                    BroadcastUtils.sendReloadDashboardWebViewBroadcast(SyncService.this);
                                }

                                // The progress dialog is dismissed whatever the outcome, before
                                // any summary dialog is sent.
                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);

                                // Builds four notices from the job and timesheet tasks:
                                // overwritten jobs, failed job uploads, overwritten timesheets and
                                // failed timesheet uploads. An empty string means there is nothing
                                // to report for that part.
                                String OverWriteJobs = Common.getOverwriteJobs(SyncService.this, DownloadJobsAsyncTask.MODIFIED_JOBS_LIST);
                                String uploadedFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTask);
                                String OverWriteTimeSheet = Common.getOverwriteJobs(SyncService.this, DownloadTimeSheetAsyncTask.MODIFIED_TIMESHEETS_LIST);
                                String uploadedTimesheetFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTimeSheetTask);
                                // When all four notices are empty and nothing failed, no dialog is
                                // shown at all.
                                if (!OverWriteJobs.isEmpty() || !uploadedFailedJobs.isEmpty() ||
                                        !OverWriteTimeSheet.isEmpty() || !uploadedTimesheetFailedJobs.isEmpty() ||
                                        isUploadTaskFailed) {
                                    final String finalTimeSheetMsg = finalSyncSummery;
                                    if (!OverWriteJobs.isEmpty()) {
                                        jobsFailedMessage += OverWriteJobs + "\n";
                                        SyncLogsHandler.writeSyncLogsToFile("Action: Job overwrite: " + OverWriteJobs + "\n\n");
                                    }
                                    if (!uploadedFailedJobs.isEmpty()) {
                                        jobsFailedMessage += uploadedFailedJobs + "\n";
                                        SyncLogsHandler.writeSyncLogsToFile("Error in Uploading Jobs: " + uploadedFailedJobs + "\n\n");
                                    }
                                    if (!OverWriteTimeSheet.isEmpty()) {
                                        failedTimeSheetMsg += OverWriteTimeSheet + "\n";
                                        SyncLogsHandler.writeSyncLogsToFile("Action: Timesheet overwrite: " + OverWriteTimeSheet + "\n\n");
                                    }
                                    if (!uploadedTimesheetFailedJobs.isEmpty()) {
                                        failedTimeSheetMsg += uploadedTimesheetFailedJobs + "\n";
                                        SyncLogsHandler.writeSyncLogsToFile("Error in Timesheet overwrite: " + uploadedTimesheetFailedJobs + "\n\n");
                                    }
                                    // An information dialog is shown when only overwrite notices
                                    // exist. Example: summary "S", overwritten jobs "J" and no
                                    // timesheet notice give the text "SJ\n".
                                    if ((uploadedFailedJobs.isEmpty() && uploadedTimesheetFailedJobs.isEmpty()) && !isUploadTaskFailed) {
                                        BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.Information_Title), finalTimeSheetMsg + OverWriteJobs + "" + "\n" + OverWriteTimeSheet);
                                    } else {
                                        // if some error also occurred, display one message for all
                                        String msg = pmClinicTemplateDownloadFailedMsg + inspectionFormFailedMsg + kowaFormUploadingFailedMsg
                                                + techTaskAndRoasterPatternFailedMessage + jobsFailedMessage + failedTimeSheetMsg;

                                        // The error text joins the parts in a fixed order: PM
                                        // clinic templates, inspection templates, Kowa form
                                        // upload, technician steps, then jobs and timesheets.
                                        // Overwrite notices are included in the job and timesheet
                                        // parts.
                                        BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.error), msg);
                                    }
                                }
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        }

                        @Override
                        public void end_UploadingALREADYSynced() {
                            try {
                                Log.d(TAG, "end_UploadingALREADYSynced: Start Downloading My Time");

                                String techTaskFailedMessage = "";
                                String roasterPatternFailedMessage = "";
                                String uploadTechTaskFailedMessage = "";
                                String techTaskAndRoasterPatternFailedMessage = "";
                                String pmClinicTemplateDownloadFailedMsg = "";
                                String inspectionFormFailedMsg = "";
                                String kowaFormUploadingFailedMsg = "";
                                String jobsFailedMessage = "";
                                String failedTimeSheetMsg = "";
                                boolean isUploadTaskFailed = false;

                                if (!downloadPmClinicTemplates.getErrorMessage().isEmpty()) {
                                    pmClinicTemplateDownloadFailedMsg = downloadPmClinicTemplates.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }
                                if (!downloadInspectionFormTemplates.getErrorMessage().isEmpty()) {
                                    inspectionFormFailedMsg += downloadInspectionFormTemplates.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }
                                if (!uploadKowaForms.getErrorMessage().isEmpty()) {
                                    kowaFormUploadingFailedMsg += uploadKowaForms.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }

                                if (TechnicianTaskHandler.getShowTechCalendar(syncUserInfo)) {
                                    SyncLogsHandler.writeSyncLogsToFile("Action: Download Technician Task list\n\n");
                                    downloadTechnicianTaskList.callApiDownloadTechnicianTaskList();
                                    if (!downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        techTaskFailedMessage = downloadTechnicianTaskList.getErrorMessage();
                                        techTaskAndRoasterPatternFailedMessage = techTaskFailedMessage + "\n";
                                        SyncLogsHandler.writeSyncLogsToFile("Download Technician Task list: Error occurred: " + techTaskFailedMessage + "\n\n");
                                        isUploadTaskFailed = true;
                                    }
                                    if (downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        SyncLogsHandler.writeSyncLogsToFile("Action: Download Roaster Pattern\n\n");
                                        downloadTechnicianRosterPattern.callApiGetRoasterPatterns();
                                        if (!downloadTechnicianRosterPattern.getErrorMessage().isEmpty()) {
                                            roasterPatternFailedMessage = downloadTechnicianRosterPattern.getErrorMessage();
                                            techTaskAndRoasterPatternFailedMessage += roasterPatternFailedMessage + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Download Roaster Pattern: Error occurred: " + roasterPatternFailedMessage + "\n\n");
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                    if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                        SyncLogsHandler.writeSyncLogsToFile("Upload Technician Task list\n\n");
                                        uploadTechnicianTaskList.callApiUploadTechnicianTaskList();
                                        if (!uploadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                            uploadTechTaskFailedMessage = uploadTechnicianTaskList.getErrorMessage();
                                            techTaskAndRoasterPatternFailedMessage += uploadTechTaskFailedMessage + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Upload Technician Task list: Error occurred: " + uploadTechTaskFailedMessage + "\n\n");
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                }
                                PreferenceUtils.getDefaultInstance(SyncService.this).putBoolean("pref_is_syncing", false);
                                if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                    SharedPreferenceHandler preferenceHandler = new SharedPreferenceHandler(SyncService.this);
                                    preferenceHandler.setSyncDate(Common.getString(syncUserInfo, "UserID"));
                                    BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(SyncService.this, "javascript: setDates();");
                                } else {
                                    BroadcastUtils.sendReloadDashboardWebViewBroadcast(SyncService.this);
                                }

                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);

                                // A dialog is considered only if some step reported a change or a
                                // failure. The timesheet upload flag is static and is only ever
                                // set to true in this class, so once set it keeps this check true
                                // for later syncs.
                                if (downloadJobsAsyncTask.isUpdated || dFile.isZipsFilesUpdated ||
                                        downloadTimeSheetAsyncTask.isUpdated ||
                                        UploadingTaskTimeSheet_ZipUpload.isUpdated || isUploadTaskFailed) {
                                    String OverWriteJobs = Common.getOverwriteJobs(SyncService.this, DownloadJobsAsyncTask.MODIFIED_JOBS_LIST);
                                    String uploadedFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTask);
                                    String OverWriteTimeSheet = Common.getOverwriteJobs(SyncService.this, DownloadTimeSheetAsyncTask.MODIFIED_TIMESHEETS_LIST);
                                    String uploadedTimesheetFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTimeSheetTask);
                                    if (!OverWriteJobs.isEmpty() || !uploadedFailedJobs.isEmpty() ||
                                            !OverWriteTimeSheet.isEmpty() || !uploadedTimesheetFailedJobs.isEmpty() ||
                                            isUploadTaskFailed) {
                                        if (!OverWriteJobs.isEmpty()) {
                                            jobsFailedMessage += OverWriteJobs + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Action: Job overwrite: " + OverWriteJobs + "\n\n");
                                        }
                                        if (!uploadedFailedJobs.isEmpty()) {
                                            jobsFailedMessage += uploadedFailedJobs + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Error in Uploading Jobs: " + uploadedFailedJobs + "\n\n");
                                        }
                                        if (!OverWriteTimeSheet.isEmpty()) {
                                            failedTimeSheetMsg += OverWriteTimeSheet + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Action: Timesheet overwrite: " + OverWriteTimeSheet + "\n\n");
                                        }
                                        if (!uploadedTimesheetFailedJobs.isEmpty()) {
                                            failedTimeSheetMsg += uploadedTimesheetFailedJobs + "\n";
                                            SyncLogsHandler.writeSyncLogsToFile("Error in Timesheet overwrite: " + uploadedTimesheetFailedJobs + "\n\n");
                                        }
                                        if ((uploadedFailedJobs.isEmpty() && uploadedTimesheetFailedJobs.isEmpty()) && !isUploadTaskFailed) {
                                            // The localized "jobs synced successfully" text takes
                                            // the place of the upload summary, which this outcome
                                            // does not receive.
                                            final String message = getString(R.string.jobs_synced_successfully) + " " + OverWriteJobs + "\n" +
                                                    OverWriteTimeSheet;
                                            BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.Information_Title), message);
                                        } else {
                                            // if some error also occurred, display one message for all
                                            String msg = pmClinicTemplateDownloadFailedMsg + inspectionFormFailedMsg + kowaFormUploadingFailedMsg
                                                    + techTaskAndRoasterPatternFailedMessage + jobsFailedMessage + failedTimeSheetMsg;
                                            BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.error), msg);
                                        }
                                    }
                                }
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        }

                    });
                    // When job download finishes, the job upload starts, and its listener set
                    // above ends the ALL chain.
                    downloadJobsAsyncTask.setEndDownloadJobs(new DownloadJobsAsyncTask.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            SyncLogsHandler.writeSyncLogsToFile("Download Jobs: download completed\n\n");
                            uploadingTask.uploadingTaskStart(true);
                        }
                    });
                    // When the Kowa form download finishes, job download starts.
                    downloadKowaForms.setEndDownloadKowaForms(new DownloadKowaForms.EndDownloadKowaForms() {
                        @Override
                        public void endDownload() {
                            downloadJobsAsyncTask.downloadMyJobs();
                        }
                    });
                    // Both upload outcomes continue the same way, so the chain goes on to the Kowa
                    // form download whether or not anything was sent.
                    uploadKowaForms.setEndUploadingKowaForms(new UploadKowaForms.EndUploadingKowaForms() {
                        @Override
                        public void endUploadingSuccessfully(String syncSummery) {
                            downloadKowaForms.getUserKowaForms();
                        }

                        @Override
                        public void endUploadingALREADYSynced() {
                            downloadKowaForms.getUserKowaForms();
                        }
                    });
                    // The timesheet upload is the middle of the ALL chain. Both outcomes fetch the
                    // templates and then start the Kowa form upload.
                    uploadingTimeSheetTask.setEndUploadingJobs(new UploadingTaskTimeSheet_ZipUpload.EndUploadingTimeSheet() {
                        @Override
                        public void end_UploadingSuccesfully(String syncSummery) {
                            try {
                                SyncLogsHandler.writeSyncLogsToFile("Action: Upload user timesheet completed: " + syncSummery + "\n\n");
                                // Set only when something was actually uploaded. The final
                                // job-upload callback reads it to decide whether a dialog is due.
                                UploadingTaskTimeSheet_ZipUpload.isUpdated = true;
                                // The template helpers are called one after another in this
                                // callback. Their error messages stay on the task objects for the
                                // final summary to read.
                                callApiPmClinicSyncTemplates();
                                callApiInspectionFormSyncTemplates();
                                uploadKowaForms.uploadingTaskStart();
                            } catch (Throwable error) {
                               error.printStackTrace();
                            }
                        }

                        @Override
                        public void end_UploadingALREADYSynced() {
                            try {
                                Log.d(TAG, "end_UploadingALREADYSynced: Start Downloading My Job");
                                SyncLogsHandler.writeSyncLogsToFile("Action: Upload user timesheet completed: already synced\n\n");
                                callApiPmClinicSyncTemplates();
                                callApiInspectionFormSyncTemplates();
                                uploadKowaForms.uploadingTaskStart();
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        }
                    });
                    // When the timesheet download finishes, the timesheet upload starts, and its
                    // outcome listener continues the chain.
                    downloadTimeSheetAsyncTask.setEndDownloadJobs(new DownloadTimeSheetAsyncTask.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            SyncLogsHandler.writeSyncLogsToFile("Action: Download timesheet completed\n\n");
                            uploadingTimeSheetTask.uploadingTaskStart(true);
                        }
                    });
                    // Set only for the ALL sync, just before the zip download starts.
                    dFile.autoUpdate = true;
                    // The zip download's success value is not checked: the chain moves on to the
                    // timesheet download either way.
                    dFile.setEndDownloadZipFiles(new DownloadZipFiles.EndDownloadZipFiles() {
                        @Override
                        public void endDownloadZipFiles(boolean IsDownloadSucessfull) {
                            SyncLogsHandler.writeSyncLogsToFile("Action: data update completed\n\n");
                            downloadTimeSheetAsyncTask.downloadMyTime();
                        }
                    });
                    // This is the first task of the ALL chain. Every later step is started from a
                    // completion callback wired above.
                    dFile.execute();
                    break;
                // Uploads jobs only. The flag is not cleared by these callbacks, so it stays set
                // until onDestroy clears it.
                case UPLOAD_JOBS:
                    // With no network, no upload is started and the request ends without any
                    // callback or dialog.
                    if (Common.isNetworkConnected(this)) {
                        uploadingTask.setEndUploadingJobs(new UploadingTask_ZipUpload.EndUploadingJobs() {
                            @Override
                            public void end_UploadingSuccesfully(String syncSummery) {
                                // Both outcomes only dismiss the progress dialog: no summary, sync
                                // date or dashboard refresh is sent.
                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);
                            }

                            @Override
                            public void end_UploadingALREADYSynced() {
                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);
                            }
                        });
                        uploadingTask.uploadingTaskStart(true);
                    }
                    break;
                // Same as ALL but without zip files, inspection templates and Kowa forms. The
                // chain is: timesheet download, then timesheet upload, then PM clinic templates
                // and job download, and finally the job upload that builds the summary.
                case ALL_EXCEPT_RESOURCES: {
                    // The summary logic matches the ALL case, but only the PM clinic, technician,
                    // job and timesheet errors are merged, and nothing is written to the sync log
                    // file.
                    uploadingTask.setEndUploadingJobs(new UploadingTask_ZipUpload.EndUploadingJobs() {
                        @Override
                        public void end_UploadingSuccesfully(final String finalSyncSummery) {
                            try {
                                String pmClinicTemplateDownloadFailedMsg = "";
                                String techTaskFailedMessage = "";
                                String roasterPatternFailedMessage = "";
                                String techTaskAndRoasterPatternFailedMessage = "";
                                String jobsFailedMessage = "";
                                String failedTimeSheetMsg = "";
                                boolean isUploadTaskFailed = false;

                                if (!downloadPmClinicTemplates.getErrorMessage().isEmpty()) {
                                    pmClinicTemplateDownloadFailedMsg = downloadPmClinicTemplates.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }

                                if (TechnicianTaskHandler.getShowTechCalendar(syncUserInfo)) {
                                    downloadTechnicianTaskList.callApiDownloadTechnicianTaskList();
                                    if (!downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        techTaskFailedMessage = downloadTechnicianTaskList.getErrorMessage();
                                        techTaskAndRoasterPatternFailedMessage = techTaskFailedMessage + "\n";
                                        isUploadTaskFailed = true;
                                    }
                                    if (downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        downloadTechnicianRosterPattern.callApiGetRoasterPatterns();
                                        if (!downloadTechnicianRosterPattern.getErrorMessage().isEmpty()) {
                                            roasterPatternFailedMessage = downloadTechnicianRosterPattern.getErrorMessage();
                                            techTaskAndRoasterPatternFailedMessage += roasterPatternFailedMessage + "\n";
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                    if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                        uploadTechnicianTaskList.callApiUploadTechnicianTaskList();
                                        if (!uploadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                            techTaskAndRoasterPatternFailedMessage += uploadTechnicianTaskList.getErrorMessage() + "\n";
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                }
                                PreferenceUtils.getDefaultInstance(SyncService.this).putBoolean("pref_is_syncing", false);
                                if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                    SharedPreferenceHandler preferenceHandler = new SharedPreferenceHandler(SyncService.this);
                                    preferenceHandler.setSyncDate(Common.getString(syncUserInfo, "UserID"));
                                    BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(SyncService.this, "javascript: setDates();");
                                } else {
                                    BroadcastUtils.sendReloadDashboardWebViewBroadcast(SyncService.this);
                                }

                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);

                                String OverWriteJobs = Common.getOverwriteJobs(SyncService.this, DownloadJobsAsyncTask.MODIFIED_JOBS_LIST);
                                String uploadedFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTask);
                                String OverWriteTimeSheet = Common.getOverwriteJobs(SyncService.this, DownloadTimeSheetAsyncTask.MODIFIED_TIMESHEETS_LIST);
                                String uploadedTimesheetFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTimeSheetTask);
                                if (!OverWriteJobs.isEmpty() || !uploadedFailedJobs.isEmpty() ||
                                        !OverWriteTimeSheet.isEmpty() || !uploadedTimesheetFailedJobs.isEmpty() ||
                                        isUploadTaskFailed) {
                                    final String finalTimeSheetMsg = finalSyncSummery;
                                    if (!OverWriteJobs.isEmpty()) {
                                        jobsFailedMessage += OverWriteJobs + "\n";
                                    }
                                    if (!uploadedFailedJobs.isEmpty()) {
                                        jobsFailedMessage += uploadedFailedJobs + "\n";
                                    }
                                    if (!OverWriteTimeSheet.isEmpty()) {
                                        failedTimeSheetMsg += OverWriteTimeSheet + "\n";
                                    }
                                    if (!uploadedTimesheetFailedJobs.isEmpty()) {
                                        failedTimeSheetMsg += uploadedTimesheetFailedJobs + "\n";
                                    }
                                    if ((uploadedFailedJobs.isEmpty() && uploadedTimesheetFailedJobs.isEmpty()) && !isUploadTaskFailed) {
                                        BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.Information_Title), finalTimeSheetMsg + OverWriteJobs + "" + "\n" + OverWriteTimeSheet);
                                    } else {
                                        // if some error also occurred, display one message for all
                                        String msg = pmClinicTemplateDownloadFailedMsg + techTaskAndRoasterPatternFailedMessage
                                                + jobsFailedMessage + failedTimeSheetMsg;

                                        BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.error), msg);
                                    }
                                }
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        }

                        @Override
                        public void end_UploadingALREADYSynced() {
                            try {
                                String pmClinicTemplateDownloadFailedMsg = "";
                                String techTaskFailedMessage = "";
                                String roasterPatternFailedMessage = "";
                                String techTaskAndRoasterPatternFailedMessage = "";
                                String jobsFailedMessage = "";
                                String failedTimeSheetMsg = "";
                                boolean isUploadTaskFailed = false;

                                if (!downloadPmClinicTemplates.getErrorMessage().isEmpty()) {
                                    pmClinicTemplateDownloadFailedMsg = downloadPmClinicTemplates.getErrorMessage() + "\n";
                                    isUploadTaskFailed = true;
                                }

                                if (TechnicianTaskHandler.getShowTechCalendar(syncUserInfo)) {
                                    downloadTechnicianTaskList.callApiDownloadTechnicianTaskList();
                                    if (!downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        techTaskFailedMessage = downloadTechnicianTaskList.getErrorMessage();
                                        techTaskAndRoasterPatternFailedMessage = techTaskFailedMessage + "\n";
                                        isUploadTaskFailed = true;
                                    }
                                    if (downloadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                        downloadTechnicianRosterPattern.callApiGetRoasterPatterns();
                                        if (!downloadTechnicianRosterPattern.getErrorMessage().isEmpty()) {
                                            roasterPatternFailedMessage = downloadTechnicianRosterPattern.getErrorMessage();
                                            techTaskAndRoasterPatternFailedMessage += roasterPatternFailedMessage + "\n";
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                    if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                        uploadTechnicianTaskList.callApiUploadTechnicianTaskList();
                                        if (!uploadTechnicianTaskList.getErrorMessage().isEmpty()) {
                                            techTaskAndRoasterPatternFailedMessage += uploadTechnicianTaskList.getErrorMessage() + "\n";
                                            isUploadTaskFailed = true;
                                        }
                                    }
                                }
                                PreferenceUtils.getDefaultInstance(SyncService.this).putBoolean("pref_is_syncing", false);
                                if (!isUploadTaskFailed && !DownloadTechnicianTaskList.isDownloadingCanceled) {
                                    SharedPreferenceHandler preferenceHandler = new SharedPreferenceHandler(SyncService.this);
                                    preferenceHandler.setSyncDate(Common.getString(syncUserInfo, "UserID"));
                                    BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(SyncService.this, "javascript: setDates();");
                                } else {
                                    BroadcastUtils.sendReloadDashboardWebViewBroadcast(SyncService.this);
                                }

                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);

                                if (downloadJobsAsyncTask.isUpdated || dFile.isZipsFilesUpdated ||
                                        downloadTimeSheetAsyncTask.isUpdated ||
                                        UploadingTaskTimeSheet_ZipUpload.isUpdated || isUploadTaskFailed) {
                                    String OverWriteJobs = Common.getOverwriteJobs(SyncService.this, DownloadJobsAsyncTask.MODIFIED_JOBS_LIST);
                                    String uploadedFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTask);
                                    String OverWriteTimeSheet = Common.getOverwriteJobs(SyncService.this, DownloadTimeSheetAsyncTask.MODIFIED_TIMESHEETS_LIST);
                                    String uploadedTimesheetFailedJobs = Common.getUploadingFailedJobs(SyncService.this, uploadingTimeSheetTask);
                                    if (!OverWriteJobs.isEmpty() || !uploadedFailedJobs.isEmpty() ||
                                            !OverWriteTimeSheet.isEmpty() || !uploadedTimesheetFailedJobs.isEmpty() ||
                                            isUploadTaskFailed) {
                                        if (!OverWriteJobs.isEmpty()) {
                                            jobsFailedMessage += OverWriteJobs + "\n";
                                        }
                                        if (!uploadedFailedJobs.isEmpty()) {
                                            jobsFailedMessage += uploadedFailedJobs + "\n";
                                        }
                                        if (!OverWriteTimeSheet.isEmpty()) {
                                            failedTimeSheetMsg += OverWriteTimeSheet + "\n";
                                        }
                                        if (!uploadedTimesheetFailedJobs.isEmpty()) {
                                            failedTimeSheetMsg += uploadedTimesheetFailedJobs + "\n";
                                        }
                                        if ((uploadedFailedJobs.isEmpty() && uploadedTimesheetFailedJobs.isEmpty()) && !isUploadTaskFailed) {
                                            String message = getString(R.string.jobs_synced_successfully) + " " + OverWriteJobs + "\n" +
                                                    OverWriteTimeSheet;
                                            BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.Information_Title), message);
                                        } else {
                                            // if some error also occurred, display one message for all
                                            String msg = pmClinicTemplateDownloadFailedMsg + techTaskAndRoasterPatternFailedMessage
                                                    + jobsFailedMessage + failedTimeSheetMsg;
                                            BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.error), msg);
                                        }
                                    }
                                }
                            } catch (Throwable error) {
                                // Here the progress dialog is also dismissed on an exception, so
                                // the user is not left waiting if the summary logic throws.
                                BroadcastUtils.sendDismissProgressDialogBroadcast(SyncService.this);
                                error.printStackTrace();
                            }
                        }

                    });
                    // When job download finishes, the job upload starts, and its listener above
                    // ends this chain.
                    downloadJobsAsyncTask.setEndDownloadJobs(new DownloadJobsAsyncTask.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            uploadingTask.uploadingTaskStart(true);
                        }
                    });
                    // Both timesheet upload outcomes fetch PM clinic templates and then start the
                    // job download.
                    uploadingTimeSheetTask.setEndUploadingJobs(new UploadingTaskTimeSheet_ZipUpload.EndUploadingTimeSheet() {
                        @Override
                        public void end_UploadingSuccesfully(String syncSummery) {
                            try {
                                UploadingTaskTimeSheet_ZipUpload.isUpdated = true;
                                callApiPmClinicSyncTemplates();
                                downloadJobsAsyncTask.downloadMyJobs();
                            } catch (Throwable error) {
                               error.printStackTrace();
                            }
                        }

                        @Override
                        public void end_UploadingALREADYSynced() {
                            try {
                                callApiPmClinicSyncTemplates();
                                downloadJobsAsyncTask.downloadMyJobs();
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        }
                    });
                    downloadTimeSheetAsyncTask.setEndDownloadJobs(new DownloadTimeSheetAsyncTask.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            uploadingTimeSheetTask.uploadingTaskStart(true);
                        }
                    });
                    // This is the first task of the ALL_EXCEPT_RESOURCES chain.
                    downloadTimeSheetAsyncTask.downloadMyTime();
                    break;
                }
                // Downloads jobs only. The callback stores a download date rather than a sync date
                // and does not clear the flag, so onDestroy clears it.
                case DOWNLOAD_JOBS: {
                    downloadJobsAsyncTask.setEndDownloadJobs(new DownloadJobsAsyncTask.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            boolean IsDownloadSucessfully = downloadJobsAsyncTask.isUpdated;
                            try {

                                // The key is built from the user object that Common returns, not
                                // from syncUserInfo. Example: UserID "42" gives the key
                                // "downloadDate_42". If that object is null, no date is stored but
                                // setDates() still runs.
                                JSONObject userObj = Common.getUserJsonObject(SyncService.this);
                                if (userObj != null) {
                                    String key = "downloadDate_" + userObj.getString("UserID");
                                    String downloadDate = Common.getCurrentDate();
                                    PreferenceUtils.getDefaultInstance(SyncService.this).putString(key, downloadDate);
                                }
                                BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(SyncService.this, "javascript: setDates();");
                            } catch (JSONException exp) {
                                exp.printStackTrace();
                            }
                        }
                    });
                    // PM clinic templates are requested before the job download is started, on the
                    // same thread as onHandleIntent.
                    callApiPmClinicSyncTemplates();
                    downloadJobsAsyncTask.downloadMyJobs();
                    break;
                }
                // Downloads timesheets only and shows a fixed success message. The flag is left
                // for onDestroy to clear.
                case DOWNLOAD_MY_TIMESHEET:
                    downloadTimeSheetAsyncTask.setEndDownloadJobs(new DownloadTimeSheetAsyncTask.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this, getString(R.string.Information_Title), "Synced Succesfully.");
                        }
                    });
                    downloadTimeSheetAsyncTask.downloadMyTime();
                    break;
                // Downloads cases with the optional filter taken from the second element of the
                // extra's array.
                case DOWNLOAD_MY_TIME_CASES:
                    downloadCases.setEndDownloadJobs(new DownloadCases.EndDownloadJobs() {
                        @Override
                        public void endDownloadJobs() {
                            // This is the only single-step case whose callback clears the flag
                            // itself.
                            PreferenceUtils.getDefaultInstance(SyncService.this).putBoolean("pref_is_syncing", false);
                            BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(SyncService.this, "javascript: setDates();");
                            BroadcastUtils.sendShowCustomDialogBroadcast(SyncService.this
                                    , getString(R.string.Information_Title), getString(R.string.cases_downloaded_successfully));
                            // The back button is allowed again once the case download completes.
                            Common.BackButtonAllow = true;
                            Log.d(TAG, "endDownloadJobs: Cases Download Completed Successfully");
                        }
                    });
                    // An empty filter is passed through as it is when the extra had fewer than two
                    // elements.
                    downloadCases.downloadCases(casesFilter);
                    break;
            }
        } catch (Exception e) {
            // Parse errors and any exception thrown before the chain is started end up here and
            // are only logged.
            Log.e("onHandleIntent", e.toString());
        }
    }

    /**
     * Each receiver is registered with a filter for one action only. Because LocalBroadcastManager
     * is used, only broadcasts from within this app's process reach them.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mShowInfoDialogReceiver, new IntentFilter("action_sync_show_info_dialog"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mShowProgressDialogReceiver, new IntentFilter("action_sync_show_progress_dialog"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateProgressReceiver, new IntentFilter("action_sync_update_progress_dialog"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateDialogMessageReceiver, new IntentFilter("action_sync_update_dialog_message"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mErrorReceiver, new IntentFilter("action_sync_error_occurred"));
    }

    /**
     * Called from both branches of onDestroy and removes exactly the five receivers registered in
     * onCreate.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowInfoDialogReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowProgressDialogReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateProgressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateDialogMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mErrorReceiver);
    }

    /**
     * Copies the message of an info-dialog broadcast into the detailed sync log.
     */
    private BroadcastReceiver mShowInfoDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("action_sync_show_info_dialog")) {
                String title = Common.extractBroadcastStringExtra(intent, "extra_log_message");
                boolean isCancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");

                // Null or empty messages are skipped, so blank lines never reach the detailed log.
                if (title != null && !title.isEmpty()) {
                    syncInfoLogger.addMessageToDetailedSyncLog(title);
                }
            }
        }
    };

    private BroadcastReceiver mShowProgressDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("action_sync_show_progress_dialog")) {
                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                int maxProgress = Common.extractBroadcastIntExtra(intent, "extra_max_progress");
                int progress = Common.extractBroadcastIntExtra(intent, "extra_progress");
                boolean isCancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");
            }
        }
    };

    /**
     * Logs per-job progress. Example: job id "J7" with progress 3 and max 10 is logged as "J7
     * 3/10".
     */
    private BroadcastReceiver mUpdateProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("action_sync_update_progress_dialog")) {
                String jobId = Common.extractBroadcastStringExtra(intent, "extra_job_id");
                int maxProgress = Common.extractBroadcastIntExtra(intent, "extra_max_progress");
                int progress = Common.extractBroadcastIntExtra(intent, "extra_progress");
                boolean isCancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");

                // Updates with no job id are not logged.
                if (jobId != null && !jobId.isEmpty()) {
                    String progressData = progress + "/" + maxProgress;
                    syncInfoLogger.addMessageToDetailedSyncLog(jobId + " " + progressData);
                }
            }
        }
    };

    /**
     * The error text goes into the detailed log as it is, with no empty check.
     */
    private BroadcastReceiver mErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("action_sync_error_occurred")) {
                String errorMsg= Common.extractBroadcastStringExtra(intent, "extra_message");
                syncInfoLogger.addMessageToDetailedSyncLog(errorMsg);
            }
        }
    };

    private BroadcastReceiver mUpdateDialogMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase("action_sync_update_dialog_message")) {
                String message = Common.extractBroadcastStringExtra(intent, "extra_message");
                boolean isCancelable = Common.extractBroadcastBooleanExtra(intent, "extra_is_cancelable");
            }
        }
    };

    /**
     * Runs only when the user's info enables PM clinic. The download runs in the calling callback,
     * and any error is kept on the task object, where the final summary reads it.
     */
    private void callApiPmClinicSyncTemplates() {
        if (PmcTemplateUtil.getShowPMClinic(syncUserInfo)) {
            SyncLogsHandler.writeSyncLogsToFile("Download PM Clinic Templates\n");
            downloadPmClinicTemplates.callApiSyncTemplates();
            // On error the message is written to both the sync log file and logcat. Otherwise a
            // "downloaded" line is written.
            if (!downloadPmClinicTemplates.getErrorMessage().isEmpty()) {
                SyncLogsHandler.writeSyncLogsToFile("Download PM Clinic Templates: Error occurred" + downloadPmClinicTemplates.getErrorMessage() + "\n\n");
                Log.d(TAG, "downloadPmClincTemplates: " + downloadPmClinicTemplates.getErrorMessage());
            } else {
                SyncLogsHandler.writeSyncLogsToFile("Download PM Clinic Templates: Templates downloaded\n\n");
            }
        }
    }

    /**
     * Unlike the PM clinic helper, this one has no feature check and runs for every user whenever
     * it is called. Its error message is left on the task object for the ALL summary to read.
     */
    private void callApiInspectionFormSyncTemplates() {
        SyncLogsHandler.writeSyncLogsToFile("Download Inspection form Templates\n");
        downloadInspectionFormTemplates.callApiSyncTemplates();
        // On error the message is written to both the sync log file and logcat. Otherwise a
        // "downloaded" line is written.
        if (!downloadInspectionFormTemplates.getErrorMessage().isEmpty()) {
            SyncLogsHandler.writeSyncLogsToFile("Download Inspection form Templates: Error occurred" + downloadInspectionFormTemplates.getErrorMessage() + "\n\n");
            Log.d(TAG, "callApiInspectionFormSyncTemplates: " + downloadInspectionFormTemplates.getErrorMessage());
        } else {
            SyncLogsHandler.writeSyncLogsToFile("Download Inspection form Templates: Templates downloaded\n\n");
        }
    }
}
