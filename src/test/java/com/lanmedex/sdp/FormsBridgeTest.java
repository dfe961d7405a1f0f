/*
 * Drives the page bridge as the web page would, taking a JavaScriptInterface from a dashboard
 * reached through sign-in. Forms saved through the bridge are then read back as job lists,
 * summaries and form files. The equipment update and the Kowa records rewrite these same files,
 * and the file helpers work under the bridge's output directory. Checklists and templates are read
 * after a sync run. Online look-ups go to the stub BackendServer: some return their answer
 * directly, and others answer later by loading a "javascript:" call into the dashboard web view,
 * which the tests poll.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.services.SyncService;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.BackendServer;

/** Forms and machine data through the bridge of the dashboard sign-in opens. */
@RunWith(RobolectricTestRunner.class)
public class FormsBridgeTest {

    private static DashboardActivity signedIn() throws Exception {
        // Launches the login activity and signs in as tech1.
        return AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
    }

    /** A condition-report style form as the page saves it. */
    static String form(String jobId, String shortName, String status, String modified) {
        // Only the job id, short name, status and modified stamp vary; job number J1001, machine
        // EXC/X200/1500, technician 42 and branch 1 are fixed, so every form's id reads like
        // CR-J1001.
        return "{\"JobID\":\"" + jobId + "\",\"JobNo\":\"J1001\",\"ShortName\":\"" + shortName + "\",\"StatusID\":\"" + status
                + "\",\"ModifiedDate\":\"" + modified + "\",\"EquipmentID\":\"EXC\",\"ModelID\":\"X200\",\"SerialNo\":\"1500\","
                + "\"CustomerName\":\"Quarry Co\",\"ServiceTechnicianID\":\"42\",\"BranchID\":\"1\"}";
    }

    /** The save runs its own background step; its write then reaches the main looper. */
    private static void save(JavaScriptInterface bridge, String json, String prefix, String jobId) throws Exception {
        // offMain returns once the bridge call has run; idle then drains the main looper so the
        // file write is done.
        AppRun.offMain(() -> {
            bridge.saveJsonString(json, prefix, jobId);
            return null;
        });
        AppRun.idle();
    }


    /**
     * Concatenates the ID of every object in an array of groups, with no separator; every element
     * must be an array, so "123" means IDs 1, 2, 3 in that order.
     */
    private static String ids(String groups) throws Exception {
        StringBuilder ids = new StringBuilder();
        JSONArray array = new JSONArray(groups);
        for (int i = 0; i < array.length(); i++) {
            for (int j = 0; j < array.getJSONArray(i).length(); j++) {
                ids.append(array.getJSONArray(i).getJSONObject(j).getString("ID"));
            }
        }
        return ids.toString();
    }

    @Test
    public void browseJobsFormsAndSummaries() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(signedIn());
        // One form with status 2 and one with status 4 under the same job number.
        save(bridge, form("5001", "CR", "2", "2025-01-06T10:00:00"), "CR", "5001");
        save(bridge, form("5002", "PM", "4", "2025-01-07T10:00:00"), "PM", "5002");

        // The list read through getMyJobsString1 holds only the status 2 form, while the summary
        // for J1001 below holds both.
        JSONArray visible = new JSONArray(bridge.getMyJobsString1("myjobs.txt"));
        assertEquals("a technician's list holds his open jobs only", 1, visible.length());
        assertEquals("5001", visible.getJSONObject(0).getString("JobID"));
        assertEquals(2, new JSONArray(bridge.getMyJobsSummery("J1001")).length());
        // 5002 is returned as the last modified because its stamp, 01-07, is later than 5001's.
        assertEquals("5002", new JSONObject(bridge.getLastModifiedJobFromJobNo("J1001")).getString("JobID"));
        assertEquals("J1001", new JSONObject(bridge.getJobSummery("5001", "", "J1001")).getString("JobNo"));
        assertEquals("Quarry Co", new JSONObject(bridge.getJsonString1("5001", "CR")).getString("CustomerName"));
        // Maps the form id (prefix plus job number) back to the job id.
        assertEquals("5001", bridge.getJobIDFromMyJob("CR-J1001"));

