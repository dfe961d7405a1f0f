/*
 * Appends diagnostic messages to a per-user SyncLog.txt file while log capture is on, and if a
 * write fails, posts the failure details once to a web service. setInitialData stores the user id
 * and then writes a header of app, device, firmware and configuration details through the same
 * writer. The writer only produces output after setSyncLogsUploaded(false) has been called and a
 * non-empty id is stored. After the server accepts a report, a stored preference stops later write
 * failures from being sent. The isUploadingSyncLogs flag keeps a failure inside the upload's own
 * logging from starting a nested upload.
 */
package com.lanmedex.sdp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.GlobalClass;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SyncLogsHandler {

    /**
     * Starts true, which turns writing off; callers turn logging on by setting it to false.
     */
    public static boolean syncLogsUploaded=true;
    /**
     * Empty until setInitialData runs; an empty id also turns writing off, and the id picks the
     * output folder.
     */
    private static String userId="";
    /**
     * Set for the whole of an upload, so write failures reported during that upload do not start
     * another one.
     */
    private static boolean isUploadingSyncLogs = false;

    public static void writeSyncLogsToFile(String message) {

        // Both conditions must hold, otherwise the message is dropped without any output.
        if (!SyncLogsHandler.syncLogsUploaded && !userId.equals("")) {

            String filePath = SdCardFilePaths.getFolderPathOutput(userId) + "SyncLog.txt";

            try {

                // The final true argument asks for append mode, so each message plus a newline is
                // added after earlier ones.
                FileUtil.writeLogFile((message + "\n"), filePath, true);

            } catch (Throwable e) {
                try {
                    e.printStackTrace();
                    // The report carries the exception, the message that could not be written and
                    // the target path, so the server sees what was lost and where.
                    String exceptionDetails = "Exception details : \n" + ExceptionHandler.getExceptionString(e);
                    exceptionDetails += "Logs : \n" + message;
                    exceptionDetails += "File Path : \n" + filePath;
                    // The preference is set only after the server answers with Status "1", so once
                    // one report has been accepted, later failures are not uploaded.
                    if (!isUploadingSyncLogs && !PreferenceUtils.getDefaultInstance(GlobalClass.getContext()).getBoolean("Is_Exception_Logged_On_Server", false)) {
                        uploadSyncLogs(GlobalClass.getContext(), exceptionDetails);
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "true" when the server answers Status "1", otherwise "error", including on any
     * Throwable such as a timeout or a JSON error; it blocks the calling thread for up to 5
     * seconds.
     */
    private static String uploadSyncLogs(Context context, String message) {
        ProgressDialog dialog = null;
        try {
            isUploadingSyncLogs = true;
            // Call webservice to execute
            JSONObject parameters = new JSONObject();
            parameters.put("userId", userId);
            parameters.put("messageBody", message);
            // Fixed values, the same ones written into the header by setInitialData.
            parameters.put("version", "17.0.0");
            parameters.put("versionCode", 333);
            parameters.put("deviceInfo", "");
            parameters.put("directoryName", "");
            String status = "";
            // The dialog may be null, so every show and dismiss is guarded.
            dialog = Common.getInstanceProgressDialog(context, context.getString(R.string.please_wait), 0);
            if (dialog != null) {
                dialog.show();
            }
            JSONObject responseObject = null;
            // The future is passed as both success and error listener, so either outcome completes
            // it and the method can wait synchronously.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DefaultValues.WEB_SERVICE_PATH + "AddExceptionLogToFile", parameters, future, future);
            RequestQueue requestQueue = Common.getRequestQueue(context);
            requestQueue.add(request);

            // Throws after 5 seconds without a reply; the catch below turns that into "error".
            responseObject = future.get(5, TimeUnit.SECONDS);

            status = Common.getString(responseObject, "Status");
            if (status.equals("1")) {
                status = "true";
                PreferenceUtils.getDefaultInstance(context).putBoolean("Is_Exception_Logged_On_Server", true);
            } else {
                status = "error";
            }

            if (dialog != null) {
                dialog.dismiss();
            }

            return status;

        } catch (Throwable e) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // isUploadingSyncLogs is still true here because finally runs afterwards, so if this
            // write also fails it cannot start a second upload.
            writeSyncLogsToFile("Exception at line DownloadZipFiles:571 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
            return "error";
        } finally {
            // Cleared in finally so both the return path and the catch path allow later uploads
            // again.
            isUploadingSyncLogs = false;
        }
    }

    public static void setSyncLogsUploaded(boolean _syncLogsUploaded) {
        syncLogsUploaded = _syncLogsUploaded;
    }

    /**
     * The id is stored before the header is built because writeSyncLogsToFile checks it; if
     * logging is still off when this runs, the header is dropped.
     */
    public static void setInitialData(String _userId) {
        userId = _userId;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(System.getProperty("line.separator"));
        stringBuilder.append("************ APPLICATION INFORMATION ");
        stringBuilder.append("***********");
        stringBuilder.append("User ID: " + _userId + System.getProperty("line.separator"));
        stringBuilder.append("Version name: 17.0.0" + System.getProperty("line.separator"));
        stringBuilder.append("Version code: 333" + System.getProperty("line.separator"));
        stringBuilder.append("\n************ DEVICE INFORMATION ***********");
        stringBuilder.append("\nBrand: ");
        stringBuilder.append(Build.BRAND);
        stringBuilder.append("\nDevice: ");
        stringBuilder.append(Build.DEVICE);
        stringBuilder.append("\nModel: ");
        stringBuilder.append(Build.MODEL);
        stringBuilder.append("\nId: ");
        stringBuilder.append(Build.ID);
        stringBuilder.append("\nProduct: ");
        stringBuilder.append(Build.PRODUCT);
        stringBuilder.append("\n\n\n************ FIRMWARE ************");
        stringBuilder.append("\nSDK: ");
        stringBuilder.append(Build.VERSION.SDK);
        stringBuilder.append("\nRelease: ");
        stringBuilder.append(Build.VERSION.RELEASE);
        stringBuilder.append("\n\n\n************ CONFIGURATIONS ************");
        // Everything after this line is fixed text; only the base URL comes from another class.
        stringBuilder.append("\nBase URL: " + DefaultValues.SERVER_FOLDER);

        stringBuilder.append("\nWarranty TSI Azure api URL: https://warranty-api.example/api");
        stringBuilder.append("\nTSI Azure api URL: https://tsi-api.example/api");
        stringBuilder.append("\nPM clinic BLoB URL: https://storage.example");
        stringBuilder.append("\nCore Return Installation BLoB URL: https://storage.example");
        stringBuilder.append("\nTech calendar attachment BLoB URL: https://storage.example");
        stringBuilder.append("\nInspection report BLoB URL: https://storage.example");
        stringBuilder.append("\nPM clinic Azure api URL: https://pmc-api.example/api");
        stringBuilder.append("\nCore Return api URL: https://returns-api.example/api");
        stringBuilder.append("\nCore Installation api URL: https://returns-api.example/api");
        stringBuilder.append("\nInspection report templates BLoB URL: https://storage.example/inspection-templates/");
        stringBuilder.append("\nInspection report Azure api URL: https://inspection-api.example/api");
        stringBuilder.append("\nIVMS Azure api URL: https://ivms-api.example/api");

        stringBuilder.append("\nAuth config file name: auth_config_single_account_prod");
        stringBuilder.append("\nAuth config scope: api://YOUR_API_CLIENT_ID/access");
        stringBuilder.append("\nNotification hub name: app-nh-prod");
        stringBuilder.append("\nNotification hub Connection string: Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY");
        stringBuilder.append("\n\n");
        // Goes through the normal writer, so the header obeys the same on/off checks as any other
        // message.
        writeSyncLogsToFile(stringBuilder.toString());
    }
}
