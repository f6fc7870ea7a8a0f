/*
 * Drives the photo viewer the way a user reaches it. tapInGrid opens the grid, taps a cell and
 * checks the intent that tap starts, and openFromGrid builds the viewer from that intent. page and
 * currentPage run the main looper's pending work before asking the pager adapter for a page's
 * fragment, so the views they return have been made. The tests check which photo and text a page
 * shows, how the caption toggle reaches the shown page, a neighbour and a recreated activity, and
 * which entries the options and context menus offer.
 */
package com.fentanex.nature.wallpapers;

import android.content.*;
import android.support.v4.app.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.*;

import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /** The intent a tap on the grid's cell at this position starts: the viewer, at that index. */
    static Intent tapInGrid(int position) {
        Gallery52997 grid = GalleryTest.openFromLauncher();
        ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position).performClick();
        // This gives null when the click started nothing, so such a failure shows up as a
        // NullPointerException on the next line.
        Intent opened = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery52997_Content.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing extra fail for every position, since positions start
        // at 0.
        assertEquals(position, opened.getIntExtra("index_position", -1));
        return opened;
    }

    static Gallery52997_Content openFromGrid(int position) {
        return Robolectric.buildActivity(Gallery52997_Content.class, tapInGrid(position)).setup().get();
    }

    static View page(Gallery52997_Content viewer, int index) {
        // Pending main-looper tasks run first, so fragments added through posted work exist before
        // the adapter is asked.
        shadowOf(getMainLooper()).idle();
        // For a position that already has a fragment, the adapter hands that fragment back;
        // getView is null if its view has not been made yet.
        return ((Fragment) viewer.pagerAdapter.instantiateItem(viewer.photoPager, index)).getView();
    }

    static View currentPage(Gallery52997_Content viewer) {
        return page(viewer, viewer.photoPager.getCurrentItem());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipesToItsNeighbours() throws Exception {
        // The grid's cell 2 must open on "Meadow", with its caption hidden until it is toggled.
        Gallery52997_Content viewer = openFromGrid(2);
        View page = currentPage(viewer);
        assertEquals("Meadow", text(page, R.id.title));
        assertEquals("Yellow meadow", text(page, R.id.caption));
        assertEquals(View.GONE, page.findViewById(R.id.captionLayout).getVisibility());
        assertNotNull(GalleryTest.waitForPhoto((android.widget.ImageView) page.findViewById(R.id.photo)));
        // The margin is 16 dp in pixels, rounded: at density 1.5 that is 24 px, and at density 1.0
        // it is 16 px.
        assertEquals(Math.round(16 * viewer.getResources().getDisplayMetrics().density), viewer.photoPager.getPageMargin());

        // Moving to 3 and then to 1 checks the neighbours on both sides of the opened index.
        viewer.photoPager.setCurrentItem(3);
        assertEquals("Sunset", text(currentPage(viewer), R.id.title));
        viewer.photoPager.setCurrentItem(1);
        assertEquals("Lake", text(currentPage(viewer), R.id.title));
    }

    @Test
    public void captionToggleFadesTheCurrentPageReachesTheOthersAndSurvivesRotation() {
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<Gallery52997_Content> controller =
                Robolectric.buildActivity(Gallery52997_Content.class, tapInGrid(1)).setup();
        Gallery52997_Content viewer = controller.get();
        View current = currentPage(viewer).findViewById(R.id.captionLayout);
        // Page 2 is made before the toggle, off screen beside the shown page 1.
        View next = page(viewer, 2).findViewById(R.id.captionLayout);
        // The handler is called directly with a bare item that carries only the id.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, current.getVisibility());
        // Only the shown page fades. The off-screen page switches at once with no animation.
        assertNotNull(current.getAnimation());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertNull(next.getAnimation());

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.GONE, current.getVisibility());

        // Page 3 is made after the rotation, from the restored state.
        viewer = controller.recreate().get();
        // Two toggles left the captions hidden, so a page built after recreation must start hidden
        // too.
        viewer.photoPager.setCurrentItem(3);
        assertEquals(View.GONE, currentPage(viewer).findViewById(R.id.captionLayout).getVisibility());
    }

    @Test
    public void optionsAndContextMenusShareTheShownPhoto() {
        Gallery52997_Content viewer = openFromGrid(3);
        // This is the options menu the activity built during setup.
        Menu menu = shadowOf(viewer).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.share));

        List<String> entries = GalleryTest.openContextMenu(currentPage(viewer).findViewById(R.id.photo));
        assertEquals(Arrays.asList("Set as wallpaper", "Share"), entries);
        GalleryTest.pick(entries, "Share");
        Intent send = GalleryTest.chosen(shadowOf(viewer).getNextStartedActivity());
        // Index 3 is the "Sunset" photo, so the shared stream's URI must end in its file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/sunset.jpg"));
    }
}
