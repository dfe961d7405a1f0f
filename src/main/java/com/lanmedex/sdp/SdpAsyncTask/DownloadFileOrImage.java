/*
 * Downloads one URL to a file with HttpURLConnection and broadcasts progress while it copies. It
 * returns false on a non-200 response or when the target folder can't be created. In those cases
 * errorMessage and logMessage describe the failure. Callers read them through the getters after a
 * false result; they hold the last failure and are not cleared on success.
 */
package com.lanmedex.sdp.SdpAsyncTask;

import android.content.Context;

import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileOrImage {
    private Context mContext;
    private String errorMessage;
    private String logMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public DownloadFileOrImage(Context context) {
        mContext = context;
    }

    /**
     * Only spaces are percent-encoded; any other character in the URL is passed as is. The file is
     * written to path + separator + fileName, with no extension added.
     */
    protected boolean downloadFile(String URL, String path, String fileName) throws Throwable {
        URL = URL.replace(" ", "%20");
        URL url = new URL(URL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

        httpConn.setConnectTimeout(30000);
        httpConn.setReadTimeout(180000);

        // This call sends the request; the 30 s connect and 180 s read timeouts set above apply to
        // it and to the stream reads.
        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {

            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();


            System.out.println("Content-Type = " + contentType);
            System.out.println("Content-Disposition = " + disposition);
            System.out.println("Content-Length = " + contentLength);
            System.out.println("fileName = " + fileName);

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();
            BufferedInputStream in = new BufferedInputStream(inputStream);

            File mediaFile = new File(path + fileName);
            if (mediaFile.exists()) {
                mediaFile.delete();
            }

            if (FileUtil.createDirectoriesInSDCard(path)) {
                // opens an output stream to save into file
                String saveFilePath = path + File.separator + fileName;
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(saveFilePath);
                    // getContentLength returns -1 when the server sends no length, so progress is
                    // only broadcast for a known positive size. Example: 8192 of 16384 bytes read
                    // gives (8192/16384)*100 = 50.
                    int bufferSize = contentLength;
                    byte[] buffer = new byte[4096];
                    int totalBytesRead = 0;
                    int bytesRead = -1;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        int currentProgress = (int) ((totalBytesRead / (float) bufferSize) * 100);
                        if (bufferSize > 0) {
                            BroadcastUtils.sendSecondaryProgressUpdateBroadcast(mContext, currentProgress);
                        }
                    }
                } finally {
                    // Nested finally blocks make sure the input stream is closed and the
                    // connection disconnected even if closing the file throws.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        try {
                            in.close();
                        } finally {
                            httpConn.disconnect();
                        }
                    }
                }
                System.out.println("File downloaded");
                return true;
            } else {
                errorMessage = mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor);
                logMessage = "Error occurred inside HttpDownloadUtility while invoking " + URL +
                        "\ncouldn't create directories in SD Card on path" + path;
                try {
                    in.close();
                } finally {
                    httpConn.disconnect();
                }
                return false;
            }

        } else {
            // The helper returns a pair: a user-facing message at index 0 and a log message at
            // index 1.
            String[] errorCodeMessages = Common.getHttpResponseDescription(mContext, URL, responseCode);
            errorMessage = errorCodeMessages[0];
            logMessage = errorCodeMessages[1];
            return false;
        }


    }
}
