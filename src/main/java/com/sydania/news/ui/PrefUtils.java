/*
 * Thin wrappers over the app's default SharedPreferences that check for a key, remove it, or read
 * and write string, long, float and boolean values. Every call gets the preferences through
 * getPrefs() using App.getContext(). Every write uses apply(), so reads see the new value at once
 * while the disk write happens in the background.
 */
package com.sydania.news.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydania.news.App;

public final class PrefUtils {

    public static boolean exists(String key) {
        return getPrefs().contains(key);
    }

    public static String getPref(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static void remove(String key) {
        final SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }

    public static void setPref(String key, String value) {
        final SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    /**
     * The overload is chosen by the default's type, so getPref(key, 0) with an int literal
     * resolves to this long version. Reading a key that was stored as another type throws
     * ClassCastException.
     */
    public static long getPref(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static float getPref(String key, float defaultValue) {
        return getPrefs().getFloat(key, defaultValue);
    }

    public static boolean getPref(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void setPref(String key, long value) {
        final SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
    }

    public static void setPref(String key, float value) {
        final SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putFloat(key, value);
        prefsEditor.apply();
    }

    public static void setPref(String key, boolean value) {
        final SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }


}
