/*
 * Downloads a machine health report PDF for a model and serial number and opens it in a PDF
 * viewer. A background thread POSTs the two values as JSON to a URL set through the setter,
 * decodes the base64 response body into a file in the downloads directory, and reports the outcome
 * to a Handler on the main looper as a message code. That Handler shows or hides the loading
 * progress bar, opens the saved file or shows a message dialog. The fields filePath and
 * errorMessage are written on the worker thread before each message is posted and are read when
 * the Handler handles it.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.interfaces.LoadingProgressBar;
import com.lanmedex.sdp.interfaces.MessageDialog;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadMachineHealthReport {

    private static final String TAG = DownloadMachineHealthReport.class.getSimpleName();
    /**
     * Empty until setUrlDownloadMachineHealthReport is called; new URL("") then throws
     * MalformedURLException, which the Throwable catch reports as DOWNLOAD_FAILED with the
     * exception text.
     */
    private String URL_DOWNLOAD_MACHINE_HEALTH_REPORT = "";
    private Context mContext;
    private LoadingProgressBar mLoadingProgressBar;
    ProgressDialog pDialog;
    MessageDialog mMessageDialog;
    /**
     * Holds the text of the most recent failure, shown by the DOWNLOAD_FAILED case only when it is
     * not empty.
     */
    private String errorMessage = "";
    /**
     * Set at the start of each download, so openPdf always looks for the file of the latest model
     * and serial requested.
     */
    private String filePath = "";
    /**
     * Message codes the worker thread posts to mHandler; the Handler's switch is the only place
     * that reacts to them.
     */
    private static final int INITIATE_DOWNLOAD = 1;
    private static final int DOWNLOAD_FAILED = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int DOWNLOAD_COMPLETED = 4;

    /**
     * Bound to the main looper, so the progress bar, dialogs and startActivity run on the UI
     * thread even though the messages come from the download thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case INITIATE_DOWNLOAD:
                    showPDialog();
                    break;

                case DOWNLOAD_COMPLETED:
                    // An empty message means nothing is shown if the file cannot be found.
                    openPdf("");
                    dismissPDialog();
                    break;

                case DOWNLOAD_FAILED:
                    if (!errorMessage.isEmpty()) {
                        mMessageDialog.showMessageDialog(errorMessage);
                    }
                    dismissPDialog();
                    break;

                case NETWORK_ERROR:
                    // If a report for the same model and serial was saved by an earlier download,
                    // openPdf opens that copy; the network error text is shown only when no such
                    // file exists.
                    openPdf(mContext.getResources().getString(R.string.network_connection_failed));
                    dismissPDialog();
                    break;

                default:
                    break;
            }
        }
    };

    private Gson mGson = new Gson();

    public DownloadMachineHealthReport(Context context, LoadingProgressBar loadingProgressBar, MessageDialog messageDialog) {
        this.mContext = context;
        this.mLoadingProgressBar = loadingProgressBar;
        this.mMessageDialog = messageDialog;

    }

    //set download api url for download machine health report from server.
    public void setUrlDownloadMachineHealthReport(String downloadImageUrl) {
        // Call this before downloadMachineHealthReportFromServer, because callDownloadApi reads
        // the field when the thread runs.
        URL_DOWNLOAD_MACHINE_HEALTH_REPORT = downloadImageUrl;
    }

    //initiate download machine health report from server.
    public void downloadMachineHealthReportFromServer(final String model, final String serialNo) {
        try {
            // Android does not allow network I/O on the main thread, so the request runs on a new
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Posted before the request so the progress bar appears before the wait.
                    mHandler.obtainMessage(INITIATE_DOWNLOAD, null).sendToTarget();
                    MachineHealthInputModel machineHealthInputModel = new MachineHealthInputModel();
                    machineHealthInputModel.setModel(model);
                    machineHealthInputModel.setSerial(serialNo);
                    callDownloadApi(machineHealthInputModel);
                }
            });
            thread.start();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":101 : " + ExceptionHandler.getExceptionString(e));
            Log.e(TAG, "downloadMachineHealthReportFromServer: ", e);
        }
    }

    //request download api to get machine health report data from server.
    private void callDownloadApi(MachineHealthInputModel machineHealthInputModel) {
        HttpURLConnection conn = null;
        try {

            // For model "X1" and serial "123", this gives the downloads directory followed by
            // "/X1-123.pdf".
            filePath = SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY + "/" + machineHealthInputModel.getModel() + "-" + machineHealthInputModel.getSerial() + ".pdf";

            Log.d(TAG, "callDownloadApi: MachineHealthInputModel: " + machineHealthInputModel);

            URL url = null;

            url = new URL(URL_DOWNLOAD_MACHINE_HEALTH_REPORT);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");

            // 30 s to connect and 180 s to read. A timeout raises SocketTimeoutException, which is
            // not a SocketException, so it reaches the Throwable catch and becomes
            // DOWNLOAD_FAILED.
            conn.setConnectTimeout(1000 * 30);
            conn.setReadTimeout(1000 * 180);

            conn.setRequestProperty("User-Agent", "Android");
            conn.setRequestProperty("Content-Type", "application/json");


            // A request body can only be written after setDoOutput(true).
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            // Gson takes the JSON keys "model" and "serial" from the field names and leaves out
            // null fields.
            byte[] input = mGson.toJson(machineHealthInputModel).getBytes("utf-8");
            os.write(input, 0, input.length);

            // This call sends the request and waits for the reply. Only 200 counts as success; any
            // other code, including another 2xx code, posts NETWORK_ERROR.
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                System.out.println(
                        "\nSending 'GET' request to URL : " + URL_DOWNLOAD_MACHINE_HEALTH_REPORT);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine drops line terminators, so a base64 body that spans several lines is
                // joined into one string before it is decoded.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // A 200 reply with an empty body is treated as "no report" rather than as a
                // network error.
                if (!response.toString().isEmpty()) {

                    //convert the stream to string
                    String apiResponse = response.toString();
                    Log.d(TAG, "callDownloadApi: apiResponse: " + apiResponse);

                    byte[] imageBytes = apiResponse.getBytes();

                    // FileOutputStream fails if the parent directory is missing, so the directory
                    // is created first.
                    if (!FileUtil.isFileExist(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY))
                        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY);

                    // the response body is the base64 encoded pdf
                    // Malformed base64 throws IllegalArgumentException, which the Throwable catch
                    // turns into DOWNLOAD_FAILED.
                    byte[] pdfBytes = Base64.decode(apiResponse, Base64.NO_WRAP);
                    // Replaces any earlier report saved for the same model and serial.
                    FileOutputStream fos = new FileOutputStream(filePath);
                    fos.write(pdfBytes);
                    fos.close();

                    mHandler.obtainMessage(DOWNLOAD_COMPLETED, null).sendToTarget();

                } else {
                    errorMessage = mContext.getResources().getString(R.string.no_machine_health_report);
                    mHandler.obtainMessage(DOWNLOAD_FAILED, null).sendToTarget();
                }

            } else {
                mHandler.obtainMessage(NETWORK_ERROR, null).sendToTarget();
            }

        } catch (UnknownHostException uhe) {
            // An unknown host is handled the same way as a non-200 reply.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":176 : " + ExceptionHandler.getExceptionString(uhe));
            mHandler.obtainMessage(NETWORK_ERROR, null).sendToTarget();
        } catch (SocketException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":179 : " + ExceptionHandler.getExceptionString(e));
            mHandler.obtainMessage(NETWORK_ERROR, null).sendToTarget();
        } catch (Throwable e) {
            // Any other failure, including errors writing the file, shows the full exception
            // string as the dialog message.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":182 : " + ExceptionHandler.getExceptionString(e));
            Log.e(TAG, "callDownloadApi: ", e);
            errorMessage = ExceptionHandler.getExceptionString(e);
            mHandler.obtainMessage(DOWNLOAD_FAILED, null).sendToTarget();
        } finally {
            // Runs on every path, so the connection is released whether the download succeeds or
            // fails.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //open downloaded pdf, or show the message if there is no file
    private void openPdf(String message) {
        try {
            File file = new File(filePath);
            // If the file does not exist, a NETWORK_ERROR shows its message instead of opening a
            // viewer.
            if (file.exists()) {
                Intent target = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a provider declared in the manifest whose paths
                    // cover the downloads directory; otherwise getUriForFile throws
                    // IllegalArgumentException, which the catch below handles.
                    Uri apkURI = FileProvider.getUriForFile(
                            mContext,
                            "com.lanmedex.komserv.fileprovider", file);
                    target.setDataAndType(apkURI, "application/pdf");
                    // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    target.setDataAndType(Uri.fromFile(file), "application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(target);

            } else {
                if (!message.isEmpty())
                    mMessageDialog.showMessageDialog(message);
            }
        } catch (Throwable e) {
            // If no PDF viewer is installed, for example, the error is only logged and no dialog
            // is shown.
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":212 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }

    }

    /**
     * Hides the bar through the LoadingProgressBar callback, not through the pDialog field. Errors
     * are logged so the Handler case still completes.
     */
    private void dismissPDialog() {
        try {
            mLoadingProgressBar.hideLoadingProgressBar();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":221 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }

    private void showPDialog() {
        try {
            mLoadingProgressBar.showLoadingProgressBar();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line " + TAG + ":230 : " + ExceptionHandler.getExceptionString(e));
            e.printStackTrace();
        }
    }

    //for machine health report download api post request
    private class MachineHealthInputModel {
        /**
         * Request body for the download API; its two fields become the JSON keys sent by
         * callDownloadApi.
         */
        private String model;

        private String serial;

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }
    }
}
