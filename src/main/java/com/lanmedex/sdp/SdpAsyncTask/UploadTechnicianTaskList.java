/*
 * Sends the technician tasks flagged IsUpdated in technicianTaskList.txt to the server as one JSON
 * array in a single POST, then rewrites that file from the server's per-task results.
 * callApiUploadTechnicianTaskList reads and filters the file and posts it. On HTTP 200 it passes
 * the body to updateTechnicianTaskList, which reads the file again and matches each task to
 * response entries by PreviousJobID. Nothing here throws to the caller: failures are stored
 * through onErrorOccurred, and callers read them with the getters once the call returns.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.Models.techcalendar.UploadTecTasksResponseModel;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadTechnicianTaskList {
    private static final String TAG = UploadTechnicianTaskList.class.getSimpleName();
    public static boolean isDownloadingCanceled;
    /**
     * User-facing error text; it stays "" unless an error is recorded, and each later error
     * replaces the earlier one.
     */
    private String errorMessage = "";
    /**
     * Companion log text for the same error, replaced together with errorMessage in
     * onErrorOccurred.
     */
    private String errorLogMessage = "";
    private Context mContext;
    private Gson mGson;
    private String syncUserId;
    private JSONObject syncUserObject;

    public UploadTechnicianTaskList(Context context, JSONObject syncUserObject) {
        mContext = context;
        mGson = new Gson();
        this.syncUserObject = syncUserObject;
        // The "UserID" value selects the per-user folder that holds technicianTaskList.txt.
        this.syncUserId = Common.getString(syncUserObject, "UserID");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    /**
     * Runs synchronously on the calling thread. A missing file, an empty file or no flagged task
     * returns without sending anything and without recording an error.
     */
    public void callApiUploadTechnicianTaskList() {
        try {
            BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.uploading_task) + "<br/>"
                    + mContext.getString(R.string.please_wait_for_sync_process), "", "uploading_tasks", "15/15");
            ArrayList<TechnicianTask> technicianUpdatedTaskList;
            String technicianTaskList;
            if (FileUtil.isFileExist(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(syncUserId) +
                    "technicianTaskList.txt")) {

                technicianTaskList = FileUtil.readDataFromFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(syncUserId)
                        , "technicianTaskList.txt");

                technicianUpdatedTaskList = new ArrayList<>();
                // An empty file ends the call quietly, the same as a missing one.
                if (technicianTaskList.isEmpty()) {
                    return;
                }

                ArrayList<TechnicianTask> technicianTasks = mGson.fromJson(technicianTaskList, new TypeToken<ArrayList<TechnicianTask>>() {
                }.getType());
                // Gson yields null for content such as "null", which is then treated as an empty
                // task list.
                if (technicianTasks != null) {
                    for (TechnicianTask technicianTask : technicianTasks) {
                        if (technicianTask.IsUpdated) {
                            technicianUpdatedTaskList.add(technicianTask);
                        }
                    }
                }

                if (technicianUpdatedTaskList.size() > 0) {
                    // Reachability is checked only when there is something to send, and a failure
                    // returns before any connection is opened.
                    if (!Common.isServerAccessible(mContext)) {
                        onErrorOccurred(mContext.getString(R.string.network_connection_failed), "");
                        return;
                    }
                    String urlString = DefaultValues.URL_UPLOAD_TEC_JOBS;
                    String response;

                    Log.d(TAG, "callApiUploadTechnicianTaskList: uploadTechnicianTasks: " + mGson.toJson(technicianUpdatedTaskList));

                    URL obj = new URL(urlString);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(30 * 1000); // 30 seconds
                    con.setReadTimeout(180 * 1000); // 3 minutes
                    con.setRequestProperty("User-Agent", "Android");

                    // Enabling output lets the request carry the task array as its body.
                    con.setDoOutput(true);

                    OutputStream os = con.getOutputStream();
                    // The body holds only the flagged tasks, encoded as UTF-8; the request is sent
                    // when the response code is requested.
                    byte[] input = mGson.toJson(technicianUpdatedTaskList).getBytes("utf-8");
                    os.write(input, 0, input.length);
                    // Any status other than 200 leaves res null and sets the error for it. The
                    // call then ends without touching the file.
                    int responseCode = con.getResponseCode();
                    StringBuffer res = null;
                    if (responseCode == HttpURLConnection.HTTP_OK) { //success
                        System.out.println("\nSending 'GET' request to URL : " + urlString);
                        System.out.println("Response Code : " + responseCode);

                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                con.getInputStream()));
                        String inputLine;
                        res = new StringBuffer();

                        // Lines are concatenated without separators, so a body split over several
                        // lines still parses as one JSON document.
                        while ((inputLine = in.readLine()) != null) {
                            res.append(inputLine);
                        }
                        in.close();
                    } else {
                        // The first element becomes the user-facing message and the second the log
                        // message.
                        String[] errorCodeMessages = Common.getHttpResponseDescription(mContext, urlString, responseCode);
                        onErrorOccurred(errorCodeMessages[0], errorCodeMessages[1]);
                    }
                    con.disconnect();

                    // The file is only updated when a 200 body was read.
                    if (res != null) {
                        response = res.toString();
                        Log.d(TAG, "callApiUploadTechnicianTaskList: uploadResponse: " + response);
                        updateTechnicianTaskList(response);
                    }


                }

            }
        } catch (SocketTimeoutException e) {
            // Covers both the 30 second connect limit and the 3 minute read limit set above.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTechnicianTaskList:147 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTechnicianTaskList:150 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    /**
     * Both fields are overwritten together, so only the latest error survives.
     */
    private void onErrorOccurred(String msg, String logMsg) {
        errorMessage = msg;
        errorLogMessage = logMsg;
    }

    /**
     * A top-level Code of 1 means the batch was processed; any other code stores the server's
     * Message and leaves the file untouched. Every task in the file, flagged or not, is checked
     * against all response entries.
     */
    private void updateTechnicianTaskList(String apiRes) {


        try {
            boolean isUpdatedIndex = false;


            UploadTecTasksResponseModel resModel = mGson.fromJson(apiRes, UploadTecTasksResponseModel.class);
            // An empty body makes fromJson return null, and the field access here then throws into
            // the catch below.
            if (resModel.Code == 1) {

                Log.d(TAG, "callApiUploadTechnicianTaskList: ");

                if (FileUtil.isFileExist(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(syncUserId) +
                        "technicianTaskList.txt")) {
                    // The file is read again instead of reusing the list that was sent, so
                    // unflagged tasks are carried into the rewrite.
                    String technicianTaskList = FileUtil.readDataFromFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList(syncUserId)
                            , "technicianTaskList.txt");

                    ArrayList<TechnicianTask> TechnicianUpdatedTaskList = new ArrayList<>();
                    StringBuilder errorJobList = new StringBuilder();
                    if (technicianTaskList.isEmpty()) {
                        return;
                    }

                    ArrayList<TechnicianTask> technicianTasks = mGson.fromJson(technicianTaskList, new TypeToken<ArrayList<TechnicianTask>>() {
                    }.getType());
                    if (technicianTasks != null) {
                        for (TechnicianTask technicianTask : technicianTasks) {

                            isUpdatedIndex = false;
                            for (UploadTecTasksResponseModel.ResponseViewModel viewModel : resModel.ResponseViewModel) {

                                // Matching ignores case. For tasks T1 (flagged) and T2, the
                                // response [{PreviousJobID:"T1", Code:1, ID:"55"}] rewrites the
                                // file as [55 with IsUpdated false, T2 unchanged].
                                if (viewModel.PreviousJobID.equalsIgnoreCase(technicianTask.ID)) {
                                    if (viewModel.Code == 1) {
                                        // An accepted task takes the server ID, is no longer
                                        // flagged and gets its TaskEndDate as the online end date.
                                        // When the returned ID is "-7" or "-1" the task is not
                                        // added, so it disappears from the rewritten file.
                                        if (!(viewModel.ID.equalsIgnoreCase("-7") || viewModel.ID.equalsIgnoreCase("-1"))) {
                                            technicianTask.ID = viewModel.ID;
                                            technicianTask.IsUpdated = false;
                                            technicianTask.Online_TaskEndDate = technicianTask.TaskEndDate;
                                            TechnicianUpdatedTaskList.add(technicianTask);
                                        } else {
                                            Log.d(TAG, "updateTechnicianTaskList: extra task: PreviousJobID: " + viewModel.PreviousJobID);
                                        }

                                    } else {
                                        Log.d(TAG, "updateTechnicianTaskList: error: " + technicianTask.ID + ": Error Message: " + viewModel.Message);
                                        // A rejected task is kept unchanged and still flagged, so
                                        // it is sent again next time, and it is named in the error
                                        // list. With ID "-7" or "-1" it is dropped instead.
                                        if (!(viewModel.ID.equalsIgnoreCase("-7") || viewModel.ID.equalsIgnoreCase("-1"))) {
                                            TechnicianUpdatedTaskList.add(technicianTask);

                                            if (errorJobList.length() > 0)
                                                errorJobList.append(", ");

                                            // The JobNo is preferred and the ID is used when JobNo
                                            // is null or empty, giving text such as "J1, 42".
                                            errorJobList.append(technicianTask.JobNo != null && !technicianTask.JobNo.isEmpty() ? technicianTask.JobNo : technicianTask.ID);

                                        }
                                        else
                                        {
                                            Log.d(TAG, "updateTechnicianTaskList: extra task: PreviousJobID: " + viewModel.PreviousJobID);
                                        }

                                    }
                                    isUpdatedIndex = true;
                                }
                            }
                            // Tasks with no matching response entry are kept as they were.
                            if (!isUpdatedIndex) {
                                TechnicianUpdatedTaskList.add(technicianTask);
                            }
                        }
                        // If every task was dropped, the list is empty and the file keeps its old
                        // content.
                        if (TechnicianUpdatedTaskList.size() > 0) {

                            // Makes sure the IndividualTechnicianTaskList folder exists under the
                            // user's output folder before the write.
                            if (!FileUtil.isFileExist(SdCardFilePaths.getFolderPathOutput(syncUserId) + "IndividualTechnicianTaskList"))
                                FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(syncUserId) + "IndividualTechnicianTaskList");
                            FileUtil.writeTextFile(mGson.toJson(TechnicianUpdatedTaskList)
                                    , SdCardFilePaths.getFolderPathOutputTechnicianTaskList(syncUserId) +
                                            "technicianTaskList.txt", false);
                        }
                        if (errorJobList.length() > 0) {

                            // This local errorMessage shadows the field; onErrorOccurred is what
                            // stores it on the instance.
                            String errorMessage = mContext.getString(R.string.error_in_uploading_task) + " " + errorJobList.toString() + ". " +
                                    mContext.getString(R.string.please_contact_your_system_administrator);
                            onErrorOccurred(errorMessage, errorMessage);
                        }
                    }

                }
            } else {
                // Batch-level failure: the server's Message is used for both the user text and the
                // log text.
                onErrorOccurred(resModel.Message, resModel.Message);
            }
        } catch (Throwable t) {
            // Any parse or file error while applying the response is stored as the error, and the
            // file may be left unchanged.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line UploadTechnicianTaskList:244 : " + ExceptionHandler.getExceptionString(t));
            onErrorOccurred(ExceptionHandler.getExceptionString(t), t.toString());
        }

    }

}
