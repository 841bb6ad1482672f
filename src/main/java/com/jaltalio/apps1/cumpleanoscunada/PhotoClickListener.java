/*
 * Callback for a tap on a gallery photo, given its adapter position.
 */
package com.jaltalio.apps1.cumpleanoscunada;

/** Told of a tap on a gallery's photo, by its adapter position. */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
