/*
 * Lets callers reload a web view, load a given URL into it, or read its current URL.
 */
package com.lanmedex.sdp.interfaces;

public interface DashboardWebViewActionsListener {
    void reloadWebView();
    void reloadUrlInWebView(String url);
    String getWebViewUrl();

}
