package com.lanmedex.sdp.ExceptionsHandler;

import android.util.Log;

public class DebugLog {
    public static final boolean DEBUG = true;

    /**
     * Uses the frame's simple class name, method and line as the log tag, e.g. "Foo.bar():42".
     * With no dot, lastIndexOf gives -1 and the whole name is kept.
     */
    public static void log(final StackTraceElement stackTrace,  String message){
        String fullClassName = stackTrace.getClassName();
        String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        String methodName = stackTrace.getMethodName();
        int lineNumber = stackTrace.getLineNumber();
        String logMessage = className +"."+ methodName + "():" + lineNumber;

        Log.d(logMessage, "Debug.log"+ " : + "+message);
    }
}
