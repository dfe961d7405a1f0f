/*
 * Navigation hooks: go back, load a URL or a report URL in the app, or open a URL in a browser.
 */
package com.lanmedex.sdp.interfaces;

public interface OnlineUrlInterface {
    void backButton();
    void loadOnlineUrl(String url);
    void loadOnlineReports(String reportUrl);
    void loadUrlInBrowser(String url);
}
