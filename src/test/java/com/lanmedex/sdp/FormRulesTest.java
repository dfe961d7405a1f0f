/*
 * Tests the form and job-file rules by calling the app's classes directly, with no page or bridge
 * in between. Each test first calls AppRun.device(), then writes fixture files where the code
 * reads them. It then checks what the code writes or returns. Saves run through AppRun.offMain
 * followed by AppRun.idle, because the write lands on the main looper. The values helper flattens
 * each JSON answer into a comma-joined string of one key, so a whole ordering or filtering result
 * can be compared in one assertion.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lanmedex.sdp.AuditTrail.AuditTrailOperations;
import com.lanmedex.sdp.JavaScript.IFTemplateUtil;
import com.lanmedex.sdp.JavaScript.ServiceChecks;
import com.lanmedex.sdp.JavaScript.StandardTaskPricingChecks;
import com.lanmedex.sdp.util.CommonSort;
import com.lanmedex.sdp.util.DataOperations;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The rules the form jobs rest on, called on the app's classes directly. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
    /**
     * User id used for every output folder, and the id the saved forms carry as
     * ServiceTechnicianID.
     */
    private static final String USER = "42";
    /**
     * Date pattern handed to the sorting helpers; it matches the second-precision stamps in the
     * fixtures.
     */
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Creates the parent folders first, so a fixture can go into a folder that does not exist yet;
     * an existing file is overwritten.
     */
    private static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The values of one key, joined, from an array or an array of groups. */
    private static String values(String json, String key) throws Exception {
        // Joins one key's values across a flat array of objects or an array of groups, so both
        // shapes compare as one string.
        StringBuilder out = new StringBuilder();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONArray group = array.optJSONArray(i);
            // When element i is not an array, group is null and the condition j < 1 runs the body
            // once, reading element i itself; for example [{"ID":"1"},[{"ID":"2"},{"ID":"3"}]]
            // gives "1,2,3".
            for (int j = 0; group == null ? j < 1 : j < group.length(); j++) {
                // A comma goes in only once something has been appended; getString throws if any
                // object lacks the key.
                out.append(out.length() > 0 ? "," : "").append((group == null ? array.getJSONObject(i) : group.getJSONObject(j)).getString(key));
            }
        }
        return out.toString();
    }

    private static String savedForm(String out) throws Exception {
        // Reads the CR form file that the save puts under job number J1001 and job id 5001, and
        // returns the connection status in its first record.
        return FileUtil.readJsonFile(out + "J1001/CR/5001/", "5001.txt").getJSONObject(0).getString("ConnectionStatuswhenCreated");
    }

    @Test
    public void savedFormReplacesItsEntryInTheJobList() throws Exception {
        AppRun.device();
        String out = SdCardFilePaths.getFolderPathOutput(USER);
        // Seeds three entries: 5001, which the save must replace, an unrelated 5009, and one with
        // an empty JobID that is known only by its ExternalFormId.
        write(out + "myjobs.txt", "[{\"JobID\":\"5001\",\"Form_Id\":\"CR-J1001\",\"ModifiedDate\":\"2025-01-01T00:00:00\",\"Updated\":\"no\"},"
                + "{\"JobID\":\"5009\",\"Form_Id\":\"PM-J1009\"},{\"JobID\":\"\",\"ExternalFormId\":\"KS-1\",\"Form_Id\":\"KS-J1006\"}]");
        // The save runs off the main thread, and idle then lets its posted write finish before the
        // files are read.
        AppRun.offMain(() -> {
            DataOperations.saveJsonString(FormsBridgeTest.form("5001", "CR", "1", "2025-01-06T10:00:00"), "CR", "5001", USER);
            return null;
        });
        AppRun.idle();
        String jobs = FileUtil.readJsonFile(out, "myjobs.txt").toString();
        // The two untouched entries keep their order and the rewritten 5001 entry is appended; the
        // empty JobID shows as the empty field between the commas.
        assertEquals("kept entries first, the saved one last", "5009,,5001", values(jobs, "JobID"));
        JSONObject saved = new JSONArray(jobs).getJSONObject(2);
        assertEquals("KS-1", new JSONArray(jobs).getJSONObject(1).getString("ExternalFormId"));
        // The seeded "no" is reset to an empty string by the save.
        assertEquals("marked for upload again", "", saved.getString("Updated"));
        assertEquals("2025-01-06T10:00:00", saved.getString("ModifiedDate"));
        // Status "1" leaves ConnectionStatuswhenCreated empty in the saved form.
        assertEquals("an open form records no connection", "", savedForm(out));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next save see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        AppRun.offMain(() -> {
            DataOperations.saveJsonString(FormsBridgeTest.form("5001", "CR", "4", "2025-01-06T11:00:00"), "CR", "5001", USER);
            return null;
        });
        AppRun.idle();
        // Saving the same job again still leaves exactly one 5001 entry, still last.
        assertEquals("5009,,5001", values(FileUtil.readJsonFile(out, "myjobs.txt").toString(), "JobID"));
        // Status "4" with no active network records "Offline".
        assertEquals("a final form records the connection", "Offline", savedForm(out));
    }

    @Test
    public void auditTrailEntriesAreFiledMergedSortedAndDeduplicated() throws Exception {
        AppRun.device();
        AuditTrailOperations trail = new AuditTrailOperations();
        String entry = "{\"FormId\":\"%s\",\"Activity\":\"%s\",\"PrimaryName\":\"Tom Tech\",\"CreatedDate\":\"%s\"}";
        // The two Saved entries differ only by 250 ms, and the WT entry belongs to a different
        // form of the same job; the "../41" job id tries to leave the user's folder.
        trail.saveAuditTrail("J1001", String.format(entry, "CR-J1001", "Finalised", "2025-01-06T11:00:00"), USER);
        trail.saveAuditTrail("J1001", String.format(entry, "CR-J1001", "Saved", "2025-01-06T10:00:00"), USER);
        trail.saveAuditTrail("J1001", String.format(entry, "CR-J1001", "Saved", "2025-01-06T10:00:00.250"), USER);
        trail.saveAuditTrail("J1001", String.format(entry, "WT-J1001", "Submitted", "2025-01-05T09:00:00"), USER);
        trail.saveAuditTrail("../41", String.format(entry, "CR-J1001", "Saved", "2025-01-06T10:00:00"), USER);

        // The CR and WT entries land in one audittrail.txt per job, under the warranty TSI output
        // folder.
        assertTrue(new File(SdCardFilePaths.getFolderPathOutputWarrantyTSI(USER) + "J1001/audittrail.txt").exists());
        assertFalse("no entry outside the user's folder", new File(SdCardFilePaths.getFolderPathOutput("41") + "audittrail.txt").exists());
        // The read merges both forms, sorts ascending by CreatedDate (01-05, then 01-06 10:00,
        // then 11:00) and keeps one of the two Saved entries.
        assertEquals("Submitted,Saved,Finalised", values(trail.getAuditTrail("J1001", USER, ""), "Activity"));
        // Reading with the same path-like job id yields an empty array string.
        assertEquals("[]", trail.getAuditTrail("../41", USER, ""));
        trail.saveAuditTrail("J1001", "{\"FormType\":\"reman-inst\",\"Activity\":\"Saved\"}", USER);
        // With no FormId, the FormType "reman-inst" puts the file under the reman installation
        // folder.
        assertTrue("an entry with no FormId is filed by its form type", new File(SdCardFilePaths.getFolderPathOutputRemanInstallation(USER) + "J1001/audittrail.txt").exists());
    }

    @Test
    public void sortingHelpersOrderByDates() throws Exception {
        AppRun.device();
        // c and d tie on D and differ only on T, which lets the tests check both tie handling and
        // the second sort key.
        JSONArray jobs = new JSONArray("[{\"Id\":\"a\",\"D\":\"2025-01-05T08:00:00\",\"T\":\"2025-01-01T00:00:00\"},"
                + "{\"Id\":\"b\",\"D\":\"2025-01-07T08:00:00\",\"T\":\"2025-01-01T00:00:00\"},"
                + "{\"Id\":\"c\",\"D\":\"2025-01-06T08:00:00\",\"T\":\"2025-01-01T00:00:00\"},"
                + "{\"Id\":\"d\",\"D\":\"2025-01-06T08:00:00\",\"T\":\"2025-01-02T00:00:00\"}]");
        // Descending gives b (01-07), then c and d tied on 01-06, then a (01-05); the tie keeps
        // input order, and the ascending case below does the same.
        assertEquals("b,c,d,a", values(CommonSort.applySorting(jobs, "D", STAMP, CommonSort.SORTING.DESCENDING), "Id"));
        assertEquals("a,c,d,b", values(CommonSort.applySorting(jobs, "D", STAMP, CommonSort.SORTING.ASCENDING), "Id"));
        // With T as the second descending key, d (T 01-02) now comes before c (T 01-01).
        assertEquals("ties on the first date go by the second", "b,d,c,a", values(CommonSort.applyMutipleFieldsSorting(jobs, "D", "T",
                STAMP, STAMP, CommonSort.SORTING.DESCENDING, CommonSort.SORTING.DESCENDING), "Id"));
    }

    @Test
    public void checklistsAreChosenByModelAndSerialRange() throws Exception {
        AppRun.device();
        String check = "{\"ID\":\"%s\",\"Category\":\"%s\",\"TaskCategory\":\"Service\",\"Type\":\"%s\",\"IsActive\":\"true\","
                + "\"IsBoralChecks\":\"false\",\"SerialNoStart\":\"%s\",\"SerialNoEnd\":\"%s\"}";
        // Equipment-level check file for EXC, three levels deep, with one General check covering
        // serials 1 to UP.
        write(SdCardFilePaths.FOLDER_PATH_SERVICECHECKS + "EXC.txt", "[[[" + String.format(check, "1", "General", "", "1", "UP") + "]]]");
        // Model file for X200: an Engine group from serial 1000 to UP, and a group of two NM
        // Delivery checks that split the serials at 1999 and 2000.
        write(SdCardFilePaths.FOLDER_PATH_SERVICECHECKS + "X200.txt", "[[[" + String.format(check, "2", "Engine", "", "1000", "UP") + "],["
                + String.format(check, "4", "Delivery", "NM", "1000", "1999") + "," + String.format(check, "5", "Delivery", "NM", "2000", "UP") + "]]]");
        // For NM, the serial must fall inside a check's range: 1500 picks check 4 and 2500 picks
        // check 5, whose end "UP" leaves the top open.
        assertEquals("4", values(ServiceChecks.getServiceChecksJson("EXC", "X200", "1500", "NM"), "ID"));
        assertEquals("5", values(ServiceChecks.getServiceChecksJson("EXC", "X200", "2500", "NM"), "ID"));
        assertEquals("no range holds the serial", "", values(ServiceChecks.getServiceChecksJson("EXC", "X200", "999", "NM"), "ID"));
        // For PM, the result is the equipment check then the model check, chosen here for serial
        // 999, and the NM-typed checks are left out.
        assertEquals("PM checks ignore the serial", "1,2", values(ServiceChecks.getServiceChecksJson("EXC", "X200", "999", "PM"), "ID"));
        // Questions for category Engine also respect the range: 1500 is within 1000 to UP, 999 is
        // not.
        assertEquals("2", values(ServiceChecks.getQuestions("EXC", "X200", "1500", "Engine", "Service", "", false), "ID"));
        assertEquals("", values(ServiceChecks.getQuestions("EXC", "X200", "999", "Engine", "Service", "", false), "ID"));

        String price = "{\"EquipmentID\":\"EXC\",\"ModelID\":\"%s\",\"SerialNoStart\":\"%s\",\"SerialNoEnd\":\"%s\",\"QuestionID\":\"Q1\",\"Price\":\"%s\"}";
        // Pricing rows for question Q1: two X200 numeric ranges, one X200 range whose bounds carry
        // a letter prefix, and one X300 row.
        write(SdCardFilePaths.FOLDER_PATH_STANDARD_TASK_PRICING + "BFR1.txt", "[" + String.format(price, "X200", "1000", "1999", "100") + ","
                + String.format(price, "X200", "2000", "UP", "120") + "," + String.format(price, "X200", "KMT1000", "KMT1999", "130") + ","
                + String.format(price, "X300", "1000", "1999", "90") + "]");
        // 1500 falls in 1000-1999, so the price is 100; 2500 falls in 2000-UP, so it is 120.
        assertEquals("100", values(StandardTaskPricingChecks.getStandardTaskPricingJson("EXC", "X200", "1500", "Q1", "BFR1"), "Price"));
        assertEquals("120", values(StandardTaskPricingChecks.getStandardTaskPricingJson("EXC", "X200", "2500", "Q1", "BFR1"), "Price"));
        // KMT1500 matches only the prefixed range, so the price is 130.
        assertEquals("serial prefix", "130", values(StandardTaskPricingChecks.getStandardTaskPricingJson("EXC", "X200", "KMT1500", "Q1", "BFR1"), "Price"));
        // The model is matched too: X300 with the same serial gets 90, not 100.
        assertEquals("90", values(StandardTaskPricingChecks.getStandardTaskPricingJson("EXC", "X300", "1500", "Q1", "BFR1"), "Price"));

        String template = "{\"Id\":\"%s\",\"ModelId\":\"%s\",\"Active\":%s,\"StatusId\":\"%s\"}";
        // Of the four templates, only Id 1 is an active X200 with StatusId 27; 2 is inactive, 3
        // has status 26 and 4 is another model.
        write(SdCardFilePaths.FOLDER_PATH_INPUT + "IFTemplates.txt", "[" + String.format(template, "1", "X200", "true", "27") + ","
                + String.format(template, "2", "X200", "false", "27") + "," + String.format(template, "3", "X200", "true", "26") + ","
                + String.format(template, "4", "X300", "true", "27") + "]");
        assertEquals("active, published templates of the model", "1", values(IFTemplateUtil.getTemplateFromModel("X200", USER), "Id"));
    }
}
