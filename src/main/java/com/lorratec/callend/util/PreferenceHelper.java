/*
 * Static wrappers that read and write single values in the SDK's private "callEndSdk" preferences
 * file. They resolve the application context on every call, so each one throws if GlobalContext
 * was never set.
 */
package com.lorratec.callend.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * Android keeps one instance per file name, so repeated lookups here share the same cached
     * values.
     */
    private static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(
                "callEndSdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return getSharedPreference(GlobalContext.getAppContext()).getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getSharedPreference(GlobalContext.getAppContext()).getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPreference(GlobalContext.getAppContext()).getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreference(GlobalContext.getAppContext()).getBoolean(key, defaultValue);
    }

    public static void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value without waiting for the write.
        getSharedPreference(GlobalContext.getAppContext()).edit().putString(key, value).apply();
    }

    public static void setInt(String key, int value) {
        getSharedPreference(GlobalContext.getAppContext()).edit().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        getSharedPreference(GlobalContext.getAppContext()).edit().putLong(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        getSharedPreference(GlobalContext.getAppContext()).edit().putBoolean(key, value).apply();
    }


}
