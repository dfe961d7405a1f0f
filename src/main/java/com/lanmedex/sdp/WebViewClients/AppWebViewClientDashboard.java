/*
 * Routes link navigation in a WebView: each followed link shows a blocking spinner dialog and is
 * then loaded in the same WebView, or, for tel: links, handed to the phone dialer. onPageFinished
 * closes the spinner once a page load ends. Each followed link also rewrites the shared flag
 * Common.needToScheduleBackgroundSyncing, setting it true only when the URL contains
 * Dashboard_Sup.html.
 */
package com.lanmedex.sdp.WebViewClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;

public class AppWebViewClientDashboard extends WebViewClient {

    private static final String TAG = "APP_WEBVIEW_CLIENT_DASHBOARD";

    Context mContext;
    /**
     * Created once and reused: shouldOverrideUrlLoading shows it, and onPageFinished or the tel:
     * branch dismisses it.
     */
    public ProgressDialog pDialog;

    public AppWebViewClientDashboard(Context context) {
        this.mContext = context;
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);
        pDialog.setMessage(mContext.getString(R.string.please_wait));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A failure to show the dialog is only logged, so the URL is still handled below.
        try {
            if (pDialog != null) {
                if (!pDialog.isShowing()) {
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setCancelable(false);
                    pDialog.setMessage(mContext.getString(R.string.please_wait));
                    pDialog.show();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "shouldOverrideUrlLoading: " + e.getMessage());
        }
        // Rewritten on every followed link, so the flag reflects only the latest navigation.
        if (url.contains("Dashboard_Sup.html")) {
            Common.needToScheduleBackgroundSyncing = true;
        } else {
            Common.needToScheduleBackgroundSyncing = false;
        }

        // No page load follows a dialer hand-off, so onPageFinished will not run and the spinner
        // must be dismissed here.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (mContext != null) {
                mContext.startActivity(intent);
            }
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            return true;
        } else {
            // Because the method returns true, the WebView does not load the URL itself, so it is
            // loaded explicitly to keep navigation inside this view.
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "onPageFinished: " + e.getMessage());
        }
        super.onPageFinished(view, url);
    }
}
