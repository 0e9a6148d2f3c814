package com.velmeren.isskit.Webservice;

/**
 * A request to the back office.
 */
public abstract class WebTask {
    /**
     * Asked before every request; the app registers one for all tasks.
     */
    public interface GlobalEnabler {
        /**
         * An exception refuses the request, null lets it through.
         */
        Exception validateRestrictions();

        void onOfflineModeChanged(boolean value);
    }

    private static GlobalEnabler sGlobalEnabler;

    public static void setGlobalEnabler(GlobalEnabler enabler) {
        sGlobalEnabler = enabler;
    }

    public static GlobalEnabler getGlobalEnabler() {
        return sGlobalEnabler;
    }
}
