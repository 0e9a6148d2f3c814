// Stand-in for the printer maker's USB library, over Android's UsbManager. The printer is a
// device, so what sendByte and openCashBox send is kept per device name for a run to read.
package com.zj.usbsdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UsbController {
    private static final String ACTION_USB_PERMISSION = "com.zj.usbsdk.USB_PERMISSION";
    // ESC p 0: pulse drawer pin 2 for 50 ms on, 500 ms off.
    private static final byte[] CASH_BOX_PULSE = {0x1B, 0x70, 0x00, 0x19, (byte) 0xFA};
    private static final Map<String, ByteArrayOutputStream> sSent = new HashMap<>();

    private final Activity mActivity;
    private final UsbManager mUsbManager;

    public UsbController(Activity activity, Handler handler) {
        mActivity = activity;
        mUsbManager = (UsbManager) activity.getSystemService(Activity.USB_SERVICE);
    }

    public HashMap<String, UsbDevice> getUsbList() {
        return mUsbManager.getDeviceList();
    }

    public boolean isHasPermission(UsbDevice device) {
        return mUsbManager.hasPermission(device);
    }

    public void getPermission(UsbDevice device) {
        mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mActivity, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mActivity.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
    }

    public UsbDevice getDev(Integer vendorId, Integer productId) {
        for (UsbDevice device : getUsbList().values()) {
            if (Integer.valueOf(device.getVendorId()).equals(vendorId) && Integer.valueOf(device.getProductId()).equals(productId)) {
                return device;
            }
        }
        return null;
    }

    public void sendByte(byte[] data, UsbDevice device) {
        synchronized (sSent) {
            sSent.computeIfAbsent(device.getDeviceName(), name -> new ByteArrayOutputStream()).writeBytes(data);
        }
    }

    public void openCashBox(UsbDevice device) {
        sendByte(CASH_BOX_PULSE, device);
    }

    /**
     * Everything sent to the device so far.
     */
    public static byte[] sentTo(UsbDevice device) {
        synchronized (sSent) {
            ByteArrayOutputStream sent = sSent.get(device.getDeviceName());
            return sent == null ? new byte[0] : sent.toByteArray();
        }
    }
}
