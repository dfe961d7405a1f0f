/*
 * Tests location tracking from the simulated location manager to its two outlets. In the first
 * test, the login screen asks for location permissions, and after sign-in the scheduled
 * LocationJobService takes a fix, finishes, schedules its next run and posts the fix to the stub
 * server's "locations" records. In the second test, the signed-in state is built by hand with no
 * network. Common.initiateLocationUpdate then runs three times, and only the fixes taken while
 * signed in are appended to the user's locationHistory.txt. Fixes come from fix(), and locate()
 * advances the main looper so the update callbacks run.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.services.LocationJobService;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import stubserver.BackendServer;

/** Location tracking: the scheduled job takes a fix; online it is posted, offline kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    @Test
    public void scheduledLocationJobPostsTheFixAndFinishes() throws Exception {
        BackendServer server = AppRun.device();
        LoginActivity login = AppRun.launch();
        // Launching the login activity is expected to request both fine and coarse location.
        assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
        AppRun.signIn(login, "tech1", "Passw0rd!");
        // The fix is simulated before the job starts, so the job has a position to read.
        fix(-31.95, 115.86);

        LocationJobService job = AppRun.startJob(LocationJobService.class);
        AppRun.idle();
        // The job reports itself finished, and a pending LocationJobService job stands in for the
        // next run.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertNotNull("the next run is scheduled", AppRun.pendingJob(LocationJobService.class));
        // Advancing the main looper by one second lets the posted work run; the test then waits
        // for the server to hold exactly one record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.waitFor(() -> server.records("locations").size() == 1);
        JsonObject posted = server.records("locations").get(0).getAsJsonObject();
        // The record carries the signed-in user 42, "latitude,longitude" as a string and the
        // connection state.
        assertEquals("42 -31.95,115.86 Online", posted.get("userId").getAsString() + " "
                + posted.get("latlng").getAsString() + " " + posted.get("connectionStatus").getAsString());
    }

    @Test
    public void offlineFixesAreKeptForTheSignedInUserOnly() throws Exception {
        AppRun.device();
        // No login screen runs here, so the permission, the stored user object, the output folder
        // and the logged-in flag are set by hand.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceUtils.getDefaultInstance(app()).putString("pref_user_object", "{\"UserID\":\"42\"}");
        new File(SdCardFilePaths.getFolderPathOutput("42")).mkdirs();
        SharedPreferenceHandler session = new SharedPreferenceHandler(app());
        session.setUserLoggedIn(true);
        // With no active network, fixes go to the device file rather than the server.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fix(1.5, 2.5);
        locate();
        fix(1.75, 2.5);
        locate();
        // After sign-out a third update runs; the history must still hold two entries, the second
        // being 1.75,2.5.
        session.setUserLoggedIn(false);
        locate();

        JSONArray history = FileUtil.readJsonFile(SdCardFilePaths.getFolderPathOutput("42"), "locationHistory.txt");
        assertEquals(2, history.length());
        assertEquals("1.75,2.5 Offline", history.getJSONObject(1).getString("latlng") + " "
                + history.getJSONObject(1).getString("connectionStatus"));
    }

    private static void locate() {
        // Starts an update and advances the main looper one second so its callback runs.
        Common.initiateLocationUpdate(app());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A current time stamp is set on each simulated fix.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
