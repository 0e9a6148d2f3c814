/*
 * Binds a booking's check-in and check-out dates to two date items and its resource to a segmented
 * control, each given a non-empty validator. A change to either date rebuilds the resource options
 * for the new range, keeping the chosen resource if it is still offered. On done, the chosen
 * resource decides the path: a selectable one saves at once, one without access shows an error,
 * and otherwise the user must confirm first. Saving marks the booking an appointment, writes it
 * and tells the listener.
 */
package com.velmeren.UI.Modules.Booking.New;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmeren.DB.Models.DBBooking;
import com.velmeren.DB.Models.DBBookingResources;
import com.velmeren.DB.Models.DBBookingResources.ResourceInfo;
import com.velmeren.DB.Models.DBCustomer;
import com.velmeren.R;
import com.velmeren.UI.Shared.Components.ICAlertDialog;
import com.velmeren.UI.Shared.Forms.DateFormItem;
import com.velmeren.UI.Shared.Forms.FormFragment;
import com.velmeren.UI.Shared.Forms.FormItem;
import com.velmeren.UI.Shared.Forms.SegmentedControlFormItem;
import com.velmeren.UI.Shared.Forms.Validation.NonEmptyObjectValidator;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;

import java.util.List;
import java.util.Objects;

/**
 * The start, end and resource of an appointment booking. The resources offered depend on the
 * dates, so they are reloaded when a date changes.
 */
public class AppointmentFragment extends FormFragment implements FormItem.EventListener {
    public interface EventListener extends ICFragment.EventListener {
        void onAppointmentSaved(DBBooking booking);
        void onAppointmentCancelled();
    }

    /**
     * Set by setBooking, which must run before the view is created, since onCreateView reads it
     * straight away.
     */
    private DBBooking mBooking;
    private DBCustomer mCustomer;
    private DateFormItem mStartItem;
    private DateFormItem mEndItem;
    private SegmentedControlFormItem mResourceItem;

    /**
     * The booking whose dates and resource the form shows and saves; the customer, if any, decides
     * which resources suit.
     */
    public void setBooking(DBBooking booking, DBCustomer customer) {
        mBooking = booking;
        mCustomer = customer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appointment, container, false);
        mStartItem = rootView.findViewById(R.id.start_date_item);
        mEndItem = rootView.findViewById(R.id.end_date_item);
        mResourceItem = rootView.findViewById(R.id.resource_item);

        mStartItem.setValue(mBooking.checkInDate);
        mEndItem.setValue(mBooking.checkOutDate);
        for (FormItem item : List.of(mStartItem, mEndItem, mResourceItem)) {
            item.addValidator(new NonEmptyObjectValidator());
        }
        mStartItem.setListener(this);
        mEndItem.setListener(this);
        // Called after both dates are in place, as the options are looked up for them; the
        // booking's current resource stays chosen if still offered.
        loadResources(mBooking.resourceId);
        return rootView;
    }

    /**
     * Offers the resources for the chosen dates, keeping the one with the given id chosen.
     */
    private void loadResources(Integer chosenResourceId) {
        List<ResourceInfo> infos = DBBookingResources.getResourceInfos(mBooking, mCustomer, mStartItem.getValue(), mEndItem.getValue());
        mResourceItem.setOptionsModels(infos);
        ResourceInfo chosen = null;
        // No break: if two infos share the id, the last one wins; when none matches, null clears
        // the choice, e.g. for a resource no longer offered for the new dates.
        for (ResourceInfo info : infos) {
            if (Objects.equals(info.resource.id, chosenResourceId)) {
                chosen = info;
            }
        }
        mResourceItem.setValue(chosen);
    }

    protected void notifyListenerAboutDone() {
        // Nothing is saved while any item's validators fail.
        if (!getForm().validateItemValues()) {
            return;
        }
        ResourceInfo info = (ResourceInfo) mResourceItem.getValue();
        if (info.isSelectable()) {
            save(info);
        } else if (!info.hasAccess()) {
            ICAlertDialog.error(info.getErrorMessage(), R.string.app_general_ok);
        } else {
            // The negative button gets no listener, so cancelling only closes the dialog and
            // leaves the booking unsaved.
            ICAlertDialog.confirm(null, info.getConfirmationMessage(), R.string.app_general_cancel,
                    R.string.app_general_ok, null, (dialog, which) -> save(info));
        }
    }

    protected void notifyListenerAboutCancel() {
        if (getListener() != null) {
            ((EventListener) getListener()).onAppointmentCancelled();
        }
    }

    private void save(ResourceInfo info) {
        // The form's dates and resource are copied into the booking only here, so a cancelled form
        // leaves the booking object untouched.
        mBooking.type = DBBooking.Type.Appointment.getId();
        mBooking.checkInDate = mStartItem.getValue();
        mBooking.checkOutDate = mEndItem.getValue();
        mBooking.resourceId = info.resource.id;
        mBooking.saveWithoutRelations();
        if (getListener() != null) {
            ((EventListener) getListener()).onAppointmentSaved(mBooking);
        }
    }

    // region FormItem.EventListener
    @Override
    public void onFormItemStartEditing(FormItem item) {
    }

    @Override
    public void onFormItemValueChanged(FormItem item, Object newValue) {
        ResourceInfo chosen = (ResourceInfo) mResourceItem.getValue();
        // Passes the present choice on so a reload keeps it; fires for both date items, the only
        // ones given this listener.
        loadResources(chosen != null ? chosen.resource.id : null);
    }

    @Override
    public void onFormItemEndEditing(FormItem item) {
    }

    @Override
    public void onFormItemVisibilityChanged(FormItem item, boolean isVisible) {
    }
    // endregion
}
