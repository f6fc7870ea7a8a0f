/*
 * Robolectric tests of the wallpaper grid on a fixed 360x640dp xxhdpi screen, 1080x1920px. Each
 * test opens the grid the way the launcher does, with the intent its first entry starts. The
 * static helpers are also used by other tests: they wait for background photo loads by sleeping
 * and draining the main looper, read and click context menu entries, and unwrap a chooser intent.
 */
package com.fentanex.nature.wallpapers;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /**
     * Asset folder of the grid's photos, relative to the assets root. FileAssetProviderTest builds
     * its asset path from it.
     */
    static final String PHOTOS = "Gallery52997/gallery_428672_279075_52997/";
    private Gallery52997 grid;
    private RecyclerView recycler;

    static Gallery52997 openFromLauncher() {
        // Gets the intent the launcher itself produces instead of building one by hand.
        return Robolectric.buildActivity(Gallery52997.class, LauncherTest.tapInLauncher(0)).setup().get();
    }

    @Before
    public void openGrid() {
        grid = openFromLauncher();
        recycler = (RecyclerView) grid.findViewById(R.id.recycler);
    }

    /** Lets the background decode finish and reach the UI thread. */
    static BitmapDrawable waitForPhoto(ImageView view) throws InterruptedException {
        // At most 500 rounds of 10ms, about five seconds. The sleep gives the pool thread time to
        // decode, and idle() runs the posted onPostExecute. If nothing arrives it returns null,
        // which the cast lets through.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return (BitmapDrawable) view.getDrawable();
    }

    /** Long-presses the view: the entries of the context menu it opens. */
    static List<String> openContextMenu(View view) {
        assertTrue(view.performLongClick());
        // Under Robolectric the context menu shows as an alert dialog, so its entries are read
        // from the latest dialog's list.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            entries.add(items.getItem(i).toString());
        }
        return entries;
    }

    static void pick(List<String> entries, String entry) {
        // Clicks by position in the latest dialog, so the entries must come from that same dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entries.indexOf(entry));
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real intent in EXTRA_INTENT; the assert first checks that this is
        // a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gridShowsEachIndexPhotoInCellsSizedToTheDisplay() throws Exception {
        assertTrue(recycler instanceof DetachingRecyclerView);
        // 1080x1920: a third of the shorter side is 360, which gives 3 columns of 360.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // getChildCount counts only laid-out cells; here 4, and the cell at index 3 is used below.
        assertEquals(4, recycler.getChildCount());
        ImageView thumbnail = (ImageView) recycler.getChildAt(3).findViewById(R.id.thumbnail);
        // A cell is one column wide, 360px.
        assertEquals(360, thumbnail.getLayoutParams().width);
        // waitForPhoto returns once onPostExecute has set the drawable. The colour check shows the
        // right photo landed in this cell.
        int pixel = waitForPhoto(thumbnail).getBitmap().getPixel(5, 5);
        assertTrue("sunset is orange", Color.red(pixel) > 200 && Color.blue(pixel) < 80);
        // A null tag shows the task delivered and released the view.
        assertNull(thumbnail.getTag());

        // The cache now holds it: a new grid shows it at once.
        Gallery52997 again = Robolectric.setupActivity(Gallery52997.class);
        RecyclerView cells = (RecyclerView) again.findViewById(R.id.recycler);
        // Checked right after setup, with no wait: only a cache hit sets the drawable
        // synchronously.
        assertNotNull(((ImageView) cells.getChildAt(3).findViewById(R.id.thumbnail)).getDrawable());
    }

    @Test
    public void contextMenuSharesThePhotoThroughTheProvider() {
        // Long-presses the grid's second cell, lake.jpg by the Share URI checked below.
        List<String> entries = openContextMenu(recycler.getChildAt(1));
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), entries);
        pick(entries, "Share");
        // The next started activity is the chooser that Share opened, and chosen unwraps the
        // ACTION_SEND inside it.
        Intent send = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream must be the provider's content URI for the asset, not a file path.
        assertEquals(Uri.parse(FileAssetProviderTest.PROVIDER + PHOTOS + "lake.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
