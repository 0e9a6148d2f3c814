/*
 * Checks two gates of the web tasks against the loopback server: a clock that is out of sync stops
 * a cancellation before it is sent, and an unreachable server turns on offline mode, which a later
 * successful request clears.
 */
package com.velmeren.isskit.Webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velmeren.Helpers.Settings;
import com.velmeren.R;
import com.velmeren.Syncronization.Enablers.NetworkCommunicationEnabler;
import com.velmeren.Syncronization.Specific.ProductsSearchTask;
import com.velmeren.UI.Modules.Customers.Memberships.CancelMembershipTask;
import com.velmeren.UI.Modules.Customers.Memberships.ResumeMembershipTask;
import com.velmeren.isskit.Helpers.LocalizationManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class WebTaskTest extends BackOfficeTest {
    @Test
    public void enablerRefusalSendsNoRequest() throws Exception {
        // False means the clock is not in sync with the back office, so the task must fail with
        // the wrong-time message.
        Settings.putBool("BACKOFFICE_TIME_SYNCED", false);
        assertEquals(Arrays.asList(false, LocalizationManager.getString(R.string.no_sync_allowed_with_wrong_time)),
                run(listener -> new CancelMembershipTask(1, new Date(), "Moved", listener)));

        // Had the refused cancellation been sent, this one would find the membership cancelled.
        Settings.putBool("BACKOFFICE_TIME_SYNCED", true);
        assertEquals(OK, run(listener -> new CancelMembershipTask(1, new Date(), "Moved", listener)));
    }

    @Test
    public void offlineModeFollowsReachability() throws Exception {
        mServer.stop();
        assertEquals(false, run(listener -> new ResumeMembershipTask(2, listener)).get(0));
        assertTrue(NetworkCommunicationEnabler.isInOfflineMode());
        // The search is still offered, so that its answer can clear offline mode.
        assertTrue(ProductsSearchTask.isRemoteSearchNeeded("DF-2"));

        // Starts a new server on a new port and updates the URL setting; this is the server
        // stopped after the test.
        startServer();
        // The server resumes only a cancelled membership, so this succeeds only if the failed
        // attempt left membership 2 cancelled.
        assertEquals(OK, run(listener -> new ResumeMembershipTask(2, listener)));
        assertFalse(NetworkCommunicationEnabler.isInOfflineMode());
    }
}
