package com.lanmedex.sdp;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubserver.BackendServer;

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
     * AppRun.device() for a sync: a device with free space (Robolectric's file system reports
     * none) and JobIntentService as a new process has it (it keeps each service's JobScheduler in
     * a static map, which would still hold the previous test's); the app's files folder exists, as
     * getExternalFilesDir leaves it.
     */
    public static BackendServer device() throws Exception {
        BackendServer server = AppRun.device();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        return server;
    }

    /** The pending job of the service, or null. */
    public static JobInfo pendingJob(Class<?> service) {
        for (JobInfo job : scheduler().getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) {
                return job;
            }
        }
        return null;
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
        AppRun.waitFor(() -> pendingJob(service) != null);
        JobInfo job = pendingJob(service);
        List<Intent> items = ((JobQueue) Shadow.extract(scheduler())).work.remove(job.getId());
        scheduler().cancel(job.getId());
        ServiceController<? extends JobIntentService> controller = Robolectric.buildService(service).create();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent item : items) {
            FutureTask<Object> done = new FutureTask<>(() -> onHandleWork.invoke(controller.get(), item));
            new Thread(done).start();
            AppRun.waitFor(() -> {
                person.run();
                return done.isDone();
            });
            done.get();
        }
        controller.destroy();
        AppRun.idle();
        return items;
    }

    /** Starts the service's pending JobService job as JobScheduler does when it comes due. */
    public static <T extends JobService> T startJob(Class<T> service) throws Exception {
        JobInfo job = pendingJob(service);
        scheduler().cancel(job.getId());
        T started = Robolectric.buildService(service).create().get();
        started.onStartJob(jobParameters(job.getId()));
        return started;
    }

    private static JobParameters jobParameters(int jobId) throws Exception {
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length > 2 && types[0] == IBinder.class) {
                Object[] args = new Object[types.length];
                int ints = 0;
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == int.class ? (Object) (ints++ == 0 ? jobId : 0) : types[i] == boolean.class ? false : null;
                }
                constructor.setAccessible(true);
                return (JobParameters) constructor.newInstance(args);
            }
        }
        throw new AssertionError("no JobParameters constructor");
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

    /** Runs the work on a background thread, as the app's services do, while the main looper runs. */
    public static void inBackground(Callable<?> work) throws Exception {
        FutureTask<?> done = new FutureTask<>(work);
        new Thread(done).start();
        AppRun.waitFor(done::isDone);
        done.get();
    }
}
