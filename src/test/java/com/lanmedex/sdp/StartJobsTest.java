/*
 * Robolectric tests of what the app does from the launcher before anyone signs in: the permission
 * request and its answers, the forms bundle unpacked onto the device paths, the settings text on
 * the sign-in page, the server version check and the banner slider. Each test first calls
 * AppRun.device(), which returns the BackendServer that later steps read or change. It then starts
 * LoginActivity and waits on effects it can see rather than on the app's threads.
 * answerPermissions walks the permission dialog and request by hand for the two tests that need
 * chosen answers, and dialogInfo reads the newest showing dialog's message.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.SdpAsyncTask.ServerUpdateAvailable;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import stubserver.BackendServer;

/** What the app does from its start, before anyone signs in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void startUnpacksTheFormsBundleAndTheLoginPageReadsItsSettings() throws Exception {
        AppRun.device();
        LoginActivity login = AppRun.launch();

        // The default passed here is true, so the assertion passes only if the start stored the
        // syncing flag as false, not if the key was never written.
        assertFalse(PreferenceUtils.getDefaultInstance(login).getBoolean("pref_is_syncing", true));
        // The launch asked for exactly these four permissions in this order; the two lists are
        // compared element by element.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        // The test expects the bundle unpacked into the input folder and no input.zip left at the
        // card root.
        assertTrue(new File(SdCardFilePaths.FOLDER_PATH_INPUT, "Forms/Dashboard_Sup.html").exists());
        assertFalse(new File(SdCardFilePaths.SD_CARD_PATH, "input.zip").exists());

        // the next start finds the bundle unpacked; its Settings.txt names the domain in the chosen language
        File settings = new File(SdCardFilePaths.FOLDER_PATH_SCRIPTS, "Settings.txt");
        // Changes the English domain label in the unpacked file; if the next launch unpacked the
        // bundle again, this edit would be overwritten and the label would read KAL, not KAL
        // Field.
        Files.writeString(settings.toPath(), Files.readString(settings.toPath()).replace("\"kal_en\": \"KAL\"", "\"kal_en\": \"KAL Field\""));
        LoginActivity again = AppRun.launch();
        // Choosing English makes the page show the kal_en entry in tv_kal.
        again.findViewById(R.id.tv_english).performClick();
        assertEquals("KAL Field", ((TextView) again.findViewById(R.id.tv_kal)).getText().toString());
    }

    @Test
    public void deniedPermissionsCloseTheApp() {
        AppRun.device();
        // Every requested permission is refused.
        LoginActivity login = answerPermissions(permission -> false);

        // The newest dialog after the refusal carries the denial message, and its negative button
        // is the way out.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_permission_denied_msg), ((TextView) again.findViewById(android.R.id.message)).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before checking that the activity is finishing.
        AppRun.idle();
        assertTrue(login.isFinishing());
        // No input folder exists, so nothing was unpacked after the refusal.
        assertFalse(new File(SdCardFilePaths.FOLDER_PATH_INPUT).exists());
    }

    @Test
    public void refusingOnlyLocationStillLeadsToTheSignInScreen() {
        AppRun.device();
        // Storage and camera are granted, while both location permissions, picked by the LOCATION
        // substring in their names, are refused.
        LoginActivity login = answerPermissions(permission -> !permission.contains("LOCATION"));

        // Settings.txt appearing shows that unpacking went ahead despite the refused location
        // permissions.
        AppRun.waitFor(() -> new File(SdCardFilePaths.FOLDER_PATH_SCRIPTS, "Settings.txt").exists());
        assertFalse(login.isFinishing());
    }

    /** Starts the sign-in screen, taps OK on its permission message and answers the request. */
    private static LoginActivity answerPermissions(Predicate<String> granted) {
        // setup() takes the activity through create, start and resume, and idle then lets its
        // explanation dialog appear.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // One result per requested permission, in the same order; with the location filter the
        // four answers are granted, granted, denied, denied.
        for (int i = 0; i < results.length; i++) {
            results[i] = granted.test(request.requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Robolectric does not answer permission requests by itself, so the callback is called
        // directly with the request's own code and names.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return login;
    }

    @Test
    public void aDifferentServerVersionShowsTheUpdateDialogAndTheSameNone() throws Exception {
        BackendServer server = AppRun.device();
        // A version that differs from the app's, so the version check at launch should show the
        // update dialog with message3.
        server.setVersion("17.1.0");
        LoginActivity login = AppRun.launch();
        // The condition stays false while the newest dialog is another one or is closed, and
        // passes once message3 is on screen.
        AppRun.waitFor(() -> login.getString(R.string.message3).equals(dialogInfo(ShadowDialog.getLatestDialog())));

        // This version is expected to match, so checking again should add only the task's own
        // progress dialog.
        server.setVersion("17.0.0");
        int shown = ShadowDialog.getShownDialogs().size();
        new ServerUpdateAvailable(login).execute(DefaultValues.SERVER_PATH + "versionupdate.txt");
        // The newest dialog right after execute is taken as the task's progress dialog; the test
        // waits for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !progress.isShowing());
        // Exactly one new dialog, the progress one; an update dialog as well would make the count
        // shown + 2.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannersShowInTheSliderAndATapOpensTheirLink() throws Exception {
        BackendServer server = AppRun.device();
        LoginActivity login = AppRun.launch();
        AppRun.waitFor(() -> login.findViewById(R.id.slider_view).getVisibility() == View.VISIBLE);

        ViewPager pager = login.findViewById(R.id.my_pager);
        // The pager holds one page per banner record on the server.
        assertEquals(server.records("banners").size(), pager.getAdapter().getCount());
        // ViewPager creates its page views only after layout, so the test waits for the first
        // child before tapping.
        AppRun.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).findViewById(R.id.my_featured_image).performClick();

        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The first page's tap opens a view intent carrying the first banner's BannerUrl.
        assertEquals(server.records("banners").get(0).getAsJsonObject().get("BannerUrl").getAsString(), view.getDataString());
    }

    private static String dialogInfo(Dialog dialog) {
        // Null when there is no dialog, it is closed, or it has no dialog_info view, so a waitFor
        // comparing against it just keeps waiting.
        TextView info = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_info);
        return info == null ? null : info.getText().toString();
    }
}
