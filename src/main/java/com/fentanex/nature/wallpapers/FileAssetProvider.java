/*
 * Serves files from the app's assets through content URIs, where the URI path minus its leading
 * slash is the asset path. The two open methods hand back an asset file descriptor, and query
 * returns a one-row cursor with the file's name, its size when one could be read, and a MIME type.
 * Every URI is reported as image/jpeg, and insert, update and delete change nothing. onCreate must
 * run first because it sets the asset manager the other methods use.
 */
package com.fentanex.nature.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assetManager;

	/**
	 * Formats the URI into a string resource, read through the application singleton rather than
	 * this provider's context.
	 */
	private static String createOpenErrorMessage(Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// For example, a path of "/images/a.jpg" becomes the asset path "images/a.jpg".
		String filePath = uri.getPath().substring(1); // Remove leading '/'

		if (filePath == null) throw new FileNotFoundException(createOpenErrorMessage(uri));

		try {
			return assetManager.openFd(filePath);
		} catch (IOException exception) {
			// Any asset open failure is reported as FileNotFoundException, the only checked
			// exception this method declares.
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		// The MIME filter and options are not consulted, so this opens the asset exactly as
		// openAssetFile does.
		String filePath = uri.getPath().substring(1); // Remove leading '/'

		if (filePath == null) throw new FileNotFoundException(createOpenErrorMessage(uri));

		try {
			return assetManager.openFd(filePath);
		} catch (IOException exception) {
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String filePath = uri.getPath().substring(1); // Remove leading '/'

		long fileSize = 0;

		// Either open or close failure leaves this block early; a length read before a failed
		// close is kept.
		readLength: {
			if (filePath != null) {
				try {
					AssetFileDescriptor fileDescriptor = assetManager.openFd(filePath);

					if (fileDescriptor != null) {
						fileSize = fileDescriptor.getLength();

						try {
							fileDescriptor.close();
						}
						catch (IOException exception) {
							break readLength;
						}
					}
				}
				catch (IOException exception) {
					break readLength;
				}
			}
		}

		String[] columnNames;
		// A size of zero, which includes an asset that could not be opened, drops the SIZE column
		// instead of reporting 0.
		if (fileSize == 0) {
			columnNames = new String[] {
					OpenableColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA
			};
		}
		else {
			columnNames = new String[] {
					OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA
			};
		}

		// Projection, selection and sort order are ignored.
		MatrixCursor cursor = new MatrixCursor(columnNames);

		Object[] values;
		if (fileSize == 0) {
			// Display name and data are both the last path segment, so "images/a.jpg" gives
			// "a.jpg" for each.
			values = new Object[] {
					uri.getLastPathSegment(), // Display name
					"image/jpeg", // MIME type
					uri.getLastPathSegment() // Data
			};
		}
		else {
			values = new Object[] {
					uri.getLastPathSegment(), // Display name
					fileSize, // Size
					"image/jpeg", // MIME type
					uri.getLastPathSegment() // Data
			};
		}

		cursor.addRow(values);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
