package com.lanmedex.sdp.Singlton;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.lanmedex.sdp.util.Constants;
import com.lanmedex.sdp.util.PreferenceUtils;

import java.util.Locale;

/**
 * Keeps the language the user chose ("en" or "fr") and applies it to a context's resources, so
 * getString() answers in that language. The code is also sent to the server as "language".
 */
public class LocaleHandler {
    private static final String TAG = LocaleHandler.class.getSimpleName();
    private static final String PREF_CURRENT_LOCALE = "pref_current_locale";

    private final Context mContext;

    private LocaleHandler(Context context) {
        mContext = context;
    }

    public static LocaleHandler getInstance(Context context) {
        return new LocaleHandler(context);
    }

    /** The chosen language code, or "" when none was chosen yet. */
    public String getCurrentLocale() {
        return PreferenceUtils.getDefaultInstance(mContext).getString(PREF_CURRENT_LOCALE, "");
    }

    public void setCurrentLocale(String locale) {
        PreferenceUtils.getDefaultInstance(mContext).putString(PREF_CURRENT_LOCALE, locale);
        updateLocale();
    }

    public void updateLocale() {
        updateLocale(mContext);
    }

    public void updateLocale(Context context) {
        String language = getCurrentLocale();
        if (language == null || language.isEmpty()) {
            language = Constants.Configurations.DEFAULT_LOCALE;
        }
        Log.d(TAG, "updateLocale: " + language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
