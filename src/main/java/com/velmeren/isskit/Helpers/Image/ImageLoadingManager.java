/*
 * Builds one Volley image loader on first use and hands the same loader back after that, backed by
 * an in-memory cache.
 */
package com.velmeren.isskit.Helpers.Image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velmeren.isskit.Helpers.ActivityManagerBase;

/**
 * One image loader for the app: downloaded images are kept in memory, up to an eighth of the
 * heap.
 */
public final class ImageLoadingManager {
    private static ImageLoader sImageLoader;

    private ImageLoadingManager() {
    }

    public static ImageLoader getImageLoader() {
        // Built lazily, since it needs the application context; there is no lock, so the check is
        // only sound on a single thread.
        if (sImageLoader == null) {
            // The budget is in bytes: with a 256 MB heap limit the cache holds up to 32 MB of
            // bitmaps.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are counted in bytes to match the byte budget, not as one per entry.
                    return value.getByteCount();
                }
            };
            sImageLoader = new ImageLoader(Volley.newRequestQueue(ActivityManagerBase.getContext()), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return sImageLoader;
    }
}
