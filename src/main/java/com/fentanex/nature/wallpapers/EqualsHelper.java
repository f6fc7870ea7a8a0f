/*
 * Compares two ints with ==, nothing more.
 */
package com.fentanex.nature.wallpapers;

public final class EqualsHelper {
    public static boolean isEqual(int first, int second) {
        return first == second;
    }
}
