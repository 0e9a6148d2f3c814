/*
 * Shows short or long toasts through the application context, and builds alert dialogs on the
 * current activity with an optional title, a message and one, two or three buttons. Each dialog
 * method shows the dialog and returns it, so a caller can dismiss it later. Toasts need no
 * activity; dialogs need one to be current.
 */
package com.velmeren.UI.Shared.Components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velmeren.R;
import com.velmeren.isskit.Helpers.ActivityManagerBase;
import com.velmeren.isskit.Helpers.LocalizationManager;

/**
 * Toasts and alerts on the current activity.
 */
public final class ICAlertDialog {
    private ICAlertDialog() {
    }

    public static void toastMessage(int messageResId) {
        toastMessage(LocalizationManager.getString(messageResId));
    }

    public static void toastMessage(String message) {
        Toast.makeText(ActivityManagerBase.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Errors stay on screen for the long toast duration, messages for the short one.
     */
    public static void toastError(String message) {
        Toast.makeText(ActivityManagerBase.getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static AlertDialog error(String message, int buttonResId) {
        return builder(null, message).setPositiveButton(buttonResId, null).show();
    }

    /**
     * A null title leaves the dialog untitled; the button is the general OK.
     */
    public static AlertDialog error(String title, String message) {
        return builder(title, message).setPositiveButton(R.string.app_general_ok, null).show();
    }

    /**
     * The arguments here are negative then positive, but positive, negative, neutral in the
     * three-button overload; a null listener just closes the dialog on that button.
     */
    public static AlertDialog confirm(String title, String message, int negativeResId, int positiveResId,
                                      DialogInterface.OnClickListener negativeListener,
                                      DialogInterface.OnClickListener positiveListener) {
        return builder(title, message)
                .setNegativeButton(negativeResId, negativeListener)
                .setPositiveButton(positiveResId, positiveListener).show();
    }

    public static AlertDialog confirm(String title, String message, int positiveResId, int negativeResId, int neutralResId,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener,
                                      DialogInterface.OnClickListener neutralListener) {
        return builder(title, message)
                .setPositiveButton(positiveResId, positiveListener)
                .setNegativeButton(negativeResId, negativeListener)
                .setNeutralButton(neutralResId, neutralListener).show();
    }

    private static AlertDialog.Builder builder(String title, String message) {
        Activity activity = ActivityManagerBase.getActivity();
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
    }
}
