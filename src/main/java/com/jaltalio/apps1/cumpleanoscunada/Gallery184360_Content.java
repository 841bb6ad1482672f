/*
 * Shows one photo of Gallery184360, read from its gallery_0 asset folder through its own photo
 * list.
 */
package com.jaltalio.apps1.cumpleanoscunada;

/** The photo view of Gallery184360. */
public class Gallery184360_Content extends PhotoViewActivity {
    public Gallery184360_Content() {
        super("Gallery184360/gallery_0/", R.array.Gallery184360_photo_files);
    }
}
