package com.velmeren;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.velmeren.isskit.Helpers.ActivityManagerBase;

/**
 * Sets up what every part of the app reads: the context and current activity, and the database.
 */
public class RegisterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManagerBase.initialize(this);
        ActiveAndroid.initialize(this);
    }
}
