package com.fentanex.nature.wallpapers;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private static final String ASSET = GalleryTest.PHOTOS + "forest.jpg";
    private static final Uri PHOTO = Uri.parse("content://com.fentanex.nature.wallpapers.provider.FileAssetProvider/" + ASSET);
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    @Test
    public void queryDescribesTheAssetAndLeavesOutSizeWhenUnreadable() throws Exception {
        long length = RuntimeEnvironment.getApplication().getAssets().openFd(ASSET).getLength();
        Cursor cursor = resolver.query(PHOTO, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("forest.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        cursor.close();

        Cursor missing = resolver.query(Uri.withAppendedPath(PHOTO, "none.jpg"), null, null, null, null);
        assertTrue(missing.moveToFirst());
        assertEquals(-1, missing.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("none.jpg", missing.getString(missing.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        missing.close();
    }

    @Test
    public void opensTheAssetAndNamesTheUriWhenThereIsNone() throws Exception {
        byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open(ASSET));
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(PHOTO, "r");
        assertArrayEquals(asset, read(file.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(PHOTO, "image/*", null);
        assertArrayEquals(asset, read(typed.createInputStream()));

        Uri missing = Uri.withAppendedPath(PHOTO, "none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }
}
