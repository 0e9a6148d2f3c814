package com.velmeren.Helpers;

import android.os.Build;

import com.velmeren.isskit.Helpers.ActivityManagerBase;

public final class ICDevice {
    /**
     * The name the user gave this register.
     */
    public static final String REGISTER_NAME = "REGISTER_NAME";

    private ICDevice() {
    }

    public static String getDeviceId() {
        return android.provider.Settings.Secure.getString(ActivityManagerBase.getContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Falls back to the device model while the user has given no name.
     */
    public static String getUserDefinedName() {
        return Settings.getString(REGISTER_NAME, Build.MODEL);
    }

    public static boolean isTablet() {
        return ActivityManagerBase.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
