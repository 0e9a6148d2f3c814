/*
 * Finds USB receipt printers whose vendor and product id pair is on a fixed list, and prints
 * bitmap receipts and pulses cash drawers on them. Discovery runs on a background thread. It lists
 * USB devices through one lazily created, shared UsbController, requests permission where it is
 * missing, and reports every matching device to the listener. A print job opens the port,
 * optionally pulses the drawer, and sends init, image, feed, cut and reset bytes. It then waits
 * the receipt printing time before it closes the port and reports success. Opening the port and
 * sending images throw for any interface type other than USB.
 */
package com.velmeren.Devices.Aimo;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.velmeren.DB.Models.DBPrintTask;
import com.velmeren.Devices.Printer.PrintJob;
import com.velmeren.Devices.Printer.Printer;
import com.velmeren.Devices.Printer.PrinterDiscoveryHandler;
import com.velmeren.Devices.Printer.ReceiptPrinting;
import com.velmeren.isskit.Helpers.ActivityManagerBase;
import com.velmeren.isskit.Helpers.LogManager;
import com.zj.usbsdk.UsbController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AimoPrinter extends Printer {
    /**
     * Name used when the interface type is not USB; the USB name is the one below.
     */
    private static final String DEFAULT_PRINTER_NAME_LAN = "Network Aimo Printer";
    private static final String DEFAULT_PRINTER_NAME = "Franpos Aimo Series";
    /**
     * Base printer id; for LAN printers the constructor appends the address to it.
     */
    private static final String DEFAULT_PRINTER_ID = "M200";

    /**
     * Set only by the discovery constructor; otherwise openPort looks it up by vendor and product
     * id the first time it runs.
     */
    private UsbDevice mUsbDevice;
    private Integer mVendorId;
    private Integer mProductId;

    /**
     * One instance is shared by every printer and job; getUsbController creates it on first use.
     */
    private static UsbController sUsbController;

    // Supported (vendor id, product id) pairs
    private static final List<Pair<Integer, Integer>> SUPPORTED_DEVICES = Arrays.asList(
            new Pair<>(0x1CBE, 0x0003),
            new Pair<>(0x1CB0, 0x0003),
            new Pair<>(0x0483, 0x5740),
            new Pair<>(0x0493, 0x8760),
            new Pair<>(0x0416, 0x5011),
            new Pair<>(0x0416, 0xAABB),
            new Pair<>(0x1659, 0x8965),
            new Pair<>(0x0483, 0x5741)
    );

    /**
     * Takes product ids from entries 0 and 2 to 7. Entry 1 has the same product id as entry 0, so
     * each distinct product id appears once.
     */
    private static final List<Integer> SUPPORTED_PRODUCT_IDS = Arrays.asList(
            SUPPORTED_DEVICES.get(0).second,
            SUPPORTED_DEVICES.get(2).second,
            SUPPORTED_DEVICES.get(3).second,
            SUPPORTED_DEVICES.get(4).second,
            SUPPORTED_DEVICES.get(5).second,
            SUPPORTED_DEVICES.get(6).second,
            SUPPORTED_DEVICES.get(7).second
    );

    /**
     * Message sink passed to UsbController; it ignores every message.
     */
    private static final Handler sPrinterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static class AimoDiscoveryHandler extends PrinterDiscoveryHandler {
        AimoDiscoveryHandler(Context context, PrinterDiscoveryHandler.DiscoveryListener listener) {
            super(context, listener);
        }

        @Override
        protected Printer.Type getPrinterType() {
            return Printer.Type.Aimo;
        }

        /**
         * Both ids must match the same entry. For example, (0x0416, 0x5011) matches entry 4, but
         * (0x0416, 0x0003) matches nothing even though each id appears somewhere in the list.
         */
        public static boolean isAimoDevice(int vendorId, int productId) {
            for (Pair<Integer, Integer> info : SUPPORTED_DEVICES) {
                if ((info.first == vendorId) && (info.second == productId)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void startDiscovery() {
            LogManager.logWithPrefix("Aimo printer", "Start Discovery");

            super.startDiscovery();

            // getPrinters runs on the new thread, so USB enumeration and the listener callbacks
            // happen off the caller's thread.
            mDiscoveryThread = new DiscoveryThread(this::getPrinters);
            mDiscoveryThread.start();
        }

        private void getPrinters() {
            LogManager.logWithPrefix("Aimo printer", "Run Discovery printers");
            final UsbController usbController = getUsbController();
            List<Printer> printers = new ArrayList<>();
            // Even with no controller, the listener still receives an empty list and the finished
            // call.
            if (usbController == null) {
                onPrintersDiscovered(printers);
                onDiscoveryFinished();
                return;
            }

            Map<String, UsbDevice> usbDevices = usbController.getUsbList();
            for (String deviceName : usbDevices.keySet()) {
                UsbDevice usbDevice = usbDevices.get(deviceName);
                if (usbDevice != null && isAimoDevice(usbDevice.getVendorId(), usbDevice.getProductId())) {
                    // A permission request is made when permission is missing, but the printer is
                    // added either way; openPort repeats the check before printing.
                    if (!usbController.isHasPermission(usbDevice)) {
                        usbController.getPermission(usbDevice);
                    }

                    LogManager.logWithPrefix("Aimo printer", "Find USB printer [device=%s], [id=%s]", usbDevice.getDeviceName(), usbDevice.getDeviceId());

                    printers.add(new AimoPrinter(getContext(), usbDevice));
                }
            }

            LogManager.logWithPrefix("Aimo printer", "Finish Discovery printers [%d]", printers.size());
            onPrintersDiscovered(printers);
            onDiscoveryFinished();
        }
    }

    /**
     * Used by discovery: the USB device name becomes the address, and the device and its ids are
     * kept so openPort can skip the lookup.
     */
    private AimoPrinter(Context context, UsbDevice usbDevice) {
        this(context, usbDevice.getDeviceName());
        mUsbDevice = usbDevice;
        mVendorId = usbDevice.getVendorId();
        mProductId = usbDevice.getProductId();
    }

    public AimoPrinter(Context context, String address) {
        super(context, DEFAULT_PRINTER_ID, DEFAULT_PRINTER_NAME);
        // A null address becomes an empty string, and surrounding whitespace is trimmed.
        setAddress(address == null ? "" : address.trim());
        // The setName override ignores its argument and picks the name from the interface type.
        setName(DEFAULT_PRINTER_NAME);
        boolean isLan = getInterfaceType() == InterfaceType.LAN;

        // For LAN, an address A gives the id M200_A, so several network printers get distinct ids,
        // and the printer starts disabled.
        if (isLan) {
            setPrinterId(String.format("%s_%s", getPrinterId(), getAddress()));
            setEnabled(false);
        }

        LogManager.logWithPrefix("Aimo printer", "Added printer [id=%s], [address=%s]", getPrinterId(), getAddress());
    }

    @Override
    public void setName(String name) {
        if (getInterfaceType() == InterfaceType.USB) {
            super.setName(DEFAULT_PRINTER_NAME);
        } else {
            super.setName(DEFAULT_PRINTER_NAME_LAN);
        }
    }

    @Override
    public Type getType() {
        return Type.Aimo;
    }

    @Override
    protected Integer getVendorId() {
        return mVendorId;
    }

    @Override
    protected List<Integer> getProductIds() {
        return SUPPORTED_PRODUCT_IDS;
    }

    private static UsbController getUsbController() {
        // Not locked, and bound to whatever activity is current on first call; later calls return
        // the same instance.
        if (sUsbController == null) {
            sUsbController = new UsbController(ActivityManagerBase.getActivity(), sPrinterHandler);
        }
        return sUsbController;
    }

    @Override
    public PrintJob createPrintJob(DBPrintTask printTask) {
        return new AimoPrintJob(this, printTask);
    }

    public class AimoPrintJob extends PrintJob {
        AimoPrintJob(Printer printer, DBPrintTask printTask) {
            super(printer, printTask);
        }

        @Override
        protected void sendToPrinter(Bitmap image, boolean openDrawer) throws Exception {
            // A failure to open is reported through onPrintJobError and not thrown. Exceptions
            // from sendImageCommand propagate to the caller.
            try {
                openPort();
            } catch (Exception e) {
                onPrintJobError(e);
                return;
            }

            if (openDrawer) {
                sendDrawerCommand();
            }

            sendImageCommand(image);

            try {
                // Waits the configured printing time before closing and reporting success. An
                // interrupt reports interruption and returns without calling closePort.
                Thread.sleep(AimoPrinter.this.getReceiptPrintingTimeMillis());
            } catch (InterruptedException e) {
                onPrintJobInterruption(e);
                return;
            }

            closePort();
            onPrintJobSuccess();
        }

        private void sendImageCommand(Bitmap image) throws Exception {
            // A null bitmap fails the job before any bytes are sent.
            if (image == null) {
                throw new Exception("Data not found");
            }
            if (AimoPrinter.this.getInterfaceType() == InterfaceType.USB) {
                UsbController usbController = getUsbController();
                // Resets the printer and sets zero line spacing before the raster data.
                usbController.sendByte(PrinterCommand.POS_Set_PrtInit(), mUsbDevice);
                usbController.sendByte(PrinterCommand.POS_Set_LineSpace(0), mUsbDevice);
                int nMode = 0;
                int paperWidth = AimoPrinter.this.getPrintableWidth();
                int receiptHeightDivider = AimoPrinter.this.getReceiptHeightDivider();

                // A positive divider splits the image into height/divider chunks, e.g. a height of
                // 2000 with a divider of 500 gives 4 chunks. Each chunk is converted and sent as
                // its own raster block. Zero or less sends the whole image at once.
                if (receiptHeightDivider > 0) {
                    int numberOfChunks = image.getHeight() / receiptHeightDivider;
                    ArrayList<Bitmap> imageChunks = ReceiptPrinting.splitImage(image, numberOfChunks);
                    for (int i = 0; i < imageChunks.size(); i++) {
                        byte[] bmpData = PrintPicture.printBMP(imageChunks.get(i), paperWidth, nMode);
                        usbController.sendByte(bmpData, mUsbDevice);
                    }
                } else {
                    byte[] bmpData = PrintPicture.printBMP(image, paperWidth, nMode);
                    usbController.sendByte(bmpData, mUsbDevice);
                }
                // After the image: feed 48, cut, one line feed, then reset again.
                usbController.sendByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48), mUsbDevice);
                usbController.sendByte(PrinterCommand.POS_Set_Cut(1), mUsbDevice);
                usbController.sendByte(PrinterCommand.POS_Set_LF(), mUsbDevice);
                usbController.sendByte(PrinterCommand.POS_Set_PrtInit(), mUsbDevice);
            } else {
                throw new Exception("Does not support connection type: " + AimoPrinter.this.getInterfaceType());
            }
        }

        @Override
        protected void pulseDrawer() throws Exception {
            openPort();
            sendDrawerCommand();
            closePort();
            onPrintJobSuccess();
        }

        private void sendDrawerCommand() {
            // For non-USB types the drawer is skipped silently, so sendToPrinter still prints.
            if (AimoPrinter.this.getInterfaceType() != InterfaceType.USB) {
                return;
            }

            final UsbController usbController = getUsbController();
            usbController.openCashBox(mUsbDevice);
        }

        private void openPort() throws Exception {
            if (AimoPrinter.this.getInterfaceType() == InterfaceType.USB) {
                final UsbController usbController = getUsbController();
                if (usbController == null) {
                    throw new Exception("Usb service is not available");
                }
                // Printers built from an address have no device yet, so the first device matching
                // the stored ids is looked up.
                if (mUsbDevice == null) {
                    mUsbDevice = usbController.getDev(mVendorId, mProductId);
                }
                if (mUsbDevice == null) {
                    throw new Exception("Device is not connected");
                }
                // A permission request is made if needed, and the port is then marked open without
                // waiting for the result.
                if (!usbController.isHasPermission(mUsbDevice)) {
                    usbController.getPermission(mUsbDevice);
                }
                setPortOpen(true);
            } else {
                throw new Exception(String.format("Not supported connection type [%s]", AimoPrinter.this.getInterfaceType()));
            }
        }

        @Override
        protected synchronized void closePort() {
            setPortOpen(false);
        }
    }

    /**
     * Entry point for callers that need a discovery handler for this printer type.
     */
    public static PrinterDiscoveryHandler getDiscoveryHandler(Context context, PrinterDiscoveryHandler.DiscoveryListener listener) {
        return new AimoDiscoveryHandler(context, listener);
    }
}
