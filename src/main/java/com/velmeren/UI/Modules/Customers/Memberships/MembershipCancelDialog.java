/*
 * Hosts the membership cancellation form inside a dialog with a close button in its navigation
 * bar, and registers itself as the form's listener. When the form reports a date and reason, the
 * dialog adds the refund flag set beforehand through setWithRefund, passes all three to its own
 * listener and dismisses itself.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmeren.R;
import com.velmeren.UI.Shared.Controls.MaterialGlyphButton;
import com.velmeren.isskit.UI.Components.ICDialogFragment;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;
import com.velmeren.isskit.UI.Components.Navigation.NavigationFragment;

import java.util.Date;

public class MembershipCancelDialog extends ICDialogFragment implements MembershipCancelFragment.EventListener {

    public interface EventListener extends ICFragment.EventListener {
        void onCancelledMembership(Date cancellationDate, String stopReason, boolean withRefund);
    }

    /**
     * Created once in the constructor and reused, so each onCreateView call configures and pushes
     * this same fragment instance.
     */
    private final MembershipCancelFragment mMembershipCancelFragment;
    /**
     * The form never sets this; it defaults to false unless the caller sets it before submission,
     * when it is read.
     */
    private boolean mWithRefund;
    private EventListener mListener;

    public MembershipCancelDialog() {
        mMembershipCancelFragment = new MembershipCancelFragment();
    }

    public boolean isWithRefund() {
        return mWithRefund;
    }

    public void setWithRefund(boolean withRefund) {
        this.mWithRefund = withRefund;
    }

    public EventListener getListener() {
        return mListener;
    }

    public void setListener(EventListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.popup_container, container, false);

        NavigationFragment navigationFragment = new NavigationFragment();

        MaterialGlyphButton cancelButton = new MaterialGlyphButton(getActivity(), null,
                com.velmeren.isskit.R.attr.ic_theme_closebutton_style);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MembershipCancelDialog.this.dismiss();
            }
        });

        // Registering the dialog as listener routes the form's save and close buttons back to
        // onCancelledMembership and onCloseDialog below.
        mMembershipCancelFragment.setListener(this);
        mMembershipCancelFragment.getNavigationItem().setRightPaddingDimenRes(R.dimen.zero);
        mMembershipCancelFragment.getNavigationItem().setTitle(R.string.membership_cancel);
        mMembershipCancelFragment.getNavigationItem().setLeftButton(cancelButton);

        // Pushed without animation so the form is already in place when the dialog first appears.
        navigationFragment.pushFragmentAnimated(mMembershipCancelFragment, false);

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, navigationFragment)
                .commit();

        return rootView;
    }

    @Override
    public void onCancelledMembership(Date cancellationDate, String stopReason) {
        // With no listener set, a valid submission is ignored and the dialog stays open; only the
        // close actions dismiss it then.
        if (mListener != null) {
            mListener.onCancelledMembership(cancellationDate, stopReason, isWithRefund());
            this.dismiss();
        }
    }

    @Override
    public void onCloseDialog() {
        this.dismiss();
    }
}
