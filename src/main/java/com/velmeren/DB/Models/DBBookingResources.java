/*
 * Decides which booking resources can be offered for a booking and an optional customer.
 * Availability comes from capacity and overlapping bookings; suitability comes from the pet types
 * and sizes parsed out of serviceAvailability. getResourceInfos loads the company's non-deleted
 * resources of the booking's type and counts overlaps from stored bookings plus pending
 * assignments. It then wraps each resource in a ResourceInfo, whose Availability supplies the
 * marker text, messages and permission check. The parsed availability map is cached per instance
 * and cleared on save.
 */
package com.velmeren.DB.Models;

import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.velmeren.Helpers.Extensions.SpannableKt;
import com.velmeren.Helpers.ICAppearanceManager;
import com.velmeren.R;
import com.velmeren.UserSession;
import com.velmeren.isskit.DB.SyncableEntity;
import com.velmeren.isskit.Helpers.List.ListHelper;
import com.velmeren.isskit.Helpers.LocalizationManager;
import com.velmeren.isskit.Helpers.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@Table(name = "DBBookingResources", id = "_id")
public class DBBookingResources extends SyncableEntity {
    /**
     * String.split takes a regex, so the pipe must be escaped. Segments are key:value pairs joined
     * by pipes; for example, 10:1|10:2 maps key 10 to [1, 2].
     */
    private static final String AVAILABILITY_SEGMENT_SEPARATOR = "\\|";
    private static final String AVAILABILITY_KEY_VALUE_SEPARATOR = ":";

    @Column
    public String name;

    @Column
    public Integer capacity;

    @Column
    public Integer type;

    @Column
    public String serviceAvailability;

    @Column
    public Integer companyId;

    /**
     * The parsed form of serviceAvailability, built lazily, where null means not yet parsed. Only
     * saveWithoutRelations clears it, so assigning serviceAvailability directly does not refresh
     * it until the next save.
     */
    private Map<Integer, List<Integer>> mAvailabilityCache;

    /**
     * A null capacity counts as 0, which makes the resource unavailable.
     */
    public int getCapacity() {
        return capacity == null ? 0 : capacity;
    }

    /**
     * Pairs a resource with its computed Availability. Only Default is selectable; the other
     * states expose error and confirmation text and a permission check.
     */
    public static class ResourceInfo {
        public DBBookingResources resource;
        private final Availability availability;

        /**
         * Resolved once when the class is initialised, not on each description.
         */
        private static final int MARKER_COLOR = ICAppearanceManager.getColor(R.color.boarding_resource_marker);

        public ResourceInfo(DBBookingResources resource, boolean available, boolean suitable) {
            this.resource = resource;
            this.availability = Availability.from(available, suitable);
        }

        /**
         * The arguments are the marker, error and confirmation string resources plus a permission
         * rule id. Default carries only nulls, and Unusable reuses Unsuitable's marker and error
         * text but has no rule id of its own.
         */
        public enum Availability {
            Default(null, null, null, null),
            Unavailable(R.string.booking_appointment_resource_unavailable, R.string.boarding_resource_unavailable_not_allowed, R.string.boarding_resource_unavailable_confirmation, 1141),
            Unsuitable(R.string.booking_appointment_resource_unsuitable, R.string.boarding_resource_unsuitable_not_allowed, R.string.boarding_resource_unsuitable_confirmation, 1140),
            Unusable(R.string.booking_appointment_resource_unsuitable, R.string.boarding_resource_unsuitable_not_allowed, R.string.boarding_resource_unusable_confirmation, null);

            private final Integer markerResId;
            private final Integer errorResId;
            private final Integer confirmationResId;
            private final Integer permissionRuleId;

            Availability(Integer markerResId, Integer errorResId, Integer confirmationResId, Integer permissionRuleId) {
                this.markerResId = markerResId;
                this.errorResId = errorResId;
                this.confirmationResId = confirmationResId;
                this.permissionRuleId = permissionRuleId;
            }

            /**
             * Returns an empty string rather than null when there is no marker, so formatted text
             * never shows null.
             */
            public String getMarker() {
                return markerResId != null ? LocalizationManager.getString(markerResId) : "";
            }

