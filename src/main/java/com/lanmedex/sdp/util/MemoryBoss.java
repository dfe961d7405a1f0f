package com.lanmedex.sdp.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

import com.lanmedex.sdp.GlobalClass;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;

/**
 * Learns from the memory callbacks when the app's UI is hidden, which means the app went to the
 * background, and records that in the foreground flag the push handlers read.
 */
public class MemoryBoss implements ComponentCallbacks2 {
    private static final String TAG = MemoryBoss.class.getSimpleName();

    private final GlobalClass mApplication;

    public MemoryBoss(GlobalClass application) {
        mApplication = application;
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "onTrimMemory: app went to the background");
            new SharedPreferenceHandler(mApplication).setAppInForeground(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
