/*
 * Checks the share flow end to end. The long-press share item starts a chooser around ACTION_SEND
 * whose stream URI points at FileAssetProvider, and reading that URI yields the asset's bytes. A
 * URI that names no asset fails to open.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The provider's authority and root; the asset path is appended after the slash.
     */
    static final String PROVIDER = "content://com.jaltalio.apps1.cumpleanoscunada.provider.FileAssetProvider/";

    @Test
    public void shareStartsAChooserWhoseStreamGivesThePhotoBytes() throws Exception {
        for (int g = 0; g < GalleryTest.GALLERIES.length; g++) {
            Activity gallery = GalleryTest.launch(GalleryTest.GALLERIES[g]);
            // Long-presses position 2 and picks item 1, share.
            shadowOf(GalleryTest.longPress(gallery, 2)).clickOnItem(1);
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String path = GalleryTest.FOLDERS[g] + "foto3.jpg";
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // Position 2 is foto3.jpg, so the URI ends in that photo's asset path.
            assertEquals(PROVIDER + path, stream.toString());
            ContentResolver resolver = gallery.getContentResolver();
            // The provider maps the .jpg extension to image/jpeg.
            assertEquals("image/jpeg", resolver.getType(stream));
            try (InputStream shared = resolver.openInputStream(stream); InputStream asset = gallery.getAssets().open(path)) {
                // The shared stream must match the asset byte for byte.
                assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
            }
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aUriNamingNoAssetCannotBeOpened() throws Exception {
        // missing.jpg makes openFd throw, and the provider turns that into FileNotFoundException.
        RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(Uri.parse(PROVIDER + GalleryTest.FOLDERS[0] + "missing.jpg"));
    }
}