            /**
             * Unlike the marker and confirmation getters, this returns null for Default.
             */
            public String getErrorMessage() {
                return errorResId != null ? LocalizationManager.getString(errorResId) : null;
            }

            public String getConfirmationMessage() {
                return confirmationResId != null ? LocalizationManager.getString(confirmationResId) : "";
            }

            /**
             * Unusable has no rule id, so it requires both the Unsuitable and the Unavailable
             * permissions.
             */
            public boolean hasAccess() {
                if (this == Default) {
                    return true;
                }

                if (this == Unusable) {
                    return DBEmployee.hasPermissionForCurrentUser(Unsuitable.permissionRuleId)
                            && DBEmployee.hasPermissionForCurrentUser(Unavailable.permissionRuleId);
                }

                return DBEmployee.hasPermissionForCurrentUser(permissionRuleId);
            }

            /**
             * The combined case is checked first. For example, available true and suitable false
             * gives Unsuitable.
             */
            public static Availability from(boolean available, boolean suitable) {
                if (!suitable && !available) {
                    return Unusable;
                }

                if (!suitable) {
                    return Unsuitable;
                }

                if (!available) {
                    return Unavailable;
                }

                return Default;
            }
        }

        /**
         * The text is the resource name, a space and the marker, with the marker part coloured by
         * MARKER_COLOR.
         */
        public SpannableString getDescription() {
            String marker = getMarker();
            String data = String.format("%s %s", resource.toString(), marker);
            return SpannableKt.createColorSpanText(data, marker, MARKER_COLOR);
        }

        public boolean isSelectable() {
            return availability == Availability.Default;
        }

        private String getMarker() {
            return availability.getMarker();
        }

        public boolean hasAccess() {
            return availability.hasAccess();
        }

        public String getErrorMessage() {
            return availability.getErrorMessage();
        }

        public String getConfirmationMessage() {
            return availability.getConfirmationMessage();
        }

        @Override
        @NonNull
        public String toString() {
            return String.format("%s %s", resource.toString(), getMarker());
        }
    }

    @Override
    @NonNull
    public String toString() {
        return !TextUtils.isEmpty(name) ? name : "";
    }

    private void resetAvailabilityCaches() {
        mAvailabilityCache = null;
    }

    /**
     * Dropping the parsed map before saving makes the next read reparse serviceAvailability.
     */
    @Override
    public boolean saveWithoutRelations() {
        resetAvailabilityCaches();
        return super.saveWithoutRelations();
    }

    @NonNull
    public static List<DBBookingResources> getResources(@NonNull DBBooking.Type bookingType) {
        return getResources(bookingType, null);
    }

    @NonNull
    public static List<DBBookingResources> getResources(@NonNull DBBooking.Type bookingType, @Nullable String query) {
        // Restricted to non-deleted rows of the requested type within the session's current
        // company.
        From request = new Select()
                .from(DBBookingResources.class)
                .where("isDeleted = 0")
                .and("type = ?", bookingType.getId())
                .and("companyId = ?", UserSession.getInstance().getCurrentCompanyId());

        if (!TextUtils.isEmpty(query)) {
            // The query is bound as a parameter, but any % or _ it contains still act as LIKE
            // wildcards.
            request.and("name LIKE ?", "%" + query + "%");
        }

        return request.execute();
    }

    @NonNull
    public static List<ResourceInfo> getResourceInfos(@NonNull DBBooking booking, @Nullable DBCustomer customer, @Nullable Date checkInDate, @Nullable Date checkOutDate) {
        // Delegates with no pending assignments.
        return getResourceInfos(booking, customer, checkInDate, checkOutDate, Map.of());
    }

