/*
 * Reads localized strings from the app's resources through the application context.
 */
package com.velmeren.isskit.Helpers;

/**
 * Localized texts from the app's resources.
 */
public final class LocalizationManager {
    private LocalizationManager() {
    }

    public static String getString(int resId) {
        return ActivityManagerBase.getContext().getString(resId);
    }

    /**
     * The arguments are applied to the resource's format string, as String.format would apply
     * them.
     */
    public static String getString(int resId, Object... formatArgs) {
        return ActivityManagerBase.getContext().getString(resId, formatArgs);
    }
}
