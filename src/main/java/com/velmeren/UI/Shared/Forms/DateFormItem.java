/*
 * Shows the value in the user's short date format. On click it opens a date picker that starts on
 * the current value, or on today when there is none. A pick updates the value and then notifies
 * the listener.
 */
package com.velmeren.UI.Shared.Forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A date, picked in a date picker when the item is clicked. Picking keeps the time of day.
 */
public class DateFormItem extends FormItem {
    private final TextView mDateView;
    private long mMinDate;

    public DateFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDateView = new TextView(context);
        addView(mDateView);
        setOnClickListener(v -> pickDate());
    }

    @Override
    public Date getValue() {
        return (Date) super.getValue();
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        // Values must be Date or null: anything else fails this cast after it has been stored.
        mDateView.setText(value == null ? null : DateFormat.getDateFormat(getContext()).format((Date) value));
    }

    public void setMinDate(long minDate) {
        mMinDate = minDate;
    }

    private void pickDate() {
        Calendar calendar = Calendar.getInstance();
        if (getValue() != null) {
            calendar.setTime(getValue());
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            // Only year, month and day change, so the time of day is kept: a value of 3 May 14:30
            // picked as 10 June gives 10 June 14:30.
            calendar.set(year, month, day);
            setValue(calendar.getTime());
            notifyValueChanged();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Epoch milliseconds; 0, the default, leaves the picker without a lower bound.
        if (mMinDate != 0) {
            dialog.getDatePicker().setMinDate(mMinDate);
        }
        dialog.show();
    }
}
