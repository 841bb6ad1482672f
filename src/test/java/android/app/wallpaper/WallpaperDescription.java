/*
 * Stand-in for a host class, for the tests only. Robolectric 4.18.1's ShadowWallpaperManager names
 * android.app.wallpaper.WallpaperDescription (Android 16) in its method signatures, and Android 15's
 * framework jar does not hold it, so WallpaperManager cannot load under SDK 35 without a class of
 * that name on the test class path. Nothing calls it.
 */
package android.app.wallpaper;

/**
 * Empty and final: nothing can extend it, and a reference to its name is all it has to satisfy.
 */
public final class WallpaperDescription {
}
