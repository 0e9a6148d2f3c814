/*
 * Base class for a configured printer, identified by id and name and reached at an address. The
 * address decides whether it is reached over USB or the network. Subclasses supply the type, the
 * USB vendor and product ids and the PrintJob for a task. The width, band height and print time
 * are defaults that subclasses may override.
 */
package com.velmeren.Devices.Printer;

import android.content.Context;

import com.velmeren.DB.Models.DBPrintTask;

import java.util.List;

public abstract class Printer {
    public enum Type { Aimo }

    public enum InterfaceType { USB, LAN }

    private String mPrinterId;
    private String mName;
    private String mAddress;
    /**
     * A printer starts enabled.
     */
    private boolean mEnabled = true;
    private boolean mPortOpen;

    protected Printer(Context context, String printerId, String name) {
        mPrinterId = printerId;
        mName = name;
    }

    public abstract Type getType();

    protected abstract Integer getVendorId();

    protected abstract List<Integer> getProductIds();

    public abstract PrintJob createPrintJob(DBPrintTask printTask);

    public String getPrinterId() {
        return mPrinterId;
    }

    public void setPrinterId(String printerId) {
        mPrinterId = printerId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * A USB device name (/dev/bus/usb/...) as address means USB; any other address is a network
     * one.
     */
    public InterfaceType getInterfaceType() {
        return mAddress != null && mAddress.startsWith("/dev/") ? InterfaceType.USB : InterfaceType.LAN;
    }

    /**
     * Dots per line of 80 mm paper at 203 dpi.
     */
    public int getPrintableWidth() {
        // This is the width renderReceipt is given in PrintJob.run.
        return 576;
    }

    /**
     * Pixel rows per band the receipt image is sent in.
     */
    public int getReceiptHeightDivider() {
        return 256;
    }

    public long getReceiptPrintingTimeMillis() {
        return 500;
    }

    /**
     * Only stored here; this class never reads it back.
     */
    public void setPortOpen(boolean portOpen) {
        mPortOpen = portOpen;
    }
}
