/*
 * Shows a swipeable pager of bundled asset photos, one fragment per photo, built from three
 * parallel string arrays of file names, titles and captions. Caption visibility is shared state:
 * the options menu toggles it, it is pushed to live fragments, and it is saved and restored under
 * the "CaptionState" key. Setting a wallpaper goes through checkStoragePermission, which either
 * requests write-storage permission with code 2 (resumed in onRequestPermissionsResult) or calls
 * setPhotoAsWallpaper directly. Sharing builds an ACTION_SEND chooser. A receiver registered in
 * onCreate shows a success toast only while wallpaperPending is set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class Gallery122701_Content
  extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so one checker is shared by every instance of this activity; hasAccess asks it about
   * the key "none".
   */
  private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();
  /**
   * Created in onCreate; the menu handlers read the pager's current item, so they rely on onCreate
   * having run.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  /**
   * Set to 2 by checkStoragePermission so the rationale dialog's OK button uses the same code that
   * onRequestPermissionsResult matches.
   */
  private int permissionRequestCode;
  int selectedPosition = -1;
  /**
   * When true, onCreate opens the pager at the "index_position" intent extra.
   */
  private boolean useIntentIndex = true;
  /**
   * Computed once per instance; it gates the context menu entry, the options menu item and both
   * routes in setPhotoAsWallpaper.
   */
  private boolean wallpaperSupported = !FeatureChecker.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  /**
   * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Raised just before WallpaperManager.setStream and lowered on IOException or by the receiver,
   * so the success toast follows only wallpaper changes started here.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsEnabled; onCreate and onRestoreInstanceState overwrite it from saved
   * state.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Fetched in onCreate and handed to every fragment the adapter creates.
   */
  private ImageCache imageCache = null;
  
  // Copies the asset photo into the public Pictures folder and returns the file URI of the copy.
  private Uri exportPhotoUri(int position, boolean asWallpaper)
  {
    File file = null;
    // Returns "" when the position is out of range or the array entry is empty, and the method
    // then returns null.
    String path = getPhotoPath(position);
    if (path != "")
    {
      Uri uri = Uri.parse(path);
      if (uri != null)
      {
        String name = uri.getLastPathSegment();
        // Takes the extension from the last dot, so "sunset.png" gives ".png".
        String extension = name.substring(name.lastIndexOf("."));
        // In wallpaper mode the copy keeps its extension but is renamed, so "sunset.png" is saved
        // as "wallpaper.png" (or a numbered variant).
        if (asWallpaper)
        {
          if (name != null && !"".equals(name))
          {
            extension = name.substring(name.lastIndexOf("."));
            name = "wallpaper";
          }
          else
          {
            name = "wallpaper";
            extension = ".jpg";
          }
        }
        else if (name == null || "".equals(name))
        {
          name = "image";
          extension = ".jpg";
        }
        File directory;
        // From Froyo on, the public Pictures directory comes from the platform API; earlier builds
        // assemble the same Pictures subfolder path under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "CardCaptor");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "CardCaptor");
        }
        if (!directory.exists()) {
          directory.mkdirs();
        }
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null) {
          targetPath = buildUniqueFileUri(targetPath, name, extension);
        }
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null) {
            file = new File(targetUri.getPath());
          }
        }
        else
        {
          targetUri = null;
        }
        if (file != null)
        {
          try
          {
            // openFd opens the packaged asset as a descriptor; the bytes are streamed into the new
            // file.
            copyAssetToFile(getResources().getAssets().openFd(path), file);
            // The media scan broadcast lets gallery apps see the copy and lets the MediaStore
            // query in setPhotoAsWallpaper find its row.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            return targetUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // The target URI is returned even after a copy failure; setPhotoAsWallpaper later
            // checks file.exists() before inserting a MediaStore row.
            return targetUri;
          }
        }
        return targetUri;
      }
    }
    return null;
  }
  
  // Appends a counter to the file name until no file with that name exists in the directory.
  private static String buildUniqueFileUri(String directory, String baseName, String extension)
  {
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    // Example: if "wallpaper.jpg" and "wallpaper1.jpg" both exist, the loop stops at counter 2 and
    // returns ".../wallpaper2.jpg"; the bare name is tried first and numbering starts at 1.
    int counter = 0;
    while (file.exists())
    {
      counter++;
      fileName = baseName + counter + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }
  
  /**
   * Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 on the last
   * page. instantiateItem returns the existing fragment or creates one through getItem, and it
   * refreshes the weak reference in fragmentRefs as a side effect.
   */
  private void updateFragmentCaption(int position, boolean visible, boolean animate)
  {
    if (position >= 0 && position < this.pagerAdapter.getCount())
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(visible, animate);
      }
    }
  }
  
  /**
   * Copies in 8 KB chunks. Both streams are closed in the finally block whatever happens, and an
   * IOException from the copy or the close is printed and rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    BufferedInputStream input = null;
    BufferedOutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      int read;
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * Returns null when sharing is off or the position has no photo; otherwise a chooser wrapping
   * ACTION_SEND whose stream is the provider authority followed by the asset-relative path. The
   * type is declared as image/jpeg for every photo.
   */
  private Intent createShareIntent(int position)
  {
    Intent chooser = null;
    if (this.shareEnabled)
    {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/jpeg");
      String path = getPhotoPath(position);
      if (path != "") {
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev337735.app730566.provider.FileAssetProvider/" + path));
      } else {
        shareIntent = null;
      }
      if (shareIntent != null) {
        chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return chooser;
  }
  
  private String getPhotoPath(int position)
  {
    String[] files = getResources().getStringArray(R.array.Gallery122701_photo_files);
    // Example: with files {"a.jpg", ""}, position 0 gives the gallery folder prefix plus "a.jpg",
    // while position 1 or 5 gives "".
    return position >= 0 && position < files.length && !"".equals(files[position])
        ? "Gallery122701/gallery_730566_337735_122701/" + files[position] : "";
  }
  
  /**
   * Uses one of two routes. Before Gingerbread, without set-as support, it streams the asset
   * straight into WallpaperManager. Otherwise it exports a copy, finds or creates its MediaStore
   * row and offers an ACTION_ATTACH_DATA chooser so another app applies the image. Only the direct
   * route sets wallpaperPending.
   */
  private void setPhotoAsWallpaper(int position)
  {
    Uri contentUri = null;
    if (this.wallpaperSupported)
    {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isSetAsSupported())
      {
        String path = getPhotoPath(position);
        if (path != "")
        {
          try
          {
            // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows finds it
            // set.
            this.wallpaperPending = true;
            InputStream stream = getResources().getAssets().open(path);
            try
            {
              WallpaperManager.getInstance(this).setStream(stream);
            }
            finally
            {
              stream.close();
            }
            // Logged twice, once with the asset path and once without, which gives a per-photo
            // count and a total.
            Analytics.trackEvent("Photo", "Set as wallpaper", path);
            Analytics.trackEvent("Photo", "Set as wallpaper");
          }
          catch (IOException e)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (this.wallpaperSupported)
      {
        String path = getPhotoPath(position);
        if (path != "")
        {
          // wallpaperSupported is true on this branch, so the copy is saved under the "wallpaper"
          // name.
          Uri fileUri = exportPhotoUri(position, this.wallpaperSupported);
          File file = new File(fileUri.getPath());
          String absolutePath = file.getAbsolutePath();
          // Looks for an existing MediaStore image row whose _data column equals the copy's
          // absolute path.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
          if (cursor != null && cursor.moveToFirst())
          {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            // Builds the item URI by appending the row id, for example id 42 gives the images URI
            // followed by "/42".
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else if (file.exists())
          {
            // With no row found yet, for instance because the media scan has not finished, a row
            // pointing at the file is inserted directly.
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          // Closed after both branches so an empty cursor is released too.
          if (cursor != null) {
            cursor.close();
          }
          if (contentUri != null)
          {
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(contentUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chosen app start in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Analytics.trackEvent("Photo", "Set picture as", path);
            Analytics.trackEvent("Photo", "Set picture as");
            try
            {
              startActivity(chooser);
            }
            catch (ActivityNotFoundException e)
            {
              // When a fallback is available it is shown instead of setting the wallpaper here.
              if (PermissionHelper.hasFallback())
              {
                PermissionHelper.showFallback(this);
              }
              else
              {
                // No activity can handle the chooser, so set the wallpaper directly.
                try
                {
                  if (path != "")
                  {
                    try
                    {
                      this.wallpaperPending = true;
                      InputStream stream = getResources().getAssets().open(path);
                      try
                      {
                        WallpaperManager.getInstance(this).setStream(stream);
                      }
                      finally
                      {
                        stream.close();
                      }
                      Analytics.trackEvent("Photo", "Set as wallpaper", path);
                      Analytics.trackEvent("Photo", "Set as wallpaper");
                    }
                    catch (IOException ioException)
                    {
                      this.wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException nullPointerException) {}
              }
            }
          }
        }
      }
    }
  }
  
  private void checkStoragePermission()
  {
    // Stored so the dialog's listener, which runs later, requests with the code
    // onRequestPermissionsResult handles.
    this.permissionRequestCode = 2;
    // Without the permission, storage access still has to be requested.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      // When the user denied the permission before, an explanation dialog runs first and the
      // request is made only from its OK button.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            // Any other button dismisses the dialog without requesting the permission.
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Gallery122701_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery122701_Content.this.permissionRequestCode);
              break;
            default:
              break;
            }
          }
        };
        // Both buttons share one listener, and only BUTTON_POSITIVE leads to a request.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else
      {
        // Uses the literal 2, the same value stored in permissionRequestCode above.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else
    {
      // Already granted, so the current photo goes straight to the wallpaper flow.
      setPhotoAsWallpaper(this.pager.getCurrentItem());
    }
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}
  
  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
    // During a drag both the page being left and the next one are on screen, so both get the
    // current caption state without animation.
    updateFragmentCaption(position, this.captionsVisible, false);
    updateFragmentCaption(position + 1, this.captionsVisible, false);
  }
  
  @Override
  protected final boolean isDetailActivity()
  {
    return true;
  }
  
  @Override
  public final void onPageSelected(int position)
  {
    // Drops the pager's cached image view before the new page's caption is refreshed.
    this.pager.cachedImageView = null;
    updateFragmentCaption(position, this.captionsVisible, false);
  }
  
  @Override
  public final String[] getActivityClasses()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  @Override
  protected final String getAnalyticsCategory()
  {
    return "Photo";
  }
  
  @Override
  protected final String getActivityTitle()
  {
    return getString(R.string.Gallery122701_activity_title);
  }
  
  @Override
  protected final boolean hasAccess()
  {
    return accessChecker.isAllowed(this, "none");
  }
  
  @Override
  protected final void setContentLayout()
  {
    setContentView(R.layout.photo_main);
  }
  
  @Override
  protected final int getThemeStyle()
  {
    int style = super.getThemeStyle();
    // Only the two unpinned detail styles are swapped for their pinned counterparts; any other
    // style passes through unchanged.
    if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      style = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
      style = R.style.DetailOverrides_PinnedNoImage;
    }
    return style;
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // Group ids mirror onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
    // without action, and unknown groups go to the superclass.
    int currentItem = this.pager.getCurrentItem();
    boolean handled;
    if (currentItem != -1)
    {
      switch (item.getGroupId())
      {
      case 1:
        if (this.wallpaperSupported) {
          checkStoragePermission();
        }
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled)
        {
          Intent intent = createShareIntent(currentItem);
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setActivityTitle(R.string.Gallery122701_activity_title);
    if (savedInstanceState != null) {
      // A saved state without the key falls back to true rather than to captionsEnabled.
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      this.captionsVisible = this.captionsEnabled;
    }
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so success toasts reach only a live activity.
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = (PhotoViewPager)findViewById(R.id.pager);
    // At density 2.0 the 16 dp margin becomes 32 px.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    // The adapter is attached before setCurrentItem below, which requires a page count to exist.
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if (this.useIntentIndex)
    {
      Bundle extras = getIntent().getExtras();
      int index;
      if (extras != null) {
        // -1 means no extra was supplied, and the pager then stays on its first page.
        index = extras.getInt("index_position", -1);
      } else {
        index = -1;
      }
      if (index != -1) {
        // false jumps to the page without the smooth-scroll animation.
        this.pager.setCurrentItem(index, false);
      }
    }
    AdBanner.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Items are added only for enabled features, using the group ids that onContextItemSelected
    // switches on.
    if (this.wallpaperSupported) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (this.shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!this.captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!this.wallpaperSupported) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    // The share item is added in code instead of inflated and is forced into the action bar with
    // its icon.
    if (this.shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.share:
      startActivity(createShareIntent(this.pager.getCurrentItem()));
      break;
    case R.id.captions:
    {
      // The current page animates the change, and every other fragment still referenced in
      // fragmentRefs is updated without animation, so off-screen pages match when swiped to.
      this.captionsVisible = !this.captionsVisible;
      int currentItem = this.pager.getCurrentItem();
      updateFragmentCaption(currentItem, this.captionsVisible, true);
      for (int i = 0; i < this.pagerAdapter.getCount(); i++)
      {
        // Cleared or collected references yield null and those positions are skipped; fragments
        // recreated later take captionsVisible from getItem.
        WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
        PhotoViewerFragment fragment = (PhotoViewerFragment)(reference != null ? reference.get() : null);
        if (i != currentItem && fragment != null) {
          fragment.setCaptionVisible(this.captionsVisible, false);
        }
      }
      break;
    }
    case R.id.set_as_wallpaper:
      checkStoragePermission();
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 2:
      // Only a grant of the first requested permission continues to the wallpaper flow; a denial
      // ends silently.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setPhotoAsWallpaper(this.pager.getCurrentItem());
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      // Uses the same key and default as onCreate, before the superclass restores the view state.
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Written under the key that onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", this.captionsVisible);
    }
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  /**
   * A state-saving adapter that also tracks each live fragment through a weak reference keyed by
   * position, so the activity can reach visible fragments without keeping destroyed ones alive.
   */
  public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
    
    public PhotoPagerAdapter(FragmentManager fragmentManager)
    {
      super(fragmentManager);
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // The reference is cleared, but the map entry stays until instantiateItem replaces it for
      // that position.
      WeakReference<Fragment> reference = this.fragmentRefs.get(position);
      if (reference != null) {
        reference.clear();
      }
    }
    
    @Override
    public final int getCount()
    {
      // Re-reads the file array on each call, so the page count always equals the number of file
      // entries.
      return Gallery122701_Content.this.getResources().getStringArray(R.array.Gallery122701_photo_files).length;
    }
    
    @Override
    public final Fragment getItem(int position)
    {
      PhotoViewerFragment fragment = null;
      Resources resources = Gallery122701_Content.this.getResources();
      if (resources != null)
      {
        String[] files = resources.getStringArray(R.array.Gallery122701_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery122701_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery122701_photo_captions);
        if (files != null && titles != null && captions != null) {
          // Indexes the three arrays in parallel, so titles and captions need at least as many
          // entries as files. Each new fragment starts with the current caption state and the
          // shared image cache.
          fragment = PhotoViewerFragment.newInstance("Gallery122701/gallery_730566_337735_122701/" + files[position], titles[position], captions[position], Gallery122701_Content.this.captionsVisible, Gallery122701_Content.this.imageCache);
        }
      }
      return fragment;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // The superclass returns the existing fragment for this position or creates one through
      // getItem, and the old reference is then replaced by a fresh one.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> reference = this.fragmentRefs.get(position);
        if (reference != null) {
          reference.clear();
        }
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }
  
  private final class WallpaperSetReceiver
    extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // The broadcast arrives for any wallpaper change; the toast is shown only while a direct set
      // from this activity is pending, and the flag is then lowered.
      if (Gallery122701_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery122701_Content.this.wallpaperPending = false;
      }
    }
  }
}
