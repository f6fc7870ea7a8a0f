/*
 * Maps integer positions to reusable elements whose creation, recycling and arrays come from
 * subclasses. Every get first calls ensureCapacity, which builds storage lazily: dense when the
 * logical size fits, so a position is its own index, or else a smaller table indexed by position
 * modulo its length, with positions recording which position holds each slot. A slot taken over by
 * a different position passes its old element to recycle before that same object is returned.
 */
package com.fentanex.nature.wallpapers;

import java.util.Arrays;

public abstract class RecyclingSparsePool<E> {

    private int blockSize;

    private E[] elements;
    private int[] positions;
    private int size;
    private int maxSize;

    /**
     * blockSize is the step growth rounds to; a first allocation whose size fits within maxSize
     * (or the desired capacity) is dense.
     */
    protected RecyclingSparsePool(int blockSize, int maxSize) {
        this.blockSize = blockSize;
        this.maxSize = maxSize;
    }

    protected abstract E create();

    public final void ensureCapacity(int desired, int size) {
        if (elements != null && desired > elements.length) {
            // Growth always adds one block past the quotient: with blockSize 10, desired 25
            // becomes 30 and desired 30 becomes 40.
            int blockCount = desired / blockSize;
            desired = blockSize * (blockCount + 1);
            if(positions != null) {
                if(elements != null && elements.length >= positions.length) {
                    E[] tmpElements = newArray(desired);
                    int[] tmpPositions = new int[desired];
                    Arrays.fill(tmpPositions, -1);
                    // Rehashes each occupied slot to pos % desired in the new table; slots still
                    // marked -1 hold no position, so any element there is recycled and dropped.
                    for(int i=0; i<positions.length; i++) {
                        int pos = positions[i];
                        if(pos == -1) {
                            E el = elements[i];
                            if(el != null) recycle(el);
                        }
                        else {
                            int index = pos % desired;
                            tmpElements[index] = elements[i];
                            tmpPositions[index] = pos;
                        }
                    }
                    elements = tmpElements;
                    positions = tmpPositions;
                }
                else throw new IllegalStateException("positions.length > elements.length");
            }
            else if(elements != null) {
                E[] tmpElements = newArray(desired);
                System.arraycopy(elements, 0, tmpElements, 0, elements.length);
                elements = tmpElements;
            }
        }
        if(elements == null) {
            // Example with maxSize 100: size 50 and desired 10 give a dense array of 50, while
            // size 500 gives a 10-slot table when blockSize is 10.
            if(size <= Math.max(desired, maxSize)) {
                desired = Math.max(size, desired);
                elements = newArray(desired);
                positions = null;
            }
            else {
                desired = Math.max(desired, blockSize);
                elements = newArray(desired);
                positions = new int[desired];
                Arrays.fill(positions, -1);
            }
        }
        this.size = size;
    }

    protected abstract void recycle(E element);
    protected abstract E[] newArray(int length);

    public final E get(int pos) {
        // Passing the current length never grows the array; it only allocates on the first call,
        // using blockSize as the desired length.
        ensureCapacity(elements != null ? elements.length : blockSize, size);
        if(elements != null)
            if(elements.length < size) {
                // Example: with 10 slots, position 23 uses slot 3; if that slot was tagged 13, its
                // element is recycled, retagged 23 and returned.
                int index = pos % elements.length;
                if(elements[index] != null) {
                    if(positions == null || positions[index] != pos)
                        recycle(elements[index]);
                }
                else elements[index] = create();
                if(positions != null) {
                    positions[index] = pos;
                }
                return elements[index];
            }
            else {
                if(elements[pos] == null)
                    elements[pos] = create();
                return elements[pos];
            }
        return null;
    }
}
