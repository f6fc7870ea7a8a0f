/*
 * Robolectric tests of the launcher list. tapInLauncher, also used by GalleryTest, returns the
 * intent a tap starts. The test walks each entry: it checks the title and target class, builds
 * that screen from the intent, then presses its Up item and checks that it returns to the
 * launcher.
 */
package com.fentanex.nature.wallpapers;

import android.content.*;
import android.support.v7.app.*;
import android.view.*;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static ListView entries(MainActivity launcher) {
        // MainActivity sets its ListView directly as content, so it is the content frame's only
        // child.
        return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The intent a tap on the launcher's entry at this position starts. */
    static Intent tapInLauncher(int position) {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        shadowOf(entries(launcher)).performItemClick(position);
        // Robolectric records started activities instead of starting them; this reads the one the
        // click asked for.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherOpensEachScreenAndItsUpComesBack() {
        ListView list = entries(Robolectric.setupActivity(MainActivity.class));
        // Expected titles and classes in launcher order, which must match MainActivity's parallel
        // arrays.
        String[] titles = {"Wallpapers", "About"};
        List<Class<? extends AndromoActivity>> screens = Arrays.asList(Gallery52997.class, Website646655.class);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getItemAtPosition(i));
            Intent opened = tapInLauncher(i);
            assertEquals(screens.get(i).getName(), opened.getComponent().getClassName());

            AndromoActivity screen = Robolectric.buildActivity(screens.get(i), opened).setup().get();
            assertEquals(titles[i], screen.getSupportActionBar().getTitle());
            // A set DISPLAY_HOME_AS_UP shows that AndromoActivity found a reachable parent.
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // onOptionsItemSelected should have started the parent with CLEAR_TOP and finished the
            // screen; each of these is checked below.
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(screen.isFinishing());
        }
    }
}
