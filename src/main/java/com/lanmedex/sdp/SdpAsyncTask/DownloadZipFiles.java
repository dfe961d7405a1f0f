/*
 * Runs one data sync for the user in syncUserObject, in a fixed order. execute first checks free
 * storage and server reachability, then uploads pending sync logs, location history and user job
 * data. It then downloads the remote date.txt manifest into a temp folder and compares its Files
 * entries (path and date) with the local copy in the input folder. Changed or new zips are
 * downloaded one after another, then extracted one after another, each step started from the
 * previous step's callback; indexesDownloadZips and the two index cursors carry the position
 * between callbacks. After the last extraction the manifest is copied into input and the CMS
 * customer zip is refreshed if its interval has passed; every failure path goes through
 * abortDownloadingZipFiles.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.lanmedex.sdp.Downloader.HttpDownloadUtility;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.MultipartService.MultipartUtility;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.interfaces.OnDownloadComplete;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;
import com.lanmedex.sdp.util.UnCompressFile;
import com.lanmedex.sdp.util.ZipHandler;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Call setSyncUserObject and setEndDownloadZipFiles before execute: the uploads read the user
 * object, and the success branches call the listener without a null check.
 */
public class DownloadZipFiles {
    public boolean autoUpdate = false;
    /**
     * Set to true as soon as at least one zip is queued, before any download finishes; it is not
     * reset on failure.
     */
    public boolean isZipsFilesUpdated=false;
    Context mContext;
    private JSONArray fileTempJsonArray;
    private EndDownloadZipFiles endDownloadZipFiles;
    private String remoteServerUrl;
    /**
     * Static, so every instance shares one flag. It is checked after the manifest download, after
     * each zip download and after the CMS download; a true value ends the run through
     * abortDownloadingZipFiles with an empty dialog message, or, for the CMS zip, skips
     * extraction.
     */
    public static boolean isDownloadingCanceled=false;
    /**
     * isError and exceptionInstance are written only by doInBackground's catch and read by
     * onPostExecute to pick the failure branch.
     */
    private boolean isError;
    private String exceptionMessage = "";
    private Throwable exceptionInstance;
    /**
     * Holds positions in fileTempJsonArray, in manifest order. The download phase and the
     * extraction phase both walk this same list, so both handle the zips in the same order.
     */
    private ArrayList<Integer> indexesDownloadZips = new ArrayList<>();
    /**
     * Cursors into indexesDownloadZips for the current download and the current extraction; each
     * is advanced in its completion callback before the next step is chosen.
     */
    private int currentIndexDownload = 0;
    private int currentIndexUnCompress = 0;
    private String TAG = "DOWNLOAD_ZIP_FILES";
    private boolean isUserInitiated = false;
    /**
     * Manifest path, full server URL and dialog text of the zip being downloaded; onPostExecute
     * clears them before it builds the queue.
     */
    private String zipName = "", zipUrl = "", zipProgressMessage = "";
    private JSONObject syncUserObject;

    /**
     * remoteServerUrl is the location of the manifest itself. isUserInitiated only decides whether
     * a manifest timeout gets a dialog message.
     */
    public DownloadZipFiles(Context mContext, String remoteServerUrl, boolean isUserInitiated) {
        this.mContext = mContext;
        this.remoteServerUrl = remoteServerUrl;
        this.isUserInitiated = isUserInitiated;
    }

    public void setSyncUserObject(JSONObject syncUserObject){
        this.syncUserObject = syncUserObject;
    }

    public void setEndDownloadZipFiles(EndDownloadZipFiles endDownloadZipFiles) {
        this.endDownloadZipFiles = endDownloadZipFiles;
    }

    /**
     * The low-storage check runs before any dialog is shown, so that abort shows only the error.
     * Every later step runs on the calling thread, and uploadSyncLogs alone can block for up to 5
     * s while it waits for the server.
     */
    public void execute() {
        if (StorageUtil.isSpaceLessThan50MB()) {
            abortDownloadingZipFiles(mContext.getString(R.string.low_storage), "");
        } else {
            onPreExecute();
            String userId = Common.getString(syncUserObject, "UserID");
            if(!Common.isServerAccessible(mContext)) {
                abortDownloadingZipFiles(mContext.getString(R.string.unable_to_conect_server), "");
                return;
            }
            // The manifest download starts whatever this returns; the result only decides whether
            // the sync-log state below is refreshed.
            String syncResponse = uploadSyncLogs();
            Log.d(TAG, "execute: "+syncResponse);
            // An empty response means there was nothing to upload, and "true" means the upload
            // worked; "error" skips the refresh. An empty userId also skips it.
            if (!userId.isEmpty() && (syncResponse.equals("") || syncResponse.contains("true"))) {
                SyncLogsHandler.setSyncLogsUploaded(new SharedPreferenceHandler(mContext).getSyncLogsUploaded(userId));
                SyncLogsHandler.setInitialData(userId);
            }
            // These two uploads run before the manifest download and do not affect it;
            // uploadLocationData only queues its request, so it can finish after the sync has
            // moved on.
            uploadLocationData();
            uploadUserJobsInCaseOfError();
            doInBackground();
        }
    }

