package com.velmeren.Devices.Aimo;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class PrintPicture {
    private PrintPicture() {
    }

    /**
     * The bitmap scaled to width dots as a GS v 0 raster bit image (mode: 0 normal, 1 double
     * width, 2 double height, 3 both); a pixel darker than mid grey prints.
     */
    public static byte[] printBMP(Bitmap bitmap, int width, int mode) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(bitmap, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        int rowBytes = (width + 7) / 8;
        byte[] command = new byte[8 + rowBytes * height];
        byte[] header = {0x1D, 0x76, 0x30, (byte) mode, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(header, 0, command, 0, header.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                if (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114 < 128000) {
                    command[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
