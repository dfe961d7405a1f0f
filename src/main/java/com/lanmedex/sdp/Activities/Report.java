/*
 * Shows a report page in a WebView and lets the page's JavaScript drive native message dialogs, a
 * spinner, closing the screen and PDF export. onCreate reads the static url, which is set before
 * launch. It picks the page to load by checking the text before the first "=" for report names,
 * and loads it from under SdCardFilePaths.URL_PATH_INPUTS. getReportJson later hands the page
 * whatever follows "json=" in that same url. Export writes a Base64 PDF from the page into the
 * Report folder and offers it to a viewer through a FileProvider URI, with the work posted to the
 * WebView's thread.
 */
package com.lanmedex.sdp.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.WebViewClients.AppWebChormeClient;
import com.lanmedex.sdp.WebViewClients.AppWebViewClientDashboard;
import com.lanmedex.sdp.interfaces.LoadingProgressBar;
import com.lanmedex.sdp.interfaces.MessageDialog;
import com.lanmedex.sdp.interfaces.ReportInterface;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.ImageToPDF;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Report extends AppCompatActivity {

    /**
     * Read in onCreate and again each time the page calls getReportJson, so it must be set before
     * this screen starts and stays shared across every instance, for example
     * "WarrantyReport.html?json={...}".
     */
    public static String url = "";
    private AppWebViewClientDashboard appWebViewClients;
    private WebView wvReport;
    private AppWebChormeClient appWebChormeClient;
    ProgressDialog pDialog;
    private AppCompatActivity mContext;
    ArrayList<Bitmap> bmpArray = new ArrayList<>();
    ArrayList<String> scrNames = new ArrayList<>();
    private String exportPdfName;
    ImageToPDF img = new ImageToPDF("Report", "Report.pdf");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Report.this));
        LocaleHandler.getInstance(Report.this).updateLocale();
        setContentView(R.layout.activity_report);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = Report.this;
        appWebViewClients = new AppWebViewClientDashboard(mContext);
        initView();
        // Shows the web client's own progress dialog before loading starts; it is a separate
        // dialog from the pDialog field that the page's spinner callbacks drive.
        appWebViewClients.pDialog.show();

        // Known JSON-backed reports are loaded without their query string
        String[] e = url.split("=");
        // Worked case: "TimeSheet.html?json={\"a\":1}" splits to e[0] = "TimeSheet.html?json",
        // whose lower case holds both "timesheet" and "json", so "TimeSheet.html" is loaded. With
        // no "=" in url, e[0] is the whole url, so "json" must appear before the first "=" to
        // match.
        String hotUrl = e[0].toLowerCase();
        if (hotUrl.contains("warrantyreport") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("conditionreport") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("takefive") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("jsea") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("finalinspection") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("rentaldelivery") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("rentalreceiving") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("timesheet") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else if (hotUrl.contains("dozertrack") && hotUrl.contains("json")) {
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url.split("\\?")[0]);
        } else {
            // Any other url, including one with no matching report name, is loaded with its query
            // string kept.
            loadReport(SdCardFilePaths.URL_PATH_INPUTS + url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHandler.getInstance(Report.this).updateLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHandler.getInstance(Report.this).updateLocale();
    }

    private void initView() {
        wvReport = (WebView) findViewById(R.id.wv_report);
    }

    /**
     * Builds SD_CARD_PATH + "Report/" + pdfName + ".pdf" and compares canonical paths, so a name
     * such as "../x" that resolves outside the Report folder throws instead of returning. The
     * separator added to dirPath keeps a sibling folder like "Report2/" from passing the prefix
     * test.
     */
    private static File reportFile(String pdfName) throws IOException {
        File reportDir = new File(SdCardFilePaths.SD_CARD_PATH + "Report/");
        File pdfFile = new File(SdCardFilePaths.SD_CARD_PATH + "Report/" + pdfName + ".pdf");
        String dirPath = reportDir.getCanonicalPath() + File.separator;
        if (!pdfFile.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Report file outside of report folder: " + pdfName);
        }
        return pdfFile;
    }

    /**
     * Turns on JavaScript, file access, DOM storage, zoom and wide-viewport layout, then attaches
     * the web client and a new bridge. Each call registers a fresh JavaScriptInterface under the
     * same name.
     */
    public void loadReport(String reportUrl) {
        WebSettings webSettings = wvReport.getSettings();
        wvReport.loadUrl(reportUrl);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // The test is strictly greater than 19, so remote debugging is switched on only from API
        // 20 up.
        if (Build.VERSION.SDK_INT > 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            // Pages loaded from file URLs are kept from reaching other origins on API 16 and
            // later.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        try {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        } catch (Throwable e) {
            Log.i("Exception:", e.getMessage());
        }
        wvReport.setWebViewClient(appWebViewClients);
        JavaScriptInterface jsInterface = new JavaScriptInterface(Report.this);
        jsInterface.showMessage(new MessageDialog() {
            @Override
            public void showMessageDialog(String massege) {
                try {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alertdialog);
                    dialog.setCancelable(false);
                    ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.alert));
                    ((TextView) dialog.findViewById(R.id.dialog_info)).setText(massege);
                    ((Button) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Throwable e) {
                    Toast.makeText(mContext, massege, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void showMessageDialog(String title, String massege) {
                try {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alertdialog);
                    dialog.setCancelable(false);
                    ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
                    ((TextView) dialog.findViewById(R.id.dialog_info)).setText(massege);
                    ((Button) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (Throwable e) {
                    Toast.makeText(mContext, massege, Toast.LENGTH_SHORT).show();
                }
            }

            // The three-argument message and the confirmation request do nothing on this screen.
            @Override
            public void showMessageDialog(String s, String s1, String s2) {
            }

            @Override
            public void showConfirmationMessage(String title, String message, String posBtnValue, String negBtnValue) {
            }
        });
        jsInterface.onProgressBar(new LoadingProgressBar() {
            @Override
            public void showLoadingProgressBar() {
                // Posting moves the dialog work onto the WebView's UI thread, whichever thread the
                // bridge calls from.
                wvReport.post(new Runnable() {
                    @Override
                    public void run() {
                        // Created once, on first use, and then reused for every later show and
                        // hide.
                        if (null == pDialog) {
                            pDialog = new ProgressDialog(mContext);
                            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            pDialog.setCancelable(false);
                            pDialog.setMessage(getResources().getString(R.string.please_wait));
                        }
                        // Reduces to "pDialog exists and is not showing", so repeated show calls
                        // never stack dialogs.
                        if (!(null == pDialog || (null != pDialog && pDialog.isShowing()))) {
                            pDialog.show();
                        }
                    }
                });
            }

            @Override
            public void hideLoadingProgressBar() {
                wvReport.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reduces to "pDialog exists and is showing", so a hide before any show,
                        // or a second hide, does nothing.
                        if (!(null == pDialog || (null != pDialog && !pDialog.isShowing()))) {
                            pDialog.dismiss();
                        }
                    }
                });
            }
        });
        jsInterface.onReportIntertface(new ReportInterface() {

            @Override
            public void showReport(String json) {
            }

            @Override
            public void closeReport() {
                finish();
            }

            @Override
            public void exportReport(final String pdfName, final String pdfBase64) {
                // The file write and viewer launch run in one posted task, so the bridge call
                // returns before the file exists.
                wvReport.post(new Runnable() {
                    @Override
                    public void run() {
                        final File pdfFile;
                        try {
                            // A name that resolves outside the Report folder stops the export here
                            // with only a stack trace: nothing is written and no message is shown.
                            pdfFile = reportFile(pdfName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            FileUtil.createDirectoriesInSDCard(SdCardFilePaths.SD_CARD_PATH + "Report/");
                            Thread.sleep(10);
                            // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 throws,
                            // which the catch below turns into a silent return.
                            byte[] pdfAsBytes = Base64.decode(pdfBase64, 0);

                            // Passing false overwrites any earlier export that has the same name.
                            FileOutputStream os = new FileOutputStream(pdfFile, false);
                            try {
                                os.write(pdfAsBytes);
                                os.flush();
                            } finally {
                                // Closed in finally so the stream is released even when the write
                                // fails.
                                os.close();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // getUriForFile needs a provider with this authority that covers the
                            // Report folder. If it throws, or the start below fails, the catch
                            // shows the export dialog with the no-PDF-client text.
                            intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.lanmedex.komserv.fileprovider", pdfFile), "application/pdf");
                            // setFlags replaces all flags. NO_HISTORY keeps the viewer off the
                            // back stack, and the read grant lets it open the content URI.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intentPdfResult = Intent.createChooser(intent, getString(R.string.open_file));
                            startActivity(intentPdfResult);
                        } catch (Throwable e) {
                            Common.showCustomDialog(mContext, getResources().getString(R.string.export_str), getResources().getString(R.string.no_pdf_client));
                        }
                    }
                });
            }

            @Override
            public String getReportJson() {
                String returnVal = "";
                try {
                    String[] s = url.split("json=");
                    returnVal = s[1];
                } catch (Throwable e) {
                    returnVal = "";
                }

                return returnVal;
            }
        });

        // The page's JavaScript reaches all the callbacks above through this name.
        wvReport.addJavascriptInterface(jsInterface, "AndroidFunction");
    }
}
