/*
 * Covers the bridge services the HTML forms use besides jobs: the COVID-19 declaration from dialog
 * to stored file to upload, authenticator data kept in the encrypted user file, server-address
 * changes, screenshot blocking, dialogs, progress, dates, ids, session values and preferences.
 * Dialogs are found through ShadowDialog and waited for with AppRun.waitFor, since they replace
 * one another and may appear after the call returns. Some tests change state that other tests
 * share, the static URLs in DefaultValues and the default TimeZone, and restore it in finally
 * blocks.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.covid_declaration.CovidDeclarationApiHandler;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;
import com.lanmedex.sdp.util.SnowflakeIdGenerator.SnowflakeIdGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import stubserver.BackendServer;

/** COVID-19 declaration, authenticator, server address, screenshots, page utilities. */
@RunWith(RobolectricTestRunner.class)
public class PageServicesJobsTest {
    /**
     * Date-time pattern, with a literal T and no zone, used for both input and output in the
     * conversions.
     */
    private static final String T = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Returns the latest dialog once it is showing and contains the view, because a chain of
     * dialogs replaces one another and the one wanted may not be up yet.
     */
    private static Dialog latestDialogWith(int viewId) {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void covidDeclarationIsAskedStoredAndUploadedAtTheNextSync() throws Exception {
        BackendServer server = AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));

