/*
 * Each getDefaultInstance call makes a new wrapper, but every wrapper reads and writes the one
 * default preferences file of the application. The put and remove methods use apply(), which
 * updates the in-memory values at once and writes the file in the background, so a read straight
 * after a put already sees the new value.
 */
package com.lanmedex.sdp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Thin wrapper over the app's default SharedPreferences. SharedPreferenceHandler and the sync,
 * notification and login code keep their flags and dates here.
 */
public class PreferenceUtils {
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        // Using the application context keeps the wrapper from holding on to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** The default preferences of the context's application; Android caches the file's contents. */
    public static PreferenceUtils getDefaultInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public String getString(String key, String defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
