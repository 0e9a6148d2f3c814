package com.velmeren.isskit.UI.Components.Navigation;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * The base of the app's screens: a listener for the screen's events, and broadcasts observed only
 * while the screen is resumed.
 */
public class ICFragment extends Fragment {
    /**
     * What a screen reports; each screen extends it with its own calls.
     */
    public interface EventListener {
    }

    private EventListener mListener;
    private final NavigationItem mNavigationItem = new NavigationItem();

    public EventListener getListener() {
        return mListener;
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    /**
     * What a NavigationFragment shows in its bar while this fragment is on top.
     */
    public NavigationItem getNavigationItem() {
        return mNavigationItem;
    }

    /**
     * The manager this fragment was added with.
     */
    public FragmentManager getParentFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        observeBroadcasts(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        observeBroadcasts(false);
    }

    protected void observeBroadcasts(boolean toggle) {
    }
}
