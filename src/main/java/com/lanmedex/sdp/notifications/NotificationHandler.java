/*
 * Turns technician tasks into Android notifications. compareAndShowNotification and
 * showNotificationWithSnoozeDismissBtn read the stored user JSON, let TechnicianTaskHandler fill
 * two task lists, and hand each task with the user's timeDifference (default "0") to
 * createNotificationChannel. That method builds the title, a comma-joined description and the tap,
 * snooze and dismiss PendingIntents, then posts under the task's numeric ID, so posting the same
 * task again replaces its notification. getUpcomingTasks posts nothing and only broadcasts a task.
 * Every method except the empty constructor catches all throwables and only prints them.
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
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanmedex.sdp.Activities.DashboardActivity;
import com.lanmedex.sdp.JavaScript.TechnicianTaskHandler;
import com.lanmedex.sdp.Models.techcalendar.TechnicianTask;
import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.receivers.NotificationDismissBroadcastReceiver;
import com.lanmedex.sdp.receivers.NotificationSnoozeBroadcastReceiver;
import com.lanmedex.sdp.util.BroadcastUtils;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationHandler {

    /**
     * Shared by the channel created on API 26+ and every builder here; the two must match for
     * notifications to appear on API 26+.
     */
    public static final String CHANNEL_ID = "kps";
    private static final String TAG = NotificationHandler.class.getSimpleName();

    public NotificationHandler() {
    }

    /**
     * This will create notification for given task
     * @param context context of activity
     * @param task task for which notification will be created
     * @param timeDifference offset used to convert the task's UTC times to server time
     * @param isToShowSnoozeAndDismissBtn whether to show snooze and dismiss button
     */
    private void createNotificationChannel(Context context, TechnicianTask task, String timeDifference, boolean isToShowSnoozeAndDismissBtn) {
        // Any failure, such as a non-numeric task.ID in the Integer.parseInt calls, lands in the
        // catch below, so that task gets no notification while the caller's loop goes on.
        try {
            Log.d(TAG, "createNotificationChannel: ");
            // The title falls back to this fixed text when JobNo is null or empty.
            CharSequence name = "Rental Report";
            if (task.JobNo != null && !task.JobNo.isEmpty()) {
                name = task.JobNo;
            }
            // The description is built one field at a time; with ActivityCode "A1" and ModelName
            // "M" it reads "A1, M" after two appends.
            String description = "";
            description = appendCommaSeparatedText(description, task.ActivityCode);
            description = appendCommaSeparatedText(description, task.ModelName);
            description = appendCommaSeparatedText(description, task.CustomerName);
            description = appendCommaSeparatedText(description, task.TaskDescription);
            // Both times use the same offset and output format, then are joined as "start to end"
            // to form the last description field.
            String striptStartTimeStr = Common.getServerTimeFromUtc(task.StartDate, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm:ss", timeDifference);
            String striptEndTimeStr = Common.getServerTimeFromUtc(task.EndDate, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy HH:mm:ss", timeDifference);
            description = appendCommaSeparatedText(description, striptStartTimeStr + " to " + striptEndTimeStr);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.sdp_logo);
            Intent snoozeIntent = null;
            PendingIntent contentPendingIntent = null;
            // The tap intent is built only on API 16+; below that contentPendingIntent stays null
            // and the notification has no tap action.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                snoozeIntent = new Intent(context, DashboardActivity.class);
                // The next line parses this value as yyyy-MM-dd'T'HH:mm:ss, so this overload must
                // return that form.
                String startDate = Common.getServerTimeFromUtc(task.StartDate, "yyyy-MM-dd'T'HH:mm:ss", timeDifference); // server time
                // With task ID 42 the query starts
                // "?MyScheduleRedirectedTaskID=42&&MyScheduleRedirectedTaskDate=", followed by the
                // reformatted start time.
                snoozeIntent.putExtra("notification_task_url", SdCardFilePaths.FOLDER_PATH_ANDROIDFORMS + "MySchedule.html" + "?MyScheduleRedirectedTaskID=" + task.ID + "&&MyScheduleRedirectedTaskDate=" + Common.convertDateToProvidedFormat(startDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                // CLEAR_TOP with SINGLE_TOP reuses an existing DashboardActivity, removing the
                // activities above it and handing it this intent instead of starting a second
                // copy.
                snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntentWithParentStack(snoozeIntent);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with the
                // same request code, so a task posted again links to its current URL.
                contentPendingIntent = PendingIntent.getActivity(context, Integer.parseInt(task.ID), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Intent snoozeTriggerIntent = new Intent(context, NotificationSnoozeBroadcastReceiver.class);
            snoozeTriggerIntent.setAction("action_notification_snooze");
            snoozeTriggerIntent.putExtra("notification_task_id", Integer.parseInt(task.ID));
            // Snooze intents for different tasks differ only in extras. The request code, taken
            // from the task ID, is what tells them apart.
            PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(task.ID), snoozeTriggerIntent, 0);

            Intent dismissTriggerIntent = new Intent(context, NotificationDismissBroadcastReceiver.class);
            dismissTriggerIntent.setAction("action_notification_dismiss");
            dismissTriggerIntent.putExtra("notification_task_id", Integer.parseInt(task.ID));
            // Dismiss shares the snooze request code but targets another receiver and action, so
            // the two PendingIntents stay distinct.
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(task.ID), dismissTriggerIntent, 0);


            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String notificationChannelName = context.getResources().getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, notificationChannelName, importance);
                channel.setDescription("");
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                // Runs once per notified task; creating a channel with an existing ID does not add
                // a second one.
                notificationManager.createNotificationChannel(channel);

                // On API 26+ the channel's default importance decides how the notification alerts;
                // PRIORITY_HIGH only takes effect on older versions.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.sdp_logo)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(name)
                        .setContentText(description)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(description))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                if (isToShowSnoozeAndDismissBtn) {
                    builder.addAction(R.drawable.ic_baseline_snooze_24, context.getString(R.string.snooze), snoozePendingIntent)
                        .addAction(R.drawable.ic_baseline_clear_24, context.getString(R.string.dismiss), dismissPendingIntent);
                }
                    // Set the intent that will fire when the user taps the notification
                    if (contentPendingIntent != null) {
                        builder.setContentIntent(contentPendingIntent);
                    }

                // The notification ID equals the task ID and the notification_task_id extra, so
                // both receivers get the ID under which this notification was posted.
                notificationManager.notify(Integer.parseInt(task.ID), builder.build()); // send notification
            } else {
                // Same builder as the API 26+ branch; there the channel ID is ignored and
                // PRIORITY_HIGH decides how prominently it shows.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.sdp_logo)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(name)
                        .setContentText(description)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(description))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                if (isToShowSnoozeAndDismissBtn) {
                    builder.addAction(R.drawable.ic_baseline_snooze_24, context.getString(R.string.snooze), snoozePendingIntent)
                            .addAction(R.drawable.ic_baseline_clear_24, context.getString(R.string.dismiss), dismissPendingIntent);
                }
                // Set the intent that will fire when the user taps the notification
                if (contentPendingIntent != null) {
                    builder.setContentIntent(contentPendingIntent);
                }

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                // notificationId is a unique int for each notification that you must define
                notificationManager.notify(Integer.parseInt(task.ID), builder.build());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Adds ", " only when description is non-empty and doesn't already end with it. Example: ""
     * then "A1" gives "A1"; then "" gives "A1, "; then "C" gives "A1, C", so an empty field leaves
     * no double separator. A null appendToStr is added as the text "null".
     */
    private String appendCommaSeparatedText(String description, String appendToStr) {
        try {
            if (!description.isEmpty() && !description.endsWith(", ")) {
                description += ", ";
            }
            description += appendToStr;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return description;
    }

    /**
     * Posts every task from both lists filled by getRequiredToNotifyTask, without action buttons,
     * and does nothing when no user JSON is stored. A task in both lists is posted twice under one
     * ID, so only one notification remains.
     */
    public void compareAndShowNotification(Context context) {
        try {
            Log.d(TAG, "compareTaskListDates: ");
            ArrayList<TechnicianTask> beforeDateTaskList = new ArrayList<>();
            ArrayList<TechnicianTask> afterDateTaskList = new ArrayList<>();
            TechnicianTaskHandler technicianTaskHandler = new TechnicianTaskHandler();
            JSONObject userJsonObject = Common.getUserJsonObject(context);
            if (userJsonObject != null) {
                String timeDifference = Common.getString(userJsonObject, "timeDifference");
                // A missing or empty offset becomes "0", so time conversion always gets a value.
                if (timeDifference == null || timeDifference.isEmpty())
                    timeDifference = "0";
                technicianTaskHandler.getRequiredToNotifyTask(Common.getString(userJsonObject, "UserID"), beforeDateTaskList, afterDateTaskList);
                for (TechnicianTask technicianTask :
                        beforeDateTaskList) {
                    createNotificationChannel(context, technicianTask, timeDifference, false);
                }
                for (TechnicianTask technicianTask :
                        afterDateTaskList) {
                    createNotificationChannel(context, technicianTask, timeDifference, false);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Broadcasts only the first entry that getTasksToStartWithin30Minutes leaves in the list, and
     * nothing when the list is empty or no user JSON is stored.
     */
    public void getUpcomingTasks(Context context) {
        try {
            Log.d(TAG, "compareTaskListDates: ");
            ArrayList<TechnicianTask> beforeDateTaskList = new ArrayList<>();
            TechnicianTaskHandler technicianTaskHandler = new TechnicianTaskHandler();
            JSONObject userJsonObject = Common.getUserJsonObject(context);
            if (userJsonObject != null) {
                technicianTaskHandler.getTasksToStartWithin30Minutes(userJsonObject, Common.getString(userJsonObject, "UserID"), beforeDateTaskList);
                if (!beforeDateTaskList.isEmpty()) {
                    // broadcast the first task that is about to start
                    BroadcastUtils.sendShowTaskToStartBroadcast(context, beforeDateTaskList.get(0));
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same flow as compareAndShowNotification, but the lists come from
     * getSnoozeTaskForNotification and each notification gets snooze and dismiss buttons.
     */
    public void showNotificationWithSnoozeDismissBtn(Context context) {
        try {
            Log.d(TAG, "compareTaskListDates: ");
            ArrayList<TechnicianTask> beforeDateTaskList = new ArrayList<>();
            ArrayList<TechnicianTask> afterDateTaskList = new ArrayList<>();
            TechnicianTaskHandler technicianTaskHandler = new TechnicianTaskHandler();
            JSONObject userJsonObject = Common.getUserJsonObject(context);
            if (userJsonObject != null) {
                String timeDifference = Common.getString(userJsonObject, "timeDifference");
                if (timeDifference == null || timeDifference.isEmpty())
                    timeDifference = "0";
                technicianTaskHandler.getSnoozeTaskForNotification(Common.getString(userJsonObject, "UserID"), beforeDateTaskList, afterDateTaskList);
                for (TechnicianTask technicianTask :
                        beforeDateTaskList) {
                    createNotificationChannel(context, technicianTask, timeDifference, true);
                }
                for (TechnicianTask technicianTask :
                        afterDateTaskList) {
                    createNotificationChannel(context, technicianTask, timeDifference, true);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
