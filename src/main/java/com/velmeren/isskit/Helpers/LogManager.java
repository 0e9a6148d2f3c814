/*
 * Writes info and error lines to the Android log under one shared tag.
 */
package com.velmeren.isskit.Helpers;

import android.util.Log;

public final class LogManager {
    private static final String TAG = "Register";

    private LogManager() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable error) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void logWithPrefix(String prefix, String format, Object... args) {
        // Prefix "Sync" with format "%d rows" and 4 gives "[Sync] 4 rows".
        log(String.format("[%s] %s", prefix, String.format(format, args)));
    }
}
