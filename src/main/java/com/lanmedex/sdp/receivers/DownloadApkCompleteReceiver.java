package com.lanmedex.sdp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;

import java.io.File;

public class DownloadApkCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadApkCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("download_apk_complete")) {
            try {
                String apkDestination = Common.extractBroadcastStringExtra(intent, "apk_destination");

                if (FileUtil.isFileExist(apkDestination)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File apk = new File(apkDestination);
                        // The authority is the package name plus ".fileprovider". It must match a
                        // provider declared in the manifest, or getUriForFile throws.
                        Uri packageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", apk);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // NEW_TASK is needed because the activity is started from a receiver
                        // context rather than an activity.
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        installIntent.setData(packageUri);
                        context.startActivity(installIntent);
                    } else {
                        Uri packageUri = Uri.parse("file://" + apkDestination);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(packageUri, "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                    }

                } else {
                    // A missing file ends the whole app process instead of returning from the
                    // receiver.
                    System.exit(0);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(0);
            }
        } else {
            Log.e(TAG, "mDownloadApkCompleteReceiver inside else");
        }
    }
}
