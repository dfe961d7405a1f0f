package com.lanmedex.sdp.Downloader;

import android.content.Context;

import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.interfaces.ErrorListener;
import com.lanmedex.sdp.interfaces.OnDownloadComplete;
import com.lanmedex.sdp.util.BroadcastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download over HttpURLConnection. On Android it must run off the main thread, or the
 * network call throws.
 */
public class HttpDownloadUtility {
    private Context mContext;

    public HttpDownloadUtility(Context context) {
        this.mContext = context;
    }

    private static final int BUFFER_SIZE = 4096;

    /**
     * Downloads a file from a URL
     *
     * @param fileURL  HTTP URL of the file to be downloaded
     * @param saveDir  path of the directory to save the file
     * @param FileName name of the file to save inside saveDir
     * @throws IOException if the connection or the file cannot be read or written
     */
    @SuppressWarnings("unused")
    public void downloadFile(String fileURL, String saveDir, String FileName, final int i, final OnDownloadComplete onDownloadComplete, ErrorListener errorListener)
            throws IOException {

        // Only spaces are escaped. For example, "a b.pdf" becomes "a%20b.pdf".
        String fileURL1 = fileURL.replace(" ", "%20");
        String fileName = "";
        URL url = new URL(fileURL1);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        // Allows 30 s to connect and 180 s between reads.
        httpConn.setConnectTimeout(30 * 1000);
        httpConn.setReadTimeout(180 * 1000);
        // Sends the request and blocks until the status line arrives.
        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();

            // This derived name is only printed. The file is written under the FileName argument.
            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    // Skips the 9 characters of filename= plus an opening quote, and drops the
                    // last character. For example, attachment; filename="a.zip" yields a.zip.
                    // index > 0 ignores a match at position 0.
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                fileName = fileURL1.substring(fileURL1.lastIndexOf("/") + 1,
                        fileURL1.length());
            }

            System.out.println("Content-Type = " + contentType);
            System.out.println("Content-Disposition = " + disposition);
            System.out.println("Content-Length = " + contentLength);
            System.out.println("fileName = " + FileName);

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();
            inputStream.available();

            // removes an existing file with the same name
            File file = new File(saveDir + FileName);
            if (file.exists()) {
                file.delete();
            }

            if (createDirectoriesInSDCard(saveDir)) {
                // opens an output stream to save into file
                String saveFilePath = saveDir + File.separator + FileName;
                FileOutputStream outputStream = null;
                try {
                outputStream = new FileOutputStream(saveFilePath);
                int contentSize = contentLength;

                int totalRead = 0;

                int bytesRead = -1;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalRead = totalRead + bytesRead;
                    // Float division, sent once per chunk of up to 4096 bytes. For example, 2048
                    // read of 4096 gives 50. Nothing is sent when the length is unknown.
                    if (contentSize > 0) {
                        BroadcastUtils.sendSecondaryProgressUpdateBroadcast(mContext, (int) (((float) totalRead / (float) contentSize) * 100));
                    }
                }
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    inputStream.close();
                    httpConn.disconnect();
                }

                System.out.println("File downloaded");

                // Fires only after both streams are closed, so the file is complete on disk.
                onDownloadComplete.onDownloadComplete();
            } else {
                errorListener.onErrorOccurred(
                        mContext.getString(R.string.pleaseTryAgainOrContactSystemAdministraor),
                        "Error occurred inside HttpDownloadUtility while invoking " + fileURL1 + "\ncouldn't create directories in SD Card on path"
                                + saveDir
                );
            }
        } else {
            // The two description entries are passed to the listener in order.
            String[] errorStringArray = Common.getHttpResponseDescription(mContext, fileURL1, responseCode);
            errorListener.onErrorOccurred(errorStringArray[0], errorStringArray[1]);
        }
        // Runs after both status branches, but not when an IOException propagates out of the
        // method.
        httpConn.disconnect();
    }

    /**
     * Creates each missing directory level one mkdir at a time. Blank segments from repeated
     * slashes are skipped.
     */
    private static boolean createDirectoriesInSDCard(String dirPath) {
        String sTempPath = dirPath.startsWith("/") ? "/" : "";
        dirPath.replace("//", "/");
        String[] sResult = dirPath.split("/");

        for (int i = 0; i < sResult.length; i++) {
            if (sResult[i].trim().compareTo("") != 0) {
                sTempPath = sTempPath + sResult[i] + "/";

                File dir = new File(sTempPath + "/");
                if (!dir.exists() && !dir.mkdir() && !dir.isDirectory()) {
                    return false;
                }
            }
        }
        return true;
    }
}
