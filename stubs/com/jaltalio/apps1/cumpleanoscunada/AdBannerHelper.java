/*
 * Stand-in for the ad service, which is not part of this build: it loads no ad and leaves the
 * ad slot empty.
 */
package com.jaltalio.apps1.cumpleanoscunada;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {
    public static void loadBanner(Activity activity, LinearLayout adLayout) {
    }
}
