package com.velmeren.UI.Shared.Controls;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velmeren.R;

/**
 * Reads a barcode from a photo that the device's camera app takes. The photo comes back as the
 * fragment's activity result, which the fragment hands to handleActivityResult.
 */
public class BarcodeScanner {
    public static final int PHOTO_REQUEST_CODE = 145;

    private final Context mContext;
    private final FranposCamera.CameraCallback mCallback;
    private final Fragment mFragment;

    public BarcodeScanner(Context context, FranposCamera.CameraCallback callback, Fragment fragment) {
        mContext = context;
        mCallback = callback;
        mFragment = fragment;
    }

    @SuppressWarnings("deprecation")
    public void scanBarcode(Activity activity) {
        activity.startActivityFromFragment(mFragment, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CODE);
    }

    /**
     * The camera app returns the photo as the "data" extra. A photo without a readable barcode is
     * told in a toast.
     */
    @SuppressWarnings("deprecation")
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PHOTO_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = data.getParcelableExtra("data");
        String barcode = decode(photo);
        if (barcode == null) {
            Toast.makeText(mContext, R.string.barcode_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        mCallback.onPhotoTaken(photo, barcode);
    }

    private static String decode(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
