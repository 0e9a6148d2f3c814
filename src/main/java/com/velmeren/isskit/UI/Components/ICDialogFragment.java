package com.velmeren.isskit.UI.Components;

import android.app.DialogFragment;

/**
 * The base of the kit's dialogs.
 */
public class ICDialogFragment extends DialogFragment {
}
