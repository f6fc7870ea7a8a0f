/*
 * Stand-in for the ad network, which is not part of this build: it shows no ad and leaves the
 * layout empty.
 */
package com.fentanex.nature.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Slot slot) {
        // No ad network: nothing is added to the layout.
    }
}
