package com.velmeren.isskit.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide broadcasts. Receivers are registered on the application context, so system actions
 * (USB attach and the like) reach them as well as the app's own. Sticky broadcasts are kept here
 * until cleared and handed to every receiver that starts observing them.
 */
public final class BroadcastManager {
    private static final Map<String, Intent> sStickyBroadcasts = new HashMap<>();

    private BroadcastManager() {
    }

    public static void observeBroadcast(boolean observe, String action, BroadcastReceiver receiver) {
        observeBroadcasts(observe, receiver, action);
    }

    /**
     * Stopping unregisters the receiver from all of its actions.
     */
    public static void observeBroadcasts(boolean observe, BroadcastReceiver receiver, String... actions) {
        Context context = ActivityManagerBase.getContext();
        if (!observe) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Not registered.
            }
            return;
        }

        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void observeStickyBroadcast(boolean observe, String action, BroadcastReceiver receiver) {
        observeBroadcast(observe, action, receiver);
        Intent sticky;
        synchronized (sStickyBroadcasts) {
            sticky = sStickyBroadcasts.get(action);
        }
        if (observe && sticky != null) {
            new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(ActivityManagerBase.getContext(), sticky));
        }
    }

    public static void clearStickyBroadcast(String action) {
        synchronized (sStickyBroadcasts) {
            sStickyBroadcasts.remove(action);
        }
    }

    public static void postBroadcast(String action) {
        postBroadcast(new Intent(action));
    }

    public static void postBroadcast(Intent intent) {
        Context context = ActivityManagerBase.getContext();
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public static void postStickyBroadcast(Intent intent) {
        synchronized (sStickyBroadcasts) {
            sStickyBroadcasts.put(intent.getAction(), intent);
        }
        postBroadcast(intent);
    }
}
