package com.velmeren.Syncronization.Enablers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmeren.Helpers.Settings;
import com.velmeren.R;
import com.velmeren.isskit.Helpers.LocalizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkCommunicationEnablerTest {
    private final NetworkCommunicationEnabler mEnabler = new NetworkCommunicationEnabler();

    @Test
    public void syncIsRefusedOnlyWhileTheDeviceTimeIsKnownToBeWrong() {
        assertNull(mEnabler.validateRestrictions());

        Settings.putBool("BACKOFFICE_TIME_SYNCED", false);
        assertEquals(LocalizationManager.getString(R.string.no_sync_allowed_with_wrong_time),
                mEnabler.validateRestrictions().getMessage());

        Settings.putBool("BACKOFFICE_TIME_SYNCED", true);
        assertNull(mEnabler.validateRestrictions());
    }

    @Test
    public void offlineModeIsKept() {
        assertFalse(NetworkCommunicationEnabler.isInOfflineMode());
        mEnabler.onOfflineModeChanged(true);
        assertTrue(NetworkCommunicationEnabler.isInOfflineMode());
        mEnabler.onOfflineModeChanged(false);
        assertFalse(NetworkCommunicationEnabler.isInOfflineMode());
    }
}
