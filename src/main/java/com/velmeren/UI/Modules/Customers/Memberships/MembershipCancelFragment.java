/*
 * Shows a cancellation form prefilled with the current date and a localized default reason, and
 * reports to its listener. Save runs the form's validators and, only when they pass, sends the
 * chosen date and the reason to onCancelledMembership; close calls onCloseDialog. Both buttons do
 * nothing while no listener is set.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velmeren.R;
import com.velmeren.UI.Shared.Forms.DateFormItem;
import com.velmeren.UI.Shared.Forms.FormFragment;
import com.velmeren.UI.Shared.Forms.TextInputFormItem;
import com.velmeren.UI.Shared.Forms.Validation.NonEmptyObjectValidator;
import com.velmeren.UI.Shared.Forms.Validation.NonEmptyStringValidator;
import com.velmeren.isskit.Helpers.DateUtil;
import com.velmeren.isskit.Helpers.LocalizationManager;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;

import java.util.Date;

public class MembershipCancelFragment extends FormFragment {

    public interface EventListener extends ICFragment.EventListener {
        void onCancelledMembership(Date cancellationDate, String stopReason);
        void onCloseDialog();
    }

    /**
     * Set by the hosting dialog; it is read only at click time, so it can also be set after the
     * view is built.
     */
    private EventListener mListener;
    private DateFormItem mCancellationDateFormItem;
    private TextInputFormItem mReasonTextInputFormItem;

    @Override
    public EventListener getListener() {
        return mListener;
    }

    public void setListener(EventListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_cancel_membership_dialog, container, false);

        mReasonTextInputFormItem = rootView.findViewById(R.id.reason_form_item);
        mCancellationDateFormItem = rootView.findViewById(R.id.cancellation_date_item);

        Button closeButton = rootView.findViewById(R.id.close_button);
        Button saveButton = rootView.findViewById(R.id.save_button);

        // One reading serves as both the default value and the minimum, so the preselected date
        // sits exactly at the lower bound and earlier dates cannot be picked.
        Date currentDate = DateUtil.now();
        mReasonTextInputFormItem.setValue(LocalizationManager.getString(R.string.stopped_by_employee));
        mCancellationDateFormItem.setValue(currentDate);
        mCancellationDateFormItem.setMinDate(currentDate.getTime());

        // The reason must be non-empty and a date must be present, so clearing the prefilled
        // reason makes save fail validation.
        mReasonTextInputFormItem.addValidator(new NonEmptyStringValidator());
        mCancellationDateFormItem.addValidator(new NonEmptyObjectValidator());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getForm().validateItemValues()) {
                    if (mListener != null) {
                        // The reason passes through String.valueOf so the listener receives a
                        // String whatever type the item stores.
                        mListener.onCancelledMembership(mCancellationDateFormItem.getValue(), String.valueOf(mReasonTextInputFormItem.getValue()));
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseDialog();
                }
            }
        });

        return rootView;
    }
}
