/*
 * JobService that runs one location update per job. onStartJob keeps the job parameters, listens
 * for the local broadcast "action_location_completed", starts the update and schedules the next
 * background run. When that broadcast arrives, the receiver unregisters itself and ends the job.
 * If the system stops the job first, onStopJob unregisters instead and clears the stored location
 * job id.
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

public class LocationJobService extends JobService {
    private final String TAG = "LOC_JOB_SERVICE";
    /**
     * Scheduler job id, distinct from SyncJobService's 0x0010.
     */
    public static int JOB_ID = 0x1000;
    private JobParameters jobParameters;
    /**
     * Single use per job: it unregisters on the first completion broadcast, so later ones are
     * ignored until onStartJob registers it again.
     */
    private final BroadcastReceiver locationFinishedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            onJobFinished();
        }
    };

    public LocationJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJobLocation: ");
        jobParameters = params;
        LocalBroadcastManager.getInstance(this).registerReceiver(locationFinishedReceiver, new IntentFilter("action_location_completed"));
        Common.initiateLocationUpdate(this);
        Common.scheduleLocationBackgroundUpdate(this);
        // Returning true keeps the job running after this method returns, until jobFinished is
        // called or the system stops it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopLocationJob");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationFinishedReceiver);
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_location_sync_id", -1);
        // Returning false asks the scheduler not to retry this stopped job.
        return false;
    }

    private void onJobFinished() {
        Log.d(TAG, "onLocationJobFinished");
        // Uses the parameters saved in onStartJob. The next run is already scheduled there, so no
        // reschedule is requested.
        jobFinished(jobParameters, false);
    }
}
