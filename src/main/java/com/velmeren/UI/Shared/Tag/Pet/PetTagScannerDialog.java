/*
 * Provides the pet-tag version of the tag scanner popup. It holds one PetTagScannerFragment as its
 * content and passes the optional customer to it, so a scanned tag can be registered for that
 * customer. The same customer decides the dialog title. The static show helpers build, configure
 * and display the dialog in one call.
 */
package com.velmeren.UI.Shared.Tag.Pet;

import android.app.FragmentManager;

import com.velmeren.DB.Models.DBCustomer;
import com.velmeren.R;
import com.velmeren.UI.Shared.Tag.TagScannerDialog;
import com.velmeren.UI.Shared.Tag.TagScannerFragment;
import com.velmeren.isskit.Helpers.LocalizationManager;

public class PetTagScannerDialog extends TagScannerDialog {
    private DBCustomer mCustomer;
    /**
     * Created along with the dialog, so setCustomer can pass the customer on before any view
     * exists.
     */
    private final PetTagScannerFragment mContentFragment = new PetTagScannerFragment();
    public void setCustomer(DBCustomer customer) {
        mCustomer = customer;
        mContentFragment.setCustomer(customer);
    }

    @Override
    protected TagScannerFragment getContentFragment() {
        return mContentFragment;
    }

    @Override
    protected String getDialogTitle() {
        // With a customer, the title includes the customer's full name; without one, a generic
        // title is used.
        if (mCustomer != null) {
            return LocalizationManager.getString(R.string.register_find_my_pet_tag_for_customer, mCustomer.getFullName());
        } else {
            return LocalizationManager.getString(R.string.register_find_my_pet_tag);
        }
    }

    public PetTagScannerDialog() {
        super();
    }

    /**
     * Shows the dialog with no customer and no listener.
     */
    public static void show(FragmentManager fm) {
        show(fm, null, null);
    }

    public static void show(FragmentManager fm, DBCustomer customer, EventListener listener) {
        PetTagScannerDialog dialog = new PetTagScannerDialog();
        dialog.setCustomer(customer);
        dialog.setListener(listener);
        // The class's simple name is used as the fragment tag.
        dialog.show(fm, dialog.getClass().getSimpleName());
    }
}
