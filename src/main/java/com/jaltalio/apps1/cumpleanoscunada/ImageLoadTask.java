/*
 * Loads one asset photo for an ImageView in two steps. doInBackground opens and decodes the asset
 * off the main thread. onPostExecute then runs back on the main thread, puts the result in
 * ImageCache and sets it on the view.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo off the main thread and caches it. It is shown only if the view's tag
 * still names that path: a recycled view may wait for another photo by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Resources resources = view.getResources();
        try (InputStream input = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // A stream that does not decode gives a null bitmap; like a missing asset it yields
            // null, and then nothing is cached or shown.
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        }
        catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            // The photo is cached before the tag check, so even a photo whose view has moved on is
            // a hit next time.
            ImageCache.getInstance(view.getContext()).put(path, drawable);
            if (path.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        }
    }
}
