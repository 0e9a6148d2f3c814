/*
 * Checks the USB device dialog. With nothing attached it hides the table and shows the no-devices
 * text. A refresh click lists a header and one row per device, and an attach broadcast alone adds
 * a new device. Rows are compared as text, and odd rows (the header is row 0) are expected to
 * carry a background.
 */
package com.velmeren.UI.RootPage.Info;

import static com.velmeren.Devices.Aimo.AimoPrinterTest.attach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmeren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceListDialogTest {
    /**
     * Flattens the table row by row into one string, reading every cell as a TextView, so two
     * devices give three lines including the header.
     */
    private static String text(ViewGroup table) {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Cells 0 to 3 end in a bar and cell 4 ends the line, which fits five columns; any
                // later cell would also end in a line break.
                text.append(((TextView) row.getChildAt(c)).getText()).append(c < 4 ? "|" : "\n");
            }
        }
        return text.toString();
    }

    @Test
    public void listsDevicesStripedAndRebuilds() {
        UsbDeviceListDialog dialog = new UsbDeviceListDialog();
        dialog.show(Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager(), "usb");
        // Runs the queued fragment transaction so getView() below is not null.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        ViewGroup table = root.findViewById(R.id.tableLayout);
        View noDevices = root.findViewById(R.id.txtNoDevices);
        assertEquals(View.GONE, table.getVisibility());
        assertEquals(View.VISIBLE, noDevices.getVisibility());

        attach("/dev/usb/1/1", 0x0416, 0x5011, "S1", true);
        attach("/dev/usb/1/2", 0x046D, 0xC52B, null, true);
        // The checks that follow run without an idle, so they pass only if the refresh rebuilds
        // the table during the click itself.
        root.findViewById(R.id.btnRefresh).performClick();
        assertEquals(View.GONE, noDevices.getVisibility());
        String text = text(table);
        assertTrue(text.startsWith("Device|Serial number|Vendor ID|Product ID|Type\n"));
        assertTrue(text.contains("/dev/usb/1/1|S1|0x0416|0x5011|Aimo receipt printer - Model\n"));
        // A null serial is expected to read Unknown; ids print as 0x and four uppercase hex
        // digits, e.g. 0x046D.
        assertTrue(text.contains("/dev/usb/1/2|Unknown|0x046D|0xC52B|Unknown - Model\n"));
        assertTrue(table.getChildAt(1).getBackground() != null && table.getChildAt(2).getBackground() == null);

        attach("/dev/usb/1/3", 0x1CBE, 0x0003, "denied", true);
        // There is no refresh click here, so the row must come from the attach broadcast, which is
        // delivered on the main looper by the next idle.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(table).contains("/dev/usb/1/3|Not available since Android 11|0x1CBE|0x0003|Aimo receipt printer - Model\n"));
        assertTrue(table.getChildAt(3).getBackground() != null);
    }
}
