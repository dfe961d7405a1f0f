/*
 * Downloads the app's update package through the system DownloadManager to a given file path,
 * without starting a second download when one is already running or finished. The id of the last
 * enqueued download is kept in preferences under "download_apk_id". initiateDownload reads that id
 * to check the download's status and decides whether to enqueue a new one. It then either reports
 * completion at once or registers a receiver that forwards the finished download's path through
 * BroadcastUtils. All errors are caught and only printed.
 */
package com.lanmedex.sdp.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lanmedex.sdp.R;

import java.io.File;

public class DownloadApkController {
    private static final String TAG = "DownloadApkController";
    /**
     * Set on each initiateDownload call and read later by the receiver through
     * DownloadApkController.this, so a second call on the same instance changes the path reported
     * for an earlier download.
     */
    private String destination = "";

    public void initiateDownload(final Context mContext, String destination) {

        try {
            this.destination = destination;
            Uri uri = Uri.parse("file://" + this.destination);
            File file = new File(this.destination);

            String urldisplay = DefaultValues.SERVER_FOLDER + "/setup/komserv.apk";

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urldisplay));
            request.setTitle(mContext.getString(R.string.app_name));
//set destination
            request.setDestinationUri(uri);

// get download service and enqueue file
            boolean isNewDownload = true;
            boolean isCompleted = false;
            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            // A stored id of 0, the default when the key is absent, skips the status check and
            // leads straight to a new enqueue.
            long enqueue = PreferenceUtils.getDefaultInstance(mContext).getLong("download_apk_id",0);
            if(enqueue > 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(PreferenceUtils.getDefaultInstance(mContext).getLong("download_apk_id",0), 0L);
                Cursor c = manager.query(query);

                // An empty cursor, for instance when the system no longer knows the id, leaves
                // isNewDownload true, so a fresh download starts.
                if (c.moveToFirst()) {
                    int downloadIdIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (c.getCount() > 0) {
                        //if already running or completed
                        if (c.getInt(downloadIdIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            // A successful record counts only if the file is still on disk; if the
                            // file is gone, isNewDownload stays true and the package is downloaded
                            // again.
                            if(FileUtil.isFileExist(this.destination)) {
                                isNewDownload = false;
                                isCompleted = true;
                                Log.d(TAG, "initiateDownload: Completed");
                                // Reports completion right away, because a download that has
                                // already finished sends no further DOWNLOAD_COMPLETE broadcast.
                                BroadcastUtils.sendDownloadApkCompleteBroadcast(mContext,this.destination);
                            }
                        } else if (c.getInt(downloadIdIndex) != DownloadManager.STATUS_FAILED) {
                            // Any status other than successful or failed means the earlier
                            // download is still live. Its id is reused and only a receiver is
                            // registered. A failed download falls through to a new enqueue.
                            Log.d(TAG, "initiateDownload: Already running");
                            isNewDownload = false;
                        }
                    }
                }
                c.close();
            }

            if (isNewDownload) {
                FileUtil.deleteRecursive(file);
                enqueue = manager.enqueue(request);
                // The new id replaces the stored one, so the next call checks this download.
                PreferenceUtils.getDefaultInstance(mContext).putLong("download_apk_id",enqueue);
            }

            // Copied into a final local for the anonymous receiver; it holds either the reused id
            // or the new one.
            final long downloadId = enqueue;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "onComplete: onReceive: ");
                    // DOWNLOAD_COMPLETE is sent for every download on the device, so the id check
                    // keeps other downloads from triggering the update broadcast.
                    if (intent != null && intent.getAction() != null &&
                            intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE) &&
                            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                        BroadcastUtils.sendDownloadApkCompleteBroadcast(context,DownloadApkController.this.destination);
                        // Unregisters after the first match, so each receiver handles one
                        // completion; until then it stays registered on mContext.
                        mContext.unregisterReceiver(this);
                    }
                }
            };
            // When the finished file was already found, completion was broadcast above and no
            // receiver is needed.
            if (!isCompleted) {
                mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }

        } catch (Throwable throwable) {
            // Any failure ends here and is only printed; the caller gets no exception and no
            // broadcast.
            throwable.printStackTrace();
        }
    }

    public static final class UPDATE_TYPE {
        public static final int NORMAL = 1;
        public static final int CRITICAL = 2;

    }

}
