/*
 * Holds the bar contents for one fragment; each public setter stores its value and then runs the
 * change hook that a NavigationFragment sets when the fragment is pushed.
 */
package com.velmeren.isskit.UI.Components.Navigation;

import android.view.View;

import com.velmeren.isskit.Helpers.LocalizationManager;

/**
 * What a fragment shows in the bar of the NavigationFragment it is pushed on.
 */
public class NavigationItem {
    private String mTitle;
    private View mLeftButton;
    private View mRightButton;
    private int mRightPaddingDimenRes;
    /**
     * Null until pushed, so values set before that are only picked up when the navigation fragment
     * next reads the item.
     */
    private Runnable mOnChange;

    public void setTitle(String title) {
        mTitle = title;
        changed();
    }

    /**
     * The resource is resolved once here; the item keeps the text, not the id.
     */
    public void setTitle(int titleResId) {
        setTitle(LocalizationManager.getString(titleResId));
    }

    public void setLeftButton(View button) {
        mLeftButton = button;
        changed();
    }

    public void setRightButton(View button) {
        mRightButton = button;
        changed();
    }

    /**
     * Zero means none, and the bar then matches its left padding.
     */
    public void setRightPaddingDimenRes(int dimenResId) {
        mRightPaddingDimenRes = dimenResId;
        changed();
    }

    String getTitle() {
        return mTitle;
    }

    View getLeftButton() {
        return mLeftButton;
    }

    View getRightButton() {
        return mRightButton;
    }

    int getRightPaddingDimenRes() {
        return mRightPaddingDimenRes;
    }

    void setOnChange(Runnable onChange) {
        mOnChange = onChange;
    }

    /**
     * Runs after every setter, so setting four values repaints the bar four times.
     */
    private void changed() {
        if (mOnChange != null) {
            mOnChange.run();
        }
    }
}
