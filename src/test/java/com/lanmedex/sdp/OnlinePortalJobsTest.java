/*
 * Drives the app's online-portal screens end to end under Robolectric. Each test prepares the
 * device through AppRun, often signs in, and reaches OnlineUrlLoadActivity or
 * TimeSheetOnlineReports through calls on the dashboard's JavaScript bridge. It then feeds taps
 * straight into the page's WebViewClient and checks the results: URLs loaded into the WebViews,
 * DownloadManager requests, started intents, toasts and the shared background-sync flag. The
 * private helpers hide the lookups those checks repeat: the supervisor WebView, its
 * "AndroidFunction" bridge and the queued download requests.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.OnlineUrlLoadActivity;
import com.lanmedex.sdp.Activities.TimeSheetOnlineReports;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Online portal pages, online timesheet reports, links in the browser, hand-offs to offline forms. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePortalJobsTest {
    /**
     * Base of every portal URL the tests build, so each expected URL is the server folder, a slash
     * and a controller path.
     */
    private static final String PORTAL = DefaultValues.SERVER_FOLDER + "/";

    @Test
    public void portalPageShowsHeaderDownloadsFilesAndGoesBack() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = signIn();
        String offline = "{\"UserID\":\"42\"}";
        // The dashboard bridge does not load this page in its own WebView; it starts
        // OnlineUrlLoadActivity, whose intent is taken next and used to build that activity.
        AppRun.bridge(dashboard).loadSupervisorDasboard(PORTAL + "TimeSheetSup/Index?offlineJSON=" + offline);
        Intent started = AppRun.nextStarted(dashboard, OnlineUrlLoadActivity.class);
        OnlineUrlLoadActivity online = Robolectric.buildActivity(OnlineUrlLoadActivity.class, started).setup().get();

        // The online screen has two WebViews: a local header page from the Android forms folder
        // and the portal page itself.
        assertEquals(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "Header.html", AppRun.lastLoadedUrl(online, R.id.wv_header));
        // The raw JSON in offlineJSON reaches the page only after the app encodes it with
        // Common.getEncodedUrlParameter, so the expected URL is built the same way.
        assertEquals(PORTAL + "TimeSheetSup/Index?offlineJSON=" + Common.getEncodedUrlParameter(offline),
                AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));

        // A document link and a DownloadReport link are both queued with DownloadManager rather
        // than opened, and downloads returns them in request order.
        tap(online, PORTAL + "Documents/Get?name=manual.pdf");
        tap(online, PORTAL + "JobSummary/DownloadReport?jobNo=J1001");
        assertEquals(List.of(PORTAL + "Documents/Get?name=manual.pdf", PORTAL + "JobSummary/DownloadReport?jobNo=J1001"), downloads(online));

        // A data: URL for an Excel table, percent-encoded, is neither downloaded nor loaded; its
        // decoded body is written to a file and offered through a chooser.
        tap(online, "data:application/vnd.ms-excel,%3Ctable%3E%3Ctr%3E%3Ctd%3EJ1001%3C%2Ftd%3E%3C%2Ftr%3E%3C%2Ftable%3E");
        Intent[] chooser = new Intent[1];
        // The chooser is polled because it may not have started yet when the tap returns; other
        // started intents are skipped until one has ACTION_CHOOSER.
        AppRun.waitFor(() -> {
            chooser[0] = shadowOf(online).getNextStartedActivity();
            return chooser[0] != null && Intent.ACTION_CHOOSER.equals(chooser[0].getAction());
        });
        // The intent wrapped in the chooser carries the file's content URI, and its last path
        // segment is the generated file name used below.
        Intent open = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String name = open.getData().getLastPathSegment();
        // The file is shared through a FileProvider content URI under external_files rather than
        // as a file path, and the next line checks the read grant the receiving app needs.
        assertEquals("content://com.lanmedex.komserv.fileprovider/external_files/Downloads_Exports/" + name, open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File sheet = new File(SdCardFilePaths.SD_CARD_PATH + "Downloads_Exports", name);
        // The saved sheet holds the decoded table, so "%3Ctd%3EJ1001%3C%2Ftd%3E" in the link must
        // appear as "<td>J1001</td>".
        assertTrue(new String(Files.readAllBytes(sheet.toPath()), StandardCharsets.UTF_8).contains("<td>J1001</td>"));

        // Back from this portal page returns to the dashboard by starting it and finishing the
        // online activity.
        online.onBackPressed();
        AppRun.nextStarted(online, DashboardActivity.class);
        assertTrue(online.isFinishing());
    }

    @Test
    public void timelinePageReloadsOnPushAndRunsTheJsCallBroadcast() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = signIn();
        // The message timeline page goes through the same loadSupervisorDasboard call as any other
        // portal page.
        AppRun.bridge(dashboard).loadSupervisorDasboard(DefaultValues.URL_MESSAGE_TIMELINE);
        OnlineUrlLoadActivity online = AppRun.open(dashboard, OnlineUrlLoadActivity.class);

        // A push of type "message" makes the open timeline page refresh by running
        // loadTimelineMessages in it, instead of reloading the URL.
        NotificationHub.deliver(new RemoteMessage(Map.of("type", "message", "title", "New", "body", "Hello"), null, null));
        assertEquals("javascript: loadTimelineMessages();", AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));

        // The dashboard's last URL is kept so the test can show that the broadcast below does not
        // reach it.
        String dashboardUrl = AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard);
        // A JS-call broadcast sent while the online page is open runs its script in that page
        // only, while the dashboard WebView keeps its earlier URL.
        BroadcastUtils.sendDashboardWebViewCallJsFunctionBroadcast(online, "javascript: setBarcodeValue('S100');");
        assertEquals("javascript: setBarcodeValue('S100');", AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));
        assertEquals(dashboardUrl, AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
    }

    /** Which links of an online page are downloaded and which are opened in the page, and where back goes. */
    @Test
    public void fileLinksDownloadOtherLinksNavigateAndBackLeavesFromListPagesOnly() throws Exception {
        AppRun.device();
        // Built straight from an intent with a "url" extra, without signing in, to test link
        // handling alone.
        OnlineUrlLoadActivity online = Robolectric.buildActivity(OnlineUrlLoadActivity.class,
                new Intent().putExtra("url", PORTAL + "QueryReports/Index")).setup().get();
        List<String> files = new ArrayList<>();
        // The extensions include upper case (b.PNG), so the file check ignores case; none of these
        // links is loaded into the page.
        for (String name : new String[]{"a.pdf", "b.PNG", "c.jpg", "d.jpeg", "e.heic", "f.txt", "g.xlsx", "h.csv"}) {
            files.add(PORTAL + "Files/Get?name=" + name);
        }
        // A DownloadReport path is downloaded too, even though it has no file extension.
        files.add(PORTAL + "LeaveRequest/DownloadReport?id=5");
        files.forEach(link -> tap(online, link));
        assertEquals(files, downloads(online));
        // After nine downloads the page still shows the first URL, so no file link navigated it.
        assertEquals(PORTAL + "QueryReports/Index", AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));

        // The query names a.pdf, yet this link is loaded in the page and adds no download, so a
        // file name inside a query alone does not make a link a download.
        String details = PORTAL + "Jobs/Details?name=a.pdf&page=2";
        tap(online, details);
        assertEquals(details, AppRun.lastLoadedUrl(online, R.id.wv_dashboard_supervisor));
        assertEquals(files.size(), downloads(online).size());

        WebView page = online.findViewById(R.id.wv_dashboard_supervisor);
        // The shadow reports history to go back to, so back on a details page calls goBack once
        // and starts nothing.
        shadowOf(page).setCanGoBack(true);
        online.onBackPressed();
        AppRun.idle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(shadowOf(online).getNextStartedActivity());

        // Once the page is back on a list page (QueryReports/Index), back leaves for the
        // dashboard; goBack stays at one even though canGoBack is still true.
        tap(online, PORTAL + "QueryReports/Index");
        online.onBackPressed();
        AppRun.nextStarted(online, DashboardActivity.class);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void onlineReportsOpenWithSyncPausedAndBackTurnsSyncOn() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = signIn();
        // Online reports have their own activity, and the JSON in the URL is again encoded before
        // loading.
        AppRun.bridge(dashboard).loadOnlineReports(PORTAL + "TimeSheetReports/Index?offlineJSON={\"UserID\":\"42\"}");
        Intent started = AppRun.nextStarted(dashboard, TimeSheetOnlineReports.class);
        // Background sync is switched off before the reports activity even exists, and the extra
        // tells that activity to switch it back on when the user leaves.
        assertTrue(started.getBooleanExtra("on_back_sync_enable", false));
        assertFalse(Common.needBackgroundSyncing);
        TimeSheetOnlineReports reports = Robolectric.buildActivity(TimeSheetOnlineReports.class, started).setup().get();
        assertEquals(PORTAL + "TimeSheetReports/Index?offlineJSON=" + Common.getEncodedUrlParameter("{\"UserID\":\"42\"}"),
                AppRun.lastLoadedUrl(reports, R.id.wv_dashboard_supervisor));

        // Back sets Common.needBackgroundSyncing to true again and finishes the reports screen.
        reports.onBackPressed();
        AppRun.idle();
        assertTrue(Common.needBackgroundSyncing);
        assertTrue(reports.isFinishing());
    }

    @Test
    public void linkOpensInTheBrowserOrSaysNoApplication() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = signIn();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the first call meets a device without a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String link = "https://www.example.org/safety";

        AppRun.bridge(dashboard).loadUrlInBrowser(link);
        AppRun.idle();
        // With no browser the bridge shows the application_not_found toast instead of failing.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());

        // A fake browser activity is registered for exactly this VIEW intent, so the second call
        // resolves and is recorded as started.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(
                new android.content.ComponentName("org.example.browser", "org.example.browser.Main"));
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        AppRun.bridge(dashboard).loadUrlInBrowser(link);
        AppRun.idle();
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());

        AppRun.bridge(dashboard).loadSupervisorDasboard(PORTAL + "ManageMachines/Index");
        OnlineUrlLoadActivity online = AppRun.open(dashboard, OnlineUrlLoadActivity.class);
        // The online page's own bridge, registered as "AndroidFunction", opens links in the
        // browser the same way as the dashboard's.
        onlineBridge(online).loadUrlInBrowser(link);
        AppRun.idle();
        assertEquals(link, shadowOf(online).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlinePageHandsOffToAnAdHocPmClinicOrANewStockMachine() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = signIn();
        AppRun.bridge(dashboard).loadSupervisorDasboard(PORTAL + "ManageMachines/Index");
        OnlineUrlLoadActivity online = AppRun.open(dashboard, OnlineUrlLoadActivity.class);

        // The pipe-joined serial and model are passed on as Params, encoded as S100%7CX200, in a
        // new dashboard that opens the PM form.
        onlineBridge(online).GetSerialEquipmentModel("S100|X200");
        DashboardActivity pmClinic = AppRun.open(online, DashboardActivity.class);
        assertEquals(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "Dashboard_Sup.html?OpenPM=true&Params=S100%7CX200",
                AppRun.lastLoadedUrl(pmClinic, R.id.wv_dashboard));

        // A stock-machine JSON from the page reloads the dashboard with
        // create_new_stock_machine=true and the whole JSON URL-encoded as one parameter.
        AppRun.bridge(pmClinic).GetStockMachineInformation("{\"SerialNo\":\"S9\"}");
        assertEquals(SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "Dashboard_Sup.html?create_new_stock_machine=true"
                + "&stock_machine_params_json=%7B%22SerialNo%22%3A%22S9%22%7D", AppRun.lastLoadedUrl(pmClinic, R.id.wv_dashboard));
    }

    /**
     * Every signed-in test starts from a fresh launch and signs in as the same user.
     */
    private static DashboardActivity signIn() throws Exception {
        return AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
    }

    private static JavaScriptInterface onlineBridge(OnlineUrlLoadActivity online) {
        WebView page = online.findViewById(R.id.wv_dashboard_supervisor);
        // Fetched from the shadow WebView, which records the object the activity added under the
        // name "AndroidFunction".
        return (JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidFunction");
    }

    /** A link tapped in the online page, as the WebView hands it to the page's client. */
    private static void tap(Activity online, String url) {
        WebView page = online.findViewById(R.id.wv_dashboard_supervisor);
        // Calls the String overload of shouldOverrideUrlLoading directly, so the page's own rule
        // decides between download, export and navigation with no real network.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private static List<String> downloads(Activity activity) {
        // Reads what the code queued with DownloadManager, not what was fetched; the shadow keeps
        // requests by id.
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> uris = new ArrayList<>();
        // Ids are scanned upward from 0, skipping any with no request, until as many URIs as
        // recorded requests are found, so the list comes out in id order.
        for (long id = 0; uris.size() < shadowOf(manager).getRequestCount(); id++) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            if (request != null) {
                uris.add(shadowOf(request).getUri().toString());
            }
        }
        return uris;
    }
}
