package com.velmeren.Devices.Aimo;

/**
 * The ESC/POS commands a print job sends.
 */
public final class PrinterCommand {
    private PrinterCommand() {
    }

    // ESC @
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    // ESC 3 n: line spacing of n dots.
    public static byte[] POS_Set_LineSpace(int dots) {
        return new byte[]{0x1B, 0x33, (byte) dots};
    }

    // ESC J n: print the buffer and feed n dots.
    public static byte[] POS_Set_PrtAndFeedPaper(int dots) {
        return new byte[]{0x1B, 0x4A, (byte) dots};
    }

    // GS V m: cut, m = 0 full or 1 partial.
    public static byte[] POS_Set_Cut(int mode) {
        return new byte[]{0x1D, 0x56, (byte) mode};
    }

    public static byte[] POS_Set_LF() {
        return new byte[]{0x0A};
    }
}
