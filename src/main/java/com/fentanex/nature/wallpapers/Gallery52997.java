/*
 * Shows photos bundled as app assets, listed by a string-array resource, in a grid or list, and
 * lets the user open a detail screen, share a photo or set it as wallpaper. PhotoAdapter makes one
 * view holder per filename; a tap calls openDetail on this activity, and a long press builds a
 * context menu whose item id is the photo position, which onContextItemSelected routes by group.
 * Setting a wallpaper first needs write-storage permission, so the position waits in
 * pendingPosition until onRequestPermissionsResult resumes setAsWallpaper. setAsWallpaper copies
 * the asset into the public Pictures folder, finds or inserts its media store row and offers an
 * attach-data chooser, falling back to a wallpaper picker or WallpaperManager. wallpaperSetPending
 * links a direct set to the receiver registered in onCreate and unregistered in onDestroy, which
 * shows a success toast.
 */
package com.fentanex.nature.wallpapers;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Displays photos arranged in a grid, based on an array resource containing filenames.
 */
@SuppressWarnings("static-method")
public class Gallery52997 extends AndromoActivity implements PhotoOpenListener {
    /**
     * Static so the static nested PhotoViewHolder can read it; gates the share menu item and
     * photoIntent.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads; static for the same reason as shareEnabled, and gates
     * the wallpaper menu item and setAsWallpaper.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Shared by all instances; isParentReachable asks it with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet resolved; onCreate resolves it only in that case.
     */
    int colorScheme = -1;
    /**
     * Photo position waiting for the storage permission; set before any request and read back in
     * onRequestPermissionsResult.
     */
    private int pendingPosition;
    private int selectedPosition = -1;
    /**
     * True only while a direct WallpaperManager set is in flight, so the receiver toasts only for
     * sets made here.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are derived from the display size in onCreate; they stay 0 if no recycler view
     * is found.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * Any value other than 0 or 1 falls back to a linear list in onCreate.
     */
    private int layoutType = 1; // 0: linear list, 1: grid
    /**
     * Set to 2 before the rationale dialog shows; the dialog's listener reads this field when it
     * requests the permission.
     */
    int requestCode;

