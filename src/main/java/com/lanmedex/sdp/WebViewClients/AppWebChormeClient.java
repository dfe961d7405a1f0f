package com.lanmedex.sdp.WebViewClients;

import android.webkit.WebChromeClient;

/**
 * The chrome client type the web view screens declare; the default WebChromeClient behaviour serves them.
 */
public class AppWebChormeClient extends WebChromeClient {
}
