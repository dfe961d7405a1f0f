// Stand-in for Azure Notification Hubs for running under Robolectric: the app's push listener.
package com.microsoft.windowsazure.messaging.notificationhubs;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface NotificationListener {

    void onPushNotificationReceived(Context context, RemoteMessage message);
}
