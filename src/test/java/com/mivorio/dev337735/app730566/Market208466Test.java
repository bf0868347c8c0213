/*
 * Tests the dashboard's rate item by setting Build.MANUFACTURER, clicking R.id.rate_app on
 * MainActivity and reading the data URI of the intent it starts. The expected link depends on the
 * maker string, and after AppStart.checkActivities(true) the test expects http links instead. The
 * last test calls Market208466.runIntent directly with a context whose application context returns
 * Resources with a swapped sublink string, to reach the toast path. The maker is restored after
 * each test.
 */
package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dashboard's rate item opens the app's store page in the store that fits the device.
 */
@RunWith(RobolectricTestRunner.class)
public class Market208466Test
{
	/**
	 * The app's package id, which ends every expected store link.
	 */
	private static final String ID = "com.mivorio.dev337735.app730566";
	private final String manufacturer = Build.MANUFACTURER;
	private MainActivity main;

	@Before
	public void start() {
		this.main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void reset() {
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", this.manufacturer);
	}

	/** Taps the rate item on a device of the given maker; returns the link it started. */
	private String rate(String maker)
	{
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
		shadowOf(this.main).clickMenuItem(R.id.rate_app);
		Intent started = shadowOf(this.main).getNextStartedActivity();
		// Null when nothing was started, so a missing launch shows up as a failed assertion rather
		// than an exception.
		return started == null ? null : started.getDataString();
	}

	@Test
	public void opensTheDevicesStore()
	{
		assertEquals("market://details?id=" + ID, this.rate("Google"));
		assertEquals("amzn://apps/android?p=" + ID, this.rate("Amazon"));
		// The lowercase "samsung" maker maps to the samsungapps link.
		assertEquals("samsungapps://ProductDetail/" + ID, this.rate("samsung"));
	}

	@Test
	public void withoutStoreAppsOpensTheWebStore()
	{
		AppStart.checkActivities(true);
		assertEquals("http://play.google.com/store/apps/details?id=" + ID, this.rate("Google"));
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + ID, this.rate("Amazon"));
	}

	@Test
	public void unmappableSubLinkOnAmazonShowsToast()
	{
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		final Context app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		// Built from the real assets, metrics and configuration so every other string resolves
		// normally; only the sublink becomes "search?q=x".
		final Resources unmapped = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Market208466_sublink ? "search?q=x" : super.getString(id);
			}
		};
		new Market208466().runIntent(new ContextWrapper(this.main) {
			@Override
			public Context getApplicationContext() {
				return new ContextWrapper(app) {
					@Override
					public Resources getResources() { return unmapped; }
				};
			}
		});
		// With this maker and the swapped sublink, the test expects a toast and no started
		// activity.
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(this.main).getNextStartedActivity());
	}
}
