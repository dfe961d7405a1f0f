/*
 * Talks to two server endpoints for the daily declaration. downloadCovidDeclaration fetches, on a
 * new thread, whether an employee has declared, and passes the parsed JSON to an
 * OnDownloadResponse on the main looper through mHandler. The result travels in the apiResponse
 * field rather than inside the message. uploadCovidDeclarationFileToServer posts the whole
 * COVIDDeclaration.txt array on another thread and, when the server answers Status "true", removes
 * the sent records from the file. setOnDownloadResponse has to be called before a download
 * finishes, because mHandler calls the listener without a null check.
 */
package com.lanmedex.sdp.covid_declaration;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanmedex.sdp.MultipartService.NetworkRequest;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CovidDeclarationApiHandler {
    private static final String TAG = "CovidDeclarationApi";
    private static final int DOWNLOAD_COVID_COMPLETED = 1;
    private static final int DOWNLOAD_COVID_FAILED = 2;
    /**
     * Messages carry only a code; downloadComplete reads apiResponse, which the worker thread
     * assigns before it sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COVID_COMPLETED:
                    onDownloadResponse.downloadComplete(apiResponse);
                    break;

                case DOWNLOAD_COVID_FAILED:
                    onDownloadResponse.errorOccurred();
                    break;
            }
        }
    };
    private OnDownloadResponse onDownloadResponse;
    private JSONObject apiResponse;
    private String errorMessage = "";

    void setOnDownloadResponse(final OnDownloadResponse onDownloadResponse) {
        this.onDownloadResponse = onDownloadResponse;
    }

    /**
     * Returns at once; the result arrives later as one of downloadComplete or errorOccurred.
     */
    void downloadCovidDeclaration(final String employeeNumber) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    callDownloadCovidApi(employeeNumber);
                }
            });
            thread.start();
        } catch (Throwable throwable) {
            Log.e(TAG, "downloadCovidDeclaration: ", throwable);
        }
    }

    /**
     * Any failure, including a network error or a reply that is not a JSON object, ends in
     * DOWNLOAD_COVID_FAILED. apiResponse is reset first, so an earlier response is not left in
     * place.
     */
    private void callDownloadCovidApi(final String employeeNumber) {

        try {
            apiResponse = new JSONObject();
            errorMessage = "";

            // For example, employee number 1234 gives the base URL followed by
            // "EmployeeNumber=1234".
            String url = DefaultValues.URL_GET_COVID_DECLARED_FOR_A_DAY + "EmployeeNumber="
                    + employeeNumber;

            Log.d(TAG, "callDownloadCovidApi: url: " +
                    DefaultValues.URL_GET_COVID_DECLARED_FOR_A_DAY + "EmployeeNumber="
                    + employeeNumber);

            NetworkRequest request = new NetworkRequest(url);

            String response = request.execute();

            Log.d(TAG, "callDownloadCovidApi: response: " + response);

            apiResponse = new JSONObject(response);

            mHandler.obtainMessage(DOWNLOAD_COVID_COMPLETED, null).sendToTarget();
        } catch (Throwable throwable) {
            Log.e(TAG, "getShowDeclarationPopup: ", throwable);
            mHandler.obtainMessage(DOWNLOAD_COVID_FAILED, null).sendToTarget();
        }
    }

    /**
     * Does nothing when the file holds no records. The array is captured here, so the body sent is
     * the file as it was at this moment.
     */
    public void uploadCovidDeclarationFileToServer() {
        try {
            final JSONArray covidDeclarationArray = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH,
                    CovidDeclaration.FILE_NAME_COVID_DECLARATION);

            if (covidDeclarationArray != null && covidDeclarationArray.length() > 0) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callUploadCovidApi(covidDeclarationArray.toString());
                    }
                });
                thread.start();
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "uploadCovidDeclarationFileToServer: ", throwable);
        }
    }

    private void callUploadCovidApi(final String covidDeclaration) {
        HttpURLConnection conn = null;

        try {
            Log.d(TAG, "callUploadCovidApi: covidDeclaration: " + covidDeclaration);

            URL obj = new URL(DefaultValues.URL_ADD_COVID_DECLARATION);


            conn = (HttpURLConnection) obj.openConnection();
            // Allows thirty seconds to connect and up to three minutes to read the reply; the body
            // is the raw JSON array text in UTF-8.
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(180000);
            conn.setRequestProperty("User-Agent", "Android");
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            byte[] input = covidDeclaration.getBytes("utf-8");
            try {
                os.write(input, 0, input.length);
            } finally {
                os.close();
            }

            int responseCode = conn.getResponseCode();

            StringBuffer response = null;

            // Only a 200 reply is read; any other code leaves response null, so the file is kept
            // for a later upload.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                System.out.println("\nSending 'GET' request to URL : " + DefaultValues.URL_ADD_COVID_DECLARATION);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }
            }

            if (response != null) {
                String uploadReponse = response.toString();
                Log.d(TAG, "callUploadCovidApi: uploadReponse: " + uploadReponse);

                JSONObject responseObj = new JSONObject(uploadReponse);

                String status = Common.getString(responseObj, "Status");

                // The server has stored the declarations that were sent, so they leave the local
                // copy. Declarations added to the file meanwhile follow them and stay for the next
                // upload.
                if (status.equalsIgnoreCase("true")) {
                    File file = new File(SdCardFilePaths.SD_CARD_PATH + CovidDeclaration.FILE_NAME_COVID_DECLARATION);

                    if( file.exists() ) {
                        JSONArray stored = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, CovidDeclaration.FILE_NAME_COVID_DECLARATION);
                        JSONArray notSent = new JSONArray();
                        // For example, if 3 records were sent and the file now holds 5, the
                        // entries at indexes 3 and 4 are written back; if it still holds 3, the
                        // loop adds nothing and the file is deleted.
                        for (int i = new JSONArray(covidDeclaration).length(); i < stored.length(); i++) {
                            notSent.put(stored.get(i));
                        }
                        if (notSent.length() > 0) {
                            FileUtil.writeJsonFile(notSent.toString(), file.getPath());
                        } else {
                            FileUtil.deleteRecursive(file);
                        }
                    }
                }
            }

        } catch (Throwable throwable) {
            Log.e(TAG, "callUploadCovidApi: ", throwable);
        } finally {
            // Releases the connection whether or not the upload succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * mHandler delivers both callbacks on the main thread.
     */
    public interface OnDownloadResponse {
        void downloadComplete(JSONObject jsonObject);

        void errorOccurred();
    }

}
