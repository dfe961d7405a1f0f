/*
 * Lists the six sync scopes a caller can choose from.
 */
package com.lanmedex.sdp;

public enum SyncType {
    ALL_EXCEPT_RESOURCES,
    DOWNLOAD_JOBS,
    UPLOAD_JOBS,
    ALL,
    DOWNLOAD_MY_TIMESHEET,
    DOWNLOAD_MY_TIME_CASES
}
