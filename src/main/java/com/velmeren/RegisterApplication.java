package com.velmeren;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.velmeren.Syncronization.Enablers.NetworkCommunicationEnabler;
import com.velmeren.isskit.Helpers.ActivityManagerBase;
import com.velmeren.isskit.Webservice.WebTask;

/**
 * Sets up what every part of the app reads: the context and current activity, the database, and
 * the enabler that back-office requests ask.
 */
public class RegisterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManagerBase.initialize(this);
        ActiveAndroid.initialize(this);
        WebTask.setGlobalEnabler(new NetworkCommunicationEnabler());
    }
}
