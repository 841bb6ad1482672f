/*
 * Exercises set-as-wallpaper from the long-press menu in three cases. With storage permission, the
 * photo is copied into a Pictures album, scanned, inserted into MediaStore and offered through a
 * chooser of ACTION_ATTACH_DATA. Without permission, the permission is requested, after a
 * rationale when Android asks for one. With no app to take the intent, the wallpaper is set
 * directly and one toast follows.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The public Pictures folder named cumpleaños cuñada, where the copies are expected to land.
     */
    static File album() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cumpleaños cuñada");
    }

    /** Chooses "set as wallpaper" in the second photo's long-press menu. */
    static void chooseWallpaper(Activity gallery) {
        // Item 0 is set as wallpaper and position 1 is foto2.jpg; idling runs whatever the choice
        // posted.
        shadowOf(GalleryTest.longPress(gallery, 1)).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedCopiesThePhotoUnderANewNameAndOffersItsMediaUriToSetAs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // The album persists across the loop, so the first copy takes wallpaper.jpg and the
        // second, finding that name taken, uses wallpaper1.jpg.
        String[] copies = { "wallpaper.jpg", "wallpaper1.jpg" };
        for (int g = 0; g < GalleryTest.GALLERIES.length; g++) {
            Activity gallery = GalleryTest.launch(GalleryTest.GALLERIES[g]);
            chooseWallpaper(gallery);
            File copy = new File(album(), copies[g]);
            try (InputStream asset = gallery.getAssets().open(GalleryTest.FOLDERS[g] + "foto2.jpg")) {
                // The copy must equal the asset byte for byte.
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            // The latest broadcast is the media scan of that copy.
            Intent scan = broadcasts.get(broadcasts.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(copy.getPath(), scan.getData().getPath());

            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
            // The latest MediaStore insert records the copy's file path in its DATA column.
            ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
            assertEquals(copy.getPath(), row.getAsString(MediaStore.Images.Media.DATA));
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // NEW_TASK has to be among the chooser's flags; any other flags are ignored.
            assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            // Drops the last path segment, the row id, before comparing, so .../images/media/7
            // becomes .../images/media, the external images URI.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, attach.getData().buildUpon().path(
                    attach.getData().getPath().substring(0, attach.getData().getPath().lastIndexOf('/'))).build());
            int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Masking keeps other flags from mattering; both the read and the write grant must be
            // set.
            assertEquals(grants, attach.getFlags() & grants);
        }
    }

    @Test
    public void withoutPermissionItIsAskedAndOnlyAGrantGoesOn() throws Exception {
        for (String name : GalleryTest.GALLERIES) {
            // Each pass denies the permission again and shows no rationale, so choosing the item
            // requests the permission directly.
            shadowOf(app).denyPermissions(STORAGE);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
            Activity gallery = GalleryTest.launch(name);
            // Lists the album before the attempt; the list is null when the album does not exist,
            // and assertArrayEquals accepts that against another null.
            String[] saved = album().list();
            chooseWallpaper(gallery);
            ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
            // The request uses code 2 and asks for storage alone.
            assertEquals(2, request.requestCode);
            assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
            // Cleared so the null check below sees only what the results started.
            shadowOf(gallery).clearNextStartedActivities();
            gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
            // A denial and an empty, cancelled result both leave nothing started and nothing
            // written.
            gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertNull(shadowOf(gallery).getNextStartedActivity());
            assertArrayEquals(saved, album().list());

            // Where Android says to show a rationale, its dialog asks first.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            gallery = GalleryTest.launch(name);
            chooseWallpaper(gallery);
            // The rationale is a support AlertDialog whose message is the permission request text.
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(gallery.getString(R.string.file_save_permission_request),
                    ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
            // No request is made until the positive button is pressed.
            assertNull(shadowOf(gallery).getLastRequestedPermission());
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
            shadowOf(gallery).clearNextStartedActivities();
            shadowOf(app).grantPermissions(STORAGE);
            // Only a grant goes on to the set-as chooser.
            gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void withNoAppToSetAsTheWallpaperIsSetDirectlyAndTheToastShownOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric now refuses to start an intent that no activity resolves, so the set-as
        // chooser finds no taker and the direct path is used.
        shadowOf(app).checkActivities(true);
        for (String name : GalleryTest.GALLERIES) {
            Activity gallery = GalleryTest.launch(name);
            // ShadowToast counts across the whole test, so each pass measures from this value.
            int toasts = ShadowToast.shownToastCount();
            // A change that this screen did not start shows nothing.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts, ShadowToast.shownToastCount());

            chooseWallpaper(gallery);
            // The photo became the system wallpaper through WallpaperManager.
            assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            // Two change broadcasts after a single set still give just one toast.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }
}
