/*
 * Runs the membership edit, cancel and resume tasks one after another against the back-office test
 * base, each expected to finish OK.
 */
package com.velmeren.UI.Modules.Customers.Memberships;

import static org.junit.Assert.assertEquals;

import com.velmeren.DB.Models.DBMembershipInfo;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.Webservice.BackOfficeTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MembershipTasksTest extends BackOfficeTest {
    @Test
    public void editCancelAndResume() throws Exception {
        // The back office holds membership 2 as cancelled; the edit sends it without a cancellation.
        DBMembershipInfo membership = new DBMembershipInfo();
        membership.id = 2;
        membership.customerId = 2;
        membership.name = "Puppy school";
        // A fixed start date, so its formatted form can be compared exactly.
        membership.startDate = new Date(1762182000000L);
        // The edit answers with the membership as the back office stored it.
        List<JSONObject> stored = new ArrayList<>();
        assertEquals(OK, run(listener -> new EditMembershipTask(membership, listener) {
            @Override
            protected void onReceivedValidJson(JSONObject responseJson) {
                // Captures the response before passing it on, so the task's own handling still
                // runs.
                stored.add(responseJson);
                super.onReceivedValidJson(responseJson);
            }
        }));
        // The returned startDate must equal the sent date under the send formatter, showing it was
        // stored unchanged.
        assertEquals(SyncableEntity.getSendDateFormatter().format(membership.startDate),
                stored.get(0).getString("startDate"));

        assertEquals(OK, run(listener -> new CancelMembershipTask(2, new Date(), "Too expensive", listener)));
        // Resume uses the same membership id 2 that was just cancelled.
        assertEquals(OK, run(listener -> new ResumeMembershipTask(2, listener)));
    }
}
