package com.velmeren.Helpers;

import android.content.Context;
import android.util.TypedValue;

import com.velmeren.isskit.Helpers.ActivityManagerBase;

public final class ICAppearanceManager {
    private ICAppearanceManager() {
    }

    public static int getColor(int colorResId) {
        return ActivityManagerBase.getContext().getColor(colorResId);
    }

    /**
     * A colour attribute of the current activity's theme, or of the app's theme when no activity is
     * current.
     */
    public static int colorFromCurrentTheme(int attrResId) {
        Context context = ActivityManagerBase.getActivity() != null ? ActivityManagerBase.getActivity() : ActivityManagerBase.getContext();
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrResId, value, true);
        return value.data;
    }
}
