/*
 * Builds a full-screen ImageView for one gallery photo: the asset path is the subclass's folder
 * plus the photo_files entry at the intent's index_position. A cache hit is shown at once; a miss
 * starts an ImageLoadTask that sets the photo later.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows one photo of a gallery, full screen: the one at the extra "index_position" of the
 * gallery's photo_files, from the gallery's assets folder.
 */
public abstract class PhotoViewActivity extends AppCompatActivity {
    private final String assetFolder;
    private final int photoFilesArrayId;

    protected PhotoViewActivity(String assetFolder, int photoFilesArrayId) {
        this.assetFolder = assetFolder;
        this.photoFilesArrayId = photoFilesArrayId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, the first photo; an index past the array's end throws.
        int index = getIntent().getIntExtra("index_position", 0);
        String path = assetFolder + getResources().getStringArray(photoFilesArrayId)[index];
        ImageView photo = new ImageView(this);
        // The tag must equal the path before loading starts, or ImageLoadTask will not show the
        // result.
        photo.setTag(path);
        BitmapDrawable cached = ImageCache.getInstance(this).getDrawable(path, new ImageLoadTask(photo, path));
        if (cached != null) {
            photo.setImageDrawable(cached);
        }
        setContentView(photo);
    }
}
