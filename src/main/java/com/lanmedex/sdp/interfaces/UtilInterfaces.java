/*
 * Single utility call that copies the file at a given path into the Downloads directory.
 */
package com.lanmedex.sdp.interfaces;

public interface UtilInterfaces {
    void copyFileToDownloadsDir(String filePath);
}
