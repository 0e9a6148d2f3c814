/*
 * Checks booking resources: listing by type and company, search by name, each resource's
 * availability, suitability and access for a booking, and the parsing of availability strings.
 * Availability is a "|"-separated list of "descriptor:value" pairs: 372 gives pet types, 373 dog
 * sizes and 374 cat sizes. setUp makes employee 5 the current one in company 1, and access is then
 * checked against the permissions saved on that employee. Times are whole hours from the epoch, so
 * the stay below runs from hour 100 to hour 110.
 */
package com.velmeren.DB.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velmeren.isskit.Helpers.LocalizationManager.getString;

import android.text.style.ForegroundColorSpan;

import com.velmeren.Helpers.ICAppearanceManager;
import com.velmeren.Helpers.Settings;
import com.velmeren.R;
import com.velmeren.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DBBookingResourcesTest {
    private static final long HOUR = 3600_000L;
    private final Date mCheckIn = new Date(100 * HOUR);
    private final Date mCheckOut = new Date(110 * HOUR);
    private DBEmployee mEmployee;

    @Before
    public void setUp() {
        Settings.putInt(UserSession.CURRENT_COMPANY_ID, 1);
        Settings.putInt(UserSession.CURRENT_EMPLOYEE_ID, 5);
        mEmployee = new DBEmployee();
        mEmployee.id = 5;
        mEmployee.saveWithoutRelations();
    }

    /**
     * A stored resource of the current company (1); the appointment popup's test uses it too.
     */
    public static DBBookingResources resource(DBBooking.Type type, int id, String name, int capacity, String availability) {
        // Saved at once, so the resource queries under test find it.
        DBBookingResources resource = new DBBookingResources();
        resource.id = id;
        resource.name = name;
        resource.capacity = capacity;
        resource.type = type.getId();
        resource.companyId = 1;
        resource.serviceAvailability = availability;
        resource.saveWithoutRelations();
        return resource;
    }

    /**
     * A stored boarding booking on a resource, from fromHour to toHour.
     */
    private static DBBooking booking(Integer resourceId, long fromHour, long toHour) {
        DBBooking booking = new DBBooking();
        booking.type = DBBooking.Type.Boarding.getId();
        booking.resourceId = resourceId;
        booking.checkInDate = new Date(fromHour * HOUR);
        booking.checkOutDate = new Date(toHour * HOUR);
        booking.saveWithoutRelations();
        return booking;
    }

    /**
     * Not saved: the customer only supplies the pet fields that the resource infos are checked
     * against.
     */
    private static DBCustomer customer(String customFields) {
        DBCustomer customer = new DBCustomer();
        customer.customFields = customFields;
        return customer;
    }

    @Test
    public void resourcesOfTheTypeAndCompanyAreListedAndFiltered() {
        resource(DBBooking.Type.Boarding, 1, "Kennel A", 1, null);
        resource(DBBooking.Type.Boarding, 2, "Kennel B", 1, null);
        resource(DBBooking.Type.Boarding, 3, "Suite", 1, null);
        // Moved to company 2, so listing for company 1 leaves it out.
        DBBookingResources other = resource(DBBooking.Type.Boarding, 4, "Kennel C", 1, null);
        other.companyId = 2;
        other.saveWithoutRelations();
        // Deleted, so it is left out as well.
        DBBookingResources deleted = resource(DBBooking.Type.Boarding, 5, "Kennel D", 1, null);
        deleted.isDeleted = true;
        deleted.saveWithoutRelations();

        // Three remain: Kennel A, Kennel B and Suite.
        assertEquals(3, DBBookingResources.getResources(DBBooking.Type.Boarding).size());
        // The search "kennel" matches the capitalized "Kennel A" and "Kennel B", so matching
        // ignores case; Suite drops out.
        assertEquals(2, DBBookingResources.getResources(DBBooking.Type.Boarding, "kennel").size());
    }

    @Test
    public void resourceInfosTellAvailabilitySuitabilityAndAccess() {
        resource(DBBooking.Type.Boarding, 1, "Free", 2, null);
        resource(DBBooking.Type.Boarding, 2, "Busy", 2, null);
        // Dogs (type 1) of size Small (1, under descriptor 373) only.
        resource(DBBooking.Type.Boarding, 3, "Small dogs", 2, "372:1|373:1");
        // Books "Busy" from hour 100 to 105, which overlaps the stay from 100 to 110.
        booking(2, 100, 105);
        DBBooking pending = new DBBooking();
        pending.type = DBBooking.Type.Boarding.getId();
        pending.mobileId = 99L;

        // The customer is a dog of size 3, Large, so the small-dogs resource does not suit it.
        List<DBBookingResources.ResourceInfo> infos = DBBookingResources.getResourceInfos(pending,
                customer("372:1|373:3"), mCheckIn, mCheckOut, Map.of(98L, 2));

        DBBookingResources.ResourceInfo free = infos.get(0);
        assertTrue(free.isSelectable());
        // An available, suitable resource shows its name and a space with no marker after it.
        assertEquals("Free ", free.getDescription().toString());

        // Booked for part of the stay, so it can't be chosen directly and asks for a confirmation.
        DBBookingResources.ResourceInfo busy = infos.get(1);
        assertFalse(busy.isSelectable());
        assertEquals(getString(R.string.boarding_resource_unavailable_confirmation), busy.getConfirmationMessage());
        assertFalse(busy.hasAccess());
        // Permission 1141 is enough to use a busy resource.
        mEmployee.permissions = "1141";
        mEmployee.saveWithoutRelations();
        assertTrue(busy.hasAccess());

        // Unsuitable for the pet, so it is not selectable, gives an error message and shows the
        // marker in its own color after the name.
        DBBookingResources.ResourceInfo unsuitable = infos.get(2);
        assertFalse(unsuitable.isSelectable());
        assertEquals(getString(R.string.boarding_resource_unsuitable_not_allowed), unsuitable.getErrorMessage());
        String marker = getString(R.string.booking_appointment_resource_unsuitable);
        ForegroundColorSpan[] spans = unsuitable.getDescription().getSpans(0, 100, ForegroundColorSpan.class);
        assertEquals(ICAppearanceManager.getColor(R.color.boarding_resource_marker), spans[0].getForegroundColor());
        assertEquals("Small dogs " + marker, unsuitable.getDescription().toString());
    }

    @Test
    public void unusableNeedsBothPermissions() {
        // Capacity 0 and a dogs-only availability with a cat customer (372:2) make the resource
        // unusable.
        resource(DBBooking.Type.Boarding, 1, "Small dogs", 0, "372:1|373:1");
        DBBooking booking = new DBBooking();
        booking.type = DBBooking.Type.Boarding.getId();
        DBBookingResources.ResourceInfo info = DBBookingResources.getResourceInfos(booking, customer("372:2"), mCheckIn, mCheckOut).get(0);

        // 1140 alone does not grant access; with 1141 added it does, and a confirmation is still
        // asked.
        mEmployee.permissions = "1140";
        mEmployee.saveWithoutRelations();
        assertFalse(info.hasAccess());
        mEmployee.permissions = "1140,1141";
        mEmployee.saveWithoutRelations();
        assertTrue(info.hasAccess());
        assertEquals(getString(R.string.boarding_resource_unusable_confirmation), info.getConfirmationMessage());
    }

    @Test
    public void petTypesAndSizesAreParsedFromTheAvailability() {
        // 372:9 names no known pet type and is dropped, and "bad" and "5:" are skipped; the rest
        // gives Dog with Medium and Large, and Cat with Small.
        DBBookingResources resource = resource(DBBooking.Type.Boarding, 1, "Mixed", 1, "372:1|372:2|372:9|373:2|373:3|374:1|bad|5:");

        assertEquals(List.of(DBCustomer.PetType.Dog, DBCustomer.PetType.Cat), resource.getPetTypes());
        // Compared as sets, since the order of the sizes is not checked.
        assertEquals(new HashSet<>(List.of(DBCustomer.PetSize.Medium, DBCustomer.PetSize.Large)),
                new HashSet<>(resource.getPetSizes(DBCustomer.PetType.Dog)));
        assertEquals(List.of(DBCustomer.PetSize.Small), resource.getPetSizes(DBCustomer.PetType.Cat));
        assertEquals("Dog, Cat", resource.getPetTypeDescription());

        // With no availability, every pet type and every size is allowed, and both descriptions
        // read "Any".
        DBBookingResources any = resource(DBBooking.Type.Boarding, 2, "Any", 1, null);
        assertEquals("Any", any.getPetTypeDescription());
        assertEquals("Any", any.getShortPetSizesDescription());
    }
}
