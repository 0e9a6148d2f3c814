package com.velmeren.UI.Shared.Components;

import android.app.DialogFragment;
import android.view.Window;

/**
 * A dialog that may size its own window, and that observes broadcasts only while resumed.
 */
public class PopupFragment extends DialogFragment {
    /**
     * Return true after sizing the window; false keeps the dialog's default size.
     */
    protected boolean setSpecificSize(Window window) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            setSpecificSize(getDialog().getWindow());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        observeBroadcasts(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        observeBroadcasts(false);
    }

    protected void observeBroadcasts(boolean isObserving) {
    }
}
