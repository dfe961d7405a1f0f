/*
 * Hosts one WebView showing the local dashboard page and exposes this activity to it as the
 * JavaScript object AndroidFunction. Page calls for sync, dialogs, server requests, pictures,
 * files and phone actions land in the interface methods here. Answers go back the same way: most
 * are javascript: URLs posted into the WebView through reloadUrlInWebView, calling a page function
 * with one escaped string argument. Local broadcasts from other screens and background work arrive
 * through receivers registered in onCreate and removed in onDestroy. Picture and file results come
 * back in onActivityResult, which stores image data in a static field of JavaScriptInterface
 * before telling the page to fetch it.
 */
package com.lanmedex.sdp.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.JavaScript.JobsUtil;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.SdpAsyncTask.DownloadMachineGpsCoordinates;
import com.lanmedex.sdp.SdpAsyncTask.DownloadTechnicianTaskList;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.SyncType;
import com.lanmedex.sdp.WebViewClients.AppWebViewClientDashboard;
import com.lanmedex.sdp.covid_declaration.CovidDeclaration;
import com.lanmedex.sdp.interfaces.DashboardInterface;
import com.lanmedex.sdp.interfaces.DashboardWebViewActionsListener;
import com.lanmedex.sdp.interfaces.LoadingProgressBar;
import com.lanmedex.sdp.interfaces.MessageDialog;
import com.lanmedex.sdp.interfaces.OnBarcodeScannerInterface;
import com.lanmedex.sdp.interfaces.OnCallApiInterface;
import com.lanmedex.sdp.interfaces.OnFileChooser;
import com.lanmedex.sdp.interfaces.OnLoginService;
import com.lanmedex.sdp.interfaces.OnTakeImage;
import com.lanmedex.sdp.interfaces.OnlineUrlInterface;
import com.lanmedex.sdp.interfaces.PmClinicStartListener;
import com.lanmedex.sdp.interfaces.ReportInterface;
import com.lanmedex.sdp.interfaces.StockMachineCreateListener;
import com.lanmedex.sdp.interfaces.Sync;
import com.lanmedex.sdp.interfaces.SyncConfirmationDialogListener;
import com.lanmedex.sdp.interfaces.UtilInterfaces;
import com.lanmedex.sdp.kom_assist.SupervisorVerificationResponseModel;
import com.lanmedex.sdp.util.Constants;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.RealPathUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The main screen that sign-in hands on to. It hosts the offline dashboard pages in one web view
 * and answers every call those pages make through the AndroidFunction bridge: sync, screens,
 * camera, gallery and file chooser, dialogs, server look-ups and phone actions.
 */
