/*
 * Shows a remote web page in one WebView and a local header page in a second WebView, and gives
 * both pages native features through a JavaScript bridge object named "AndroidFunction". onCreate
 * reads the target address from the launching intent, loads the header and the page, and installs
 * a push-notification listener chosen by that address. It also registers a local broadcast
 * receiver that can load a new URL into the page. Bridge callbacks open the camera or a file
 * picker, and onActivityResult hands the chosen file path or a base64 image back to the page by
 * running JavaScript. Most exits set Common.isAutoUpdate to false, start DashboardActivity and
 * finish this activity.
 */
package com.lanmedex.sdp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.kosalgeek.android.photoutil.CameraPhoto;
import com.kosalgeek.android.photoutil.ImageLoader;
import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.JavaScript.OnlineUrl;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.LocaleHandler;
import com.lanmedex.sdp.WebViewClients.AppWebChormeClient;
import com.lanmedex.sdp.WebViewClients.AppWebViewClientOnlineUrlLoad;
import com.lanmedex.sdp.interfaces.MessageDialog;
import com.lanmedex.sdp.interfaces.OnBarcodeScannerInterface;
import com.lanmedex.sdp.interfaces.OnFileChooser;
import com.lanmedex.sdp.interfaces.OnTakeImage;
import com.lanmedex.sdp.interfaces.OnlineUrlInterface;
import com.lanmedex.sdp.interfaces.PmClinicStartListener;
import com.lanmedex.sdp.interfaces.ReportInterface;
import com.lanmedex.sdp.interfaces.StockMachineCreateListener;
import com.lanmedex.sdp.notifications.MessageNotificationHandler;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.RealPathUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Started with the page address in the "url" extra. The dashboard hand-offs finish this activity,
 * while the external-browser and barcode-scanner calls leave it on the back stack.
 */
