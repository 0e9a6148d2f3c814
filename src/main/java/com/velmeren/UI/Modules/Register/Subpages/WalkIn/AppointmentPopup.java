/*
 * Reuses the appointment form as a popup by giving its navigation bar a cancel button on the left
 * and a done button on the right, each forwarding clicks to the inherited listener notifications.
 */
package com.velmeren.UI.Modules.Register.Subpages.WalkIn;

import android.os.Bundle;
import android.view.View;

import com.velmeren.UI.Modules.Booking.New.AppointmentFragment;
import com.velmeren.UI.Shared.Controls.FontRobotoMediumGlyphButton;
import com.velmeren.isskit.R;

public class AppointmentPopup extends AppointmentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both buttons are built in onCreate, before any view exists, styled by isskit theme
        // attributes through the imported isskit R.
        FontRobotoMediumGlyphButton cancelButton =
                new FontRobotoMediumGlyphButton(getActivity(), null, R.attr.ic_theme_cancelbutton_style);
        FontRobotoMediumGlyphButton doneButton =
                new FontRobotoMediumGlyphButton(getActivity(), null, R.attr.ic_theme_navigationdonebutton_style);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListenerAboutCancel();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListenerAboutDone();
            }
        });

        // The zero padding dimen comes from the app's own R, fully qualified because R here refers
        // to isskit resources.
        getNavigationItem().setRightPaddingDimenRes(com.velmeren.R.dimen.zero);
        getNavigationItem().setLeftButton(cancelButton);
        getNavigationItem().setRightButton(doneButton);
    }
}
