/*
 * Checks the files the app hands to viewer apps: an exported offline report, a document copied to
 * downloads, the apprentice report and a downloaded machine health report. Each test makes a
 * bridge call, then reads the intents the activity started from its shadow, unwrapping choosers,
 * and checks the content Uri, the MIME type and the read-grant flag. Report.url is static: it is
 * cleared after each test, and exportedReportStaysInItsFolder sets it directly before building a
 * Report.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.OnlineUrlLoadActivity;
import com.lanmedex.sdp.Activities.Report;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reports and files the app hands to a viewer app. The test plays the device: it reads the intents
 * the app starts for a viewer, whose Uri must be a content:// one (from API 24 on, a file:// Uri
 * leaving the app throws).
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Prefix of every content Uri the checks expect. The segment after it names the provider root,
     * either external_files or external.
     */
    private static final String PROVIDER = "content://com.lanmedex.komserv.fileprovider/";
    /**
     * A few ASCII bytes starting with the PDF header; files are compared byte for byte, never
     * parsed.
     */
    private static final byte[] PDF = "%PDF-1.4 job summary".getBytes(StandardCharsets.US_ASCII);

    @After
    public void noReport() {
        // Runs after every test, failed ones included, so the next Report does not open the
        // previous test's page.
        Report.url = "";
    }

    @Test
    public void offlineReportIsShownExportedAndClosed() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // The job JSON is URI-encoded, and getReportJson is expected to hand it back still
        // encoded.
        String json = Uri.encode("[{\"JobNo\":\"J1\",\"Form_Id\":\"7\"}]");

        AppRun.bridge(dashboard).showReport("Forms/JobSummary.html?json=" + json);
        Report report = AppRun.open(dashboard, Report.class);
        // The relative path passed to showReport is loaded under URL_PATH_INPUTS.
        assertEquals(SdCardFilePaths.URL_PATH_INPUTS + "Forms/JobSummary.html?json=" + json, AppRun.lastLoadedUrl(report, R.id.wv_report));
        JavaScriptInterface page = reportBridge(report);
        assertEquals(json, page.getReportJson());

        // The PDF arrives base64-encoded and is written as Report/<name>.pdf under the SD card
        // path.
        page.exportReport("JobSummary", Base64.encodeToString(PDF, Base64.DEFAULT));
        AppRun.idle();
        assertArrayEquals(PDF, Files.readAllBytes(new File(SdCardFilePaths.SD_CARD_PATH + "Report/JobSummary.pdf").toPath()));
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // When no chooser was started, the message includes the latest dialog's text to show why.
        assertNotNull("no viewer offered; dialog: " + dialogText(), chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a file provider Uri under external_files, not a file Uri, and the
        // chooser carries the read grant.
        assertEquals(Uri.parse(PROVIDER + "external_files/Report/JobSummary.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        page.closeReport();
        assertTrue(report.isFinishing());
    }

    @Test
    public void documentIsCopiedToDownloadsAndOpenedFromTheSnackbar() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        // pdf is mapped to application/pdf in the shadow MimeTypeMap, so the app can derive the
        // viewer's type from the extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File manual = new File(SdCardFilePaths.FOLDER_PATH_DATA, "manual.pdf");
        Files.write(manual.toPath(), PDF);

        bridge.openDocFileInAndroid(manual.getPath());
        // The copy finishes in the background, so the test waits for the snackbar's action to
        // appear before clicking it to start the viewer.
        AppRun.waitFor(() -> dashboard.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null);
        dashboard.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        Intent viewer = viewerStarted(dashboard);
        // The viewer receives the copy in downloads, under the external root, not the original
        // data file.
        assertEquals(Uri.parse(PROVIDER + "external/manual.pdf"), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(PDF, Files.readAllBytes(new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY, "manual.pdf").toPath()));
        // Opened again, the copy takes a new name beside the first.
        bridge.openDocFileInAndroid(manual.getPath());
        // A name already taken in downloads gets "(1)_" put in front.
        AppRun.waitFor(() -> new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY, "(1)_manual.pdf").exists());

        Files.write(new File(SdCardFilePaths.FOLDER_PATH_DATA, "Apprentice.pdf").toPath(), PDF);
        // openApprenticeReport takes a file name in the data folder and shares that file directly
        // from input/Data.
        bridge.openApprenticeReport("Apprentice.pdf");
        viewer = viewerStarted(dashboard);
        assertEquals(Uri.parse(PROVIDER + "external_files/input/Data/Apprentice.pdf"), viewer.getData());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void machineHealthReportIsDownloadedAndOpened() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        String url = bridge.getWebUrl() + "api/Machines/DownloadHealthReport";

        bridge.downloadMachineHeathReport(url, "X200", "S100");
        Intent viewer = viewerStarted(dashboard);
        // The saved file is named from the two ids joined by a hyphen, and only its %PDF header is
        // checked.
        assertEquals(Uri.parse(PROVIDER + "external/X200-S100.pdf"), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] pdf = Files.readAllBytes(new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY, "X200-S100.pdf").toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));

        bridge.loadSupervisorDasboard(bridge.getWebUrl() + "AssetManagement/Index");
        OnlineUrlLoadActivity online = AppRun.open(dashboard, OnlineUrlLoadActivity.class);
        JavaScriptInterface onlinePage = (JavaScriptInterface) shadowOf((WebView) online.findViewById(R.id.wv_dashboard_supervisor))
                .getJavascriptInterface("AndroidFunction");
        onlinePage.downloadMachineHeathReport(url, "X200", "S999");
        // For an unknown serial the online screen shows no_machine_health_report in a dialog and
        // writes no file.
        AppRun.waitFor(() -> online.getString(R.string.no_machine_health_report).equals(dialogText()));
        assertFalse(new File(SdCardFilePaths.DEFAULT_ANDROID_DOWNLOADS_DIRECTORY, "X200-S999.pdf").exists());
    }

    /** The report name stays inside Report/: a name leading out is refused, one that only looks odd is not. */
    @Test
    public void exportedReportStaysInItsFolder() throws Exception {
        AppRun.device();
        Report.url = "Forms/JobSummary.html";
        Report report = Robolectric.buildActivity(Report.class).setup().get();
        JavaScriptInterface page = reportBridge(report);
        String pdf = Base64.encodeToString(PDF, Base64.DEFAULT);

        // "../" would place the file beside Report/, so nothing is written and no viewer is
        // started.
        page.exportReport("../Escaped", pdf);
        AppRun.idle();
        assertFalse(new File(SdCardFilePaths.SD_CARD_PATH + "Escaped.pdf").exists());
        assertNull(shadowOf(report).getNextStartedActivity());

        // Two dots inside a name do not leave the folder, so the file is written and a viewer is
        // started.
        page.exportReport("Job..Summary", pdf);
        AppRun.idle();
        assertTrue(new File(SdCardFilePaths.SD_CARD_PATH + "Report/Job..Summary.pdf").exists());
        assertNotNull(shadowOf(report).getNextStartedActivity());
    }

    private static JavaScriptInterface reportBridge(Report report) {
        return (JavaScriptInterface) shadowOf((WebView) report.findViewById(R.id.wv_report)).getJavascriptInterface("AndroidFunction");
    }

    /** The viewer the app asked for, directly or through a chooser; other started intents are passed over. */
    private static Intent viewerStarted(Activity activity) {
        // An array so the lambda can hand back the intent it found.
        Intent[] viewer = new Intent[1];
        AppRun.waitFor(() -> {
            // Each poll takes one intent off the queue; choosers are unwrapped and anything other
            // than ACTION_VIEW is dropped, so the wait ends at the first viewer.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                next = next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            viewer[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            return viewer[0] != null;
        });
        return viewer[0];
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "none" when there is no dialog or it has no dialog_info view, so it can be used
        // safely in failure messages and waits.
        TextView info = dialog == null ? null : dialog.findViewById(R.id.dialog_info);
        return info == null ? "none" : info.getText().toString();
    }
}
