/*
 * Static helpers shared across the app: one lazily built Volley queue, dialog builders, network
 * and server reachability checks, background scheduling, sync entry points, and JSON and date
 * utilities. Background sync runs every 30 minutes and location capture every 15 minutes, through
 * JobScheduler on Lollipop and later and through AlarmManager broadcasts on older devices. Each
 * sync entry point checks the shared "pref_is_syncing" preference and resets the static download
 * cancellation flags before it hands an Intent to SyncService. The stored user list lives on disk
 * in encrypted form; it is decrypted into a plain file only while it is being read or rewritten,
 * and that file is deleted afterwards. Most helpers catch every Throwable and return an empty or
 * default value instead of throwing, so callers must check for "", null, empty arrays or false.
 */
package com.lanmedex.sdp.Singlton;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.DateTimeInterval;
import com.lanmedex.sdp.Models.JobMessage;
import com.lanmedex.sdp.Models.LocationModel;
import com.lanmedex.sdp.Models.UploadModels;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.SdpAsyncTask.DownloadJobsAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadKowaForms;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTechnicianTaskList;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTimeSheetAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadZipFiles;
import com.lanmedex.sdp.SdpAsyncTask.UploadingTaskTimeSheet_ZipUpload;
import com.lanmedex.sdp.SdpAsyncTask.UploadingTask_ZipUpload;
import com.lanmedex.sdp.SyncType;
import com.lanmedex.sdp.covid_declaration.CovidDeclarationApiHandler;
import com.lanmedex.sdp.services.LocationJobService;
import com.lanmedex.sdp.services.SyncJobService;
import com.lanmedex.sdp.services.SyncService;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncInfoLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common {

    public static boolean isAutoUpdate = true;
    public static String syncTime = "";
    public static boolean barcodeScannerOpenedFromDashboard;
    /**
     * Read by initateBatchSyncingProcess: when false, no batch sync starts, but the next
     * background job is still scheduled.
     */
    public static boolean needBackgroundSyncing = true;
    public static boolean needToScheduleBackgroundSyncing;
    public static String DateFormatApp = "";
    public static boolean BackButtonAllow = true;
    public static long DateInSeceonds = 0;

    private final static String TAG = "COMMON_TAG";

    /**
     * Built once by getRequestQueue and shared by every request in this class, so all calls use
     * one queue and one set of worker threads.
     */
    private static RequestQueue requestQueue;

    /**
     * Synchronized, so two threads calling at the same time cannot each build a queue. The
     * application context is used so the shared queue never holds a reference to an Activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }


    /**
     * Returns the device zone's current offset in minutes with the sign flipped, so UTC+10 (600
     * minutes) gives "-600" and UTC-5 gives "300". Any exception yields "+0". The offset is taken
     * for the current instant, so daylight saving is included.
     */
    public static String getTimeZoneOffset() {
        try {
            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();
            long offsetInMillis = tz.getOffset(now.getTime());
            String offset = "" + TimeUnit.MILLISECONDS.toMinutes(offsetInMillis) * -1;
            return offset;
        } catch (Exception e) {
            e.printStackTrace();
            return "+0";
        }
    }

    /**
     * Builds and shows a one-button dialog that cannot be cancelled and closes only through its OK
     * button. It must run on the UI thread because it does not post itself there. If building or
     * showing fails, the message is shown as a short toast instead and null is returned.
     */
    public static Dialog showCustomDialog(final Context cntx, String title, String info) {
        try {
            android.app.Dialog dialog = new android.app.Dialog(cntx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertdialog);
            dialog.setCancelable(false);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            tvTitle.setText(title);

            TextView tvInfo = (TextView) dialog.findViewById(R.id.dialog_info);
            tvInfo.setText(info);

            Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            return dialog;
        } catch (Throwable th) {
            // A toast is the fallback so the user still sees the message when the layout or window
            // cannot be used, for example when the Context is no longer valid.
            Toast.makeText(cntx, info, Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Returns a dialog that is configured but not shown, and that neither back nor an outside tap
     * can dismiss. It returns null on failure, so callers must check for null before calling
     * show() and must dismiss it themselves.
     */
    public static ProgressDialog getInstanceProgressDialog(Context context, String message, int progressStyle) {
        try {
            ProgressDialog waiting = new ProgressDialog(context);
            waiting.setProgressStyle(progressStyle);
            waiting.setMessage(message);
            waiting.setCanceledOnTouchOutside(false);
            waiting.setCancelable(false);
            return waiting;
        } catch (Throwable th) {
            // Do nothing
        }
        return null;
    }

    /**
     * Posts all its work to the activity's UI thread, so it can be called from a background
     * thread. Cancel always dismisses the dialog. OK runs only the caller's listener, so that
     * listener has to dismiss the dialog if it should close.
     */
    public static void showCustomDialog(final AppCompatActivity cntx, final String title,
                                        final String info, final View.OnClickListener onClickListener) {
        cntx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    android.app.Dialog dialog = new android.app.Dialog(cntx);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.messagedialog);

                    TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                    tvTitle.setText(title);

                    TextView tvInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                    tvInfo.setText(info);

                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(onClickListener);

                    dialog.show();
                } catch (Throwable th) {
                    Toast.makeText(cntx, info, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Reports only whether an active network is marked connected, not whether the server can be
     * reached. A missing ConnectivityManager or a missing active network gives false.
     */
    public static boolean isNetworkConnected(Context cntx) {
        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = null;
        if (Build.VERSION.SDK_INT >= 23) {
            if (cm != null) {
                ni = cm.getActiveNetworkInfo();
            }
            if (ni != null && ni.isConnected())
                return true;
        } else {
            if (cm != null) {
                ni = cm.getActiveNetworkInfo();
            }
            if (ni != null && ni.isConnected())
                return true;
        }


        return false;
    }

    /**
     * Counts any non-blank response from the test URL as reachable. An empty response, a null
     * response or any Throwable from the request gives false.
     */
    public static boolean isNetworkAccessible() {
        try {
            String response = new NetworkRequest(DefaultValues.URL_TEST + "id=1234").execute();
            if (response != null && !response.trim().isEmpty()) {
                Log.d(TAG, "isNetworkAccessible: response: " + response);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Formats the current time as dd/MM/yyyy HH:mm:ss in the device's default zone and locale, for
     * example "07/03/…" style output. Any failure gives "".
     */
    public static String getCurrentDate() {
        try {
            SimpleDateFormat sdf = getSimpleDateFormatInstance("dd/MM/yyyy HH:mm:ss");
            return sdf.format(System.currentTimeMillis());
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Any Throwable, such as an invalid pattern, gives "" instead of an exception.
     */
    public static String getCurrentDate(String dateTimeFormat) {
        try {
            SimpleDateFormat sdf = getSimpleDateFormatInstance(dateTimeFormat);
            return sdf.format(System.currentTimeMillis());
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Uses form-style UTF-8 encoding, so "a b&c" becomes "a+b%26c". On failure the input is
     * returned unchanged; a null input makes encode throw, which is caught, and null is returned.
     */
    public static String getEncodedUrlParameter(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Blocks the calling thread for up to 5 seconds waiting for the test request. Volley delivers
     * results on the main thread, so this must be called from a background thread to receive an
     * answer before the wait ends. It returns true only when the body equals "1122", ignoring
     * case.
     */
    public static boolean isServerAccessible(Context context) {

        RequestFuture<String> future = RequestFuture.newFuture();

        String URL = DefaultValues.URL_TEST + "id=1122&&language=" + LocaleHandler.getInstance(context).getCurrentLocale();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, future, future);

        getRequestQueue(context).add(stringRequest);
        try {
            // Interruption, execution errors (HTTP or network failures) and the timeout all fall
            // through to return false.
            String result = future.get(5, TimeUnit.SECONDS);
            if (result.equalsIgnoreCase("1122")) {
                return true;
            }
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asynchronous version of isServerAccessible; its callbacks run on the thread Volley delivers
     * to, which is the main thread by default. A body of "1122", ignoring case, calls
     * serverAvailableCallback. Any other body, a failure during handling, or a Volley error calls
     * errorResponceCallback.
     */
    public static void checkServerAccessible(Context context, final ServerCheckInterface serverCheckInterface) {

        String URL = DefaultValues.URL_TEST + "id=1122&&language=" + LocaleHandler.getInstance(context).getCurrentLocale();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response.equalsIgnoreCase("1122")) {
                                serverCheckInterface.serverAvailableCallback();
                            } else {
                                serverCheckInterface.errorResponceCallback(new VolleyError());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            // If serverAvailableCallback itself throws, control reaches this
                            // catch, so the error callback can run after the success callback for
                            // the same request.
                            serverCheckInterface.errorResponceCallback(new VolleyError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    // Do nothing
                } else if (error instanceof ServerError) {
                    // Do nothing
                } else if (error instanceof NetworkError) {
                    // Do nothing
                } else if (error instanceof TimeoutError) {
                    // Do nothing
                }
                // Every error type reaches the caller, because the branches above take no action.
                serverCheckInterface.errorResponceCallback(error);
            }
        });
        // 2500 ms socket timeout with no retries, so a slow server reports failure after about 2.5
        // seconds instead of being retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
        getRequestQueue(context).add(stringRequest);
    }

    /**
     * Builds a message of the form "F1-7, F2-9 <modified offline text> " from each job's folder
     * and number, with a trailing space. An empty list, a null list or any exception gives "".
     */
    public static String getOverwriteJobs(Context context, ArrayList<UploadModels> arrOverWriteJobs) {
        try {
            if (arrOverWriteJobs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (UploadModels obj : arrOverWriteJobs) {
                    // The separator is added only once something has been appended, so there is no
                    // leading comma.
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(obj.getJobFolder());
                    sb.append("-");
                    sb.append(obj.getJobNo());
                }
                sb.append(" ");
                sb.append(context.getString(R.string.modified_in_offline_from_server));
                sb.append(" ");
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Joins the form ids of the task's failed uploads into one localized error sentence that ends
     * with the contact-administrator text. It returns "" when nothing failed or the task is null.
     */
    public static String getUploadingFailedJobs(Context context, UploadingTask_ZipUpload uploadingTask_zipupload) {
        try {
            if (uploadingTask_zipupload.errorListUploadJobs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (JobMessage obj : uploadingTask_zipupload.errorListUploadJobs) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(obj.getmFormId());
                }
                return context.getString(R.string.error_in_uploading) + " " + sb.toString() + ". " + context.getString(R.string.please_contact_your_system_administrator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same message format as the other overload, built from the failed time sheet uploads of this
     * task type.
     */
    public static String getUploadingFailedJobs(Context context, UploadingTaskTimeSheet_ZipUpload uploadingTaskT_zipupload) {
        try {
            if (uploadingTaskT_zipupload.errorListUploadTimeSheets.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (JobMessage obj : uploadingTaskT_zipupload.errorListUploadTimeSheets) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(obj.getmFormId());
                }
                return context.getString(R.string.error_in_uploading) + " " + sb.toString() + ". " + context.getString(R.string.please_contact_your_system_administrator);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Callback pair used by checkServerAccessible to report whether the test endpoint answered
     * with the expected body.
     */
    public static interface ServerCheckInterface {
        void serverAvailableCallback();

        void errorResponceCallback(VolleyError error);
    }


    /**
     * Returns "" for a null intent or a missing key, so broadcast receivers can read extras
     * without null checks on the intent.
     */
    public static String extractBroadcastStringExtra(Intent intent, String extra) {
        if (intent == null || !intent.hasExtra(extra))
            return "";
        return intent.getStringExtra(extra);
    }

    /**
     * A null intent or a missing key gives false.
     */
    public static boolean extractBroadcastBooleanExtra(Intent intent, String extra) {
        if (intent == null || !intent.hasExtra(extra))
            return false;
        return intent.getBooleanExtra(extra, false);
    }

    /**
     * A null intent or a missing key gives 0, which callers cannot tell apart from a stored 0.
     */
    public static int extractBroadcastIntExtra(Intent intent, String extra) {
        if (intent == null || !intent.hasExtra(extra))
            return 0;
        return intent.getIntExtra(extra, 0);
    }

    /**
     * Cancels background location capture. On Lollipop and later, LocationJobService jobs are
     * matched by service class name, so other services' jobs are kept unless the fallback cancels
     * everything. On older versions it cancels the alarm built the same way as in
     * scheduleLocationBackgroundUpdate.
     */
    public static void cancelLocationService(Context context) {

        Log.d("inside", "cancelBackgroundSyncing");
        if (context == null)
            return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With no stored id (-1), every pending job of this app is cancelled. Otherwise
                // all pending location jobs except the stored id are cancelled.
                int mJobId = PreferenceUtils.getDefaultInstance(context).getInt("pref_current_location_sync_id", -1);
                if (mJobId == -1) {
                    cancelAllSyncJobSchedulers(context);
                } else {
                    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    List<JobInfo> jobInfoList = null;
                    if (scheduler != null) {
                        jobInfoList = scheduler.getAllPendingJobs();
                    }
                    if (jobInfoList != null) {
                        for (JobInfo jobInfo : jobInfoList) {
                            if (jobInfo.getId() != mJobId
                                    && LocationJobService.class.getName().equals(jobInfo.getService().getClassName())) {
                                scheduler.cancel(jobInfo.getId());
                            }
                        }
                    }
                }
            } else {
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The Intent action and request code 0 must match those used in
                // scheduleLocationBackgroundUpdate, or AlarmManager will not find the alarm to
                // cancel.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, 0, new Intent("action_location_time_occurred"), PendingIntent.FLAG_CANCEL_CURRENT);

                if (alarm != null) {
                    alarm.cancel(pendingIntent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the job whose id is stored in "pref_current_job_sync_id". Unlike
     * cancelLocationService, there is no service filter, so pending location jobs are cancelled
     * too. With no stored id (-1), every pending job of the app is cancelled.
     */
    public static void cancelBackgroundSyncing(Context context) {

        Log.d("inside", "cancelBackgroundSyncing");
        if (context == null)
            return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int mJobId = PreferenceUtils.getDefaultInstance(context).getInt("pref_current_job_sync_id", -1);
                if (mJobId == -1) {
                    cancelAllSyncJobSchedulers(context);
                } else {
                    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    List<JobInfo> jobInfoList = null;
                    if (scheduler != null) {
                        jobInfoList = scheduler.getAllPendingJobs();
                    }
                    if (jobInfoList != null) {
                        for (JobInfo jobInfo : jobInfoList) {
                            if (jobInfo.getId() != mJobId) {
                                scheduler.cancel(jobInfo.getId());
                            }
                        }
                    }
                }
            } else {
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The action string and request code 0 must match those in
                // scheduleBackgroundSyncing for the alarm to be found and cancelled.
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, 0, new Intent("action_sync_time_occurred"), PendingIntent.FLAG_CANCEL_CURRENT);

                if (alarm != null) {
                    alarm.cancel(pendingIntent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules one sync run 1,800,000 ms (30 minutes) from now. This is not a repeating job:
     * initateBatchSyncingProcess calls it again on every run, which keeps the chain going.
     */
    public static void scheduleBackgroundSyncing(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = null;
            // Each call takes a fresh id, so earlier pending jobs are not replaced and stay queued
            // until cancelBackgroundSyncing or cancelAllSyncJobSchedulers removes them.
            SyncJobService.JOB_ID += 1;
            builder = new JobInfo.Builder(SyncJobService.JOB_ID,
                    new ComponentName(context, SyncJobService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Minimum latency is only a lower bound; the system may run the job later.
                builder.setMinimumLatency(1800000L);
            } else {
                builder.setMinimumLatency(1800000L);
            }
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Starts as failure so that a missing JobScheduler is logged as RESULT_FAILURE.
            int jobResultId = JobScheduler.RESULT_FAILURE;
            if (scheduler != null) {
                jobResultId = scheduler.schedule(builder.build());
            }
            Log.d("inside", "scheduleBackgroundSyncing schedule = " + (jobResultId == JobScheduler.RESULT_SUCCESS ? "RESULT_SUCCESS" : "RESULT_FAILURE"));
            Log.d("inside", "scheduleBackgroundSyncing SyncJobService.JOB_ID = " + SyncJobService.JOB_ID);
        } else {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, new Intent("action_sync_time_occurred"), PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, set() may be deferred by the system, so setExact keeps the
                    // 30 minute delay. ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes
                    // the device.
                    alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1800000L, pendingIntent);
                } else {
                    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1800000L, pendingIntent);
                }
            }

        }
    }


    /**
     * High accuracy request with a 900,000 ms (15 minute) interval; the minimum update interval is
     * the same value, so updates are not delivered faster than that.
     */
    public static LocationRequest getLocationRequest() {
        LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 900000L)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(900000L)
                .build();
        return locationRequest;
    }

    /**
     * Shared across calls so that the next initiateLocationUpdate can remove the previous callback
     * before it registers a new one.
     */
    static FusedLocationProviderClient fusedLocationProviderClient;
    static LocationCallback locationCallback;

    @SuppressLint("MissingPermission")
    public static void initiateLocationUpdate(Context context) {
        Log.d(TAG, "initiateLocationUpdate: ");
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(context);
        locationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(@androidx.annotation.NonNull LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    Log.d(TAG, "onLocationResult: lat:" + location.getLatitude() + " lon:" + location.getLongitude());
                }
                // Only the newest fix is used; the loop above only logs every location in the
                // batch.
                Location location = locationResult.getLastLocation();
                // A fix is recorded only for a logged-in user whose stored credential string does
                // not contain the marker checked here.
                if (location != null
                        && !sharedPreferenceHandler.getUserNamePassword(false).contains("kpsoftabari__")
                        && sharedPreferenceHandler.getIsUserLoggedIn()) {
                    // getString returns "" when no user object is stored, and the empty id is
                    // rejected in both branches below.
                    String userId = getString(Common.getUserJsonObject(context), "UserID");
                    String latLong = location.getLatitude() + "," + location.getLongitude();

                    LocationModel locationModel = new LocationModel();
                    locationModel.Id = userId;
                    locationModel.userId = userId;
                    locationModel.latLong = latLong;
                    // The model is created as Offline because it is only used in the offline
                    // branch; the online payload sets its own status.
                    locationModel.connectionStatus = "Offline";
                    locationModel.createdDate = getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss");

                    // Connected: the fix is posted at once as a one-element JSON array. Not
                    // connected: it is appended to the user's locationHistory.txt for a later
                    // upload.
                    if (isNetworkConnected(context)) {
                        try {
                            // The login and marker checks are repeated here with the user id, so
                            // nothing is posted for a user with an empty id.
                            if (!userId.isEmpty() && !sharedPreferenceHandler.getUserNamePassword(false).contains("kpsoftabari__") && sharedPreferenceHandler.getIsUserLoggedIn()) {
                                JSONArray array = new JSONArray();
                                JSONObject obj = new JSONObject();
                                obj.put("id", userId);
                                obj.put("userId", userId);
                                obj.put("latlng", latLong);
                                obj.put("providor", "gps");
                                obj.put("appVersion", "17.0.0");
                                obj.put("connectionStatus", "Online");
                                obj.put("platform", "Android");
                                obj.put("createdDate", getUTCDateTimeAsString("yyyy-MM-dd'T'HH:mm:ss"));

                                array.put(obj);
                                JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST,
                                        DefaultValues.LOCATION_SERVICE_PATH,
                                        array,
                                        resp -> {
                                            Log.d(TAG, "onResponse: " + resp);
                                        }, error -> {
                                    // Errors with no HTTP response, such as timeouts or no
                                    // connection, are dropped without logging.
                                    if (error.networkResponse == null) {
                                        return;
                                    }
                                    String errorBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                    Log.d(TAG, "onErrorResponse: STATUS CODE: "
                                            + error.networkResponse.statusCode + " BODY: " + errorBody);
                                });

                                // add the request to the RequestQueue.
                                getRequestQueue(context).add(request);
                            }
                        } catch (Throwable ex) {
                            Log.d(Common.TAG, "onComplete: " + ex.getLocalizedMessage());
                        }
                    } else {
                        if (userId.isEmpty()) return;
                        // need to track for offline mode too
                        JSONArray existingOfflineArray = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput(userId), "locationHistory.txt");
                        // The stored array is round-tripped through Gson so that the new
                        // LocationModel is serialized with the same field names as the existing
                        // entries.
                        String existingOfflineArrayString = existingOfflineArray.toString();

                        Gson gson = new Gson();
                        ArrayList<LocationModel> arr = gson.fromJson(existingOfflineArrayString, new TypeToken<ArrayList<LocationModel>>() {
                        }.getType());

                        arr.add(locationModel);

                        String obj = gson.toJson(arr);
                        // The whole history is rewritten each time, so the file grows by one entry
                        // for every offline fix.
                        FileUtil.writeJsonFile(obj, SdCardFilePaths.getFolderPathOutput(userId) + "locationHistory.txt");
                    }

                    Log.d(TAG, "onComplete: Date time: " + getUTCDateTimeAsString("dd/MM/yyyy HH:mm:ss") + " lat:" + location.getLatitude() + " lon: " + location.getLongitude());
                } else {
                    Log.d(TAG, "onComplete: location not found");
                }
                // Removing the callback after the first result makes each initiateLocationUpdate
                // call a one-shot capture; the scheduled job triggers the next one.
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            }
        };

        // Removes the new callback before it is registered, which leaves no duplicate registration
        // if this exact callback was already active.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        // The request runs on the main looper, and passing a null looper makes the callbacks
        // arrive on the calling thread, here the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fusedLocationProviderClient.requestLocationUpdates(getLocationRequest()
                        , locationCallback
                        , null);
                Log.d(TAG, "run: request location update");
            }
        }, 1000);


        BroadcastUtils.sendLocationCompletedBroadcast(context);


    }

    /**
     * Same scheduling pattern as scheduleBackgroundSyncing, but for LocationJobService with a
     * 900,000 ms (15 minute) delay. Each call takes a new job id and schedules a single run.
     */
    public static void scheduleLocationBackgroundUpdate(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = null;
            LocationJobService.JOB_ID += 1;
            builder = new JobInfo.Builder(LocationJobService.JOB_ID,
                    new ComponentName(context, LocationJobService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(900000L);
            } else {
                builder.setMinimumLatency(900000L);
            }
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int jobResultId = JobScheduler.RESULT_FAILURE;
            if (scheduler != null) {
                jobResultId = scheduler.schedule(builder.build());
            }
            Log.d(TAG, "scheduleLocationBackgroundUpdate schedule = " + (jobResultId == JobScheduler.RESULT_SUCCESS ? "RESULT_SUCCESS" : "RESULT_FAILURE"));
            Log.d(TAG, "scheduleLocationBackgroundUpdate LocationJobService.JOB_ID = " + LocationJobService.JOB_ID);
        } else {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The action "action_location_time_occurred" and request code 0 must stay in step with
            // cancelLocationService.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, new Intent("action_location_time_occurred"), PendingIntent.FLAG_CANCEL_CURRENT);
            if (alarm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 900000L, pendingIntent);
                } else {
                    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 900000L, pendingIntent);
                }
            }

        }
    }

    /**
     * Entry point for a background sync run. It starts a batch sync only when
     * needBackgroundSyncing is true and no sync is in progress. In every case it schedules the
     * next 30 minute job, so the periodic chain continues even while a sync is skipped.
     */
    public static void initateBatchSyncingProcess(Context context) {
        Log.d(Common.TAG, "inside initateBatchSyncingProcess: ");
        if (needBackgroundSyncing && !PreferenceUtils.getDefaultInstance(context).getBoolean("pref_is_syncing", false)) {
            initiateBatchSyncing(context);
            scheduleBackgroundSyncing(context);
        } else {
            if (needBackgroundSyncing)
                Log.d(Common.TAG, "inside initateBatchSyncingProcess:  needBackgroundSyncing is true");
            else
                Log.d(Common.TAG, "inside initateBatchSyncingProcess:  needBackgroundSyncing is false");
            if (PreferenceUtils.getDefaultInstance(context).getBoolean("pref_is_syncing", false))
                Log.d(Common.TAG, "inside initateBatchSyncingProcess: PREF_IS_SYNCING true");
            else
                Log.d(Common.TAG, "inside initateBatchSyncingProcess: PREF_IS_SYNCING false");

            Log.d(Common.TAG, "inside initateBatchSyncingProcess: Schecduled Again");
            scheduleBackgroundSyncing(context);
        }
    }

    /**
     * cancelAll removes every job of this app, including location jobs, not only the sync jobs.
     */
    private static void cancelAllSyncJobSchedulers(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.cancelAll();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Log.d(TAG, "cancelAllSyncJobSchedulers: " + th);
        }
    }

    /**
     * Returns an empty array, not null, when the string is null or not a JSON array, and logs the
     * failure.
     */
    public static JSONArray getJsonArrayFromString(String s) {
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray(s);
        } catch (Throwable th) {
            Log.e("JSONException", ExceptionHandler.getExceptionString(th));
        }
        return array;
    }

    /**
     * Returns null when no user object is stored, because the "" default is not valid JSON.
     * Callers must check for null before use.
     */
    public static JSONObject getUserJsonObject(Context context) {
        JSONObject userObject = null;
        try {
            userObject = new JSONObject(PreferenceUtils.getDefaultInstance(context).getString("pref_user_object", ""));
        } catch (Throwable th) {
            Log.e("JSONException", ExceptionHandler.getExceptionString(th));
        }
        return userObject;
    }

    /**
     * Returns null for an index out of range or an element that is not an object.
     */
    public static JSONObject getJsonObjectFromArray(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first object whose value for key matches, ignoring case. Because getString maps
     * a missing key or "null" to "", a matchString of "" also matches objects without the key.
     * Returns null when nothing matches.
     */
    public static JSONObject getJsonObjectFromArrayWithSpecificKey(JSONArray jsonArray, String key, String matchString) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = getJsonObjectFromArray(jsonArray, i);
                if (object != null) {
                    if (getString(object, key).equalsIgnoreCase(matchString))
                        return object;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Index form of the lookup above, with the same matching rules; returns -1 when nothing
     * matches.
     */
    public static int getJsonObjectIndexFromArrayWithSpecificKey(JSONArray jsonArray, String key, String matchString) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = getJsonObjectFromArray(jsonArray, i);
                if (object != null) {
                    if (getString(object, key).equalsIgnoreCase(matchString))
                        return i;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Writes the decrypted user list to login.txt next to logine.txt. The plain file stays on disk
     * until a caller such as removeDecryptedLoginFile deletes it.
     */
    public static void decryptUsersInfoJSON() {
        File loginFileEncr = new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt");
        if (loginFileEncr.exists()) {
            try {
                FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"),
                        new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }


    /**
     * Removes one user from the stored list. The list is decrypted to login.txt and logine.txt is
     * deleted. Users whose trimmed UserID differs, ignoring case, are written back, then the file
     * is re-encrypted and the plain copy deleted.
     */
    private static void removeUserEntry(JSONObject userObj) {
        try {
            JSONArray existingUsers = new JSONArray();
            JSONArray usersToWrite = new JSONArray();

            File loginFileEncr = new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt");
            File loginFile = new File(SdCardFilePaths.SD_CARD_PATH + "login.txt");
            if (loginFileEncr.exists()) {
                FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"),
                        new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"));
                // The encrypted file is deleted before the rewrite, so an error between here and
                // the encrypt step can leave only the plain copy.
                loginFileEncr.delete();
            }

            if (loginFile.exists()) {
                existingUsers = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");
                for (int i = 0; i < existingUsers.length(); i++) {

                    if (!getString(existingUsers.getJSONObject(i), "UserID").trim().equalsIgnoreCase(getString(userObj, "UserID").trim())) {
                        usersToWrite.put(existingUsers.getJSONObject(i));
                    }

                }
            }


            // When neither file existed, this writes "[]" and encrypts it, so the method still
            // leaves an encrypted, empty user list behind.
            FileUtil.writeJsonFile(usersToWrite.toString(), SdCardFilePaths.SD_CARD_PATH + "login.txt");
            // Encryption reads the file written on the line above, so this order must be kept.
            FileEncryption.encrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"),
                    new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"));
            loginFile.delete();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Checks with the server that the current user is still active before it starts a
     * user-requested sync, and shows a spinner while waiting. A null response or "false" (any
     * case) removes the user from the stored list and opens LoginActivity on a fresh task.
     * Otherwise the download cancellation flags are reset and SyncService is queued.
     */
    public static void initiateSyncing(Context mContext, SyncType syncType, boolean isUserInitiatedSync) {
        // checking if user is active by request
        JSONObject userObj = Common.getUserJsonObject(mContext);
        String userId = Common.getString(userObj, "UserID");

        ProgressDialog dialog = Common.getInstanceProgressDialog(mContext, mContext.getString(R.string.please_wait), ProgressDialog.STYLE_SPINNER);
        if (dialog != null) {
            dialog.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, DefaultValues.URL_GET_IS_USER_ACTIVE + "userId=" + userId + "&&platform=Android",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Any body other than "false", including "" or an error text, is treated
                        // as an active user.
                        if (response != null && !response.equalsIgnoreCase("false")) {
                            Log.d(TAG, "initiateSyncing: ");
                            // Clearing the flags lets download tasks run again after an earlier
                            // cancellation; initiateBatchSyncing stops queueing users while any of
                            // them is set.
                            DownloadZipFiles.isDownloadingCanceled = false;
                            DownloadJobsAsyncTask.isDownloadingCanceled = false;
                            DownloadTimeSheetAsyncTask.isDownloadingCanceled = false;
                            DownloadTechnicianTaskList.isDownloadingCanceled = false;
                            DownloadKowaForms.isDownloadingCanceled = false;
                            if (Common.isNetworkConnected(mContext)) {


                                JSONObject userObject = Common.getUserJsonObject(mContext);
                                // A missing user object or a sync already in progress means no new
                                // work is queued; a progress broadcast is sent instead.
                                if (userObject != null && !PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_syncing", false)) {
                                    CovidDeclarationApiHandler covidTask = new CovidDeclarationApiHandler();
                                    covidTask.uploadCovidDeclarationFileToServer();
                                    SyncService.enqueueWork(
                                            mContext,
                                            new Intent(mContext, SyncService.class)
                                                    .putExtra("extra_sync_user_info", userObject.toString())
                                                    .putExtra("extra_sync_resources", syncType)
                                                    .putExtra("extra_is_user_initiated_sync", isUserInitiatedSync));

                                } else {
                                    SyncInfoLogger.writeErrorLog("inside initiateSyncing" +
                                            "\nuserObject = " + userObject +
                                            "\nPREF_IS_SYNCING = " + PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_syncing", false));

                                    BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.please_wait), "", "checking_updates", "0/15");
                                }
                            } else {
                                SyncInfoLogger.writeErrorLog("inside initiateSyncing" +
                                        "\nNo internet access");
                                BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.Alert), mContext.getString(R.string.unable_to_conect_server));
                            }
                        } else {
                            Common.removeUserEntry(userObj);
                            Intent i = new Intent(mContext, LoginActivity.class);
                            // CLEAR_TOP with NEW_TASK is needed because mContext may not be an
                            // Activity, and it also clears activities above the login screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(i);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only a missing connection shows a dialog; other errors just close the spinner
                // and are logged.
                if (error instanceof NoConnectionError) {
                    BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.Alert), mContext.getString(R.string.unable_to_conect_server));
                }
                Log.d(TAG, "onErrorResponse: " + error.getLocalizedMessage());
            }
        });

        getRequestQueue(mContext).add(stringRequest);
    }

    /**
     * Queues a sync whose user-info extra is a JSON array of two strings: the user object as text,
     * then data. No activity check is made and the cancellation flags are not reset. The dashboard
     * web view is asked to reload whenever nothing is queued.
     */
    public static void initiateDownloadCase(Context mContext, SyncType syncType, boolean isUserInitiatedSync, String data) {
        Log.d(TAG, "initiateSyncing: ");
        if (Common.isNetworkConnected(mContext)) {

            JSONObject userObject = Common.getUserJsonObject(mContext);
            if (userObject != null && !PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_syncing", false)) {

                SyncService.enqueueWork(mContext, new Intent(mContext, SyncService.class)
                        .putExtra("extra_sync_resources", syncType)
                        .putExtra("extra_is_user_initiated_sync", isUserInitiatedSync)
                        .putExtra("extra_sync_user_info", new JSONArray().put(userObject.toString()).put(data).toString()));

            } else {
                BroadcastUtils.sendReloadDashboardWebViewBroadcast(mContext);
            }
        } else {
            BroadcastUtils.sendReloadDashboardWebViewBroadcast(mContext);
            BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.Alert), mContext.getString(R.string.unable_to_conect_server));
        }
    }


    /**
     * Runs the same network and in-progress checks as initiateSyncing, without the server activity
     * check.
     */
    public static void initiateSyncingMyTimeCases(Context mContext, SyncType syncType, boolean isUserInitiatedSync, String data) {
        Log.d(TAG, "initiateSyncing: ");
        DownloadZipFiles.isDownloadingCanceled = false;
        DownloadJobsAsyncTask.isDownloadingCanceled = false;
        DownloadTimeSheetAsyncTask.isDownloadingCanceled = false;
        DownloadTechnicianTaskList.isDownloadingCanceled = false;
        if (Common.isNetworkConnected(mContext)) {

            JSONObject userObject = Common.getUserJsonObject(mContext);
            if (userObject != null && !PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_syncing", false)) {
                // putExtra with the same key twice keeps the last value, so "extra_sync_user_info"
                // holds data when SyncService receives the Intent.
                SyncService.enqueueWork(mContext, new Intent(mContext, SyncService.class).putExtra("extra_sync_user_info", userObject.toString())
                        .putExtra("extra_sync_resources", syncType)
                        .putExtra("extra_is_user_initiated_sync", isUserInitiatedSync)
                        .putExtra("extra_sync_user_info", data));
            } else {
                SyncInfoLogger.writeErrorLog("inside initiateSyncing" +
                        "\nuserObject = " + userObject +
                        "\nPREF_IS_SYNCING = " + PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_syncing", false));
                BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.please_wait), "", "updating_jobs", "0/0");
            }
        } else {
            SyncInfoLogger.writeErrorLog("inside initiateSyncing" +
                    "\nNo internet access");
            BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.Alert), mContext.getString(R.string.unable_to_conect_server));
        }
    }

    /**
     * Queues one SyncService run for every stored user. The first user gets SyncType.ALL and the
     * rest ALL_EXCEPT_RESOURCES, so the shared resources are downloaded only once. The
     * cancellation flags are cleared first; the loop stops as soon as another thread sets any of
     * them.
     */
    private static void initiateBatchSyncing(final Context mContext) {
        DownloadZipFiles.isDownloadingCanceled = false;
        DownloadJobsAsyncTask.isDownloadingCanceled = false;
        DownloadTimeSheetAsyncTask.isDownloadingCanceled = false;
        DownloadTechnicianTaskList.isDownloadingCanceled = false;
        DownloadKowaForms.isDownloadingCanceled = false;

        CovidDeclarationApiHandler covidTask = new CovidDeclarationApiHandler();
        covidTask.uploadCovidDeclarationFileToServer();

        // login.txt must exist in plain form before it is read below; it is deleted again after
        // the loop.
        decryptUsersInfoJSON();
        JSONArray arr = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");

        if (arr != null && arr.length() > 0) {
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                try {
                    if (DownloadZipFiles.isDownloadingCanceled || DownloadJobsAsyncTask.isDownloadingCanceled
                            || DownloadTimeSheetAsyncTask.isDownloadingCanceled
                            || DownloadTechnicianTaskList.isDownloadingCanceled || DownloadKowaForms.isDownloadingCanceled) {
                        break;
                    }

                    Intent mServiceIntent = new Intent(mContext.getApplicationContext(), SyncService.class);
                    mServiceIntent.putExtra("extra_sync_user_info", arr.getJSONObject(i).toString());
                    mServiceIntent.putExtra("extra_is_user_initiated_sync", false);
                    // Example: with three stored users, indexes 0, 1 and 2 get ALL,
                    // ALL_EXCEPT_RESOURCES and ALL_EXCEPT_RESOURCES.
                    mServiceIntent.putExtra("extra_sync_resources", i == 0 ? SyncType.ALL : SyncType.ALL_EXCEPT_RESOURCES);
                    SyncService.enqueueWork(mContext, mServiceIntent);
                } catch (Throwable th) {
                    Log.e("JSONException", th.toString());
                }
            }
            removeDecryptedLoginFile();
        } else {
            Log.d(Common.TAG, "insided initiateBatchSyncing: " + "Empty Users Scheduled Again");
        }
    }

    private static void removeDecryptedLoginFile() {
        File loginFile = new File(SdCardFilePaths.SD_CARD_PATH + "login.txt");
        if (loginFile.exists()) {
            loginFile.delete();
        }
    }


    /**
     * Returns two strings: a localized message for the user, then a detail text that includes the
     * URL. For example, 404 gives the unable-to-connect message and "Server not found at " plus
     * the URL. Codes not listed give the generic message and "".
     */
    public static String[] getHttpResponseDescription(Context context, String url, int statusCode) {
        String response[] = new String[]{context.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin), ""};
        switch (statusCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                //        HTTP 401
                response = new String[]{context.getString(R.string.unable_to_conect_server), "Unauthorized request for " + url};
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                //        HTTP 404
                response = new String[]{context.getString(R.string.unable_to_conect_server), "Server not found at " + url};
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                //        HTTP 406
                response = new String[]{context.getString(R.string.unable_to_conect_server), "Request not acceptable for " + url};
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                //        HTTP 500
                response = new String[]{context.getString(R.string.unable_to_conect_server), "Internal server error occurred for " + url};
                break;
        }
        return response;

    }


    /**
     * Returns an empty list when the object is null, the key is missing, or the value is not an
     * array, so callers can iterate it without checks.
     */
    public static ArrayList<String> getArrayListFromJsonObect(JSONObject object, String key) {
        try {
            ArrayList<String> arr = new ArrayList<>();
            JSONArray jsonArray = object.getJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    arr.add(jsonArray.getString(i));
                }
            }
            return arr;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Parses a JSON array string such as ["a","b"] into ["a","b"]; invalid input gives an empty
     * list.
     */
    public static ArrayList<String> getArrayListFromStringArray(String array) {
        try {
            ArrayList<String> arr = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(array);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    arr.add(jsonArray.getString(i));
                }
            }
            return arr;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return new ArrayList<>();
    }


    /**
     * Returns an empty array rather than null when the key is missing or the value is not an
     * array.
     */
    public static JSONArray getJsonArrayFromJsonObect(JSONObject object, String key) {
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = object.getJSONArray(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Tells whether the local time of day is in the window from 16:00:00 to 08:00:00 that crosses
     * midnight. All three values are parsed from time-only strings, so only the time of day is
     * compared. Both ends count as inside: 16:00:00 and 08:00:00 give true, 07:59 gives true,
     * 12:00 gives false.
     */
    public static boolean isNowBetweenDateTime() {
        boolean result = false;
        try {
            SimpleDateFormat sdf = getSimpleDateFormatInstance("HH:mm:ss");
            String c = sdf.format(new Date());

            Date startTime = sdf.parse("16:00:00");
            Date endTime = sdf.parse("8:00:00");
            Date currentTime = sdf.parse(c);

            Log.d(TAG, "isNowBetweenDateTime: Now: " + currentTime.toString());
            Log.d(TAG, "isNowBetweenDateTime: Start Time Interval " + startTime.toString());
            Log.d(TAG, "isNowBetweenDateTime: End Time Interval " + endTime.toString());

            // The first branch is for windows within one day. With these constants the start is
            // later than the end, so the else branch, which wraps midnight, is the one taken.
            if (startTime.before(endTime)) {
                result = currentTime.after(startTime) && currentTime.before(endTime);
            } else {
                result = !currentTime.after(endTime) || !currentTime.before(startTime);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "isNowBetweenDateTime: " + ExceptionHandler.getExceptionString(e));
        }
        return result;
    }

    /**
     * Converts yyyy-MM-dd'T'HH:mm:ss text to dd/MM/yyyy and drops the time. Null, text of length 0
     * or 1, and unparseable text all give "".
     */
    public static String convertDateToStandardFormat(String dateTimeString) {
        if (dateTimeString != null && dateTimeString.length() > 1) {
            SimpleDateFormat format1 = getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat format2 = getSimpleDateFormatInstance("dd/MM/yyyy");
            try {
                Date date = format1.parse(dateTimeString);
                return format2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * Parses with format1 and prints with format2, both in the device zone and locale. For
     * example, "14:05" with HH:mm to h:mm a gives "2:05 PM" in an English locale. Any failure
     * gives "".
     */
    public static String convertDateToProvidedFormat(String dateTimeString, String format1, String format2) {
        try {
            SimpleDateFormat sdf1 = getSimpleDateFormatInstance(format1);
            SimpleDateFormat sdf2 = getSimpleDateFormatInstance(format2);
            return sdf2.format(sdf1.parse(dateTimeString));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "convertDateToProvidedFormat: " + ExceptionHandler.getExceptionString(e));
            return "";
        }
    }


    /**
     * Unlike convertDateToProvidedFormat, a parse failure returns the input unchanged, so callers
     * may get the original text back instead of "".
     */
    public static String getTimeInProvidedFormat(String dateTimeString, String requiredFormat) {
        SimpleDateFormat sdf1 = getSimpleDateFormatInstance("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdf2 = getSimpleDateFormatInstance(requiredFormat);
        Date date;
        try {
            date = sdf1.parse(dateTimeString);
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTimeString;
    }


    /**
     * Returns "" for a null object, a missing key, or a literal "null" or "undefined" (any case).
     * Non-string values come back as text through JSONObject.getString.
     */
    public static String getString(JSONObject json, String key) {
        String value = "";
        try {
            value = json.getString(key);
            if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("undefined"))
                value = "";
        } catch (Throwable e) {
            Log.w(TAG, "getString: " + e.getMessage());
        }
        return value;
    }


    /**
     * A missing key, a null object, or a value that cannot be read as boolean gives false.
     */
    public static boolean getBoolean(JSONObject json, String key) {
        boolean value = false;
        try {
            value = json.getBoolean(key);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return value;
    }

    /**
     * Never returns null: any failure or missing key gives a new empty array.
     */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray value = new JSONArray();
        try {
            value = json.getJSONArray(key);
            if (value == null)
                value = new JSONArray();
        } catch (Throwable th) {
            th.printStackTrace();
            value = new JSONArray();
        }
        return value;
    }

    /**
     * Never returns null: any failure or missing key gives a new empty object.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject value = new JSONObject();
        try {
            value = json.getJSONObject(key);
            if (value == null)
                value = new JSONObject();
        } catch (Throwable th) {
            th.printStackTrace();
            value = new JSONObject();
        }
        return value;
    }


    /**
     * Locale.US keeps digits and month names fixed whatever the device language is, so the server
     * receives a stable format.
     */
    public static String getUTCDateTimeAsString(String dateFormat) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance(dateFormat, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = sdf.format(new Date());

        return utcTime;
    }

    public static String getServerTimeFromUtc(String dateString, String format, String timezoneOffsetSec) {
        return getServerTimeFromUtc(dateString, format, format, timezoneOffsetSec);
    }

    /**
     * Reads dateString as UTC in fromFormat and prints it in toFormat in the Australia/Sydney
     * zone. For example, 00:00 UTC prints as 10:00 or 11:00, depending on daylight saving. Any
     * failure, including a non-numeric offset string, returns dateString unchanged.
     */
    public static String getServerTimeFromUtc(String dateString, String fromFormat, String toFormat, String timezoneOffsetSec) {
        long offsetSeconds = 0;
        try {
            if (timezoneOffsetSec != null && !timezoneOffsetSec.isEmpty())
                offsetSeconds = Long.parseLong(timezoneOffsetSec);
            SimpleDateFormat sdf = getSimpleDateFormatInstance(fromFormat, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(dateString);


            SimpleDateFormat sdfNew = getSimpleDateFormatInstance(toFormat, Locale.US);
            sdfNew.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));

            return sdfNew.format(date);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return dateString;
    }

    /**
     * Reads gmtTime as UTC and prints it in the device's zone; for example 10:00 UTC on a UTC+10
     * device gives 20:00. On failure the input is returned unchanged.
     */
    public static String getLocalTimeFromUtc(String gmtTime, String fromFormat, String toFormat) {

        try {

            SimpleDateFormat sdf = getSimpleDateFormatInstance(fromFormat, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(gmtTime);

            SimpleDateFormat sdfNew = getSimpleDateFormatInstance(toFormat, Locale.US);
            sdfNew.setTimeZone(TimeZone.getDefault());

            return sdfNew.format(date);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return gmtTime;

    }

    /**
     * Parses date in the device zone with US locale and returns null on any failure, including a
     * null input.
     */
    public static Date getParsedDate(String format, String date) {
        try {
            Log.d(TAG, "getParsedDate: " + date);
            SimpleDateFormat format1 = getSimpleDateFormatInstance(format, Locale.US);
            return format1.parse(date);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Queues a PDF download through DownloadManager with a unique name such as
     * Report-<millis>.pdf, so repeated downloads do not overwrite each other. Any failure, such as
     * an invalid URL, is only logged.
     */
    public static void downloadReportFromUrl(AppCompatActivity activity, String fileUrl) {
        try {


            String fileName = "Report-" + System.currentTimeMillis() + ".pdf";

            // getting the download service and converting the URL to a URI.
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(fileUrl);

            // below line is creating a new request
            // for every download and storing our URI
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // this method is to allow download
            // if file scanning by media scanner.
            request.allowScanningByMediaScanner();

            // notification is visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Android 9+ saves into the app's external files dir, older versions into the public Downloads folder
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                request.setDestinationInExternalFilesDir(activity,
                        Environment.DIRECTORY_DOWNLOADS, fileName);
            else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        fileName);

            downloadManager.enqueue(request);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a backslash before each listed special character. The backslash entry comes first so
     * that backslashes added for later characters are not escaped a second time. For example "a.b"
     * becomes "a\.b" and "50%" becomes "50\%".
     */
    public static String escapeMetaCharacters(String inputString) {
        String outputString = inputString;
        try {
            final String[] metaCharacters = {"\\", "'", "^", "$", "{", "}", "[", "]", "(", ")", ".", "*", "+", "?", "|", "<", ">", "-", "&", "%"};
            for (int i = 0; i < metaCharacters.length; i++) {
                if (outputString.contains(metaCharacters[i])) {
                    outputString = outputString.replace(metaCharacters[i], "\\" + metaCharacters[i]);
                }
            }
            return outputString;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return outputString;
    }

    /**
     * Positive when firstDate is later. Integer division truncates toward zero, so 90 seconds
     * gives 1 and -90 seconds gives -1.
     */
    public static long getMinutesBetweenDates(Date firstDate, Date secondDate) {
        long diffInMillis = firstDate.getTime() - secondDate.getTime();

        return diffInMillis / 60000;
    }

    /**
     * Returns firstDate minus secondDate in milliseconds; a null argument throws
     * NullPointerException.
     */
    public static long getMillisBetweenDates(Date firstDate, Date secondDate) {
        long diffInMillis = firstDate.getTime() - secondDate.getTime();

        return diffInMillis;
    }

    /**
     * A new instance is made on every call because SimpleDateFormat keeps mutable state and must
     * not be shared between threads. This overload uses the device's default locale.
     */
    public static SimpleDateFormat getSimpleDateFormatInstance(String format) {
        return new SimpleDateFormat(format);
    }

    public static SimpleDateFormat getSimpleDateFormatInstance(String format, Locale locale) {
        return new SimpleDateFormat(format, locale);
    }


    /**
     * Returns the overlap of two intervals. A null interval or a null bound gives emptyInterval(),
     * whose From and To are both null. For example 09:00–12:00 and 11:00–14:00 give 11:00–12:00.
     * Intervals that only touch, such as 09:00–11:00 and 11:00–14:00, give an empty interval
     * because all checks use strict before and after.
     */
    public static DateTimeInterval GetIntervalIntersection (DateTimeInterval firstInterval,
                                                            DateTimeInterval secondInterval) {
        if (firstInterval == null)
            return emptyInterval();
        if (secondInterval == null)
            return emptyInterval();

        if (firstInterval.From == null || firstInterval.To == null || secondInterval.From == null || secondInterval.To == null) {
            return emptyInterval();
        }
        // The intervals are disjoint when one ends strictly before the other starts.
        if ((firstInterval.From.before(secondInterval.From) && firstInterval.To.before(secondInterval.From))
                || (firstInterval.From.after(secondInterval.To) && firstInterval.To.after(secondInterval.To))
                ) {
            return emptyInterval(); // Intervals does not intersect
        }

        // Only cases here are:
        // ts1 --------------- te1 ===================                   firstInterval starts in secondInterval
        // ------- ts2 ------------------ te2 =========                firstInterval ends in secondInterval
        // ====== ts1 ------------------------------ te1 ===========      secondInterval starts in firstInterval
        // ---------- ts2 ------- te2 ================                  secondInterval ends in firstInterval

        if ((firstInterval.From.after(secondInterval.From) && firstInterval.From.before(secondInterval.To)&& secondInterval.To != null )
                || (firstInterval.To.after(secondInterval.From) && firstInterval.To.before(secondInterval.To)&& secondInterval.To != null )
                || (secondInterval.From.after(firstInterval.From) && secondInterval.From.before(firstInterval.To)&& secondInterval.To != null )
                || (secondInterval.To.after(firstInterval.From) && secondInterval.To.before(firstInterval.To)&& secondInterval.To != null )
        ) {
            // The overlap runs from the later of the two starts to the earlier of the two ends.
            Date intersectFrom = firstInterval.From.before(secondInterval.From) ?secondInterval.From:firstInterval.From;
            Date intersectTo = firstInterval.To.after(secondInterval.To) ?secondInterval.To:firstInterval.To;

            DateTimeInterval intersectionResult = new DateTimeInterval();
            intersectionResult.From = intersectFrom;
            intersectionResult.To = intersectTo;
            return intersectionResult;

        }
        // Handles identical intervals, which the strict checks above miss; equality is compared to
        // the minute, so seconds are ignored.
        if (datesEqualFull(firstInterval.To, secondInterval.To)
                && datesEqualFull(firstInterval.From, secondInterval.From)
                ) {
            Date intersectFrom = firstInterval.From.before(secondInterval.From) ?secondInterval.From:firstInterval.From;
            Date intersectTo = firstInterval.To.after(secondInterval.To) ?secondInterval.To:firstInterval.To;

            DateTimeInterval intersectionResult = new DateTimeInterval();
            intersectionResult.From = intersectFrom;
            intersectionResult.To = intersectTo;
            return intersectionResult;
        }
        return emptyInterval();
    }


    /**
     * True when the two dates fall on different calendar days in the device zone; time of day is
     * ignored.
     */
    public static boolean datesNotEqual(Date date1, Date date2) {
        @SuppressWarnings("deprecation")
        int year1 = date1.getYear();
        @SuppressWarnings("deprecation")
        int year2 = date2.getYear();
        if (year1 != year2) {
            return true;
        }
        @SuppressWarnings("deprecation")
        int month1 = date1.getMonth();
        @SuppressWarnings("deprecation")
        int month2 = date2.getMonth();
        if (month1 != month2) {
            return true;
        }
        @SuppressWarnings("deprecation")
        int day1 = date1.getDate();
        @SuppressWarnings("deprecation")
        int day2 = date2.getDate();

        return day1 != day2;
    }

    /**
     * Compares year, month, day, hour and minute in the device zone; seconds and milliseconds are
     * ignored, so 10:15:01 and 10:15:59 on the same day are equal.
     */
    public static boolean datesEqualFull(Date date1, Date date2) {
        @SuppressWarnings("deprecation")
        int year1 = date1.getYear();
        @SuppressWarnings("deprecation")
        int year2 = date2.getYear();
        if (year1 != year2) {
            return false;
        }
        @SuppressWarnings("deprecation")
        int month1 = date1.getMonth();
        @SuppressWarnings("deprecation")
        int month2 = date2.getMonth();
        if (month1 != month2) {
            return false;
        }
        @SuppressWarnings("deprecation")
        int day1 = date1.getDate();
        @SuppressWarnings("deprecation")
        int day2 = date2.getDate();

        if (day1 != day2) {
            return false;
        }
        int hour1 = date1.getHours();
        int hour2 = date2.getHours();
        if (hour1 != hour2) {
            return false;
        }
        int min1 = date1.getMinutes();
        int min2 = date2.getMinutes();
        if (min1 != min2) {
            return false;
        }

        return true;
    }

    /**
     * Formats the current moment with the pattern and parses it back, which drops every field the
     * pattern lacks. With "dd/MM/yyyy" the result is local midnight today. A pattern that cannot
     * round-trip throws ParseException.
     */
    public static Date getTodayDateWithoutTime(String sdfString) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(sdfString, Locale.US);
        Date currentDate = new Date();
        String todayDateString = format.format(currentDate);
        Date todayDate = format.parse(todayDateString);
        return todayDate;
    }

    /**
     * Adds one calendar day in the default zone and keeps the wall-clock time, so across a
     * daylight saving change the gap can be 23 or 25 hours.
     */
    public static Date addOneDayToDate(Date prevDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(prevDate);
        cal.add(Calendar.DATE, 1);
        return cal.getTime();
    }

    /**
     * The "H:mm" pattern has no leading zero on the hour: 7:05 in the morning prints as "7:05",
     * and 19:05 as "19:05".
     */
    public static String getDateWithTimeOnly(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.US);
        String res = sdf.format(date);
        return res;
    }

    public static String getDateWithDateOnly(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String res = sdf.format(date);
        return res;
    }

    /**
     * The "no interval" value: callers detect it by checking From or To for null.
     */
    public static DateTimeInterval emptyInterval(){
        DateTimeInterval res = new DateTimeInterval();
        res.From = null;
        res.To = null;
        return res;
    }



}
