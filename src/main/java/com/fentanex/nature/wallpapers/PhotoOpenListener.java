/*
 * Single-method callback; position is the tapped photo's grid index.
 */
package com.fentanex.nature.wallpapers;

/**
 * Told when the photo at a grid position is tapped.
 */
public interface PhotoOpenListener {
    void openDetail(int position);
}
