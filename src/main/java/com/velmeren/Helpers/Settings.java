/*
 * Reads and writes typed values under string keys in one private shared-preferences file named
 * "settings", through the application context. Every getter takes or supplies a default that it
 * returns while the key is absent. Every setter writes with apply, so a read right after a put in
 * the same process sees the new value at once while the disk write finishes later.
 */
package com.velmeren.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmeren.isskit.Helpers.ActivityManagerBase;

/**
 * The register's settings, kept in the app's shared preferences.
 */
public final class Settings {
    /**
     * The base URL of the back office, e.g. "http://host:port/api/".
     */
    public static final String BACKOFFICE_URL = "BACKOFFICE_URL";
    /**
     * Which build of the app this is, e.g. "selfCheckout"; see isAppConfig.
     */
    public static final String APP_CONFIG = "APP_CONFIG";

    private Settings() {
    }

    private static SharedPreferences getPreferences() {
        return ActivityManagerBase.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean hasKey(String key) {
        return getPreferences().contains(key);
    }

    public static boolean getBool(String key) {
        return getBool(key, false);
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBool(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * False while APP_CONFIG was never set, since the stored value is then null; the argument
     * itself must not be null.
     */
    public static boolean isAppConfig(String appConfig) {
        return appConfig.equals(getString(APP_CONFIG));
    }
}
