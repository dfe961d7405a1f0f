/*
 * Checks the self-update path. The stub server reports a newer version, the update dialog shown at
 * launch is confirmed, and the app queues an APK download with DownloadManager, keeping the
 * download id in preferences. The test then writes a file at the request's destination, marks the
 * request successful and broadcasts the completion for that id. It expects an ACTION_VIEW intent
 * for the APK's content URI.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import stubserver.BackendServer;

/** Self-update: the update prompt downloads the APK and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateJobsTest {

    @Test
    public void updatePromptDownloadsTheApkAndStartsItsInstall() throws Exception {
        BackendServer server = AppRun.device();
        // Set before launch, because the version check and its dialog happen on launch.
        server.setVersion("17.1.0");
        LoginActivity login = AppRun.launch();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AppRun.idle();

        // Defaults to 0 when no id was stored, in which case no queued request would be found.
        long id = PreferenceUtils.getDefaultInstance(login).getLong("download_apk_id", 0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(app().getSystemService(DownloadManager.class)).getRequest(id));
        assertEquals(DefaultValues.SERVER_FOLDER + "/setup/komserv.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // A few bytes so the destination file exists and is not empty.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(app()).clearNextStartedActivities();
        // The extra must carry the same id so the completion can be matched to the queued request.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.idle();

        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI from the app's file provider under external_files/temp,
        // not a file path.
        assertEquals("content://com.lanmedex.komserv.fileprovider/external_files/temp/komserv.apk", String.valueOf(install.getData()));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
