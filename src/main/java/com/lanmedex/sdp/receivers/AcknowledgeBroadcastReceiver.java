/*
 * Handles the notification "acknowledge" action. It reads the task id, notification id and type
 * from the broadcast extras, removes the shown notification, and looks up the signed-in user's id.
 * It then posts an acknowledgement request through the shared Volley queue. The outcome reaches
 * the user as a toast from the Volley callbacks, which run after onReceive has returned. Any
 * throwable while reading extras or building the request is caught and printed, so the receiver
 * does not throw.
 */
package com.lanmedex.sdp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.DefaultValues;

public class AcknowledgeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is matched case-insensitively; a null intent, null action or any other action
        // only logs.
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("action_notification_acknowledge")) {

            try {
                Log.d("GlobalBroadcast", "onReceive: ");

                String taskId = intent.getStringExtra("notification_task_id");
                // A missing extra defaults to 0, so the cancel below then targets notification id
                // 0.
                int notificationId = intent.getIntExtra("notification_id", 0);
                String notificationType = intent.getStringExtra("notification_type");
                Log.d("NotificationAcknowledge", "onReceive: taskId: " + taskId);

                // Cancels by the separate notification id extra, whereas the dismiss and snooze
                // receivers cancel by the task id.
                NotificationManagerCompat.from(context).cancel(notificationId);

                String userId = Common.getString(Common.getUserJsonObject(context), "UserID");

                acknowledgeTask(taskId, notificationType, userId, context);


            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Log.d("GlobalBroadcast", "onReceive: : inside else");
        }
    }

    private void acknowledgeTask(String taskId, String notificationType, String userId, Context context) {
        try {
            // All three values go into the query string of a POST. For user 7, task 42 and type T
            // this gives "?UserId=7&CaseNumber=42&NotificationType=T", and a null value is
            // appended as the text "null".
            String URL = DefaultValues.ACKNOWLEDGE_TASK_URL + "?UserId=" + userId + "&CaseNumber=" + taskId
                    + "&NotificationType=" + notificationType;
            Log.d("TAG", "acknowledgeTask: " + URL);
            RequestFuture.newFuture();
            StringRequest requestUsingVolley = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Volley delivers this on the main thread once a success response arrives,
                    // using the context captured from onReceive.
                    Toast.makeText(context, "Task: " + taskId + " acknowledged successfully", Toast.LENGTH_SHORT).show();
                    Log.d("TAG", "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("TAG", "onErrorResponse: " + error.toString());
                    Toast.makeText(context, "Task: " + taskId + " could not be acknowledged", Toast.LENGTH_SHORT).show();
                }
            });
            RequestQueue requestQueue = Common.getRequestQueue(context);
            // Adding only enqueues the request; the response is handled later by the listeners
            // above.
            requestQueue.add(requestUsingVolley);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