    @NonNull
    public static List<ResourceInfo> getResourceInfos(@NonNull DBBooking booking, @Nullable DBCustomer customer, @Nullable Date checkInDate, @Nullable Date checkOutDate, @NonNull Map<Long, Integer> pendingBookingResources) {
        // Despite the annotation, a null booking is handled here and yields an empty list.
        if (booking == null) {
            return Collections.emptyList();
        }

        DBBooking.Type bookingType = booking.getType();

        List<DBBookingResources> resources = DBBookingResources.getResources(bookingType);
        // Without a customer, no overlap queries run: availability reduces to capacity > 0 and
        // every resource is suitable.
        boolean isCustomerPresent = customer != null;
        Map<Integer, String> customFieldsRef = isCustomerPresent ? customer.getCustomFieldsValues() : Map.of();
        DBCustomer.PetType actualPetType = isCustomerPresent ? customer.getPetType(customFieldsRef) : null;
        DBCustomer.PetSize actualPetSize = isCustomerPresent ? customer.getPetSize(actualPetType, customFieldsRef) : null;

        // The current booking and the pending bookings are left out of the stored overlap count so
        // they are not counted twice. The pending ones are added back from
        // pendingBookingResources, using their pending resource ids.
        Set<Long> localExcludeBookingIdsSet = new HashSet<>();
        if (isCustomerPresent) {
            localExcludeBookingIdsSet.addAll(pendingBookingResources.keySet());
            localExcludeBookingIdsSet.add(booking.mobileId);
        }

        Map<Integer, Integer> overlappingResources = isCustomerPresent ?
                DBBooking.getResourceOverlapCounts(bookingType, checkInDate, checkOutDate, localExcludeBookingIdsSet) : Map.of();

        Map<Integer, Integer> pendingOverLappingResourcesMap = isCustomerPresent
                ? countPendingOverlapByResourceId(pendingBookingResources) : Map.of();

        return ListHelper.map(resources, resource -> {
            int capacity = resource.getCapacity();
            int resourceId = resource.id;
            boolean isAvailable = capacity > 0;
            boolean isSuitable = !isCustomerPresent;

            if (isCustomerPresent) {
                int pendingOverLappingResources = pendingOverLappingResourcesMap.getOrDefault(resourceId, 0);
                int overlappedResources = overlappingResources.getOrDefault(resourceId, 0) + pendingOverLappingResources;
                // For example, capacity 2 with one stored overlap and one pending overlap gives 2
                // < 2, which is false, so the resource is unavailable.
                isAvailable = overlappedResources < capacity;

                // A resource with no pet types accepts any pet. If the customer's pet type is not
                // listed, isSuitable keeps its initial false.
                List<DBCustomer.PetType> resourcePetTypes = resource.getPetTypes();
                if (resourcePetTypes.isEmpty()) {
                    isSuitable = true;
                } else if (resourcePetTypes.contains(actualPetType)) {
                    List<DBCustomer.PetSize> resourcePetSizes = resource.getPetSizes(actualPetType);
                    // An empty size list accepts any size of the matching type.
                    isSuitable = resourcePetSizes.isEmpty() || resourcePetSizes.contains(actualPetSize);
                }
            }

            return new ResourceInfo(resource, isAvailable, isSuitable);
        });
    }


    /**
     * Counts how many pending bookings target each resource, skipping null values. For example,
     * values 5, 5, 7 and null give {5=2, 7=1}.
     */
    private static Map<Integer, Integer> countPendingOverlapByResourceId(Map<Long, Integer> pendingBookingResources) {
        Map<Integer, Integer> result = new HashMap<>();
        for (Integer resourceId : pendingBookingResources.values()) {
            if (resourceId == null) {
                continue;
            }

            result.merge(resourceId, 1, (a, b) -> a + b);
        }
        return result;
    }

    /**
     * Retrieve the pet types that this resource can work with.
     *
     * @return List<DBCustomer.PetType>
     */
    public List<DBCustomer.PetType> getPetTypes() {
        List<DBCustomer.PetType> result;
        Map<Integer, List<Integer>> serviceAvailability = getServiceAvailabilityMap();
        if (serviceAvailability.isEmpty()) {
            return List.of();
        }

        // Pet type ids are stored under key 372 of the availability map
        List<Integer> petTypeIds = serviceAvailability.get(DBCustomer.PET_TYPE_DESCRIPTOR);
        if (petTypeIds == null || petTypeIds.isEmpty()) {
            return List.of();
        }

        // Ids that fromId maps to null are dropped rather than kept as null entries.
        result = ListHelper.map(petTypeIds, DBCustomer.PetType::fromId);
        result = ListHelper.filter(result, Objects::nonNull);

        return result;
    }

