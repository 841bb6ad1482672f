/*
 * Shows one photo of Gallery223688, read from its gallery_1 asset folder through its own photo
 * list.
 */
package com.jaltalio.apps1.cumpleanoscunada;

/** The photo view of Gallery223688. */
public class Gallery223688_Content extends PhotoViewActivity {
    public Gallery223688_Content() {
        super("Gallery223688/gallery_1/", R.array.Gallery223688_photo_files);
    }
}
