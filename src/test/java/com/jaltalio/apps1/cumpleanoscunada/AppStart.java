/*
 * Takes screenshots rather than making assertions. It finds the launcher activities through the
 * package manager and builds each one with Robolectric. It then lets the pending work run and
 * draws the decor view into a PNG.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host, Robolectric: each launcher activity of the manifest, as the launcher
 * starts it, and saves a picture of its screen as target/&lt;activity&gt;.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Runs each AsyncTask's background work at once on the calling thread, so thumbnails are
        // decoded before the screen is drawn; their results still post to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // Copies the launcher intent and makes it explicit for this activity, as a launcher
            // tap would.
            Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs what setup() left queued on the main looper: the posted onDelayedAdLoad() call
            // and the loads' onPostExecute steps, which set the thumbnails.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The size comes from the decor view, which setup() has already measured and laid out,
            // so the bitmap gets nonzero dimensions.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The path is relative, so it resolves against the working directory, and a target
            // folder must exist there or the stream fails to open.
            String name = "target/" + activity.getClass().getSimpleName() + ".png";
            try (OutputStream out = new FileOutputStream(name)) {
                // PNG is lossless, so the quality of 100 is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + info.activityInfo.name + ", its screen is in " + name);
        }
    }
}