    /**
     * Retrieve the pet sizes that this resource can work with. If there are regular types (without size), it will be ignored.
     *
     * @return List<DBCustomer.PetSize>
     */
    public List<DBCustomer.PetSize> getPetSizes() {
        // Collects the sizes across all of the resource's own pet types.
        return getPetSizes(getPetTypes());
    }

    public List<DBCustomer.PetSize> getPetSizes(@Nullable DBCustomer.PetType petType) {
        return getPetSizes(petType != null ? List.of(petType) : List.of());
    }

    public List<DBCustomer.PetSize> getPetSizes(@NonNull List<DBCustomer.PetType> actualPetTypes) {
        if (actualPetTypes.isEmpty()) {
            return List.of();
        }

        List<DBCustomer.PetType> petTypes = getPetTypes();
        // Only types that have sizes and appear in the requested list contribute, and each is
        // looked up under its own size descriptor key.
        petTypes = ListHelper.filter(petTypes, pt -> pt.hasSize() && actualPetTypes.contains(pt));
        Map<Integer, List<Integer>> serviceAvailability = getServiceAvailabilityMap();
        if (serviceAvailability.isEmpty() || petTypes.isEmpty()) {
            return List.of();
        }

        // A set, so a size id listed under several pet types appears once; the result follows set
        // order, not the stored string's order.
        Set<Integer> petSizeIds = new HashSet<>();
        for (DBCustomer.PetType petType : petTypes) {
            List<Integer> sizeIds = serviceAvailability.get(petType.getSizeDescriptor());
            if (sizeIds == null) {
                continue;
            }

            petSizeIds.addAll(sizeIds);
        }

        List<DBCustomer.PetSize> result = ListHelper.map(new ArrayList<>(petSizeIds), DBCustomer.PetSize::fromId);
        return ListHelper.filter(result, Objects::nonNull);
    }

    /**
     * Skips malformed segments: empty ones, ones that do not split into exactly two parts, and
     * ones with non-integer parts (these are logged). Repeated keys accumulate values, so 1:4|1:5
     * gives {1=[4, 5]}. An empty or null string caches an empty map.
     */
    private Map<Integer, List<Integer>> getServiceAvailabilityMap() {
        if (mAvailabilityCache != null) {
            return mAvailabilityCache;
        }

        mAvailabilityCache = new HashMap<>();

        if (TextUtils.isEmpty(serviceAvailability)) {
            return mAvailabilityCache;
        }

        String[] segments = serviceAvailability.split(AVAILABILITY_SEGMENT_SEPARATOR);
        for (String segment : segments) {
            if (TextUtils.isEmpty(segment)) {
                continue;
            }

            String[] keyValue = segment.split(AVAILABILITY_KEY_VALUE_SEPARATOR);
            if (keyValue.length != 2) {
                continue;
            }

            try {
                int key = Integer.parseInt(keyValue[0]);
                int value = Integer.parseInt(keyValue[1]);
                mAvailabilityCache.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            } catch (NumberFormatException e) {
                LogManager.log(e);
            }
        }

        return mAvailabilityCache;
    }

    /**
     * Falls back to the localized "any" text when no sizes apply; the two methods below follow the
     * same pattern with full size titles and pet type names.
     */
    public String getShortPetSizesDescription() {
        List<DBCustomer.PetSize> sizes = getPetSizes();
        if (sizes.isEmpty()) {
            return LocalizationManager.getString(R.string.app_general_any);
        }

        return ListHelper.join(ListHelper.map(sizes, DBCustomer.PetSize::getShortTitle), ", ");
    }

    public String getPetSizesDescription() {
        List<DBCustomer.PetSize> sizes = getPetSizes();
        if (sizes.isEmpty()) {
            return LocalizationManager.getString(R.string.app_general_any);
        }

        return ListHelper.join(ListHelper.map(sizes, DBCustomer.PetSize::toString), ", ");
    }

    public String getPetTypeDescription() {
        List<DBCustomer.PetType> types = getPetTypes();
        if (types.isEmpty()) {
            return LocalizationManager.getString(R.string.app_general_any);
        }

        return ListHelper.join(ListHelper.map(types, DBCustomer.PetType::toString), ", ");
    }
}
