/*
 * Reads the display style saved under "display_style" in the default shared preferences, giving 1
 * when none is stored.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.content.Context;
import android.preference.PreferenceManager;

/** The stored display style of the photo screens: 1 is the grid (the default), 0 the list. */
public final class LayoutHelper {
    public static int getDisplayStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("display_style", 1);
    }
}
