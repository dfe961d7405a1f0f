/*
 * Sends one multipart/form-data POST built up in three steps: the constructor opens the connection
 * and its body stream, each addFilePart call writes one part, and finish writes the closing
 * boundary and reads the reply. The text writer and the raw file bytes both go to the same
 * outputStream, so the writer is flushed before any raw write to keep the bytes in order. Once
 * finish has closed the writer, no more parts can be added.
 */
package com.lanmedex.sdp.MultipartService;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends files to a server as a multipart/form-data POST. finish() returns the reply's lines, so
 * callers that join them with List.toString() get the body wrapped in one more pair of brackets.
 */
public class MultipartUtility {
    private static final String TAG = MultipartUtility.class.getSimpleName();
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is built from the current milliseconds, such as "===123===". Nothing checks
        // that it does not occur inside a file's bytes.
        boundary = "===" + System.currentTimeMillis() + "===";
        Log.d(TAG, "MultipartUtility: " + requestURL);
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setConnectTimeout(30000);
        httpConn.setReadTimeout(180000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("User-Agent", "Android");
        outputStream = httpConn.getOutputStream();
        // Autoflush is on, but append() does not trigger it, which is why the explicit flush()
        // calls below are needed.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Without this flush the part headers could still sit in the writer's buffer while the
        // file bytes are written to outputStream ahead of them.
        writer.flush();

        // Copies the file in 4096-byte chunks, so a file of any size is never held in memory
        // whole; an empty file writes no bytes, leaving an empty part.
        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        outputStream.flush();
        // The CRLF ends this part's data, so the next boundary line starts on a line of its own.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /** Ends the request and returns the reply's lines; any status other than 200 throws. */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The final boundary carries a trailing "--" to mark the end of the body; closing the
        // writer also closes outputStream.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        // This call blocks until the server answers, for up to the 180-second read timeout.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        // The reply is decoded with the same charset as the request, and readLine() removes each
        // line's terminator.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        }
        httpConn.disconnect();
        return response;
    }
}
