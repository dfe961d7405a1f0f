/*
 * Builds and posts two kinds of notification on one shared channel. createNotificationChannel
 * posts a big-text notification whose tap opens the dashboard or login screen, optionally carrying
 * a message URL, always under id 0 so each one replaces the last. createAcknowledgeNotification
 * posts a custom-layout notification whose acknowledge button sends a broadcast with the task id,
 * the type and a random notification id. On Android O and later each method first registers the
 * channel and then posts. Both methods catch every Throwable and only print it, so a failure shows
 * no notification and gives the caller no signal.
 */
package com.lanmedex.sdp.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.receivers.AcknowledgeBroadcastReceiver;
import com.lanmedex.sdp.receivers.NotificationSnoozeBroadcastReceiver;
import com.lanmedex.sdp.util.DefaultValues;

import java.util.Random;

/**
 * Holds no state besides constants, so one instance can serve any number of calls.
 */
public class MessageNotificationHandler {
    private static final String TAG = MessageNotificationHandler.class.getSimpleName();

    /**
     * Shared by both methods; registering a channel again with this same id leaves the existing
     * channel in place.
     */
    public static final String CHANNEL_ID = "my_messages";


    /**
     * Posts a text notification whose tap opens DashboardActivity when isOpenApp is true and
     * LoginActivity otherwise; notificationType decides which URL extra is attached, and
     * messageUrl is read only for the fatigue type.
     */
    public void  createNotificationChannel(Context context,String notificationTitle,String notificationMessage,String notificationType,String messageUrl,boolean isOpenApp) {
        try {

            Log.d(TAG, "createNotificationChannel: ");
            // Decoded on every call and used as the large icon in both version branches.
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sdp_logo);
            PendingIntent pendingIntent=null;
            // Below Jelly Bean no tap intent is built, so pendingIntent stays null and tapping the
            // notification opens nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent;
                if(isOpenApp)
                    intent = new Intent(context, DashboardActivity.class);
                else
                    intent = new Intent(context,LoginActivity.class);

                // Example: type "MESSAGE" matches case-insensitively and attaches the timeline
                // URL; type "fatigue" with messageUrl "/a" attaches SERVER_FOLDER + "/a"; any
                // other type adds no extra. A null type throws here, the outer catch swallows it,
                // and nothing is posted.
                if (notificationType.equalsIgnoreCase("message"))
                    intent.putExtra("message_url", DefaultValues.URL_MESSAGE_TIMELINE);
                else if (notificationType.equalsIgnoreCase("fatigue"))
                    intent.putExtra("message_url", DefaultValues.SERVER_FOLDER+messageUrl);
                 // NEW_TASK is required to start an activity from a non-activity context;
                 // CLEAR_TOP reuses an existing instance of the target and clears the activities
                 // above it.
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    taskStackBuilder.addNextIntentWithParentStack(intent);
     // Request code 0 with FLAG_UPDATE_CURRENT makes calls for the same target activity share one
     // PendingIntent and overwrite its extras, so an older notification's tap carries the newest
     // message_url.
     pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Android O and later need a channel before posting, so this branch registers one and
            // posts through NotificationManager; older versions post through
            // NotificationManagerCompat with no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent snoozeIntent = new Intent(context, NotificationSnoozeBroadcastReceiver.class);
                snoozeIntent.setAction("action_notification_acknowledge");
                snoozeIntent.putExtra("notification_task_id", Integer.parseInt("123"));
                PendingIntent snoozePendingIntent =
                        PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), snoozeIntent, 0);

                CharSequence name = context.getResources().getString(R.string.app_name);
                String description = "";
                // On O and later the channel's default importance decides how the notification
                // alerts; the builder's PRIORITY_HIGH takes effect only on older versions.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.sdp_logo)
                        .setLargeIcon(largeIconBitmap)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                if (pendingIntent!=null)
                    builder.setContentIntent(pendingIntent);

                    // The fixed id 0 means each new notification from this method replaces the one
                    // still shown instead of stacking.
                    notificationManager.notify(0, builder.build());


            } else {
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.sdp_logo)
                        .setLargeIcon(largeIconBitmap)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notificationMessage))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                // On pre-Jelly Bean devices pendingIntent is null here, so the notification has no
                // tap action.
                if (pendingIntent!=null)
                    builder1.setContentIntent(pendingIntent);

                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                    notificationManagerCompat.notify(0, builder1.build());


            }
        }catch (Throwable tr) {
            // Any failure, including a null argument, is only printed.
            tr.printStackTrace();
        }
    }

    /**
     * Builds a custom-view notification with an acknowledge button; the title fills both layouts
     * and the body is split into a sender and a highlighted message.
     */
    public void createAcknowledgeNotification(Context context,String title,String body,String type,String batchTaskId,boolean isSdpOpened) {
      try {
          Log.d(TAG, "createNotificationChannel: ");
          Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sdp_logo);
          Intent acknowledgeIntent = new Intent(context, AcknowledgeBroadcastReceiver.class);
          acknowledgeIntent.setAction("action_notification_acknowledge");
          acknowledgeIntent.putExtra("notification_task_id", batchTaskId);
          acknowledgeIntent.putExtra("notification_type",type);
          // nextInt(10000) gives 0 to 9999, and the same value becomes the notify id, so separate
          // calls usually show separate notifications, while two calls that draw the same value
          // replace one another.
          int random = new Random().nextInt(10000);
          acknowledgeIntent.putExtra("notification_id", random);
          // The notification id as request code keeps each PendingIntent distinct, so its extras
          // are not overwritten.
          PendingIntent acknowledgePendingIntent =
                  PendingIntent.getBroadcast(context, random, acknowledgeIntent, 0);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              CharSequence name = context.getResources().getString(R.string.app_name);
              String description = "";
              int importance = NotificationManager.IMPORTANCE_DEFAULT;
              NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
              channel.setDescription(description);
              NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
              notificationManager.createNotificationChannel(channel);
          }

          // The collapsed layout shows only the title; the expanded layout adds the formatted body
          // and the acknowledge button.
          RemoteViews smallCustomView = new RemoteViews(context.getPackageName(), R.layout.acknowledge_notification_layout_small);
          smallCustomView.setTextViewText(R.id.small_notification_title, title);
          RemoteViews bigCustomView = new RemoteViews(context.getPackageName(), R.layout.acknowledge_notification_layout);
          bigCustomView.setTextViewText(R.id.notification_title, title);
          // Body is "sender:message"; only the first colon separates the two parts
          String[] textWithSender = body.split(":", 2);
          SpannableStringBuilder builderNotificationString = new SpannableStringBuilder();
          // A body with no colon yields a one-element array; it is then shown as the message
          // with no sender.
          if (textWithSender.length > 1)
              builderNotificationString.append(textWithSender[0]).append(": ");
          // The last element is the message in either case. Example: "Ops:Pump 3 low" gives "Ops:
          // " followed by "Pump 3 low"; "a:b:c" gives sender "a" and message "b:c"; a body with no
          // colon stays whole.
          SpannableString message = new SpannableString(textWithSender[textWithSender.length - 1]);
          // Both the bold and the colour spans cover only the message part, so the sender prefix
          // keeps its normal style; the spans stay in place when the message is appended to the
          // builder.
          message.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          message.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.komserv_header_color)), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          builderNotificationString.append(message);
          bigCustomView.setTextViewText(R.id.notification_body, builderNotificationString);
          // The button is wired only in the expanded view, so the collapsed view offers no
          // acknowledge action.
          bigCustomView.setOnClickPendingIntent(R.id.ack_btn, acknowledgePendingIntent);

          // No content intent is set, so the acknowledge button is the only action this
          // notification sends; DecoratedCustomViewStyle wraps the custom layouts in the standard
          // system decoration.
          NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                  .setSmallIcon(R.drawable.ic_notification)
                  .setContentTitle(title)
                  .setContentText(builderNotificationString)
                  .setAutoCancel(true)
                  .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                  .setCustomContentView(smallCustomView)
                  .setCustomBigContentView(bigCustomView)
                  .setPriority(NotificationCompat.PRIORITY_HIGH);
          NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
          notificationManagerCompat.notify(random, builder.build());
      }catch(Throwable tr){
          // As in the other method, a failure is only printed and the caller is not told.
          tr.printStackTrace();
      }

    }
}
