/*
 * Holds up to a fixed number of RowElement slots in an array allocated on the first in-range
 * write; size is one past the highest index that received a non-null item. Reads outside 0..size-1
 * give null, writes below zero or at or past capacity are dropped, and equals, hashCode and
 * toString use only size and the slot contents.
 */
package com.fentanex.nature.wallpapers;

import java.util.Arrays;

public final class ElementRow implements ElementSlots {
    private int capacity;
    /**
     * Package-visible, like items, so ElementRowPool can clear slots and reset the count directly.
     */
    int size;
    RowElement[] items;

    public ElementRow() {
        this(10);
    }

    public ElementRow(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final RowElement get(int index) {
        if (index < 0 || index >= size) {
            return null;
        }
        if (items == null) {
            return null;
        }
        return items[index];
    }

    @Override
    public final void put(int index, RowElement item) {
        if (index < 0) {
            return;
        }
        if (index >= capacity) {
            return;
        }
        if (items == null) {
            items = new RowElement[capacity];
        }
        items[index] = item;
        // Only a non-null write grows size: put(4, x) on an empty row makes size 5, with slots
        // 0..3 reading null.
        if (item != null && index >= size) {
            size = index + 1;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        ElementRow otherRow = (ElementRow) obj;
        return EqualsHelper.isEqual(this.size, otherRow.size) && Arrays.equals(this.items, otherRow.items);
    }

    @Override
    public final int hashCode() {
        return HashHelper.combineArray(HashHelper.combine(23, this.size), this.items);
    }

    @Override
    public final String toString() {
        String str = getClass().getName() + "{";
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                str = str + ", ";
            }
            str = items[i] == null ? str + i + ":null" : str + i + ":" + items[i].toString();
        }
        return str + "}";
    }
}
