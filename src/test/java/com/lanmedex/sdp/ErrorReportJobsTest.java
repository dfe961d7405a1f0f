/*
 * Checks that two kinds of error report reach the backend stub returned by AppRun.device(), read
 * back from its "logs" records. The crash test puts in its own default uncaught-exception handler,
 * counts the records when a crash reaches it, and restores the system handler in finally. The sync
 * test writes a sync log for user 42, runs DownloadZipFiles on a separate thread and waits until
 * it is done.
 */
package com.lanmedex.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.lanmedex.sdp.SdpAsyncTask.DownloadZipFiles;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.SdCardFilePaths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import stubserver.BackendServer;

/** Error reports: an uncaught exception and the sync log reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportJobsTest {

    @Test
    public void uncaughtExceptionIsReportedToTheServer() throws Exception {
        BackendServer server = AppRun.device();
        // the system's handler ends the process: the report must be on the server by then
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // Starts at -1 so that a handler which never ran fails the check. It is an array so the
        // lambda can write to it.
        int[] reportsAtTheEnd = {-1};
        // Installed before launch, so the count is taken when the crash arrives here, and exactly
        // one report must already be on the server by then.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reportsAtTheEnd[0] = server.records("logs").size());
        try {
            AppRun.launch();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("camera gone");
            });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }

        assertEquals(1, reportsAtTheEnd[0]);
        JsonObject report = server.records("logs").get(0).getAsJsonObject();
        assertEquals("logexceptionofflineapps", report.get("kind").getAsString());
        // The message body starts with the exception's class name and message.
        assertTrue(report.get("messageBody").getAsString().startsWith("java.lang.IllegalStateException: camera gone"));
    }

    @Test
    public void syncSendsTheSyncLogOnceAndDropsIt() throws Exception {
        BackendServer server = AppRun.device();
        File log = new File(SdCardFilePaths.getFolderPathOutput("42"), "SyncLog.txt");
        log.getParentFile().mkdirs();
        // The log lives in user 42's output folder, which must exist before the file is written.
        Files.writeString(log.toPath(), "Action: Downloading Date.txt\n");

        DownloadZipFiles sync = new DownloadZipFiles(app(), DefaultValues.SERVER_PATH + "date.txt", false);
        sync.setSyncUserObject(new JSONObject().put("UserID", "42"));
        sync.setEndDownloadZipFiles(updated -> { });
        // execute runs on another thread inside a FutureTask, so that waitFor can poll isDone.
        FutureTask<Object> done = new FutureTask<>(sync::execute, null);
        new Thread(done).start();
        AppRun.waitFor(done::isDone);

        JsonObject sent = server.records("logs").get(0).getAsJsonObject();
        // Kind, user id and body are joined with spaces, so one comparison shows that the whole
        // file went up under user 42.
        assertEquals("addlogtofile 42 Action: Downloading Date.txt\n", sent.get("kind").getAsString() + " "
                + sent.get("userId").getAsString() + " " + sent.get("messageBody").getAsString());
        // After the send, the log file is deleted and the user's uploaded flag is set, which is
        // what keeps it from being sent twice.
        assertFalse(log.exists());
        assertTrue(new SharedPreferenceHandler(app()).getSyncLogsUploaded("42"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
