/*
 * Small stateless checks and transforms on android.net.Uri. The scheme checks ignore case, so
 * ANDROMO: and File: count too.
 */
package com.fentanex.nature.wallpapers;

import android.net.Uri;

public final class UriUtils {
    /**
     * An andromo: link, which names a screen of this app rather than a web page.
     */
    public static boolean isAppLink(Uri uri) {
        return "andromo".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * The tel: link with its number's visual separators (spaces, dashes, dots, brackets) taken
     * out: tel:+1 (555) 010-0100 gives tel:+15550100100.
     */
    public static Uri normalizeTel(Uri uri) {
        // Only whitespace, hyphens, dots and both round brackets are removed; a leading + and any
        // other characters stay.
        String number = uri.getSchemeSpecificPart().replaceAll("[\\s\\-.()]", "");
        return uri.buildUpon().encodedOpaquePart(number).build();
    }

    /**
     * A file: link, such as the pages shipped in the app's assets.
     */
    public static boolean isLocal(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * The link as a message names it.
     */
    public static String describe(Uri uri) {
        return uri.toString();
    }

    /**
     * The text with its %-escapes decoded, for display.
     */
    public static String toDisplayText(String text) {
        // For example, a%20b becomes "a b".
        return Uri.decode(text);
    }
}
