/*
 * Routes WebView link navigation by the form of each URL. File links are queued with the system
 * DownloadManager. URLs containing the Excel MIME type have their decoded text saved as a local
 * .xls file and offered to a viewer app. Report download URLs go to Common.downloadReportFromUrl,
 * and every other URL loads in the same WebView. A single spinner dialog is shown when a link is
 * followed; whichever path completes the work dismisses it, and onPageFinished dismisses it for
 * ordinary page loads.
 */
package com.lanmedex.sdp.WebViewClients;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Calendar;

public class AppWebViewClientOnlineUrlLoad extends WebViewClient {

    private static final String TAG = "APP_WEBVIEW_CLIENT_ONLINE";
    AppCompatActivity mContext;
    public ProgressDialog pDialog;

    public AppWebViewClientOnlineUrlLoad(AppCompatActivity context) {
        this.mContext = context;
        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);
        pDialog.setMessage(mContext.getString(R.string.please_wait));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (pDialog != null) {
                if (!pDialog.isShowing()) {
                    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pDialog.setCancelable(false);
                    pDialog.setMessage(mContext.getString(R.string.please_wait));
                    pDialog.show();
                }
            }
            Log.d(TAG, "shouldOverrideUrlLoading: url:" + url);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d(TAG, "shouldOverrideUrlLoading: " + e.getMessage());
        }
        // Extensions are compared on the lower-cased URL, except .csv, which is checked on the URL
        // as given; for example, both a.PDF and a.pdf download, but b.CSV matches none of these
        // checks.
        if (url.toLowerCase().endsWith(".pdf") ||
                url.toLowerCase().endsWith(".png") ||
                url.toLowerCase().endsWith(".jpg") ||
                url.toLowerCase().endsWith(".jpeg") ||
                url.toLowerCase().endsWith(".heic") ||
                url.toLowerCase().endsWith(".txt") ||
                url.toLowerCase().endsWith(".xlsx") ||
                url.endsWith(".csv")
        ) {
            downloadPdfFromServer(url);
        } else if (url.contains("vnd.ms-excel")) {
            downloadXlsFromServer(url.trim());
        } else if (url.endsWith(".csv")) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (url.contains("JobSummary/DownloadReport") || url.contains("LeaveRequest/DownloadReport")) {
            // The report is exported elsewhere and no page load follows, so the spinner is closed
            // right away.
            Common.downloadReportFromUrl(mContext, url);
            Toast.makeText(mContext, "Exporting File...", Toast.LENGTH_LONG).show();
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } else {
            view.loadUrl(url);
        }


        // Always true: every URL is handled above, so the WebView never navigates on its own.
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
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        super.onPageFinished(view, url);
    }


    /**
     * Queues the URL with DownloadManager, which downloads it in the background and shows a
     * notification when it completes; the method returns as soon as the request is queued.
     */
    void downloadPdfFromServer(String url) {
        try {
            try {
                Thread.sleep(500);
            } catch (Throwable e) {
                e.printStackTrace();

            }
            String fileName = url.contains("=") ? url.substring(url.lastIndexOf("=") + 1) : url.substring(url.lastIndexOf("/") + 1);
            Uri uri = Uri.parse(url);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // From API 28 the file goes to this app's own external Downloads folder, which needs
            // no storage permission; older versions write to the shared public Downloads folder.
            if (Build.VERSION.SDK_INT >= 28) {
                request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,fileName);
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            }
            DownloadManager downloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadmanager.enqueue(request);


            if (Build.VERSION.SDK_INT >= 19) {

                Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileIntent.setType("*/*");

            }
            Toast.makeText(mContext, "Exporting File...", Toast.LENGTH_LONG).show();
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Throwable e) {
            // Any failure, such as a non-HTTP(S) URI that DownloadManager.Request rejects, is
            // shown in a toast, and the spinner is closed.
            Toast.makeText(mContext, "File Exporting Error ..." + e.getMessage(), Toast.LENGTH_LONG).show();
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            e.printStackTrace();
        }
    }


    /**
     * Saves the URL-decoded URL text as a timestamped .xls file on a background thread, then opens
     * a chooser of apps that can view Excel files.
     */
    void downloadXlsFromServer(String url) {
        if (url.contains("vnd.ms-excel")) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar cl = Calendar.getInstance();
                        // The current time in milliseconds gives repeated exports distinct file
                        // names.
                        final File file = new File(SdCardFilePaths.SD_CARD_EXPORTS_PATH + "download_" + cl.getTimeInMillis() + ".xls");
                        try {
                            // Creates the Downloads_Exports directory when it is absent, before
                            // the file stream is opened.
                            File dir = new File(SdCardFilePaths.SD_CARD_PATH + "Downloads_Exports");
                            if (!dir.exists()) {
                                FileUtil.createDirectoriesInSDCard(SdCardFilePaths.SD_CARD_PATH + "Downloads_Exports");
                            }
                            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                            try {
                                // The decoded URL itself, encoded in the platform default charset,
                                // becomes the file content.
                                out.write(URLDecoder.decode(url, "UTF-8").getBytes());
                                out.flush();
                            } finally {
                                // Closing in finally releases the file handle even when the write
                                // throws.
                                out.close();
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                        // Runs whether or not the write above succeeded.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.lanmedex.komserv.fileprovider", file), "application/vnd.ms-excel");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intent1 = Intent.createChooser(intent, "Open File");
                            mContext.startActivity(intent1);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    }
                }).start();
            } catch (Exception e) {
                // Only errors from creating or starting the thread reach this point; errors inside
                // run() are caught on the worker thread.
                e.printStackTrace();
                Toast.makeText(mContext, "File Exporting Error ..." + e.getMessage(), Toast.LENGTH_LONG).show();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }
    }
}
