/*
 * Keeps at most one indeterminate progress dialog in a static field: show dismisses any current
 * one before opening a new one, and dismiss closes it and clears the field, so a second dismiss
 * does nothing.
 */
package com.velmeren.UI.Shared.Components;

import android.app.ProgressDialog;

import com.velmeren.isskit.Helpers.ActivityManagerBase;
import com.velmeren.isskit.Helpers.LocalizationManager;

/**
 * The one progress dialog shown over the current activity while the app waits.
 */
@SuppressWarnings("deprecation")
public final class ICProgressDialog {
    private static ProgressDialog sDialog;

    private ICProgressDialog() {
    }

    public static void show(int titleResId, int messageResId) {
        dismiss();
        sDialog = ProgressDialog.show(ActivityManagerBase.getActivity(),
                LocalizationManager.getString(titleResId), LocalizationManager.getString(messageResId), true);
    }

    public static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
