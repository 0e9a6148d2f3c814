package com.velmeren.UI.Modules.Customers.Memberships;

import static org.junit.Assert.assertEquals;

import com.velmeren.DB.Models.DBMembershipInfo;
import com.velmeren.isskit.Webservice.BackOfficeTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class MembershipTasksTest extends BackOfficeTest {
    @Test
    public void editCancelAndResume() throws Exception {
        // The back office holds membership 2 as cancelled; the edit sends it without a cancellation.
        DBMembershipInfo membership = new DBMembershipInfo();
        membership.id = 2;
        membership.customerId = 2;
        membership.name = "Puppy school";
        assertEquals(OK, run(listener -> new EditMembershipTask(membership, listener)));

        assertEquals(OK, run(listener -> new CancelMembershipTask(2, new Date(), "Too expensive", listener)));
        assertEquals(OK, run(listener -> new ResumeMembershipTask(2, listener)));
        assertEquals(Arrays.asList(false, "The membership is not cancelled"),
                run(listener -> new ResumeMembershipTask(2, listener)));
    }
}
