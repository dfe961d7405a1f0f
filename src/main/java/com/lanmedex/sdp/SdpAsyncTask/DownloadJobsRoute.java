/*
 * Downloads the job route list for one sync user and stores it as jobsRoute.txt in that user's
 * output folder. callApiDownloadJobsRouteList shows an info dialog, fetches the routes URL through
 * NetworkRequest, parses the reply as a ResponseModel holding a JobRoute list, and writes the data
 * when the status is 1. The public static isDownloadingCanceled flag is checked before the
 * request, after it and again before writing. Errors are not thrown; they are recorded in the two
 * error fields, which are read through the getters.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.Models.techcalendar.UploadTecTasksResponseModel;
import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownloadJobsRoute {
    private static final String TAG = DownloadJobsRoute.class.getSimpleName();
    /**
     * Static, so every instance shares it; while true, calls return without recording any error,
     * and nothing in this class clears it.
     */
    public static boolean isDownloadingCanceled;
    private Context mContext;
    private String errorMessage = "", errorLogMessage = "";
    private Gson mGson;
    private JSONObject syncUserObject;
    private String syncUserId;
    private String step = "14/15";

    public DownloadJobsRoute(Context mContext, JSONObject syncUserObject) {
        this.mContext = mContext;
        mGson = new Gson();
        this.syncUserObject = syncUserObject;
        syncUserId = Common.getString(syncUserObject, "UserID");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorLogMessage() {
        return errorLogMessage;
    }

    /**
     * The outcome is signalled only through errorMessage and errorLogMessage; a cancelled run
     * leaves them unchanged.
     */
    public void callApiDownloadJobsRouteList() {
        // Declared outside the try so that the Throwable handler can look for a server message in
        // the reply.
        String uploadResponse = "";

        try {
            if (isDownloadingCanceled)
                return;

            BroadcastUtils.sendShowInfoDialogBroadcast(mContext, mContext.getString(R.string.updating_timesheets_please_wait) + "<br/>" +
                    mContext.getString(R.string.please_wait_for_sync_process), "", false, "updating_jobs", "07/15");

            String url = DefaultValues.URL_GET_ALL_JOB_ROUTES;
            Log.d(TAG, "callApiDownloadJobsRouteList: " + url);
            uploadResponse = new NetworkRequest(url).execute();

            if (isDownloadingCanceled)
                return;

            if (uploadResponse != null) {
                ResponseModel<ArrayList<MyTimeSheet.JobRoute>> responseModel = mGson.fromJson(uploadResponse,
                        new TypeToken<ResponseModel<ArrayList<MyTimeSheet.JobRoute>>>() {
                        }.getType());
                // A status other than 1 records the same generic message and log text as a null
                // reply.
                if (responseModel.getStatus() == 1) {
                    // getData is cast to the list type that Gson built from the TypeToken.
                    saveJobsRouteToTextFile((ArrayList<MyTimeSheet.JobRoute>) responseModel.getData());
                } else
                    onErrorOccurred(mContext.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin),
                            "Server response is null");

            } else {
                onErrorOccurred(mContext.getString(R.string.someErrorOccurredPleaseTryAgainOrContactSystemAdmin),
                        "Server response is null");
            }
        } catch (SocketTimeoutException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:103 : " + ExceptionHandler.getExceptionString(e));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(e));
        } catch (ConnectException ex) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:106 : " + ExceptionHandler.getExceptionString(ex));
            onErrorOccurred(mContext.getString(R.string.timeout_exception_message), ExceptionHandler.getExceptionString(ex));
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:109 : " + ExceptionHandler.getExceptionString(e));
            // For other failures, for example a reply that does not fit ResponseModel, the body is
            // tried as a ResponseViewModel array, and its first Message takes precedence over the
            // exception text.
            String errorMessageIfAny = getErrorMessageIfAny(uploadResponse);
            if (errorMessageIfAny != null && !errorMessageIfAny.isEmpty()) {
                onErrorOccurred(errorMessageIfAny, errorMessageIfAny);
                return;
            }

            onErrorOccurred(ExceptionHandler.getExceptionString(e), e.toString());
        }
    }

    private void onErrorOccurred(String errorMessage, String errorLogMessage) {
        this.errorMessage = errorMessage;
        this.errorLogMessage = errorLogMessage;
    }


    private void saveJobsRouteToTextFile(ArrayList<MyTimeSheet.JobRoute> jobsRouteList) throws Throwable {
        // Checks the cancel flag once more between parsing and writing; the file is overwritten,
        // not appended to.
        if (!isDownloadingCanceled)
            FileUtil.writeTextFile(mGson.toJson(jobsRouteList), SdCardFilePaths.getFolderPathOutput(syncUserId) + "jobsRoute.txt", false);
    }

    private String getEncodedCurrentUserName() {
        try {
            // URL-encodes the ADLogin value as UTF-8; if that fails, it logs the error and returns
            // the raw value.
            return URLEncoder.encode(Common.getString(syncUserObject, "ADLogin"), "UTF-8");
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:150 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            return Common.getString(syncUserObject, "ADLogin");
        }
    }

    /**
     * Returns the first element's Message from a ResponseViewModel array, or "" when Message is
     * null or the body cannot be read that way, including an empty array.
     */
    private String getErrorMessageIfAny(String response) {
        try {
            ArrayList<UploadTecTasksResponseModel.ResponseViewModel> responseViewModels =
                    (ArrayList<UploadTecTasksResponseModel.ResponseViewModel>) mGson.fromJson(response,
                            new TypeToken<ArrayList<UploadTecTasksResponseModel.ResponseViewModel>>() {
                            }.getType());
            if (responseViewModels.get(0).Message != null)
                return responseViewModels.get(0).Message;
            else return "";
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:172 : " + ExceptionHandler.getExceptionString(e));
            return "";
        }
    }

}
