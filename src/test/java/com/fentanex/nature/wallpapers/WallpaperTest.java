/*
 * Follows the "set as wallpaper" paths from the grid and the viewer. WallpaperService shadows
 * WallpaperManager.setStream so a test can read the bytes it was given, or make it fail.
 * LegacyMediaStore is a small ContentProvider registered under the media store's authority: it
 * records inserted file paths and answers a path query with that path's 1-based row id. The tests
 * check the storage permission request and its rationale, the copy into Pictures/Nature Wallpapers
 * with its scan broadcast and "set as" chooser, the choice between the wallpaper picker and
 * setting the photo directly, and the missing entry on a restricted device.
 */
package com.fentanex.nature.wallpapers;

import android.*;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.os.Process;
import android.provider.*;
import android.support.v7.app.AlertDialog;
import android.view.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperService.class)
public class WallpaperTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String SET = "Set as wallpaper";
    private final Application app = RuntimeEnvironment.getApplication();
    private final LegacyMediaStore mediaStore = new LegacyMediaStore();
    /**
     * Copies are expected in the "Nature Wallpapers" folder under the public Pictures directory.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Nature Wallpapers");

    /** The device's wallpaper service (see README: Robolectric's own can't load on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Both fields are static and outlive a single test, so reset clears them before each one.
         */
        static byte[] wallpaper;
        static boolean failing;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (failing) {
                throw new IOException("refused");
            }
            wallpaper = data.readAllBytes();
            return 1;
        }
    }

    /** The media store under legacy storage, as the app's target 28 gives it (see README). */
    public static class LegacyMediaStore extends ContentProvider {
        final List<String> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection is ignored and args[0] is taken as the file path. A match gives one
            // row whose first column holds the path's position plus 1. Insert returns the same
            // number (the Nth path added gets id N), so a query finds the id an insert gave.
            MatrixCursor rows = new MatrixCursor(projection);
            if (files.contains(args[0])) {
                rows.addRow(new Object[] {files.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The DATA column carries the copy's file path.
            files.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void reset() {
        WallpaperService.wallpaper = null;
        WallpaperService.failing = false;
        // After this, the content resolver sends media store requests to this test's provider
        // instance.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    private byte[] photo(String name) throws IOException {
        return app.getAssets().open(GalleryTest.PHOTOS + name).readAllBytes();
    }

    private byte[] copy(String name) throws IOException {
        return Files.readAllBytes(new File(folder, name).toPath());
    }

    private static Menu menu(Gallery52997_Content viewer) {
        return shadowOf(viewer).getOptionsMenu();
    }

    @Test
    public void gridAsksForStorageThenCopiesThePhotoAndOffersItToSetAs() throws Exception {
        Gallery52997 grid = GalleryTest.openFromLauncher();
        View cell = ((android.view.ViewGroup) grid.findViewById(R.id.recycler)).getChildAt(0);
        GalleryTest.pick(GalleryTest.openContextMenu(cell), SET);
        // Request code 2 is the one both activities use for the storage permission, and it is
        // passed back in the result below.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        // The permission dialog counts as a started activity. Taking it here leaves the chooser as
        // the next one.
        shadowOf(grid).getNextStartedActivity(); // the system's permission dialog

        shadowOf(app).grantPermissions(STORAGE);
        // The grant is recorded in the application as well as reported in the result.
        grid.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        // Cell 0 holds forest.jpg, and the first copy takes the name wallpaper.jpg.
        assertArrayEquals(photo("forest.jpg"), copy("wallpaper.jpg"));
        File copy = new File(folder, "wallpaper.jpg");
        Intent scan = shadowOf(grid).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        // The copy was inserted once, so its row id is 1, as the chooser's data URI shows below.
        assertEquals(Arrays.asList(copy.getAbsolutePath()), mediaStore.files);
        Intent setAs = GalleryTest.chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", setAs.getDataString());
        // The read grant lets whichever app takes the URI open the photo.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Held now: the next goes through at once, under a free name, on the row the scanner made.
        mediaStore.files.add(new File(folder, "wallpaper1.jpg").getAbsolutePath());
        // Cell 1 holds lake.jpg. wallpaper.jpg now exists, so the copy takes wallpaper1.jpg.
        GalleryTest.pick(GalleryTest.openContextMenu(((android.view.ViewGroup) cell.getParent()).getChildAt(1)), SET);
        assertArrayEquals(photo("lake.jpg"), copy("wallpaper1.jpg"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2",
                GalleryTest.chosen(shadowOf(grid).getNextStartedActivity()).getDataString());
        // The query found the row already there, at id 2, so nothing new was inserted.
        assertEquals(2, mediaStore.files.size());
    }

    @Test
    public void rationaleAsksOnlyOnOkAndADenialSetsNothing() {
        // With the rationale due, the menu entry shows a dialog before any permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Gallery52997_Content viewer = PhotoViewerTest.openFromGrid(1);
        // Cancel comes first and must leave no request. Only the OK that follows leads to the
        // request checked after the loop.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertNull(shadowOf(viewer).getLastRequestedPermission());
            viewer.onOptionsItemSelected(menu(viewer).findItem(R.id.set_as_wallpaper));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Work posted by the button click runs before the next check.
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // A denied result must leave no copy and no media store row behind.
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        assertTrue(mediaStore.files.isEmpty());
    }

    @Test
    public void withoutASetAsAppThePickerOpensElseThePhotoIsSetDirectly() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // From here on, starting an intent that no activity resolves throws, as it would on a
        // device.
        shadowOf(app).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo pickerApp = new ResolveInfo();
        pickerApp.activityInfo = new ActivityInfo();
        pickerApp.activityInfo.packageName = pickerApp.activityInfo.name = "picker";
        // A single activity named "picker" is registered for ACTION_SET_WALLPAPER.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, pickerApp);
        Gallery52997_Content viewer = PhotoViewerTest.openFromGrid(1);
        menu(viewer).performIdentifierAction(R.id.set_as_wallpaper, 0);
        // While the picker resolves, the entry starts it instead of setting anything.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(picker, "picker");
        menu(viewer).performIdentifierAction(R.id.set_as_wallpaper, 0);
        // With the picker gone, the shown photo (lake.jpg at index 1) goes to setStream unchanged.
        assertArrayEquals(photo("lake.jpg"), WallpaperService.wallpaper);
        // No toast comes at the time of setting. It waits for the system's wallpaper-changed
        // broadcast.
        assertNull(ShadowToast.getLatestToast());
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(getMainLooper()).idle();
        }
        // Two broadcasts still give one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        WallpaperService.failing = true;
        // The shadow now throws, so setting fails and a failure toast is shown.
        menu(viewer).performIdentifierAction(R.id.set_as_wallpaper, 0);
        assertEquals("Could not set the wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceThatForbidsWallpapersOffersNoEntry() {
        // The grid reads the restriction once, when its class loads: it is set after the tap.
        Intent tap = PhotoViewerTest.tapInGrid(0);
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        shadowOf(users).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, true);
        Gallery52997_Content viewer = Robolectric.buildActivity(Gallery52997_Content.class, tap).setup().get();
        // With the restriction set, the entry is gone from both the options menu and the photo's
        // context menu.
        assertNull(menu(viewer).findItem(R.id.set_as_wallpaper));
        assertEquals(Arrays.asList("Share"), GalleryTest.openContextMenu(PhotoViewerTest.currentPage(viewer).findViewById(R.id.photo)));
    }
}
