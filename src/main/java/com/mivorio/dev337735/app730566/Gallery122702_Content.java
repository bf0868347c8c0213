/*
 * Shows the bundled asset photos in a swipeable pager with titles and captions, and lets the user
 * share the current photo, toggle captions, or set it as wallpaper. The pager adapter builds one
 * viewer fragment per entry of the photo file array; all fragments share the caption flag and one
 * image cache, and the adapter keeps weak references so a caption toggle can reach pages that are
 * still alive. A wallpaper request first passes a storage-permission check. It then either writes
 * the asset stream straight to WallpaperManager, or copies the file into Pictures, registers it in
 * MediaStore and offers an ACTION_ATTACH_DATA chooser. A wallpaper-changed receiver is registered
 * in onCreate and unregistered in onDestroy, and it shows a toast only while a direct set is
 * pending.
 */
package com.mivorio.dev337735.app730566;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery122702_Content extends MivorioActivity implements ViewPager.OnPageChangeListener  {

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, which also fires when other apps change the wallpaper,
     * so the success toast depends on the pending flag.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // wallpaperPending is set just before each WallpaperManager.setStream call; clearing
            // it after the toast keeps later unrelated changes silent.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds the viewer fragment for each page from three parallel string arrays, and tracks live
     * fragments by position for the caption toggle.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keep this map from holding destroyed fragments alive;
         * onOptionsItemSelected reads it to update captions on off-screen pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Resources resources = getResources();

            if(resources != null) {
                // The titles and captions arrays are indexed by the same position as files, so
                // each needs at least getCount() entries or this throws
                // ArrayIndexOutOfBoundsException.
                String[] files = resources.getStringArray(R.array.Gallery122702_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery122702_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery122702_photo_captions);

                // The asset path is the gallery folder prefix plus the file entry, the same form
                // getPhotoPath builds, and the shared caption flag and cache are passed in.
                if (files != null && titles != null && captions != null)
                    fragment = PhotoViewerFragment.newInstance("Gallery122702/gallery_730566_337735_122702/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached at this position or creates one
            // through getItem; refreshPhotoCaptions relies on this to fetch a page's fragment.
            Object obj = super.instantiateItem(container, position);

            if(obj != null) {
                // The cast assumes getItem only ever returns PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map with a cleared reference, so readers get null from
            // ref.get() and skip that page.
            WeakReference<Fragment> ref = fragmentRefs.get(position);

            if(ref != null)
                ref.clear();
        }

        @Override
        public int getCount() {
            // The page count comes from the file array alone; getItem and getPhotoPath index that
            // same array.
            return getResources().getStringArray(R.array.Gallery122702_photo_files).length;
        }
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Assigned here and not read anywhere in this class.
     */
    int lastPosition = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Read once at construction; it gates the wallpaper menu entries and setPhotoAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureChecker.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    private boolean wallpaperPending = false;
    /**
     * Shared with every fragment through getItem, and saved and restored under the "CaptionState"
     * key.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private ImageCache imageCache = null;
    /**
     * Static, so one checker serves every instance of this activity.
     */
    private static AccessChecker accessChecker = new AccessChecker();

    private Uri saveToPictures(int position, boolean asWallpaper) {
        Uri saved = null;
        File target = null;
        String filePath = getPhotoPath(position);

        if(filePath != "") {
            Uri photoUri = Uri.parse(filePath);
            String saveFileName, saveFileExtension;

            if (photoUri != null) {
                String photoUriPath = photoUri.getLastPathSegment();
                // The extension includes the dot, so "beach.jpg" gives ".jpg".
                saveFileExtension = photoUriPath.substring(photoUriPath.lastIndexOf("."));

                if (asWallpaper) {
                    if (photoUriPath == null || "".equals(photoUriPath)) {
                        photoUriPath = "wallpaper";
                        saveFileExtension = ".jpg";
                    } else {
                        saveFileExtension = photoUriPath.substring(photoUriPath.lastIndexOf("."));
                        photoUriPath = "wallpaper";
                    }
                } else {
                    if (photoUriPath == null || "".equals(photoUriPath)) {
                        photoUriPath = "image";
                        saveFileExtension = ".jpg";
                    }
                }

                saveFileName = photoUriPath;
                File dirPics;

                // FROYO and later use the public Pictures directory; older releases build the same
                // path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dirPics = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "CardCaptor");
                } else {
                    dirPics = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "CardCaptor");
                }

                // Creates the whole folder chain on the first save.
                if (!dirPics.exists()) {
                    dirPics.mkdirs();
                }

                String fileUrl = dirPics.getAbsolutePath();

                if (fileUrl != null) {
                    fileUrl = uniqueFileUrl(fileUrl, saveFileName, saveFileExtension);
                }

                if (fileUrl != null) {
                    saved = Uri.parse(fileUrl);

                    if (saved != null) {
                        target = new File(saved.getPath());
                    }
                }

                if (target != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK; otherwise
                        // it throws an IOException, which is caught below.
                        copyAssetToFile(getResources().getAssets().openFd(filePath), target);

                        // The scan request lets MediaStore and gallery apps pick up the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saved));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return saved;
    }

    private static String uniqueFileUrl(String directoryPath, String name, String extension) {
        String fileName = name + extension;
        File file = new File(directoryPath, fileName);
        int counter = 0;

        while (file.exists()) {
            counter++;
            fileName = name + counter + extension;
            file = new File(directoryPath, fileName);
        }

        return "file://" + directoryPath + File.separator + fileName;
    }

    private void refreshPhotoCaptions(int position, boolean captionsVisible, boolean animate) {
        // The bounds check lets callers pass position + 1 past the last page with no effect.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // Because instantiateItem creates the fragment when none is attached, this can build
            // the fragment for a page that is not yet visible.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
                fragment.setCaptionVisible(captionsVisible, animate);
        }
    }

    /**
     * Streams the asset into the target in 8 KB chunks and closes both streams in finally.
     * IOExceptions are logged and rethrown, so the caller's catch still sees the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;

            in  = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND of the photo, or null when sharing is disabled
     * or the position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;

        if(shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed at image/jpeg whatever the file extension is.
            intent.setType("image/jpeg");

            String path = getPhotoPath(position);

            if (path != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev337735.app730566.provider.FileAssetProvider/" + path));
            } else
                intent = null;

            if (intent != null)
                intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    /**
     * Returns the asset path for position, or "" when position is out of range or the entry is
     * empty; callers treat "" as no photo.
     */
    private String getPhotoPath(int position) {
        String path = "";
        String[] photoPaths = getResources().getStringArray(R.array.Gallery122702_photo_files);

        if(position >= 0 && position < photoPaths.length && !"".equals(photoPaths[position])) {
            path = "Gallery122702/gallery_730566_337735_122702/" + photoPaths[position];
        }

        return path;
    }

    /**
     * Applies the photo at position as wallpaper in one of two ways: it writes the asset stream
     * directly to WallpaperManager, or it saves a copy to Pictures and hands that copy to an
     * ACTION_ATTACH_DATA chooser.
     */
    private void setPhotoAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // Only before GINGERBREAD, and only when PermissionHelper reports no set-as support,
            // is the wallpaper written directly; every other case goes through MediaStore.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isSetAsSupported()) {
                String path = getPhotoPath(position);

                if (path != "") {
                    try {
                        // Raised before setStream so the broadcast receiver can tell this change
                        // from one made by another app; the catch below lowers it again.
                        wallpaperPending = true;
                        WallpaperManager wpm = WallpaperManager.getInstance(Gallery122702_Content.this);
                        InputStream ins = getResources().getAssets().open(path);
                        try {
                            wpm.setStream(ins);
                        } finally {
                            ins.close();
                        }

                        // Two events: one labelled with the asset path and one without a label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", path);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery122702_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);

                    if (path != "") {
                        // wallpaperEnabled is true on this path, so the copy is saved under the
                        // "wallpaper" name.
                        Uri saved = saveToPictures(position, wallpaperEnabled);

                        File target = new File(saved.getPath());

                        String filePath = target.getAbsolutePath();

                        ContentResolver resolver = getContentResolver();
                        // Looks up a MediaStore image row whose DATA column equals the saved
                        // file's absolute path.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);

                        Uri providerUri = null;

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                            providerUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (target.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, filePath);
                            providerUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (providerUri != null) {
                            // ACTION_ATTACH_DATA lets the user choose how to use the image, for
                            // example as wallpaper or as a contact photo.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(providerUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            // NEW_TASK is added to the chooser intent before it is started.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Analytics.trackEvent("Photo", "Set picture as", path);
                            Analytics.trackEvent("Photo", "Set picture as");

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the chooser, PermissionHelper's fallback is
                                // shown if it has one; otherwise the asset is written directly to
                                // WallpaperManager, as in the older-release branch.
                                if (PermissionHelper.hasFallback())
                                    PermissionHelper.showFallback(this);
                                else {

                                    try {
                                        if (path != "") {
                                            try {
                                                wallpaperPending = true;
                                                WallpaperManager wpm = WallpaperManager.getInstance(Gallery122702_Content.this);
                                                InputStream ins = getResources().getAssets().open(path);
                                                try {
                                                    wpm.setStream(ins);
                                                } finally {
                                                    ins.close();
                                                }

                                                Analytics.trackEvent("Photo", "Set as wallpaper", path);
                                                Analytics.trackEvent("Photo", "Set as wallpaper");
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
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
     * Holds the request code that the rationale dialog passes to requestPermissions;
     * onRequestPermissionsResult matches that code as 2.
     */
    private int permissionRequestCode;
    /**
     * Ensures WRITE_EXTERNAL_STORAGE is granted before setting the current photo as wallpaper. If
     * the permission is already granted, it applies the wallpaper at once. If the system asks for
     * a rationale, it shows an OK/Cancel dialog first, and Cancel does nothing. The actual apply
     * for a newly granted request happens in onRequestPermissionsResult.
     */
    private void requestStorageAndApply() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener onRequestClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery122702_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, onRequestClickListener).setNegativeButton(android.R.string.cancel, onRequestClickListener).create().show();
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // Refreshes captions on this page and the following one without animation. The
        // position + 1 call is ignored past the last page.
        refreshPhotoCaptions(position, captionsVisible, false);
        refreshPhotoCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's cached image view before refreshing the captions of this page.
        pager.cachedImageView = null;
        refreshPhotoCaptions(position, captionsVisible, false);

    }

    /**
     * Swaps the unpinned detail themes for their pinned versions, so the photo screen always uses
     * a pinned style when the base style is one of these two; other styles pass through unchanged.
     */
    @Override
    protected int getThemeStyle() {
        int result = super.getThemeStyle();

        if(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Photo";
    }

    @Override
    protected String getActivityTitle() { return getString(R.string.Gallery122702_activity_title); }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getActivityClasses() {return getResources().getStringArray(R.array.activity_000_classes); }

    /**
     * Delegates to the shared AccessChecker with this activity and a fixed key.
     */
    @Override
    protected boolean hasAccess() {
        return accessChecker.isAllowed(this, "none");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inflates the viewer menu, then removes the captions toggle when captions are off by default
     * and removes the wallpaper item when wallpaper is disabled. When sharing is enabled it adds a
     * share item that is always shown as an action button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        MenuItem share = null;

        if(menu != null) {
            if(!captionsEnabledByDefault)
                menu.removeItem(R.id.captions);

            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if(shareEnabled) {
            share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each entry is told apart by its group id, 1 for wallpaper and 3 for share, while every item
     * id is 0; onContextItemSelected switches on the group id for this reason.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if(wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if(shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int position = pager.getCurrentItem();

        // Any other case, including position -1, goes to the superclass.
        if(position != -1) {
            int groupId = item.getGroupId();

            switch(groupId) {
                case 1:
                    if(wallpaperEnabled)
                        requestStorageAndApply();

                    result = true;
                    break;

                // Group 2 is consumed with no action; this menu never adds an item with that
                // group.
                case 2:
                    result = true;
                    break;

                case 3:
                    if(shareEnabled) {
                        Intent intent = createShareIntent(position);

                        if (intent != null)
                            startActivity(intent);
                    }
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Reads the caption flag again, defaulting to true; this runs after onStart, so it replaces
     * the value onCreate set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        // call superclass to restore the state of the UI
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs in this order: restore the caption flag, create the cache, register the receiver, then
     * build the adapter. The flag and cache are read when getItem creates fragments, and the
     * adapter must be attached before setCurrentItem can jump to a page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.Gallery122702_activity_title);

        if(savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsEnabledByDefault;

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        this.pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current display, for example 32 px at a density of 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        this.pager.setPageMargin(margin);

        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        // A missing extra or a value of -1 leaves the pager on its first page.
        if(restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int idx = -1;

            if(extras != null)
                idx = extras.getInt("index_position", -1);

            if(idx != -1)
                this.pager.setCurrentItem(idx, false);
        }

        LinearLayout adContentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content-position ad banner into the layout's ad container.
        AdBanner.load(this, adContentLayout, AdConfig.AdPosition.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
        if(outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(wallpaperReceiver);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles share, the caption toggle and set-as-wallpaper, and passes any other item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.share:
                result = true;
                // createShareIntent returns null when sharing is disabled or the page has no
                // photo.
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;

            case R.id.captions:
                // Flips the shared flag and animates the change on the current page. Other live
                // pages, reached through their weak references, update without animation. Pages
                // that are not alive read the new flag from getItem when they are recreated.
                captionsVisible = !captionsVisible;
                int currentImageIdx = pager.getCurrentItem();
                refreshPhotoCaptions(currentImageIdx, captionsVisible, true);
                for( int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);

                    PhotoViewerFragment fragment = (PhotoViewerFragment)((ref != null) ? ref.get() : null);

                    if( i != currentImageIdx && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                result = true;
                break;

            case R.id.set_as_wallpaper:
                result = true;
                // Runs the same permission check as the context menu's wallpaper entry.
                requestStorageAndApply();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * On request code 2, applies the wallpaper to the current page only when the permission was
     * granted; a denial does nothing, and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setPhotoAsWallpaper(pager.getCurrentItem());
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