    /**
     * Shows the non-result info dialog while the manifest is checked; the step key and label are
     * passed through unchanged to the receiver.
     */
    protected void onPreExecute() {
        BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.checking_for_data_updates_Please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), "", false, "checking_updates", "01/15");
    }

    /**
     * Downloads the manifest into temp/date.txt with 30 s connect and read timeouts. Any Throwable
     * is stored rather than thrown, and the finally block always calls onPostExecute, so the next
     * step is chosen there on success and on failure alike.
     */
    protected void doInBackground() {
        InputStream input = null;
        OutputStream output = null;
        try {
            SyncLogsHandler.writeSyncLogsToFile("Action: Downloading Date.txt\n");
            SyncLogsHandler.writeSyncLogsToFile("Downloading Date.txt from: "+remoteServerUrl+"\n\n");
            URL url = new URL(remoteServerUrl);
            URLConnection conection = url.openConnection();
            conection.setConnectTimeout(30000);
            conection.setReadTimeout(30000);
            conection.connect();

            conection.getContentLength();
            // Data is read through the same connection, so the 30 s timeouts set above apply to
            // the read as well.
            input = new BufferedInputStream(conection.getInputStream(), 8192);
            // The folder is created under SD_CARD_PATH, but the file is written under
            // SD_CARD_TEMP_PATH, so both paths must name the same folder.
            File file = new File(SdCardFilePaths.SD_CARD_PATH + "temp");
            if (!file.exists()) {
                try {
                    SyncLogsHandler.writeSyncLogsToFile("Action: Creating temp folder\n");
                    SyncLogsHandler.writeSyncLogsToFile("Creating temp folder at: "+SdCardFilePaths.SD_CARD_PATH + "temp"+"\n\n");
                    // If the first mkdir fails, whatever is at the path is deleted recursively and
                    // mkdir is tried again; if that fails too, mkdirs also creates missing
                    // parents. A failure here is only logged, so the FileOutputStream below is
                    // what finally fails.
                    if (!file.mkdir())
                        FileUtil.deleteRecursive(file);
                    if (file.mkdir()) {
                        Log.d("Downloading zip", "Temp folder created");

                    } else {
                        file.mkdirs();

                    }
                } catch (Exception e) {
                    SyncLogsHandler.writeSyncLogsToFile("Creating temp folder Error Occurred: "+ExceptionHandler.getExceptionString(e)+"\n\n");
                }
            }
            Thread.sleep(10);
            output = new FileOutputStream(SdCardFilePaths.SD_CARD_TEMP_PATH + "date.txt");
            byte data[] = new byte[1024];
            int count;
            SyncLogsHandler.writeSyncLogsToFile("Action: Writing data to date.txt\n");
            SyncLogsHandler.writeSyncLogsToFile("Writing data to: "+SdCardFilePaths.SD_CARD_TEMP_PATH + "date.txt"+"\n\n");
            // Copies the body in chunks of up to 1024 bytes until read returns -1; the file is
            // replaced, not appended to.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            // Streams are closed here on success and again in finally; a second close on these
            // stream types has no further effect.
            output.flush();
            output.close();
            input.close();

        } catch (final Throwable e) {
            // Catching Throwable also records Errors. The stored message puts the localized retry
            // text in front of the exception text for the log broadcast.
            exceptionInstance = e;
            isError = true;
            Log.d(TAG + "_INSIDE", "doInBackground: " + e.getMessage());
            SyncLogsHandler.writeSyncLogsToFile("Downloading date.txt ERROR: "+ExceptionHandler.getExceptionString(e)+"\n");
            exceptionMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e);
        } finally {
            closeQuietly(output);
            closeQuietly(input);
            onPostExecute();
        }
    }

    /**
     * Ignores null and swallows IOException, so cleanup in finally can neither hide the earlier
     * outcome nor stop onPostExecute from running.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Checks are made in this order: cancellation, then a download error, then the manifest
     * contents. The manifest is expected to be an array whose first object has a Files array of
     * objects with "path" and "date". Any Throwable thrown while these are parsed, such as a
     * missing key or a wrong type, falls to the catch at the end and aborts with the generic
     * message.
     */
    protected void onPostExecute() {
        try {
            if (!isDownloadingCanceled) {
                if (!isError) {
                    Log.i("DownloadFile", "onPostExecute");
                    SyncLogsHandler.writeSyncLogsToFile("Action: Reading temp date.txt file\n");
                    SyncLogsHandler.writeSyncLogsToFile("Reading temp date.txt file from: "+SdCardFilePaths.SD_CARD_TEMP_PATH + "date.txt"+"\n\n");

                    JSONArray temp1 = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_TEMP_PATH, "date.txt");
                    if (temp1.length() > 0) {
                        SyncLogsHandler.writeSyncLogsToFile("Reading temp date.txt: Data found");
                        // The cast throws ClassCastException if Files is not an array, which goes
                        // to the outer catch and aborts.
                        this.fileTempJsonArray = (JSONArray) (temp1.getJSONObject(0)).get("Files");
                        SyncLogsHandler.writeSyncLogsToFile("Action: Checking if input folder exists\n");
                        SyncLogsHandler.writeSyncLogsToFile("Checking if input folder exists at: "+SdCardFilePaths.SD_CARD_PATH
                                + "input"+"\n\n");
                        final File file = new File(SdCardFilePaths.SD_CARD_PATH
                                + "input");
                        // The input folder is created here so that the extraction phase and the
                        // manifest copy have a destination; a failure is only logged.
                        if (!file.exists()) {
                            try {
                                if (file.mkdir())
                                    ;
                                else
                                    file.mkdirs();
                                SyncLogsHandler.writeSyncLogsToFile("Created folder at: "+SdCardFilePaths.SD_CARD_PATH
                                        + "input"+"\n\n");
                            } catch (Exception e) {
                                Log.e("EXCEPTION", e.getMessage());
                                SyncLogsHandler.writeSyncLogsToFile("Error occurred while creating input folder"+"\n\n");
                            }
                        }
                        Thread.sleep(10);

                        // The local date.txt is the manifest saved by the last run that extracted
                        // everything. When it is missing, this is treated as a first sync and
                        // every remote entry is queued.
                        File monitor = new File(SdCardFilePaths.FOLDER_PATH_INPUT
                                + "date.txt");
                        zipName = "";
                        zipUrl = "";
                        zipProgressMessage = "";
                        SyncLogsHandler.writeSyncLogsToFile("Action: Checking if date file exists\n");
                        SyncLogsHandler.writeSyncLogsToFile("Checking if date file exists at: "+SdCardFilePaths.FOLDER_PATH_INPUT
                                + "date.txt"+"\n\n");
                        if (monitor.exists()) {
                            SyncLogsHandler.writeSyncLogsToFile("Action: Reading date.txt\n");
                            SyncLogsHandler.writeSyncLogsToFile("Action: Reading date.txt from: "+SdCardFilePaths.FOLDER_PATH_INPUT
                                    + "date.txt"+"\n\n");
                            final JSONArray localArray = FileUtil.readJsonFile(SdCardFilePaths.FOLDER_PATH_INPUT, "date.txt");
                            // When the local manifest parses to an empty array, nothing is queued,
                            // and the branch below reports that no download is needed.
                            if (localArray.length() > 0) {
                                SyncLogsHandler.writeSyncLogsToFile("Action: Comparing temp date.txt with existing date.txt\n");
                                SyncLogsHandler.writeSyncLogsToFile("Comparing temp date.txt \nFROM: "+SdCardFilePaths.SD_CARD_TEMP_PATH + "date.txt"+
                                        "\nTO existing date.txt FROM: "+SdCardFilePaths.FOLDER_PATH_INPUT
                                        + "date.txt"+"\n\n");
                                // Example: remote [{a.zip,d1},{b.zip,d2}] against local
                                // [{A.ZIP,d1}]. For m=0 the path matches case-insensitively and
                                // the dates are equal, so it is not queued; for m=1 no path
                                // matches, so 1 is queued, giving [1]. The break and the
                                // known-path flag mean each m is added at most once.
                                JSONArray localTfiles = (JSONArray) (localArray.getJSONObject(0)).get("Files");
                                // Queue every zip whose date changed or whose path is not known locally
                                for (int m = 0; m < fileTempJsonArray.length(); m++) {
                                    boolean isPathKnownLocally = false;
                                    for (int k = 0; k < localTfiles.length(); k++) {
                                        if (fileTempJsonArray.getJSONObject(m).getString("path").equalsIgnoreCase(localTfiles.getJSONObject(k).getString("path"))) {
                                            isPathKnownLocally = true;
                                        }
                                        if (fileTempJsonArray.getJSONObject(m).getString("path").equalsIgnoreCase(localTfiles.getJSONObject(k).getString("path")) && !fileTempJsonArray.getJSONObject(m).getString("date").equalsIgnoreCase(localTfiles.getJSONObject(k).getString("date"))) {
                                            indexesDownloadZips.add(m);
                                            break;
                                        }
                                    }
                                    if (!isPathKnownLocally) {
                                        indexesDownloadZips.add(m);
                                    }
                                }
                            }
                            SyncLogsHandler.writeSyncLogsToFile("Action: Checking from zips to download\n");
                            if (indexesDownloadZips.size() > 0) {
                                SyncLogsHandler.writeSyncLogsToFile("Zips needed to download: "+indexesDownloadZips.size()+"\n\n");

                                // Only the first download starts here; each next one is started
                                // from downloadZipFunction's completion callback. The file name is
                                // the text after the last '/', and with no '/' lastIndexOf gives
                                // -1, so the whole path is used.
                                currentIndexDownload = 0;
                                isZipsFilesUpdated=true;
                                zipName = fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexDownload)).getString("path");
                                zipUrl = DefaultValues.SERVER_PATH_FOLDER + zipName;
                                zipProgressMessage = getZipProgressMessage(zipName);
                                // The total and current values let the receiver show progress as
                                // queued count and index, starting at 0.
                                BroadcastUtils.sendShowProgressDialogBroadcast(mContext, zipProgressMessage, indexesDownloadZips.size(), currentIndexDownload, false, "updating_app_data", "02/15");
                                downloadZipFunction(zipUrl, SdCardFilePaths.SD_CARD_TEMP_PATH, SdCardFilePaths.FOLDER_PATH_INPUT, zipName.substring(zipName.lastIndexOf('/')+ 1));
                            } else {
                                // Nothing changed: the CMS zip check still runs, and only then is
                                // the listener told, with true.
                                SyncLogsHandler.writeSyncLogsToFile("No zip needed to download "+"\n");
                                downloadCmsCustomers();
                                endDownloadZipFiles.endDownloadZipFiles(true);
                            }

                        } else {
                            // For example, a remote manifest with three entries gives the queue
                            // [0, 1, 2].
                            SyncLogsHandler.writeSyncLogsToFile("local file does not exist: DOWNLOADING ALL DATA FOLDERS"+"\n");

                            for (int m = 0; m < fileTempJsonArray.length(); m++) {
                                indexesDownloadZips.add(m);
                            }

                            if (indexesDownloadZips.size() > 0) {
                                currentIndexDownload = 0;
                                isZipsFilesUpdated=true;
                                zipName = fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexDownload)).getString("path");
                                zipUrl = DefaultValues.SERVER_PATH_FOLDER + zipName;
                                zipProgressMessage = getZipProgressMessage(zipName);
                                BroadcastUtils.sendShowProgressDialogBroadcast(mContext, zipProgressMessage, indexesDownloadZips.size(), currentIndexDownload, false, "updating_app_data", "02/15");
                                downloadZipFunction(zipUrl, SdCardFilePaths.SD_CARD_TEMP_PATH, SdCardFilePaths.FOLDER_PATH_INPUT, zipName.substring(zipName.lastIndexOf('/')+ 1));
                            } else {
                                // An empty remote Files list leaves nothing to download; the
                                // listener gets false.
                                downloadCmsCustomers();
                                endDownloadZipFiles.endDownloadZipFiles(false);
                            }
                        }

                    } else {
                        // A manifest that parses to an empty array is treated as a server fault;
                        // the URL goes only into the log text, not into the dialog.
                        abortDownloadingZipFiles(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor), remoteServerUrl + " returned the file with DateJsonArray of length zero");
                    }

                } else {
                    // A dialog message is set only for a user-initiated run that failed with
                    // SocketTimeoutException. Every other exception, including connect and
                    // unknown-host failures, leaves the message empty, so abortDownloadingZipFiles
                    // shows no error dialog and only logs.
                    Log.d(TAG + "_INSIDE", "onPostExecute: " + exceptionMessage);
                    String message = "";
                    if (isUserInitiated) {
                        if (exceptionInstance != null && (exceptionInstance instanceof ConnectException || exceptionInstance instanceof UnknownHostException)) {
                            // connection failures show no dialog message
                        } else if (exceptionInstance != null && exceptionInstance instanceof SocketTimeoutException) {
                            message = mContext.getString(R.string.timeout_exception_message);
                        }
                        SyncLogsHandler.writeSyncLogsToFile("Downloading date.txt ERROR OCCURRED: "+ExceptionHandler.getExceptionString(exceptionInstance)+"\n\n");
                    }
                    abortDownloadingZipFiles(message, exceptionMessage);
                    // Runs after the abort broadcasts; it changes the temp folder only when no
                    // network is connected.
                    checkInternetConnectivity();
                }
            } else {
                // Cancellation sends an empty dialog message, so the user sees no error dialog,
                // only the dismiss and completion broadcasts.
                Log.d(TAG, "downloadzipfile: Canceled Downloading");
                abortDownloadingZipFiles("", "user canceled downloading");
            }

        } catch (final Throwable e) {
            // Failures in the comparison and the queue setup also end the run, with the exception
            // text in both the dialog and the log.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:312 : "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            abortDownloadingZipFiles(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
        }
    }

    /**
     * Every failed or canceled path ends here. It clears the pref_is_syncing flag, dismisses the
     * progress dialog and shows an error dialog only for a non-empty message. The finally block
     * always sends the sync-completed and log-error broadcasts, so receivers learn that the run
     * ended even when the steps above throw; a null message would throw at the comparison, reach
     * the catch, and still get there.
     */
    private void abortDownloadingZipFiles(String message, String logMessage) {
        try {
            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
            SyncLogsHandler.writeSyncLogsToFile("Downloading date.txt: Error Occurred "+message+"\n"+logMessage +"\n\n");
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            if (!message.equalsIgnoreCase("")) {
                BroadcastUtils.sendShowCustomDialogBroadcast(mContext, mContext.getString(R.string.error), message);
            }
        }catch(final Throwable e){
            SyncLogsHandler.writeSyncLogsToFile("Downloading date.txt: Error Occurred "+ExceptionHandler.getExceptionString(e)+"\n\n");
            BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
            e.printStackTrace();
        }finally{
            BroadcastUtils.sendSyncCompletedBroadcast(mContext);
            BroadcastUtils.sendLogErrorBroadcast(mContext, logMessage);
        }
    }

    /**
     * Example: "data/Forms.v2.zip" becomes "Forms.v2.zip", then "Forms", then "forms". A name such
     * as "..." splits into an empty array, so index 0 throws and the catch falls back to the full
     * file name.
     */
    private String getZipProgressMessage(String url) {
        String zipFileName;
        try {
            zipFileName = url.substring(url.lastIndexOf('/') + 1);
            String onlyName = zipFileName.split("\\.")[0];
            zipFileName = onlyName.toLowerCase();
        } catch (final Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:513 : "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            zipFileName = url.substring(url.lastIndexOf('/') + 1);
        }
        return mContext.getString(R.string.updating) + ' ' + zipFileName + "<br/>" + mContext.getString(R.string.this_might_take_a_while_Please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process);

    }

    /**
     * Checks that the name stays inside the temp folder, then downloads with a 180000 timeout
     * value. The completion callback advances currentIndexDownload and either starts the next
     * download or, after the last one, begins extraction at index 0. Download errors reported
     * through ErrorListener go straight to abortDownloadingZipFiles.
     */
    private void downloadZipFunction(final String url, final String tempFolderPathName, final String inputFolderPathName, final String zipFileName) {
        SyncLogsHandler.writeSyncLogsToFile("Action: downloading zip"+"\n");
        SyncLogsHandler.writeSyncLogsToFile("Downloading zip "+zipFileName+"\nFROM: "+url+"\nTO "+tempFolderPathName+"\n\n");
        try {
            resolveInside(tempFolderPathName, zipFileName);
            HttpDownloadUtility downloadUtility = new HttpDownloadUtility(mContext);
            downloadUtility.downloadFile(url, tempFolderPathName, zipFileName, 180000, new OnDownloadComplete() {
                @Override
                public void onDownloadComplete() {
                    SyncLogsHandler.writeSyncLogsToFile("Downloading zip COMPLETED: "+zipFileName+"\n");

                    try {
                        // Incremented before the bounds check. With three queued zips, the first
                        // completion gives 1 and the next download starts; the third gives 3,
                        // which is not less than 3, so the extraction branch runs.
                        currentIndexDownload++;
                        if (indexesDownloadZips.size() > 0 && currentIndexDownload < indexesDownloadZips.size() && fileTempJsonArray.length() > 0) {
                            if (!isDownloadingCanceled) {
                                Log.d(TAG, "onDownloadComplete: not canceled 1");
                                DownloadZipFiles.this.zipName = fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexDownload)).getString("path");
                                DownloadZipFiles.this.zipUrl = DefaultValues.SERVER_PATH_FOLDER + DownloadZipFiles.this.zipName;
                                DownloadZipFiles.this.zipProgressMessage = getZipProgressMessage(DownloadZipFiles.this.zipName);
                                // Progress is sent as total = queue size and current = downloads
                                // completed so far.
                                BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", DownloadZipFiles.this.zipProgressMessage, indexesDownloadZips.size(), currentIndexDownload, false, "updating_app_data", "02/15");
                                downloadZipFunction(DownloadZipFiles.this.zipUrl, SdCardFilePaths.SD_CARD_TEMP_PATH, SdCardFilePaths.FOLDER_PATH_INPUT, DownloadZipFiles.this.zipName.substring(DownloadZipFiles.this.zipName.lastIndexOf('/')+ 1));
                            } else {
                                Log.d(TAG, "onDownloadComplete: downloading canceled 1");
                                abortDownloadingZipFiles("", "user canceled downloading");
                            }

                        } else {
                            if (!isDownloadingCanceled) {
                                Log.d(TAG, "onDownloadComplete: not canceled 2");
                                currentIndexUnCompress = 0;
                                // The progress counter starts again from 0 for the extraction
                                // phase under a different step key.
                                BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", mContext.getString(R.string.updating_application_Please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), indexesDownloadZips.size(), currentIndexUnCompress, "updating_applicatoin", "03/15");
                                String fileTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH;
                                String fileOutputPath = SdCardFilePaths.FOLDER_PATH_INPUT;
                                String zipName = fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexUnCompress)).getString("path").substring(fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexUnCompress)).getString("path").lastIndexOf('/') + 1);
                                // The folder name is the text before the first '.', so
                                // "forms.v2.zip" gives "forms". A name without '.' makes
                                // substring(0, -1) throw, which the catch below turns into an
                                // abort.
                                String folderName = zipName.substring(0, zipName.indexOf('.'));
                                // The old extracted folder is removed before extraction so that
                                // files dropped from the new zip do not remain; resolveInside
                                // keeps the delete inside the input folder.
                                File folderToDelete = resolveInside(SdCardFilePaths.FOLDER_PATH_INPUT, folderName);
                                FileUtil.deleteRecursive(folderToDelete);
                                unCompressZipFile(fileTempPath, fileOutputPath, zipName);
                            } else {
                                Log.d(TAG, "onDownloadComplete: downloading canceled 2");
                                abortDownloadingZipFiles("", "user canceled downloading");
                            }

                        }
                    } catch (final Throwable e) {
                        // Any failure while the next step is chosen, such as a bad path, a
                        // resolveInside rejection or a JSON error, ends the run with the generic
                        // message.
                        SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:377 : "+ExceptionHandler.getExceptionString(e));
                        e.printStackTrace();
                        abortDownloadingZipFiles(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccurred(String generalMessage, String errorMessage) {
                    abortDownloadingZipFiles(generalMessage, errorMessage);
                }
            });
        } catch (final SocketTimeoutException e) {
            // These catches handle only what is thrown synchronously by resolveInside or
            // downloadFile. Timeout and network failures get their own localized texts, and
            // anything else, including resolveInside's "Invalid zip name" IOException, gets the
            // generic one.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:390 : "+ExceptionHandler.getExceptionString(e));
            Log.e("Exception", e.toString());
            abortDownloadingZipFiles(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (final UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:394 : "+ExceptionHandler.getExceptionString(e));
            abortDownloadingZipFiles(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
        } catch (final ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:397 : "+ExceptionHandler.getExceptionString(e));
            abortDownloadingZipFiles(mContext.getString(R.string.network_connection_failed), ExceptionHandler.getExceptionString(e));
        } catch (final Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:400 : "+ExceptionHandler.getExceptionString(e));
            Log.e("Exception", e.toString());
            abortDownloadingZipFiles(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
        }

    }

    /**
     * The name is appended directly to baseFolder, so baseFolder must end with a separator. Both
     * paths are made canonical, and the target must lie strictly below the base. Example: base
     * "/sd/temp/" with "../x.zip" resolves to "/sd/x.zip", which lacks the "/sd/temp/" prefix and
     * throws; "." resolves to the base itself and is rejected too.
     */
    private static File resolveInside(String baseFolder, String name) throws IOException {
        File base = new File(baseFolder).getCanonicalFile();
        File target = new File(baseFolder + name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid zip name: " + name);
        }
        return target;
    }

    /**
     * Extracts temp/zipFileName into the input folder. On success it moves to the next queued zip
     * and repeats the same delete-then-extract step, so extractions run one at a time in queue
     * order.
     */
    private void unCompressZipFile(final String fileTempPath, final String fileOutputPath, final String zipFileName) {
        UnCompressFile unCompressFile = new UnCompressFile();
        SyncLogsHandler.writeSyncLogsToFile("Action: Extracting zip file"+"\n");
        SyncLogsHandler.writeSyncLogsToFile("Extracting zip "+zipFileName+" \nFROM: "+fileTempPath+" \nTO "+fileOutputPath+"\n\n");
        unCompressFile.unCompressFile(fileTempPath + zipFileName, fileOutputPath,
                new UnCompressFile.OnFileUnCompressed() {
                    @Override
                    public void onSuccessfullyUnCompressed() {
                        try {
                            Log.e("zip", "Successfully Compress");
                            SyncLogsHandler.writeSyncLogsToFile("Action: Extraction Successful"+"\n");
                            SyncLogsHandler.writeSyncLogsToFile("Extraction Successful "+zipFileName+"\n\n");
                            // With three queued zips, successes give 1, 2, then 3; only at 3 does
                            // the final branch run.
                            currentIndexUnCompress++;
                            if (indexesDownloadZips.size() > 0 && currentIndexUnCompress < indexesDownloadZips.size() && fileTempJsonArray.length() > 0) {
                                BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", mContext.getString(R.string.updating_application_Please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), indexesDownloadZips.size(), currentIndexUnCompress, "updating_applicatoin", "03/15");
                                String fileTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH;
                                String fileOutputPath = SdCardFilePaths.FOLDER_PATH_INPUT;
                                String zipName = fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexUnCompress)).getString("path").substring(fileTempJsonArray.getJSONObject(indexesDownloadZips.get(currentIndexUnCompress)).getString("path").lastIndexOf('/') + 1);
                                String folderName = zipName.substring(0, zipName.indexOf('.'));
                                File folderToDelete = resolveInside(SdCardFilePaths.FOLDER_PATH_INPUT, folderName);
                                FileUtil.deleteRecursive(folderToDelete);
                                unCompressZipFile(fileTempPath, fileOutputPath, zipName);
                            } else {
                                BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", mContext.getString(R.string.updating_application_Please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), indexesDownloadZips.size(), currentIndexUnCompress, "updating_applicatoin", "03/15");
                                // The new manifest is copied only after every extraction has
                                // succeeded, and before temp, which holds it, is deleted. A run
                                // that fails earlier keeps the old local manifest, so the same
                                // zips are queued again next time.
                                FileUtil.copyFile(SdCardFilePaths.SD_CARD_TEMP_PATH + "date.txt", SdCardFilePaths.FOLDER_PATH_INPUT + "date.txt");
                                FileUtil.deleteRecursive(new File(
                                        SdCardFilePaths.SD_CARD_PATH
                                                + "temp"));
                                downloadCmsCustomers();
                                // The listener is called with true only after the manifest copy,
                                // the temp cleanup and the CMS step have returned.
                                endDownloadZipFiles.endDownloadZipFiles(true);

                            }
                        } catch (final Throwable e) {
                            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:442 : "+ExceptionHandler.getExceptionString(e));
                            e.printStackTrace();
                            abortDownloadingZipFiles(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(e), ExceptionHandler.getExceptionString(e));
                        }
                    }

                    @Override
                    public void onErrorInUnCompressingFile(Throwable throwable) {
                        // An extraction failure ends the run without copying the manifest, so this
                        // zip and any later ones are queued again on the next sync.
                        SyncLogsHandler.writeSyncLogsToFile("Downloading date.txt ENDED: UNCOMPRESS DATA FOLDER: ERROR OCCURRED: "+throwable.getLocalizedMessage()+"\n");
                        abortDownloadingZipFiles(mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor) + ExceptionHandler.getExceptionString(throwable), ExceptionHandler.getExceptionString(throwable));
                    }
                });
    }

    /**
     * Called only after a failed manifest download. With no network, it dismisses the dialog and
     * replaces the temp folder with an empty one so the next run starts clean; errors are only
     * logged.
     */
    void checkInternetConnectivity() {
        if (!Common.isNetworkConnected(mContext)) {
            try {
                BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
                Log.e("EXCEPTION", "NETWORK ISSUE");
                FileUtil.renameDeleteFile(new File(SdCardFilePaths.SD_CARD_PATH + "temp"));
                File file = new File(SdCardFilePaths.SD_CARD_PATH + "temp");
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:474 : "+ExceptionHandler.getExceptionString(e));
                Log.e("EXCEPTION", e.getMessage());
            }
        }
    }

    /**
     * Returns "" when there is nothing to upload, "true" on success and "error" otherwise.
     */
    private String uploadSyncLogs() {
        // A missing or empty SyncLog.txt, or an empty userID, falls through to the final return
        // "". Otherwise the JSON body is posted to AddLogToFile through a Volley RequestFuture,
        // and future.get blocks for at most 5 seconds.
        String userID = Common.getString(syncUserObject, "UserID");
        ProgressDialog progressDialog = null;
        try {
            if (new File(SdCardFilePaths
                    .getFolderPathOutput(userID)
                    + "SyncLog.txt").exists() && !userID.isEmpty()) {
                String textData = FileUtil.readDataFromFile(SdCardFilePaths.getFolderPathOutput(userID), "SyncLog.txt");
                if (textData.length() != 0) {
                    JSONObject param = new JSONObject();
                    param.put("userId", userID);
                    param.put("messageBody", textData);
                    param.put("version", "17.0.0");
                    param.put("versionCode", 333);
                    param.put("deviceInfo", "");
                    param.put("directoryName", "");
                    Log.d(TAG, "uploadSyncLogs: "+param.getString("messageBody"));
                    progressDialog = Common.getInstanceProgressDialog(mContext, mContext.getString(R.string.please_wait),0);
                    if(progressDialog != null){
                        progressDialog.show();
                    }
                    final RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                            DefaultValues.WEB_SERVICE_PATH + "AddLogToFile",
                            param, future, future);
                    RequestQueue requestQueue = Common.getRequestQueue(mContext);
                    requestQueue.add(objectRequest);
                    // A timeout or request error surfaces here as an exception, which the catch
                    // turns into "error"; the log file is then kept for the next attempt.
                    JSONObject response = future.get(5, TimeUnit.SECONDS);
                    Log.d(TAG, "uploadSyncLogs: "+ response.toString());
                    String code = Common.getString(response, "Status");
                    // Only Status "1" deletes SyncLog.txt and records the upload for this user in
                    // preferences; any other status keeps the file.
                    if (code.equals("1")) {
                        FileUtil.deleteRecursive(new File(SdCardFilePaths
                                .getFolderPathOutput(userID)
                                + "SyncLog.txt"));
                        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(mContext);
                        sharedPreferenceHandler.setSyncLogsUploaded(userID,true);
                        textData = "true";
                    } else{
                        textData = "error";
                    }
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    return textData;
                }
            }
        } catch (final Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:571 : "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            return "error";
        } finally {
            // The finally block dismisses the dialog on every path, including the early returns
            // and exceptions.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        return "";
    }

    private void downloadInductionFiles(){
        // Saves the response to Data/InductionData.txt only when it is non-null and non-empty.
        // Request or write failures are logged and swallowed, so an earlier copy of the file is
        // left as it was.
        NetworkRequest request = new NetworkRequest(DefaultValues.URL_GET_INDUCTION_DATA);
        try {
            String response = request.execute();
            if (response != null && !response.equalsIgnoreCase("")) {
                Log.d(TAG, "downloadInductionFiles: response: "+response);
                FileUtil.writeJsonFile(response, SdCardFilePaths.FOLDER_PATH_INPUT + "Data/InductionData.txt");
            }
        } catch (Exception e){
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:589 : "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }

    /**
     * Runs the CMS zip download only when needsSyncing says the stored data is missing or out of
     * date.
     */
    private void downloadCmsCustomers(){
        if (needsSyncing()) {
            downloadCmsCustomersZip();
        }
    }

    /**
     * Returns true when no download date is stored, when the CMS folder is missing, or when the
     * last date plus the interval is already in the past. The interval is 24 hours unless
     * CMSDataSyncConfig.json sets CMSDataSyncIntervalHours; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    private boolean needsSyncing() {
        boolean result = true;

        SharedPreferenceHandler sharedPreferenceHandler;
        String date;

        sharedPreferenceHandler = new SharedPreferenceHandler(mContext);
        date =  sharedPreferenceHandler.getCMSDateDownloaded();

        if (date.isEmpty()) return true;

        File cmsCustomersFolder = new File(SdCardFilePaths.FOLDER_PATH_CMS_DATA);
        if (!cmsCustomersFolder.exists()) return true;

        int intervalHours = 24;
        File cmsSyncConfigFile = new File(SdCardFilePaths.FOLDER_PATH_SCRIPTS+"CMSDataSyncConfig.json");
        if (cmsSyncConfigFile.exists()) {
            JSONArray jsonArray = FileUtil.readJsonFile(
                    SdCardFilePaths.FOLDER_PATH_SCRIPTS, "CMSDataSyncConfig.json");

            if (jsonArray.length() > 0) {
                JSONObject cmsDataSyncConfig = Common.getJsonObjectFromArray(jsonArray, 0);
                String intervalHoursStr = Common.getString(cmsDataSyncConfig, "CMSDataSyncIntervalHours");
                if (!intervalHoursStr.isEmpty())
                    intervalHours = Integer.parseInt(intervalHoursStr);
            }
        }

        // The pattern must match getCurrentDate, which writes the stored value. Example: last sync
        // at 08:00 with an interval of 6 gives a next sync at 14:00, so at 13:59 the result is
        // false and at 14:01 it is true. An unparsable value returns true.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        try {
            Date lastSyncDate = dateFormat.parse(date);
            Calendar nextSyncCalendar = Calendar.getInstance();
            nextSyncCalendar.setTime(lastSyncDate);
            nextSyncCalendar.add(Calendar.HOUR, intervalHours);
            Date now = new Date();
            result = nextSyncCalendar.getTimeInMillis() < now.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * Produces the value that needsSyncing parses back, so the two patterns must stay identical.
     */
    private String getCurrentDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.US);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Appends the unpadded week-of-year to yyyyMM, so week 9 gives seven digits and week 12 gives
     * eight.
     */
    private String getCurrentYearMonthWeek(){
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMM", Locale.US);
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int week = c.get(Calendar.WEEK_OF_YEAR);

        Log.d(TAG, "getCurrentYearMonthWeek: "+dateFormat.format(date)+week);

        return dateFormat.format(date)+week;
    }

    /**
     * Downloads cms_data.zip into temp and, on completion, replaces the CMS folder with the
     * extracted contents. Failures here are only logged or ignored and never abort the sync or
     * change the listener result. The old CMS folder is deleted only after the download completes,
     * so a failed download leaves the previous data in place.
     */
    private void downloadCmsCustomersZip(){
        final String cmsCustomersUrl;
        cmsCustomersUrl = DefaultValues.CMS_CUSTOMERS_ZIP_URL+"cms_data.zip";

        // Totals of 0 are sent until the extraction callback reports real progress counts.
        BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", mContext.getString(R.string.downloading_kowa_master_data) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), 0, 0, "updating_applicatoin", "03/15");
        final File file = new File(SdCardFilePaths.SD_CARD_PATH
                + "input");

        if (!file.exists()) {
            try {
                if (file.mkdir())
                    ;
                else {
                    boolean created = file.mkdirs();
                    if(created)
                        Log.d(TAG, "downloadCmsCustomersZip: directories for input are created");
                }
            } catch (Exception e) {
                Log.e("EXCEPTION", e.getMessage());
            }
        }
        try {
            HttpDownloadUtility downloadUtility = new HttpDownloadUtility(mContext);
            downloadUtility.downloadFile(cmsCustomersUrl, SdCardFilePaths.SD_CARD_TEMP_PATH, "cms_data.zip", 180000, new OnDownloadComplete() {
                @Override
                public void onDownloadComplete() {
                    try {
                        if (!isDownloadingCanceled) {
                            Log.d(TAG, "onDownloadComplete: not canceled 2");
                            String fileTempPath = SdCardFilePaths.SD_CARD_TEMP_PATH;
                            String fileOutputPath = SdCardFilePaths.FOLDER_PATH_INPUT;
                            File cmsDataFolder = new File(SdCardFilePaths.FOLDER_PATH_CMS_DATA);
                            // The folder is emptied and recreated before extraction so that no
                            // entries from an earlier archive remain.
                            FileUtil.deleteRecursive(cmsDataFolder);
                            FileUtil.createDirectoriesInSDCard(SdCardFilePaths.FOLDER_PATH_CMS_DATA);
                            UnCompressFile unCompressFile = new UnCompressFile();
                            unCompressFile.unCompressKowaFile(fileTempPath+"cms_data.zip", fileOutputPath, new UnCompressFile.ZipCallback() {
                                @Override
                                public void onProgress(int progress, int total) {
                                    BroadcastUtils.sendProgressUpdateBroadcast(mContext, "", mContext.getString(R.string.downloading_kowa_master_data) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process), total, progress, "updating_applicatoin", "03/15");
                                }

                                @Override
                                public void onSuccess() {
                                    try {
                                        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(mContext);
                                        String currentDate = getCurrentDate();
                                        sharedPreferenceHandler.setCMSDateDownloaded(currentDate);
                                        Log.e("zip", "cms_data.zip" + " Successfully UpCompressed");
                                    } catch (final Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d(TAG, "onErrorInUnCompressingFile: " + e.getMessage());
                                }
                            });
                        } else {
                            Log.d(TAG, "onDownloadComplete: downloading canceled 2");
                        }
                    } catch (final Throwable e) {
                        e.printStackTrace();
                    }

                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccurred(String generalMessage, String errorMessage) {

                }
            });
        } catch (final Throwable e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Reads locationHistory.txt from the user's output folder and posts it as a JSON array when it
     * is not empty. The file is deleted in both the response and the error callback, so the data
     * is sent at most once whatever the result. The request is only queued, so execute does not
     * wait for it.
     */
    private void uploadLocationData(){
        String userId = Common.getString(syncUserObject, "UserID");
        if(!userId.isEmpty()){
            String readData = FileUtil.readJsonFile(SdCardFilePaths
                    .getFolderPathOutput(userId), "locationHistory.txt").toString();
            JSONArray jsonArray = Common.getJsonArrayFromString(readData);
            if(jsonArray.length() != 0) {
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, DefaultValues.LOCATION_SERVICE_PATH, jsonArray,
                        response -> {
                            Log.d(TAG, "onResponse: "+response);
                            FileUtil.deleteRecursive(new File(SdCardFilePaths
                                    .getFolderPathOutput(userId) + "locationHistory.txt"));
                        },
                        error -> {
                            FileUtil.deleteRecursive(new File(SdCardFilePaths
                                    .getFolderPathOutput(userId) + "locationHistory.txt"));
                        });

                RequestQueue queue = Common.getRequestQueue(mContext);
                queue.add(request);
            }
        }
    }

    /**
     * Collects user IDs from the stored login file, or only the current user when that gives none.
     * For each non-empty ID it asks the server whether jobs must be uploaded, and only a "true"
     * reply triggers the zip upload. The try surrounds the whole loop, so one failure skips the
     * remaining users, and nothing is passed back to execute.
     */
    private void uploadUserJobsInCaseOfError() {
        try {
            String userID = Common.getString(syncUserObject, "UserID");
            List<String> allUser = getAllUsers();
            // getAllUsers always returns a new ArrayList, so adding to it here works.
            if(allUser.isEmpty()){
                allUser.add(userID);
            }
            for(String id : allUser){
                SyncLogsHandler.writeSyncLogsToFile("Action: Uploading user job is case of error"+"\n");
                if(id != null && !id.isEmpty()) {
                    SyncLogsHandler.writeSyncLogsToFile("Checking if jobs needed to upload FROM: " +
                            DefaultValues.URL_GET_LATEST_JOB_IDS + "userID=" + id + "&&platform=Android" + "\n\n");
                    NetworkRequest networkRequest = new NetworkRequest(
                            DefaultValues.URL_GET_LATEST_JOB_IDS + "userID=" + id + "&&platform=Android");
                    String response = networkRequest.execute();
                    if (response != null) {
                        if (response.equalsIgnoreCase("true")) {
                            SyncLogsHandler.writeSyncLogsToFile("Action: Uploading User Job userID= " + id + "\n");
                            Log.d(TAG, "uploadUserJobsInCaseOfError: response: true");
                            String results = uploadUserDataZipToServer(id);
                            SyncLogsHandler.writeSyncLogsToFile("Uploading User Job userID= " + id +
                                    " response: " + results + "\n");
                            Log.d(TAG, "uploadUserJobsInCaseOfError: " + results);
                        }
                    }
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Uploading user job is case of error " +
                    "Exception occurred: " +
                    ExceptionHandler.getExceptionString(e) + "\n");
        }
    }

    /**
     * Decrypts logine.txt into login.txt, reads each entry's trimmed UserID and then deletes the
     * plain login.txt. An entry without UserID throws JSONException, and the whole result becomes
     * an empty list.
     */
    private List<String> getAllUsers() {
        try {
            JSONArray test = new JSONArray();
            List<String> ids = new ArrayList<>();
            if (new File(SdCardFilePaths.SD_CARD_PATH + "logine.txt").exists()) {
                FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"),
                        new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"));
            }
            if (new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").exists()) {
                JSONArray array = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "login.txt");
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getJSONObject(i).getString("UserID").trim());
                }
            }
            // remove the decrypted copy again
            new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").delete();
            // The ID list can hold duplicates if the login file repeats a user; they are not
            // filtered.
            return ids;
        } catch (final Exception e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:672 : "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        } catch (final Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadZipFiles:676 : "+ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Zips the user's output folder, Recycle_Bin and input, whichever exist, into
     * upload/data_<userID>.zip, with paths relative to SD_CARD_PATH, after deleting any earlier
     * zip of that name. It returns the server's text, null when the upload failed, an empty string
     * when there was nothing to zip, or the exception message on any other error.
     */
    private String uploadUserDataZipToServer(String userID) {
        try {
            ZipHandler zipHandler = new ZipHandler();
            File folder = new File(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.FOLDER_NAME_UPLOAD);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            ArrayList<String> zipFileList = new ArrayList<>();
            if (FileUtil.isFileExist(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(userID))) {
                zipFileList.add(SdCardFilePaths.SD_CARD_PATH + SdCardFilePaths.getFolderNameOutput(userID));
            }
            if (FileUtil.isFileExist(SdCardFilePaths.SD_CARD_PATH + "Recycle_Bin")) {
                zipFileList.add(SdCardFilePaths.SD_CARD_PATH + "Recycle_Bin");
            }
            if (FileUtil.isFileExist(SdCardFilePaths.SD_CARD_PATH + "input")) {
                zipFileList.add(SdCardFilePaths.SD_CARD_PATH + "input");
            }
            if (zipFileList.size() > 0) {
                String zipFilename = "data_" + userID + ".zip";
                String zipFilePath = SdCardFilePaths.FOLDER_PATH_UPLOAD + zipFilename;
                FileUtil.deleteRecursive(new File(zipFilePath));
                zipHandler.zip(zipFileList, zipFilePath, SdCardFilePaths.SD_CARD_PATH);

                SyncLogsHandler.writeSyncLogsToFile("Uploading User Jobs zip \nFROM: "+zipFilePath +
                        "\nTO: " + DefaultValues.URL_UPLOAD_LATEST_JOB + "userID=" + userID + "&&platform=Android"+"\n\n");

                String results = uploadZipToServer(DefaultValues.URL_UPLOAD_LATEST_JOB + "userID=" + userID + "&&platform=Android", zipFilePath);
                Log.d(TAG, "uploadUserDataZipToServer: " + (results != null ? results : "Error occur while uploading user data to server"));

                return results;
            }
            return "";
        } catch (final Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Uploading User Jobs zip Error Occurred: "+ExceptionHandler.getExceptionString(e)+"\n\n");
            return  e.getMessage();
        }
    }

    /**
     * Sends the file as multipart field fileUpload and returns the string form of finish's result.
     * Any failure is logged and becomes null, which callers only log.
     */
    private String uploadZipToServer(String serviceUrl, String zipFilePath) {
        try {
            MultipartUtility multipart = new MultipartUtility(serviceUrl, "UTF-8");
            multipart.addFilePart("fileUpload", new File(zipFilePath));
            return multipart.finish().toString();
        } catch (final Throwable e) {
            e.printStackTrace();
            SyncLogsHandler.writeSyncLogsToFile("Uploading zip to server Error Occurred: "+ExceptionHandler.getExceptionString(e)+"\n\n");
        }
        return null;
    }

    /**
     * Receives the end of a successful run; abort paths never call it. The flag is true after
     * extraction or when no zip needed updating, and false when the remote manifest listed no
     * files.
     */
    public interface EndDownloadZipFiles {
        void endDownloadZipFiles(boolean isZipsFilesUpdated);
    }

}
