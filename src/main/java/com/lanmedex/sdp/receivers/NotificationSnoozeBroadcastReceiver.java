/*
 * Handles the notification "snooze" action the same way the dismiss receiver does. It cancels the
 * notification and records a "snooze" action for the signed-in user and task through
 * TechnicianTaskHandler, catching and printing any throwable.
 */
package com.lanmedex.sdp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.lanmedex.sdp.JavaScript.TechnicianTaskHandler;
import com.lanmedex.sdp.Singlton.Common;

public class NotificationSnoozeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("action_notification_snooze")) {

            try {
                Log.d("GlobalBroadcast", "onReceive: ");

                // The task id doubles as the notification id. A missing extra yields 0 for both
                // the cancel and the recorded task.
                int taskId = intent.getIntExtra("notification_task_id", 0);
                Log.d("NotificationSnooze", "onReceive: taskId: " + taskId);

                NotificationManagerCompat.from(context).cancel(taskId);

                String userId = Common.getString(Common.getUserJsonObject(context), "UserID");
                // Sent as the decimal string of the int id, e.g. 42 becomes "42".
                TechnicianTaskHandler.addNotificationActionTask(userId, String.valueOf(taskId), "snooze");


            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Log.d("GlobalBroadcast", "onReceive: : inside else");
        }
    }
}
