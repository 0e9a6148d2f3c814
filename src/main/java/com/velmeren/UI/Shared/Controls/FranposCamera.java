package com.velmeren.UI.Shared.Controls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * The device camera: whether there is one, and the permission to use it.
 */
public final class FranposCamera {
    /**
     * The request id that the permission result comes back with.
     */
    public static final int CAMERA_PERMISSION_REQUEST_ID = 144;

    public interface CameraCallback {
        void onPhotoTaken(Bitmap image, String barcodeData);
    }

    private FranposCamera() {
    }

    public static boolean isAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasCameraPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_ID);
    }
}
