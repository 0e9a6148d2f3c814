/*
 * Classifies USB devices by vendor and product id for display. identifyDevice recognises only the
 * Aimo printer and reports everything else as UNKNOWN. Each type's display name is looked up from
 * its string resource when it is asked for.
 */
package com.velmeren.Helpers;

import com.velmeren.Devices.Aimo.AimoPrinter;
import com.velmeren.R;
import com.velmeren.isskit.Helpers.LocalizationManager;

public final class DeviceManager {
    private DeviceManager() {
    }

    public enum UsbDeviceType {
        AIMO_PRINTER(R.string.usb_device_type_aimo_printer),
        UNKNOWN(R.string.app_general_unknown);

        private final int mNameRes;

        UsbDeviceType(int nameRes) {
            mNameRes = nameRes;
        }

        public String getDisplayName() {
            return LocalizationManager.getString(mNameRes);
        }

        public static UsbDeviceType identifyDevice(int vendorId, int productId) {
            // Only devices that the Aimo discovery handler recognises become AIMO_PRINTER.
            return AimoPrinter.AimoDiscoveryHandler.isAimoDevice(vendorId, productId) ? AIMO_PRINTER : UNKNOWN;
        }

        public static String formatDeviceId(int id) {
            // The id is shown as four upper-case hex digits, so 255 gives "0x00FF".
            return String.format("0x%04X", id);
        }
    }
}
