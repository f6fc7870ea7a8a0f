/*
 * Builds hash codes with the List.hashCode step: multiply by 31, then add. Int overflow wraps
 * silently.
 */
package com.fentanex.nature.wallpapers;

public final class HashHelper {
    /**
     * Folds value into hash.
     */
    public static int combine(int hash, int value) {
        return hash * 31 + value;
    }

    /**
     * Folds each element's hash code into hash, 0 for a null element; a null array folds in 0.
     * Arrays equal by Arrays.equals give the same result.
     */
    public static int combineArray(int hash, Object[] values) {
        // A null array adds one 0 step, so it hashes like {null}. An empty array leaves hash
        // unchanged.
        if (values == null) {
            return combine(hash, 0);
        }
        for (Object value : values) {
            hash = combine(hash, value == null ? 0 : value.hashCode());
        }
        return hash;
    }
}
