/*
 * Base class for finding printers of one type. A subclass starts a DiscoveryThread, which reports
 * found printers and the end of the search through the protected callbacks. These callbacks
 * forward to the listener with the subclass's printer type and run on the discovery thread, not
 * the caller's.
 */
package com.velmeren.Devices.Printer;

import android.content.Context;

import java.util.List;

/**
 * Finds the printers of one type on a discovery thread; the listener is called on that thread.
 */
public abstract class PrinterDiscoveryHandler {
    public interface DiscoveryListener {
        void onPrintersDiscovered(Printer.Type type, List<Printer> printers);

        void onDiscoveryFinished(Printer.Type type);
    }

    protected static class DiscoveryThread extends Thread {
        public DiscoveryThread(Runnable discovery) {
            // Naming the thread makes it recognisable in thread dumps and logs.
            super(discovery, "Printer discovery");
        }
    }

    private final Context mContext;
    private final DiscoveryListener mListener;
    /**
     * Held here for subclasses to start and keep; this class never starts it.
     */
    protected DiscoveryThread mDiscoveryThread;

    protected PrinterDiscoveryHandler(Context context, DiscoveryListener listener) {
        mContext = context;
        mListener = listener;
    }

    protected abstract Printer.Type getPrinterType();

    protected Context getContext() {
        return mContext;
    }

    /**
     * Subclasses start their discovery thread after this.
     */
    public synchronized void startDiscovery() {
    }

    protected void onPrintersDiscovered(List<Printer> printers) {
        // The type comes from the subclass, so one listener can tell apart results from handlers
        // of different types.
        mListener.onPrintersDiscovered(getPrinterType(), printers);
    }

    protected void onDiscoveryFinished() {
        mListener.onDiscoveryFinished(getPrinterType());
    }
}
