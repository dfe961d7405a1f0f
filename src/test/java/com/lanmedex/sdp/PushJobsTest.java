/*
 * Feeds data-only pushes to NotificationHub.deliver and checks, through the shadow
 * NotificationManager, which of them become notifications and what follows. The private push
 * helper idles after each delivery, so the next assertion sees whatever that push posted. Message
 * and fatigue pushes are expected to post only while the app is in the background. Task and safety
 * pushes are expected to post only when their id matches the user. Tapping or acknowledging a
 * notification is followed to the screen it opens or the record the server keeps.
 */
package com.lanmedex.sdp;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/** Message and fatigue pushes, task and safety pushes with their acknowledgement. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Test
    public void messagePushInTheBackgroundOpensSignInAndThenTheMessages() throws Exception {
        AppRun.device();
        DashboardActivity dashboard = AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        Map<String, String> message = Map.of("type", "message", "title", "Roster", "body", "New roster out");
        // The dashboard is still resumed here, so this message push is expected to post nothing.
        push(message);
        assertTrue("not while the app is in front", notifications().isEmpty());

        // Pausing the dashboard and then advancing the main looper by 400 ms gives the app time to
        // register that it went to the background before the next push.
        getInstrumentation().callActivityOnPause(dashboard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        push(message);
        // get(0) throws on an empty list, so this line also checks that the background push was
        // posted.
        Notification shown = notifications().get(0);
        assertEquals("Roster", shown.extras.getString(Notification.EXTRA_TITLE));
        // Cancelling empties the list, so the next isEmpty check concerns only the push after
        // resume, while shown keeps the notification for the tap.
        app().getSystemService(NotificationManager.class).cancelAll();
        getInstrumentation().callActivityOnResume(dashboard);
        push(message);
        assertTrue("not once the app is back in front", notifications().isEmpty());

        // Emptied so getNextStartedActivity returns the activity the tap launches, not one left
        // over from sign-in.
        shadowOf(app()).clearNextStartedActivities();
        shown.contentIntent.send();
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        // The tapped intent opens the sign-in screen, and the dashboard is expected to load the
        // message timeline only after signing in again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tapped).setup().get();
        DashboardActivity opened = AppRun.signIn(login, "tech1", "Passw0rd!");
        assertEquals(DefaultValues.URL_MESSAGE_TIMELINE, AppRun.lastLoadedUrl(opened, R.id.wv_dashboard));
    }

    @Test
    public void acknowledgingATaskPushTellsTheServer() throws Exception {
        BackendServer server = AppRun.device();
        AppRun.signIn(AppRun.launch(), "tech1", "Passw0rd!");
        push(Map.of("type", "task", "title", "New task", "body", "Sam Super: Replace the filter",
                "technicianId", "42", "JobNo", "J1001"));

        Notification shown = notifications().get(0);
        // The acknowledge button sits in the expanded custom view; applying it into a throwaway
        // FrameLayout gives real views whose click the test expects to run the acknowledgement.
        shown.bigContentView.apply(app(), new FrameLayout(app())).findViewById(R.id.ack_btn).performClick();
        // The acknowledgement finishes asynchronously, so the test polls for the success toast
        // that names the job.
        AppRun.waitFor(() -> "Task: J1001 acknowledged successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject ack = server.records("acks").get(0).getAsJsonObject();
        // The server record must carry the push's technicianId, JobNo and type as UserId,
        // CaseNumber and NotificationType.
        assertEquals("42 J1001 task", ack.get("UserId").getAsString() + " " + ack.get("CaseNumber").getAsString()
                + " " + ack.get("NotificationType").getAsString());
        assertTrue(notifications().isEmpty());

        push(Map.of("type", "task", "title", "New task", "body", "Replace the filter", "technicianId", "42", "JobNo", "J1002"));
        assertEquals("a body with no sender is shown too", 1, notifications().size());
    }

    @Test
    public void pushesReachOnlyTheirAddresseeAndMessagesOnlyABackgroundApp() throws Exception {
        AppRun.device();
        // The stored user object is written directly, with no sign-in, so incoming pushes are
        // compared against UserID 42.
        PreferenceUtils.getDefaultInstance(app()).putString("pref_user_object", "{\"UserID\":\"42\"}");
        // Each of these four must be dropped: a task for technician 43, a task keyed by
        // supervisorId instead of technicianId, a safety push for supervisor 43, and a location
        // push.
        push(Map.of("type", "task", "title", "T", "body", "S: other technician", "technicianId", "43", "JobNo", "J1"));
        push(Map.of("type", "task", "title", "T", "body", "S: wrong key", "supervisorId", "42", "JobNo", "J2"));
        push(Map.of("type", "safety", "title", "S", "body", "S: other supervisor", "supervisorId", "43", "CaseNo", "C1"));
        push(Map.of("type", "location", "title", "L", "body", "where are you"));
        assertTrue(notifications().isEmpty());
        push(Map.of("type", "Safety", "title", "Hazard", "body", "Sam: Oil on the floor", "supervisorId", "42", "CaseNo", "C2"));
        assertEquals(1, notifications().size());

        // Setting the foreground flag directly suppresses the next message and fatigue pushes, so
        // the count stays at the one safety notification.
        new SharedPreferenceHandler(app()).setAppInForeground(true);
        push(Map.of("type", "message", "title", "M", "body", "in front"));
        push(Map.of("type", "fatigue", "title", "F", "body", "in front", "action", "/Fatigue/Check"));
        assertEquals(1, notifications().size());
        new SharedPreferenceHandler(app()).setAppInForeground(false);
        push(Map.of("type", "fatigue", "title", "Fatigue", "body", "Rest now", "action", "/Fatigue/Check"));
        Notification fatigue = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        // message_url is the server folder with the push's action appended, here SERVER_FOLDER
        // followed by /Fatigue/Check.
        assertEquals(DefaultValues.SERVER_FOLDER + "/Fatigue/Check",
                shadowOf(fatigue.contentIntent).getSavedIntent().getStringExtra("message_url"));
    }

    private static void push(Map<String, String> data) {
        NotificationHub.deliver(new RemoteMessage(data, null, null));
        AppRun.idle();
    }

    private static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
