package com.velmeren.UI.Shared.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A layout whose FormItems, at any depth, are validated together.
 */
public class Form extends LinearLayout {
    public Form(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Validates every item, so each failing one shows its error.
     */
    public boolean validateItemValues() {
        return validate(this);
    }

    private static boolean validate(ViewGroup group) {
        boolean valid = true;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof FormItem) {
                valid &= ((FormItem) child).validate();
            } else if (child instanceof ViewGroup) {
                valid &= validate((ViewGroup) child);
            }
        }
        return valid;
    }
}
