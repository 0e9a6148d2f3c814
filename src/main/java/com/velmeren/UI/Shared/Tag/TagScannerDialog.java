/*
 * Shows a 600dp-wide cancelable popup that wraps a subclass's TagScannerFragment. The fragment is
 * placed inside a NavigationFragment and given the dialog's title and a cancel button. The dialog
 * listens to that fragment, so each state change re-checks whether the fragment is in its default
 * state. Only in the default state can the dialog be cancelled and the cancel button be seen.
 * After a tag is registered, the dialog dismisses itself and then tells its own optional
 * EventListener.
 */
package com.velmeren.UI.Shared.Tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velmeren.R;
import com.velmeren.UI.Shared.Components.PopupFragment;
import com.velmeren.UI.Shared.Controls.FontRobotoMediumGlyphButton;
import com.velmeren.isskit.UI.Components.Navigation.NavigationFragment;

public abstract class TagScannerDialog extends PopupFragment {
    private EventListener mListener;
    public void setListener(EventListener listener) { mListener = listener; }

    /**
     * Use your own size
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean setSpecificSize(Window window) {
        // Converts 600 density-independent units to pixels, so a density of 2.0 gives 1200 pixels
        // wide, while the height wraps the content.
        float density = getActivity().getResources().getDisplayMetrics().density;
        int width = (int) (600 * density);

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        return true;
    }

    public TagScannerDialog() {
        super();
        // The dialog starts out cancelable; invalidateView later switches this on and off as the
        // scanner state changes.
        setCancelable(true);
    }

    /**
     * Created in onCreateView. invalidateView uses it, so it has to exist before any state-change
     * callback arrives.
     */
    private FontRobotoMediumGlyphButton mCancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_with_navigation_container, container, false);

        NavigationFragment navigationFragment = new NavigationFragment();
        // The navigation fragment hosts the content fragment that is pushed at the end of this
        // method.
        getChildFragmentManager().beginTransaction().replace(R.id.navigation_container, navigationFragment).commit();

        mCancelButton = new FontRobotoMediumGlyphButton(getActivity(), null, R.attr.ic_theme_cancelbutton_style);
        mCancelButton.setOnClickListener(v -> TagScannerDialog.this.dismiss());
        // The title and cancel button are set on the content fragment's navigation item before it
        // is pushed, so they are there when it first appears.
        getContentFragment().getNavigationItem().setTitle(getDialogTitle());
        getContentFragment().getNavigationItem().setLeftButton(mCancelButton);
        // Passes the fragment's events on: a registered tag closes the dialog, and a state change
        // refreshes the cancel controls.
        getContentFragment().setListener(new TagScannerFragment.EventListener() {
            @Override
            public void onTagRegistered(String code) {
                TagScannerDialog.this.onRegistered(code);
            }

            @Override
            public void onStateChanged() {
                invalidateView();
            }
        });

        // The first screen is pushed with no animation.
        navigationFragment.pushFragmentAnimated(getContentFragment(), false);

        return view;
    }

    protected abstract TagScannerFragment getContentFragment();
    protected abstract String getDialogTitle();

    /**
     * While processing or showing an error, tapping outside the dialog or pressing back does not
     * close it, and the cancel button is removed from layout.
     */
    private void invalidateView() {
        boolean isDefaultState = getContentFragment().isDefaultState();
        setCancelable(isDefaultState);
        mCancelButton.setVisibility(isDefaultState ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog is dismissed before the listener runs. The listener gets no tag code.
     */
    private void onRegistered(String code) {
        this.dismiss();
        if (mListener != null) {
            mListener.onRegistered();
        }
    }

    public interface EventListener {
        void onRegistered();
    }
}
