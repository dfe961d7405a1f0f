/*
 * JobScheduler job that starts a notification pass and keeps running until a local
 * "action_notification_service_completed" broadcast arrives. onStartJob stores the job ID and
 * parameters, registers the receiver and calls NotificationUtil, which also schedules the
 * following job; the receiver unregisters itself and ends the job.
 */
package com.lanmedex.sdp.notifications;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.util.PreferenceUtils;

public class ScheduledService extends JobService {
    private JobParameters jobParameters;

    /**
     * NotificationUtil increments this before each schedule, so the first job uses 113.
     */
    public static int JOB_ID = 112;

    private String TAG = ScheduledService.class.getSimpleName();

    private BroadcastReceiver jobFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentAction = intent.getAction();
                if (intentAction != null) {
                    if (intentAction.equalsIgnoreCase("action_notification_service_completed")) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        onJobFinished();
                    }
                }
            }
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJob: ");
        Log.d("inside", "onStartJob");
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_job_notification_service_id",params.getJobId());
        jobParameters = params;
        LocalBroadcastManager.getInstance(this).registerReceiver(jobFinishedReceiver, new IntentFilter("action_notification_service_completed"));
        NotificationUtil.initiateBatchNotificationServiceProcess(this);
        // Returning true keeps the job alive after this method returns, until jobFinished is
        // called from the receiver.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("inside", "onStopJob");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jobFinishedReceiver);
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_job_notification_service_id",-1);
        // Returning false asks JobScheduler not to retry this stopped job.
        return false;
    }

    private void onJobFinished() {
        Log.d("inside", "onJobFinished");
        // false means no reschedule, because the next run was already scheduled through
        // NotificationUtil when this job started.
        jobFinished(jobParameters, false);
    }
}
