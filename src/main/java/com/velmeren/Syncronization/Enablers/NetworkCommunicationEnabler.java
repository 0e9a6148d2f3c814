/*
 * Returns a localized exception from validateRestrictions only when the stored back-office time
 * check exists and is false, and otherwise returns null. It also saves the offline flag from
 * onOfflineModeChanged in Settings under OFFLINE_MODE, where isInOfflineMode reads it.
 */
package com.velmeren.Syncronization.Enablers;

import com.velmeren.Helpers.Settings;
import com.velmeren.R;
import com.velmeren.isskit.Helpers.LocalizationManager;
import com.velmeren.isskit.Webservice.WebTask;

public class NetworkCommunicationEnabler implements WebTask.GlobalEnabler {
    public final static String OFFLINE_MODE = "OFFLINE_MODE";

    @Override
    public Exception validateRestrictions() {
        // Block sync while the device time is known to differ from the back office time
        if (Settings.hasKey("BACKOFFICE_TIME_SYNCED")) {
            // The hasKey check comes first, so a device that has never recorded this check is not
            // blocked; only an explicit false gives the error.
            boolean isValidDeviceTime = Settings.getBool("BACKOFFICE_TIME_SYNCED");
            if (!isValidDeviceTime) {
                return new Exception(LocalizationManager.getString(R.string.no_sync_allowed_with_wrong_time));
            }
        }
        // Null means no restriction applies.
        return null;
    }

    @Override
    public void onOfflineModeChanged(boolean value) {
        Settings.putBool(OFFLINE_MODE, value);
    }

    /**
     * Static, so callers read the last value that onOfflineModeChanged stored without needing an
     * enabler instance.
     */
    public static boolean isInOfflineMode() {
        return Settings.getBool(OFFLINE_MODE);
    }
}
