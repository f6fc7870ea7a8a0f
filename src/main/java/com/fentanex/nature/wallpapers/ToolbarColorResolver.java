/*
 * Looks up colorPrimary in the activity's current theme, following references (resolveRefs true)
 * to the final value.
 */
package com.fentanex.nature.wallpapers;

import android.app.Activity;
import android.util.TypedValue;

public final class ToolbarColorResolver {
    /**
     * The primary colour of the activity's theme, or 0 when the theme gives none.
     */
    public static int resolve(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)) {
            // For a colour, data holds the ARGB value. The 0 fallback is also fully transparent
            // black.
            return value.data;
        }
        return 0;
    }
}