        // Choosing the symptoms option and then "no" stores a negative declaration for not being
        // on site and shows the advice text.
        bridge.showCovid19Dialog();
        latestDialogWith(R.id.one_or_more_of_these_symptoms_in_me).findViewById(R.id.one_or_more_of_these_symptoms_in_me).performClick();
        latestDialogWith(R.id.btn_dialog_no).findViewById(R.id.btn_dialog_no).performClick();
        AppRun.idle();
        JSONObject stored = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "COVIDDeclaration.txt").getJSONObject(0);
        // The stored entry holds the answers and the signed-in user's employee number, 1001.
        assertEquals("false/false/1001", stored.getString("Declaration") + "/" + stored.getString("Onsite") + "/" + stored.getString("EmployeeNumber"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.your_regional_hse_manager_will_be_advised_and_contact_you_shortly),
                ((TextView) latestDialogWith(R.id.dialog_info).findViewById(R.id.dialog_info)).getText().toString());

        // The declaration goes up with the next sync, and the local file is removed once the
        // server has it.
        bridge.syncUploadedData();
        AppRun.waitFor(() -> server.records("covid").size() == 1 && !new File(SdCardFilePaths.SD_CARD_PATH, "COVIDDeclaration.txt").exists());
        assertEquals("false", server.records("covid").get(0).getAsJsonObject().get("Declaration").getAsString());

        // a declaration made while an upload is on its way stays for the next one
        String file = SdCardFilePaths.SD_CARD_PATH + "COVIDDeclaration.txt";
        // The test writes one pending declaration itself to set up an upload that overlaps a new
        // declaration.
        FileUtil.writeJsonFile("[{\"Declaration\":\"true\"}]", file);
        synchronized (server) { // the server answers once the lock is let go
            // The upload starts while the server is held, so the file can change before the reply
            // comes.
            new CovidDeclarationApiHandler().uploadCovidDeclarationFileToServer();
            // A second declaration is appended while the upload of the first is still waiting.
            FileUtil.writeJsonFile("[{\"Declaration\":\"true\"},{\"Declaration\":\"unsent\"}]", file);
        }
        // After the reply only the entry that was sent is removed; waiting for a length other than
        // 2 waits for that rewrite.
        AppRun.waitFor(() -> server.records("covid").size() == 2 && FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "COVIDDeclaration.txt").length() != 2);
        assertEquals("[{\"Declaration\":\"unsent\"}]", FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH, "COVIDDeclaration.txt").toString());
    }

    @Test
    public void authenticatorSecretIsHandedOutAndItsPopupShownOnce() throws Throwable {
        BackendServer server = AppRun.device();
        // The stub server gives user 42 an authenticator secret and marks its popup as not yet
        // shown.
        server.addUserMetaData("42", "mfa_secret_key", "JBFHX9CSUMMI2IFV");
        server.addUserMetaData("42", "mfa_popup_displayed", "false");
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));

        // The bridge returns the secret inside a JSON object under "secret".
        assertEquals("JBFHX9CSUMMI2IFV", new JSONObject(bridge.getSecretAndQrCode()).getString("secret"));
        assertEquals("false", bridge.MFAAlreadyDisplayed());
        // Setting the flag changes what the bridge reports and is also saved for the user, checked
        // next in the encrypted file.
        bridge.setMFAAlreadyDisplayed();
        assertEquals("true", bridge.MFAAlreadyDisplayed());

        ByteArrayOutputStream users = new ByteArrayOutputStream();
        // User records are kept encrypted in logine.txt, and the decrypted JSON array is searched
        // by UserID and then by MetaKey.
        FileEncryption.decrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"), users);
        JSONArray meta = Common.getJsonObjectFromArrayWithSpecificKey(new JSONArray(users.toString()), "UserID", "42").getJSONArray("UserMetaData");
        assertEquals("true", Common.getJsonObjectFromArrayWithSpecificKey(meta, "MetaKey", "mfa_popup_displayed").getString("Value"));
        // No plain-text login.txt is left behind by the change.
        assertFalse(new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").exists());
    }

    @Test
    public void serverAddressChangeMovesTheDerivedUrls() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));
        // DefaultValues holds the URLs in static fields, so the address is put back in finally to
        // keep it from leaking into other tests.
        String original = bridge.getServerPath();
        try {
            bridge.setServerPath("https://portal2.example/app");
            // The stored address has no trailing slash; the web URL adds one, and each API URL is
            // rebuilt from it.
            assertEquals("https://portal2.example/app/", bridge.getWebUrl());
            assertEquals("https://portal2.example/app/api/SDPAPI/Login?", DefaultValues.URL_LOGIN);
            assertEquals("https://portal2.example/app/api/SDPAPI/GetCovidDeclaredForADay?", DefaultValues.URL_GET_COVID_DECLARED_FOR_A_DAY);
            assertEquals("https://portal2.example/app", PreferenceUtils.getDefaultInstance(RuntimeEnvironment.getApplication()).getString("settings", ""));
        } finally {
            bridge.setServerPath(original);
        }
    }

    @Test
    public void screenshotsAreBlockedAndAllowedAgain() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);

        bridge.disableTakingScreenshot();
        AppRun.idle();
        // Blocking screenshots sets FLAG_SECURE on the activity's window; allowing them clears it,
        // and the flag change is posted, hence the idle.
        assertTrue((dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        bridge.enableTakingScreenshot();
        AppRun.idle();
        assertEquals(0, dashboard.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void pageUtilitiesDialogsProgressDatesIdsSessionAndPreferences() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);

        bridge.showAlert("Form saved");
        assertEquals("Form saved", ((TextView) latestDialogWith(R.id.dialog_info).findViewById(R.id.dialog_info)).getText().toString());
        bridge.showConfirmationMessage("Delete the photo?", "deletePhoto", "keepPhoto");
        // Cancel on a confirmation runs the page function named as the second name, keepPhoto, as
        // a javascript: URL.
        latestDialogWith(R.id.dialog_cancel).findViewById(R.id.dialog_cancel).performClick();
        assertEquals("javascript: keepPhoto();", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        bridge.showChangesSaveDialog("MyJobs.html");
        // OK on the save-changes dialog loads the given page in the dashboard WebView.
        latestDialogWith(R.id.dialog_ok).findViewById(R.id.dialog_ok).performClick();
        assertEquals("MyJobs.html", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));
        bridge.showProgressBar();
        AppRun.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        bridge.hideProgressBar();
        AppRun.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // "2025-01-06T23:30:00" gives date 06/01/2025 and time 23:30, and the third call reformats
        // dd/MM/yyyy as yyyy-MM-dd.
        assertEquals("06/01/2025|23:30|2025-01-06", bridge.convertDateToStandardFormat("2025-01-06T23:30:00") + "|"
                + bridge.getTimeInStandardFormat("2025-01-06T23:30:00") + "|" + bridge.convertDateToProvidedFormat("06/01/2025", "dd/MM/yyyy", "yyyy-MM-dd"));
        // compareDate returns 2 when the first date is earlier, 1 when later, 0 when equal and an
        // empty string when a date does not parse, hence the trailing space.
        assertEquals("2 1 0 ", bridge.compareDate("06/01/2025", "07/01/2025", "dd/MM/yyyy") + " " + bridge.compareDate("07/01/2025", "06/01/2025", "dd/MM/yyyy")
                + " " + bridge.compareDate("06/01/2025", "06/01/2025", "dd/MM/yyyy") + " " + bridge.compareDate("x", "06/01/2025", "dd/MM/yyyy"));

        // Version-4 GUID in lower case: the third group starts with 4.
        assertTrue(bridge.generateGUID().matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // The id is a base-36 string; its bits above 22 plus the fixed offset give a time in
        // milliseconds, which must be within a day of now.
        long snowflakeMillis = (Long.parseLong(bridge.generateSnowflakeID(), 36) >> 22) + 1262304000000L;
        assertTrue(Math.abs(snowflakeMillis - System.currentTimeMillis()) < 86400000L);
        SnowflakeIdGenerator generator = SnowflakeIdGenerator.createDefault(7);
        long previous = -1;
        for (int i = 0; i < 5000; i++) {
            long id = generator.next();
            // Bits 12 to 21 hold the worker id given, 7, in every id; since only 4096 values fit
            // below bit 12, 5000 strictly rising ids must also move the bits above.
            assertTrue(id > previous && ((id >> 12) & 1023) == 7);
            previous = id;
        }

        assertEquals("Tom Tech|1001|17.0.0|[1]", bridge.getCurrentLoginUser() + "|" + bridge.getCurrentUserVarValue("EmployeeNo") + "|"
                + bridge.getApplicationVersion() + "|" + bridge.getLoggedInUserBranchID());
        assertEquals("tech1", new JSONObject(bridge.getLastLoginUserNamePassword()).getString("username"));
        bridge.setCookie("lastTab", "jobs");
        bridge.setStringPreference("filter", "open");
        // A cookie that was never set comes back as an empty string, not null.
        assertEquals("jobs|open|", bridge.getCookie("lastTab") + "|" + bridge.getStringPreference("filter") + "|" + bridge.getCookie("none"));
    }

    @Test
    public void dateConversionsFollowTheServerOffsetAndTheZones() throws Exception {
        AppRun.device();
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is process-wide, so it is set for this test and put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Perth"));
        try {
            // Perth is 480 minutes ahead of UTC, and the offset is given as its negative, in
            // minutes.
            assertEquals("-480", Common.getTimeZoneOffset());
            // The server conversion adds 11 hours in January and 10 in July, so it follows a zone
            // with daylight saving, not the device's Perth zone.
            assertEquals("2025-01-06T11:00:00", Common.getServerTimeFromUtc("2025-01-06T00:00:00", T, "0"));
            assertEquals("2025-07-06T10:00:00", Common.getServerTimeFromUtc("2025-07-06T00:00:00", T, "0"));
            // Local conversion uses the device zone, adding Perth's 8 hours.
            assertEquals("2025-01-06T08:00:00", Common.getLocalTimeFromUtc("2025-01-06T00:00:00", T, T));
            // An end time earlier than the start time is taken as the next day, so 22:00 to 01:30
            // on 31/12/2024 ends on 01/01/2025.
            assertEquals("01/01/2025 01:30", MyTimeSheet.getEndDateTimeForComparison("31/12/2024", "22:00", "01:30"));
            assertEquals("31/12/2024 12:00", MyTimeSheet.getEndDateTimeForComparison("31/12/2024", "08:00", "12:00"));
            SimpleDateFormat logFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // 1555200000 ms is 18 days of 86400000 ms, so a log 19 days old is old enough and one
            // 17 days old is not.
            assertTrue(MyTimeSheet.isTimeSheetOldEnough(logFormat.format(System.currentTimeMillis() - 19 * 86400000L), 1555200000L));
            assertFalse(MyTimeSheet.isTimeSheetOldEnough(logFormat.format(System.currentTimeMillis() - 17 * 86400000L), 1555200000L));

            // The saved user object holds a server time difference of 3600000 ms, one hour, which
            // the bridge reads.
            PreferenceUtils.getDefaultInstance(RuntimeEnvironment.getApplication()).putString("pref_user_object", "{\"UserID\":\"42\",\"timeDifference\":\"3600000\"}");
            JavaScriptInterface bridge = new JavaScriptInterface(Robolectric.buildActivity(LoginActivity.class).get());
            // Removing the difference takes one hour off the server time given.
            assertEquals("2025-01-06T09:00:00", bridge.removeServerTimeDifference("2025-01-06T10:00:00"));
            long serverNow = new SimpleDateFormat(T).parse(bridge.getCurrentDate("date")).getTime();
            // The current date is the device clock plus that hour; 5000 ms allows for time passing
            // between the two readings.
            assertTrue(Math.abs(serverNow - System.currentTimeMillis() - 3600000L) < 5000L);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}
