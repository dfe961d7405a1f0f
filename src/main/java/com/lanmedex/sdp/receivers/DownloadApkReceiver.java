package com.lanmedex.sdp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.DownloadApkController;

/**
 * Receives the local "download_apk" broadcast and starts the APK download to the path it carries;
 * DownloadApkCompleteReceiver installs the file once it is there.
 */
public class DownloadApkReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadApkReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("download_apk")) {
            String apkDestination = Common.extractBroadcastStringExtra(intent, "apk_destination");
            new DownloadApkController().initiateDownload(context, apkDestination);
        } else {
            Log.e(TAG, "mDownloadApkReceiver inside else");
        }
    }
}
