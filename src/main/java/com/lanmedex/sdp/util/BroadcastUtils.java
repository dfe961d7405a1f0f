/*
 * Posts in-process notifications through LocalBroadcastManager so that background sync, download,
 * location and NFC work can drive dialogs, the dashboard web view and other listeners without
 * holding references to them. Each method builds an Intent. Its action string selects how the
 * receiver handles it, and its extras carry the payload. The Intent then goes to the manager
 * obtained from the given context. Receivers must register for these exact action strings and read
 * these exact extra keys, so renaming one on only one side silently drops the message. The shorter
 * overloads fix the cancelable flag to false and delegate to the full versions.
 */
package com.lanmedex.sdp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;

/**
 * Holds only static senders and no state, so callers need no instance.
 */
public class BroadcastUtils {

    /**
     * Carries a user-facing message and a separate log message; drawableType and processCountText
     * pass through unchanged as strings for the receiver to interpret.
     */
    public static void sendShowInfoDialogBroadcast(Context mContext, String message, String logMessage, boolean setCancelable, String drawableType, String processCountText) {
        Intent intent = new Intent("action_sync_show_info_dialog");
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_log_message", logMessage);
        intent.putExtra("extra_is_cancelable", setCancelable);
        intent.putExtra("extra_drawable_type", drawableType);
        intent.putExtra("extra_process_count_string", processCountText);

        // sendBroadcast returns at once and registered receivers in this process run later on the
        // main thread, so the dialog is not yet shown when this method returns.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Same as the full form with setCancelable fixed to false.
     */
    public static void sendShowInfoDialogBroadcast(Context mContext, String message, String logMessage, String drawableType, String processCountText) {
        sendShowInfoDialogBroadcast(mContext, message, logMessage, false, drawableType, processCountText);
    }

    /**
     * The counts travel as int extras under the same keys the update broadcast uses; for example,
     * step 3 of 10 sends extra_max_progress=10 and extra_progress=3.
     */
    public static void sendShowProgressDialogBroadcast(Context mContext, String message, int maxMessagesCount, int currentProgress, boolean setCancelable, String drawableType, String processCountText) {
        Intent intent = new Intent("action_sync_show_progress_dialog");
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_max_progress", maxMessagesCount);
        intent.putExtra("extra_progress", currentProgress);
        intent.putExtra("extra_is_cancelable", setCancelable);
        intent.putExtra("extra_drawable_type", drawableType);
        intent.putExtra("extra_process_count_string", processCountText);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Non-cancelable shorthand for the progress dialog.
     */
    public static void sendShowProgressDialogBroadcast(Context mContext, String message, int maxMessagesCount, int currentProgress, String drawableType, String processCountText) {
        sendShowProgressDialogBroadcast(mContext, message, maxMessagesCount, currentProgress, false, drawableType, processCountText);
    }

    /**
     * Unlike the show broadcasts, this also carries jobId under extra_job_id, which receivers can
     * read to tie the update to a particular job.
     */
    public static void sendProgressUpdateBroadcast(Context mContext, String jobId, String message, int maxProgress, int currentProgress, boolean setCancelable, String drawableType, String processCountText) {
        Intent intent = new Intent("action_sync_update_progress_dialog");
        intent.putExtra("extra_job_id", jobId);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_max_progress", maxProgress);
        intent.putExtra("extra_progress", currentProgress);
        intent.putExtra("extra_is_cancelable", setCancelable);
        intent.putExtra("extra_drawable_type", drawableType);
        intent.putExtra("extra_process_count_string", processCountText);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Non-cancelable shorthand for the progress update.
     */
    public static void sendProgressUpdateBroadcast(Context mContext, String jobId, String message, int maxProgress, int currentProgress, String drawableType, String processCountText) {
        sendProgressUpdateBroadcast(mContext, jobId, message, maxProgress, currentProgress, false, drawableType, processCountText);
    }

    /**
     * Sends a single int under its own key, independent of the main progress extras.
     */
    public static void sendSecondaryProgressUpdateBroadcast(Context mContext, int currentProgress) {
        Intent intent = new Intent("action_sync_update_secondary_progress");
        intent.putExtra("extra_secondary_progress", currentProgress);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Shares extra_message with the other dialog broadcasts and adds extra_title; no cancelable
     * flag or drawable is sent, so the receiver decides those itself.
     */
    public static void sendShowCustomDialogBroadcast(Context mContext, String title, String message) {
        Intent intent = new Intent("action_sync_show_error_dialog");
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_message", message);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Carries no extras; the action alone tells listeners to close the progress dialog.
     */
    public static void sendDismissProgressDialogBroadcast(Context mContext) {
        Intent intent = new Intent("action_sync_dismiss_progress_dialog");

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void sendReloadDashboardWebViewBroadcast(Context mContext) {
        Intent intent = new Intent("action_reload_dashboard_web_view");

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The URL goes under extra_url, a key that two other senders here also use.
     */
    public static void sendDashboardWebViewLoadUrlBroadcast(Context mContext, String url) {
        Intent intent = new Intent("action_dashboard_web_view_load_url");
        intent.putExtra("extra_url", url);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The script text is stored under extra_url, the same key as the URL broadcasts, so only the
     * action tells a script to run apart from a page to load.
     */
    public static void sendDashboardWebViewCallJsFunctionBroadcast(Context mContext, String javaScript) {
        Intent intent = new Intent("action_dashboard_web_view_call_js_function");
        intent.putExtra("extra_url", javaScript);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Changes the text, cancelable flag, drawable and count of a dialog without sending any
     * progress values.
     */
    public static void sendUpdateDialogMessageBroadcast(Context mContext, String message, boolean setCancelable, String drawableType, String processCountText) {
        Intent intent = new Intent("action_sync_update_dialog_message");
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_is_cancelable", setCancelable);
        intent.putExtra("extra_drawable_type", drawableType);
        intent.putExtra("extra_process_count_string", processCountText);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void sendSyncCompletedBroadcast(Context mContext) {
        Intent intent = new Intent("action_sync_completed");

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void sendLocationCompletedBroadcast(Context mContext) {
        Intent intent = new Intent("action_location_completed");

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Reads TaskId and ContactNumber straight from techTask, so a null task throws
     * NullPointerException before anything is sent.
     */
    public static void sendShowTaskToStartBroadcast(Context mContext, TechnicianTask techTask) {
        Intent intent = new Intent("action_task_to_start");
        intent.putExtra("extra_task_id", techTask.TaskId);
        intent.putExtra("extra_customer_no", techTask.ContactNumber);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Reports to the server first and notifies local listeners second; if the server call throws,
     * no broadcast is sent.
     */
    public static void sendLogErrorBroadcast(Context mContext, String message) {
        // Send error message to log server
        ExceptionHandler.logExceptionToServer(mContext, message);
        Intent intent = new Intent("action_sync_error_occurred");
        intent.putExtra("extra_message", message);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void sendAssetsZipExtractedBroadcast(Context mContext) {
        Intent intent = new Intent("action_assets_zip_extracted");

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The APK's destination path goes under "apk_destination", the same key the download-complete
     * broadcast uses.
     */
    public static void sendDownloadApkBroadcast(Context mContext, String serverVersion) {
        Intent intent = new Intent("download_apk");
        intent.putExtra("apk_destination", serverVersion);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Uses the same extra key as sendDownloadApkBroadcast, so one lookup on the receiving side
     * serves both actions, which are told apart only by action.
     */
    public static void sendDownloadApkCompleteBroadcast(Context mContext, String appLatestVersionName) {
        Intent intent = new Intent("download_apk_complete");
        intent.putExtra("apk_destination", appLatestVersionName);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static void sendNotificationServiceCompletedBroadcast(Context mContext) {
        Intent intent = new Intent("action_notification_service_completed");

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Differs from sendDashboardWebViewLoadUrlBroadcast only in its action string; the URL sits
     * under the same extra_url key.
     */
    public static void sendDashboardLoadUrlBroadcast(Context mContext, String sUrl) {
        Intent intent = new Intent("action_dashboard_load_url");
        intent.putExtra("extra_url", sUrl);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Takes an Activity rather than a Context because it finishes that activity right after
     * broadcasting the NFC value.
     */
    public static void sendNFCValueLoadBroadcast(Activity mActivity, String value) {
        Intent i = new Intent("action_dashboard_load_nfc");
        i.putExtra("extra_nfc", value);

        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(i);

        // Finishing comes after sendBroadcast, so the value is already queued for receivers before
        // the activity starts to close.
        mActivity.finish();
    }
}
