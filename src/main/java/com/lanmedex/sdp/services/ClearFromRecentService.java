/*
 * Started service whose only real work happens in onTaskRemoved, when the app's task is removed
 * from recents. There it resets the stored sync and notification-service state, reschedules
 * background syncing and the background notification service, then stops itself.
 */
package com.lanmedex.sdp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.notifications.NotificationUtil;
import com.lanmedex.sdp.util.PreferenceUtils;

public class ClearFromRecentService extends Service {
    public ClearFromRecentService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY: the system does not recreate the service after killing it unless it is
        // started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("inside onTaskRemoved", "scheduling background syncing");

        // Clears the syncing flag and sets the job id to -1, the same "no current job" value
        // SyncJobService writes in onStopJob.
        PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_syncing", false);
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_job_sync_id", -1);
        // Cancel runs before schedule, so the sync schedule is set up fresh.
        Common.cancelBackgroundSyncing(this);
        Common.scheduleBackgroundSyncing(this);

        // Same reset-then-reschedule pattern for the notification service, with -1 again meaning
        // no current job.
        PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_notification_service_running", false);
        PreferenceUtils.getDefaultInstance(this).putInt("pref_current_job_notification_service_id", -1);
        NotificationUtil.scheduleBackgroundNotificationService(this);

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
