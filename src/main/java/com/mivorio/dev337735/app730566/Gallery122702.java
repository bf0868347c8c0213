/*
 * Shows the bundled photo set as a grid (or list) of thumbnails, opens a detail screen on tap, and
 * offers wallpaper and share actions from a long-press context menu. onCreate sizes the thumbnails
 * from the display and attaches a PhotoAdapter, whose view holders put each photo's adapter
 * position into the context menu item id. onContextItemSelected routes by group id: share builds a
 * content URI to the asset, while wallpaper first checks storage permission, saving
 * selectedPosition so onRequestPermissionsResult can resume later. applyPhoto then either streams
 * the asset straight into WallpaperManager or exports it to public storage, finds or inserts a
 * MediaStore row and opens an ATTACH_DATA chooser. The wallpaperPending flag is shared with
 * WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev337735.app730566;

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
import android.support.v7.app.AlertDialog;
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

public class Gallery122702 extends MivorioActivity {
    /**
     * One checker shared by every instance of this screen; hasAccess asks it with the key "none".
     */
    private static final AccessChecker accessChecker = new AccessChecker();
    int lastPosition = -1;
    /**
     * Request code used when the permission dialog asks for storage access
     */
    int permissionRequestCode;
    /**
     * Created in onCreate only when the layout holds the recycler view; otherwise it stays null.
     */
    PhotoAdapter adapter;
    /**
     * Currently selected photo index for context item menu processing
     */
    private int selectedPosition;
    private int lastIndex = -1;
    /**
     * Whether the user may set a photo as wallpaper
     */
    private boolean wallpaperEnabled = !FeatureChecker.isWallpaperDisabled();
    /**
     * Whether the user may send a photo via share
     */
    private boolean shareEnabled = true;
    /**
     * Set while a wallpaper change is in progress, so the receiver can show a
     * confirmation toast once the new wallpaper is applied.
     */
    private boolean wallpaperPending = false;
    /**
     * Set wallpaper callback receiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Dynamically computed size for the thumbnail
     */
    private int thumbnailSize = 0;
    /**
     * Dynamically computed number of thumbnail columns
     */
    private int columnCount = 0;

    /**
     * Looked up by id in onCreate; if the layout lacks it, all grid setup is skipped.
     */
    protected RecyclerView recyclerView;
    /**
     * Layout manager for basic layout of thumbnails - maybe a list, or maybe a grid
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Layout mode of the index view: 0 for a list, 1 for a grid
     */
    private int layoutMode = 1;

    @Override
    protected final boolean isDetailActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The list of activity classes comes straight from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getAnalyticsCategory() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery122702_activity_title);
    }

    @Override
    protected final boolean hasAccess() {
        // Access is decided wholly by the shared AccessChecker for the key "none".
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group 1 is the wallpaper action, 3 is share and 2 does nothing; any other group goes to the
     * superclass, and the item id is always read as a photo position.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = true;
        final int itemId = item.getItemId();
        // The item id carries the adapter position given to menu.add in onCreateContextMenu.
        // NO_POSITION goes to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The rationale dialog's listener reads this field when it fires later, so
                        // it must be set before the dialog is shown; 2 matches the case in
                        // onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        // The permission result arrives asynchronously and carries no position, so
                        // the photo index is kept here for onRequestPermissionsResult to use.
                        selectedPosition = itemId;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Reached only when the user has denied the permission before; the
                                // dialog's cancel button does nothing, so the wallpaper is simply
                                // not set.
                                final String message = getString(R.string.file_save_permission_request);

                                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                //yes button clicked
                                                ActivityCompat.requestPermissions(Gallery122702.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                //no button clicked
                                                break;
                                        }
                                    }
                                };

                                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission has already been granted
                            applyPhoto(selectedPosition);
                        }
                    }
                    break;

                case 2:
                    break;

                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // assetPath returns an empty string for an empty array entry; then
                        // shareIntent becomes null and no activity is started.
                        final String assetPath = assetPath(itemId);
                        if (assetPath != "") {
                            // The relative asset path is appended to the app's provider authority,
                            // so the receiving app gets a content URI rather than a file path;
                            // entry "a.jpg" gives
                            // ".../Gallery122702/gallery_730566_337735_122702/a.jpg".
                            final Uri contentUri = Uri.parse("content://com.mivorio.dev337735.app730566.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            // Wrapping in a chooser asks the user to pick a target app every time
                            // instead of using a default.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }

                default:
                    // Menu items from other groups, such as those of the base activity, are left
                    // to the superclass.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register set wallpaper action callback
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime so the wallpaper change that happens after
        // the chooser or setStream returns is still seen; onDestroy unregisters it.
        this.registerReceiver(wallpaperReceiver, filter);

        setActivityTitle(R.string.Gallery122702_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            // We can compute our column count based on the screen, so do that now.
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for a 1080x1920 portrait screen: min(360, 640) gives 360, 1080/360
            // gives 3 columns, no round-up, and thumbnails stay 360 px wide.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple; for 1920x1080
            // landscape, 1920/360 is 5 but 5.33 exceeds it, so 6 columns are used.
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                ++columnCount;
            }
            // Re-derives the size from the final column count so the columns span the width; in
            // the landscape example 1920/6 gives 320 px, and integer division leaves at most
            // columnCount-1 pixels unused.
            thumbnailSize = display.getWidth() / columnCount;

            // Tells RecyclerView that adapter changes do not alter its own size, so it skips
            // relayout of itself on item changes.
            recyclerView.setHasFixedSize(true);

            // layoutMode starts at 1 and is never changed here, so the grid is used; mode 0 and
            // any unknown value give a single-column list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this);
            // Spacing between cells is added only in grid mode.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }

        // Set up the ad banner
        AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver call in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        super.onDestroy();
        // Unregister set wallpaper action callback
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String permissions[], final int[] grantResults) {
        // Code 2 is the value used by both permission request paths in onContextItemSelected.
        switch (requestCode) {
            // Handle the permission request for saving a wallpaper file to the SD card
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes the wallpaper action with the position saved before the request; a
                    // denial, or an empty result array from a cancelled request, leaves the
                    // wallpaper unchanged without notice.
                    applyPhoto(selectedPosition);
                }
                break;
            }

            default:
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

    private Uri exportPhoto(final int position, final boolean forSetWallpaper) {
        final String assetPath = assetPath(position);
        Uri finalPhotoUrl = null;

        if (assetPath != "") {
            // The relative asset path parses to a path-only Uri whose last segment is the file
            // name, e.g. "Gallery122702/gallery_730566_337735_122702/x.jpg" yields "x.jpg".
            final Uri uri = Uri.parse(assetPath);

            if (uri != null) {

                // Extract the name portion of the file and extension.  If an expected file is not found,
                // we use a default file name instead to guarantee that the user gets some result.
                String fileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".jpg", so it can be appended directly
                // to a base name.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // For wallpaper the base name is replaced by "wallpaper" while the extension is
                // kept, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on; shared
                // exports keep the asset's own name.
                if (forSetWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File picturesRoot;

                // From FROYO onward the public Pictures directory comes from the platform; earlier
                // builds form the same Pictures/CardCaptor path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesRoot = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                            File.separator + "CardCaptor");
                } else {
                    picturesRoot = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "CardCaptor");
                }

                // Ensure that the directory exists.
                if (!picturesRoot.exists()) {
                    // mkdirs also creates any missing parent folders.
                    picturesRoot.mkdirs();
                }

                // Build the full file path for the photo.  Note that if a photo was previously
                // saved, we will maintain it in the folder.  Duplicates are not culled.
                String finalUrlString = picturesRoot.getAbsolutePath();

                if (finalUrlString != null) {
                    finalUrlString = uniqueFileUrl(finalUrlString, fileName, fileExtension);
                }

                // Resolve the output file.
                File outputFile = null;

                if (finalUrlString != null) {
                    finalPhotoUrl = Uri.parse(finalUrlString);
                    if (finalPhotoUrl != null) {
                        outputFile = new File(finalPhotoUrl.getPath());
                    }
                }

                // Copy the asset to the output file.
                if (outputFile != null) {
                    try {
                        // openFd needs the asset stored uncompressed in the package, otherwise it
                        // throws an IOException that lands in the catch below; the scanner
                        // broadcast is sent only after a successful copy.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);

                        // Ask the media scanner to pick up the new file.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                finalPhotoUrl));
                    } catch (final IOException e1) {
                        // The failure is only logged; the chosen Uri is still returned to the
                        // caller.
                        e1.printStackTrace();
                    }
                }
            }
        }

        return finalPhotoUrl;
    }

    /**
     * Maps an adapter position to the full-size asset path. The position indexes this array while
     * thumbnails come from a separate index array, so both arrays need the same order and length;
     * an out-of-range position throws ArrayIndexOutOfBoundsException.
     */
    private String assetPath(final int position) {
        final String fileNames[] = getResources().getStringArray(R.array.Gallery122702_photo_files);
        // A non-empty entry "p.jpg" gives "Gallery122702/gallery_730566_337735_122702/p.jpg"; an
        // empty entry gives an empty string, which callers test for before acting.
        return !"".equals(fileNames[position]) ? "Gallery122702/gallery_730566_337735_122702/" + fileNames[position] : "";
    }

    /**
     * Probes numbered names until one is free: if wallpaper.jpg and wallpaper1.jpg exist, index
     * runs 1 then 2 and the result ends in wallpaper2.jpg.
     */
    private static String uniqueFileUrl(final String path, final String baseName, final String extension) {

        // Try the base file name first
        String finalFileName = baseName + extension;
        File outputFile = new File(path, finalFileName);

        // Keep on trying until we find one that doesn't exist.
        int index = 0;
        while (outputFile.exists()) {
            ++index;
            finalFileName = baseName + index + extension;
            outputFile = new File(path, finalFileName);
        }

        // Builds the URL from the folder path plus the chosen name, not from the File object, so
        // the result matches what exportPhoto parses back.
        return "file://" + path + File.separator + finalFileName;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks, logging and rethrowing any
     * IOException so exportPhoto sees the failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFd, final File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] data = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            int readLength = 0;
            // read returns -1 at the end of the stream; writing only readLength bytes keeps a
            // short final chunk from adding stale bytes from the buffer.
            while ((readLength = in.read(data)) != -1) {
                out.write(data, 0, readLength);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered stream flushes its remaining bytes to the file; without
                    // it the tail of the image would be lost.
                    out.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at the given position as wallpaper, or offers it to other apps through a chooser.
     *
     * @param position The index of the photo.
     */
    private void applyPhoto(final int position) {
        // photoUri stays null unless the MediaStore lookup or insert succeeds, and a null value
        // means no chooser is launched.
        Uri photoUri = null;

        if (wallpaperEnabled) {
            // Older platforms set the wallpaper directly; otherwise the image is offered
            // through an ATTACH_DATA chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isSetAsSupported()) {
                // The direct path runs only before GINGERBREAD and only when
                // PermissionHelper.isSetAsSupported() is false; every other case goes through the
                // export and chooser path.
                final String assetPath = assetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before setStream so WallpaperReceiver shows the success toast on the
                        // change broadcast; the catch resets it so a failure yields the error
                        // toast instead.
                        wallpaperPending = true;
                        final InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            // The stream is closed in the finally block whether setStream succeeds
                            // or throws.
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        // Two events are sent, one labelled with the asset path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (final IOException ioex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    final String assetPath = assetPath(position);
                    if (assetPath != "") {

                        // Exporting with forSetWallpaper true names the copy wallpaper with the
                        // asset's extension.
                        final Uri exportedUri = exportPhoto(position, true);

                        final File outputFile = new File(exportedUri.getPath());
                        // The absolute path is what the MediaStore DATA column holds, so it is the
                        // key for the lookup below.
                        final String contentUrl = outputFile.getAbsolutePath();

                        // Build a query that fetches the Android media provider URI for the given image
                        final Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{contentUrl}, null
                        );

                        // If we can find a content URI, then we will want to use the attach
                        // intent from that, else we will have to insert one for the file.
                        if (cursor != null && cursor.moveToFirst()) {
                            // A media provider based URI exists, then we can use it
                            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // An existing row gives a URI such as the images content URI followed
                            // by "/42" for id 42.
                            photoUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (outputFile.exists()) {
                            // If a media based URI does not exist, and a file-based one does,
                            // then we can insert a media URI
                            final ContentValues values = new ContentValues();
                            // With no matching row, a new one is inserted holding only the file
                            // path; insert may return null, which leaves photoUri null.
                            values.put(MediaStore.MediaColumns.DATA, contentUrl);
                            photoUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                            );
                        }
                        // The cursor is closed on both the lookup and insert paths.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (photoUri != null) {
                            // Create a set wallpaper chooser intent
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(photoUri, "image/*");
                            // The type is also carried as an extra named mimeType, beside the
                            // intent's own type.
                            attachIntent.putExtra("mimeType", "image/*");
                            attachIntent = Intent.createChooser(
                                    attachIntent, getString(R.string.set_as_chooser_title)
                            );
                            // NEW_TASK starts the chooser in its own task.
                            attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Analytics.trackEvent("Photo", "Set picture as", assetPath);
                            Analytics.trackEvent("Photo", "Set picture as");

                            // Try to start the chooser dialog, and if something goes wrong,
                            // then handle it
                            try {
                                // startActivity throws ActivityNotFoundException when no app
                                // accepts the attach intent; the catch below handles that.
                                startActivity(attachIntent);
                            } catch (final ActivityNotFoundException notFound) {
                                // Reached only when no activity accepts ATTACH_DATA. Then, unless
                                // PermissionHelper.hasFallback() is true, the wallpaper is set directly as
                                // on old platforms.
                                if (PermissionHelper.hasFallback()) {
                                    // When a fallback exists, PermissionHelper shows it and the
                                    // wallpaper is not set here.
                                    PermissionHelper.showFallback(this);
                                } else {
                                    // Just try to set the wallpaper as a fallback
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Same direct setStream sequence as the
                                                // older-platform branch, with the same pending flag
                                                // and error toast.
                                                wallpaperPending = true;
                                                final InputStream stream = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                Analytics.trackEvent("Photo", "Set as wallpaper", assetPath);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (final IOException ioex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (final NullPointerException npe) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Internal implementation of the photo adapter to display grid thumbnails of the underlying photo set.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        int arrayResId = R.array.Gallery122702_photo_index_files;

        /**
         * These field initialisers need the activity's resources, so the adapter must be created
         * after super.onCreate, as onCreate does.
         */
        Resources resources = getResources();

        /**
         * The thumbnail names are read once when the adapter is built; getItemCount is their
         * count.
         */
        String[] photoNames = resources.getStringArray(arrayResId);
        private Context context;
        private final LayoutInflater inflater;
        /**
         * The cache comes from ImageCache.getInstance for the given context.
         */
        private ImageCache imageCache = null;

        public PhotoAdapter(final Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            // The item count follows the thumbnail array, not the full-size photo array.
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(
                final RecyclerView.ViewHolder holder,
                final int position) {

            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder
            // instances.
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Thumbnails live in the same asset folder as the full photos, named by the index
                // array entry.
                final String thumbnailImagePath = "Gallery122702/gallery_730566_337735_122702/"
                        + photoNames[position];

                final ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, thumbnailImagePath);

                // The view is tagged with the path it now shows before the cache lookup; when
                // getDrawable returns null the tag stays and the view is left to the task handed
                // to the cache.
                viewHolder.thumbnail.setTag(thumbnailImagePath);

                final BitmapDrawable cachedImage = imageCache.getDrawable(thumbnailImagePath, task);
                if (cachedImage != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedImage);
                    // A cache hit sets the image at once and clears the tag.
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            final View photoView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(photoView);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(final View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a square of the size computed in onCreate; the holders
                    // are created after that size is set.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                // removed or not yet laid out; the value is passed on unchecked.
                final int position = getAdapterPosition();
                try {
                    // The detail class is resolved by name at run time; if it is missing the tap
                    // does nothing.
                    final Class clazz = Class.forName("com.mivorio.dev337735.app730566.Gallery122702_Content");

                    final Intent intent = new Intent(Gallery122702.this, clazz);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives the tapped position under the key
                    // "index_position".
                    intent.putExtra("index_position", position);
                    ActivityStarter.start(Gallery122702.this, intent);
                } catch (final ClassNotFoundException ex) {
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id names the action, 1 for
                // wallpaper and 3 for share, matching the switch in onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    /**
     * Shows a confirmation once a pending wallpaper change has been applied.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only a change started by this screen sets the flag, so wallpaper changes made
            // elsewhere get no toast; clearing it limits each change to a single toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
