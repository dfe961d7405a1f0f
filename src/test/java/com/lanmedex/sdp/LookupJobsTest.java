/*
 * Tests the dashboard's look-ups against the stub BackendServer through the page bridge: machine
 * GPS, technician locations, asset data and history, asset activity deletion, and user statistics.
 * The GPS look-up answers through a "javascript:" call loaded into the dashboard web view, and
 * pageArgument recovers its argument. The other look-ups return their answers directly. The last
 * test covers failures: with the server offline, the look-ups return empty answers or an error
 * call; with the network removed, the asset calls return empty and a dialog is shown. The
 * statistics pop-up flag is set by sign-in and cleared through the bridge.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.util.DefaultValues;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/** Machine GPS and technician locations, asset management, dashboard statistics. */
@RunWith(RobolectricTestRunner.class)
public class LookupJobsTest {

    @Test
    public void machineGpsPositionAndTechnicianLocations() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // The GPS look-up returns nothing; the test waits until the web view has loaded a
        // setMachineGpsCoordinates call and parses its argument as JSON.
        AppRun.bridge(dashboard).callApiToGetMachineGpsCoordinates("10", "X200", "S100");
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: setMachineGpsCoordinates("));
        JSONObject position = new JSONObject(pageArgument(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard)));
        assertEquals("-31.95", position.getString("latitude"));
        assertEquals("115.86", position.getString("longitude"));

        // Another technician's device reports where it is.
        post(DefaultValues.LOCATION_SERVICE_PATH, "[{\"userId\":\"43\",\"latLong\":\"-32.05,115.74\",\"createdDate\":\"2025-03-01T09:00:00\"}]");
        // Locations are filtered by user and date: 2025-03-01 finds the posted record, and
        // 2025-03-02 gives "[]".
        String locations = AppRun.bridge(dashboard).getTechnicianLocations("43", "2025-03-01");
        assertTrue(locations, locations.contains("-32.05,115.74"));
        assertEquals("[]", AppRun.bridge(dashboard).getTechnicianLocations("43", "2025-03-02"));
    }

    @Test
    public void assetDataHistoryAndDeletingAnActivity() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));
        assertTrue(bridge.getAssetData("A-100").contains("\"Name\":\"Torque wrench\""));
        assertTrue(bridge.getAssetHistory("300").contains("\"ActivityId\":\"400\""));

        // Deleting runs off the main thread; afterwards the history for asset 300 no longer lists
        // activity 400.
        assertTrue(AppRun.offMain(() -> bridge.deleteAssetActivity("400")).contains("Deleted"));
        assertFalse(bridge.getAssetHistory("300").contains("\"ActivityId\":\"400\""));
    }

    @Test
    public void statisticsPopUpAndItsFlags() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));
        // Sign-in leaves the flag set, so the statistics pop-up may show.
        assertTrue(bridge.getIsNavigatedFromLogin());
        // "ss" and "sr" select two statistic kinds for user 42; the stub reports totals of 2 and
        // 4.
        JSONObject startSafe = new JSONObject(AppRun.offMain(() -> bridge.getUsersStats("ss", "{\"UserID\":\"42\"}")));
        JSONObject serviceReports = new JSONObject(AppRun.offMain(() -> bridge.getUsersStats("sr", "{\"UserID\":\"42\"}")));
        assertEquals(2, startSafe.getJSONObject("Data").getInt("Total"));
        assertEquals(4, serviceReports.getJSONObject("Data").getInt("Total"));

        // Clearing the flag through the bridge makes it read false.
        bridge.setDoNotShowStatsPopupAgainWithoutLogin();
        assertFalse(bridge.getIsNavigatedFromLogin());
    }

    /** With no network or no server, each look-up answers the page with its empty value; the asset ones say why. */
    @Test
    public void lookupsOfflineAnswerEmpty() throws Exception {
        BackendServer server = AppRun.device();
        // The dashboard is built without sign-in, and the server is then taken offline.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        server.setOnline(false);
        assertEquals("[]", bridge.getTechnicianLocations("42", "2025-01-01"));
        // The statistics look-up returns an empty string when it fails.
        assertEquals("", AppRun.offMain(() -> bridge.getUsersStats("ss", "{\"UserID\":\"42\"}")));
        bridge.callApiToGetMachineGpsCoordinates("10", "X200", "S100");
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: setMachineGpsCoordinates("));
        // The GPS look-up answers the page with "error: " followed by the network failure message.
        assertEquals("error: " + dashboard.getString(R.string.network_connection_failed),
                pageArgument(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard)));

        // With no active network, the asset calls return at once: empty strings, and the string
        // "null" for the delete.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", bridge.getAssetData("A-100"));
        assertEquals("", bridge.getAssetHistory("300"));
        assertEquals("null", bridge.deleteAssetActivity("400"));
        // The dialog is posted to the main looper, so idle runs before reading the latest dialog
        // and its info text.
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dashboard.getString(R.string.unable_to_conect_server), ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
    }

    /** The value a "javascript: fn('...');" call hands the page, with the app's escaping undone. */
    private static String pageArgument(String call) {
        // Takes the text between the first "('" and the last "')", then drops each backslash
        // before a character; for example javascript: f('a\-b'); gives a-b.
        return call.substring(call.indexOf("('") + 2, call.lastIndexOf("')")).replaceAll("\\\\(.)", "$1");
    }


    private static void post(String url, String json) throws Exception {
        // Posts raw JSON to the stub server and requires HTTP 200, so the record is stored before
        // the bridge reads it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
