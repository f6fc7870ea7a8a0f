/*
 * Stand-in for the ad network's settings, which are not part of this build: the slot an ad is
 * loaded into.
 */
package com.fentanex.nature.wallpapers;

public final class AdConfig {
    public enum Slot {
        CONTENT
    }
}
