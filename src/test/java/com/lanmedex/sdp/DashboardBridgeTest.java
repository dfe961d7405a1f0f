/*
 * Drives a signed-in dashboard through its JavaScript bridge and through local broadcasts, then
 * checks what the dashboard's WebView was last told to load. Every test starts from signedIn, so
 * no activity is shared between tests, but the static Common.BackButtonAllow flag is shared, which
 * is why the back-button test restores it in a finally block. Server answers arrive later, so
 * those checks poll the last loaded URL with AppRun.waitFor instead of asserting at once.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.covid_declaration.CovidDeclaration;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard that sign-in opens, the broadcasts it handles and its back button. The
 * other listener groups are reached by the job tests (sync, forms, pages, device, files, online).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardBridgeTest {

    /**
     * The device is prepared before launch, and signIn is handed the freshly launched activity and
     * returns the dashboard that signing in leads to.
     */
    private static DashboardActivity signedIn() throws Exception {
        AppRun.device();
        return AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
    }

    @Test
    public void signInLandsOnTheDashboardWithTheBridge() throws Exception {
        DashboardActivity dashboard = signedIn();
        assertNotNull(AppRun.bridge(dashboard));
        // The dashboard page is the forms folder path joined with the dashboard file name, loaded
        // into wv_dashboard.
        assertEquals(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + SdCardFilePaths.FILE_NAME_DASHBOARD,
                AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
    }

    @Test
    public void dashboardBroadcastsReachThePage() throws Exception {
        DashboardActivity dashboard = signedIn();
        // A bridge call made by the page comes back as a javascript: URL loaded into the same
        // WebView.
        AppRun.bridge(dashboard).myScheduleRedirect();
        assertEquals("javascript: myScheduleRedirect();", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        TechnicianTask task = new TechnicianTask();
        task.TaskId = "T1";
        task.ContactNumber = "0400111222";
        // The task's id and contact number reach the page as two quoted arguments, in that order.
        BroadcastUtils.sendShowTaskToStartBroadcast(dashboard, task);
        assertEquals("javascript: showTaskToStart('T1','0400111222');", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        // A load-URL broadcast carrying setDates() is expected to end in a full page reload, so
        // the last URL is the reload one and not the script that was sent.
        BroadcastUtils.sendDashboardWebViewLoadUrlBroadcast(dashboard, "javascript: setDates();");
        assertEquals("javascript:window.location.reload( true )", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        BroadcastUtils.sendReloadDashboardWebViewBroadcast(dashboard);
        assertEquals("javascript:window.location.reload( true )", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        // The COVID action is sent straight through LocalBroadcastManager, and AppRun.idle() runs
        // before the latest dialog is looked up so that the broadcast has been handled.
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(new Intent(CovidDeclaration.ACTION_COVID_19_DIALOG));
        AppRun.idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.declare_none_of_these_symptoms_in_me));
    }

    @Test
    public void pageSignInChecksReachTheServerAndTheirAnswersThePage() throws Exception {
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        // Query parameters are joined with a double ampersand, and the check waits because the
        // answer comes back later as onEmployeeNumberVerified.
        bridge.VerifyEmployeeNumber(DefaultValues.URL_CHECK_EMPLOYEE_NO + "employeeNo=9999&&ADLogin=tech1&&userID=42");
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: onEmployeeNumberVerified("));
        // A wrong password with an empty JSON body is expected to come back as onLoginVerified
        // carrying an ExceptionMessage.
        bridge.onLoginVerify(DefaultValues.URL_LOGIN + "username=tech1&&password=wrong", "{}");
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: onLoginVerified("));
        assertTrue(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).contains("ExceptionMessage"));
    }

    @Test
    public void backHonoursBackButtonAllow() throws Exception {
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        try {
            // With the flag off, two back presses in a row still leave the dashboard open.
            bridge.setBackButtonAllow("false");
            dashboard.onBackPressed();
            dashboard.onBackPressed();
            assertFalse(dashboard.isFinishing());
            // Once the flag is back on, the first back (here the page's own webBackButton) only
            // shows the double-click-to-exit toast, and the next press finishes the activity.
            bridge.setBackButtonAllow("true");
            bridge.webBackButton();
            AppRun.idle();
            assertEquals(dashboard.getString(R.string.double_click_to_exit), ShadowToast.getTextOfLatestToast());
            dashboard.onBackPressed();
            assertTrue(dashboard.isFinishing());
        } finally {
            // The flag is static, so it is reset even when an assertion fails; otherwise later
            // tests would start with the back button disabled.
            Common.BackButtonAllow = true;
        }
    }
}
