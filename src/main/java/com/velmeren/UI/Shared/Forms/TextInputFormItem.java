/*
 * Keeps the value in the EditText rather than in the base field: getValue returns the text, empty
 * rather than null. Gaining and losing focus report the start and end of editing.
 */
package com.velmeren.UI.Shared.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text value typed in; editing starts and ends with the field's focus.
 */
public class TextInputFormItem extends FormItem {
    private final EditText mEditText;

    public TextInputFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (getListener() == null) {
                return;
            }
            if (hasFocus) {
                getListener().onFormItemStartEditing(this);
            } else {
                getListener().onFormItemEndEditing(this);
            }
        });
        addView(mEditText);
    }

    @Override
    public String getValue() {
        return mEditText.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        // Null becomes empty text; the base value is not set and listeners are not notified.
        mEditText.setText(value == null ? null : value.toString());
    }
}
