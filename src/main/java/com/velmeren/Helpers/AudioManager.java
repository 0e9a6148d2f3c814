package com.velmeren.Helpers;

import android.media.ToneGenerator;

/**
 * The register's sounds.
 */
public final class AudioManager {
    private static ToneGenerator sToneGenerator;

    private AudioManager() {
    }

    /**
     * A short error tone for a scan that found nothing to add.
     */
    public static void scanError() {
        if (sToneGenerator == null) {
            sToneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        sToneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 300);
    }
}
