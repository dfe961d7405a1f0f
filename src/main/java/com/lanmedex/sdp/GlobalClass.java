/*
 * Android application class that runs once per process and wires up app-wide state before any
 * activity starts. It clears the "pref_is_syncing" preference, registers memory callbacks, and
 * tracks whether the app is in the foreground: activity resume and pause events move a static
 * flag, and a delayed guard gives a short grace period before the app counts as backgrounded. That
 * flag is saved through SharedPreferenceHandler, and the push listener reads it back to hold off
 * message and fatigue notifications while the app is visible. A system broadcast receiver also
 * passes supervisor verification responses on to local receivers.
 */
package com.lanmedex.sdp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmedex.sdp.Activities.LoginActivity;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.notifications.MessageNotificationHandler;
import com.lanmedex.sdp.util.Constants;
import com.lanmedex.sdp.util.MemoryBoss;
import com.lanmedex.sdp.util.PreferenceUtils;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationHub;
import com.microsoft.windowsazure.messaging.notificationhubs.NotificationListener;

import java.util.Map;

/**
 * Acts as a process-wide singleton: instance is only assigned in onCreate, so getInstance and
 * getContext return null if called before then.
 */
public class GlobalClass extends MultiDexApplication {
    private static final String TAG;
    /**
     * Holds -1 until the first resume, 1 while an activity is visible and 0 once the pause guard
     * has fired; it is static and is only touched on the handler's thread.
     */
    private static int m_foreground;
    private static GlobalClass instance;
    private MemoryBoss memoryBoss;
    /**
     * The pending background check from the last pause; non-null only between a pause and either
     * the next resume or the guard running.
     */
    private Runnable m_guard;

    private Handler m_handler;

    static {
        TAG = GlobalClass.class.getSimpleName();
        m_foreground = -1;
    }

    public GlobalClass() {
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // guards posted from lifecycle callbacks run on that same thread.
        m_handler = new Handler();
    }

    public void onCreate() {
        super.onCreate();
        // Set before the registrations below, because their callbacks call getContext() and would
        // otherwise get null.
        instance = this;

        Log.d("GLOBAL_CLASS","inside onCreate: ");

        PreferenceUtils.getDefaultInstance(this);
        // Writes false at every process start, so a true value left by an earlier process is not
        // carried over.
        PreferenceUtils.getDefaultInstance(this).putBoolean("pref_is_syncing",false);
        memoryBoss = new MemoryBoss(this);
        registerComponentCallbacks(memoryBoss);

        registerActivityLifecycleCallback();

        registerNotificationListener();

        registerSupervisorVerificationReceiver();
    }

