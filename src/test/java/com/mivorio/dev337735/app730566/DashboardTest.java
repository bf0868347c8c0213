package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The launcher dashboard and the base activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
	/** A dashboard that lists itself twice (the first match wins) and shows its action bar. */
	public static class Listed extends DashboardActivity
	{
		@Override
		public String[] getActivityClasses() {
			return new String[] { "Html71889", "DashboardTest$Hidden", "DashboardTest$Listed", "DashboardTest$Listed" };
		}
		@Override
		protected void setContentLayout() { setContentView(R.layout.dashboard_main); }
		@Override
		protected String getActivityTitle() { return "Listed"; }
		@Override
		protected boolean hasAccess() { return true; }
		@Override
		protected boolean shouldHideActionBar() { return false; }
		@Override
		protected boolean showContentAd() { return false; }
	}

	/** Listed too, but its action bar is hidden, so no index is looked up. */
	public static class Hidden extends Listed
	{
		@Override
		protected boolean shouldHideActionBar() { return true; }
	}

	/** A screen that needs a purchase. */
	public static class Locked extends Listed
	{
		@Override
		protected boolean hasAccess() { return new MivorioActivity.AccessChecker().isAllowed(this, "premium"); }
	}

	private static MainActivity launcher()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	@Test
	public void launcherListsSectionsAndOpensTheTappedOne()
	{
		MainActivity main = launcher();
		ListView list = (ListView) main.findViewById(R.id.sections);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.Html71889_activity_title), list.getAdapter().getItem(0));
		assertEquals(main.getString(R.string.Gallery122701_activity_title), list.getAdapter().getItem(1));
		assertEquals(main.getString(R.string.Gallery122702_activity_title), list.getAdapter().getItem(2));
		assertEquals(View.GONE, main.findViewById(R.id.contentAdLayout).getVisibility());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Gallery122701.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void optionsMenuSharesAndRates()
	{
		MainActivity main = launcher();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals("Rate this app", menu.findItem(R.id.rate_app).getTitle().toString());
		assertEquals("Share", menu.findItem(R.id.share).getTitle().toString());

		// Share: a chooser around ACTION_SEND text with the store link
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.share)));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.mivorio.dev337735.app730566"));

		// Rate: Market208466 opens the Play store link (Robolectric's device is neither Amazon nor Samsung)
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.rate_app)));
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.mivorio.dev337735.app730566", rate.getDataString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// An unknown item falls to the superclass, which does not handle it
		assertFalse(main.onOptionsItemSelected(new RoboMenuItem(12345)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void selectedIndexIsTheFirstListedPositionWhenTheActionBarShows()
	{
		assertEquals(-1, launcher().selectedIndex);
		assertEquals(2, Robolectric.buildActivity(Listed.class).setup().get().selectedIndex);
		Hidden hidden = Robolectric.buildActivity(Hidden.class).setup().get();
		assertEquals(-1, hidden.selectedIndex);
		assertFalse(hidden.getSupportActionBar().isShowing());
	}

	@Test
	public void screensGetThemeLayoutTitleAndAccess()
	{
		// A section from the launcher: default theme; its onCreate found its layout and set its title
		Gallery122701 gallery = Robolectric.buildActivity(Gallery122701.class, AppStart.openSection(1)).setup().visible().get();
		assertEquals(R.style.DetailOverrides_UnpinnedNoImage, (int) shadowOf(gallery).callGetThemeResId());
		assertEquals(gallery.getString(R.string.Gallery122701_activity_title), gallery.getSupportActionBar().getTitle().toString());
		assertFalse(gallery.isFinishing());

		// Its photo screen, opened by a tap on the first thumbnail, is pinned
		RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
		recycler.getChildAt(0).performClick();
		Intent photo = shadowOf(gallery).getNextStartedActivity();
		Gallery122701_Content content = Robolectric.buildActivity(Gallery122701_Content.class, photo).setup().get();
		assertEquals(R.style.DetailOverrides_PinnedNoImage, (int) shadowOf(content).callGetThemeResId());

		// Any key but "none" is refused, and such a screen finishes
		assertTrue(Robolectric.buildActivity(Locked.class).setup().get().isFinishing());
	}
}
