/*
 * Tests AppointmentPopup hosted in a NavigationFragment inside a bare activity, for a one-hour
 * booking starting now and two appointment resources. Cancel and Done in the navigation bar are
 * pressed through their bar slots, resources are picked from the resource item's option list, and
 * outcomes are read from the listener's record and from the booking stored in the database.
 * Employee 5 is current, and one test grants it overbooking by changing its permissions.
 */
package com.velmeren.UI.Modules.Register.Subpages.WalkIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.velmeren.DB.Models.DBBooking;
import com.velmeren.DB.Models.DBBookingResourcesTest;
import com.velmeren.DB.Models.DBEmployee;
import com.velmeren.Helpers.Settings;
import com.velmeren.R;
import com.velmeren.UI.Modules.Booking.New.AppointmentFragment;
import com.velmeren.UserSession;
import com.velmeren.isskit.UI.Components.Navigation.NavigationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentPopupTest {
    private final List<Object> mReported = new ArrayList<>();
    private final DBBooking mBooking = new DBBooking();
    private final DBEmployee mEmployee = new DBEmployee();
    private View mView;

    @Before
    public void showPopup() {
        Settings.putInt(UserSession.CURRENT_COMPANY_ID, 1);
        Settings.putInt(UserSession.CURRENT_EMPLOYEE_ID, 5);
        mEmployee.id = 5;
        mEmployee.saveWithoutRelations();
        // Table is created with 1 and Chair with 0 in the same position; the tests treat Chair as
        // fully booked.
        DBBookingResourcesTest.resource(DBBooking.Type.Appointment, 1, "Table", 1, null);
        DBBookingResourcesTest.resource(DBBooking.Type.Appointment, 2, "Chair", 0, null);
        mBooking.checkInDate = new Date();
        mBooking.checkOutDate = new Date(mBooking.checkInDate.getTime() + 3_600_000);

        AppointmentPopup popup = new AppointmentPopup();
        popup.setBooking(mBooking, null);
        popup.setListener(new AppointmentFragment.EventListener() {
            @Override
            public void onAppointmentSaved(DBBooking booking) {
                mReported.add(booking);
            }

            @Override
            public void onAppointmentCancelled() {
                mReported.add("cancelled");
            }
        });
        NavigationFragment navigation = new NavigationFragment();
        // The popup is pushed before the navigation fragment is added, so it is already its
        // content when the transaction commits.
        navigation.pushFragmentAnimated(popup, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, navigation).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        mView = navigation.getView();
    }

    @Test
    public void cancelAndDoneReachTheListenerAndDoneSaves() {
        barButton(R.id.navigation_left).performClick();
        assertEquals(List.of("cancelled"), mReported);

        // Index 0 is Table, which has room, so Done saves and reports the same booking object.
        chooseResource(0);
        barButton(R.id.navigation_right).performClick();
        assertEquals(List.of("cancelled", mBooking), mReported);
        // The stored row is matched by mobileId, so it is the booking given to the popup rather
        // than another.
        assertEquals(mBooking.mobileId, storedBooking().mobileId);
    }

    @Test
    public void unavailableResourceIsRefusedWithoutPermissionAndConfirmedWithIt() {
        chooseResource(1);
        // With no permissions set the employee cannot book Chair; the booking is neither reported
        // nor stored.
        barButton(R.id.navigation_right).performClick();
        assertEquals("This resource is fully booked and you are not allowed to overbook it.", latestAlertMessage());
        assertTrue(mReported.isEmpty());
        assertNull(storedBooking());

        // With these permissions the same Done press asks for confirmation instead of refusing.
        mEmployee.permissions = "1141";
        mEmployee.saveWithoutRelations();
        barButton(R.id.navigation_right).performClick();
        assertEquals("This resource is fully booked. Book it anyway?", latestAlertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(mBooking), mReported);
        // Chair's id 2 is stored, so option index 1 maps to resource 2.
        assertEquals(Integer.valueOf(2), storedBooking().resourceId);
    }

    private View barButton(int slotId) {
        // Each bar slot holds its button as first child.
        return ((ViewGroup) mView.findViewById(slotId)).getChildAt(0);
    }

    private void chooseResource(int index) {
        ViewGroup resourceItem = mView.findViewById(R.id.resource_item);
        // The options are the resource item's last child, in the order the resources were created.
        ViewGroup options = (ViewGroup) resourceItem.getChildAt(resourceItem.getChildCount() - 1);
        options.getChildAt(index).performClick();
    }

    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static DBBooking storedBooking() {
        // executeSingle returns null when no undeleted booking exists, which the refusal case
        // relies on.
        return new Select().from(DBBooking.class).where("isDeleted = 0").executeSingle();
    }
}