    /**
     * KOM Assist answers a verification request (JavaScriptInterface.invokeARAssist) with the
     * broadcast "supervisor_verification_response", its extra "supervisor_verification_response_model"
     * holding a SupervisorVerificationResponseModel as JSON. It is handed on locally to the dashboard,
     * which passes it to the page.
     */
    private void registerSupervisorVerificationReceiver() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // putExtras copies the incoming extras onto the local intent, so the response
                // model reaches local receivers under its original key.
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(Constants.BroadCasts.ACTION_SUPERVISOR_VERIFICATION_RESPONSE).putExtras(intent));
            }
        }, new IntentFilter("supervisor_verification_response"));
    }

    public static synchronized GlobalClass getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Calls NotificationHub.start again, together with the listener, each time the login screen
     * resumes.
     */
    private void registerListenerIfLoginActivity(Activity activity) {
        if (activity instanceof LoginActivity) {
            Log.d(TAG,"onActivityResumed: register notification listener again when user comes back to login screen");
            registerNotificationListener();
        }
    }

    private void registerActivityLifecycleCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            public void onActivityStopped(Activity activity) {

            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: "+m_foreground);

                // We hit create or resume traffic.
                // Any pending death guard must be canceled.
                if (m_guard != null) {
                    // Cancelling here means a pause followed by a resume within 400 ms never marks
                    // the app as backgrounded. For example, A pauses at t=0 and B resumes at
                    // t=150, so the guard is removed and m_foreground stays 1.
                    m_handler.removeCallbacks(m_guard);
                    m_guard = null;
                }

                // A resume while already marked foreground records the flag again.
                if (m_foreground == 1) {
                    // Already in foreground - record it and re-register the listener if needed.
                    Log.d(TAG, "onActivityResumed: app is in foreground");
                    SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(GlobalClass.getContext());
                    sharedPreferenceHandler.setAppInForeground(true);
                    registerListenerIfLoginActivity(activity);
                    return;
                }
                // Reached when m_foreground is -1 (first resume) or 0 (the guard already fired).
                registerListenerIfLoginActivity(activity);
                // We get here on first launch or when coming back from background.
                m_foreground = 1;
                new SharedPreferenceHandler(GlobalClass.getContext()).setAppInForeground(true);
            }

            public void onActivityPaused(Activity activity) {
                // Posts no guard once the app is marked background, so repeated pauses do not
                // stack runnables.
                if (m_foreground == 0) {
                    // We are background already - nothing to do.
                    return;
                }

                m_guard = new Runnable() {
                    @Override
                    public void run() {
                        // Checks the flag again when the guard runs, so it only changes 1 to 0; a
                        // value of -1 is left as it is and nothing is written.
                        if (m_foreground == 1) {
                            // mark the app as being in background
                            m_foreground = 0;
                            Log.d(TAG, "run: app is in background");
                            SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(GlobalClass.getContext());
                            sharedPreferenceHandler.setAppInForeground(false);
                        }
                    }
                };
                // A 400 ms grace period covers the gap between one activity pausing and the next
                // resuming.
                m_handler.postDelayed(m_guard, 400);
            }

            public void onActivityDestroyed(Activity activity) {

            }

            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {

            }
        });
    }

    private void registerNotificationListener(){
        try{

            NotificationHub.setListener( new NotificationListener() {
                @Override
                public void onPushNotificationReceived(Context context, RemoteMessage message) {

                    // A null message is dropped before any logging.
                    if (message == null) return;

                    RemoteMessage.Notification notification = message.getNotification();
                    if(notification!=null) {
                        String notificationTitle = notification.getTitle();
                        String notificationBody = notification.getBody();

                        Log.d(TAG, "Message Notification Title: " + notificationTitle);
                        Log.d(TAG, "Message Notification Body: " + notificationBody);
                    }

                    Map<String,String> data = message.getData();

                    if(data!=null){
                        String title = data.get("title");
                        String body = data.get("body");
                        String type = data.get("type");

                        // Matches type ignoring case; a null or unknown type still reaches the
                        // logging loop but shows nothing, and "location" is accepted without
                        // showing anything.
                        if(type!=null && type.equalsIgnoreCase("location")){
                            // location pushes are ignored
                        }else if(type!=null && type.equalsIgnoreCase("message")){

                            SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(GlobalClass.this);
                            // Reads the flag saved by the lifecycle callbacks; returning here also
                            // skips the key/value logging below.
                            boolean isAppInForeround = sharedPreferenceHandler.getAppInForeground();
                            if(isAppInForeround){
                                return;
                            }


                            MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                            messageNotificationHandler.createNotificationChannel(context,title,body,"message","",false);
                        }else if(type!=null && type.equalsIgnoreCase("fatigue")){
                            SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(GlobalClass.this);
                            boolean isAppInForeround = sharedPreferenceHandler.getAppInForeground();
                            if(isAppInForeround){
                                return;
                            }


                            // Passes the push's "action" value on as an extra; it may be null if
                            // the key is absent.
                            String action = data.get("action");
                            MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                            messageNotificationHandler.createNotificationChannel(context,title,body,"fatigue",action,false);
                        }else if(type!=null && type.equalsIgnoreCase("task")){

                            String jobNo = data.get("JobNo");
                            String technicianId = data.get("technicianId");

                            // The current user id comes from the stored user JSON; a null
                            // technicianId never matches, and the comparison ignores case.
                            String currentUserId = Common.getString(Common.getUserJsonObject(context),"UserID");
                            if(technicianId!=null && technicianId.equalsIgnoreCase(currentUserId)){
                                MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                                messageNotificationHandler.createAcknowledgeNotification(context,title,body, type,jobNo,false);
                            }

                        }else if(type!=null && type.equalsIgnoreCase("safety")){
                            String caseNo = data.get("CaseNo");
                            String supervisorId = data.get("supervisorId");

                            String currentUserId = Common.getString(Common.getUserJsonObject(context),"UserID");
                            // Same rule as the task branch, keyed on supervisorId, with CaseNo as
                            // the reference.
                            if(supervisorId!=null && supervisorId.equalsIgnoreCase(currentUserId)){
                                MessageNotificationHandler messageNotificationHandler = new MessageNotificationHandler();
                                messageNotificationHandler.createAcknowledgeNotification(context,title,body, type,caseNo,false);
                            }
                        }


                        // Logs every data entry; only branches that did not return above reach
                        // this point.
                        for (Map.Entry<String,String> entry : data.entrySet()) {
                            Log.d(TAG, "key, " + entry.getKey() + " value " + entry.getValue());
                        }
                    }
                }
            });


            String regID;

            // The listener is set before start, using the hub name and listen-only connection
            // string given here.
            NotificationHub.start(this, "<NOTIFICATION_HUB_NAME>", "Endpoint=sb://notification-hub-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<SHARED_ACCESS_KEY>");

            regID = NotificationHub.getInstallationId();
            Log.d("GLOBAL_CLASS", "onCreate: "+regID);

            // Sets back the installation id just read from the hub, and logs it first.
            NotificationHub.setInstallationId(regID);

        }catch (Exception e){
            // Any exception from setting the listener or starting the hub is printed and
            // swallowed, so onCreate carries on without push registration.
            e.printStackTrace();
        }
    }
}
