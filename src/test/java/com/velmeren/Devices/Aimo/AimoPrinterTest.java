/*
 * Exercises USB receipt printer discovery and printing under Robolectric, with a shadow UsbManager
 * that records permission requests. attach registers fake devices, discover runs the discovery
 * handler with the test as listener and waits on a latch for the finish callback, and print runs
 * one job synchronously. The bytes a device received, read back through UsbController.sentTo, are
 * checked for the leading commands, raster bands matching the rendered receipt, the closing bytes
 * and the drawer pulse.
 */
package com.velmeren.Devices.Aimo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.velmeren.DB.Models.DBPrintTask;
import com.velmeren.Devices.Printer.Printer;
import com.velmeren.Devices.Printer.PrinterDiscoveryHandler;
import com.velmeren.Devices.Printer.ReceiptPrinting;
import com.zj.usbsdk.UsbController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AimoPrinterTest.AskedUsbManager.class)
public class AimoPrinterTest implements PrinterDiscoveryHandler.DiscoveryListener {
    private static final byte[] PULSE = {0x1B, 0x70, 0, 0x19, (byte) 0xFA};

    @Implements(UsbManager.class)
    public static class AskedUsbManager extends ShadowUsbManager {
        static final List<String> sAsked = new ArrayList<>();

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent intent) {
            sAsked.add(device.getDeviceName());
        }
    }

    /** The serial "denied" throws, as since Android 11 without permission. */
    public static UsbDevice attach(String name, int vendorId, int productId, String serial, boolean permitted) {
        // The device is added with the given permission flag, which decides whether discovery has
        // to request permission; the serial reader answers from the serial passed in.
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Maker", "Model", "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                if ("denied".equals(serial)) {
                    throw new SecurityException();
                }
                return serial;
            }
        });
        shadowOf(getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private final List<Printer> mFound = new ArrayList<>();
    /**
     * Counted down by onDiscoveryFinished; discover fails if that does not happen within five
     * seconds.
     */
    private final CountDownLatch mFinished = new CountDownLatch(1);

    @Override
    public void onPrintersDiscovered(Printer.Type type, List<Printer> printers) {
        mFound.addAll(printers);
    }

    @Override
    public void onDiscoveryFinished(Printer.Type type) {
        mFinished.countDown();
    }

    private List<Printer> discover() throws InterruptedException {
        Robolectric.buildActivity(Activity.class).setup();
        AimoPrinter.getDiscoveryHandler(getApplication(), this).startDiscovery();
        assertTrue(mFinished.await(5, TimeUnit.SECONDS));
        // Sorting by address gives the tests fixed indexes whatever the discovery order.
        mFound.sort((a, b) -> a.getAddress().compareTo(b.getAddress()));
        return mFound;
    }

    private static DBPrintTask print(Printer printer, String text, boolean openDrawer) {
        DBPrintTask task = new DBPrintTask();
        task.receiptText = text;
        task.openDrawer = openDrawer;
        // run() is called directly, so the job has finished and the task's status and error are
        // set when print returns.
        printer.createPrintJob(task).run();
        return task;
    }

    @Test
    public void discoveryListsSupportedDevicesAndAsksMissingPermission() throws Exception {
        attach("/dev/usb/1/1", 0x0416, 0x5011, "A", true);
        attach("/dev/usb/1/2", 0x1CB0, 0x0003, "B", false);
        attach("/dev/usb/1/3", 0x046D, 0xC52B, "C", false);
        List<Printer> printers = discover();
        // Sorted, index 1 being /dev/usb/1/2 means the two printers are /dev/usb/1/1 and
        // /dev/usb/1/2; the third device is skipped, and only the one attached without permission
        // is asked for it.
        assertEquals(2, printers.size());
        assertEquals("/dev/usb/1/2", printers.get(1).getAddress());
        assertEquals(Arrays.asList("/dev/usb/1/2"), AskedUsbManager.sAsked);
    }

    @Test
    public void printJobSendsBandsBetweenCommandsAndFailsOffUsb() throws Exception {
        UsbDevice device = attach("/dev/usb/2/1", 0x0483, 0x5740, "P", true);
        Printer printer = discover().get(0);
        String text = "TOTAL 9.99\n".repeat(30);
        assertEquals(DBPrintTask.Status.Printed, print(printer, text, false).status);
        // sentTo returns all bytes written to the device so far; the later drawer check reads from
        // where this job's bytes end.
        byte[] sent = UsbController.sentTo(device);
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x33, 0}, Arrays.copyOf(sent, 5));
        // GS v 0 bands of 72-byte rows, mostly white.
        int at = 5, bands = 0, rows = 0, dark = 0;
        // at ends on the first byte after the last band; 72 bytes of 8 dots each make a 576-dot
        // row, the width the receipt is rendered at below.
        for (; sent[at] == 0x1D && sent[at + 4] == 72; bands++) {
            // Header bytes 6 and 7 hold the row count, low byte first: 0x00, 0x01 mean 256 rows,
            // so the band spans 8 + 72 × 256 = 18440 bytes.
            int end = at + 8 + 72 * ((sent[at + 6] & 0xFF) | (sent[at + 7] & 0xFF) << 8);
            rows += (end - at - 8) / 72;
            for (at += 8; at < end; at++) {
                dark += Integer.bitCount(sent[at] & 0xFF);
            }
        }
        int height = ReceiptPrinting.renderReceipt(text, 576).getHeight();
        // With integer division a receipt 768 rows high must yield exactly three bands holding 768
        // rows in all.
        assertEquals(height / 256, bands);
        assertEquals(height, rows);
        // Some ink but under a quarter of the dots: for 768 rows the bound is 768 × 576 / 4 =
        // 110592.
        assertTrue(dark > 0 && dark < rows * 576 / 4);
        // The output must end with exactly these bytes after the last band.
        assertArrayEquals(new byte[]{0x1B, 0x4A, 48, 0x1D, 0x56, 1, 0x0A, 0x1B, 0x40}, Arrays.copyOfRange(sent, at, sent.length));

        print(printer, text, true);
        assertArrayEquals(PULSE, Arrays.copyOfRange(UsbController.sentTo(device), sent.length, sent.length + 5));
        // A host name is refused by connection type, and a USB path with no attached device as not
        // connected.
        assertEquals("Not supported connection type [LAN]", print(new AimoPrinter(getApplication(), "printer.local"), text, false).error);
        assertEquals("Device is not connected", print(new AimoPrinter(getApplication(), "/dev/usb/9/9"), text, false).error);
    }

    @Test
    public void pulseDrawerSendsDrawerPulse() throws Exception {
        UsbDevice device = attach("/dev/usb/3/1", 0x1659, 0x8965, "D", true);
        // With no text but openDrawer set the job still succeeds and sends nothing but the pulse.
        assertEquals(DBPrintTask.Status.Printed, print(discover().get(0), null, true).status);
        assertArrayEquals(PULSE, UsbController.sentTo(device));
    }
}
