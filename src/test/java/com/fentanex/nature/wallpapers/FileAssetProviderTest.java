/*
 * Robolectric tests of the content provider that serves asset files under PROVIDER. Query must
 * report name, size and type, and both open calls must return the asset's exact bytes. Both tests
 * also pin the case of an asset that does not exist: query still returns a row with the name but
 * no size column, while opening fails with FileNotFoundException naming the URI.
 */
package com.fentanex.nature.wallpapers;

import android.content.*;
import android.content.res.*;
import android.database.*;
import android.net.*;
import android.provider.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.io.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * An asset path inside GalleryTest's photo folder.
     */
    private static final String ASSET = GalleryTest.PHOTOS + "forest.jpg";
    static final String PROVIDER = "content://com.fentanex.nature.wallpapers.provider.FileAssetProvider/";
    /**
     * The content URI is the provider base followed by the asset path.
     */
    private static final Uri PHOTO = Uri.parse(PROVIDER + ASSET);
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private static byte[] read(InputStream stream) throws Exception {
        try (InputStream in = stream) {
            // readAllBytes needs Java 9 or later. try-with-resources closes the stream passed in.
            return in.readAllBytes();
        }
    }

    @Test
    public void queryDescribesTheAssetAndLeavesOutSizeWhenUnreadable() throws Exception {
        // openFd gives the real length of an uncompressed asset, which the SIZE column must equal.
        long length = app.getAssets().openFd(ASSET).getLength();
        Cursor cursor = resolver.query(PHOTO, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("forest.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        cursor.close();

        // withAppendedPath puts none.jpg under the photo, giving .../forest.jpg/none.jpg, which
        // matches no asset.
        Cursor missing = resolver.query(Uri.withAppendedPath(PHOTO, "none.jpg"), null, null, null, null);
        assertTrue(missing.moveToFirst());
        // -1 means the cursor has no SIZE column at all, rather than a null value in it.
        assertEquals(-1, missing.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("none.jpg", missing.getString(missing.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        missing.close();
    }

    @Test
    public void opensTheAssetAndNamesTheUriWhenThereIsNone() throws Exception {
        byte[] asset = read(app.getAssets().open(ASSET));
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(PHOTO, "r");
        assertArrayEquals(asset, read(file.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(PHOTO, "image/*", null);
        assertArrayEquals(asset, read(typed.createInputStream()));

        Uri missing = Uri.withAppendedPath(PHOTO, "none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message is checked word for word, so any change to the provider's wording fails
            // here.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }
}
