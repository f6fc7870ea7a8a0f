/*
 * Supplies ElementRow objects to RecyclingSparsePool, each created with blockCapacity slots, and
 * empties a row when the pool recycles it.
 */
package com.fentanex.nature.wallpapers;

import android.support.v7.widget.RecyclerView;

public final class ElementRowPool extends RecyclingSparsePool<ElementRow> {
    public RecyclerView.AdapterDataObserver observer;
    private int blockCapacity;

    public ElementRowPool(int blockSize, int maxSize, int blockCapacity) {
        super(blockSize, maxSize);
        this.blockCapacity = blockCapacity;
    }

    @Override
    protected final ElementRow create() {
        return new ElementRow(blockCapacity);
    }

    @Override
    protected final void recycle(ElementRow row) {
        // Nulls slots from the top down until size is 0, keeping the array for reuse; a row that
        // was never written has nothing to clear.
        if (row.items != null) {
            while (row.size > 0) {
                row.items[--row.size] = null;
            }
        }
    }

    @Override
    protected final ElementRow[] newArray(int size) {
        return new ElementRow[size];
    }
}
