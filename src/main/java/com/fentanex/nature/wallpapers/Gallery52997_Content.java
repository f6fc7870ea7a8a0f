/*
 * Shows the gallery's bundled asset photos in a swipeable pager, with titles and captions the user
 * can toggle, and lets the user share the current photo or set it as wallpaper. The adapter builds
 * one viewer fragment per entry of the photo file array and keeps weak references to live
 * fragments, so a caption toggle reaches pages already on screen. Setting a wallpaper first goes
 * through the storage permission check. It then either streams the asset to the wallpaper manager,
 * or exports it to the public pictures folder, registers it in the media store and offers a "Set
 * as" chooser. A receiver registered in onCreate and unregistered in onDestroy shows a success
 * toast only while a direct wallpaper set is pending, and caption visibility is kept across
 * recreation under "CaptionState".
 */
package com.fentanex.nature.wallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery52997_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager photoPager;

	PhotoPagerAdapter pagerAdapter;

	int currentIndex = -1;
	/**
	 * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
	 */
	private boolean applyIndexExtra = true;
    /**
     * Computed once per instance; it gates the wallpaper context item, the wallpaper options item
     * and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Besides being the fresh-start caption state, this also decides whether the captions toggle
     * stays in the options menu: while false, onCreateOptionsMenu removes it.
     */
    private boolean captionsDefault = false;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Set to 2 before any request; onRequestPermissionsResult matches the literal 2, so the two
	 * must stay equal.
	 */
	private int storageRequestCode;

	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart; any other style id passes
		// through unchanged.
		int defaultOverridesId = super.getDetailOverridesResId();
		return defaultOverridesId == com.fentanex.nature.wallpapers.R.style.DetailOverrides_UnpinnedWithBackgroundImage ?
				com.fentanex.nature.wallpapers.R.style.DetailOverrides_PinnedWithBackgroundImage :
				defaultOverridesId == com.fentanex.nature.wallpapers.R.style.DetailOverrides_UnpinnedNoImage ?
						com.fentanex.nature.wallpapers.R.style.DetailOverrides_PinnedNoImage :
						defaultOverridesId;
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.fentanex.nature.wallpapers.R.array.activity_000_classes);
    }
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

	/**
	 * Listens for system wallpaper-changed broadcasts, but toasts only when this activity set the
	 * wallpaper directly. Clearing the flag makes one direct set yield at most one toast. Changes
	 * made through the "Set as" chooser never set the flag, so they show no toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(
						context,
						com.fentanex.nature.wallpapers.R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and reset on failure or once the
	 * change broadcast arrives.
	 */
	private boolean wallpaperPending = false;

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Ends in setAsWallpaper for the current page, either at once when the write-storage
	 * permission is already granted, or later through onRequestPermissionsResult. If the system
	 * says a rationale is due, a dialog is shown first and the request is made only on OK.
	 */
	private void ensureStoragePermission() {
			storageRequestCode = 2;
			if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					final String message = getString(com.fentanex.nature.wallpapers.R.string.file_save_permission_request);
					final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same listener serves both buttons, so Cancel simply closes the
							// dialog and nothing is requested.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								ActivityCompat.requestPermissions(Gallery52997_Content.this,
										new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										storageRequestCode);
							}
						}
					};
					new android.support.v7.app.AlertDialog.Builder(this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, clickListener)
							.setNegativeButton(android.R.string.cancel, clickListener).create().show();
				} else {

					// No explanation needed, we can request the permission.

					ActivityCompat.requestPermissions(this,
							new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
							2);
				}
			} else {
				setAsWallpaper(photoPager.getCurrentItem());
			}
	}

	/**
	 * Overwritten in onCreate and onRestoreInstanceState, so the initial value matters only until
	 * onCreate runs.
	 */
	private boolean captionsVisible = captionsDefault;

	private ImageCache imageCache = null;

	/**
	 * Out-of-range indexes are ignored, which lets callers pass position + 1 on the last page.
	 * instantiateItem on a FragmentStatePagerAdapter returns the fragment it already holds for
	 * that position, or builds one through getItem.
	 */
	private void setFragmentCaptions(int fragmentIndex, boolean captionState, boolean doAnimation) {
		if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, fragmentIndex);
			if (frag != null) {
				frag.setCaptionState(captionState, doAnimation);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While swiping, the page being left and the page sliding in from the right both get the
		// current caption state without animation, so a newly created neighbour never appears with
		// the wrong state.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Clear the pager's scroll handler on page change
		photoPager.scrollHandler = null;

		setFragmentCaptions(position, captionsVisible, false);
	}

	/**
	 * Copies in 8 KB chunks. Errors are printed and rethrown so that exportPhoto can delete the
	 * partly written file, and the finally block closes whichever streams were opened.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File outputFile) throws IOException {
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		byte[] buffer = new byte[8192];

		try {
			inputStream = new BufferedInputStream(assetFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			int bytesRead = 0;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String uniqueFileUri(String dirStr, String fileName, String extension) {
		String suffix = "";
		int count = 0;
		File f = new File(dirStr, fileName + suffix + extension);
		while (f.exists()) {
			++count;
			suffix = "" + count;

			f = new File(dirStr, fileName + suffix + extension);
		}
		return "file://" + dirStr + File.separator + fileName + suffix + extension;
	}

	/**
	 * Copies the asset into Pictures/Nature Wallpapers under a fresh name and asks the media
	 * scanner to index it. Wallpaper exports are named "wallpaper" plus the original extension;
	 * other exports keep the asset's name. Returns null when the index has no asset path, and
	 * otherwise the target URI whether or not the copy succeeded; a failed copy is deleted.
	 */
	private Uri exportPhoto(int index, boolean isWallpaper) {
		String assetFileName = getPhotoPath(index);
		// getPhotoPath returns its own "" literal when the index is outside the file array, and
		// this check matches that case.
		if (assetFileName == "") {
			return null;
		}
		Uri uri = Uri.parse(assetFileName);
		if (uri != null) {
			String fileBaseName = uri.getLastPathSegment();
			// Keeps the dot: "…/sunset.png" yields ".png".
			String fileExtension = fileBaseName.substring(fileBaseName.lastIndexOf("."));

			// Wallpaper exports keep only the extension, so repeated exports become wallpaper.png,
			// wallpaper1.png and so on.
			if (isWallpaper) {
				if (fileBaseName == null || "".equals(fileBaseName)) {
					fileBaseName = "wallpaper";
					fileExtension = ".jpg";
				} else {
					fileExtension = fileBaseName.substring(fileBaseName.lastIndexOf("."));
					fileBaseName = "wallpaper";
				}
			} else {
				if (fileBaseName == null || "".equals(fileBaseName)) {
					fileBaseName = "image";
					fileExtension = ".jpg";
				}
			}

			String exportFileName = null;
			File dir;
			// From API 8 the system pictures directory is used; older devices build the same
			// Pictures/Nature Wallpapers path by hand under external storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "Nature Wallpapers");
			} else {
				dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Nature Wallpapers");
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String dirStr = dir.getAbsolutePath();
			if (dirStr != null) {
				exportFileName = uniqueFileUri(dirStr, fileBaseName, fileExtension);
			}

			Uri exportFileUri = null;
			if (exportFileName != null) {
				exportFileUri = Uri.parse(exportFileName);
			}
			File exportFile = null;
			if (exportFileUri != null) {
				exportFile = new File(exportFileUri.getPath());
			}

			if (exportFile != null) {
				try {
					// AssetManager.openFd throws an IOException for an asset stored compressed in
					// the APK, which lands in the catch below.
					AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetFileName);
					copyAssetToFile(assetFd, exportFile);
					// Asks the media scanner to index the new file so gallery apps can see it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportFileUri));
					return exportFileUri;
				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partial copy; the method still falls through and returns the
					// target URI.
					exportFile.delete();
				}
			}
			return exportFileUri;
		} else {
			return null;
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Backs the pager with one PhotoViewerFragment per photo file. fragmentCache maps positions to
	 * weak references, so it never keeps a destroyed fragment alive. The caption toggle in
	 * onOptionsItemSelected reads it to reach pages other than the current one.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public final int getCount() {
			// Read from resources on each call; the file array alone decides the page count.
			return getResources().getStringArray(com.fentanex.nature.wallpapers.R.array.Gallery52997_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				String[] files = res.getStringArray(com.fentanex.nature.wallpapers.R.array.Gallery52997_photo_files);
				String[] titles = res.getStringArray(com.fentanex.nature.wallpapers.R.array.Gallery52997_photo_titles);
				String[] captions = res.getStringArray(com.fentanex.nature.wallpapers.R.array.Gallery52997_photo_captions);
				if (files != null && titles != null && captions != null) {
					// Titles and captions are indexed by the same position as files, so both
					// arrays must be at least as long as the file array.
					return PhotoViewerFragment.newInstance("Gallery52997/gallery_428672_279075_52997/" + files[position], titles[position],
							captions[position], captionsVisible, imageCache);
				}
			}
			return null;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// The entry is cleared but left in the map; readers then get null from get() and skip
			// it.
			WeakReference<Fragment> refObj = fragmentCache.get(position);
			if (refObj != null) {
				refObj.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {

			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
				// Drops any earlier reference for this position before storing the current
				// fragment.
				WeakReference<Fragment> refObj = fragmentCache.get(position);
				if (refObj != null) {
					refObj.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(photoFragment));

			}

			return fragment;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(com.fentanex.nature.wallpapers.R.string.Gallery52997_activity_title);
		// A restored activity defaults to showing captions when the key is absent, while a fresh
		// start uses captionsDefault.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

		// The same cache is handed to every fragment through getItem.
		imageCache = ImageCache.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must be matched by the unregister in onDestroy.
		registerReceiver(wallpaperChangedReceiver, intentFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		photoPager = findViewById(com.fentanex.nature.wallpapers.R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
		photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);

		if (applyIndexExtra) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				int extrasIndex = extras.getInt("index_position", -1);
				// -1 means the extra is absent, so the pager stays on its first or restored page;
				// the jump is made without animation.
				if (extrasIndex != -1) {
					photoPager.setCurrentItem(extrasIndex, false);
				}
			}
		}
		final LinearLayout adLayout = findViewById(com.fentanex.nature.wallpapers.R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, AdConfig.Slot.CONTENT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// 2 is the code used by ensureStoragePermission for the write-storage request.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses whatever page is current when the result arrives, not the page that was
					// current when the request was made.
					setAsWallpaper(photoPager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads the content banner into the same layout as onCreate once the base class signals a
		// delayed load.
		final LinearLayout adLayout = findViewById(com.fentanex.nature.wallpapers.R.id.contentAdLayout);
		AdLoader.loadBanner(this, adLayout, AdConfig.Slot.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(com.fentanex.nature.wallpapers.R.layout.photo_main);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Context menu related constants
	private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
	private static final int CONTEXT_MENU_GROUP_SET_AS = 2;
	private static final int CONTEXT_MENU_GROUP_SHARE = 3;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(com.fentanex.nature.wallpapers.R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Context items all use item id 0, so onContextItemSelected tells them apart by group
			// id.
			menu.add(CONTEXT_MENU_GROUP_WALLPAPER, 0, 0, com.fentanex.nature.wallpapers.R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(CONTEXT_MENU_GROUP_SHARE, 0, 0, com.fentanex.nature.wallpapers.R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both actions act on the page currently shown, not on the view that opened the menu.
		int index = photoPager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case CONTEXT_MENU_GROUP_WALLPAPER: {
					if (wallpaperEnabled) {
						// Goes through the permission check, which calls setAsWallpaper once
						// storage access is available.
						ensureStoragePermission();
					}
					return true;
				}

				case CONTEXT_MENU_GROUP_SET_AS: {
					return true;
				}

				case CONTEXT_MENU_GROUP_SHARE: {
					if (shareEnabled) {
						// createShareIntent returns null when there is no asset path for the
						// index, and then nothing is started.
						Intent intent = createShareIntent(index);
						if (intent != null) {
							startActivity(intent);
						}
					}
					return true;
				}
			}
		}
		return super.onContextItemSelected(item);
	}


	/**
	 * Has two routes. Before Gingerbread, and when the helper reports no "Set as" support, the
	 * asset is streamed to the WallpaperManager and the receiver shows a toast. Otherwise the
	 * photo is exported, looked up or inserted in the media store and offered to an
	 * ACTION_ATTACH_DATA chooser. If no activity handles that, the system wallpaper picker opens
	 * or the asset is streamed to the WallpaperManager.
	 */
	private void setAsWallpaper(int index) {
		if (!wallpaperEnabled) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
				!WallpaperHelper.isSetAsSupported()) {
			String assetFileName = getPhotoPath(index);
			if (assetFileName != "") {
				try {
					// Raised before setStream so the wallpaper-changed broadcast finds it set.
					wallpaperPending = true;
					InputStream stream = getResources().getAssets().open(assetFileName);
					WallpaperManager.getInstance(this).setStream(stream);
					stream.close();
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(
							this,
							com.fentanex.nature.wallpapers.R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}

			}
		} else {
			if (!wallpaperEnabled) {
				// Shouldn't get here, but make sure wallpaper ("Set as...") is allowed.
				return;
			}
			String assetFileName = getPhotoPath(index);
			if (assetFileName != "") {
				// wallpaperEnabled is true here, so the export is named "wallpaper" plus the
				// asset's extension.
				Uri uri = exportPhoto(index, wallpaperEnabled);
				File imageFile = new File(uri.getPath());
				String filePath = imageFile.getAbsolutePath();

				final String[] imageColumns = new String[]{MediaStore.Images.Media._ID};
				// Look up the exported file in the MediaStore, adding it if missing.
				Uri localUri = null;
				long imageID = 0;
				// Matches on the DATA column, which holds the file's absolute path.
				Cursor imageCursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
						MediaStore.Images.Media.DATA + "=? ",
						new String[]{filePath}, null);
				if (imageCursor != null && imageCursor.moveToFirst()) {
					int idCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
					imageID = imageCursor.getInt(idCol);
					localUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
				} else {
					// A file not yet indexed is inserted only if the export actually wrote it; if
					// the export failed, localUri stays null and nothing is offered.
					if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						localUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				if (imageCursor != null) {
					imageCursor.close();
				}
				if (localUri != null) {

					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					// The "mimeType" extra repeats the type for receivers that read it from
					// extras, and the grant flags let the chosen app open the media store URI.
					intent.setDataAndType(localUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent,
							getString(com.fentanex.nature.wallpapers.R.string.set_as_chooser_title));
					// Starts the chooser in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ignored) {
						// Without a "Set as" handler the system wallpaper picker is preferred; the
						// direct stream is the last resort.
						if (WallpaperHelper.hasWallpaperPicker()) {
							WallpaperHelper.openWallpaperPicker(this);
						} else {
							try {
								if (assetFileName != "") {
									try {
										wallpaperPending = true;
										InputStream stream = getResources().getAssets().open(assetFileName);
										WallpaperManager.getInstance(this).setStream(stream);
										stream.close();
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(
												this,
												com.fentanex.nature.wallpapers.R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}

								}
							} catch (NullPointerException npe) {

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Group for menu items added in code rather than from the menu resource.
	 */
	private static final int OPTIONS_MENU_GROUP_MISC = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.fentanex.nature.wallpapers.R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions item is kept only when captions are shown by default.
			if (!captionsDefault) {
				menu.removeItem(com.fentanex.nature.wallpapers.R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(com.fentanex.nature.wallpapers.R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Share is added in code with its own id so onOptionsItemSelected can route it, and
			// shown as an action icon when the menu is built.
			MenuItem shareItem = menu.add(OPTIONS_MENU_GROUP_MISC, com.fentanex.nature.wallpapers.R.id.share,
					Menu.NONE, com.fentanex.nature.wallpapers.R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(com.fentanex.nature.wallpapers.R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns null when sharing is off or the index has no asset path. Otherwise it wraps an
	 * ACTION_SEND in a chooser. The stream URI is a content URI for the app's FileAssetProvider
	 * authority followed by the asset path, and the type is always image/jpeg whatever the file's
	 * extension.
	 */
	private Intent createShareIntent(int photoIndex) {
		if (!shareEnabled) {
			return null;
		}
		Intent intent;
		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			String assetFileName = getPhotoPath(photoIndex);
			if (assetFileName != "") {
				Uri sourceUri = Uri.parse("content://com.fentanex.nature.wallpapers.provider.FileAssetProvider/" + assetFileName);
				intent.putExtra(Intent.EXTRA_STREAM, sourceUri);
			} else {
				intent = null;
			}
		} else {
			intent = null;
		}
		if (intent != null) {
			intent = Intent.createChooser(intent, getString(com.fentanex.nature.wallpapers.R.string.share_using));
		}
		return intent;
	}

	/**
	 * Example: index 0 with files[0] = "a.jpg" gives
	 * "Gallery52997/gallery_428672_279075_52997/a.jpg". An index outside the array gives "", which
	 * every caller checks for.
	 */
	private String getPhotoPath(int photoIndex) {
		String assetFileName = "";
		Resources res = getResources();
		String[] files = res.getStringArray(com.fentanex.nature.wallpapers.R.array.Gallery52997_photo_files);
		if (photoIndex >= 0 && photoIndex < files.length) {
			if (files[photoIndex] != "") {
				assetFileName = "Gallery52997/gallery_428672_279075_52997/" + files[photoIndex];
			}
		}
		return assetFileName;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case com.fentanex.nature.wallpapers.R.id.captions: {
				// The current page fades its captions through setFragmentCaptions. All other live
				// pages switch instantly through the adapter's weak references, and pages not yet
				// created pick up captionsVisible in getItem.
				captionsVisible = !captionsVisible;
				int currentPage = photoPager.getCurrentItem();

				// Fade out/in captions on the current item
				setFragmentCaptions(currentPage, captionsVisible, true);

				// Set captions visibility on any other items
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					WeakReference<Fragment> refObj = pagerAdapter.fragmentCache.get(i);
					PhotoViewerFragment photoFrag = refObj != null ? (PhotoViewerFragment) refObj.get() : null;
					if (i != currentPage && photoFrag != null) {
						photoFrag.setCaptionState(captionsVisible, false);
					}
				}
				return true;
			}

			case com.fentanex.nature.wallpapers.R.id.set_as_wallpaper: {
				// The wallpaper menu item takes the same permission-first route as the context
				// menu.
				ensureStoragePermission();

				return true;
			}

			case com.fentanex.nature.wallpapers.R.id.share: {
				startActivity(
						createShareIntent(
								photoPager.getCurrentItem()));
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Runs after onCreate and reapplies the saved state, using the same default of true as
			// onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.fentanex.nature.wallpapers.R.string.Gallery52997_activity_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

}
