/*
 * Exercises the JavaScript bridge and helper classes that keep a technician's records as JSON
 * files under the per-user output folder: timesheets and time logs, the technician calendar, team
 * documents and the timesheet audit trail. Most tests sign in as user 42 and call bridge methods
 * as the web page would. Others write the files themselves through FileUtil and call the helper
 * classes directly. Results are read back through the bridge or straight from disk. The log, sheet
 * and day builders produce the JSON and the dd/MM/yyyy dates the code reads, so every date is
 * relative to the current clock.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.AuditTrail.AuditTrailOperations;
import com.lanmedex.sdp.JavaScript.JavaScriptInterface;
import com.lanmedex.sdp.JavaScript.TechnicianTaskHandler;
import com.lanmedex.sdp.Models.MyTimeSheet;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/** Time recording, technician calendar, team documents, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    /**
     * Image payload sent to saveTimeSheetImageToDevice behind a PNG data URL prefix; the test
     * checks only that a non-empty file results.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A time log as the My Time page keeps it (dates dd/MM/yyyy, times HH:mm). */
    private static String log(String id, String date, String start, String end, String status, String fromSupLh) {
        // OriginalStartTime and OriginalEndTime repeat start and end, and each log carries a
        // single note reading "Note " plus its id, which the table reads back as its Note column.
        return "{\"ID\":\"" + id + "\",\"TimesheetID\":\"T1\",\"Date\":\"" + date + "\",\"StartTime\":\"" + start + "\",\"EndTime\":\"" + end
                + "\",\"OriginalStartTime\":\"" + start + "\",\"OriginalEndTime\":\"" + end + "\",\"TimeLogStatus\":\"" + status
                + "\",\"FromSupLH\":\"" + fromSupLh + "\",\"Travelling\":\"\",\"Approved\":\"\",\"Consumables\":\"\""
                + ",\"TimeLogNotes\":[{\"ID\":\"5\",\"Notes\":\"Note " + id + "\",\"IsAdditional\":\"false\"}]}";
    }

    /**
     * The employee number decides whose time table a log reaches: the second test below expects
     * logs of a sheet for 1002 to be left out when the user is 1001.
     */
    private static String sheet(String id, String employeeNo, String logs) {
        return "{\"ID\":\"" + id + "\",\"CaseNo\":\"C9\",\"CaseDesc\":\"Hose\",\"EmployeeNumber\":\"" + employeeNo + "\",\"TimeSheetStatus\":\"1\""
                + ",\"JobFinished\":\"\",\"PartsReqCrediting\":\"\",\"Updated\":\"Yes\",\"TimeLogs\":[" + logs + "]}";
    }

    /**
     * Subtracts whole days in milliseconds; the long literal keeps the product in long arithmetic,
     * since 30 * 86400000 = 2,592,000,000 would overflow an int.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    @Test
    public void timesheetSavedByThePageIsReadBackAsTableGraphAndImage() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));
        String out = SdCardFilePaths.getFolderPathOutput("42");

        // Two logs for today, 10:00–12:30 and 07:00–09:30, passed in that order, i.e. not sorted
        // by start time.
        bridge.saveTimeSheetJson(sheet("T1", "1001", log("11", day(0), "10:00", "12:30", "1", "") + "," + log("12", day(0), "07:00", "09:30", "1", "")), "C9", "T1");
        // The save writes asynchronously, so the test waits for both the sheet's own file and the
        // combined myTime.txt.
        AppRun.waitFor(() -> new File(out + "IndividualTimeSheets/C9/T1/T1.txt").exists() && new File(out + "myTime.txt").exists());
        assertEquals("C9", new JSONObject(bridge.getTimeSheetJson("T1", "C9")).getString("CaseNo"));
        assertEquals(1, new JSONArray(bridge.getMyTimeSheets("C9")).length());
        assertEquals("2", bridge.getTimeLogCount("C9"));

        JSONArray table = new JSONArray(bridge.getMyTimeDataTableJson());
        assertEquals(2, table.length());
        // Rows come back by start time within the day, so log 12 at 07:00 is first even though it
        // was passed second.
        assertEquals("07:00", table.getJSONObject(0).getString("StartTime"));
        assertEquals("Note 12", table.getJSONObject(0).getString("Note"));
        JSONObject graph = new JSONObject(bridge.getMyTimeSheetGraphData(table.toString()));
        assertEquals(day(0), graph.getJSONArray("groups").getJSONObject(0).getString("name"));
        // Each log lasts 2.5 hours, so the day's TotalHours is 2.5 + 2.5 = 5.
        assertEquals(5, graph.getJSONArray("groups").getJSONObject(0).getInt("TotalHours"));
        // 12:30 ends the log that starts latest (10:00), not log 12, which was passed last.
        assertEquals("12:30", bridge.getEndTimeOfLastTimeLog());

        bridge.saveTimeSheetImageToDevice("data:image/png;base64," + PNG, "C9", "TS_CustomerSign.png");
        assertTrue(new File(out + "IndividualTimeSheets/C9/TS_CustomerSign.png").length() > 0);
    }

    @Test
    public void techCalendarIsDownloadedAndKeepsThePagesChanges() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        JavaScriptInterface bridge = AppRun.bridge(dashboard);
        assertEquals("true", bridge.getShowTechCalendar());
        bridge.myScheduleRedirect();
        // The redirect is expected to make the dashboard web view call the page's own
        // myScheduleRedirect function through a javascript: URL.
        assertEquals("javascript: myScheduleRedirect();", AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard));

        bridge.downloadTechnicianTask();
        // The download runs in the background; the roster pattern is awaited first, and the task
        // list is read only afterwards.
        AppRun.waitFor(() -> bridge.getTechnicianRosterPatternList().contains("Swing1_DaysOn"));
        assertTrue(bridge.getTechnicianTaskList().contains("\"ID\":\"6001\""));

        // Template filled with an ID and two January 2025 days, giving a whole-weekend task in
        // category 3.
        String weekend = "{\"ID\":\"%s\",\"TaskCategory\":\"3\",\"StartDate\":\"2025-01-%sT00:00:00\",\"EndDate\":\"2025-01-%sT23:59:00\"}";
        assertEquals("true", bridge.AddWeekendAvailability("[" + String.format(weekend, "w1", "11", "12") + "]"));
        assertEquals("true", bridge.AddWeekendAvailability("[" + String.format(weekend, "w2", "18", "19") + "]"));
        assertEquals("true", bridge.UpdateTechnicianTask("{\"ID\":\"6001\",\"TaskStatusID\":\"2\",\"StatusName\":\"Started\",\"TaskEndDate\":\"2025-01-07T09:00:00\"}"));

        JSONArray tasks = new JSONArray(bridge.getTechnicianTaskList());
        Map<String, String> states = new TreeMap<>();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            states.put(task.getString("ID"), task.optString("TaskStatusID") + "/" + task.optString("TaskCategory") + "/" + task.getBoolean("IsUpdated"));
        }
        // Entries read ID=status/category/IsUpdated, and TreeMap orders them by ID. After both
        // weekend adds, w1 is expected at category -3 and marked updated, w2 to keep 3 unmarked,
        // and 6001 to hold status 2 with no category.
        assertEquals("{6001=2//true, w1=/-3/true, w2=/3/false}", states.toString());
    }

    @Test
    public void teamDocumentIsSavedListedAndSoftDeleted() throws Exception {
        AppRun.device();
        JavaScriptInterface bridge = AppRun.bridge(AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!"));

        // offMain runs the save off the main thread and hands back the callable's result, hence
        // the null return here and the boolean at the delete.
        AppRun.offMain(() -> {
            bridge.saveDocumentsString("{\"Id\":\"D1\",\"DocumentName\":\"Induction\",\"DocumentTypeId\":\"2\",\"CreatedDate\":\"2025-01-05T00:00:00\","
                    + "\"ModifiedDate\":\"2025-01-06T00:00:00\"}", "D1");
            return null;
        });
        // Lets main-thread work posted by the save finish before the list is read.
        AppRun.idle();
        JSONObject listed = new JSONArray(bridge.getMyDocsString()).getJSONObject(0);
        assertEquals("Induction", listed.getString("DocumentName"));
        // The listed ModifiedDate is eleven hours after the saved 00:00, while getDocumentsString
        // returns the document as saved.
        assertEquals("2025-01-06T11:00:00", listed.getString("ModifiedDate"));
        assertEquals("Induction", new JSONObject(bridge.getDocumentsString("D1")).getString("DocumentName"));

        assertTrue(AppRun.offMain(() -> bridge.deleteDocument("D1")));
        AppRun.idle();
        // Deleting is soft: the document leaves the list but stays stored with IsDeleted true,
        // both in its own entry and in mydocs.txt.
        assertEquals("[]", bridge.getMyDocsString());
        assertTrue(new JSONObject(bridge.getDocumentsString("D1")).getBoolean("IsDeleted"));
        assertTrue(FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput("42"), "mydocs.txt").getJSONObject(0).getBoolean("IsDeleted"));
        assertFalse(bridge.deleteDocument("D2"));
    }

    @Test
    public void timesheetAuditTrailEntriesAppendFlatInTheFolderTheUploadZips() throws Exception {
        AppRun.device();
        AuditTrailOperations audit = new AuditTrailOperations();
        String folder = SdCardFilePaths.getFolderPathOutput("42") + "IndividualTimeSheets/C9/T1/";

        // One object, an array of two, a non-JSON string and ".." ids; the count of 3 shows that
        // only the first two calls add entries, in call order.
        audit.saveTimeSheetAuditTrail("C9", "T1", "{\"JobID\":\"T1\",\"Activity\":\"Start changed\"}", "42");
        audit.saveTimeSheetAuditTrailArray("C9", "T1", "[{\"JobID\":\"T1\",\"Activity\":\"a\"},{\"JobID\":\"T1\",\"Activity\":\"b\"}]", "42");
        audit.saveTimeSheetAuditTrail("C9", "T1", "not json", "42");
        audit.saveTimeSheetAuditTrail("..", "..", "{\"JobID\":\"T1\"}", "42");

        JSONArray entries = FileUtil.readJsonFile(folder, "audittrail.txt");
        assertEquals(3, entries.length());
        assertEquals("Start changed", entries.getJSONObject(0).getString("Activity"));
        assertEquals("b", entries.getJSONObject(2).getString("Activity"));
        // No audittrail.txt appears at the SD card root after the ".." call.
        assertFalse(new File(SdCardFilePaths.SD_CARD_PATH + "audittrail.txt").exists());
    }

    @Test
    public void timeTableKeepsOwnLiveRecentLogsAndListsComeOutSorted() throws Throwable {
        AppRun.device();
        PreferenceUtils.getDefaultInstance(RuntimeEnvironment.getApplication())
                .putString("pref_user_object", "{\"UserID\":\"42\",\"EmployeeNo\":\"1001\",\"FirstName\":\"Tom\",\"LastName\":\"Tech\"}");
        String out = SdCardFilePaths.getFolderPathOutput("42");
        FileUtil.createDirectoriesInSDCard(out);
        // Seven logs: 2 and 3 today, 1 yesterday; 4 has status 5, 5 has FromSupLH true, 6 is 30
        // days old and 7 belongs to employee 1002. Only 1, 2 and 3 are expected in the table.
        FileUtil.writeJsonFile("[" + sheet("T1", "1001", log("1", day(1), "08:00", "09:00", "1", "") + "," + log("2", day(0), "10:00", "11:00", "1", "")
                + "," + log("3", day(0), "07:00", "08:00", "1", "") + "," + log("4", day(0), "12:00", "13:00", "5", "")
                + "," + log("5", day(0), "14:00", "15:00", "1", "true") + "," + log("6", day(30), "08:00", "09:00", "1", ""))
                + "," + sheet("T2", "1002", log("7", day(0), "06:00", "07:00", "1", "")) + "]", out + "myTime.txt");

        JSONArray table = MyTimeSheet.MyTimeDataTableJson(RuntimeEnvironment.getApplication(), "42");
        JSONArray sorted = new JSONArray(CommonSort.applyMutipleFieldsSorting(table, "Date", "StartTime", "dd/MM/yyyy", "HH:mm",
                CommonSort.SORTING.DESCENDING, CommonSort.SORTING.ASCENDING));
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < sorted.length(); i++) {
            ids.append(sorted.getJSONObject(i).getString("TimeLogId"));
        }
        // Date descending, then StartTime ascending, gives today's 3 (07:00) and 2 (10:00), then
        // yesterday's 1.
        assertEquals("321", ids.toString());

        FileUtil.createDirectoriesInSDCard(SdCardFilePaths.getFolderPathOutputTechnicianTaskList("42"));
        // Written out of order; a and b share a date and differ by one minute, so the time part
        // must count in the sort.
        FileUtil.writeJsonFile("[{\"ID\":\"b\",\"StartDate\":\"2025-01-09T08:00:00\"},{\"ID\":\"c\",\"StartDate\":\"2025-02-01T08:00:00\"},"
                + "{\"ID\":\"a\",\"StartDate\":\"2025-01-09T07:59:00\"}]", SdCardFilePaths.getFolderPathOutputTechnicianTaskList("42") + "technicianTaskList.txt");
        JSONArray tasks = new JSONArray(new TechnicianTaskHandler().getTechnicianTaskList("42"));
        // Ascending by StartDate: a at 07:59 precedes b at 08:00, and c in February comes last.
        assertEquals("a", tasks.getJSONObject(0).getString("ID"));
        assertEquals("c", tasks.getJSONObject(2).getString("ID"));
    }
}
