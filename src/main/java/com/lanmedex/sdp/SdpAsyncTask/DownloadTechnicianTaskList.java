/*
 * Downloads one user's technician task list from the server, merges it with the copy cached on the
 * SD card, and writes the merged list back. The merge keeps local tasks that have pending edits
 * and takes server tasks that are new or whose local copy passes the date check.
 * callApiDownloadTechnicianTaskList drives the flow, and compareTechnicianTaskListWithLocal does
 * the merge and the file write. Failures never throw to the caller; they are stored through
 * onErrorOccurred, and an empty errorMessage afterwards means success. downloadTechTaskOnNewThread
 * runs the download and then the roster-pattern download on a background thread, and reports the
 * outcome by broadcasts.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.Models.techcalendar.UploadTecTasksResponseModel;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import static com.lanmedex.sdp.SdpAsyncTask.DownloadJobsAsyncTask.CompareDates;
import static com.lanmedex.sdp.Singlton.Common.getString;
import static com.lanmedex.sdp.util.FileUtil.createDirectoriesInSDCard;
import static com.lanmedex.sdp.util.FileUtil.isFileExist;
import static com.lanmedex.sdp.util.FileUtil.readDataFromFile;
import static com.lanmedex.sdp.util.FileUtil.writeTextFile;
import static com.lanmedex.sdp.util.SdCardFilePaths.getFolderPathOutput;
import static com.lanmedex.sdp.util.SdCardFilePaths.getFolderPathOutputTechnicianTaskList;

public class DownloadTechnicianTaskList {
    private static final String TAG = DownloadTechnicianTaskList.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. It is checked before the progress broadcast,
     * after the network response and before the file write, and nothing in this class resets it.
     */
    public static boolean isDownloadingCanceled;
    private Context mContext;
    private JSONObject syncUserObject;
    /**
     * errorMessage holds text for the user and errorLogMessage holds diagnostic detail. Both start
     * empty, are only changed by onErrorOccurred, and are not cleared at the start of a new call.
     */
    private String syncUserId, errorMessage = "", errorLogMessage = "";
    private Gson mGson;
    private ArrayList<TechnicianTask> mUpdatedTechnicianTasks;
    /**
     * Progress label sent with the info-dialog broadcast; downloadTechTaskOnNewThread overwrites
     * it with "1/1" before calling the API.
     */
    private String step = "14/15";

    public DownloadTechnicianTaskList(Context context, JSONObject obj) {
        mContext = context;
        mGson = new Gson();
        syncUserObject = obj;
        // The user ID is read once here and used both in the request URL and in every output file
        // path.
        syncUserId = getString(syncUserObject, "UserID");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    /**
     * Runs synchronously on the calling thread, because NetworkRequest.execute returns the body
     * directly. Callers read getErrorMessage afterwards to learn the result.
     */
    public void callApiDownloadTechnicianTaskList() {
        String response = "";
        String mUrl;
        // Bails out before any network or UI work, so a low-storage run sends no progress
        // broadcast.
        if (StorageUtil.isSpaceLessThan50MB()) {
            onErrorOccurred(mContext.getString(R.string.low_storage), "low storage");
            return;
        }
        try {
            if (isDownloadingCanceled) return;
            BroadcastUtils.sendShowInfoDialogBroadcast(mContext,
                    (mContext.getString(R.string.updating_task_please_wait) + "<br/>" + mContext.getString(R.string.please_wait_for_sync_process)),
                    "", false, "downloading_tasks", step);
            // Reachability is checked only after the progress dialog is shown, so on failure the
            // dialog stays until the caller dismisses it.
            if (!Common.isServerAccessible(mContext)) {
                onErrorOccurred(mContext.getString(R.string.network_connection_failed), "");
                return;
            }
            // The user name is URL-encoded through getEncodedCurrentUserName, while the other
            // values are appended as they are.
            mUrl = DefaultValues.URL_TEC_JOBS +
                    "userID=" + syncUserId +
                    "&&Username=" + getEncodedCurrentUserName() +
                    "&&TimeZoneOffset=" + Common.getTimeZoneOffset() +
                    "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
            Log.d(TAG, "callApiDownloadTechnicianTaskList: " + mUrl);
            response = new NetworkRequest(mUrl).execute();
            if (isDownloadingCanceled) return;
            if (response != null) {
                // The server wraps the task list in an outer array, so only the first inner list
                // is merged and any further inner lists are ignored.
                Type typeToken = new TypeToken<ArrayList<ArrayList<TechnicianTask>>>() {
                }.getType();
                ArrayList<ArrayList<TechnicianTask>> arrayLists = mGson.fromJson(response, typeToken);
                // Gson returns null for an empty body, so size() then throws and control goes to
                // the Throwable handler below.
                if (arrayLists.size() > 0) {
                    compareTechnicianTaskListWithLocal(arrayLists.get(0));
                } else
                    onErrorOccurred(mContext.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin), "Server response is null");
            } else
                onErrorOccurred(mContext.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin), "Server response is null");
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianTaskList:114 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianTaskList:117 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianTaskList:120 : " + ExceptionHandler.getExceptionString(e));
            // The body may be a server error list rather than tasks; its first Message, if any, is
            // preferred over the exception text.
            String errorMessage = getErrorMessageIfAny(response);
            if (errorMessage != null && !errorMessage.isEmpty()) {
                onErrorOccurred(errorMessage, errorMessage);
            } else
                onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    /**
     * The single place where error state changes; downloadTechTaskOnNewThread also uses it to copy
     * the roster download's result in.
     */
    private void onErrorOccurred(String message, String logMessage) {
        errorMessage = message;
        errorLogMessage = logMessage;
    }

    /**
     * Example: local A (not updated, date check passes) and server A give server A; local B
     * (IsUpdated) and server B keep local B; local C absent from the server and not updated is
     * dropped; server D absent locally is added.
     */
    private void compareTechnicianTaskListWithLocal(ArrayList<TechnicianTask> serverTasks) throws Throwable {
        mUpdatedTechnicianTasks = new ArrayList<>();
        // With no cached file, or an empty or unparsable one, every server task is taken as it is
        // (see the three else branches).
        if (isFileExist(getFolderPathOutputTechnicianTaskList(syncUserId) + "technicianTaskList.txt")) {
            String technicianTasksAsString = readDataFromFile(getFolderPathOutputTechnicianTaskList(syncUserId), "technicianTaskList.txt");
            if (!technicianTasksAsString.isEmpty()) {
                Type typeToken = new TypeToken<ArrayList<TechnicianTask>>() {
                }.getType();
                ArrayList<TechnicianTask> localTasks = mGson.fromJson(technicianTasksAsString, typeToken);
                if (localTasks != null) {
                    //Keep a local task unless a server task with the same ID passes the date check
                    //and the local task has no pending update
                    boolean isTaskExist;
                    for (TechnicianTask technicianTask : localTasks) {
                        isTaskExist = false;
                        for (TechnicianTask serverTask : serverTasks) {
                            // CompareDates returns a string here; a result of "2" or empty counts
                            // as passing, and any other value keeps the local copy.
                            if (technicianTask.ID.equalsIgnoreCase(serverTask.ID)
                                    && (CompareDates(technicianTask.Online_TaskEndDate, serverTask.TaskEndDate).equalsIgnoreCase("2") ||
                                    CompareDates(technicianTask.Online_TaskEndDate, serverTask.TaskEndDate).equalsIgnoreCase(""))
                                    && !technicianTask.IsUpdated) {
                                isTaskExist = true;
                                break;
                            }
                        }
                        if (!isTaskExist) {
                            mUpdatedTechnicianTasks.add(technicianTask);
                        }
                    }
                    //Take a server task when it is missing locally or its local copy passes the date check without a pending update
                    ArrayList<TechnicianTask> updatedTasks = new ArrayList<>();
                    boolean isTaskFound;
                    for (TechnicianTask serverTask : serverTasks) {
                        isTaskFound = false;
                        for (TechnicianTask localTask : localTasks) {
                            if (serverTask.ID.equalsIgnoreCase(localTask.ID)) {
                                if ((CompareDates(localTask.Online_TaskEndDate, serverTask.TaskEndDate).equalsIgnoreCase("2") ||
                                        CompareDates(localTask.Online_TaskEndDate, serverTask.TaskEndDate).equalsIgnoreCase(""))
                                        && !localTask.IsUpdated) {
                                    // A passing local copy means the server version replaces it,
                                    // so the server task is added even if an earlier duplicate set
                                    // the flag.
                                    isTaskFound = false;
                                    break;
                                }
                                // The flag is set but the scan goes on, so a later local entry
                                // with the same ID that passes the check can still reset it.
                                isTaskFound = true;
                            }
                        }
                        if (!isTaskFound) {
                            // Copying the server end date into Online_TaskEndDate gives the next
                            // merge a baseline for CompareDates.
                            serverTask.Online_TaskEndDate = serverTask.TaskEndDate;
                            updatedTasks.add(serverTask);
                        }
                    }
                    if (updatedTasks.size() > 0) {
                        mUpdatedTechnicianTasks.addAll(updatedTasks);
                    }
                    //Drop local tasks that are no longer on the server and have no pending update
                    ArrayList<TechnicianTask> tasksToDelete = new ArrayList<>();
                    for (TechnicianTask technicianTask : localTasks) {
                        isTaskFound = false;
                        for (TechnicianTask serverTask : serverTasks) {
                            if (technicianTask.ID.equalsIgnoreCase(serverTask.ID)) {
                                isTaskFound = true;
                                break;
                            }
                        }
                        // Tasks with pending local edits survive even when the server no longer
                        // lists them.
                        if (!isTaskFound && !technicianTask.IsUpdated) {
                            tasksToDelete.add(technicianTask);
                            Log.d(TAG, "compareTechnicianTaskListWithLocal: extra task in local ID: " + technicianTask.ID);
                        }
                    }
                    if (tasksToDelete.size() > 0) {
                        // These are the same instances added in the first pass, so only the stale
                        // local tasks are removed.
                        mUpdatedTechnicianTasks.removeAll(tasksToDelete);
                    }
                } else {
                    for (TechnicianTask serverTask : serverTasks) {
                        serverTask.Online_TaskEndDate = serverTask.TaskEndDate;
                    }
                    mUpdatedTechnicianTasks.addAll(serverTasks);
                }
            } else {
                for (TechnicianTask serverTask : serverTasks) {
                    serverTask.Online_TaskEndDate = serverTask.TaskEndDate;
                }
                mUpdatedTechnicianTasks.addAll(serverTasks);
            }

        } else {
            for (TechnicianTask serverTask : serverTasks) {
                serverTask.Online_TaskEndDate = serverTask.TaskEndDate;
            }
            mUpdatedTechnicianTasks.addAll(serverTasks);
        }
        // A cancel during the merge leaves the cached file untouched, because the merge result is
        // only written here.
        if (!isDownloadingCanceled) {
            // Creates the IndividualTechnicianTaskList folder under the user's output path if it
            // is absent, so the write below has a target folder.
            if (!isFileExist(getFolderPathOutput(syncUserId) + "IndividualTechnicianTaskList")) {
                createDirectoriesInSDCard(getFolderPathOutput(syncUserId) + "IndividualTechnicianTaskList");
            }
            // The whole merged list replaces the cached file, becoming the local side of the next
            // comparison.
            writeTextFile(mGson.toJson(mUpdatedTechnicianTasks), getFolderPathOutputTechnicianTaskList(syncUserId) + "technicianTaskList.txt", false);
        }
    }

    /**
     * Falls back to the raw ADLogin value if encoding throws, so the request is still built.
     */
    private String getEncodedCurrentUserName() {
        String username;
        try {
            username = URLEncoder.encode(getString(syncUserObject, "ADLogin"), "UTF-8");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianTaskList:259 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            username = getString(syncUserObject, "ADLogin");
        }
        return username;
    }

    /**
     * Returns an empty string whenever the body is not an error list, the list is empty (get(0)
     * throws and is caught) or Message is null.
     */
    private String getErrorMessageIfAny(String response) {
        String message;
        try {
            Type typeToken = new TypeToken<ArrayList<UploadTecTasksResponseModel.ResponseViewModel>>() {
            }.getType();
            ArrayList<UploadTecTasksResponseModel.ResponseViewModel> parsedResponse = mGson.fromJson(response, typeToken);
            if (parsedResponse.get(0).Message != null) {
                message = parsedResponse.get(0).Message;
            } else
                message = "";
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianTaskList:281 : " + ExceptionHandler.getExceptionString(e));
            message = "";
        }
        return message;
    }

    /**
     * Returns right after starting the thread; the result reaches the UI only through broadcasts,
     * not through the return value.
     */
    public void downloadTechTaskOnNewThread() {
        try {
            Thread downloadingTasks = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: start");
                    // pref_is_syncing stays true for the whole run and is cleared at the end even
                    // when an error occurs.
                    PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", true);
                    step = "1/1";
                    callApiDownloadTechnicianTaskList();
                    Log.d(TAG, "run: end");

                    // The roster patterns are fetched only after a successful, uncancelled task
                    // download.
                    if (errorMessage.isEmpty() && !isDownloadingCanceled) {
                        DownloadTechnicianRosterPattern pattern =
                                new DownloadTechnicianRosterPattern(mContext, syncUserObject);
                        pattern.callApiGetRoasterPatterns();
                        // The roster result overwrites the task download's result, which was
                        // already known to be empty.
                        onErrorOccurred(pattern.getErrorMessage(), pattern.getErrorLogMessage());
                    }
                    PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_syncing", false);
                    // Success reloads the dashboard; an error shows a dialog; a cancel with no
                    // error shows nothing.
                    if (errorMessage.isEmpty() && !isDownloadingCanceled) {
                        BroadcastUtils.sendReloadDashboardWebViewBroadcast(mContext);
                    } else if (!errorMessage.isEmpty()) {
                        BroadcastUtils.sendShowCustomDialogBroadcast(mContext,
                                mContext.getString(R.string.error), errorMessage);
                    }
                    // Sent in every outcome, so the progress dialog opened by the task download is
                    // always closed.
                    BroadcastUtils.sendDismissProgressDialogBroadcast(mContext);
                }
            });
            downloadingTasks.start();
        } catch (Throwable e) {

            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianTaskList:321 : " + ExceptionHandler.getExceptionString(e));
            // Only a failure to create or start the thread lands here; errors inside run are
            // handled within run.
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));

        }
    }

}
