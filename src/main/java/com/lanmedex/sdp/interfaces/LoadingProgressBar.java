/*
 * Two calls that show or hide a loading progress indicator.
 */
package com.lanmedex.sdp.interfaces;

public interface LoadingProgressBar {
    void hideLoadingProgressBar();
    void showLoadingProgressBar();
}
