/*
 * A vertical layout that holds an optional title, the input views that subclasses add, and an
 * error line created on first validation. The value lives in mValue unless a subclass overrides
 * getValue and setValue. notifyValueChanged reports whatever getValue returns. Listener callbacks
 * are skipped while no listener is set.
 */
package com.velmeren.UI.Shared.Forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmeren.UI.Shared.Forms.Validation.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of a form, titled by android:title, with validators whose first error it shows.
 */
public class FormItem extends LinearLayout {
    public interface EventListener {
        void onFormItemStartEditing(FormItem item);
        void onFormItemValueChanged(FormItem item, Object newValue);
        void onFormItemEndEditing(FormItem item);
        void onFormItemVisibilityChanged(FormItem item, boolean isVisible);
    }

    /**
     * Run in the order they were added.
     */
    private final List<Validator> mValidators = new ArrayList<>();
    private EventListener mListener;
    private Object mValue;
    private TextView mErrorView;

    public FormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With a one-attribute array, index 0 is android:title; the TypedArray must be recycled
        // after reading.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        CharSequence title = attributes.getText(0);
        attributes.recycle();
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            addView(titleView);
        }
    }

    public EventListener getListener() {
        return mListener;
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public void addValidator(Validator validator) {
        mValidators.add(validator);
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
        if (mListener != null) {
            // Form validation still visits a hidden item, since it walks the children regardless
            // of visibility.
            mListener.onFormItemVisibilityChanged(this, !hidden);
        }
    }

    protected void notifyValueChanged() {
        if (mListener != null) {
            mListener.onFormItemValueChanged(this, getValue());
        }
    }

    /**
     * Shows the first failing validator's error below the item, or hides the error when all pass.
     */
    public boolean validate() {
        String error = null;
        // Stops at the first non-null message, so later validators do not run; with no validators
        // the item is valid.
        for (int i = 0; i < mValidators.size() && error == null; i++) {
            error = mValidators.get(i).validate(getValue());
        }
        // Created lazily and added after every existing child, so it sits below the input.
        if (mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(Color.RED);
            addView(mErrorView);
        }
        mErrorView.setText(error);
        // GONE when valid, so an item that now passes loses its old error.
        mErrorView.setVisibility(error == null ? GONE : VISIBLE);
        return error == null;
    }
}
