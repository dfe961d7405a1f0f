/*
 * Schedules and starts notification passes. On API 21+ scheduleBackgroundNotificationService
 * queues a one-shot ScheduledService job 15 minutes out, and that job calls
 * initiateBatchNotificationServiceProcess, which enqueues NotificationService when no pass is
 * marked running and always schedules the next job, forming a repeating chain. Below API 21 an
 * exact alarm broadcast is set instead. The "pref_is_notification_service_running" preference
 * decides whether a pass is started.
 */
package com.lanmedex.sdp.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.lanmedex.sdp.util.PreferenceUtils;

public class NotificationUtil {

    private static final String TAG = NotificationUtil.class.getSimpleName();

    /**
     * 900000 ms = 15 × 60 × 1000; used as both the alarm delay and the job's minimum latency.
     */
    private static final long FIFTEEN_MINUTES = 900000L;

    /**
     * Starts the chain only when no pass is marked running, first resetting the stored current job
     * ID to -1.
     */
    public static void autoScheduleNotificationService(Context context) {
        if (!PreferenceUtils.getDefaultInstance(context).getBoolean("pref_is_notification_service_running", false)) {
            Log.d("inside login", "scheduling background syncing");
            PreferenceUtils.getDefaultInstance(context).putInt("pref_current_job_notification_service_id", -1);
            scheduleBackgroundNotificationService(context);
        } else {
            Log.d("inside login", "not scheduling background syncing");
        }
    }

    public static void scheduleBackgroundNotificationService(Context context) {
        int schedule;
        if (Build.VERSION.SDK_INT < 21) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent serviceIntent = new Intent("action_notification_service_time_occurred");
            // FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for this action, so an alarm
            // set earlier with it no longer fires and only the new one remains.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (alarmManager != null) {
                // From API 19 set() may be delayed by batching, so setExact keeps the 15-minute
                // delay.
                if (Build.VERSION.SDK_INT >= 19) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FIFTEEN_MINUTES, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FIFTEEN_MINUTES, pendingIntent);
                }
            }
        } else {
            // The static counter is bumped before each job, so IDs run 113, 114, … from process
            // start; a fresh ID adds a job instead of replacing a pending one.
            ScheduledService.JOB_ID++;
            JobInfo.Builder builder = new JobInfo.Builder(ScheduledService.JOB_ID,
                    new ComponentName(context, ScheduledService.class));
            // Minimum latency makes this a one-shot delayed job, not a periodic one; repetition
            // relies on the next run scheduling again.
            builder.setMinimumLatency(FIFTEEN_MINUTES);
            builder.setRequiresDeviceIdle(false); // device doesn't need to be idle
            builder.setRequiresCharging(false); // we don't care if the device is charging or not
            JobScheduler jobScheduler = (JobScheduler)
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Stays 0, which is RESULT_FAILURE, when no JobScheduler is available, so the log
            // reports failure.
            schedule = 0;
            if (jobScheduler != null) {
                schedule = jobScheduler.schedule(builder.build());
            }
            Log.d("inside", "scheduleBackgroundNotificationService schedule = " + ((schedule == JobScheduler.RESULT_SUCCESS) ? "RESULT_SUCCESS" : "RESULT_FAILURE"));
            Log.d("inside", "scheduleBackgroundNotificationService ScheduledService.JOB_ID = " + ScheduledService.JOB_ID);

        }
    }

    public static void initiateNotificationService(Context context) {
        Log.d(TAG, "initiateSyncing: ");
        if (!PreferenceUtils.getDefaultInstance(context).getBoolean("pref_is_notification_service_running", false)) {
            NotificationService.enqueueWork(context,
                    new Intent(context, NotificationService.class));
        }
    }

    /**
     * Always schedules the next job; a pass starts now only when none is marked running.
     */
    public static void initiateBatchNotificationServiceProcess(Context context) {
        Log.d(TAG, "inside initiateBatchNotificationServiceProcess: ");
        boolean isNotificationServiceRunning = PreferenceUtils.getDefaultInstance(context).getBoolean("pref_is_notification_service_running", false);
        if (!isNotificationServiceRunning) {
            initiateNotificationService(context);
            scheduleBackgroundNotificationService(context);
        } else {
            Log.d(TAG, "inside initiateBatchNotificationServiceProcess: PREF_IS_NOTIFICATION_SERVICE_RUNNING true");
            Log.d(TAG, "inside initiateBatchNotificationServiceProcess: Scheduled Again");
            scheduleBackgroundNotificationService(context);
        }
    }
}
