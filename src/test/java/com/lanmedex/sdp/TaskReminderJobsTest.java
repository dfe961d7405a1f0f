/*
 * Drives the technician task reminders end to end under Robolectric. Tasks are written to the file
 * a sync stores, a reminder pass or NotificationHandler posts notifications, and the tests read
 * them back through the shadow NotificationManager. The first test runs the scheduled pass as the
 * system would and follows a tap into the dashboard. The second presses Snooze and Dismiss, then
 * moves the start dates to see which reminder comes back.
 */
package com.lanmedex.sdp;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.notifications.NotificationHandler;
import com.lanmedex.sdp.notifications.NotificationService;
import com.lanmedex.sdp.notifications.ScheduledService;
import com.lanmedex.sdp.services.SyncService;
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
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Technician task reminders: the scheduled pass, the notification, its tap, Snooze and Dismiss. */
@RunWith(RobolectricTestRunner.class)
public class TaskReminderJobsTest {

    @Test
    public void scheduledPassRemindsOfTheTaskDueAndATapOpensMySchedule() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        writeTasks(task("7001", 25), task("7002", 180));
        // Waits until the sign-in has queued its sync job, so the check after the pass shows that
        // the pass leaves that job in place, not that it was never queued.
        AppRun.waitFor(() -> AppRun.pendingJob(SyncService.class) != null);

        ScheduledService pass = AppRun.startJob(ScheduledService.class);
        assertNotNull("the sign-in's sync keeps its job", AppRun.pendingJob(SyncService.class));
        assertNotNull("the next pass is scheduled", AppRun.pendingJob(ScheduledService.class));
        // Runs the NotificationService work item, then idles the main looper so posted work
        // completes before the pass is checked as finished.
        AppRun.runWork(NotificationService.class, new Intent(app(), NotificationService.class));
        AppRun.idle();
        assertTrue(shadowOf(pass).getIsJobFinished());

        // Task 7001 starts in 25 minutes and gets a reminder, while 7002, three hours off, does
        // not.
        assertEquals(List.of(7001), shownIds());
        Notification reminder = shadowOf(manager()).getNotification(7001);
        assertEquals("Snooze Dismiss", reminder.actions[0].title + " " + reminder.actions[1].title);
        // Cleared so that the next started activity is the one opened by the notification's tap.
        shadowOf(app()).clearNextStartedActivities();
        reminder.contentIntent.send();
        // The dashboard is already open, so the tap's intent is handed to it through onNewIntent,
        // and the loaded URL must carry the task id.
        getInstrumentation().callActivityOnNewIntent(dashboard, shadowOf(app()).getNextStartedActivity());
        assertTrue(AppRun.lastLoadedUrl(dashboard, R.id.wv_dashboard).startsWith(
                SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "MySchedule.html?MyScheduleRedirectedTaskID=7001&&"));
    }

    @Test
    public void snoozedTaskReturnsInItsLastQuarterHourAndADismissedOneNever() throws Exception {
        AppRun.device();
        PreferenceUtils.getDefaultInstance(app()).putString("pref_user_object", "{\"UserID\":\"42\"}");
        // Both tasks start within 25 minutes, so both get reminders; actions[0] is Snooze and
        // actions[1] Dismiss, as the first test checks.
        writeTasks(task("7001", 25), task("7002", 22));
        NotificationHandler handler = new NotificationHandler();
        handler.showNotificationWithSnoozeDismissBtn(app());
        assertEquals(List.of(7001, 7002), shownIds());

        shadowOf(manager()).getNotification(7001).actions[0].actionIntent.send();
        shadowOf(manager()).getNotification(7002).actions[1].actionIntent.send();
        AppRun.idle();
        assertEquals(List.of(), shownIds());
        handler.showNotificationWithSnoozeDismissBtn(app());
        // The tasks are still 25 and 22 minutes away, so the snoozed one is not shown again yet.
        assertEquals("the snoozed task is not yet due again", List.of(), shownIds());

        JSONArray stored = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutputTechnicianTaskList("42"), "technicianTaskList.txt");
        assertEquals("snooze dismiss", stored.getJSONObject(0).getString("NotificationAction") + " "
                + stored.getJSONObject(1).getString("NotificationAction"));
        // The stored objects carry the NotificationAction marks, and writing them back with only
        // the start dates moved to 10 minutes ahead keeps those marks; writing fresh task()
        // objects would drop them.
        stored.getJSONObject(0).put("StartDate", utcIn(10));
        stored.getJSONObject(1).put("StartDate", utcIn(10));
        writeTasks(stored.getJSONObject(0), stored.getJSONObject(1));
        handler.showNotificationWithSnoozeDismissBtn(app());
        assertEquals(List.of(7001), shownIds());
    }

    private static JSONObject task(String id, int startsInMinutes) throws Exception {
        return new JSONObject().put("ID", id).put("JobNo", "J" + id).put("TaskCategory", "1").put("TaskStatusID", "1")
                .put("StartDate", utcIn(startsInMinutes)).put("EndDate", utcIn(startsInMinutes + 60));
    }

    /** The technician's task list as a sync stores it. */
    private static void writeTasks(JSONObject... tasks) throws Exception {
        File folder = new File(SdCardFilePaths.getFolderPathOutputTechnicianTaskList("42"));
        folder.mkdirs();
        // Replaces the whole file, so any task not passed in is gone from the list.
        Files.writeString(new File(folder, "technicianTaskList.txt").toPath(), new JSONArray(List.of(tasks)).toString());
    }

    /**
     * Formats now plus the offset in UTC with no zone suffix; minutes * 60000L is long arithmetic,
     * so utcIn(25) adds 1,500,000 ms with no int overflow.
     */
    private static String utcIn(int minutes) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * Reads the task id from each notification title by dropping its first character, and sorts so
     * the posting order does not matter.
     */
    private static List<Integer> shownIds() {
        return shadowOf(manager()).getAllNotifications().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE))
                .map(title -> Integer.valueOf(title.substring(1))).sorted().collect(Collectors.toList());
    }

    private static NotificationManager manager() {
        return app().getSystemService(NotificationManager.class);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