        // The bridge takes no user argument; it files the entry for the signed-in user.
        bridge.saveAuditTrail("J1001", "{\"FormId\":\"CR-J1001\",\"Activity\":\"Saved\",\"CreatedDate\":\"2025-01-06T10:00:00\"}");
        assertEquals("Saved", new JSONArray(bridge.getAuditTrail("J1001")).getJSONObject(0).getString("Activity"));
        // The branches file is an array of groups, so its first branch sits at [0][0].
        assertEquals("Main Branch", new JSONArray(bridge.getJsonString("Branches.txt")).getJSONArray(0).getJSONObject(0).getString("BranchName"));
        assertEquals("true", bridge.getIsRoleBranch("1", "Supervisor"));

        // a case whose inspection forms are not on the device yet is listed beside the others
        String out = SdCardFilePaths.getFolderPathOutput("42");
        JSONArray jobs = FileUtil.readJsonFile(out, "myjobs.txt");
        // The copy needs a new JobID so it stays a separate entry from 5001.
        jobs.put(new JSONObject(visible.getJSONObject(0).toString()).put("JobID", "5009").put("ExternalCaseId", "C88"));
        FileUtil.writeJsonFile(jobs.toString(), out + "myjobs.txt");
        assertEquals(2, new JSONArray(bridge.getMyJobsString1("myjobs.txt")).length());
    }

    @Test
    public void saveFormEditRecordsKowaAndFiles() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(signedIn());
        // The file helpers below resolve relative paths such as "J1001/Docs" against this
        // directory.
        String out = bridge.getOutputDirectory();
        // Saved while the default network is active, so the form records "Online".
        save(bridge, form("5001", "CR", "4", "2025-01-06T10:00:00"), "CR", "5001");
        JSONObject job = new JSONArray(bridge.getMyJobsString("myjobs.txt")).getJSONObject(0);
        assertEquals("CR-J1001", job.getString("Form_Id"));
        assertEquals("not yet uploaded", "", job.getString("Updated"));
        assertEquals("Online", new JSONObject(bridge.getJsonString1("5001", "CR")).getString("ConnectionStatuswhenCreated"));

        // One update writes the new serial into both the job list entry (as SerialNumber) and the
        // form file (as SerialNo).
        bridge.updateEquipmentModelSerialNo("{\"JobID\":\"5001\",\"jobNum\":\"J1001\",\"equipID\":\"EXC\",\"modelID\":\"X200\",\"serialNo\":\"1600\"}");
        assertEquals("1600", new JSONArray(bridge.getMyJobsString("myjobs.txt")).getJSONObject(0).getString("SerialNumber"));
        assertEquals("1600", new JSONObject(bridge.getJsonString1("5001", "CR")).getString("SerialNo"));

        AppRun.offMain(() -> {
            // The Kowa form is keyed by its ExternalId KS-9 and carries OldJobNumber R-77, which
            // the report checks below look up.
            bridge.saveKowaString("{\"ExternalId\":\"KS-9\",\"JobNumber\":\"J2001\",\"OldJobNumber\":\"R-77\",\"FormType\":\"Kowa\","
                    + "\"ModelId\":\"X200\",\"ModelName\":\"X200\",\"SerialNumber\":\"1500\",\"StatusId\":\"1\"}", "KS-9");
            return null;
        });
        // The save finishes in the background, so the test polls until the job list maps KS-J2001
        // to KS-9.
        AppRun.waitFor(() -> "KS-9".equals(bridge.getExternalFormIdFromMyJob("KS-J2001")));
        assertEquals("J2001", new JSONObject(bridge.getKowaFormString("KS-9", "J2001")).getString("JobNumber"));
        // The codes follow R-77's state: "4" when the same job number asks, "1" for another job
        // number, and "3" once R-77 is linked to a PM service.
        assertEquals("duplicate job number", "4", bridge.checkKowaReportExists("R-77", "J2001"));
        assertEquals("registration to update", "1", bridge.checkKowaReportExists("R-77", "J2002"));
        assertEquals("true", bridge.linkKowaToPMService("R-77", "J1001"));
        assertEquals("linked registration", "3", bridge.checkKowaReportExists("R-77", "J2002"));

        bridge.createDirectories("J1001/Docs");
        bridge.copyFile(SdCardFilePaths.FOLDER_PATH_DATA + "Branches.txt", "J1001/Docs/branches.txt");
        // renameDirectory takes an absolute parent path, unlike the relative paths the other
        // helpers take.
        bridge.renameDirectory(out + "J1001", "Docs", "Papers");
        assertTrue(new File(out + "J1001/Papers/branches.txt").exists());
        bridge.deleteDirectory("J1001/Papers");
        assertFalse(new File(out + "J1001/Papers").exists());
        // saveStringToFile takes a full path; getStringFromFile takes a folder and a name and
        // returns the text as written.
        bridge.saveStringToFile(out + "J1001/notes.txt", "[{\"Note\":\"Leak at the boom\"}]");
        assertEquals("[{\"Note\":\"Leak at the boom\"}]", bridge.getStringFromFile(out + "J1001/", "notes.txt"));
    }

    @Test
    @Config(shadows = SyncRun.JobQueue.class)
    public void checklistsAndTemplatesForAMachine() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = signedIn();
        // The sync runs before the bridge is taken, so the checks and templates it fetches are on
        // the device.
        SyncRun.runWork(SyncService.class);
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        // The groups hold the equipment check first and then the model checks, giving "123" for
        // PM.
        assertEquals("equipment then model checks", "123", ids(bridge.getServiceChecksJsonString("EXC", "X200", "1500", "PM")));
        assertEquals("4", ids(bridge.getServiceChecksJsonString("EXC", "X200", "1500", "NM")));
        assertEquals("123", ids(bridge.loadCategories("EXC", "X200", "1500", "PM", "Service")));
        // The Engine questions for serial 1500 come out as IDs 2 and 3.
        assertEquals("23", ids(bridge.loadQuestions("EXC", "X200", "1500", "Engine", "Service", "", false)));

        // the sign-in sync appends the server's templates to the bundled ones
        JSONArray models = new JSONArray(bridge.getInspectionFormTemplatesEquipmentModels());
        // The server's entries are appended, so they come after the bundled ones.
        assertEquals("X200", models.getJSONObject(models.length() - 1).getString("ModelId"));
        JSONArray templates = new JSONArray(bridge.getTemplateFromModel("X200"));
        assertEquals("IT1", templates.getJSONObject(templates.length() - 1).getString("Id"));
        // These two template reads run off the main thread and return the template text.
        assertTrue(AppRun.offMain(() -> bridge.getInspectionFormTemplateJson("X200")).contains("Walk-around check"));
        assertTrue(AppRun.offMain(() -> bridge.getSopSwpTemplate("EXC", "X200", "Boom")).contains("SWP lowering the boom"));

        assertEquals("PT1", new JSONArray(bridge.getPmcTemplatesListFromFile()).getJSONObject(0).getString("Id"));
        assertTrue(bridge.getPmcTemplateFromFile("PT1").contains("Daily"));

        new File(SdCardFilePaths.EQUIPMENT_IMAGES_PATH).mkdirs();
        // Two 4x4 images are written; only the one whose name starts with X200 is expected for
        // model X200.
        for (String name : new String[]{"X200_front.png", "D65_front.png"}) {
            try (FileOutputStream png = new FileOutputStream(SdCardFilePaths.EQUIPMENT_IMAGES_PATH + name)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        assertEquals(1, new JSONArray(bridge.getLibraryImages("X200")).length());
    }

    @Test
    public void onlineLookUpsWhileFillingAForm() throws Exception {
        // The returned stub server is kept so the test can take it offline later.
        BackendServer server = AppRun.device();
        DashboardActivity dashboard = signedIn();
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        // Each of these look-ups runs off the main thread and returns the server's answer as a
        // string.
        assertTrue(AppRun.offMain(() -> bridge.getSafetyNotesFromModelSerial("X200", "S100")).contains("boom pin retainer"));
        assertTrue(AppRun.offMain(() -> bridge.getKowaDataForModelSerial("X200", "S100")).contains("KS-1"));
        assertTrue(AppRun.offMain(() -> bridge.getDeliveryDateData("10", "20", "S100")).contains("2023-05-02"));
        assertTrue(AppRun.offMain(() -> bridge.callApiToGetLatestRentalReport("10", "20", "S100", "RD", "")).contains("RD-J0950"));

        // This look-up returns nothing; its answer comes as a setLatestInspectionReport call
        // loaded into the dashboard web view.
        bridge.callApiToGetLatestInspectionReport("10", "20", "S100", "RD", "");
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: setLatestInspectionReport("));
        // The argument is escaped for the page, so the hyphen appears as a backslash followed by a
        // hyphen.
        assertTrue(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).contains("RD\\-J0950"));

        server.setOnline(false);
        bridge.getDataFromService("10", "20", "S100", "CR", "");
        // With the server offline, the answer is a setDataFromService call whose argument starts
        // with "error: ".
        AppRun.waitFor(() -> AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith("javascript: setDataFromService('error: "));
    }
}
