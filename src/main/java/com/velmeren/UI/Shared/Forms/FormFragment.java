package com.velmeren.UI.Shared.Forms;

import com.velmeren.R;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;

/**
 * A screen whose layout holds a Form with the id form.
 */
public class FormFragment extends ICFragment {
    public Form getForm() {
        return getView().findViewById(R.id.form);
    }
}