    /*
    * Copies the asset photo into the public pictures folder and returns the file URI of the copy.
    */
    private Uri createPhotoUri(int position, boolean wallpaper) {
        // Holds an empty path when the array entry for this position is empty.
        String photoFilePath = this.getPhotoPath(position);
        Uri assetPhotoURI;
        Uri setThisPhotoURI;
        File internalPhotoFile = null;
        if (photoFilePath != "") {
            assetPhotoURI = Uri.parse(photoFilePath);
            if (assetPhotoURI != null) {
                String photoFilename = assetPhotoURI.getLastPathSegment();
                // The extension keeps its dot, for example "lake.jpg" gives ".jpg".
                String photoFileExt = photoFilename.substring(photoFilename.lastIndexOf("."));
                String baseFilename;
                // Wallpaper copies are always named "wallpaper" plus the extension, so repeated
                // sets give wallpaper.jpg, wallpaper1.jpg and so on; other copies start from the
                // asset filename.
                if (wallpaper) {
                    // This is the photo that will be set as wallpaper; prepare baseFilename and fileExt appropriately
                    if (photoFilename != null && !"".equals(photoFilename)) {
                        photoFileExt = photoFilename.substring(photoFilename.lastIndexOf("."));
                        baseFilename = "wallpaper";
                    } else {
                        // Photo filename is null or empty
                        baseFilename = "wallpaper";
                        photoFileExt = ".jpg";
                    }
                } else {
                    if (photoFilename == null || "".equals(photoFilename)) {
                        baseFilename = "image";
                        photoFileExt = ".jpg";
                    } else {
                        baseFilename = photoFilename;
                    }
                }

                File picturesDirectory;
                // Froyo added getExternalStoragePublicDirectory; older builds assemble the same
                // Pictures path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), File.separator + "Nature Wallpapers");
                } else {
                    picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                                + File.separator + "Nature Wallpapers");
                }

                // mkdirs also creates any missing parent folders.
                if (!picturesDirectory.exists()) {
                    picturesDirectory.mkdirs();
                }

                String picturesDirectoryPath = picturesDirectory.getAbsolutePath();
                if (picturesDirectoryPath != null) {
                    picturesDirectoryPath = uniqueFilePath(picturesDirectoryPath, baseFilename, photoFileExt);
                }

                if (picturesDirectoryPath != null) {
                    setThisPhotoURI = Uri.parse(picturesDirectoryPath);
                    if (setThisPhotoURI != null) {
                        internalPhotoFile = new File(setThisPhotoURI.getPath());
                    }
                } else {
                    setThisPhotoURI = null;
                }

                if (internalPhotoFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the package. If
                        // opening or copying fails, the exception is logged, the broadcast is
                        // skipped and any partial copy is deleted, but the target URI is still
                        // returned.
                        final AssetFileDescriptor afd = this.getResources().getAssets().openFd(photoFilePath);
                        copyStreamToFile(afd, internalPhotoFile);
                        // Asks the media scanner to index the copy; the broadcast is asynchronous,
                        // so setAsWallpaper may not find a media store row right away and inserts
                        // one itself.
                        Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, setThisPhotoURI);
                        sendBroadcast(in);

                    } catch (IOException e) {
                        e.printStackTrace();
                        internalPhotoFile.delete();
                    }
                }
                return setThisPhotoURI;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String path, String name, String ext) {
        final File dir = new File(path);
        String fullName = name + ext;
        File file = new File(dir, fullName);
        int i = 0;
        while (file.exists()) {
            i++;
            fullName = name + i + ext;
            file = new File(dir, fullName);
        }
        return "file://" + path + File.separator + fullName;
    }

    /**
     * Copies the asset in 8 KB chunks and closes both streams in finally; each failure is printed
     * and rethrown so createPhotoUri can delete the partial file.
     */
    private static void copyStreamToFile(AssetFileDescriptor afd, File internalPhotoFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(internalPhotoFile));

            byte[] buf = new byte[8192];
            int length;
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Positions come from the adapter, which lists R.array.Gallery52997_photo_index_files, so this
     * array must match it in length and order for a position to name the same photo; an
     * out-of-range position throws.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery52997_photo_files);
        if (photoFiles[position] != "") {
            return "Gallery52997/gallery_428672_279075_52997" + "/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Sets the photo as wallpaper.
     * 
     * @param position
     *            the index of the photo
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Gingerbread and later, or devices where the helper reports set-as support, go
            // through a chooser; older ones set the wallpaper straight from the asset stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
                if (wallpaperEnabled) {
                    // Copy the photo to shared storage and look up its media store URI
                    String photoFilePath = this.getPhotoPath(position);
                    if (photoFilePath != "") {
                        // wallpaperEnabled is true on this path, so the copy is named "wallpaper".
                        Uri writablePhotoURI = createPhotoUri(position, wallpaperEnabled);
                        File writablePhotoFile = new File(writablePhotoURI.getPath());
                        String writablePhotoURIString = writablePhotoFile.getAbsolutePath();

                        final Uri uri;
                        // Looks the copy up by its absolute path in the DATA column, with the path
                        // as the only selection argument.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                    new String[] {writablePhotoURIString}, null);
                        // An existing row gives a content URI built from its id, for example id 57
                        // gives .../images/media/57.
                        if (cursor != null && cursor.moveToFirst()) {
                            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (writablePhotoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, writablePhotoURIString);
                            uri = getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            uri = null;
                        }
                        // Closed after every branch, found row or not.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type lets apps that handle set-as
                            // requests offer themselves; the grant flags give the chosen app
                            // access to the content URI.
                            Intent setAsWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsWallpaperIntent.setDataAndType(uri, "image/*");
                            setAsWallpaperIntent.putExtra("mimeType", "image/*");
                            setAsWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            setAsWallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(setAsWallpaperIntent,
                                        this.getString(R.string.set_as_chooser_title));
                            // Needed so the chooser can start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no activity can handle the chooser.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    // No app handles the chooser; set the wallpaper directly
                                    try {
                                        if (photoFilePath != "") {
                                            // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                            // broadcast this triggers finds it true and shows the
                                            // success toast.
                                            wallpaperSetPending = true;
                                            InputStream imageStream = this.getResources().getAssets().open(photoFilePath);
                                            WallpaperManager.getInstance(this).setStream(imageStream);
                                            imageStream.close();
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ioe) {
                                        // Cleared on failure so a later, unrelated wallpaper
                                        // change does not show a success toast.
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Check photo file path for wallpaper photo
                String photoFilePath = this.getPhotoPath(position);
                if (photoFilePath != "") {
                    try {
                        // Set before setStream for the same reason as on the chooser path.
                        wallpaperSetPending = true;
                        InputStream imageStream = this.getResources().getAssets().open(photoFilePath);
                        WallpaperManager.getInstance(this).setStream(imageStream);
                        imageStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds a chooser intent that shares the photo at the given position.
     */
    private Intent photoIntent(int position) {
        // Returns a chooser for a content URI made from the provider authority plus the asset
        // path; returns null when sharing is off or the path is empty, and the caller then does
        // nothing.
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The type is always declared as JPEG, whatever the asset's extension.
            shareIntent.setType("image/jpeg");
            String photoFilePath = this.getPhotoPath(position);
            if (photoFilePath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.fentanex.nature.wallpapers.provider.FileAssetProvider/"
                                + photoFilePath));
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Opens the detail screen for the photo at the given position.
     */
    @Override
    public final void openDetail(int position) {
        // Entry point for PhotoViewHolder taps, which pass their adapter position.
        this.showDetail(position);
    }

    private void showDetail(int position) {
        // The detail activity is looked up by name
        try {
            // If the detail class cannot be found, the tap does nothing.
            Class<?> c = Class.forName("com.fentanex.nature.wallpapers.Gallery52997_Content");
            Intent detailIntent = new Intent(this, c);
            // CLEAR_TOP removes activities above an existing instance of the detail screen instead
            // of stacking another.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the chosen photo from this extra.
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException ignore) {
            return;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery52997_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported with the title above.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // The base activity skips its custom window colour handling for this screen.
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group 1 sets the wallpaper and group 3 shares; the item id is the photo position. Group 2
     * and unknown groups go to the base class, as does any item whose position is NO_POSITION.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        switch (groupId) {
        case 1:
            // RecyclerView.NO_POSITION is what the view holder reports when its item is no
            // longer in the adapter. Such items go to the default handling.
            if (itemId != RecyclerView.NO_POSITION) {
                if (wallpaperEnabled) {
                    // Matches the case handled in onRequestPermissionsResult.
                    requestCode = 2;
                    // Stored before any request so the later permission result knows which photo
                    // to use.
                    pendingPosition = itemId;
                    // Here, we are checking if the permission is already granted.
                    if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Permission is NOT granted. Check if should show request permission rationale
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Explain why the app needs the permission before asking again
                            String message = this.getString(R.string.file_save_permission_request);
                            // The same listener serves both buttons; only the positive one
                            // requests the permission, so cancel leaves the wallpaper unset.
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User accepted; show the permission request dialog
                                        ActivityCompat.requestPermissions(Gallery52997.this,
                                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    requestCode);
                                        break;
                                    }
                                }
                            };

                            // Display the AlertDialog
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(message);
                            builder.setPositiveButton(android.R.string.ok, dialogListener);
                            builder.setNegativeButton(android.R.string.cancel, dialogListener);
                            builder.create().show();

                        } else {
                            // Request the permission directly
                            ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                        }

                        // Consumed while the permission is pending; the wallpaper is set later in
                        // onRequestPermissionsResult, or never if the permission is denied.
                        return true;
                    }
                    // Permission is already granted; set the wallpaper
                    setAsWallpaper(pendingPosition);
                }
            } else {
                return super.onContextItemSelected(item);
            }
            break;

        // The view holder's menu never adds group 2; only its NO_POSITION items reach the base
        // class.
        case 2:
            if (itemId == RecyclerView.NO_POSITION) {
                return super.onContextItemSelected(item);
            }
            break;

        case 3:
            // Share the photo
            if (itemId != RecyclerView.NO_POSITION) {
                if (shareEnabled) {
                    Intent photoShareIntent = this.photoIntent(itemId);
                    // Null when sharing is off or the path is empty; the item is still reported as
                    // handled.
                    if (photoShareIntent != null) {
                        this.startActivity(photoShareIntent);
                        return true;
                    }
                }
            } else {
                return super.onContextItemSelected(item);
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        // Handled groups return true even when nothing was started.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register a receiver for the action that occurs when a set wallpaper request completes
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        // Resolve the color scheme once
        if (colorScheme == -1) {
            colorScheme = ToolbarColorResolver.resolve(this);
        }

        // Set activity title
        this.setToolbarTitle(R.string.Gallery52997_activity_title);

        recyclerView = this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A third of the shorter side, for example 1000x1920 gives min(333, 640) = 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple: 1000/333 is 3
            // but 1000/333.0 is about 3.003, so spanCount becomes 4.
            if (spanCount < ((double)display.getWidth() / thumbnailSize)) {
                spanCount = spanCount + 1;
            }
            // Recomputed so spanCount columns fill the width, for example 1000/4 = 250; on
            // 1080x1920 the span is exactly 3 and the size stays 360.
            thumbnailSize = display.getWidth() / spanCount;
            // The adapter's contents do not change the RecyclerView's size
            recyclerView.setHasFixedSize(true);

            // Check the layout type to decide which layout manager to use:
            // 0: Vertical linear layout
            // 1: Grid layout
            switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                layoutManager = new GridLayoutManager(this, spanCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
                break;
            }
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is added only to the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Load the content ad into its layout
        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        switch (requestCode) {
        case 2:
            // An interrupted request gives an empty result array, which is treated as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(pendingPosition);
            }
            break;

        default:
            // Other request codes go to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void setContentView() {
        // This layout supplies the recycler and content ad views that onCreate looks up.
        this.setContentView(R.layout.photo_index_main);

    }

    /**
     * Adapter to display recycler view items.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        Resources resources;
        String[] photoFiles;
        /**
         * The thumbnail list, separate from the photo_files array getPhotoPath reads for the full
         * photos.
         */
        int photoArrayResId = R.array.Gallery52997_photo_index_files;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        private PhotoOpenListener openDetailListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoOpenListener photoListener) {
            inflater = LayoutInflater.from(context);
            // Shared image cache that holds thumbnails across binds.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            openDetailListener = photoListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Same asset folder as getPhotoPath, but the filename comes from the index array.
                final String imagePath = "Gallery52997/gallery_428672_279075_52997" + "/" + photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(photoViewHolder.thumbnail, imagePath);
                // The tag holds the path this view expects while its image is outstanding.
                photoViewHolder.thumbnail.setTag(imagePath);

                // A cached drawable is shown at once and the tag cleared; on null the view keeps
                // its current image here.
                final BitmapDrawable bitmapDrawable = imageCache.getDrawable(imagePath, task);
                if (bitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, as RecyclerView requires; the parent adds the view
            // itself.
            final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, openDetailListener);
        }

        /**
         * A reference to the views for each data item to let us avoid looking up references to them using findViewById(..)
         * unnecessarily.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoOpenListener myListener; // a reference to the click listener
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoOpenListener clickListener) {
                super(itemView);
                this.myListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is hooked up only if at least one action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square thumbnail; the LinearLayout params need the thumbnail's parent in the
                    // entry layout to be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (myListener != null) {
                    // Can be NO_POSITION if the item left the adapter; it is passed on unchanged.
                    final int position = getAdapterPosition();
                    myListener.openDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Becomes the menu item id, which onContextItemSelected checks against
                // NO_POSITION.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group 1 sets the wallpaper, group 3 shares the photo; the item id is the photo position
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only sets started through WallpaperManager here raise the flag; the chooser path
            // never does, so it gets no toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
