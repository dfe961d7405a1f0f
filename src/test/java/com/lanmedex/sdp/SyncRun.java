package com.lanmedex.sdp;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Plays the device and the system for the sync jobs: free storage, the job scheduler that starts
 * JobIntentService work and JobService jobs, and a view of what the sync tells the dashboard page.
 */
public final class SyncRun {
    private SyncRun() {
    }

    /**
     * Robolectric's JobScheduler keeps an enqueued job but drops its work item; this one keeps the
     * work with its pending job. A job of another service under the same id replaces it, work and
     * all, as JobScheduler does.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private final Map<Integer, List<Intent>> work = new HashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            JobInfo pending = getPendingJob(job.getId());
            if (pending == null || !pending.getService().equals(job.getService())) {
                work.put(job.getId(), new ArrayList<>());
            }
            work.get(job.getId()).add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private static JobScheduler scheduler() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    /**
     * Waits for the service's JobIntentService job and runs it as JobScheduler and
     * JobIntentService do: creates the service, hands each queued work item to onHandleWork on a
     * background thread while the main looper runs, then destroys the service. Returns the items.
     */
    public static List<Intent> runWork(Class<? extends JobIntentService> service) throws Exception {
        return runWork(service, () -> { });
    }

    /** As {@link #runWork(Class)}, doing what the person does at the screen each time the looper has run. */
    public static List<Intent> runWork(Class<? extends JobIntentService> service, Runnable person) throws Exception {
        AppRun.waitFor(() -> AppRun.pendingJob(service) != null);
        List<Intent> items = ((JobQueue) Shadow.extract(scheduler())).work.remove(AppRun.pendingJob(service).getId());
        AppRun.runWork(service, items, person);
        return items;
    }

    /** The URLs the sync sends to the dashboard page from now on. */
    public static List<String> pageCalls() {
        return received("action_dashboard_web_view_load_url", "extra_url");
    }

    /** The given extra of each local broadcast with the action from now on. */
    public static List<String> received(String action, String extra) {
        List<String> values = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                values.add(intent.getStringExtra(extra));
            }
        }, new IntentFilter(action));
        return values;
    }

}
