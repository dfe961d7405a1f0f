/*
 * Starts the batch syncing process through Common on any broadcast it receives; neither the intent
 * nor its action is checked.
 */
package com.lanmedex.sdp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmedex.sdp.Singlton.Common;

public class SyncBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Common.initateBatchSyncingProcess(context);
    }
}
