/*
 * Static holders filled by initialize, which must run with the Application before getContext is
 * used. The registered instance records the activity at creation and at each resume, and clears it
 * on destruction. getActivity is therefore null before the first activity and after the recorded
 * one is destroyed.
 */
package com.velmeren.isskit.Helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the application context and the activity that is currently resumed.
 */
public class ActivityManagerBase implements Application.ActivityLifecycleCallbacks {
    private static Context sContext;
    private static Activity sActivity;

    public static void initialize(Application application) {
        sContext = application;
        application.registerActivityLifecycleCallbacks(new ActivityManagerBase());
    }

    public static Context getContext() {
        return sContext;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the recorded activity ends: with A and then B resumed, destroying A
        // leaves B.
        if (sActivity == activity) {
            sActivity = null;
        }
    }
}
