/*
 * JobService that runs one batch sync per job. onStartJob records the running job id in
 * preferences, listens for the local broadcast "action_sync_completed", and starts the sync
 * through Common. The completion broadcast unregisters the receiver and ends the job. If the
 * system stops the job first, onStopJob unregisters and resets the stored id to -1, as
 * ClearFromRecentService also does.
 */
package com.lanmedex.sdp.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.PreferenceUtils;

public class SyncJobService extends JobService {
    private String TAG = "SYNC_JOB_SERVICE_AUTOSYNC";
    private JobParameters jobParameters;
    public static int JOB_ID = 0x0010;
    /**
     * Unregisters itself on the first completion broadcast, so it fires once per job.
     */
    private BroadcastReceiver downloadFinishedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            onJobFinished();
        }
    };

    public SyncJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJob: ");
        Log.d("inside", "onStartJob");
        // Stores which job is syncing. It is reset to -1 in onStopJob and when the app's task is
        // removed.
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_job_sync_id", params.getJobId());
        jobParameters = params;
        // Registered before the sync starts, so a completion broadcast sent during
        // initateBatchSyncingProcess is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadFinishedReceiver, new IntentFilter("action_sync_completed"));
        Common.initateBatchSyncingProcess(this);
        // True keeps the job alive until the completion broadcast leads to jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("inside", "onStopJob");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadFinishedReceiver);
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_job_sync_id", -1);
        // False: the scheduler does not retry the stopped job.
        return false;
    }

    private void onJobFinished() {
        Log.d("inside", "onJobFinished");
        // No reschedule is requested. The stored job id is left as is here; only onStopJob and
        // ClearFromRecentService reset it.
        jobFinished(jobParameters, false);

    }
}
