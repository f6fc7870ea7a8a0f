/*
 * All three methods go through the application's PackageManager, so AndromoApplication.onCreate
 * must have run. isSetAsSupported and hasWallpaperPicker only ask whether some handler exists.
 * openWallpaperPicker starts ACTION_SET_WALLPAPER without checking, so where hasWallpaperPicker is
 * false it throws ActivityNotFoundException.
 */
package com.fentanex.nature.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The system's ways to set a wallpaper: the set-as chooser, and the wallpaper picker as its
 * fallback.
 */
public final class WallpaperHelper {
    private static PackageManager packageManager() {
        return AndromoApplication.getInstance().getPackageManager();
    }

    /**
     * Whether some app takes an image through ACTION_ATTACH_DATA, the set-as chooser's intent.
     */
    public static boolean isSetAsSupported() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        // Any matching activity counts, since flags 0 adds no MATCH_DEFAULT_ONLY filter.
        return !packageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean hasWallpaperPicker() {
        return packageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
