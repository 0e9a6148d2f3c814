package com.velmeren.Helpers;

import android.os.Handler;
import android.os.Looper;

public final class ThreadsHelper {
    private ThreadsHelper() {
    }

    /**
     * Runs the action on the main thread, after what is already queued there.
     */
    public static void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
