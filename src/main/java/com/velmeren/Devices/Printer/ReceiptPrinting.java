package com.velmeren.Devices.Printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public final class ReceiptPrinting {
    private static final float TEXT_SIZE = 24;

    private ReceiptPrinting() {
    }

    /**
     * The receipt text, line by line in a monospaced font, black on white.
     */
    public static Bitmap renderReceipt(String text, int width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(TEXT_SIZE);
        String[] lines = text.split("\n", -1);
        int lineHeight = (int) Math.ceil(paint.getFontSpacing());
        Bitmap image = Bitmap.createBitmap(width, lineHeight * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, lineHeight * (i + 1) - paint.descent(), paint);
        }
        return image;
    }

    /**
     * Count horizontal bands of equal height, the last taking the remaining rows; a count below
     * 1 gives the whole image.
     */
    public static ArrayList<Bitmap> splitImage(Bitmap image, int count) {
        count = Math.max(count, 1);
        int bandHeight = image.getHeight() / count;
        ArrayList<Bitmap> bands = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int top = i * bandHeight;
            int height = i == count - 1 ? image.getHeight() - top : bandHeight;
            bands.add(Bitmap.createBitmap(image, 0, top, image.getWidth(), height));
        }
        return bands;
    }
}
