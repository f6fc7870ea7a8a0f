/*
 * rewrite strips the fragment only when the flags ask for it, and toExternalUri returns its
 * argument untouched.
 */
package com.fentanex.nature.wallpapers;

import android.net.Uri;

/**
 * Prepares a link before it is handed to another app.
 */
public final class UriRewriter {
    /**
     * flags is a bit set. Flag 8 drops the link's #fragment, which means nothing to a dialer, SMS,
     * mail, map or store app; without it the link passes unchanged.
     */
    public static Uri rewrite(Uri uri, int flags) {
        // Without the flag, the very same Uri instance is returned, not a rebuilt one.
        if (BitFlags.hasFlag8(flags)) {
            return uri.buildUpon().fragment(null).build();
        }
        return uri;
    }

    /**
     * The link for the outside browser: a web link goes out as it is.
     */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
