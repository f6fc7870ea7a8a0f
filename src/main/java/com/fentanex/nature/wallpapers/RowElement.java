package com.fentanex.nature.wallpapers;

/**
 * An element held in an ElementRow.
 */
public interface RowElement {
}
