/*
 * Drives the two galleries end to end under Robolectric: launching, tapping into the photo view,
 * the long-press menu, column sizing and the thumbnail cache with a stale load. ShareTest and
 * WallpaperTest reuse its static helpers. launch runs AsyncTask work inline and idles the main
 * looper, so thumbnails are loaded by the time it returns.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Simple names of the launcher activities, in the order the package manager returns them,
     * which the first test checks.
     */
    static final String[] GALLERIES = { "Gallery184360", "Gallery223688" };
    /**
     * Asset folders matching GALLERIES by index; each is the prefix that the gallery's _Content
     * screen passes to PhotoViewActivity.
     */
    static final String[] FOLDERS = { "Gallery184360/gallery_0/", "Gallery223688/gallery_1/" };

    @Before
    public void setUp() {
        // ImageCache is a static singleton, so photos cached by an earlier test would otherwise
        // turn this test's misses into hits.
        clearCache();
    }

    static void clearCache() {
        // Reads the private field named cache by reflection, so renaming that field breaks every
        // test; passing null works because getInstance never reads its context.
        ReflectionHelpers.<LruCache<?, ?>>getField(ImageCache.getInstance(null), "cache").evictAll();
    }

    /** Starts the gallery as the launcher does, and lets it finish loading. */
    static AndromoActivity launch(String gallery) throws ClassNotFoundException {
        // Background work now runs at once on the caller, while onPostExecute still waits on the
        // main looper until the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Builds the full class name from this package, so Gallery223688 becomes
        // com.jaltalio.apps1.cumpleanoscunada.Gallery223688.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Gallery184360.class.getPackage().getName() + "." + gallery);
        // asSubclass throws ClassCastException for a class that is not an AndromoActivity; setup()
        // takes the activity through create, start and resume.
        AndromoActivity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(AndromoActivity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView.ViewHolder holder(Activity gallery, int position) {
        // Only a position with a laid-out view has a holder; any other position gives null, and
        // the callers then fail on it.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    static ImageView thumbnail(Activity gallery, int position) {
        return (ImageView) holder(gallery, position).itemView.findViewById(R.id.thumbnail);
    }

    /** Long-presses the thumbnail and returns the context menu that it shows. */
    static AlertDialog longPress(Activity gallery, int position) {
        // performLongClick returns true only when a long-click listener took the press.
        assertTrue(holder(gallery, position).itemView.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void galleryOpensFromTheLauncherWithItsTitleAndThumbnails() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // Keeps only the simple name, so com.jaltalio.apps1.cumpleanoscunada.Gallery184360
            // becomes Gallery184360.
            launchers.add(info.activityInfo.name.substring(info.activityInfo.name.lastIndexOf('.') + 1));
        }
        // Checks for exactly the two galleries, in GALLERIES order, and no other launcher entry.
        assertEquals(List.of(GALLERIES), launchers);
        for (int g = 0; g < GALLERIES.length; g++) {
            AppCompatActivity gallery = launch(GALLERIES[g]);
            assertEquals(gallery.getTitle().toString(), gallery.getSupportActionBar().getTitle().toString());
            RecyclerView recycler = gallery.findViewById(R.id.recycler);
            // On the default screen exactly three thumbnails are laid out.
            assertEquals(3, recycler.getChildCount());
            for (int i = 0; i < 3; i++) {
                // Position i shows foto(i+1).jpg, so position 0 shows foto1.jpg. The null task is
                // enough only on a hit, since a miss calls execute() on it and throws. assertSame
                // then checks that the view holds that very cached object.
                assertSame(ImageCache.getInstance(gallery).getDrawable(FOLDERS[g] + "foto" + (i + 1) + ".jpg", null),
                        thumbnail(gallery, i).getDrawable());
            }
        }
    }

    @Test
    public void tapOpensThatPhotoInTheGalleryPhotoView() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity gallery = launch(GALLERIES[g]);
            assertTrue(holder(gallery, 1).itemView.performClick());
            Intent opened = shadowOf(gallery).getNextStartedActivity();
            // The photo screen's class is the gallery's class plus _Content, so Gallery184360
            // leads to Gallery184360_Content.
            assertEquals(gallery.getClass().getName() + "_Content", opened.getComponent().getClassName());
            assertEquals(1, opened.getIntExtra("index_position", -1));
            Activity photoView = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                    .asSubclass(Activity.class), opened).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The content frame's only child is the ImageView that PhotoViewActivity passes to
            // setContentView.
            ImageView photo = (ImageView) ((ViewGroup) photoView.findViewById(android.R.id.content)).getChildAt(0);
            // index_position 1 resolves to foto2.jpg, which the thumbnail load has already cached,
            // so the photo view shows the same object.
            assertSame(ImageCache.getInstance(gallery).getDrawable(FOLDERS[g] + "foto2.jpg", null), photo.getDrawable());
            assertEquals(gallery.getTitle(), photoView.getTitle());
        }
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatPosition() throws Exception {
        for (String name : GALLERIES) {
            AlertDialog menu = longPress(launch(name), 2);
            ShadowAlertDialog shadow = shadowOf(menu);
            assertEquals(menu.getContext().getString(R.string.photo_context_menu_title), shadow.getTitle().toString());
            assertEquals(2, shadow.getAdapter().getCount());
            // Both entries carry item id 2, the pressed position, and differ by group: 1 for
            // wallpaper, 3 for share.
            int[] groups = { 1, 3 };
            int[] titles = { R.string.photo_context_menu_wallpaper, R.string.photo_context_menu_share };
            for (int i = 0; i < 2; i++) {
                MenuItem item = (MenuItem) shadow.getAdapter().getItem(i);
                assertEquals(groups[i], item.getGroupId());
                assertEquals(2, item.getItemId());
                assertEquals(menu.getContext().getString(titles[i]), item.getTitle().toString());
            }
        }
    }

    @Test
    public void columnsFillTheScreenWidthWithSquareThumbnails() throws Exception {
        // 320 px wide: thumbnails start at 106, 320 / 106 leaves a remainder, so 4 columns of 80.
        // 1080 px wide: 360 divides 1080 exactly, so 3 columns of 360.
        String[] screens = { "w320dp-h470dp-mdpi", "w360dp-h640dp-xxhdpi" };
        int[][] columnsAndSize = { { 4, 80 }, { 3, 360 } };
        for (int s = 0; s < screens.length; s++) {
            // Changes the configuration for activities built after this call, so each gallery
            // below is launched under that screen.
            RuntimeEnvironment.setQualifiers(screens[s]);
            for (String name : GALLERIES) {
                Activity gallery = launch(name);
                RecyclerView recycler = gallery.findViewById(R.id.recycler);
                assertEquals(columnsAndSize[s][0], ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
                // Equal width and height make each thumbnail square.
                assertEquals(columnsAndSize[s][1], thumbnail(gallery, 0).getLayoutParams().width);
                assertEquals(columnsAndSize[s][1], thumbnail(gallery, 0).getLayoutParams().height);
            }
        }
    }

    @Test
    public void thumbnailsAreCachedAndAStaleLoadIsNotShown() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            AndromoActivity gallery = launch(GALLERIES[g]);
            RecyclerView recycler = gallery.findViewById(R.id.recycler);
            // Cleared after launch so the binds below miss; the launch itself had already loaded
            // its thumbnails through the inline executor.
            clearCache();
            List<Runnable> loads = new ArrayList<>();
            // From here each started task's background step is queued rather than run, so the test
            // chooses the order in which they finish.
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            RecyclerView.Adapter adapter = recycler.getAdapter();

            // A miss starts a load; the view is recycled for the next photo before it ends.
            RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(recycler, 0);
            // Binding position 0 and then position 1 to one holder leaves its tag naming
            // foto2.jpg.
            adapter.onBindViewHolder(recycled, 0);
            adapter.onBindViewHolder(recycled, 1);
            // Both binds missed, so two loads are waiting.
            assertEquals(2, loads.size());
            ImageView view = recycled.itemView.findViewById(R.id.thumbnail);
            assertNull(view.getDrawable());
            // The newer load finishes first, and idle runs its onPostExecute, which shows
            // foto2.jpg because the tag names it.
            loads.get(1).run();
            shadowOf(Looper.getMainLooper()).idle();
            // The older load finishes last, caching foto1.jpg but not showing it, because the tag
            // no longer names its path.
            loads.get(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            ImageCache cache = ImageCache.getInstance(gallery);
            // The view keeps foto2.jpg; that path is a hit here, so the null task is never run.
            assertSame(cache.getDrawable(FOLDERS[g] + "foto2.jpg", null), view.getDrawable());

            // The first photo was cached all the same: a hit shows it at once, with no load.
            RecyclerView.ViewHolder fresh = adapter.onCreateViewHolder(recycler, 0);
            adapter.onBindViewHolder(fresh, 0);
            // A hit starts no load, so the queue stays at two.
            assertEquals(2, loads.size());
            ImageView freshView = fresh.itemView.findViewById(R.id.thumbnail);
            assertSame(cache.getDrawable(FOLDERS[g] + "foto1.jpg", null), freshView.getDrawable());
            // A hit needs no tag, since no later load will compare against it.
            assertNull(freshView.getTag());
        }
    }
}
