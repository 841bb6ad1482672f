/*
 * Gives fixed answers for the wallpaper flow: set-as is always supported and no fallback is
 * offered. launchFallback starts the system's ACTION_SET_WALLPAPER picker from the given activity.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.app.Activity;
import android.content.Intent;

/**
 * This app's settings for the "set as wallpaper" flow: the system's "set as" chooser is used, and
 * there is no separate fallback when no app takes it.
 */
public final class PermissionHelper {
    public static boolean isSetAsSupported() {
        return true;
    }

    public static boolean isFallbackAvailable() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void launchFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
