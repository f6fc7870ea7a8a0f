/*
 * Index-based get and put of RowElement slots, implemented by ElementRow.
 */
package com.fentanex.nature.wallpapers;

public interface ElementSlots {
    RowElement get(int index);
    void put(int index, RowElement element);
}
