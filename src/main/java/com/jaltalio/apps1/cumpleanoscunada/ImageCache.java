/*
 * Holds decoded photos in one process-wide LRU cache keyed by asset path and measured in bitmap
 * bytes. A miss in getDrawable starts the ImageLoadTask it is given, which later calls put; the
 * caller shows the photo itself only on a hit.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The decoded photos, by asset path, in one memory cache shared by every screen. */
public final class ImageCache {
    private static ImageCache instance;

    /**
     * Capacity is in bytes, an eighth of the heap limit: a 256 MB limit allows 32 MB of bitmaps
     * before the least recently used ones are evicted.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached photo of the asset path. On a miss the task is started, to load, cache and
     * show it later, and null is returned.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            task.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