public class DashboardActivity extends BaseActivity implements DashboardInterface, DashboardWebViewActionsListener,
        Sync, OnCallApiInterface, OnLoginService, SyncConfirmationDialogListener, UtilInterfaces, OnTakeImage,
        OnFileChooser, MessageDialog, LoadingProgressBar, ReportInterface, OnlineUrlInterface, PmClinicStartListener,
        StockMachineCreateListener, OnBarcodeScannerInterface {

    private static final String TAG = DashboardActivity.class.getSimpleName();

    /**
     * The same object as this, kept so that lambdas and anonymous classes can pass the activity as
     * a context.
     */
    private DashboardActivity mContext;
    private WebView wvDashboard;
    private RelativeLayout rlDashboard;
    private AppWebViewClientDashboard appWebViewClients;
    private ProgressDialog loadingDialog;
    private CameraPhoto cameraPhoto;
    /**
     * Set only by dispatchTakePictureIntent, on API 24 and above, and read back when the camera
     * result arrives.
     */
    private String mCurrentPhotoPath = "";
    /**
     * The subfolder under Komserv that receives a full-resolution copy of the next camera picture;
     * an empty value means no copy is saved.
     */
    private String folderNameInPictures = "";
    /**
     * Armed by the first back press at the WebView's first page and cleared 2 seconds later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // The locale is applied before setContentView so that the inflated layout and its strings
        // use the chosen language.
        LocaleHandler.getInstance(this).updateLocale();
        setContentView(R.layout.activity_dashboard);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        wvDashboard = findViewById(R.id.wv_dashboard);
        rlDashboard = findViewById(R.id.rl_dashboard);
        appWebViewClients = new AppWebViewClientDashboard(mContext);
        // Registers this activity as the WebView listener held in the mDashboardWebViewListener
        // field, so holders of that field can reload or navigate this WebView.
        mDashboardWebViewListener = this;
        // initWebView must run before loadDashboard so that the client and the bridge are attached
        // before the first page loads.
        initWebView();
        registerReceivers();

        loadDashboard(getIntent());

        // Set by an online sign-in; every way back to this screen clears it first.
        if (Common.isAutoUpdate) {
            Common.isAutoUpdate = false;
            Common.initiateSyncing(mContext, SyncType.ALL, false);
        }
        Common.scheduleLocationBackgroundUpdate(mContext);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, and the WebView then loads
        // whatever page that intent asks for.
        setIntent(intent);
        loadDashboard(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHandler.getInstance(this).updateLocale();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // True while the dashboard page itself is shown (AppWebViewClientDashboard).
        if (Common.needToScheduleBackgroundSyncing) {
            // Runs only while the flag is set; otherwise stopping leaves the existing background
            // sync schedule as it is.
            Common.cancelBackgroundSyncing(mContext);
            Common.scheduleBackgroundSyncing(mContext);
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed before the activity is torn down, so no later broadcast reaches
        // this WebView.
        unregisterReceivers();
        super.onDestroy();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        final WebSettings webSettings = wvDashboard.getSettings();
        // The local pages need JavaScript and DOM storage, and file access lets the WebView open
        // the form files from local storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Lets page script open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons remain hidden.
        webSettings.setDisplayZoomControls(false);
        wvDashboard.setWebViewClient(appWebViewClients);

        // One bridge object receives this activity through every setter, so each kind of page call
        // lands in the matching interface method of this class.
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        jsi.setSync(this);
        jsi.onVerifyLogin(this);
        jsi.setSyncConfirmationDialogListener(this);
        jsi.setDashboardInterface(this);
        jsi.setOnCallApiInterface(this);
        jsi.setUtilInterfaces(this);
        jsi.setOnTakeCameraCallback(this);
        jsi.setOnFileChooser(this);
        jsi.showMessage(this);
        jsi.onProgressBar(this);
        jsi.onReportIntertface(this);
        jsi.setOnlineUrlInterface(this);
        jsi.setPmClinicStartListener(this);
        jsi.setStockMachineCreateListener(this);
        jsi.setOnBarcodeScannerInterface(this);
        // Pages reach it as window.AndroidFunction; adding it before the first loadUrl lets the
        // first page call it already.
        wvDashboard.addJavascriptInterface(jsi, "AndroidFunction");
    }

    /**
     * The dashboard page, or the page a notification asked for. The hand-offs from the online
     * pages (an ad hoc PM Clinic, a new Stock Machine) reach the dashboard page in its query.
     */
    private void loadDashboard(Intent intent) {
        // Order of precedence: a message URL replaces the page, then a task URL, then the PM
        // Clinic flag, then the stock machine flag, and only the first that applies is used.
        String url = getDashboardUrl();
        String messageUrl = Common.extractBroadcastStringExtra(intent, "message_url");
        String taskUrl = Common.extractBroadcastStringExtra(intent, "notification_task_url");
        if (!messageUrl.isEmpty()) {
            url = messageUrl;
        } else if (!taskUrl.isEmpty()) {
            url = taskUrl;
        } else if (intent.getBooleanExtra("OpenPM", false)) {
            // For example, OpenPM with Params {"a":1} loads the dashboard path followed by
            // ?OpenPM=true&Params=%7B%22a%22%3A1%7D.
            url += "?OpenPM=true&Params=" + Uri.encode(Common.extractBroadcastStringExtra(intent, "Params"));
        } else if (intent.getBooleanExtra(Constants.IntentExtras.EXTRA_CREATE_NEW_STOCK_MACHINE, false)) {
            url += "?" + Constants.IntentExtras.EXTRA_CREATE_NEW_STOCK_MACHINE + "=true&" + Constants.IntentExtras.EXTRA_STOCK_MACHINE_PARAMS_JSON
                    + "=" + Uri.encode(Common.extractBroadcastStringExtra(intent, Constants.IntentExtras.EXTRA_STOCK_MACHINE_PARAMS_JSON));
        }
        reloadUrlInWebView(url);
    }

    private String getDashboardUrl() {
        return SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + SdCardFilePaths.FILE_NAME_DASHBOARD;
    }

    private void registerReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mReloadDashboardReceiver, new IntentFilter("action_reload_dashboard_web_view"));
        lbm.registerReceiver(mDashboardWebViewLoadUrlReceiver, new IntentFilter("action_dashboard_web_view_load_url"));
        // One receiver serves five actions, and onReceive tells them apart by the action name.
        lbm.registerReceiver(mDashboardReceiver, new IntentFilter("action_dashboard_load_url"));
        lbm.registerReceiver(mDashboardReceiver, new IntentFilter("action_dashboard_web_view_call_js_function"));
        lbm.registerReceiver(mDashboardReceiver, new IntentFilter(Constants.BroadCasts.ACTION_TASK_TO_START));
        lbm.registerReceiver(mDashboardReceiver, new IntentFilter(CovidDeclaration.ACTION_COVID_19_DIALOG));
        lbm.registerReceiver(mDashboardReceiver, new IntentFilter(Constants.BroadCasts.ACTION_SUPERVISOR_VERIFICATION_RESPONSE));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mReloadDashboardReceiver);
        lbm.unregisterReceiver(mDashboardWebViewLoadUrlReceiver);
        // A single unregister call removes mDashboardReceiver from all five of its filters.
        lbm.unregisterReceiver(mDashboardReceiver);
    }

    /**
     * The local broadcasts only the dashboard can handle.
     */
    private final BroadcastReceiver mDashboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or null action becomes an empty string, so the switch falls to default
            // instead of throwing on a null string.
            String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
            // Read for every action but used only by the load-URL and JS-call actions.
            String url = Common.extractBroadcastStringExtra(intent, "extra_url");
            switch (action) {
                case "action_dashboard_load_url":
                    reloadUrlInWebView(url);
                    break;
                case "action_dashboard_web_view_call_js_function":
                    // The scanner also answers the online screen; only a scan started here is ours.
                    if (Common.barcodeScannerOpenedFromDashboard) {
                        Common.barcodeScannerOpenedFromDashboard = false;
                        // The flag is cleared before loading, so a later scan result started from
                        // another screen is ignored here.
                        reloadUrlInWebView(url);
                    }
                    break;
                case Constants.BroadCasts.ACTION_TASK_TO_START:
                    // Each value is passed through escapeMetaCharacters before it is placed inside
                    // the single-quoted arguments of showTaskToStart(taskId, customerNo).
                    reloadUrlInWebView("javascript: showTaskToStart('"
                            + escapeMetaCharacters(Common.extractBroadcastStringExtra(intent, Constants.BroadCasts.EXTRA_TASK_ID)) + "','"
                            + escapeMetaCharacters(Common.extractBroadcastStringExtra(intent, Constants.BroadCasts.EXTRA_CUSTOMER_NO)) + "');");
                    break;
                case CovidDeclaration.ACTION_COVID_19_DIALOG:
                    new CovidDeclaration().showCovid19Dialog(mContext);
                    break;
                case Constants.BroadCasts.ACTION_SUPERVISOR_VERIFICATION_RESPONSE:
                    // KOM Assist's answer, read as the model the request was made with.
                    SupervisorVerificationResponseModel response = new Gson().fromJson(
                            Common.extractBroadcastStringExtra(intent, "supervisor_verification_response_model"), SupervisorVerificationResponseModel.class);
                    // Going through the model means the page receives only the fields the model
                    // declares, serialised again by Gson.
                    callJsFunction("setSupervisorVerificationResponse", new Gson().toJson(response));
                    break;
                default:
                    Log.e(TAG, "mDashboardReceiver inside else");
            }
        }
    };

    /**
     * Most answers to the page pass through here; for example, callJsFunction("setTaskList",
     * reply) loads javascript: setTaskList('…'); with the escaped reply between the quotes.
     */
    private void callJsFunction(String function, String value) {
        reloadUrlInWebView("javascript: " + function + "('" + escapeMetaCharacters(value) + "');");
    }

    /**
     * GETs the url in the background and hands the reply, or the error, to the page function.
     */
    private void callApi(String url, final String jsFunction) {
        // Newlines are stripped from the reply before it goes into the single-line javascript:
        // URL. Errors reach the same page function prefixed with "error: ", which is how the page
        // tells them apart.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callJsFunction(jsFunction, response.replaceAll("\n", "")),
                error -> callJsFunction(jsFunction, "error: " + getVolleyErrorMessage(error)));
        Common.getRequestQueue(mContext).add(request);
    }

    private String getVolleyErrorMessage(VolleyError error) {
        // With no HTTP response, as on a timeout or with no network, the page gets the localized
        // cannot-connect text; otherwise it gets the raw response body, decoded with the platform
        // default charset.
        return error.networkResponse == null ? getString(R.string.unable_to_conect_server)
                : new String(error.networkResponse.data);
    }

    // *** DashboardWebViewActionsListener ***
    @Override
    public void reloadWebView() {
        // Posting to the WebView runs the call on its UI thread, so these methods can be called
        // from the JavaScript bridge thread.
        wvDashboard.post(() -> wvDashboard.reload());
    }

    @Override
    public void reloadUrlInWebView(String url) {
        wvDashboard.post(() -> wvDashboard.loadUrl(url));
    }

    @Override
    public String getWebViewUrl() {
        return wvDashboard.getUrl();
    }

    // *** Sync ***
    @Override
    public void downloadData() {
        // The third argument is true for every sync the page starts and false for the automatic
        // sync in onCreate.
        Common.initiateSyncing(mContext, SyncType.DOWNLOAD_JOBS, true);
    }

    @Override
    public void downloadCases(String cid) {
        Common.initiateDownloadCase(mContext, SyncType.DOWNLOAD_MY_TIME_CASES, true, cid);
    }

    @Override
    public void uploadData() {
        Common.initiateSyncing(mContext, SyncType.UPLOAD_JOBS, true);
    }

    @Override
    public void syncData() {
        Common.initiateSyncing(mContext, SyncType.ALL, true);
    }

    @Override
    public void downloadTechnicianTask() {
        // Works on its own thread with the signed-in user's JSON object.
        new DownloadTechnicianTaskList(mContext, Common.getUserJsonObject(mContext)).downloadTechTaskOnNewThread();
    }

    // *** SyncConfirmationDialogListener ***
    @Override
    public void showSyncConfirmationMessage(String title, String notificationMsg, String syncMsg, String syncBtnText) {
        // Bridge calls arrive off the UI thread, so the dialog is built inside runOnUiThread.
        runOnUiThread(() -> {
            Dialog dialog = getMessageDialog(title, notificationMsg);
            Button btnOk = dialog.findViewById(R.id.dialog_ok);
            // OK shows the sync label and starts a full sync. Cancel shows the other label and
            // keeps the close-only listener from getMessageDialog.
            btnOk.setText(syncMsg);
            ((Button) dialog.findViewById(R.id.dialog_cancel)).setText(syncBtnText);
            btnOk.setOnClickListener(v -> {
                dialog.dismiss();
                syncData();
            });
            dialog.show();
        });
    }

    /**
     * The two-button message dialog; Cancel only closes it.
     */
    private Dialog getMessageDialog(String title, String message) {
        // Callers wire the OK button themselves and then show the dialog; until they do, OK has no
        // listener.
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.messagedialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(message);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    // *** MessageDialog ***
    @Override
    public void showMessageDialog(String message) {
        // The one-argument form uses the localized Alert string as its title.
        runOnUiThread(() -> Common.showCustomDialog(mContext, getString(R.string.Alert), message));
    }

    @Override
    public void showMessageDialog(String title, String message) {
        runOnUiThread(() -> Common.showCustomDialog(mContext, title, message));
    }

    /**
     * Unsaved changes: OK leaves for the next page.
     */
    @Override
    public void showMessageDialog(String title, String requiredMessage, String nextPage) {
        runOnUiThread(() -> {
            Dialog dialog = getMessageDialog(title, requiredMessage);
            dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
                dialog.dismiss();
                // nextPage is loaded as given, so it may be either a page path or a javascript:
                // URL.
                reloadUrlInWebView(nextPage);
            });
            dialog.show();
        });
    }

    /**
     * OK and Cancel run the page functions the page named.
     */
    @Override
    public void showConfirmationMessage(String title, String message, String funcYes, String funcNo) {
        runOnUiThread(() -> {
            Dialog dialog = getMessageDialog(title, message);
            dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
                dialog.dismiss();
                // A bare name gets () appended, while text containing a bracket runs as written:
                // "save" becomes javascript: save(); and "save(1)" becomes javascript: save(1);.
                reloadUrlInWebView("javascript: " + funcYes + (funcYes.contains("(") ? ";" : "();"));
            });
            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
                dialog.dismiss();
                reloadUrlInWebView("javascript: " + funcNo + (funcNo.contains("(") ? ";" : "();"));
            });
            dialog.show();
        });
    }

    // *** LoadingProgressBar ***
    @Override
    public void showLoadingProgressBar() {
        runOnUiThread(() -> {
            // The dialog is created once and reused, and the isShowing check keeps repeated calls
            // from showing it again while it is visible.
            if (loadingDialog == null) {
                loadingDialog = Common.getInstanceProgressDialog(mContext, getString(R.string.please_wait), ProgressDialog.STYLE_SPINNER);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void hideLoadingProgressBar() {
        runOnUiThread(() -> {
            // Hiding when nothing is showing does nothing, so an unmatched hide call has no
            // effect.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    // *** ReportInterface ***
    @Override
    public void showReport(String reportName) {
        // Report reads its URL from this static field, so the field must be set before the
        // activity starts.
        Report.url = reportName;
        startActivity(new Intent(mContext, Report.class));
    }

    @Override
    public void exportReport(String reportName, String exportFormat) {

    }

    @Override
    public String getReportJson() {
        return "";
    }

    @Override
    public void closeReport() {

    }

    // *** OnlineUrlInterface and DashboardInterface ***
    @Override
    public void backButton() {
        // Runs the same back handling as the hardware key, but on the UI thread.
        runOnUiThread(this::onBackPressed);
    }

    @Override
    public void loadOnlineUrl(String url) {
        // A null or empty URL is ignored instead of opening an empty screen.
        if (url == null || url.isEmpty()) {
            return;
        }
        startActivity(new Intent(mContext, OnlineUrlLoadActivity.class).putExtra("url", url));
    }

    @Override
    public void loadOnlineReports(String reportUrl) {
        // Background sync pauses while the reports are open and resumes when they close.
        Common.needBackgroundSyncing = false;
        startActivity(new Intent(mContext, TimeSheetOnlineReports.class)
                .putExtra("url", reportUrl)
                .putExtra("on_back_sync_enable", true));
    }

    @Override
    public void loadUrlInBrowser(String url) {
        runOnUiThread(() -> {
            try {
                // With no app able to open the URL, startActivity throws, and a toast is shown
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ex) {
                Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void disableTakingScreenshot() {
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view
        // until enableTakingScreenshot clears it.
        runOnUiThread(() -> getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE));
    }

    @Override
    public void enableTakingScreenshot() {
        runOnUiThread(() -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE));
    }

    @Override
    public boolean getIsNavigatedFromLogin() {
        // Backed by a static field, so the value outlives this activity instance.
        return DefaultValues.isFromLogin;
    }

    @Override
    public void setIsNavigatedFromLogin(boolean isFromLogin) {
        DefaultValues.isFromLogin = isFromLogin;
    }

    @Override
    public void callCustomer(String contactNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNumber)));
    }

    @Override
    public void smsCustomer(String contactNumber) {
        // Opens a messaging app addressed to the number, without sending anything.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contactNumber)));
    }

    @Override
    public void onBackPressed() {
        // While pages disallow going back, the key does nothing at all.
        if (!Common.BackButtonAllow) {
            return;
        }
        // WebView history is used first, and the exit check applies only once the WebView has no
        // earlier page.
        if (wvDashboard.canGoBack()) {
            wvDashboard.goBack();
            return;
        }
        // A second press within 2 seconds of the first closes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(mContext, getResources().getString(R.string.double_click_to_exit), Toast.LENGTH_SHORT).show();
        // Posted on the WebView so the flag is cleared on the UI thread; presses 1.5 s apart exit,
        // while presses 2.5 s apart only show the toast again.
        wvDashboard.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    // *** UtilInterfaces ***
    @Override
    public void copyFileToDownloadsDir(String filePath) {
        runOnUiThread(() -> {
            try {
                // Failures are only logged, so the page receives no answer either way.
                JobsUtil.copyFileToDownloadsDir(filePath, mContext, rlDashboard);
            } catch (Throwable e) {
                Log.e(TAG, "copyFileToDownloadsDir: " + ExceptionHandler.getExceptionString(e));
            }
        });
    }

    // *** PmClinicStartListener and StockMachineCreateListener ***
    @Override
    public void startPmClinicAdhoc(String params) {
        // A synthetic intent reuses the query building in loadDashboard, so a PM Clinic started
        // here opens the same way as one handed over by intent.
        loadDashboard(new Intent().putExtra("OpenPM", true).putExtra("Params", params));
    }

    @Override
    public void createNewStockMachine(String paramsJson) {
        loadDashboard(new Intent().putExtra(Constants.IntentExtras.EXTRA_CREATE_NEW_STOCK_MACHINE, true)
                .putExtra(Constants.IntentExtras.EXTRA_STOCK_MACHINE_PARAMS_JSON, paramsJson));
    }

    // *** OnBarcodeScannerInterface ***
    @Override
    public void startCameraBarcodeScanner() {
        // Set before starting the scanner so that the result broadcast is taken by this activity.
        Common.barcodeScannerOpenedFromDashboard = true;
        startActivity(new Intent(mContext, BarcodeScannerActivity.class));
    }

    // *** OnLoginService ***
    @Override
    public void verifylogin(String url, String body) {
        // Gives the same reply shape as callApi, but as a POST with the page's JSON body, which
        // the anonymous subclass supplies together with its content type.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> callJsFunction("onLoginVerified", response.replaceAll("\n", "")),
                error -> callJsFunction("onLoginVerified", "error: " + getVolleyErrorMessage(error))) {
            @Override
            public byte[] getBody() {
                return body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        Common.getRequestQueue(mContext).add(request);
    }

    @Override
    public void verifyEmployeeNumber(String url) {
        // The reply or error goes to the page's onEmployeeNumberVerified function.
        callApi(url, "onEmployeeNumberVerified");
    }

    // *** OnCallApiInterface ***
    @Override
    public void checkServerAvailable() {
        // The page gets "true" or "false" in checkNetworkResult, and the error details are
        // dropped.
        Common.checkServerAccessible(mContext, new Common.ServerCheckInterface() {
            @Override
            public void serverAvailableCallback() {
                callJsFunction("checkNetworkResult", "true");
            }

            @Override
            public void errorResponceCallback(VolleyError error) {
                callJsFunction("checkNetworkResult", "false");
            }
        });
    }

    @Override
    public void getDataFromService(String equipmentCode, String equipmentModel, String serialNo, String formType, String customerCode) {
        callApi(DefaultValues.URL_GET_DATA_SERVICE + "Equipment=" + equipmentCode + "&&Model=" + equipmentModel
                + "&&SerialNo=" + serialNo + "&&FormID=" + formType + "&&Customer=" + Uri.encode(customerCode), "setDataFromService");
    }

    @Override
    public void callApiFetchTaskList(String formId) {
        callApi(DefaultValues.URL_GET_TASK_LIST_BY_PIN_CHASSISS + "FormID=" + formId, "setTaskList");
    }

    @Override
    public void callApiGetJobNoData(String jobNumber, String caseNumber, String formType) {
        String url = DefaultValues.URL_GET_JOBLISTDATA_SERVICE;
        // HSE and MUI forms, matched ignoring case, use their own endpoints, and every other form
        // type uses the job list endpoint; the current locale is sent as the language.
        if (formType.equalsIgnoreCase("HSE")) {
            url = DefaultValues.URL_GET_HSE_GET_JOB_NO_DATA;
        } else if (formType.equalsIgnoreCase("MUI")) {
            url = DefaultValues.URL_GET_MUI_GET_JOB_NO_DATA;
        }
        callApi(url + "jobNo=" + jobNumber + "&&existingJobNo=" + caseNumber + "&&language="
                + LocaleHandler.getInstance(mContext).getCurrentLocale(), "setJobNoData");
    }

    /**
     * Answers the page directly, so it blocks the page's bridge thread for up to 5 seconds.
     */
    @Override
    public String callApiToGetExistingCategoriesForInspectionForm(String equipmentCode, String modelCode, String userId) {
        try {
            // RequestFuture serves as both the listener and the error listener, so get returns the
            // body or throws with the Volley error as its cause.
            RequestFuture<String> future = RequestFuture.newFuture();
            Common.getRequestQueue(mContext).add(new StringRequest(Request.Method.GET, DefaultValues.URL_GET_INSP_FORM_BY_CASE_ID
                    + "Equipment=" + equipmentCode + "&&Model=" + modelCode + "&&UserID=" + userId, future, future));
            // After 5 seconds get throws a TimeoutException, and the page receives "error: " plus
            // the exception message instead of waiting longer.
            return future.get(5, TimeUnit.SECONDS).replaceAll("\n", "");
        } catch (Exception e) {
            Log.e(TAG, "callApiToGetExistingCategoriesForInspectionForm: " + ExceptionHandler.getExceptionString(e));
            return "error: " + e.getLocalizedMessage();
        }
    }

    @Override
    public void callApiToGetPINChassis(String serialNo, String formType) {
        // PT, matched ignoring case, has its own endpoint; every other form type uses the general
        // PIN/chassis one.
        String url = formType.equalsIgnoreCase("PT") ? DefaultValues.URL_GET_CUSP_PIN_CHASSIS_PT : DefaultValues.URL_GET_CUSP_PIN_CHASSIS;
        callApi(url + "PINChassis=" + serialNo + "&&FormID=" + formType, "setPINChassisData");
    }

    @Override
    public void callApiToGetMachineGpsCoordinates(String equipmentCode, String model, String serialNo) {
        // Uses its own downloader instead of callApi; success and error both answer
        // setMachineGpsCoordinates, with errors prefixed by "error: ".
        DownloadMachineGpsCoordinates downloader = new DownloadMachineGpsCoordinates(mContext, new DownloadMachineGpsCoordinates.OnDownloadResponse() {
            @Override
            public void downloadComplete(String response) {
                callJsFunction("setMachineGpsCoordinates", response);
            }

            @Override
            public void errorOccurred(String errorMessage) {
                callJsFunction("setMachineGpsCoordinates", "error: " + errorMessage);
            }
        });
        // The location endpoint must be set on the downloader before the download starts.
        downloader.setUrlDownloadLatitudeAndLongitude("https://tracking.example/api/location/machine");
        downloader.downloadGPSCordinatesFromServer(model, serialNo);
    }

    @Override
    public void callApiToGetPackingListByPINChassisorSAPMMD(String pinChassis, String sapMMD, String serialNo, String branchId) {
        callApi(DefaultValues.URL_GET_PACKING_LIST_BY_PIN_CHASSISS_OR_SAPMMD + "PINChassis=" + pinChassis + "&&SAPMMD=" + sapMMD
                + "&&SerialNo=" + serialNo + "&&BranchID=" + branchId, "setPackingList");
    }

    @Override
    public void callApiToGetExistingCaseNumber(String customerName, String equipmentCode, String pinSerial, String userId) {
        // All four values are URL-encoded before being joined into the query.
        callApi(DefaultValues.URL_GET_EXISTING_CASE_NUMBER + "Customer=" + Uri.encode(customerName) + "&&Equipment=" + Uri.encode(equipmentCode)
                + "&&SerialNo=" + Uri.encode(pinSerial) + "&&UserID=" + Uri.encode(userId), "setExistingCaseNumber");
    }

    @Override
    public void callApiToGetLatestInspectionReport(String equipmentCode, String equipmentModel, String serialNo, String formType, String customerCode) {
        // customerCode is sent as the ModelOther parameter, and the reply goes to
        // setLatestInspectionReport.
        callApi(DefaultValues.URL_GET_LATEST_SERVICE_REPORT + "Equipment=" + equipmentCode + "&&Model=" + equipmentModel
                + "&&SerialNo=" + serialNo + "&&FormID=" + formType + "&&ModelOther=" + Uri.encode(customerCode), "setLatestInspectionReport");
    }

    @Override
    public void callApiToGetPackingListDetailsByPINChassisorSAPMMDorRI(String pinChassis, String sapMMD, String serialNo, String packingId) {
        callApi(DefaultValues.URL_GET_PACKING_LIST_DETAILS_BY_PIN_CHASSISS_OR_SAPMMD_OR_RI + "PINChassis=" + pinChassis + "&&SAPMMD=" + sapMMD
                + "&&SerialNo=" + serialNo + "&&PackingID=" + packingId, "setPackingListDetails");
    }

    @Override
    public void callApiToGetLLastInspectionMachineDefects(String equipmentCode, String equipmentModel, String serialNo, String formType, String customerCode) {
        callApi(DefaultValues.URL_GET_PREVIOUS_INSPECTION_MACHINE_DEFECTS + "Equipment=" + equipmentCode + "&&Model=" + equipmentModel
                + "&&SerialNo=" + serialNo + "&&FormID=" + formType + "&&ModelOther=" + Uri.encode(customerCode), "setLastInspectionMachineDefects");
    }

    @Override
    public void callApiToGetPmcMeasurements(String equipmentCode, String quantity, String serialNo) {
        callApi(DefaultValues.URL_PM_CLINIC_GET_PMC_MEASUREMENTS + "Equipment=" + equipmentCode + "&&Quantity=" + quantity
                + "&&SerialNo=" + serialNo, "setPmcMeasurements");
    }

    // *** OnTakeImage ***
    @Override
    public void onTakeCamera(String folderName) {
        // Stored before the camera starts so that onActivityResult knows where to save the
        // full-size copy.
        folderNameInPictures = folderName;
        runOnUiThread(() -> {
            try {
                // From API 24 the photo is written through a FileProvider content Uri, while older
                // versions use CameraPhoto's own intent and path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dispatchTakePictureIntent();
                } else {
                    cameraPhoto = new CameraPhoto(mContext);
                    startActivityForResult(cameraPhoto.takePhotoIntent(), DefaultValues.CAMERA_REQUEST);
                }
            } catch (IOException e) {
                // Only createTempFile throws here; the error is logged, and the page receives no
                // image.
                Log.e(TAG, "onTakeCamera: " + ExceptionHandler.getExceptionString(e));
            }
        });
    }

    @Override
    public void onTakeGallery(boolean isMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Single and multiple picks use different request codes, so onActivityResult knows whether
        // to send one Base64 string or a JSON array.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        startActivityForResult(intent, isMultiple ? DefaultValues.GALLERY_REQUEST_MULTIPLE : DefaultValues.GALLERY_REQUEST);
    }

    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, the method returns quietly and the page gets no image.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            String timeStamp = Common.getSimpleDateFormatInstance("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile adds a unique suffix after the timestamp prefix, so two photos taken
            // in the same second still get different files.
            File photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            Uri photoURI = FileProvider.getUriForFile(this, "com.lanmedex.komserv.fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, DefaultValues.CAMERA_REQUEST);
        }
    }

    // *** OnFileChooser ***
    @Override
    public void onOpenFileManager() {
        Intent getContentIntent = FileUtils.createGetContentIntent();
        startActivityForResult(Intent.createChooser(getContentIntent, getResources().getString(R.string.select_a_file)), DefaultValues.REQUEST_CHOOSER);
    }

    @Override
    public void onOpenFileManagerWithSelectMultiple() {
        Intent getContentIntent = FileUtils.createGetContentIntent();
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(getContentIntent, getResources().getString(R.string.select_a_file)), DefaultValues.REQUEST_CHOOSER_MULTIPLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks end here, and the page hears nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == DefaultValues.CAMERA_REQUEST) {
                // Must match the branch that onTakeCamera chose, since only that branch stored a
                // path.
                String filePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? mCurrentPhotoPath : cameraPhoto.getPhotoPath();
                // The page is told only the source and then fetches the Base64 image from the
                // bridge's static field, so the field must be set before the call.
                JavaScriptInterface.imageBase64Value = getScaledImageBase64(filePath);
                reloadUrlInWebView("javascript: setImage('camera');");
                // The full-resolution copy is saved after the page has been notified, and only
                // when the page named a folder.
                if (!folderNameInPictures.isEmpty()) {
                    FileUtil.saveActualResolutionImage(this, filePath, "Komserv/" + folderNameInPictures);
                }
            } else if (requestCode == DefaultValues.GALLERY_REQUEST || requestCode == DefaultValues.GALLERY_REQUEST_MULTIPLE) {
                List<String> paths = getPickedPaths(data);
                if (requestCode == DefaultValues.GALLERY_REQUEST) {
                    // paths.get(0) throws when the pick could not be resolved to a path, and the
                    // catch below turns that into an alert.
                    JavaScriptInterface.imageBase64Value = getScaledImageBase64(paths.get(0));
                } else {
                    // Several pictures travel to the page as a JSON array of Base64 strings.
                    JSONArray images = new JSONArray();
                    for (String path : paths) {
                        images.put(getScaledImageBase64(path));
                    }
                    JavaScriptInterface.imageBase64Value = images.toString();
                }
                reloadUrlInWebView("javascript: setImage('gallery');");
            } else if (requestCode == DefaultValues.REQUEST_CHOOSER || requestCode == DefaultValues.REQUEST_CHOOSER_MULTIPLE) {
                for (String filePath : getPickedPaths(data)) {
                    // Only local files are reported, each with its own setDocumentPathtoHtml call.
                    if (FileUtils.isLocal(filePath)) {
                        reloadUrlInWebView("javascript: setDocumentPathtoHtml('" + escapeMetaCharacters(filePath) + "');");
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including an unreadable image, is logged and shown as an alert carrying
            // the exception message.
            Log.e(TAG, "onActivityResult: " + ExceptionHandler.getExceptionString(throwable));
            Common.showCustomDialog(mContext, getString(R.string.Alert), throwable.getMessage());
        }
    }

    /**
     * The file paths of a picker's answer, one Uri or several in its clip data; unresolvable ones are left out.
     */
    private List<String> getPickedPaths(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // A multiple selection arrives in the clip data and a single one in getData; the clip data
        // wins when both are present.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = RealPathUtil.getRealPath(this, uri);
            // Uris with no resolvable path are dropped, so the list may be shorter than the
            // selection, or empty.
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The picture scaled to 512 px, turned upright by its EXIF orientation, as PNG in Base64.
     */
    private String getScaledImageBase64(String filePath) throws Throwable {
        // requestSize asks the loader for about 512 by 512, so large photos are reduced before
        // encoding.
        Bitmap image = ImageLoader.init().from(filePath).requestSize(512, 512).getBitmap();
        int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // A photo tagged ROTATE_90 is turned 90 degrees clockwise, while flipped or unknown
        // orientations stay as they are.
        int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // createBitmap with the matrix returns a new rotated bitmap, and the filter flag
            // smooths the result.
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        }
        // PNG ignores the quality value of 100, so the encoded picture is lossless at its scaled
        // size.
        return FileUtil.encodeToBase64(image, Bitmap.CompressFormat.PNG, 100);
    }
}
