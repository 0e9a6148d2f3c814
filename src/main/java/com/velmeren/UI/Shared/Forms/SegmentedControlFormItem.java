/*
 * Rebuilds one radio button per model in a horizontal group. A click stores that model as the
 * value and notifies the listener. setValue checks the button whose model equals the value.
 */
package com.velmeren.UI.Shared.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * One of several models, each offered as an option titled by its toString.
 */
public class SegmentedControlFormItem extends FormItem {
    private final RadioGroup mOptionsGroup;
    /**
     * Empty until options are set, so an earlier setValue clears the check.
     */
    private List<?> mModels = List.of();

    public SegmentedControlFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOptionsGroup = new RadioGroup(context);
        mOptionsGroup.setOrientation(HORIZONTAL);
        addView(mOptionsGroup);
    }

    public void setOptionsModels(List<?> models) {
        mModels = models;
        // The old checked state goes with the removed buttons; call setValue again to restore it.
        mOptionsGroup.removeAllViews();
        for (Object model : models) {
            RadioButton option = new RadioButton(getContext());
            option.setText(String.valueOf(model));
            option.setOnClickListener(v -> {
                setValue(model);
                notifyValueChanged();
            });
            mOptionsGroup.addView(option);
        }
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        int index = mModels.indexOf(value);
        // Buttons are added in model order, so the index picks the matching button. RadioGroup
        // gives buttons ids when they are added, and -1 clears the check.
        mOptionsGroup.check(index >= 0 ? mOptionsGroup.getChildAt(index).getId() : -1);
    }
}
