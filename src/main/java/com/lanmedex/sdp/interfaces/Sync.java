/*
 * Sync hooks: download data, download the cases for an id, upload, sync, and download technician
 * tasks.
 */
package com.lanmedex.sdp.interfaces;

public interface Sync {
    void downloadData();
    void downloadCases(String cid);
    void uploadData();
    void syncData();
    void downloadTechnicianTask();
}
