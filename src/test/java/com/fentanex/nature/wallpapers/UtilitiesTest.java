/*
 * Tests ElementRow, a row of fixed capacity keyed by index, and ElementRowPool, which hands out
 * and recycles rows by position. Two further checks cover the app's setup: the grid's RecyclerView
 * gives up its adapter once detached, and the app's Glide instance prefers ARGB_8888 decoding. The
 * fields a and b are RowElements that print as "a" and "b", so the strings the rows print can be
 * compared literally.
 */
package com.fentanex.nature.wallpapers;

import android.support.v7.widget.*;
import android.view.*;

import com.bumptech.glide.*;
import com.bumptech.glide.load.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.lang.reflect.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final RowElement a = new RowElement() {
        @Override
        public String toString() {
            return "a";
        }
    };
    private final RowElement b = new RowElement() {
        @Override
        public String toString() {
            return "b";
        }
    };

    /**
     * This builds a row of capacity 4 with the items at indexes 0 onward, and it stores null items
     * as null.
     */
    private static ElementRow row(RowElement... items) {
        ElementRow row = new ElementRow(4);
        for (int i = 0; i < items.length; i++) {
            row.put(i, items[i]);
        }
        return row;
    }

    @Test
    public void rowKeepsElementsWithinItsCapacityAndComparesWholeArrays() {
        ElementRow row = new ElementRow(4);
        assertNull(row.get(0));
        // Indexes -1 and 4 fall outside capacity 4 and are dropped without an exception, so the
        // row still prints as empty.
        row.put(-1, a);
        row.put(4, a);
        assertEquals(ElementRow.class.getName() + "{}", row.toString());
        row.put(2, a);
        row.put(0, b);
        assertSame(a, row.get(2));
        assertNull(row.get(3));
        row.put(2, null);
        // Clearing index 2 does not shorten the row. It still prints up to the highest index it
        // reached.
        assertEquals(ElementRow.class.getName() + "{0:b, 1:null, 2:null}", row.toString());

        ElementRow same = row(b, null, a);
        same.put(2, null);
        // Equality and hash compare every slot up to that length, including trailing nulls, so {b,
        // null, null} differs from {b}.
        assertEquals(row, same);
        assertEquals(row.hashCode(), same.hashCode());
        assertNotEquals(row, row(b));
        // Order counts: the same two elements swapped give a different row and a different hash.
        assertNotEquals(row(a, b), row(b, a));
        assertNotEquals(row(a, b).hashCode(), row(b, a).hashCode());
    }

    @Test
    public void poolGrowsByWholeBlocksMovesSparseEntriesAndKeepsDenseOnes() {
        ElementRowPool pool = new ElementRowPool(10, 5, 4);
        pool.ensureCapacity(4, 100); // more positions than maxSize: sparse, one block of 10 slots
        // Position 23 lands in slot 23 % 10 = 3 of the single block.
        ElementRow row = pool.get(23);
        row.put(0, a);
        assertSame(row, pool.get(23));
        assertSame(row, pool.get(13)); // slot 3 again: recycled for position 13
        // The row handed back for a new position in the same slot comes back cleared.
        assertNull(row.get(0));
        row.put(1, b);

        // A request for 25 slots rounds up to whole blocks of 10, giving 30.
        pool.ensureCapacity(25, 100); // 30 slots: 13 moves to slot 13, unharmed
        assertSame(row, pool.get(13));
        assertSame(b, row.get(1));
        assertSame(row, pool.get(43)); // 43 % 30 is 13
        assertNull(row.get(1));

        // Positions within maxSize: dense, one row of the pool's capacity for each.
        pool = new ElementRowPool(10, 50, 4);
        pool.ensureCapacity(20, 20);
        row = pool.get(19);
        assertSame(row, pool.get(19));
        assertNotSame(row, pool.get(0));
        // Index 4 is past capacity 4 and is dropped, while index 3 is stored, so the row prints
        // slots 0 to 3.
        row.put(4, a);
        row.put(3, a);
        assertEquals(ElementRow.class.getName() + "{0:null, 1:null, 2:null, 3:a}", row.toString());
    }

    @Test
    public void detachedGridRecyclerLetsGoOfItsAdapter() {
        RecyclerView recycler = (RecyclerView) Robolectric.setupActivity(Gallery52997.class).findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    @Test
    public void glideBuiltForTheAppDecodesArgb8888() throws Exception {
        // getDecodeFormat is not public, so it is reached by reflection. If Glide has no such
        // method, this throws and the test fails.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
