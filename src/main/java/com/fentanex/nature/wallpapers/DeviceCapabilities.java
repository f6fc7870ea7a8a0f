/*
 * Static helpers that either query the device or turn a link into an intent and start it.
 * isWallpaperRestricted reaches the user service through AndromoApplication's instance, so it
 * needs that onCreate to have run. createIntent splits an sms-style link into number and body by
 * hand. openAppLink maps an andromo: link to an activity class of this package by name, and
 * returns false instead of throwing when it can't.
 */
package com.fentanex.nature.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;

/**
 * What this device lets the app do, and the intents that hand links on to other apps and screens.
 */
public final class DeviceCapabilities {
    /**
     * True when this device will not let the app set a wallpaper: setting it is not allowed for
     * this user.
     */
    public static boolean isWallpaperRestricted() {
        // DISALLOW_SET_WALLPAPER exists from API 24 (N) on. Below that the answer is always false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        UserManager userManager = (UserManager) AndromoApplication.getInstance().getSystemService(Context.USER_SERVICE);
        return userManager.hasUserRestriction(UserManager.DISALLOW_SET_WALLPAPER);
    }

    /**
     * Opens the URL in the browser. Throws ActivityNotFoundException when there is none.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context, such as the application, has no task to join, so it needs
        // NEW_TASK. An Activity starts the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The messaging intent for an sms: or smsto: link such as sms:555?body=Hi%20there: it writes
     * to the number, with the body= query as the message text.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        // The encoded part is used so that a %26 inside the body is not taken for a separator;
        // each body is decoded afterwards. Example: sms:555?body=Hi%20there gives queryStart 3,
        // number 555, data sms:555 and sms_body "Hi there". The scheme comes from the argument,
        // not from uri.
        String part = uri.getEncodedSchemeSpecificPart();
        int queryStart = part.indexOf('?');
        String number = queryStart < 0 ? part : part.substring(0, queryStart);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + number));
        if (queryStart >= 0) {
            for (String parameter : part.substring(queryStart + 1).split("&")) {
                // Other parameters are ignored. With several body= entries the last one wins,
                // since putExtra overwrites.
                if (parameter.startsWith("body=")) {
                    intent.putExtra("sms_body", Uri.decode(parameter.substring("body=".length())));
                }
            }
        }
        return intent;
    }

    /**
     * Opens the screen an andromo: link names, as andromo:Gallery52997. A path after the name, as
     * in andromo:Website646655/x.html, is handed to the screen as its navigation page. False when
     * the link names no screen of this app.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        String name = uri.getSchemeSpecificPart().replaceFirst("^/+", "");
        Intent intent = new Intent();
        int pathStart = name.indexOf('/');
        if (pathStart >= 0) {
            // Example: Website646655/x.html has pathStart 13. The extra gets "/x.html", slash
            // included, and the name becomes Website646655.
            intent.putExtra(activity.getPackageName() + ".NAVIGATION_PAGE", name.substring(pathStart));
            name = name.substring(0, pathStart);
        }
        try {
            // Names resolve only inside this package. A class that is not an Activity gives false,
            // and ActivityNotFoundException covers an Activity missing from the manifest.
            Class<?> screen = Class.forName(activity.getPackageName() + "." + name);
            if (!Activity.class.isAssignableFrom(screen)) {
                return false;
            }
            activity.startActivity(intent.setClass(activity, screen));
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }
}
