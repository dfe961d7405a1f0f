/*
 * Robolectric tests of the rules under the sync chain, driven through SyncService,
 * DownloadZipFiles, DataOperations and Common without the screens. They cover which steps each
 * SyncType runs, how a failed connectivity check, an empty date list, a refused upload and a
 * failed calendar upload are reported, and how a job changed on both sides is resolved. They also
 * send inspection forms up and bring them back. sync queues work and runs it at once, steps
 * summarises which results exist, and editOnDevice saves a form edit as its page does. Each test
 * sets server from AppRun.device() before these helpers use it.
 */
package com.lanmedex.sdp;

import static com.lanmedex.sdp.SyncJobsTest.entry;
import static com.lanmedex.sdp.SyncJobsTest.out;
import static com.lanmedex.sdp.SyncJobsTest.serverRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmedex.sdp.AuditTrail.AuditTrailOperations;
import com.lanmedex.sdp.SdpAsyncTask.DownloadJobsAsyncTask;
import com.lanmedex.sdp.SdpAsyncTask.DownloadZipFiles;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.services.SyncService;
import com.lanmedex.sdp.util.DataOperations;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import stubserver.BackendServer;

/** The rules the sync chain rests on, run on the app's own classes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncRun.JobQueue.class)
public class SyncRulesTest {
    /**
     * Set by each test and set again whenever it calls AppRun.device(); user and steps read it.
     */
    private BackendServer server;

    /** The user object a sign-in stores: the server's Login answer. */
    private JSONObject user(String userId) throws Exception {
        JsonObject user = serverRecord(server, "users", "UserID", userId);
        user.remove("Password");
        // Passes through JSON text to go from the Gson object to an org.json one.
        return new JSONObject(user.toString());
    }

    /** Queues the sync as Common does and runs it as the system does. */
    private void sync(String userId, SyncType type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries the user as JSON text, the SyncType and the user-initiated flag;
        // runWork then runs the work before sync returns, so files can be checked right after.
        SyncService.enqueueWork(app, new Intent(app, SyncService.class).putExtra("extra_sync_user_info", user(userId).toString())
                .putExtra("extra_sync_resources", type).putExtra("extra_is_user_initiated_sync", true));
        SyncRun.runWork(SyncService.class);
    }

    /** The steps whose results the device and the server hold. */
    private String steps() {
        // Each step is judged by one file it leaves.
        String[][] marks = {{"resources", SdCardFilePaths.FOLDER_PATH_INPUT + "date.txt"}, {"timesheets", out("42") + "myTime.txt"},
                {"pmc", out("42") + "PmcTemplates.txt"}, {"inspection", SdCardFilePaths.FOLDER_PATH_INPUT + "IFTemplates.txt"},
                {"kowa", out("42") + "kowaSummaries.txt"}, {"jobs", out("42") + "myjobs.txt"},
                {"calendar", out("42") + "IndividualTechnicianTaskList/technicianTaskList.txt"}};
        // Present steps are listed in this fixed order, each with a trailing space, followed by
        // the server's upload list, e.g. jobs and PMC templates alone give "pmc jobs []".
        StringBuilder held = new StringBuilder();
        for (String[] mark : marks) {
            held.append(new File(mark[1]).exists() ? mark[0] + " " : "");
        }
        return held.append(server.uploads()).toString();
    }

    /** Edits the job as its page saves it. */
    private static void editOnDevice(String jobNo, String jobId, String status) throws Exception {
        String folder = out("42") + jobNo + "/CR/" + jobId + "/";
        // Saves as user 42 through DataOperations, then waits until the new status can be read
        // back from the form file.
        DataOperations.saveJsonString(FileUtil.readJsonFile(folder, jobId + ".txt").getJSONObject(0).put("StatusID", status).toString(), "CR", jobId, "42");
        AppRun.waitFor(() -> status.equals(FileUtil.readJsonFile(folder, jobId + ".txt").optJSONObject(0).optString("StatusID")));
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void eachSyncTypeRunsItsOwnSteps() throws Exception {
        server = AppRun.device();
        sync("42", SyncType.DOWNLOAD_MY_TIMESHEET);
        // DOWNLOAD_MY_TIMESHEET writes only myTime.txt and uploads nothing.
        assertEquals("timesheets []", steps());

        // Calling AppRun.device() again leaves none of the earlier files, so steps shows only this
        // type's results.
        server = AppRun.device();
        sync("42", SyncType.DOWNLOAD_JOBS);
        assertEquals("pmc jobs []", steps());
        editOnDevice("J1001", "5001", "4");
        sync("42", SyncType.UPLOAD_JOBS);
        // UPLOAD_JOBS writes no new files and sends only the edited job.
        assertEquals("pmc jobs [J1001_42.zip]", steps());

        server = AppRun.device();
        sync("42", SyncType.ALL_EXCEPT_RESOURCES);
        // ALL_EXCEPT_RESOURCES covers timesheets, PMC templates, jobs and calendar, but not
        // resources, inspection templates or kowa summaries.
        assertEquals("timesheets pmc jobs calendar []", steps());
    }

    @Test
    public void aWrongConnectivityAnswerOrAnEmptyDateListStopsTheChainAndARefusedUploadIsReported() throws Throwable {
        server = AppRun.device();
        // Collects the message extra of each error broadcast the sync sends.
        List<String> errors = SyncRun.received("action_sync_show_error_dialog", "extra_message");
        String urlTest = DefaultValues.URL_TEST;
        // URL_TEST is a static field the sync reads; a page that does not echo the id fails the
        // connectivity check, and finally restores the field for later steps and tests.
        DefaultValues.URL_TEST = DefaultValues.SERVER_PATH + "versionupdate.txt?"; // a page that does not echo the id
        try {
            sync("42", SyncType.ALL);
        } finally {
            DefaultValues.URL_TEST = urlTest;
        }
        // The failed check stops the chain before any step, with one connection error.
        assertEquals("[]", steps());
        assertEquals(List.of(string(R.string.unable_to_conect_server)), errors);

        File empty = new File(SdCardFilePaths.SD_CARD_PATH, "empty-date.txt");
        empty.createNewFile();
        // An empty file, given by its file URI, stands as the date list.
        DownloadZipFiles zips = new DownloadZipFiles(RuntimeEnvironment.getApplication(), empty.toURI().toString(), true);
        zips.setSyncUserObject(user("42"));
        boolean[] ended = {false};
        // Records whether the end callback ran; with an empty list it must not.
        zips.setEndDownloadZipFiles(ok -> ended[0] = true);
        errors.clear();
        AppRun.offMain(() -> {
            zips.execute();
            return null;
        });
        // An empty list stops the chain: no end callback, one try-again message, and no date.txt
        // written.
        assertFalse(ended[0]);
        assertEquals(List.of(string(R.string.pleaseTryAgainOrContactSystemAdministraor)), errors);
        assertFalse(new File(SdCardFilePaths.FOLDER_PATH_INPUT + "date.txt").exists());

        sync("42", SyncType.DOWNLOAD_JOBS);
        editOnDevice("J1001", "5001", "4");
        JsonObject reassigned = serverRecord(server, "jobs", "JobID", "5001");
        // Moving job 5001 to user 43 on the server, after 42 edited it, makes the server refuse
        // 42's upload.
        reassigned.addProperty("UserID", "43");
        server.put("jobs", "JobID", reassigned);
        errors.clear();
        sync("42", SyncType.ALL_EXCEPT_RESOURCES);
        // The archive still goes up, but one error names CR-J1001 and the job's Updated flag stays
        // empty, not no.
        assertEquals("[J1001_42.zip]", server.uploads().toString());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("CR-J1001"));
        assertEquals("", entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobID", "5001").getString("Updated"));
        // The default is true, so this proves the syncing flag was stored as false after the
        // refused upload.
        assertFalse(PreferenceUtils.getDefaultInstance(RuntimeEnvironment.getApplication()).getBoolean("pref_is_syncing", true));

        // calendar changes whose upload the server answers with an error status are reported too
        String tasks = out("42") + "IndividualTechnicianTaskList/technicianTaskList.txt";
        // Flips IsUpdated in the stored task text so the next sync has calendar tasks to upload.
        FileUtil.writeJsonFile(FileUtil.readDataFromFile(tasks, "").replace("\"IsUpdated\":false", "\"IsUpdated\":true"), tasks);
        String uploadTasks = DefaultValues.URL_UPLOAD_TEC_JOBS;
        // A route the server answers with 404; finally restores the real one.
        DefaultValues.URL_UPLOAD_TEC_JOBS = DefaultValues.TEC_CALENDAR_API_PATH + "NoSuchRoute"; // answers 404
        errors.clear();
        try {
            sync("42", SyncType.ALL_EXCEPT_RESOURCES);
        } finally {
            DefaultValues.URL_UPLOAD_TEC_JOBS = uploadTasks;
        }
        // The error starts with the connection message and a line break, with detail after it.
        assertTrue(errors.toString(), errors.get(0).startsWith(string(R.string.unable_to_conect_server) + "\n"));
    }

    @Test
    public void aJobChangedOnTheServerAndOnTheDeviceTakesTheServerCopyAndIsReported() throws Exception {
        server = AppRun.device();
        sync("42", SyncType.DOWNLOAD_JOBS);
        editOnDevice("J1001", "5001", "4");
        // A second download after only a device edit.
        sync("42", SyncType.DOWNLOAD_JOBS);
        // changed on the device only: kept as the device has it, not reported
        assertEquals("", Common.getOverwriteJobs(RuntimeEnvironment.getApplication(), DownloadJobsAsyncTask.MODIFIED_JOBS_LIST));
        assertEquals("4", entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobID", "5001").getString("StatusID"));

        // Gives both 5001, edited on the device, and 5003, not edited, a later ModifiedDate and a
        // new Subject on the server.
        for (String jobId : new String[]{"5001", "5003"}) {
            JsonObject changed = serverRecord(server, "jobs", "JobID", jobId);
            changed.addProperty("ModifiedDate", "2025-02-01T09:00:00");
            changed.addProperty("Subject", "Changed on the server");
            server.put("jobs", "JobID", changed);
        }
        sync("42", SyncType.DOWNLOAD_JOBS);
        // changed on both: the server's copy, reported; on the server only: taken quietly
        assertEquals("CR-J1001 " + string(R.string.modified_in_offline_from_server) + " ",
                Common.getOverwriteJobs(RuntimeEnvironment.getApplication(), DownloadJobsAsyncTask.MODIFIED_JOBS_LIST));
        assertEquals("Changed on the server", entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobID", "5001").getString("Subject"));
        assertEquals("Changed on the server", entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobID", "5003").getString("Subject"));
    }

    @Test
    public void aServerErrorMidWayAnEmptyJobListAndNoNetworkAreHandled() throws Throwable {
        server = AppRun.device();
        List<String> errors = SyncRun.received("action_sync_show_error_dialog", "extra_message");
        List<String> page = SyncRun.pageCalls();
        // Adds J1013, copied from 5003 but with a form id WT-J1013 that has no form record on the
        // server.
        JsonObject noForm = serverRecord(server, "jobs", "JobID", "5003");
        noForm.addProperty("JobID", "5013");
        noForm.addProperty("JobNo", "J1013");
        noForm.addProperty("FormId", "WT-J1013");
        server.put("jobs", "JobID", noForm);
        sync("42", SyncType.DOWNLOAD_JOBS);
        // The failing form gives one error naming it; the chain stops after PMC templates, before
        // the jobs list, and the page gets no refresh.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("WT-J1013"));
        assertEquals("pmc []", steps());
        assertTrue(page.isEmpty());

        server.addUser("46", "tech6", "Six#6", "1004");
        // A new user with no jobs gets an empty list written as [] and one date refresh on the
        // page.
        sync("46", SyncType.DOWNLOAD_JOBS);
        assertEquals("[]", FileUtil.readDataFromFile(out("46"), "myjobs.txt"));
        assertEquals("[javascript: setDates();]", page.toString());

        Application app = RuntimeEnvironment.getApplication();
        // Stores user 42 as the signed-in user before calling the Common entry point.
        PreferenceUtils.getDefaultInstance(app).putString("pref_user_object", user("42").toString());
        // No active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        errors.clear();
        Common.initiateSyncing(app, SyncType.ALL, true);
        AppRun.waitFor(() -> !errors.isEmpty());
        // Only a connection error, and no SyncService work was queued.
        assertEquals(List.of(string(R.string.unable_to_conect_server)), errors);
        assertNull(AppRun.pendingJob(SyncService.class));
    }

    @Test
    public void anInspectionFormGoesUpAndItsCaseComesDownAgainWithoutAnError() throws Throwable {
        server = AppRun.device();
        List<String> errors = SyncRun.received("action_sync_show_error_dialog", "extra_message");
        // Job 5007 is an inspection job for user 42, tied to the case C77.
        server.put("jobs", "JobID", JsonParser.parseString("{'JobID':'5007','JobNo':'J1007','UserID':'42','ExternalCaseId':'C77','FormType':'kmc-insp',"
                + "'ShortName':'kmc-insp','ModelID':'20','SerialNumber':'S100','ModifiedDate':'2025-01-05T16:00:00'}").getAsJsonObject());
        // The form record is keyed by the case id and holds one form, F1.
        server.put("forms", "Key", JsonParser.parseString("{'Key':'C77','Job':{'Id':'C77','JobNumber':'J1007','ModelId':'20','SerialNumber':'S100',"
                + "'ModifiedDate':'2025-01-05T16:00:00'},'Forms':[{'Id':'F1','CaseId':'C77','StatusId':'1','StatusName':'Open',"
                + "'ModifiedDate':'2025-01-05T16:00:00'}],'AuditTrail':[]}").getAsJsonObject());
        sync("42", SyncType.DOWNLOAD_JOBS);

        // the page saves the edited form and its audit entry
        String caseFolder = out("42") + "IndividualInspectionReport/C77/";
        JSONObject form = FileUtil.readJsonFile(caseFolder + "F1/", "F1.txt").getJSONObject(0).put("StatusName", "Done").put("Updated", "");
        // Saved as the page saves inspection forms: the job from job.txt plus the edited form
        // list, under the key C77-F1.
        DataOperations.saveJsonString(new JSONObject().put("Job", new JSONObject(FileUtil.readDataFromFile(caseFolder + "job.txt", "")))
                .put("Forms", new JSONArray().put(form)).toString(), "kmc-insp", "C77-F1", "42");
        // Adds an audit entry for the case alongside the form edit.
        new AuditTrailOperations().saveAuditTrail("C77", new JSONObject().put("FormId", "F1").put("FormType", "kmc-insp").put("Activity", "Edited").toString(), "42");
        AppRun.waitFor(() -> FileUtil.readJsonFile(out("42"), "myjobs.txt").toString().contains("\"StatusName\":\"Done\""));
        sync("42", SyncType.ALL_EXCEPT_RESOURCES);

        // The upload is named by case id and user id, the server's record now holds Done, and no
        // error was sent.
        assertEquals("[C77_42.zip]", server.uploads().toString());
        assertTrue(serverRecord(server, "forms", "Key", "C77").toString().contains("Done"));
        assertEquals("[]", errors.toString());
        // When the job comes back its Updated flag reads no.
        assertEquals("no", entry(FileUtil.readJsonFile(out("42"), "myjobs.txt"), "JobNo", "J1007").getString("Updated"));

        // a case whose folder is gone from the device has nothing to send and stops no upload
        AppRun.deleteRecursive(new File(caseFolder));
        sync("42", SyncType.ALL_EXCEPT_RESOURCES);
        assertEquals("[]", errors.toString());
    }
}
