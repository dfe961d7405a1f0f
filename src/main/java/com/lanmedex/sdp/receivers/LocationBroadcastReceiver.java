/*
 * Registered as a receiver, but onReceive ignores every intent it gets.
 */
package com.lanmedex.sdp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
