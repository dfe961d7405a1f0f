/*
 * Reads and writes app settings for a given Context, mostly through PreferenceUtils' default
 * instance: per-resource download, sync and upload dates, login and foreground flags, a per-id
 * sync-log flag, the downloaded CMS date and stored credentials. Each date setter stores
 * Common.getCurrentDate() under a prefixed key that its getter reads back, with "" when absent.
 * Credential reads fall back to the sokkaa_prefs SharedPreferences file when PreferenceUtils holds
 * no value. Most methods catch every Throwable, print it and return false or "" instead.
 */
package com.lanmedex.sdp.Singlton;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmedex.sdp.util.PreferenceUtils;

import org.json.JSONObject;

public class SharedPreferenceHandler {

    /**
     * Context used on every call to reach PreferenceUtils, SharedPreferences and the
     * PackageManager; the handler holds it for its own lifetime.
     */
    private Context mContext;

    public SharedPreferenceHandler(Context mContext) {
        this.mContext = mContext;
    }

    public String getDownloadDate(String resource) {
        // Key is "downloadDate_" plus the resource name, so each resource has its own date; an
        // unknown resource gives "".
        return PreferenceUtils.getDefaultInstance(mContext).getString("downloadDate_" + resource,"");
    }

    public void setDownloadDate(String resource) {
        // Always stamps the current date; no caller-supplied date is accepted.
        PreferenceUtils.getDefaultInstance(mContext).putString("downloadDate_" + resource,Common.getCurrentDate());
    }

    private String downloadDate;

    public String getSyncDate(String resource) {
        return PreferenceUtils.getDefaultInstance(mContext).getString("syncDate_" + resource,"");
    }

    public void setSyncDate(String resource) {
        PreferenceUtils.getDefaultInstance(mContext).putString("syncDate_" + resource,Common.getCurrentDate());
    }

    private String syncDate;

    public String getUploadDate(String resource) {
        return PreferenceUtils.getDefaultInstance(mContext).getString("uploadDate_" + resource,"");
    }

    public void setUploadDate(String resource) {
        PreferenceUtils.getDefaultInstance(mContext).putString("uploadDate_" + resource,Common.getCurrentDate());
    }

    private String uploadDate;

    /**
     * Both values go to PreferenceUtils only, never to sokkaa_prefs, which the getters use only as
     * a fallback.
     */
    public void setUserNamePassword(String userName,String password) {
        try {
            PreferenceUtils.getDefaultInstance(mContext).putString("username", userName);
            PreferenceUtils.getDefaultInstance(mContext).putString("password", password);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void setAppInForeground(boolean isInforeground) {
        try {
            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_foreground", isInforeground);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public boolean getAppInForeground() {
        boolean returnValue = false;
        try {
            // Defaults to false both when the flag was never set and when reading it throws.
            returnValue = PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_foreground", false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

    public void setUserLoggedIn(boolean isNewentry) {
        try {
            PreferenceUtils.getDefaultInstance(mContext).putBoolean("pref_is_user_logged_in", isNewentry);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public boolean getIsUserLoggedIn() {
        boolean returnValue = false;
        try {
            returnValue = PreferenceUtils.getDefaultInstance(mContext).getBoolean("pref_is_user_logged_in", false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

    public void setSyncLogsUploaded(String id, boolean isSyncLogsUploaded) {
        try {
            // Key is the id followed by a fixed suffix; setSyncLogsUploaded, getSyncLogsUploaded
            // and clearSyncLogKey must build it identically to address the same entry.
            String key = id + "_17.0.0_333";
            PreferenceUtils.getDefaultInstance(mContext).putBoolean(key, isSyncLogsUploaded);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public boolean getSyncLogsUploaded(String id) {
        boolean returnValue = false;
        try {
            String key = id + "_17.0.0_333";
            returnValue = PreferenceUtils.getDefaultInstance(mContext).getBoolean(key, false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Stores the given date text as is, unlike the date setters above, which stamp the current
     * date.
     */
    public void setCMSDateDownloaded(String date) {
        try {
            PreferenceUtils.getDefaultInstance(mContext).putString("cms_date_downloaded", date);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public String getCMSDateDownloaded() {
        String returnValue = "";
        try {
            returnValue = PreferenceUtils.getDefaultInstance(mContext).getString("cms_date_downloaded", "");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }

    public void clearSyncLogKey(String id) {
        try {
            String key = id + "_17.0.0_333";
            // Removing the key makes getSyncLogsUploaded fall back to its default of false.
            PreferenceUtils.getDefaultInstance(mContext).removeKey(key);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public String getUserNamePassword() {
        JSONObject returnval = new JSONObject();
        try {
            String username = PreferenceUtils.getDefaultInstance(mContext).getString("username", "");
            String password = PreferenceUtils.getDefaultInstance(mContext).getString("password", "");
            // Fallback is chosen by the username alone: an empty username replaces both values
            // from sokkaa_prefs, while a stored username with an empty password keeps that empty
            // password.
            if (username == null || username.isEmpty()) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("sokkaa_prefs", Context.MODE_PRIVATE);
                username = sharedPreferences.getString("username", "");
                password = sharedPreferences.getString("password", "");
            }
            returnval.put("username", username);
            returnval.put("password", password);
        } catch (Throwable ex) {
            ex.printStackTrace();
            // On any failure the caller gets an empty JSON object instead of partial values; on
            // success the result looks like {"username":"a","password":"b"}.
            return "{}";
        }
        return returnval.toString();
    }

    /**
     * Returns the password when isPassword is true, otherwise the username; unlike the JSON
     * variant, each value falls back to sokkaa_prefs on its own.
     */
    public String getUserNamePassword(boolean isPassword) {
        String returnval = "";
        try {
            if (isPassword) {
                returnval = PreferenceUtils.getDefaultInstance(mContext).getString("password", "");
                if (returnval == null || returnval.isEmpty()) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("sokkaa_prefs", Context.MODE_PRIVATE);
                    returnval = sharedPreferences.getString("password", "");
                }
            } else {
                returnval = PreferenceUtils.getDefaultInstance(mContext).getString("username", "");
                if (returnval == null || returnval.isEmpty()) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("sokkaa_prefs", Context.MODE_PRIVATE);
                    returnval = sharedPreferences.getString("username", "");
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return returnval;
    }

    public String getApplicationVersion() {
        String returnValue = "";
        try {
            // versionName of this package as read from PackageManager; "" if the lookup throws.
            returnValue = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return returnValue;
    }
}
