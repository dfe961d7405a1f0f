/*
 * Any broadcast delivered to this receiver starts NotificationUtil's batch notification process
 * with the given context; the intent's action and extras are not read.
 */
package com.lanmedex.sdp.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtil.initiateBatchNotificationServiceProcess(context);
    }

}
