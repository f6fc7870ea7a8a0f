/*
 * Reports whether bit value 8 is set in an int flag word.
 */
package com.fentanex.nature.wallpapers;

public final class BitFlags {
    public static boolean hasFlag8(int flags) {
        return ((flags & 8) != 0);
    }
}
