/*
 * Robolectric tests of the sync flows a signed-in user or the job scheduler starts: the full sync
 * after sign-in, the upload and download buttons, cancelling a running download, the background
 * job with no one signed in, and the case download. Every test runs with SyncRun's JobQueue
 * shadow, and SyncRun.runWork runs the queued SyncService work and returns the queued intents. The
 * helpers out, entry, serverRecord and dialogMessage read device files, server records and the
 * result dialog; SyncRulesTest imports the first three.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.notifications.NotificationUtil;
import com.lanmedex.sdp.notifications.ScheduledService;
import com.lanmedex.sdp.services.SyncJobService;
import com.lanmedex.sdp.services.SyncService;
import com.lanmedex.sdp.util.FileEncryption;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.BackendServer;

/** Manual sync, background sync, cases download, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncRun.JobQueue.class)
public class SyncJobsTest {

    static String out(String userId) {
        // The output folder of one user, keyed by user id; the signed-in tech1 writes under the
        // folder for 42.
        return SdCardFilePaths.getFolderPathOutput(userId);
    }

    /** The one entry of the list whose key has the value, or null. */
    static JSONObject entry(JSONArray list, String key, String value) throws Exception {
        JSONObject found = null;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                // A second match fails the test here, so a returned entry is known to be the only
                // one, and null proves the value is absent.
                assertNull("one " + value, found);
                found = list.getJSONObject(i);
            }
        }
        return found;
    }

    /**
     * The first record in the server table whose key is present and equals the value as a string,
     * or null; unlike entry it does not check for duplicates.
     */
    static JsonObject serverRecord(BackendServer server, String table, String key, String value) {
        for (JsonElement e : server.records(table)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The message of the result dialog on screen, or null. */
    static String dialogMessage() {
        // Walks a copy of the shown list newest first, so the most recent dialog that is still
        // showing and has a dialog_info view wins; dialogs shown and later closed are skipped.
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            View info = shown.get(i).findViewById(R.id.dialog_info);
            if (shown.get(i).isShowing() && info != null) {
                return ((TextView) info).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void syncButtonSendsWorkMadeOnTheDeviceUpAndItComesBackWithItsServerId() throws Throwable {
        BackendServer server = AppRun.device();
        // tech1's files land in the folder for user 42, which the checks below read.
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // Starts recording the calls the app makes on the dashboard page from this point on.
        List<String> page = SyncRun.pageCalls();
        // Sign-in queued the full sync; runWork runs it, and the first queued intent asks for
        // SyncType.ALL.
        assertEquals(SyncType.ALL, SyncRun.runWork(SyncService.class).get(0).getSerializableExtra("extra_sync_resources"));

        // Each file marks one step of the full sync: resources, customers, inspection and PMC
        // templates, kowa summaries, six jobs with their form files, and the technician task list.
        assertTrue(new File(SdCardFilePaths.FOLDER_PATH_INPUT, "date.txt").exists());
        assertTrue(FileUtil.readDataFromFile(SdCardFilePaths.FOLDER_PATH_CMS_DATA, "Customers.txt").contains("Quarry Co"));
        assertTrue(new File(SdCardFilePaths.FOLDER_PATH_INPUT, "IFTemplates.txt").exists());
        assertTrue(new File(out("42"), "PmcTemplates.txt").exists());
        assertNotNull(entry(new JSONArray(FileUtil.readDataFromFile(out("42"), "kowaSummaries.txt")), "ExternalId", "KS-1"));
        assertEquals(6, FileUtil.readJsonFile(out("42"), "myjobs.txt").length());
        assertTrue(new File(out("42") + "J1001/CR/5001/5001.txt").exists());
        assertTrue(FileUtil.readDataFromFile(out("42") + "IndividualTechnicianTaskList/", "technicianTaskList.txt").contains("T-1"));
        // After the sync the page is told once to refresh its dates, and no result dialog is left
        // open.
        assertEquals("[javascript: setDates();]", page.toString());
        assertNull(dialogMessage());

        // the page makes a job and a timesheet on the device
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        // J1003's summary is expected to hold one entry, its warranty form.
        assertEquals("the warranty form is in its job's summary", 1, new JSONArray(bridge.getMyJobsSummery("J1003")).length());
        JSONObject job = FileUtil.readJsonFile(out("42") + "J1001/CR/5001/", "5001.txt").getJSONObject(0);
        // Saves a copy of job 5001's form as a new job with the device-side id 8 and number J2001,
        // as the page does for a job made on the device.
        bridge.saveJsonString(job.put("JobID", "8").put("JobNo", "J2001").put("FormId", "CR-J2001").toString(), "CR", "8");
        bridge.saveAuditTrail("J2001", new JSONObject().put("FormId", "CR-J2001").put("JobID", "8").put("Activity", "Created").toString());
        // Yesterday in day/month/year form, 86400000 ms (one day) before now.
        String yesterday = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        JSONObject log = new JSONObject().put("ID", "1").put("TimesheetID", "3").put("Date", yesterday).put("StartTime", "07:00").put("EndTime", "11:00");
        // The timesheet also gets a device-side id, 3, which the upload should replace.
        bridge.saveTimeSheetJson(new JSONObject().put("ID", "3").put("CaseNo", "C2001").put("Date", yesterday).put("TimeSheetStatus", "1")
                .put("Updated", "yes").put("CustomerSign", "").put("TechnicianSign", "").put("TimeLogs", new JSONArray().put(log)).toString(), "C2001", "3");
        // Waits until both lists show the new job and timesheet before starting the sync.
        AppRun.waitFor(() -> FileUtil.readJsonFile(out("42"), "myjobs.txt").toString().contains("J2001")
                && FileUtil.readJsonFile(out("42"), "myTime.txt").toString().contains("C2001"));
        // and edits a warranty form, which has its own upload
        String warranty = out("42") + "IndividualWarranty/J1003/WT/5003/";
        bridge.saveJsonString(FileUtil.readJsonFile(warranty, "5003.txt").getJSONObject(0).put("StatusName", "Done").toString(), "WT", "5003");
        AppRun.waitFor(() -> FileUtil.readJsonFile(warranty, "5003.txt").toString().contains("Done"));

        // The dashboard's sync button, run through runWork.
        bridge.syncDataButton();
        SyncRun.runWork(SyncService.class);
        assertEquals("Done", serverRecord(server, "forms", "Key", "WT-J1003").get("StatusName").getAsString());
        // The server gave J2001 its own JobID in place of 8, and the device list and the form
        // folder took it; with a server id of 9 the form file would be J2001/CR/9/9.txt.
        String id = serverRecord(server, "jobs", "JobNo", "J2001").get("JobID").getAsString();
        assertNotEquals("8", id);
        assertEquals(id, entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobNo", "J2001").getString("JobID"));
        assertTrue(new File(out("42") + "J2001/CR/" + id + "/" + id + ".txt").exists());
        // The timesheet likewise carries the server's id in place of 3, and that server record has
        // the case C2001.
        String tsId = entry(FileUtil.readJsonFile(out("42"), "myTime.txt"), "CaseNo", "C2001").getString("ID");
        assertNotEquals("3", tsId);
        assertEquals("C2001", serverRecord(server, "timesheets", "ID", tsId).get("CaseNo").getAsString());

        // A later download brings J2001 back under the same server id, with its Updated flag
        // reading no.
        bridge.syncDownloadData();
        SyncRun.runWork(SyncService.class);
        JSONObject back = entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobNo", "J2001");
        assertEquals(id, back.getString("JobID"));
        assertEquals("no", back.getString("Updated"));
    }

    @Test
    public void uploadButtonSendsTheEditedJobAndFetchesNothing() throws Throwable {
        BackendServer server = AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // The sign-in sync puts job 5001 on the device before any edit.
        SyncRun.runWork(SyncService.class);
        // Job J1011 is added on the server only after that sync, copied from 5001 with new ids;
        // deepCopy keeps these edits off the object serverRecord returned.
        JsonObject assigned = serverRecord(server, "jobs", "JobID", "5001").deepCopy();
        assigned.addProperty("JobID", "5011");
        assigned.addProperty("JobNo", "J1011");
        assigned.addProperty("FormId", "CR-J1011");
        server.put("jobs", "JobID", assigned);

        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        JSONObject job = FileUtil.readJsonFile(out("42") + "J1001/CR/5001/", "5001.txt").getJSONObject(0);
        // Sets status 4 on job 5001's form, the edit the upload button should send.
        bridge.saveJsonString(job.put("StatusID", "4").toString(), "CR", "5001");
        AppRun.waitFor(() -> "4".equals(FileUtil.readJsonFile(out("42") + "J1001/CR/5001/", "5001.txt").optJSONObject(0).optString("StatusID")));
        bridge.syncUploadedData();
        SyncRun.runWork(SyncService.class);

        // Only the edited job went up, as an archive named by job number and user id.
        assertEquals("[J1001_42.zip]", server.uploads().toString());
        assertEquals("4", serverRecord(server, "jobs", "JobID", "5001").get("StatusID").getAsString());
        // J1011 is absent from the device, so the upload button fetched no jobs.
        assertNull(entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobNo", "J1011"));
        assertNull(dialogMessage());
    }

    private static void tapCancel() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View cancel = dialog == null ? null : dialog.findViewById(R.id.cancel_button);
        // Does nothing when the newest dialog is gone, has no cancel_button or has it disabled, so
        // it can be called at any moment.
        if (cancel != null && dialog.isShowing() && cancel.isEnabled()) {
            cancel.performClick();
        }
    }

    @Test
    public void cancelButtonStopsTheRunningDownloadAndTheNextBackgroundSyncStillRuns() throws Throwable {
        AppRun.device();
        AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        List<String> page = SyncRun.pageCalls();
        // Cancels the sign-in sync while runWork runs it.
        SyncRun.runWork(SyncService.class, SyncJobsTest::tapCancel);

        // Cancelling left no jobs list, no page call and no result dialog.
        assertFalse(new File(out("42"), "myjobs.txt").exists());
        assertTrue(page.isEmpty());
        assertNull(dialogMessage());

        // A background start of the sync job afterwards still leads to SyncService work that
        // completes the download.
        AppRun.startJob(SyncJobService.class);
        SyncRun.runWork(SyncService.class);
        assertEquals(6, FileUtil.readJsonFile(out("42"), "myjobs.txt").length());
    }

    /** The device as a run before this process left it: the users signed in, their list stored. */
    private static void storeUsers(BackendServer server, String... userIds) throws Throwable {
        // Builds the stored user list from the server's user records without their passwords.
        JSONArray users = new JSONArray();
        for (String userId : userIds) {
            JsonObject user = serverRecord(server, "users", "UserID", userId);
            user.remove("Password");
            users.put(new JSONObject(user.toString()));
        }
        // Writes the list in clear, encrypts it into logine.txt and deletes the clear copy,
        // leaving only the encrypted file.
        FileUtil.writeJsonFile(users.toString(), SdCardFilePaths.SD_CARD_PATH + "login.txt");
        FileEncryption.encrypt(new FileInputStream(SdCardFilePaths.SD_CARD_PATH + "login.txt"),
                new FileOutputStream(SdCardFilePaths.SD_CARD_PATH + "logine.txt"));
        new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").delete();
    }

    @Test
    public void backgroundJobInAColdProcessSyncsEveryStoredUserAndSchedulesTheNextRun() throws Throwable {
        BackendServer server = AppRun.device();
        // Users 42 and 43 are stored on the device, but no one signs in during this run.
        storeUsers(server, "42", "43");
        Context app = RuntimeEnvironment.getApplication();
        Common.scheduleBackgroundSyncing(app);
        NotificationUtil.scheduleBackgroundNotificationService(app);
        // Keeps the id of the scheduled sync job to compare with the one it schedules next.
        int id = AppRun.pendingJob(SyncJobService.class).getId();

        SyncJobService job = AppRun.startJob(SyncJobService.class);
        AppRun.startJob(ScheduledService.class);
        List<Intent> work = SyncRun.runWork(SyncService.class);

        // The first queued item asks for ALL and the second for ALL_EXCEPT_RESOURCES.
        assertEquals(SyncType.ALL, work.get(0).getSerializableExtra("extra_sync_resources"));
        assertEquals(SyncType.ALL_EXCEPT_RESOURCES, work.get(1).getSerializableExtra("extra_sync_resources"));
        assertEquals(6, FileUtil.readJsonFile(out("42"), "myjobs.txt").length());
        // User 43 gets its one job but no kowa summaries.
        assertEquals(1, FileUtil.readJsonFile(out("43"), "myjobs.txt").length());
        assertFalse(new File(out("43"), "kowaSummaries.txt").exists());
        JobInfo next = AppRun.pendingJob(SyncJobService.class);
        // The job schedules its next run under the next id, with a minimum latency of 1800000 ms,
        // 30 minutes.
        assertEquals(id + 1, next.getId());
        assertEquals(1800000L, next.getMinLatencyMillis());
        // The started job reported itself finished.
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void downloadCasesWritesTheBranchCasesAndSaysSo() throws Throwable {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        // Runs the sign-in sync first, so the page calls recorded next come from the case download
        // alone.
        SyncRun.runWork(SyncService.class);
        List<String> page = SyncRun.pageCalls();

        // Asks the bridge to download the cases for the argument "2".
        AppRun.bridge(dashboard).syncDownloadCase("2");
        SyncRun.runWork(SyncService.class);
        AppRun.waitFor(() -> new File(out("42"), "AddTimeSheet.txt").exists());

        JSONArray cases = FileUtil.readJsonFile(out("42"), "AddTimeSheet.txt");
        // One case, C2002, was written to AddTimeSheet.txt.
        assertEquals(1, cases.length());
        assertEquals("C2002", cases.getJSONObject(0).getString("CaseNo"));
        assertEquals(dashboard.getString(R.string.cases_downloaded_successfully), dialogMessage());
        // The page gets one date refresh, and the dialog reports the cases as downloaded.
        assertEquals("[javascript: setDates();]", page.toString());
    }
}
