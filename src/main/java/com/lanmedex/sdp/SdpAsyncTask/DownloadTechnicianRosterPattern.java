/*
 * Fetches the technician roster patterns for the sync user and saves them as JSON in the
 * technician task list folder. callApiGetRoasterPatterns runs the whole flow on the calling
 * thread: storage and connectivity checks, the request, parsing of a status-wrapped response and
 * the save. It throws nothing; failures are recorded in errorMessage and errorLogMessage, which
 * callers read afterwards through the getters. The static isDownloadingCanceled flag is shared by
 * all instances and stops the flow before or after the network call.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.techcalendar.RosterPatternModel;
import com.lanmedex.sdp.Models.techcalendar.UploadTecTasksResponseModel;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.StorageUtil;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadTechnicianRosterPattern {

    private Context mContext;
    private Gson mGson;
    private static final String TAG = DownloadTechnicianRosterPattern.class.getSimpleName();
    private JSONObject syncUserObject;
    private String syncUserId;
    /**
     * Shared across all instances and checked only before the URL is built and after the response
     * arrives, so a cancel during the request still waits for it but skips saving.
     */
    public static boolean isDownloadingCanceled;
    /**
     * An empty string means that no error has been recorded.
     */
    private String errorMessage = "";
    private String errorLogMessage = "";

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    public DownloadTechnicianRosterPattern(Context mContext, JSONObject syncUserObject) {
        this.mContext = mContext;
        this.mGson = new Gson();
        this.syncUserObject = syncUserObject;
        // This id is used both in the request URL and in every folder path.
        syncUserId = Common.getString(syncUserObject, "UserID");
    }

    public void callApiGetRoasterPatterns() {
        String url, serverResponse = "";
        // With less than 50 MB free the flow stops before any network work.
        if (StorageUtil.isSpaceLessThan50MB()) {
            onErrorOccurred(mContext.getString(R.string.low_storage), "low storage");
            return;
        }
        try {
            if (isDownloadingCanceled) return;

            // The user id, the URL-encoded ADLogin, the time zone offset and the locale are
            // appended as query parameters.
            url = DefaultValues.URL_GET_ROASTER_PATTERNS + "userID=" + syncUserId
                    + "&&Username=" + getEncodedCurrentUserName()
                    + "&&TimeZoneOffset=" + Common.getTimeZoneOffset()
                    + "&&language=" + LocaleHandler.getInstance(mContext).getCurrentLocale();
            Log.d(TAG, "callApiGetRoasterPatterns: " + url);

            // An unreachable server records the network message with an empty log text and skips
            // the request.
            if (!Common.isServerAccessible(mContext)) {
                onErrorOccurred(mContext.getString(R.string.network_connection_failed),"");
                return;
            }
            serverResponse = new NetworkRequest(url).execute();
            // Checking again after the response means a download canceled mid-request saves
            // nothing.
            if (isDownloadingCanceled) return;
            //parse and save data
            if (serverResponse != null) {
                // The anonymous TypeToken subclass keeps the generic type so Gson can build the
                // nested list.
                Type typeResponse = new TypeToken<ResponseModel<ArrayList<RosterPatternModel>>>() {
                }.getType();
                ResponseModel<ArrayList<RosterPatternModel>> patternList = mGson.fromJson(serverResponse, typeResponse);
                // Status 1 is treated as success; any other status records the generic error. An
                // empty body makes patternList null, and the resulting exception lands in the
                // Throwable branch.
                if (patternList.getStatus() == 1) {
                    saveRosterPatternData(patternList.getData());
                } else {
                    onErrorOccurred(mContext.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin),"Server response is null");
                }
            } else {
                onErrorOccurred(mContext.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin), "Server response is null");
            }
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianRosterPattern:114 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (ConnectException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianRosterPattern:117 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));

        } catch (Throwable throwable) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianRosterPattern:120 : " + ExceptionHandler.getExceptionString(throwable));
            // A body that failed to parse may still be a server message list, so its first Message
            // is preferred over the exception text.
            String errMsg = getErrorMessageIfAny(serverResponse);
            if (errMsg != null && !errMsg.isEmpty()) {
                onErrorOccurred(errMsg, errMsg);
                return;
            }
            onErrorOccurred(ExceptionHandler.getExceptionString(throwable), throwable.toString());
        }
    }

    /**
     * Only records both texts and calls no listener, so callers must inspect the getters after the
     * call returns.
     */
    private void onErrorOccurred(String errorMessage, String errorLogMessage) {
        this.errorMessage = errorMessage;
        this.errorLogMessage = errorLogMessage;
    }

    /**
     * Encodes the login as UTF-8 form data, for example "a b" becomes "a+b"; if encoding throws,
     * the raw value is returned.
     */
    private String getEncodedCurrentUserName() {
        try {
            return URLEncoder.encode(Common.getString(syncUserObject, "ADLogin"), "UTF-8");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianRosterPattern:149 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
        return Common.getString(syncUserObject, "ADLogin");
    }

    /**
     * Expects a JSON array whose first element carries Message. It returns "" when Message is null
     * or when parsing or indexing fails, for example on an empty body or an empty array, so the
     * caller falls back to the exception text.
     */
    private String getErrorMessageIfAny(String responseStr) {
        try {
            Type responseType = new TypeToken<ArrayList<UploadTecTasksResponseModel.ResponseViewModel>>() {
            }.getType();
            ArrayList<UploadTecTasksResponseModel.ResponseViewModel> response = mGson.fromJson(responseStr, responseType);
            if (response.get(0).Message != null) {
                return response.get(0).Message;
            } else {
                return "";
            }
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadTechnicianRosterPattern:171 : " + ExceptionHandler.getExceptionString(e));
            return "";
        }
    }

    private String step = "14/15";

    /**
     * Creates the task list directory if it is missing, then writes the whole pattern list as one
     * JSON array.
     */
    private void saveRosterPatternData(ArrayList<RosterPatternModel> plans) throws Throwable {
        if (!FileUtil.isFileExist(SdCardFilePaths.getFolderPathOutput(syncUserId) + "IndividualTechnicianTaskList"))
            FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutput(syncUserId) + "IndividualTechnicianTaskList");
        String json = mGson.toJson(plans);
        FileUtil.writeTextFile(json, SdCardFilePaths.getFolderPathOutputTechnicianTaskList(syncUserId) + "technicianRosterPattern.txt", false);
    }
}
