/*
 * Built on the UI thread with the target view and asset path, then run by ImageCache.getDrawable
 * with that cache as its only parameter. doInBackground decodes twice: first for bounds only, to
 * choose a power-of-two sample size, then for real. The result goes into the cache before
 * returning, so later lookups hit even when this view no longer wants it. onPostExecute runs back
 * on the UI thread and applies the tag check.
 */
package com.fentanex.nature.wallpapers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo off the UI thread, scaled down to about the width of its view (the
 * screen's width when the view has none fixed), and puts it in the cache it is run with. The photo
 * is shown only if the view's tag still names the path, since a recycled view may ask for another
 * photo meanwhile.
 */
public class ThumbnailLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final Resources resources;
    private final int targetWidth;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        this.resources = imageView.getResources();
        // Read here, on the UI thread, as the view may not be touched from the background.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A fixed positive width, such as 360px in a grid cell, becomes the target. MATCH_PARENT
        // and WRAP_CONTENT are negative and, like missing params, fall back to the display width.
        this.targetWidth = params != null && params.width > 0 ? params.width : resources.getDisplayMetrics().widthPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(options);
            // Halve while the result stays at least as wide as the target.
            options.inSampleSize = 1;
            // Example: a 4000px photo for a 360px target gives 2000, 1000 and 500, all at least
            // 360, but 250 is not. So inSampleSize is 8 and the bitmap is 500px wide. A photo
            // under twice the target stays at 1.
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // decodeStream gives null for data it can't decode; nothing is cached then.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // caches[0] is the cache passed to executeOnExecutor. put runs on the background
            // thread, and Android's LruCache synchronizes its own access.
            caches[0].put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each pass opens the asset afresh, because the bounds pass used up the first stream.
        // finally closes it even when decoding throws.
        InputStream stream = resources.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // Results are dropped for a view that was given another path since, or was already filled
        // (tag null). Clearing the tag marks the view as served.
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
