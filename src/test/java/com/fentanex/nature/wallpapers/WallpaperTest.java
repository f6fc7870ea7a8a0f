package com.fentanex.nature.wallpapers;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.UserManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperService.class)
public class WallpaperTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LegacyMediaStore mediaStore = new LegacyMediaStore();
    private File folder;

    /**
     * The device's wallpaper service. Robolectric 4.18.1's own shadow of WallpaperManager names a
     * class that SDK 35 lacks and can't be loaded.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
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

    /**
     * The media store of a device that runs the app with legacy storage (it targets 28): a row
     * names its file in _data. Robolectric's own fake refuses _data, as scoped storage does.
     */
    public static class LegacyMediaStore extends ContentProvider {
        final List<String> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            if (files.contains(selectionArgs[0])) {
                rows.addRow(new Object[] {files.indexOf(selectionArgs[0]) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void reset() {
        WallpaperService.wallpaper = null;
        WallpaperService.failing = false;
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Nature Wallpapers");
    }

    private byte[] photo(String name) throws IOException {
        return app.getAssets().open(GalleryTest.PHOTOS + name).readAllBytes();
    }

    private static Gallery52997_Content viewer(int position) {
        return Robolectric.buildActivity(Gallery52997_Content.class, PhotoViewerTest.tapInGrid(position)).setup().get();
    }

    @Test
    public void gridAsksForStorageThenCopiesThePhotoAndOffersItToSetAs() throws Exception {
        Gallery52997 grid = Robolectric.setupActivity(Gallery52997.class);
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        GalleryTest.pick(GalleryTest.openContextMenu(recycler.getChildAt(0)), "Set as wallpaper");
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        shadowOf(grid).getNextStartedActivity(); // the system's permission dialog

        shadowOf(app).grantPermissions(STORAGE);
        grid.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        File copy = new File(folder, "wallpaper.jpg");
        assertArrayEquals(photo("forest.jpg"), Files.readAllBytes(copy.toPath()));
        Intent scan = shadowOf(grid).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        assertEquals(Arrays.asList(copy.getAbsolutePath()), mediaStore.files);
        Intent setAs = GalleryTest.chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", setAs.getData().toString());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With the permission held, the next one goes through at once, under a free name.
        GalleryTest.pick(GalleryTest.openContextMenu(recycler.getChildAt(1)), "Set as wallpaper");
        assertArrayEquals(photo("lake.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
    }

    @Test
    public void viewerUsesTheMediaStoreRowItFinds() {
        shadowOf(app).grantPermissions(STORAGE);
        // The media scanner got there first.
        mediaStore.files.add("other.jpg");
        mediaStore.files.add(new File(folder, "wallpaper.jpg").getAbsolutePath());
        Gallery52997_Content viewer = viewer(2);
        assertTrue(shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.set_as_wallpaper, 0));
        Intent setAs = GalleryTest.chosen(shadowOf(viewer).getNextStartedActivity());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", setAs.getData().toString());
        assertEquals(2, mediaStore.files.size());
    }

    @Test
    public void rationaleAsksOnlyOnOkAndADenialSetsNothing() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Gallery52997_Content viewer = viewer(1);
        viewer.onOptionsItemSelected(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        viewer.onOptionsItemSelected(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        assertTrue(mediaStore.files.isEmpty());
    }

    @Test
    public void withoutASetAsAppThePickerOpensElseThePhotoIsSetDirectly() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo pickerApp = new ResolveInfo();
        pickerApp.activityInfo = new android.content.pm.ActivityInfo();
        pickerApp.activityInfo.packageName = "picker";
        pickerApp.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, pickerApp);
        Gallery52997_Content viewer = viewer(1);
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(viewer).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(picker, "picker");
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        assertArrayEquals(photo("lake.jpg"), WallpaperService.wallpaper);
        assertNull(ShadowToast.getLatestToast());
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        WallpaperService.failing = true;
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        assertEquals("Could not set the wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceThatForbidsWallpapersOffersNoEntry() {
        // The grid reads the restriction once, when its class loads: it is set after the tap.
        Intent tap = PhotoViewerTest.tapInGrid(0);
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        shadowOf(users).setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, true);
        Gallery52997_Content viewer = Robolectric.buildActivity(Gallery52997_Content.class, tap).setup().get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertEquals(Arrays.asList("Share"), GalleryTest.openContextMenu(PhotoViewerTest.currentPage(viewer).findViewById(R.id.photo)));
    }
}