public class OnlineUrlLoadActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell a file pick (1234) from a camera capture
     * (1122). They must stay distinct.
     */
    private static final int FILE_CHOOSER_REQUEST_ID = 1234;
    private static final int CAMERA_REQUEST_ID = 1122;

    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds this activity so the anonymous callbacks below can show dialogs and build intents
     * without qualifying the outer class.
     */
    private AppCompatActivity mContext;
    /**
     * Only created on the pre-Nougat camera path. onActivityResult reads the photo path from it
     * under the same SDK check, so both checks must stay in step.
     */
    private CameraPhoto cameraPhoto;
    /**
     * Set by the bridge just before a capture. If it is not empty when the result arrives, a
     * full-resolution copy is saved under a subfolder with this name.
     */
    private String folderNameInPictures = "";
    /**
     * Absolute path of the temporary file made for a Nougat-or-later capture. The camera writes
     * there, and onActivityResult reads the image back from it.
     */
    String mCurrentPhotoPath = "";
    private WebView wvOnlineUrl;
    private WebView wvHeader;
    private AppWebViewClientOnlineUrlLoad appWebViewClients;
    private AppWebChormeClient appWebChormeClient;
    /**
     * Decides whether back navigation stays inside the page history or leaves for the dashboard.
     */
    private OnlineUrl onlineUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Runs before setContentView, so any locale change it makes is already in place when the
        // layout is inflated.
        LocaleHandler.getInstance(this).updateLocale();
        setContentView(R.layout.activity_online_url_load);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        // Created before initView and the page load because the progress dialog is shown from it
        // below and loadOnlineUrl attaches it to the page WebView.
        appWebViewClients = new AppWebViewClientOnlineUrlLoad(mContext);
        initView();

        // The address is used without a null check on the next lines, so every caller must supply
        // this extra.
        String sURL = getIntent().getStringExtra("url");
        appWebViewClients.pDialog.show();
        loadHeader();
        loadOnlineUrl(sURL);
        // Only one listener is installed. The message timeline page gets the one that can refresh
        // the timeline, and any other page gets the one that ignores message pushes.
        if(sURL.contains("Messages/MyMessagesTimeline"))
            registerNotificationListener();
        else
            registerLocationNotificationListener();

        // Paired with unregisterReceivers in onDestroy.
        registerReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the locale when returning, in case it changed while another screen was in
        // front.
        LocaleHandler.getInstance(this).updateLocale();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHandler.getInstance(this).updateLocale();
    }

    private void initView() {
        wvOnlineUrl = findViewById(R.id.wv_dashboard_supervisor);
        wvHeader = findViewById(R.id.wv_header);
        // Created here, and the back handlers recreate it if it is ever null.
        onlineUrl = new OnlineUrl();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadOnlineUrl(String sURL) {
        final WebSettings webSettings = wvOnlineUrl.getSettings();

        wvOnlineUrl.loadUrl(sURL);
        // Enables JavaScript, DOM storage and file access for the remote page. Pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        wvOnlineUrl.setWebViewClient(appWebViewClients);
        // Each WebView gets its own bridge instance with its own callbacks, so the same page call,
        // such as backButton, can act differently in the page and in the header.
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        // Only the one- and two-argument variants show a dialog. The one-argument variant uses the
        // fixed title "Alert".
        jsi.showMessage(new MessageDialog() {

            @Override
            public void showMessageDialog(String textMessage) {
                Common.showCustomDialog(mContext, "Alert", textMessage);
            }

            @Override
            public void showMessageDialog(String title, String textMessage) {
                Common.showCustomDialog(mContext, title, textMessage);
            }

            @Override
            public void showMessageDialog(String title, String textMessage, String simplePrint) {

            }

            @Override
            public void showConfirmationMessage(String title, String textMessage, String funcYes, String funcNo) {

            }
        });
        // Opens the scanner with a plain startActivity, so no scan result comes back through this
        // activity.
        jsi.setOnBarcodeScannerInterface(new OnBarcodeScannerInterface() {
            @Override
            public void startCameraBarcodeScanner() {
                Intent intent = new Intent(OnlineUrlLoadActivity.this, BarcodeScannerActivity.class);
                startActivity(intent);
            }
        });
        jsi.onReportIntertface(new ReportInterface() {
            @Override
            public void exportReport(String reportName, String reportExportType) {

            }

            @Override
            public void showReport(String reportName) {

            }

            @Override
            public void closeReport() {

            }

            // Reports are not handled on this screen, and any request for report data gets an
            // empty string.
            @Override
            public String getReportJson() {
                return "";
            }
        });
        jsi.setOnlineUrlInterface(new OnlineUrlInterface()
        {
            @Override
            public void backButton() {
                // Posted to the WebView so the intent and finish run on the UI thread. Unlike the
                // header's back action, this always leaves for the dashboard, even if the page has
                // history.
                wvOnlineUrl.post(new Runnable() {
                    @Override
                    public void run() {
                        Common.isAutoUpdate = false;
                        Intent intent = new Intent(mContext, DashboardActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void loadOnlineUrl(String sOnlineUrl) {
                // Returns to the dashboard the same way backButton does. Any failure is only
                // logged.
                wvOnlineUrl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Common.isAutoUpdate = false;
                            Intent intent = new Intent(mContext, DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void loadOnlineReports(String sOnlineReports) {

            }

            @Override
            public void loadUrlInBrowser(final String url) {
                // Hands the address to any app that handles ACTION_VIEW. If no app can open it,
                // startActivity throws, and a short toast is shown instead.
                wvOnlineUrl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } catch (Exception ex) {
                            Toast.makeText(mContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        jsi.setOnFileChooser(new OnFileChooser() {
            @Override
            public void onOpenFileManager() {
                // Create the ACTION_GET_CONTENT Intent
                Intent getContentIntent = FileUtils.createGetContentIntent();
                Intent intentJobSync = Intent.createChooser(getContentIntent, getResources().getString(R.string.select_a_file));
                startActivityForResult(intentJobSync, FILE_CHOOSER_REQUEST_ID);
            }

            @Override
            public void onOpenFileManagerWithSelectMultiple() {

            }
        });

        jsi.setOnTakeCameraCallback(new OnTakeImage() {
            @Override
            public void onTakeCamera(String folderName) {
                // Stored before the capture starts because onActivityResult needs it once the
                // camera returns.
                folderNameInPictures = folderName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dispatchTakePictureIntent();
                } else {
                    cameraPhoto = new CameraPhoto(mContext);
                    Intent intent = null;
                    try {
                        intent = cameraPhoto.takePhotoIntent();
                        startActivityForResult(intent, CAMERA_REQUEST_ID);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Common.showCustomDialog(mContext, mContext.getString(R.string.Alert), e.getMessage());
                    }
                }

            }

            @Override
            public void onTakeGallery( boolean hideImage) {

            }
        });
        jsi.setPmClinicStartListener(new PmClinicStartListener() {
            @Override
            public void startPmClinicAdhoc(String params) {
                // The dashboard receives "OpenPM" set to true and the page's params string, and
                // this screen closes.
                Common.isAutoUpdate = false;
                Intent intent = new Intent(mContext, DashboardActivity.class);
                intent.putExtra("OpenPM", true);
                intent.putExtra("Params", params);
                startActivity(intent);
                finish();
            }
        });
        jsi.setStockMachineCreateListener(new StockMachineCreateListener() {
            @Override
            public void createNewStockMachine(String paramsJson) {
                // The same hand-off as the PM start, but with the stock-machine flag and its JSON
                // parameters.
                Common.isAutoUpdate = false;
                Intent intent = new Intent(mContext, DashboardActivity.class);
                intent.putExtra("create_new_stock_machine", true);
                intent.putExtra("stock_machine_params_json", paramsJson);
                startActivity(intent);
                finish();
            }
        });
        // The page's scripts reach the bridge under this name. The header registers the same name
        // on its own WebView.
        wvOnlineUrl.addJavascriptInterface(jsi, "AndroidFunction");


    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Common.showCustomDialog(mContext, mContext.getString(R.string.Alert), ex.getMessage());
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.lanmedex.komserv.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the camera writes the full image to that URI.
                // onActivityResult therefore reads it from mCurrentPhotoPath and not from the
                // returned intent.
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_ID);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = Common.getSimpleDateFormatInstance("yyyyMMdd_HHmmss").format(new Date());
        // The file name is "JPEG_", a yyyyMMdd_HHmmss timestamp, "_", random characters added by
        // createTempFile, and ".jpg". The random part keeps names unique even for two captures in
        // the same second.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // This is the app-specific pictures folder. getExternalFilesDir can return null when
        // storage is unavailable, and createTempFile then falls back to the default temporary
        // directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @SuppressLint("JavascriptInterface")
    public void loadHeader() {
        final WebSettings webSettings = wvHeader.getSettings();
        // The header is a local HTML file, so file access is enabled for this WebView as well.
        wvHeader.loadUrl(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "Header.html");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        JavaScriptInterface jsi = new JavaScriptInterface(this);
        jsi.showMessage(new MessageDialog() {

            @Override
            public void showMessageDialog(String textMessage) {
                Common.showCustomDialog(mContext, "Alert", textMessage);
            }

            @Override
            public void showMessageDialog(String title, String textMessage) {
                Common.showCustomDialog(mContext, title, textMessage);
            }

            @Override
            public void showMessageDialog(String title, String textMessage, String simplePrint) {

            }

            @Override
            public void showConfirmationMessage(String title, String textMessage, String funcYes, String funcNo) {

            }
        });
        jsi.setOnlineUrlInterface(new OnlineUrlInterface()
        {
            @Override
            public void backButton() {
                // Uses the same rule as the hardware back key. If the page has history and
                // OnlineUrl recognises the current address as neither an online URL nor the main
                // online URL, the page steps back one entry. Otherwise the activity goes to the
                // dashboard. For example, from an unrecognised detail page opened from the start
                // page, back returns to the start page, and a second press there leaves.
                wvOnlineUrl.post(new Runnable() {
                    @Override
                    public void run() {
                        String currentUrl= getWebViewUrl();
                        // Guards against a null helper so the checks below cannot fail on it.
                        if(onlineUrl == null)
                            onlineUrl = new OnlineUrl();
                        if (wvOnlineUrl.canGoBack() && !onlineUrl.isOnlineUrl(currentUrl) && !onlineUrl.isMainOnlineUrl(currentUrl)) {
                            wvOnlineUrl.goBack();
                        } else {
                            Common.isAutoUpdate = false;
                            Intent intent = new Intent(mContext, DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void loadOnlineUrl(String sOnlineUrl) {
                // Like the page's version, this ignores the address it is given and returns to the
                // dashboard.
                wvOnlineUrl.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Common.isAutoUpdate = false;
                            Intent intent = new Intent(mContext, DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void loadOnlineReports(String sOnlineReports) {

            }

            @Override
            public void loadUrlInBrowser(String url) {

            }
        });
        wvHeader.addJavascriptInterface(jsi, "AndroidFunction");

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish never happens here. The decision is posted to
        // the WebView so it reads the URL and navigates on the UI thread.
        wvOnlineUrl.post(new Runnable() {
            @Override
            public void run() {
                String currentUrl= getWebViewUrl();
                if(onlineUrl == null)
                    onlineUrl = new OnlineUrl();
                if (wvOnlineUrl.canGoBack() && !onlineUrl.isOnlineUrl(currentUrl) && !onlineUrl.isMainOnlineUrl(currentUrl)) {
                    wvOnlineUrl.goBack();
                } else {
                    Common.isAutoUpdate = false;
                    Intent intent = new Intent(mContext, DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Returns an empty string only when the WebView has not been found yet. Otherwise it returns
     * whatever the WebView reports: getUrl above API 22, and getOriginalUrl on API 22 and below.
     */
    public String getWebViewUrl() {
        String originalUrl = "";
        if (wvOnlineUrl != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                originalUrl = wvOnlineUrl.getUrl();
            } else {
                originalUrl = wvOnlineUrl.getOriginalUrl();
            }
        }
        return originalUrl;
    }


    /**
     * Receives in-app broadcasts that carry an address in "extra_url". A javascript: address runs
     * a script in the current page instead of navigating.
     */
    private final BroadcastReceiver mDashboardWebViewCallJsFunctionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores intents that are null, have no action, or have a different action, comparing
            // the action without regard to case.
            if (intent == null || (intent.getAction() == null) || !intent.getAction().equalsIgnoreCase("action_dashboard_web_view_call_js_function")) {
                Log.d("CallJsFunction", "inside else");
                return;
            }

            String url = Common.extractBroadcastStringExtra(intent, "extra_url");
            // An empty address is ignored, so a broadcast without a usable URL leaves the page
            // unchanged.
            if (wvOnlineUrl != null && !url.isEmpty()) {
                wvOnlineUrl.loadUrl(url);
            }
        }
    };

    private void registerReceivers() {
        // LocalBroadcastManager delivers only within this app's process, so other apps cannot
        // reach this receiver.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(mDashboardWebViewCallJsFunctionReceiver, new IntentFilter("action_dashboard_web_view_call_js_function"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mDashboardWebViewCallJsFunctionReceiver);
    }

    private void registerNotificationListener() {
        // Push types are compared without regard to case, and unknown types are ignored. A
        // "message" push refreshes the timeline only if the page is still on it. A "task" push
        // raises an acknowledgement notification only when its technicianId equals the signed-in
        // user's UserID. A "safety" push does the same when its supervisorId matches.
        NotificationHub.setListener(new NotificationListener() {
            @Override
            public void onPushNotificationReceived(Context context, RemoteMessage message) {
                if (message == null)
                    return;

                Map<String, String> data = message.getData();
                if (data != null) {
                    String title = data.get("title");
                    String body  = data.get("body");
                    String type = data.get("type");

                    if(type != null && type.equalsIgnoreCase("message")) {
                        // WebView calls must run on the UI thread, so the URL check and the script
                        // call are posted to the view.
                        wvOnlineUrl.post(new Runnable() {
                            @Override
                            public void run() {
                                String currentUrl= getWebViewUrl();
                                if(currentUrl.contains("Messages/MyMessagesTimeline"))
                                    wvOnlineUrl.loadUrl("javascript: loadTimelineMessages();");
                            }
                        });
                    }
                    else if(type != null && type.equalsIgnoreCase("task")) {
                        String jobNo = data.get("JobNo");
                        String technicianId = data.get("technicianId");
                        // The signed-in user's id is read from the stored user JSON. The
                        // comparison ignores case, and a missing technicianId never matches.
                        String userId = Common.getString(Common.getUserJsonObject(context), "UserID");
                        if(technicianId != null && technicianId.equalsIgnoreCase(userId)) {
                            MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                            messageNotificationHandler.createAcknowledgeNotification(context, title, body, type, jobNo,false);
                        }

                    }
                    else if(type != null && type.equalsIgnoreCase("safety")) {
                        String caseNo = data.get("CaseNo");
                        String supervisorId = data.get("supervisorId");
                        String userId = Common.getString(Common.getUserJsonObject(context), "UserID");
                        if(supervisorId != null && supervisorId.equalsIgnoreCase(userId)) {
                            MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                            messageNotificationHandler.createAcknowledgeNotification(context, title, body, type, caseNo,false);
                        }

                    }
                }
            }
        });
    }

    private void registerLocationNotificationListener() {
        // Works like the timeline listener, except that "location" pushes are explicitly ignored
        // and "message" pushes are not acted on.
        NotificationHub.setListener(new NotificationListener() {
            @Override
            public void onPushNotificationReceived(Context context, RemoteMessage message) {
                if (message == null)
                    return;

                Map<String, String> data = message.getData();
                String title = data.get("title");
                String body  = data.get("body");
                if (data != null) {
                    String type = data.get("type");

                    if(type != null && type.equalsIgnoreCase("location")) {
                        // Location notifications need no handling here
                    } else if(type != null && type.equalsIgnoreCase("task")) {
                        String jobNo = data.get("JobNo");
                        String technicianId = data.get("technicianId");
                        String userId = Common.getString(Common.getUserJsonObject(context), "UserID");
                        if(technicianId != null && technicianId.equalsIgnoreCase(userId)) {
                            MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                            messageNotificationHandler.createAcknowledgeNotification(context, title, body, type, jobNo, false);
                        }

                    } else if(type != null && type.equalsIgnoreCase("safety")) {
                        String caseNo = data.get("CaseNo");
                        String supervisorId = data.get("supervisorId");
                        String userId = Common.getString(Common.getUserJsonObject(context), "UserID");
                        if(supervisorId != null && supervisorId.equalsIgnoreCase(userId)) {
                            MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                            messageNotificationHandler.createAcknowledgeNotification(context, title, body, type, caseNo,false);
                        }

                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILE_CHOOSER_REQUEST_ID) {
                try {
                    // Maps the returned content URI to a file path. A null path means it could not
                    // be mapped, and the page is not told anything.
                    String filePath = RealPathUtil.getRealPath(this, data.getData());

                    if (filePath != null) {
                        // Only local files are passed on. The path is escaped with
                        // Common.escapeMetaCharacters before it goes between the single quotes of
                        // the script call.
                        if (FileUtils.isLocal(filePath)) {
                            File file = new File(filePath);
                            wvOnlineUrl.loadUrl("javascript: setDocumentPathtoHtml(" + "'" + Common.escapeMetaCharacters(filePath) + "'" + ");");
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Common.showCustomDialog(mContext, mContext.getString(R.string.Alert), e.getMessage());
                    Log.e("EXCEPTION GALLERY", e.getMessage());
                }
            } else if (requestCode == CAMERA_REQUEST_ID) {
                try {
                    String filePath = "";
                    // The path source must match the branch that started the capture: the temp
                    // file on Nougat and later, and the library's path before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filePath = Uri.parse(mCurrentPhotoPath).getPath();
                    } else {
                        filePath = cameraPhoto.getPhotoPath();
                    }

                    // The image is requested at 512 by 512 rather than at full camera size, which
                    // keeps the bitmap and its base64 text small.
                    Bitmap actualImage = ImageLoader.init().from(filePath).requestSize(512, 512).getBitmap();
                    // Camera apps may record the sensor orientation in EXIF instead of turning the
                    // pixels, so the bitmap is turned upright before encoding.
                    actualImage = rotateImageIfRequired(actualImage, Uri.fromFile(new File(filePath)));
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    String encodeImage = FileUtil.encodeToBase64(actualImage, Bitmap.CompressFormat.PNG, 100);

                    // The base64 text goes into a static field of the bridge rather than into the
                    // script string, and the page is then told through setImage('camera').
                    JavaScriptInterface.imageBase64Value = encodeImage;
                    wvOnlineUrl.loadUrl("javascript: setImage('camera');");

                    // The full-resolution copy is saved from the original file only when the page
                    // named a folder.
                    if (!folderNameInPictures.isEmpty()) {
                        FileUtil.saveActualResolutionImage(this, filePath, "Komserv/" + folderNameInPictures);
                    }

                } catch (Throwable throwable) {
                    // Any failure in decoding, rotating, encoding or saving is shown in a dialog
                    // with its message.
                    throwable.printStackTrace();
                    Common.showCustomDialog(mContext, mContext.getString(R.string.Alert), throwable.getMessage());
                }
            }

        }
    }

    /**
     * Reads the EXIF orientation from the file path. 90, 180 and 270 degrees are undone by
     * rotating the bitmap. Normal, undefined, mirrored or missing values return the bitmap
     * unchanged. For example, ORIENTATION_ROTATE_90 on a 512 by 384 bitmap gives a 384 by 512 one.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        if (selectedImage != null && selectedImage.getPath() != null) {
            ExifInterface ei = new ExifInterface(selectedImage.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(img, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(img, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(img, 270);
                default:
                    return img;
            }
        }
        return img;
    }

    /**
     * Builds a rotated, filtered copy and then recycles the source, so callers must use only the
     * returned bitmap afterward.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so broadcasts no longer reach this
        // destroyed activity's WebView.
        unregisterReceivers();
    }
}
