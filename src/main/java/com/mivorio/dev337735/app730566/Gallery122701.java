/*
 * Shows a grid of bundled photo assets and lets the user open one in a detail screen, hand it to a
 * Set As chooser or the wallpaper, or share it. onCreate sizes square thumbnails from the display,
 * wires PhotoAdapter into the recycler and registers WallpaperReceiver, which onDestroy
 * unregisters. Each long-press menu item carries the adapter position as its item id and the
 * action as its group id, and onContextItemSelected dispatches on the group. For Set As, the
 * storage permission may be requested first, and onRequestPermissionsResult resumes with the saved
 * selectedPosition. setPhotoAs either copies the asset to public picture storage and registers it
 * with MediaStore, or writes it straight to the wallpaper; the wallpaperPending flag links those
 * direct writes to the receiver's success toast.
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
import android.content.res.AssetManager;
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

public class Gallery122701 extends MivorioActivity {
	// Context menu groups.
	private static final int userSetAsMenuGroup = 1;
	private static final int userSetWallpaperMenuGroup = 2;
	private static final int userShareMenuGroup = 3;

	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	int defaultIndex = -1;
	private int pendingIndex = -1;
	/**
	 * This flag gates the Set As menu entry, its handler and both branches of setPhotoAs, so when
	 * it is false no wallpaper or Set As path can run.
	 */
	private boolean canSetWallpaper =  !FeatureChecker.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * Set to true just before a direct wallpaper write and cleared on failure, so
	 * WallpaperReceiver only toasts for changes this screen started.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver=new WallpaperReceiver();
	/**
	 * Both stay 0 if the layout has no recycler; PhotoViewHolder reads thumbnailSize for its
	 * square layout params.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * Value 1 selects a grid with spacing decoration; 0 or any other value selects a single-column
	 * linear list.
	 */
	private int layoutType = 1;

	private static AccessChecker accessChecker = new AccessChecker();

	@Override
	protected final boolean isDetailActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		Resources resources = getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery122701_activity_title);
	}

	@Override
	protected final String getAnalyticsCategory() {
		return "Photo Index";
	}

	@Override
	protected final boolean hasAccess() {
		return accessChecker.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before any menu can be used, so wallpaper changes triggered from this screen
		// are always observed; onDestroy is the matching unregister.
		registerReceiver(wallpaperReceiver, filter);

		setActivityTitle(R.string.Gallery122701_activity_title);

		// Find the recycler.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Determine the thumbnail size and column count.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// A third of the shorter side sets a first size guess, e.g. 1080x1920 gives min(360,
			// 640) = 360, while a 1920x1080 landscape screen also gives 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			// Rounds the column count up when the width is not an exact multiple, e.g. 1920/360 is
			// 5 in integers but 5.33 as a float, so six columns are used.
			if (columnCount < (float) display.getWidth() / thumbnailSize) columnCount++;
			// Shrinks the thumbnail so whole columns fill the width exactly: 1920/6 = 320, and
			// 1080/3 = 360 leaves the portrait case unchanged.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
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

			// Create an adapter and supply the data to be displayed.
			photoAdapter = new PhotoAdapter(this);
			// The spacing decoration only makes sense for the grid, so it is added only when
			// layoutType selects GridLayoutManager.
			if (layoutType == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			// Connect the adapter with the recycler.
			recyclerView.setAdapter(photoAdapter);
		}

		AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPosition.CONTENT);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void onStart() {
        super.onStart();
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate; it runs after super.onDestroy, so the
		// receiver stays live for the whole lifetime of the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	private Uri copyPhotoToStorage(int position, boolean isWallpaper) {
		Uri outputUri = null;

		String filePath = getPhotoAssetPath(position);
		if (filePath != "") {
			Uri inputUri = Uri.parse(filePath);
			if (inputUri != null) {
				String inputFile = inputUri.getLastPathSegment();
				// The extension includes the dot, so "beach.jpg" gives ".jpg" and that suffix is
				// reused for the output name.
				String extension = inputFile.substring(inputFile.lastIndexOf("."));

				String outputFile = inputFile;
				if (isWallpaper) {
					outputFile = "wallpaper";
					if (inputFile == null || "".equals(inputFile)) {
						extension = ".jpg";
					} else {
						extension = inputFile.substring(inputFile.lastIndexOf("."));
					}
				} else {
					if (inputFile == null || "".equals(inputFile)) {
						outputFile = "image";
						extension = ".jpg";
					}
				}

				File pictureDir;
				// Newer platforms supply the public Pictures directory directly; older ones build
				// the same path by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "CardCaptor");
				} else {
					pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "CardCaptor");
				}
				if (!pictureDir.exists()) {
					pictureDir.mkdirs();
				}
				String directoryPath = pictureDir.getAbsolutePath();
				if (directoryPath != null) {
					directoryPath = uniqueFileUrl(directoryPath, outputFile, extension);
				}

				if (directoryPath != null) {
					outputUri = Uri.parse(directoryPath);
				}

				File dstFile = null;
				if (outputUri != null) {
					dstFile = new File(outputUri.getPath());
				}
				if (dstFile != null) {
					try {
						// The asset is read through a file descriptor, and the media scanner
						// broadcast afterwards makes the new picture visible to gallery apps.
						copyStream(getResources().getAssets().openFd(filePath), dstFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// outputUri is assigned before the copy, so it is returned even when the copy throws and
		// the exception is only printed.
		return outputUri;
	}

	/**
	 * Maps a grid position to an asset path by prefixing the entry in the photo_files array. An
	 * empty entry yields "", which every caller checks before going further.
	 */
	private String getPhotoAssetPath(int position) {
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery122701_photo_files);
		String prefix = "Gallery122701/gallery_730566_337735_122701/";

		return !"".equals(photoFiles[position]) ? prefix + photoFiles[position] : "";
	}

	// Returns a file URL in the directory that doesn't collide with an existing file.
	private static String uniqueFileUrl(String directoryPath, String baseFileName, String extension) {
		String outputFile = baseFileName + extension;
		int start = 0;
		File outputFileObj = new File(directoryPath, outputFile);

		while (outputFileObj.exists()) {
			start++;
			outputFile = baseFileName + start + extension;
			outputFileObj = new File(directoryPath, outputFile);
		}

		return "file://" + directoryPath + File.separator + outputFile;
	}

	/**
	 * Copies the asset stream to the file through an 8192-byte buffer. Both streams are closed in
	 * finally even when the copy fails, and any IOException is printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor inputFd, File dstFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(inputFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));

			int numberRead;
			while ((numberRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, numberRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Request code that ties a permission result back to a pending Set As. selectedPosition keeps
	 * the chosen row across the asynchronous permission prompt.
	 */
	private static final int STORAGE_ACCESS_FOR_SET_AS = 2;
	private int selectedPosition;
	int permissionRequestCode;

	/**
	 * Applies the photo at a position through one of two paths. Very old platforms without Set As
	 * support write the asset straight to the wallpaper; all others copy it out, get a MediaStore
	 * content URI and launch an ATTACH_DATA chooser. The direct wallpaper write is also the
	 * fallback when no activity accepts the chooser.
	 */
	private void setPhotoAs(int position) {
		Uri outputUri = null;
		String filePath;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isSetAsSupported()) {
			// For Android versions older than Gingerbread, only allow setting wallpaper.
			if (canSetWallpaper) {
				filePath = getPhotoAssetPath(position);
				if (filePath != "") {
					try {
						// Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
						// finds it set, and lowered again in the catch block when the write fails.
						wallpaperPending = true;
						AssetManager assetManager = getResources().getAssets();
						InputStream inputStream = assetManager.open(filePath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(inputStream);
						} finally {
							inputStream.close();
						}

						Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			// Otherwise, use the Set As intent.
			if (canSetWallpaper) {
				filePath = getPhotoAssetPath(position);
				// The storage copy is named "wallpaper" with a counter suffix, so repeated Set As
				// actions create new files instead of overwriting earlier ones.
				if (filePath != "") {
					// Copy the asset from inputUri to an external storage location.
					outputUri = copyPhotoToStorage(position, true);

					// Use MediaStore to add the file as part of its data set.
					File outputFile = new File(outputUri.getPath());
					String outputPath = outputFile.getAbsolutePath();
					ContentResolver cr = getContentResolver();
					// Looks up an existing MediaStore row by the file's absolute path, so a file
					// the media scanner has already indexed is reused rather than inserted twice.
					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.ImageColumns._ID},
							MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[]{outputPath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						outputUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						// With no matching row, a new row is inserted with only the DATA path, and
						// the returned content URI is handed to the chooser.
						if (outputFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, outputPath);
							outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) cursor.close();

					// We have a file. Invoke the Set As intent.
					if (outputUri != null) {
						// ATTACH_DATA with an image type is the standard Set As action; the extra
						// "mimeType" repeats the type for receivers that read it from the extras.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(outputUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent galleryIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							Analytics.trackEvent("Photo", "Set picture as", filePath);
							Analytics.trackEvent("Photo", "Set picture as");
							startActivity(galleryIntent);
						} catch (ActivityNotFoundException ex) {
							// No activity can handle Set As; fall back to setting the wallpaper directly.
							if (PermissionHelper.hasFallback()) {
								// When PermissionHelper offers its own fallback, it replaces the
								// direct wallpaper write below.
								PermissionHelper.showFallback(this);
							} else {
								try
								{
									if (filePath != "") {
										try {
											wallpaperPending = true;
											AssetManager assetManager = getResources().getAssets();
											InputStream inputStream = assetManager.open(filePath);
											WallpaperManager manager = WallpaperManager.getInstance(this);
											try {
												manager.setStream(inputStream);
											} finally {
												inputStream.close();
											}

											Analytics.trackEvent("Photo", "Set as wallpaper", filePath);
											Analytics.trackEvent("Photo", "Set as wallpaper");
										} catch (IOException ex2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch(NullPointerException npe) {
									// Ignored.
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Assume that no matter what, one of our handlers handled this selection.
		boolean res = true;

		// The item id is the adapter position stored by onCreateContextMenu, so it indexes the
		// photo arrays directly.
		final int position = item.getItemId();
		// An item carrying NO_POSITION did not come from a bound row here.
		if (position == RecyclerView.NO_POSITION) {
			// We don't know what it is, but it isn't ours.
			res = super.onContextItemSelected(item);
		} else {
			// Otherwise, the item id is the position that activated the context menu.
			switch (item.getGroupId()) {
				case userSetAsMenuGroup:
					// Set as.
					if (canSetWallpaper) {
						// Storing the request code and position first lets either the dialog path
						// or onRequestPermissionsResult resume the same Set As later.
						permissionRequestCode = STORAGE_ACCESS_FOR_SET_AS;
						selectedPosition = position;
						// Potentially ask for permissions.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// If we don't have permission, ask for it.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only the OK button triggers the system permission
										// request; Cancel dismisses the dialog and the pending Set
										// As is never resumed.
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery122701.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new AlertDialog.Builder(this).setMessage(message)
										.setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										STORAGE_ACCESS_FOR_SET_AS);
							}
						} else {
							// If permission isn't necessary, just go for it.
							setPhotoAs(selectedPosition);
						}
					}
					break;
				case userSetWallpaperMenuGroup:
					break;
				case userShareMenuGroup:
					// Sharing points EXTRA_STREAM at a content URI built from the asset path, so
					// no storage copy or storage permission is needed for it.
					Intent shareIntent = null;
					// Only share if this feature is enabled.
					if (canShare) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String filePath = getPhotoAssetPath(position);
						if (filePath != "") {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev337735.app730566.provider.FileAssetProvider/" + filePath));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						}
					}
					// Don't start an activity if we have a null shareIntent.
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
					break;
				default:
					// Not ours; let the superclass handle it.
					res = super.onContextItemSelected(item);
					break;
			}
		}
		return res;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case STORAGE_ACCESS_FOR_SET_AS:
				// If access was granted, set the photo as that thing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(selectedPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Binds the bundled thumbnails to grid cells through ImageCache; item count and positions come
	 * from the photo_index_files array.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;

		final int photoFilesRes = R.array.Gallery122701_photo_index_files;
		Resources resources = getResources();
		/**
		 * This array names the thumbnails, while getPhotoAssetPath reads photo_files, so the same
		 * position is used as an index into both arrays.
		 */
		String[] photoNames = resources.getStringArray(photoFilesRes);

		private final LayoutInflater inflater;
		private ImageCache imageCache = null;

		public PhotoAdapter(Context context) {
			this.context = context;

			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(itemView);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder pvh = (PhotoViewHolder) holder;

			if (pvh != null && pvh.thumbnail != null) {
				// Builds the asset path with the same prefix getPhotoAssetPath uses, which also
				// serves as the cache key.
				String filename = "Gallery122701/gallery_730566_337735_122701/" + photoNames[position];

				ImageLoadTask loadTask = new ImageLoadTask(pvh.thumbnail, filename);

				// The tag is set before the cache lookup and cleared only when a drawable comes
				// straight back, so a view keeps its filename tag while the cache has no drawable
				// yet for loadTask.
				pvh.thumbnail.setTag(filename);
				BitmapDrawable image = imageCache.getDrawable(filename, loadTask);
				if (image != null) {
					pvh.thumbnail.setImageDrawable(image);
					pvh.thumbnail.setTag(null);
				}
			}
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);

				// A cell gets a long-press menu only when at least one of its actions is enabled.
				if (canSetWallpaper || canShare) {
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square params of the computed thumbnailSize make the cells fill the grid
					// columns exactly.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public final void onClick(View v) {
				int position = getAdapterPosition();

				// Pull the activity from the string and show its details.
				Class<?> stc = null;
				try {
					// The detail activity is resolved by name, so when that class is absent a
					// click does nothing.
					stc = Class.forName("com.mivorio.dev337735.app730566.Gallery122701_Content");
				} catch (ClassNotFoundException e) {
					return;
				}
				Intent intent = new Intent(Gallery122701.this, stc);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The detail screen receives the adapter position as "index_position"; CLEAR_TOP
				// brings an existing instance of that screen to the front instead of stacking
				// another copy.
				intent.putExtra("index_position", position);
				ActivityStarter.start(Gallery122701.this, intent);
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				final int noOrderOrId = 0;
				// Every entry uses the row's position as its item id and the action as its group
				// id, which is the pairing onContextItemSelected decodes.
				if (canSetWallpaper) {
					// ContextMenu.add(int groupId, int itemId, int order, int titleRes)
					menu.add(userSetAsMenuGroup, position, noOrderOrId, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(userShareMenuGroup, position, noOrderOrId, R.string.photo_context_menu_share);
				}
			}
		}

		@Override
		public final int getItemCount() {
			// The grid length follows the photo_index_files array, so each position passed to the
			// photo_files lookups must also exist in that array.
			return photoNames.length;
		}
	}

	/**
	 * Class: WallpaperReceiver
	 *
	 * This is just a simple receiver class for wallpaper set attempts. If a wallpaper was set, we display a message.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only wallpaper changes started by a direct write from this screen produce a toast,
			// and the flag is cleared so a later broadcast does not repeat it.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
