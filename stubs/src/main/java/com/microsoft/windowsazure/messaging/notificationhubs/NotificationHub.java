// Stand-in for Azure Notification Hubs for running under Robolectric: no hub or Firebase service is
// contacted. The hub keeps the one listener last set and the application context given to start();
// start() also gives the device a random installation id unless one was set. A run pushes a message
// with NotificationHub.deliver(remoteMessage), which calls the listener on the calling thread; before
// start() or without a listener the message is dropped, as a device that never registered gets none.
package com.microsoft.windowsazure.messaging.notificationhubs;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

public class NotificationHub {

    private static NotificationListener listener;
    private static Context context;
    private static String installationId;

    public static void setListener(NotificationListener notificationListener) {
        listener = notificationListener;
    }

    public static void start(Application application, String hubName, String connectionString) {
        context = application;
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
        }
    }

    public static String getInstallationId() {
        return installationId;
    }

    public static void setInstallationId(String id) {
        installationId = id;
    }

    public static void deliver(RemoteMessage message) {
        if (context != null && listener != null) {
            listener.onPushNotificationReceived(context, message);
        }
    }
}
