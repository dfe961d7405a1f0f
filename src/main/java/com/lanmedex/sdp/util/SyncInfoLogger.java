/*
 * Formats dated sync messages and writes them to Logcat at debug level. Creating an instance logs
 * one entry naming the detailed log file, and nothing in this class writes to that file.
 */
package com.lanmedex.sdp.util;

import android.util.Log;

import com.lanmedex.sdp.Singlton.Common;

public class SyncInfoLogger {

    private static final String TAG = "SyncInfoLogger";

    private String logFileName = "";

    /**
     * Logging happens in the constructor, so the field must be assigned before addSyncEntry reads
     * it.
     */
    public SyncInfoLogger(String logFileName) {
        this.logFileName = logFileName;
        addSyncEntry();
    }

    private void addSyncEntry() {
        String date = Common.getCurrentDate();
        String messageToLog = date + "\tSync initiated, detailed sync log is available in " + logFileName + "\n\n";

        Log.d(TAG, "addSyncEntry: " + messageToLog);
    }

    public static void writeErrorLog(String errorMessage) {
        String date = Common.getCurrentDate();
        String messageToLog = date + "\t" + errorMessage + "\n\n";

        Log.d(TAG, "writeErrorLog: " + messageToLog);
    }

    public void addMessageToDetailedSyncLog(String message) {
        String date = Common.getCurrentDate();
        String messageToLog = date + "\t" + message + "\n";

        Log.d(TAG, "addMessageToDetailedSyncLog: " + messageToLog);
    }
}
