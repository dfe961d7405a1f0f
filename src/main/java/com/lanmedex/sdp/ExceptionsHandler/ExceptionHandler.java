package com.lanmedex.sdp.ExceptionsHandler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.DefaultValues;
import com.lanmedex.sdp.util.SyncLogsHandler;

import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The activities' uncaught-exception handler: it logs the crash, reports it to the server and
 * then hands it on to the handler that was installed before (the system's, which ends the process).
 * Its static helpers turn any Throwable into text and post such text to the server.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = ExceptionHandler.class.getSimpleName();

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public ExceptionHandler(Activity context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each activity installs a new handler; chain to the system's, not to another of ours.
        if (previous instanceof ExceptionHandler) {
            previous = ((ExceptionHandler) previous).mDefaultHandler;
        }
        mDefaultHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String exception = getExceptionString(throwable);
        Log.e(TAG, "uncaughtException in " + thread.getName() + ": " + exception);
        SyncLogsHandler.writeSyncLogsToFile("Uncaught exception : " + exception);
        // The handler handed on to ends the process at once, so the report is waited for first. Its
        // end is seen on the queue's network thread, as the thread that delivers answers may be
        // the one that died.
        CountDownLatch sent = new CountDownLatch(1);
        RequestQueue.RequestEventListener onSent = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && exception.equals(request.getTag())) {
                sent.countDown();
            }
        };
        Common.getRequestQueue(mContext).addRequestEventListener(onSent);
        logExceptionToServer(mContext, exception);
        try {
            sent.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "uncaughtException: " + e);
        }
        Common.getRequestQueue(mContext).removeRequestEventListener(onSent);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    /** The stack trace as text; never null. */
    public static String getExceptionString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }

    /**
     * Posts the message to the server's exception log in the background, tagged with the message;
     * failures are only logged.
     */
    public static void logExceptionToServer(Context context, String message) {
        try {
            JSONObject userObject = Common.getUserJsonObject(context);
            JSONObject parameters = new JSONObject();
            parameters.put("userId", userObject == null ? "" : Common.getString(userObject, "UserID"));
            parameters.put("messageBody", message);
            parameters.put("version", "17.0.0");
            parameters.put("versionCode", 333);
            parameters.put("deviceInfo", "");
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DefaultValues.URL_SUBMIT_EXCEPTION_TO_SERVER, parameters,
                    response -> Log.d(TAG, "logExceptionToServer: " + response),
                    error -> Log.e(TAG, "logExceptionToServer: " + error));
            request.setTag(message);
            Common.getRequestQueue(context).add(request);
        } catch (Throwable e) {
            Log.e(TAG, "logExceptionToServer: " + e);
        }
    }
}
