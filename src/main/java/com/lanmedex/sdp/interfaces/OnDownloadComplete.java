/*
 * No-argument callback signalled when a download finishes.
 */
package com.lanmedex.sdp.interfaces;

public interface OnDownloadComplete {
    void onDownloadComplete();
}
