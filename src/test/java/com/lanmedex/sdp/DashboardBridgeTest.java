package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.Activities.BarcodeScannerActivity;
import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.Activities.OnlineUrlLoadActivity;
import com.lanmedex.sdp.Activities.Report;
import com.lanmedex.sdp.Activities.TimeSheetOnlineReports;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.covid_declaration.CovidDeclaration;
import com.lanmedex.sdp.services.SyncService;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Issue 3: the dashboard that sign-in opens, and one bridge call per listener group reaching its effect. */
@RunWith(RobolectricTestRunner.class)
public class DashboardBridgeTest {

    private static DashboardActivity signedIn() throws Exception {
        AppRun.device();
        return AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
    }

    @Test
    public void signInLandsOnTheDashboardWithTheBridge() throws Exception {
        DashboardActivity dashboard = signedIn();
        assertNotNull(AppRun.bridge(dashboard));
        assertEquals(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + SdCardFilePaths.FILE_NAME_DASHBOARD,
                AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
    }

    @Test
    public void syncButtonEnqueuesTheSyncService() throws Exception {
        AppRun.device();
        LoginActivity login = AppRun.launch();
        DashboardActivity dashboard = AppRun.signIn(login, "tech1", "Passw0rd!");
        JobScheduler scheduler = (JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        BooleanSupplier syncQueued = () -> scheduler.getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(SyncService.class.getName()));
        AppRun.waitFor(syncQueued); // the sync an online sign-in starts
        scheduler.cancelAll();
        AppRun.bridge(dashboard).syncUploadedData();
        AppRun.waitFor(syncQueued);
    }

    @Test
    public void screensStartFromTheBridge() throws Exception {
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        bridge.showReport("Forms/JobSummary.html?json=[]");
        AppRun.nextStarted(dashboard, Report.class);
        bridge.loadSupervisorDasboard(DefaultValues.SERVER_FOLDER + "/TimeSheetSup/Index");
        assertEquals(DefaultValues.SERVER_FOLDER + "/TimeSheetSup/Index",
                AppRun.nextStarted(dashboard, OnlineUrlLoadActivity.class).getStringExtra("url"));
        bridge.loadOnlineReports(DefaultValues.SERVER_FOLDER + "/Reports/TimeSheet?offlineJSON={}");
        assertTrue(AppRun.nextStarted(dashboard, TimeSheetOnlineReports.class).getBooleanExtra("on_back_sync_enable", false));
        bridge.startCameraBarcodeScanner();
        AppRun.nextStarted(dashboard, BarcodeScannerActivity.class);
        Common.barcodeScannerOpenedFromDashboard = false; // no scan answers here: later tests start clean
        bridge.loadUrlInBrowser("https://news.example/safety-week");
        AppRun.idle();
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/safety-week", browser.getDataString());
    }

    @Test
    public void cameraGalleryAndChooserStartForAResult() throws Exception {
        DashboardActivity dashboard = signedIn();
        ComponentName camera = new ComponentName("camera.example", "camera.example.Capture");
        shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(camera, capture);
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        bridge.takeImage("J1001");
        AppRun.idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
        bridge.uploadSingleImageFromGallery();
        assertEquals(DefaultValues.GALLERY_REQUEST, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
        bridge.openFileManager();
        assertEquals(DefaultValues.REQUEST_CHOOSER, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void dialogsAndProgressAnswerThePage() throws Exception {
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        bridge.showProgressBar();
        AppRun.idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        bridge.hideProgressBar();
        AppRun.idle();
        assertFalse(progress.isShowing());
        bridge.showConfirmationMessage("Delete the photo?", "deletePhoto", "keepPhoto");
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete the photo?", ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("javascript: deletePhoto();", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
    }

    @Test
    public void dashboardInterfaceSecuresDialsTextsAndGoesBack() throws Exception {
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        bridge.disableTakingScreenshot();
        AppRun.idle();
        assertTrue((dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        bridge.enableTakingScreenshot();
        AppRun.idle();
        assertEquals(0, dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        bridge.callCustomer("0400111222");
        assertEquals("tel:0400111222", shadowOf(dashboard).getNextStartedActivity().getDataString());
        bridge.smsCustomer("0400111222");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(dashboard).getNextStartedActivity().getAction());
        assertTrue(bridge.getIsNavigatedFromLogin());
        bridge.setDoNotShowStatsPopupAgainWithoutLogin();
        assertFalse(bridge.getIsNavigatedFromLogin());
        bridge.webBackButton();
        AppRun.idle();
        assertEquals(dashboard.getString(R.string.double_click_to_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void utilInterfacesCopiesADocumentToDownloads() throws Exception {
        DashboardActivity dashboard = signedIn();
        AppRun.bridge(dashboard).openDocFileInAndroid(SdCardFilePaths.FOLDER_PATH_INPUT + "Data/Branches.txt");
        AppRun.waitFor(() -> new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY, "branches.txt").exists());
    }

    @Test
    public void callApiLookUpReachesTheServerAndThePage() throws Exception {
        DashboardActivity dashboard = signedIn();
        AppRun.bridge(dashboard).callApiToGetPINChassis("PIN0001", "CR");
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: setPINChassisData("));
        assertTrue(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).contains("S100"));
    }

    @Test
    public void onlinePageHandsPmClinicAndStockMachineToTheDashboard() throws Exception {
        DashboardActivity dashboard = signedIn();
        AppRun.bridge(dashboard).loadSupervisorDasboard(DefaultValues.SERVER_FOLDER + "/AssetManagement/Index");
        OnlineUrlLoadActivity online = AppRun.open(dashboard, OnlineUrlLoadActivity.class);
        JavaScriptInterface onlineBridge = (JavaScriptInterface) shadowOf((WebView) online.findViewById(R.id.wv_dashboard_supervisor))
                .getJavascriptInterface("AndroidFunction");
        onlineBridge.GetSerialEquipmentModel("S100");
        DashboardActivity pm = AppRun.open(online, DashboardActivity.class);
        assertTrue(AppRun.lastLoadedUrl(pm, R.id.wv_dashboard).endsWith("Dashboard_Sup.html?OpenPM=true&Params=S100"));
        AppRun.bridge(dashboard).GetStockMachineInformation("{\"SerialNo\":\"S100\"}");
        assertTrue(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).contains("create_new_stock_machine=true&stock_machine_params_json=%7B"));
    }

    @Test
    public void dashboardBroadcastsReachThePage() throws Exception {
        DashboardActivity dashboard = signedIn();
        AppRun.bridge(dashboard).myScheduleRedirect();
        assertEquals("javascript: myScheduleRedirect();", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        TechnicianTask task = new TechnicianTask();
        task.TaskId = "T1";
        task.ContactNumber = "0400111222";
        BroadcastUtils.sendShowTaskToStartBroadcast(dashboard, task);
        assertEquals("javascript: showTaskToStart('T1','0400111222');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(dashboard, "javascript: setDates();");
        assertEquals("javascript:window.location.reload( true )", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        BroadcastUtils.sendReloadDashboardWebViewBroadcast(dashboard);
        assertEquals("javascript:window.location.reload( true )", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent(CovidDeclaration.ACTION_COVID_19_DIALOG));
        AppRun.idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.declare_none_of_these_symptoms_in_me));
    }

    @Test
    public void backHonoursBackButtonAllow() throws Exception {
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        try {
            bridge.setBackButtonAllow("false");
            dashboard.onBackPressed();
            dashboard.onBackPressed();
            assertFalse(dashboard.isFinishing());
            bridge.setBackButtonAllow("true");
            dashboard.onBackPressed();
            dashboard.onBackPressed();
            assertTrue(dashboard.isFinishing());
        } finally {
            Common.BackButtonAllow = true;
        }
    }
}
