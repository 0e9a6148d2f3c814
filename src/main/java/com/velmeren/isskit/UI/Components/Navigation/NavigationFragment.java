/*
 * Shows one pushed fragment at a time in the content area and mirrors that fragment's navigation
 * item into the bar: title, left and right button slots, and right padding. Pushing sets the top
 * fragment and points its item's change hook at showNavigationItem, so any later setter on the
 * item repaints the bar. The bar and content need the root view, so a push made before
 * onCreateView is held and shown when the view is created.
 */
package com.velmeren.isskit.UI.Components.Navigation;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmeren.isskit.R;

/**
 * Shows the pushed fragment under a bar with its navigation item's title and buttons.
 */
public class NavigationFragment extends ICFragment {
    private ICFragment mTopFragment;
    private View mRootView;

    /**
     * May be called before this fragment has a view; the fragment is then shown once it has one.
     */
    public void pushFragmentAnimated(ICFragment fragment, boolean animated) {
        mTopFragment = fragment;
        // The hook reads mTopFragment, so it always repaints from whichever fragment is on top
        // now, even when it is called through an older fragment's item.
        fragment.getNavigationItem().setOnChange(this::showNavigationItem);
        // Without a view yet, showing is left to onCreateView.
        if (mRootView != null) {
            showTopFragment(animated);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Shown unanimated, since the whole screen is only now appearing.
        if (mTopFragment != null) {
            showTopFragment(false);
        }
        return mRootView;
    }

    private void showTopFragment(boolean animated) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.navigation_content, mTopFragment);
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        transaction.commit();
        showNavigationItem();
    }

    private void showNavigationItem() {
        // An item may change before this fragment has a view; the bar is then filled in later by
        // showTopFragment.
        if (mRootView == null) {
            return;
        }
        NavigationItem item = mTopFragment.getNavigationItem();
        ((TextView) mRootView.findViewById(R.id.navigation_title)).setText(item.getTitle());
        showButton(R.id.navigation_left, item.getLeftButton());
        showButton(R.id.navigation_right, item.getRightButton());

        // With a dimension resource the right padding is that size, otherwise it copies the left
        // padding, e.g. 16 px on the left gives 16 px on the right.
        View bar = mRootView.findViewById(R.id.navigation_bar);
        // Without a padding dimension the right side matches the left.
        int rightPadding = item.getRightPaddingDimenRes() != 0
                ? bar.getResources().getDimensionPixelSize(item.getRightPaddingDimenRes()) : bar.getPaddingLeft();
        // Only the right edge changes; top, bottom and left keep what the layout gave them.
        bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop(), rightPadding, bar.getPaddingBottom());
    }

    private void showButton(int slotId, View button) {
        ViewGroup slot = mRootView.findViewById(slotId);
        // The slot is emptied first, so a null button clears it and a new one never sits next to
        // the old.
        slot.removeAllViews();
        if (button != null) {
            slot.addView(button);
        }
    }
}
