/*
 * Posts a model and serial number as JSON to a configurable URL on a background thread and reports
 * the response text or an error on the main thread through OnDownloadResponse.
 * downloadGPSCordinatesFromServer starts the thread, and callDownloadApi performs the POST.
 * callDownloadApi stores the result or error text in fields and posts a message code to mHandler,
 * which reads those fields and invokes the callback. setUrlDownloadLatitudeAndLongitude must be
 * called first: with the empty default URL, the URL constructor throws and the caller receives
 * DOWNLOAD_FAILED with the exception text.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.util.SyncLogsHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadMachineGpsCoordinates {

    private String URL_DOWNLOAD_LATITUDE_AND_LONGITUDE = "";

    private final static int INITIATE_DOWNLOAD = 1;
    private final static int DOWNLOAD_FAILED = 2;
    private final static int NETWORK_ERROR = 3;
    private final static int DOWNLOAD_COMPLETED = 4;
    private static final String TAG = DownloadMachineGpsCoordinates.class.getSimpleName();
    private OnDownloadResponse mDownloadResponse;
    private Context mContext;
    /**
     * errorMessage and apiResponse are written on the worker thread before the message is posted
     * and read by mHandler on the main thread.
     */
    private String errorMessage = "";
    private String apiResponse = "";
    private String filePath = "";
    /**
     * The m gson.
     */
    private Gson mGson = new Gson();

    public DownloadMachineGpsCoordinates(Context context, OnDownloadResponse downloadResponse) {
        mContext = context;
        mDownloadResponse = downloadResponse;
    }

    public void setUrlDownloadLatitudeAndLongitude(String url){
        URL_DOWNLOAD_LATITUDE_AND_LONGITUDE = url;
    }

    /**
     * Each call starts a new thread; the catch here covers only thread creation and start, not the
     * request itself.
     */
    public void downloadGPSCordinatesFromServer(String strModel, String strSerial) {
        try {
            // Create a new Thread to perform the requested download on
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gson serialises this as an object with "model" and "serial" keys, and omits
                    // null values under default settings.
                    InputModel inputModel = new InputModel();
                    inputModel.setModel(strModel);
                    inputModel.setSerial(strSerial);

                    callDownloadApi(inputModel);
                }
            }).start();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadMachineGpsCoordincates:79 : " + ExceptionHandler.getExceptionString(e));
            Log.e(TAG, "downloadMachineHealthReportFromServer: ", e);
        }
    }

    private void callDownloadApi(InputModel inputModel) {

        HttpURLConnection urlConnection = null;
        try {

            Log.d(TAG, "callDownloadApi: callDownloadApi: " + inputModel);

            URL url = new URL(URL_DOWNLOAD_LATITUDE_AND_LONGITUDE);
            // Open a connection to the specified URL
            urlConnection = (HttpURLConnection) url.openConnection();

			((HttpURLConnection) urlConnection).setRequestMethod("POST");

			// Connection timeout is 30 s; the read timeout is 3 × 60000 ms = 180 s.
			urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(3 * 60000);
            urlConnection.setRequestProperty("User-Agent", "Android");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            ((HttpURLConnection) urlConnection).setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            String jsonStr = mGson.toJson(inputModel);

            byte[] input = jsonStr.getBytes("utf-8");
            os.write(input, 0, input.length);

            // Reading the response code completes the request after the UTF-8 body has been
            // written.
            int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();


            // Only 200 counts as success; any other status, including other 2xx codes, is reported
            // as a network error.
            if (responseCode == HttpURLConnection.HTTP_OK) {


                System.out.println("\nSending 'GET' request to URL : " + URL_DOWNLOAD_LATITUDE_AND_LONGITUDE);
			System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine strips line breaks, so a multi-line body is joined without newlines.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // A 200 with an empty body is reported as a failure using the
                // no_machine_health_report text.
                if (!response.toString().isEmpty()) {
                    apiResponse = response.toString();
                    Log.d(TAG, "callDownloadApi: apiResponse: " + apiResponse);
                    mHandler.obtainMessage(DOWNLOAD_COMPLETED, null).sendToTarget();
                } else {
                    errorMessage = mContext.getResources().getString(R.string.no_machine_health_report);
                    mHandler.obtainMessage(DOWNLOAD_FAILED, null).sendToTarget();
                }

                urlConnection.disconnect();
            } else {
                mHandler.obtainMessage(NETWORK_ERROR, null).sendToTarget();

            }
        } catch (UnknownHostException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:138 : " + ExceptionHandler.getExceptionString(e));
            mHandler.obtainMessage(NETWORK_ERROR, null).sendToTarget();
        } catch (SocketException e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:141 : " + ExceptionHandler.getExceptionString(e));
            mHandler.obtainMessage(NETWORK_ERROR, null).sendToTarget();
        } catch (Throwable e) {
            SyncLogsHandler.writeSyncLogsToFile("Exception at line DownloadJobRoute:144 : " + ExceptionHandler.getExceptionString(e));
            Log.e(TAG, "callDownloadApi: ", e);
            errorMessage = ExceptionHandler.getExceptionString(e);
            mHandler.obtainMessage(DOWNLOAD_FAILED, null).sendToTarget();
        } finally {
            // Disconnecting in finally also releases the connection on the exception paths.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    // This Handler will process messages to be sent to UI Thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so both callbacks run on the UI thread.
            switch (msg.what) {
                case INITIATE_DOWNLOAD:
                    break;
                case DOWNLOAD_FAILED:
                    mDownloadResponse.errorOccurred(errorMessage);
                    break;
                case NETWORK_ERROR:
                    // NETWORK_ERROR ignores errorMessage and always reports the fixed
                    // network_connection_failed string.
                    mDownloadResponse.errorOccurred(mContext.getResources().getString(R.string.network_connection_failed));
                    break;
                case DOWNLOAD_COMPLETED:
                    mDownloadResponse.downloadComplete(apiResponse);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The interface On download Response.
     */
    public interface OnDownloadResponse {

        /**
         * Download complete.
         *
         * @param response the response
         */
        void downloadComplete(String response);

        /**
         * Error occurred.
         *
         * @param errorMessage the error message
         */
        void errorOccurred(String errorMessage);
    }

    /**
     * Request body for the POST. It is an inner class, and Gson skips its synthetic outer
     * reference.
     */
    private class InputModel {
        private String model;
        private String serial;

        public InputModel() {

        }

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
