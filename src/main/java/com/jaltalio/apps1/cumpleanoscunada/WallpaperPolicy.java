/*
 * Always answers false, so the wallpaper command is never withheld on any device.
 */
package com.jaltalio.apps1.cumpleanoscunada;

/** Whether this app withholds its "set as wallpaper" command: it offers it on every device. */
public final class WallpaperPolicy {
    public static boolean isRestricted() {
        return false;
    }
}
