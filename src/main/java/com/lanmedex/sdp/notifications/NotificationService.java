/*
 * Runs one notification pass as a JobIntentService: enqueueWork queues an intent, onHandleWork
 * passes it to onHandleIntent, which checks the "pref_is_notification_service_running" preference,
 * sets it, has a reused NotificationHandler post notifications with snooze and dismiss buttons
 * when the user's tech calendar is shown, and clears it again. onDestroy also clears the flag and
 * sends the completion broadcast, so a pass that ends early does not leave the flag stuck at true.
 */
package com.lanmedex.sdp.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.lanmedex.sdp.ExceptionsHandler.DebugLog;
import com.lanmedex.sdp.JavaScript.TechnicianTaskHandler;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.PreferenceUtils;

import org.json.JSONObject;

public class NotificationService extends JobIntentService {

    /**
     * Created on first use and kept for later intents handled by the same service instance.
     */
    private NotificationHandler mNotificationHandler;

    // Define the notification channel's unique ID.
    public final static String CHANNEL_ID = "sdfs";

    // The unique Notification ID to use when displaying the notification
    public static int NOTIFICATION_ID = 1;
    public static final String TAG = NotificationService.class.getSimpleName();

    /**
     * JobIntentService requires every enqueue for this class to use the same job ID, and no other
     * job of the app may use it (SyncService has 1000).
     */
    private static final int JOB_ID = 1001;

    /**
     * Callers use this; the work runs later on the service's background thread, not on the
     * caller's.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationService.class, JOB_ID, intent);
    }

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceivers();
        DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : NotificationService : onCreate : ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In every case the running flag is cleared and ScheduledService is told the pass ended,
        // including on API 26+ when the system stopped the work.
        if (Build.VERSION.SDK_INT >= 26 && isStopped()) {
            DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : NotificationService : onDestroy : isStopped: " + isStopped());
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_notification_service_running", false);
            BroadcastUtils.sendNotificationServiceCompletedBroadcast(this);
            unregisterReceivers();
        } else {
            Log.d("inside", "onDestroy of NotificationService");
            DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : NotificationService : onDestroy : isStopped: " + isStopped());
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_notification_service_running", false);
            BroadcastUtils.sendNotificationServiceCompletedBroadcast(this);
            unregisterReceivers();
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        DebugLog.log(Thread.currentThread().getStackTrace()[2], "DebugLog : NotificationService : onStopCurrentWork : isStopped: " + isStopped());
        // Returning false tells JobIntentService not to retry the interrupted work; a later
        // scheduled job starts a fresh pass.
        return false;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // All throwables are caught so a failed pass can't crash the process; the completion log
        // runs either way.
        try {
            Log.d("inside entry of", "onHandleWork: NotificationService");

            onHandleIntent(intent);

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        Log.i("SimpleJobIntentService", "Completed service @ " + SystemClock.elapsedRealtime());
    }

    protected void onHandleIntent(Intent workIntent) {
        // The flag lives in shared preferences, so NotificationUtil sees it too; a pass is skipped
        // entirely while it reads true.
        if (!PreferenceUtils.getDefaultInstance(this).getBoolean("pref_is_notification_service_running", false)) {
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_notification_service_running", true);
            Log.d("inside entry of", "NotificationService");
            Log.i("SimpleJobIntentService", "Executing work: " + workIntent);
            JSONObject userJsonObject = Common.getUserJsonObject(this);
            // Notifications are posted only when getShowTechCalendar is true for the stored user;
            // otherwise the pass just sets and clears the flag.
            if (TechnicianTaskHandler.getShowTechCalendar(userJsonObject)) {
                if (mNotificationHandler == null) {
                    mNotificationHandler = new NotificationHandler();
                }
                mNotificationHandler.showNotificationWithSnoozeDismissBtn(this);
            }
            PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_notification_service_running", false);
        }
    }

    private void registerReceivers() {
        Log.d(TAG, "registerReceivers: ");
    }

    private void unregisterReceivers() {
        Log.d(TAG, "unregisterReceivers: ");
    }

}
