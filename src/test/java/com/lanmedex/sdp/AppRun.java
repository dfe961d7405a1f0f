package com.lanmedex.sdp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Runs the app the way Android and a person would: the launcher from the manifest, the permission
 * answers, typing and tapping, the activities the app starts, and the bridge a page script calls.
 */
public final class AppRun {
    /** One device per test JVM: the app keeps its file paths in static fields. */
    private static final Path DEVICE = new File("target/device").getAbsoluteFile().toPath();

    private AppRun() {
    }

    /**
     * A wiped device and the replacement server with its seed data; call it first in a test.
     */
    public static BackendServer device() {
        ShadowEnvironment.setExternalStorageDirectory(DEVICE);
        ShadowEnvironment.setExternalStoragePublicDirectory(DEVICE);
        deleteRecursive(DEVICE.toFile());
        DEVICE.toFile().mkdirs();
        newProcess();
        // Mounted storage with room to spare: the downloaders check for free space first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(DEVICE.toFile(), 1000000, 1000000, 1000000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        BackendServer server = BackendServer.start();
        server.setOnline(true);
        server.reset();
        return server;
    }

    /** Starts the manifest's launcher activity and answers its permission request with a grant. */
    public static LoginActivity launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        grantPermissions(login);
        waitFor(() -> new File(SdCardFilePaths.FOLDER_PATH_SCRIPTS, "Settings.txt").exists());
        idle();
        return login;
    }

    private static void grantPermissions(Activity activity) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request == null
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                : request.requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        if (request != null) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        }
    }

    /** Types the credentials into the sign-in fields, taps Sign in and opens the dashboard it starts. */
    public static DashboardActivity signIn(LoginActivity login, String user, String password) {
        waitFor(() -> login.findViewById(R.id.et_login_username).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_sign_in).performClick();
        return open(login, DashboardActivity.class);
    }

    /** Waits for the activity to start the given screen and creates it from the started intent. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
    }

    public static Intent nextStarted(Activity from, Class<?> screen) {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The bridge object the dashboard registered for its page script. */
    public static JavaScriptInterface bridge(DashboardActivity dashboard) {
        WebView webView = dashboard.findViewById(R.id.wv_dashboard);
        return (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidFunction");
    }

    public static String lastLoadedUrl(Activity activity, int webViewId) {
        idle();
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work reports back there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A call made from the page's own (background) thread while the main looper runs: bridge calls
     * that wait on a Volley answer, which arrives on the main looper.
     */
    public static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> answer = new FutureTask<>(call);
        new Thread(answer).start();
        waitFor(answer::isDone);
        return answer.get();
    }

    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** The parameters JobScheduler hands a job it starts (no callback: the shadow records jobFinished). */
    private static JobParameters jobParameters(int jobId) throws Exception {
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length > 2 && types[0] == IBinder.class) {
                Object[] args = new Object[types.length];
                boolean idSet = false;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == int.class) {
                        args[i] = idSet ? 0 : jobId;
                        idSet = true;
                    } else if (types[i] == boolean.class) {
                        args[i] = false;
                    }
                }
                constructor.setAccessible(true);
                return (JobParameters) constructor.newInstance(args);
            }
        }
        throw new AssertionError("no JobParameters constructor");
    }

    /** The pending job JobScheduler would start for the service, or null. */
    public static JobInfo pendingJob(Class<? extends Service> service) {
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) {
                return job;
            }
        }
        return null;
    }

    /** Starts the service's pending job as JobScheduler does when it is due: creates it and calls onStartJob. */
    public static <T extends JobService> T startJob(Class<T> service) throws Exception {
        JobInfo job = pendingJob(service);
        assertTrue(service.getSimpleName() + " has no pending job", job != null);
        RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancel(job.getId());
        T started = Robolectric.buildService(service).create().get();
        started.onStartJob(jobParameters(job.getId()));
        return started;
    }

    /**
     * Runs a JobIntentService's pending work as JobScheduler does: creates the service, hands the
     * work (Robolectric's JobScheduler keeps the job, not its intent) to onHandleWork on a
     * background thread while the main looper runs, then destroys the service.
     */
    public static void runWork(Class<? extends JobIntentService> service, Intent work) throws Exception {
        runWork(service, List.of(work), () -> { });
    }

    /** As above for each item, doing what the person does at the screen each time the looper has run. */
    static void runWork(Class<? extends JobIntentService> service, List<Intent> items, Runnable person) throws Exception {
        JobInfo job = pendingJob(service);
        assertTrue(service.getSimpleName() + " has no pending job", job != null);
        RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancel(job.getId());
        ServiceController<? extends JobIntentService> controller = Robolectric.buildService(service).create();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent item : items) {
            FutureTask<Object> done = new FutureTask<>(() -> onHandleWork.invoke(controller.get(), item));
            new Thread(done).start();
            waitFor(() -> {
                person.run();
                return done.isDone();
            });
            done.get();
        }
        controller.destroy();
        idle();
    }

    /**
     * As a new app process: androidx keeps LocalBroadcastManager and JobIntentService's job
     * enqueuers in static fields, and SyncLogsHandler its uploaded flag and user id, which
     * Robolectric carries over from an earlier test's application.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        SyncLogsHandler.setSyncLogsUploaded(true);
        SyncLogsHandler.setInitialData("");
    }
}
