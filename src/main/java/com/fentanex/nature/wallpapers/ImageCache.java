/*
 * A lazily created singleton wraps an LruCache whose size is counted in bitmap bytes.
 * ThumbnailLoadTask is both the loader started on a miss and the caller of put, so the cache fills
 * as decodes finish. Later lookups for that path then return at once.
 */
package com.fentanex.nature.wallpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * One memory cache of decoded photos for the whole app, keyed by asset path and holding up to an
 * eighth of the app's memory class. A miss starts the given task, which fills the cache.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes: with 64 the limit is 64*1024*1024/8 = 8,388,608 bytes.
        drawables = new LruCache<String, BitmapDrawable>(activityManager.getMemoryClass() * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Counting bytes matches the limit's unit. Least recently used photos are evicted
                // once the sum goes over it.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    /**
     * synchronized, so two first callers cannot build two caches. The context only supplies the
     * memory class and is not kept.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the path, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String path, ThumbnailLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // Every miss starts its own task, so two misses for one path before the first decode
            // ends decode it twice. An AsyncTask runs only once, so each call needs a fresh task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
