/*
 * Shows two WebViews: a header page from the local forms folder, and a main view that loads the
 * URL passed in the "url" extra. Each view gets its own JavaScriptInterface under
 * "AndroidFunction". The header's loadOnlineUrl opens DashboardActivity and closes this task's
 * stack. A back request from either page, or the system back key, ends in goBack, which flags a
 * background sync first when the launching intent set on_back_sync_enable. The report callbacks
 * are inert on this screen.
 */
package com.lanmedex.sdp.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.WebViewClients.AppWebChormeClient;
import com.lanmedex.sdp.WebViewClients.AppWebViewClientOnlineUrlLoad;
import com.lanmedex.sdp.interfaces.MessageDialog;
import com.lanmedex.sdp.interfaces.OnlineUrlInterface;
import com.lanmedex.sdp.interfaces.ReportInterface;
import com.lanmedex.sdp.util.SdCardFilePaths;

public class TimeSheetOnlineReports extends AppCompatActivity {
    private WebView wvOnlineTimeSheetReport;
    private WebView wvHeader;
    private AppWebViewClientOnlineUrlLoad appWebViewClients;
    private AppWebChormeClient appWebChormeClient;
    private AppCompatActivity mContext;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Read once from the launching intent; it stays false when the extra is absent.
     */
    private boolean onBackSyncEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(TimeSheetOnlineReports.this));
        LocaleHandler.getInstance(TimeSheetOnlineReports.this).updateLocale();
        setContentView(R.layout.activity_online_url_load);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = TimeSheetOnlineReports.this;
        appWebViewClients = new AppWebViewClientOnlineUrlLoad(mContext);
        initView();
        Intent in = getIntent();
        String url = in.getStringExtra("url");
        onBackSyncEnable = in.getBooleanExtra("on_back_sync_enable", false);
        // The web client's progress dialog is shown before either page starts loading.
        appWebViewClients.pDialog.show();
        loadHeader();
        loadOnlineTimeSheetReport(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHandler.getInstance(mContext).updateLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHandler.getInstance(TimeSheetOnlineReports.this).updateLocale();
    }

    private void initView() {
        wvOnlineTimeSheetReport = (WebView) findViewById(R.id.wv_dashboard_supervisor);
        wvHeader = (WebView) findViewById(R.id.wv_header);
    }

    /**
     * Enables JavaScript, file access, DOM storage and window.open without a user gesture. Pinch
     * zoom works but the on-screen zoom buttons are hidden.
     */
    private void loadOnlineTimeSheetReport(String url) {
        WebSettings webSettings = wvOnlineTimeSheetReport.getSettings();
        wvOnlineTimeSheetReport.loadUrl(url);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        wvOnlineTimeSheetReport.setWebViewClient(appWebViewClients);
        JavaScriptInterface jsInterface = new JavaScriptInterface(TimeSheetOnlineReports.this);
        jsInterface.showMessage(new MessageDialog() {
            @Override
            public void showMessageDialog(String massege) {
                Common.showCustomDialog(mContext, getString(R.string.alert), massege);

            }

            @Override
            public void showMessageDialog(String title, String massege) {
                Common.showCustomDialog(mContext, title, massege);
            }

            @Override
            public void showMessageDialog(String s, String s1, String s2) {
            }

            @Override
            public void showConfirmationMessage(String title, String message, String posBtnValue, String negBtnValue) {
            }
        });

        // Every report callback does nothing, so getReportJson always gives the page an empty
        // string.
        jsInterface.onReportIntertface(new ReportInterface() {
            @Override
            public void showReport(String json) {
            }

            @Override
            public void closeReport() {

            }

            @Override
            public void exportReport(String pdfName, String pdfBase64) {

            }

            @Override
            public String getReportJson() {
                return "";
            }
        });

        jsInterface.setOnlineUrlInterface(new OnlineUrlInterface() {
            @Override
            public void loadUrlInBrowser(String url) {
            }

            @Override
            public void loadOnlineReports(String url) {
            }

            @Override
            public void loadOnlineUrl(String url) {
                Log.d("TimesheetOnlineReport", "loadSupervisorDasboard: ");
            }

            @Override
            public void backButton() {
                // Posted so that finishing runs on the UI thread rather than the bridge's thread.
                wvOnlineTimeSheetReport.post(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                });
            }
        });

        wvOnlineTimeSheetReport.addJavascriptInterface(jsInterface, "AndroidFunction");
    }

    public void loadHeader() {
        WebSettings webSettings = wvHeader.getSettings();
        // The header always comes from the local forms folder, whatever URL the main view shows.
        wvHeader.loadUrl(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "Header.html");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        JavaScriptInterface jsInterface = new JavaScriptInterface(TimeSheetOnlineReports.this);
        jsInterface.showMessage(new MessageDialog() {
            @Override
            public void showMessageDialog(String massege) {
                Common.showCustomDialog(mContext, getString(R.string.alert), massege);
            }

            @Override
            public void showMessageDialog(String title, String massege) {
                Common.showCustomDialog(mContext, title, massege);
            }

            @Override
            public void showMessageDialog(String s, String s1, String s2) {
            }

            @Override
            public void showConfirmationMessage(String title, String message, String posBtnValue, String negBtnValue) {
            }
        });
        jsInterface.setOnlineUrlInterface(new OnlineUrlInterface() {
            @Override
            public void loadUrlInBrowser(String url) {

            }

            @Override
            public void loadOnlineReports(String url) {

            }

            @Override
            public void loadOnlineUrl(String url) {
                // Header navigation returns to the dashboard
                try {
                    // Cleared before the dashboard starts, so the dashboard reads false.
                    Common.isAutoUpdate = false;
                    Intent in = new Intent(mContext, DashboardActivity.class);
                    startActivity(in);
                    if (Build.VERSION.SDK_INT >= 16) {
                        // finishAffinity also closes the activities below this one that share its
                        // affinity in the task; on older APIs only this screen closes. This path
                        // skips goBack, so no sync flag is set.
                        finishAffinity();
                    } else finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void backButton() {
                // The header's back button acts the same as the main page's and ends this screen.
                wvOnlineTimeSheetReport.post(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                });
            }
        });
        wvHeader.addJavascriptInterface(jsInterface, "AndroidFunction");
    }

    @Override
    public void onBackPressed() {
        wvOnlineTimeSheetReport.post(new Runnable() {
            @Override
            public void run() {
                goBack();
            }
        });
    }

    /**
     * Above API 22 this gives the view's current URL, and otherwise the URL first requested. It
     * returns "" when the view has not been bound.
     */
    public String getWebViewUrl() {
        String url = "";
        if (null != wvOnlineTimeSheetReport) {
            if (android.os.Build.VERSION.SDK_INT > 22) {
                String tmpUrl = wvOnlineTimeSheetReport.getUrl();
                url = tmpUrl;
            } else {
                url = wvOnlineTimeSheetReport.getOriginalUrl();
            }
        }
        return url;
    }

    private void goBack() {
        // The flag is only ever raised here, never cleared, so the sync request stays set after
        // this screen finishes.
        if (onBackSyncEnable) {
            Common.needBackgroundSyncing = true;
        }
        finish();
    }
}
