/*
 * Runs both photo galleries end to end under Robolectric, reaching every screen from the launcher
 * as a user would. G holds one gallery's launcher position, grid and pager classes, asset folder
 * and string arrays; the helpers grid, pager, cell, contextMenu, tap and options open screens and
 * menus, and assertShared and assertCopied check what left the app. Tests cover thumbnail loading
 * through ImageCache, the pager's start page and captions, sharing through FileAssetProvider, set
 * as wallpaper with its permission request and fallbacks, and the menus where wallpaper is
 * disabled.
 */
package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Both photo galleries, from the launcher: thumbnail grid, photo pager, share, set as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	/**
	 * Every shared URI is this prefix plus the asset path; FileAssetProviderTest builds its URIs
	 * from it too.
	 */
	static final String PROVIDER = "content://com.mivorio.dev337735.app730566.provider.FileAssetProvider/";

	/** One gallery: its launcher section, its two screens, its asset folder and arrays. */
	private static final class G
	{
		/**
		 * section is the launcher list position; the other ints are the gallery's array resources.
		 */
		final int section, indexFiles, files, titles, captions;
		final Class<? extends Activity> grid, pager;
		final String dir;

		G(int section, Class<? extends Activity> grid, Class<? extends Activity> pager, String dir, int indexFiles, int files, int titles, int captions) {
			this.section = section; this.grid = grid; this.pager = pager; this.dir = dir;
			this.indexFiles = indexFiles; this.files = files; this.titles = titles; this.captions = captions;
		}
	}

	/**
	 * Positions 1 and 2 follow the launcher's order, where Html71889 sits at 0.
	 */
	private static final G[] GALLERIES = {
		new G(1, Gallery122701.class, Gallery122701_Content.class, "Gallery122701/gallery_730566_337735_122701/",
				R.array.Gallery122701_photo_index_files, R.array.Gallery122701_photo_files, R.array.Gallery122701_photo_titles, R.array.Gallery122701_photo_captions),
		new G(2, Gallery122702.class, Gallery122702_Content.class, "Gallery122702/gallery_730566_337735_122702/",
				R.array.Gallery122702_photo_index_files, R.array.Gallery122702_photo_files, R.array.Gallery122702_photo_titles, R.array.Gallery122702_photo_captions),
	};

	@Test
	@Config(qualifiers = "w640dp-h360dp-xxhdpi")
	public void gridShowsOneThumbnailPerPhotoFromTheAssets() throws Exception
	{
		// An empty cache, so that the thumbnails come from the assets whatever ran before.
		ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
		for (G g : GALLERIES) {
			Activity grid = grid(g);
			RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler);
			String[] names = grid.getResources().getStringArray(g.indexFiles);
			// 1920x1080 px: a third of 1080 is 360, 5.33 columns round up to 6 of 320 px.
			assertEquals(6, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
			// One laid-out cell per index file.
			assertEquals(names.length, list.getChildCount());
			for (int p = 0; p < names.length; p++) {
				final ImageView thumb = (ImageView) cell(grid, p).findViewById(R.id.thumbnail);
				// 320 px matches the span count worked out above.
				assertEquals(320, thumb.getLayoutParams().width);
				// The decode runs on a pool thread and posts back to the main looper, which
				// idleUntil drives.
				AppStart.idleUntil(() -> thumb.getDrawable() != null);
				String path = g.dir + names[p];
				// After the load the cache holds the drawable, so getDrawable hits, returns that
				// same object and leaves the new task unstarted.
				assertSame(ImageCache.getInstance(grid).getDrawable(path, new ImageLoadTask(thumb, path)), thumb.getDrawable());
			}
		}
	}

	@Test
	public void tappedThumbnailOpensThePagerOnItsPhoto() throws Exception
	{
		for (G g : GALLERIES) {
			// Opens the pager by tapping thumbnail 2, so it must start on page 2.
			Activity a = pager(g, grid(g), 2).get();
			PhotoViewPager pager = viewPager(a);
			assertEquals(2, pager.getCurrentItem());
			final ImageView photo = pager.getCurrentImageView();
			assertEquals(R.id.photo, photo.getId());
			// A cached view that was collected is looked up again.
			pager.cachedImageView.clear();
			// The view found again must be the same instance.
			assertSame(photo, pager.getCurrentImageView());
			// Title and caption come from the arrays at the page's own index.
			assertEquals(a.getResources().getStringArray(g.titles)[2], text(page(a, R.id.photo_title)));
			assertEquals(a.getResources().getStringArray(g.captions)[2], text(page(a, R.id.photo_caption)));
			// Lets the page's image load finish before the next gallery runs.
			AppStart.idleUntil(() -> photo.getDrawable() != null);
		}
	}

	@Test
	public void captionsItemTogglesThePanelAndRecreationKeepsItHidden()
	{
		for (G g : GALLERIES) {
			ActivityController<? extends Activity> c = pager(g, grid(g), 1);
			// Captions start visible, so the first toggle hides the panel and the second shows it.
			options(c.get(), R.id.captions);
			assertEquals(View.GONE, page(c.get(), R.id.caption_panel).getVisibility());
			options(c.get(), R.id.captions);
			assertEquals(View.VISIBLE, page(c.get(), R.id.caption_panel).getVisibility());
			// The third toggle hides it again before the activity is recreated.
			options(c.get(), R.id.captions);
			c.recreate();
			// The hidden state must come back after recreation, on the current page and on a page
			// reached later.
			assertEquals(View.GONE, page(c.get(), R.id.caption_panel).getVisibility());
			viewPager(c.get()).setCurrentItem(2);
			assertEquals(View.GONE, page(c.get(), R.id.caption_panel).getVisibility());
		}
	}

	@Test
	public void shareSendsTheAssetThroughTheProvider() throws Exception
	{
		for (G g : GALLERIES) {
			Activity grid = grid(g);
			// Sharing uses the files array, not the thumbnails' index_files.
			String path = g.dir + grid.getResources().getStringArray(g.files)[1];
			// Photo 1 is shared from the grid's context menu, the pager's options menu and the
			// pager's context menu, and each must send the same path.
			tap(contextMenu(cell(grid, 1)), R.string.photo_context_menu_share);
			assertShared(grid, path);
			Activity a = pager(g, grid, 1).get();
			options(a, R.id.share);
			assertShared(a, path);
			tap(contextMenu(viewPager(a).getCurrentImageView()), R.string.photo_context_menu_share);
			assertShared(a, path);
		}
	}

	@Test
	public void setAsWallpaperAsksForStorageThenOffersACopy() throws Exception
	{
		// Robolectric's own MediaStore (FakeMediaProvider) refuses to insert _data.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
		ResolveInfo pickerInfo = new ResolveInfo();
		pickerInfo.activityInfo = new ActivityInfo();
		pickerInfo.activityInfo.packageName = "picker";
		pickerInfo.activityInfo.name = "picker.Picker";
		// Copies are numbered across every round: 2 galleries × 2 screens × 3 sets make 12 copies,
		// from wallpaper.jpg through wallpaper1.jpg to wallpaper11.jpg.
		int copies = 0;
		for (G g : GALLERIES) {
			Activity grid = grid(g);
			String path = g.dir + grid.getResources().getStringArray(g.files)[1];
			for (Activity a : new Activity[] {grid, pager(g, grid, 1).get()}) {
				// Denied first, so the tap must request the permission instead of copying.
				app.denyPermissions(write);
				setAs(a, true);
				ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
				// The storage request uses code 2; the result below is delivered with the same
				// code.
				assertEquals(2, request.requestCode);
				assertArrayEquals(new String[] {write}, request.requestedPermissions);
				app.grantPermissions(write);
				// Granting and delivering the result is what leads to the copy checked next.
				a.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
				File copy = assertCopied(a, path, copies++);
				List<ShadowContentResolver.InsertStatement> inserts = shadowOf(a.getContentResolver()).getInsertStatements();
				// Statements pile up across rounds, so the newest one is this round's.
				ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
				assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
				// The MediaStore row points at the copied file by its absolute path.
				assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
				Intent chooser = shadowOf(a).getNextStartedActivity();
				assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
				Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
				assertEquals("image/*", attach.getType());
				// Media numbers rows 1, 2, 3 in insert order, so the attached URI ends in the
				// count of inserts so far.
				assertEquals(ContentUris.withAppendedId(insert.getUri(), inserts.size()), attach.getData());

				// No activity takes the chooser: the wallpaper picker where there is one.
				app.checkActivities(true);
				// Registering the picker makes PermissionHelper.hasFallback true.
				shadowOf(a.getPackageManager()).addResolveInfoForIntent(picker, pickerInfo);
				// This time the pager uses its context menu; the grid only has its context menu
				// either way.
				setAs(a, false);
				assertCopied(a, path, copies++);
				assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(a).getNextStartedActivity().getAction());
				// Else WallpaperManager gets the photo, and the change broadcast shows one toast.
				shadowOf(a.getPackageManager()).removeResolveInfosForIntent(picker, "picker");
				// Reset so the bitmap checked below is this set's and not an earlier one.
				ShadowWallpaperManager.reset();
				setAs(a, false);
				assertCopied(a, path, copies++);
				assertNotNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM));
				ShadowToast.reset();
				// Two change broadcasts must still give exactly one toast.
				for (int i = 0; i < 2; i++) {
					a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
					shadowOf(Looper.getMainLooper()).idle();
				}
				assertEquals(1, ShadowToast.shownToastCount());
				assertEquals(a.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
				// Back to lenient starts for the next round, where the chooser must start again.
				app.checkActivities(false);
			}
		}
	}

	@Test
	public void menusLeaveWallpaperOutWhereWallpaperIsDisabled()
	{
		List<String> shareOnly = Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.photo_context_menu_share));
		for (int supported = 0; supported < 2; supported++) {
			// Unsupported, then supported but not allowed.
			ShadowWallpaperManager manager = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
			// Either flag alone being false makes FeatureChecker.isWallpaperDisabled true, so both
			// rounds expect the same menus.
			manager.setIsWallpaperSupported(supported == 1);
			manager.setIsSetWallpaperAllowed(supported == 0);
			for (G g : GALLERIES) {
				Activity grid = grid(g);
				assertEquals(shareOnly, titles(contextMenu(cell(grid, 1))));
				Activity a = pager(g, grid, 1).get();
				Menu menu = shadowOf(a).getOptionsMenu();
				assertNull(menu.findItem(R.id.set_as_wallpaper));
				assertNotNull(menu.findItem(R.id.captions));
				assertEquals(shareOnly, titles(contextMenu(viewPager(a).getCurrentImageView())));
			}
		}
	}

	/** A MediaStore that finds no rows and numbers the inserted ones. */
	public static final class Media extends ContentProvider
	{
		/**
		 * The last row id handed out; the first insert gets 1.
		 */
		private int rows;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
		/**
		 * The first insert returns the URI with /1 appended, the second with /2.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++this.rows); }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens the gallery's grid from the launcher. */
	private static Activity grid(G g)
	{
		// The launcher tap goes through ActivityStarter; the intent it started is used to build
		// the grid.
		Intent intent = AppStart.openSection(g.section);
		assertEquals(g.grid.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(g.grid, intent).setup().get();
	}

	private static View cell(Activity grid, int position) {
		// The position must be laid out; otherwise findViewHolderForAdapterPosition gives null and
		// this throws.
		return ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps the grid's thumbnail and starts the pager with the intent that the tap started. */
	private static ActivityController<? extends Activity> pager(G g, Activity grid, int position)
	{
		cell(grid, position).performClick();
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(g.pager.getName(), intent.getComponent().getClassName());
		// The pager gets the tapped position as index_position; the default of -1 makes a missing
		// extra fail.
		assertEquals(position, intent.getIntExtra("index_position", -1));
		return Robolectric.buildActivity(g.pager, intent).setup();
	}

	private static PhotoViewPager viewPager(Activity a) {
		return (PhotoViewPager) a.findViewById(R.id.pager);
	}

	/** A view of the pager's current page. */
	private static View page(Activity a, int id)
	{
		// Idling first finishes pending main-thread work, such as page creation and image posts,
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// Title, caption and panel are found through the photo view's parent.
		return ((View) viewPager(a).getCurrentImageView().getParent()).findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void options(Activity a, int id) {
		// True only when an item with that id was handled.
		assertTrue(shadowOf(a).getOptionsMenu().performIdentifierAction(id, 0));
	}

	/** Long-presses the view; returns the context menu dialog that opens. */
	private static AlertDialog contextMenu(View v)
	{
		assertTrue(v.performLongClick());
		// Robolectric records the context menu as the latest dialog; the cast expects an
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> titles(AlertDialog menu)
	{
		ListAdapter items = menu.getListView().getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++)
			titles.add(items.getItem(i).toString());
		return titles;
	}

	private static void tap(AlertDialog menu, int title) {
		// A title missing from the menu gives index -1, which is no item.
		shadowOf(menu).clickOnItem(titles(menu).indexOf(RuntimeEnvironment.getApplication().getString(title)));
	}

	/** Set as wallpaper from the grid's context menu on photo 1, or the pager's options or context menu. */
	private static void setAs(Activity a, boolean options)
	{
		// Only the grid screen has the recycler, so this tells the grid from the pager.
		if (a.findViewById(R.id.recycler) != null)
			tap(contextMenu(cell(a, 1)), R.string.photo_context_menu_wallpaper);
		else if (options)
			options(a, R.id.set_as_wallpaper);
		else
			tap(contextMenu(viewPager(a).getCurrentImageView()), R.string.photo_context_menu_wallpaper);
	}

	/** The n-th copy is Pictures/CardCaptor/wallpaper<n>.jpg (no number the first time) with the asset's bytes. */
	private static File assertCopied(Activity a, String path, int n) throws Exception
	{
		// n = 0 gives wallpaper.jpg and n = 3 gives wallpaper3.jpg, under the public Pictures
		// folder.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CardCaptor/wallpaper" + (n == 0 ? "" : n) + ".jpg");
		assertArrayEquals(read(a.getAssets().open(path)), Files.readAllBytes(copy.toPath()));
		return copy;
	}

	private static byte[] read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads to the end of the stream, then closes it.
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** A chooser was started whose ACTION_SEND streams the asset through FileAssetProvider. */
	private static void assertShared(Activity a, String path) throws Exception
	{
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI is PROVIDER followed by the asset path, e.g. PROVIDER +
		// "Gallery122701/gallery_730566_337735_122701/" and the file name.
		assertEquals(Uri.parse(PROVIDER + path), uri);
		ContentResolver resolver = a.getContentResolver();
		byte[] bytes = read(a.getAssets().open(path));
		// The bytes read through the provider must equal the asset's own.
		assertArrayEquals(bytes, read(resolver.openInputStream(uri)));
		try (Cursor row = resolver.query(uri, null, null, null, null)) {
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertEquals(uri.getLastPathSegment(), row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			// SIZE must be the asset's byte count, the column the missing-asset case leaves out.
			assertEquals(bytes.length, row.getLong(row.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		}
	}
}
