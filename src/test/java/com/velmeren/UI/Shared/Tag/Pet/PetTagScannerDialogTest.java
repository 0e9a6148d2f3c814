/*
 * Drives the pet-tag scanner dialog for one customer against the loopback back office that
 * BackOfficeTest starts. Scans are typed as key events. A code that is not a tag URL opens an
 * error alert, and the dialog can't be cancelled until the alert is dismissed. A tag URL is
 * registered for the customer, after which the callback fires, a toast shows and the dialog
 * closes. The server's one-owner-per-tag rule then shows which customer got the tag.
 */
package com.velmeren.UI.Shared.Tag.Pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velmeren.DB.Models.DBCustomer;
import com.velmeren.R;
import com.velmeren.Syncronization.Specific.Customer.Pet.RegisterPetTagTask;
import com.velmeren.isskit.Helpers.LocalizationManager;
import com.velmeren.isskit.Webservice.BackOfficeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PetTagScannerDialogTest extends BackOfficeTest {
    /**
     * Set once the dialog is shown, and read by scan().
     */
    private View mView;

    /**
     * Sends the code to key_input_layout as virtual-keyboard key events, a down and an up for each
     * character, then a lone Enter key-down that the dialog is expected to take as the end of the
     * scan.
     */
    private void scan(String code) {
        View layout = mView.findViewById(R.id.key_input_layout);
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            layout.dispatchKeyEvent(event);
        }
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void scannedTagIsRegisteredForTheCustomer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBCustomer customer = new DBCustomer();
        customer.id = 9;
        customer.firstName = "Ann";
        customer.lastName = "Lee";
        List<Object> registered = new ArrayList<>();
        // The callback adds one true for each registration it is told of, so a single successful
        // scan must leave exactly [true].
        PetTagScannerDialog.show(activity.getFragmentManager(), customer, () -> registered.add(true));
        shadowOf(Looper.getMainLooper()).idle();
        PetTagScannerDialog dialog = (PetTagScannerDialog) activity.getFragmentManager().findFragmentByTag("PetTagScannerDialog");
        mView = dialog.getView();
        // The cancel control is taken as the first child of navigation_left.
        View cancelButton = ((android.view.ViewGroup) mView.findViewById(R.id.navigation_left)).getChildAt(0);
        // Only the dialog's own bar: no framework title strip.
        assertTrue(dialog.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));

        // The title is expected to hold the first name, a space and the last name: Ann Lee.
        assertEquals(LocalizationManager.getString(R.string.register_find_my_pet_tag_for_customer, "Ann Lee"),
                ((TextView) mView.findViewById(R.id.navigation_title)).getText().toString());

        // Not a tag URL: the error alert; until it is dismissed the dialog stays open.
        scan("HELLO");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LocalizationManager.getString(R.string.unable_parse_scanned_tag), shadowOf(alert).getMessage().toString());
        assertFalse(dialog.isCancelable());
        assertEquals(View.GONE, cancelButton.getVisibility());
        alert.dismiss();
        // The dialog's dismiss callbacks go through the main looper, so the cancelable state is
        // checked only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isCancelable());
        assertEquals(View.VISIBLE, cancelButton.getVisibility());

        scan("https://pettags.example/t/abc123");
        // The dialog can't be cancelled while the registration request is in flight.
        assertFalse(dialog.isCancelable());
        // Returns once the callback has added its value, or after about five seconds without it.
        await(registered);
        assertEquals(List.of(true), registered);
        assertEquals(LocalizationManager.getString(R.string.tag_registered), ShadowToast.getTextOfLatestToast());
        assertNull(dialog.getDialog());
        // The tag now belongs to this customer.
        assertEquals(false, run(listener -> new RegisterPetTagTask("abc123", 10, listener)).get(0));
    }
}
