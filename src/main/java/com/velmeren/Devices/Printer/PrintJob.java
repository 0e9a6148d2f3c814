/*
 * Runs one DBPrintTask on one Printer. run either pulses the drawer or renders the receipt text to
 * a bitmap at the printer's width and hands it to the subclass. The subclass calls the success or
 * interruption hook itself. Any exception closes the port and records Failed with the message.
 * Every outcome is written to the task through saveOutcome.
 */
package com.velmeren.Devices.Printer;

import android.graphics.Bitmap;

import com.velmeren.DB.Models.DBPrintTask;
import com.velmeren.isskit.Helpers.LogManager;

/**
 * Prints one task on one printer; the outcome is saved on the task.
 */
public abstract class PrintJob implements Runnable {
    private final Printer mPrinter;
    private final DBPrintTask mPrintTask;

    protected PrintJob(Printer printer, DBPrintTask printTask) {
        mPrinter = printer;
        mPrintTask = printTask;
    }

    @Override
    public void run() {
        try {
            if (mPrintTask.isDrawerOnly()) {
                pulseDrawer();
            } else {
                // The image is rendered at the printer's printable width, and the drawer flag
                // travels with it.
                sendToPrinter(ReceiptPrinting.renderReceipt(mPrintTask.receiptText, mPrinter.getPrintableWidth()), mPrintTask.openDrawer);
            }
        } catch (Exception e) {
            // The port is closed before the failure is recorded, so a failed job does not leave it
            // open.
            closePort();
            onPrintJobError(e);
        }
    }

    /**
     * Subclasses report the result by calling onPrintJobSuccess or onPrintJobInterruption, since
     * run records only failures.
     */
    protected abstract void sendToPrinter(Bitmap image, boolean openDrawer) throws Exception;

    protected abstract void pulseDrawer() throws Exception;

    protected abstract void closePort();

    protected void onPrintJobSuccess() {
        saveOutcome(DBPrintTask.Status.Printed, null);
    }

    protected void onPrintJobError(Exception error) {
        LogManager.log(error);
        saveOutcome(DBPrintTask.Status.Failed, error.getMessage());
    }

    protected void onPrintJobInterruption(InterruptedException interruption) {
        saveOutcome(DBPrintTask.Status.Interrupted, null);
    }

    /**
     * Status and error are set together, so a success or interruption clears any earlier error
     * message before the save.
     */
    private void saveOutcome(DBPrintTask.Status status, String error) {
        mPrintTask.status = status;
        mPrintTask.error = error;
        mPrintTask.saveWithoutRelations();
    }
}
