/*
 * These Robolectric tests drive the Html71889 activity through an ActivityController and read
 * results off its WebView's shadow: the last loaded URL, the reload and goBack counters, and the
 * queue of started activities. Each test starts from the screen built with the intent that
 * AppStart.openSection(0) returns, and some rebuild it with another intent or recreate it. Link
 * routing is tested by calling the installed WebViewClient's shouldOverrideUrlLoading directly,
 * and downloads and chrome callbacks through the listener and chrome client the shadow holds.
 * Build.MANUFACTURER is a static field that some tests overwrite, so the value read when the test
 * instance is made is written back after every test.
 */
package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The HTML screen, opened from the dashboard: loading, refresh, back, link routing and the
 * WebView's download and chrome callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class Html71889Test
{
	/**
	 * Asset URL the screen loads on a plain start; later assertions use it to show that a link did
	 * not reach the WebView.
	 */
	private static final String INDEX = "file:///android_asset/Html71889/index.html";
	/**
	 * Read before any test runs, so it holds the real maker for reset() to restore.
	 */
	private final String manufacturer = Build.MANUFACTURER;
	private ActivityController<Html71889> controller;
	private Html71889 html;
	private ShadowWebView web;

	@Before
	public void open()
	{
		this.open(AppStart.openSection(0));
	}

	/**
	 * setup() takes the activity through its start-up calls; html and web are reset together so
	 * that both point at the newest activity and its WebView.
	 */
	private void open(Intent intent)
	{
		this.controller = Robolectric.buildActivity(Html71889.class, intent).setup();
		this.html = this.controller.get();
		this.web = shadowOf(this.html.webView);
	}

	@After
	public void reset() {
		// Without this, a maker set by one test would leak into later tests in the same run.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", this.manufacturer);
	}

	private Intent next() {
		// Each call removes the intent it returns, so repeated calls walk the started activities
		// in order and give null once none are left.
		return shadowOf(this.html).getNextStartedActivity();
	}

	private boolean link(String url) {
		// A true result means the client handled the link itself rather than letting the WebView
		// load it.
		return this.web.getWebViewClient().shouldOverrideUrlLoading(this.html.webView, url);
	}

	@Test
	public void loadsContentNavigationPageOrSavedState()
	{
		assertEquals(INDEX, this.web.getLastLoadedUrl());

		// Saved state carries the WebView's history, which the recreated screen restores.
		this.web.pushEntryToHistory(INDEX);
		this.web.pushEntryToHistory("file:///android_asset/Html71889/page2.html");
		// Recreation saves state and builds a new activity, so html is read again; the web field
		// still points at the old shadow, which is why the next line takes a fresh shadowOf.
		this.controller.recreate();
		this.html = this.controller.get();
		assertEquals("file:///android_asset/Html71889/page2.html", shadowOf(this.html.webView).getLastLoadedUrl());
		assertTrue(this.html.webView.canGoBack());

		// The extra "/page2.html" is resolved inside the screen's asset folder, giving the same
		// page2 URL as the restored history above.
		Intent intent = AppStart.openSection(0).putExtra("com.mivorio.dev337735.app730566.NAVIGATION_PAGE", "/page2.html");
		this.open(intent);
		assertEquals("file:///android_asset/Html71889/page2.html", this.web.getLastLoadedUrl());
	}

	@Test
	public void refreshReloadsAndShowsProgressWhileLoading()
	{
		assertNotNull(this.html.refreshItem);
		shadowOf(this.html).clickMenuItem(R.id.refresh);
		assertEquals(1, this.web.getReloadInvocations());

		WebViewClient client = this.web.getWebViewClient();
		// Page start expands the refresh item's action view and page finish collapses it.
		client.onPageStarted(this.html.webView, INDEX, null);
		assertTrue(this.html.refreshItem.isActionViewExpanded());
		client.onPageFinished(this.html.webView, INDEX);
		assertFalse(this.html.refreshItem.isActionViewExpanded());
	}

	@Test
	public void backGoesBackInHistoryElseCloses()
	{
		this.web.setCanGoBack(true);
		this.back();
		assertEquals(1, this.web.getGoBackInvocations());
		assertFalse(this.html.isFinishing());

		// The goBack count stays at 1 below, showing that an empty history finishes the screen
		// without calling goBack.
		this.web.setCanGoBack(false);
		this.back();
		assertEquals(1, this.web.getGoBackInvocations());
		assertTrue(this.html.isFinishing());
	}

	private void back()
	{
		// A full press, down then up, as a real back key sends it.
		this.html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		this.html.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void nativeSchemesStartAppsOtherLinksLoadInWebView()
	{
		// tel: becomes ACTION_DIAL; each of the four schemes below becomes ACTION_VIEW carrying
		// the URL unchanged.
		assertTrue(this.link("tel:+15550100"));
		assertEquals(Intent.ACTION_DIAL, this.next().getAction());
		for (String url : new String[] {"mailto:a@example.com", "geo:1,2", "market://details?id=p", "vnd.youtube:abc"})
		{
			assertTrue(this.link(url));
			Intent view = this.next();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
		// Still INDEX, so none of the native links was loaded in the WebView.
		assertEquals(INDEX, this.web.getLastLoadedUrl());

		// Other links load here; about:blank reloads the last one the client loaded.
		assertTrue(this.link("http://example.com/a"));
		assertEquals("http://example.com/a", this.web.getLastLoadedUrl());
		this.html.webView.loadUrl(INDEX);
		assertTrue(this.link("about:blank"));
		assertEquals("http://example.com/a", this.web.getLastLoadedUrl());
		assertNull(this.next());
	}

	@Test
	public void unhandledSchemesFallBack()
	{
		// After this call the dialer link shows a toast and each other scheme loads in the
		// WebView, with no activity started.
		AppStart.checkActivities(false);
		assertTrue(this.link("tel:+15550100"));
		assertEquals(this.html.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
		for (String url : new String[] {"mailto:a@example.com", "geo:1,2", "market://details?id=p", "vnd.youtube:abc"})
		{
			assertTrue(this.link(url));
			assertEquals(url, this.web.getLastLoadedUrl());
		}
		assertNull(this.next());
	}

	@Test
	public void marketLinkOnAmazonOpensAmazonStore()
	{
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		assertTrue(this.link("market://details?id=p"));
		// The market link keeps its id value p but is rewritten to the amzn apps link.
		assertEquals("amzn://apps/android?p=p", this.next().getDataString());
		assertEquals(INDEX, this.web.getLastLoadedUrl());
	}

	@Test
	public void downloadsGoToViewerElseBrowser()
	{
		String url = "http://example.com/f.pdf";
		// Arguments are URL, user agent, content disposition, MIME type and length; the first
		// intent keeps the MIME type, and after checkActivities(true) the second carries only the
		// URL.
		this.web.getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 1);
		Intent view = this.next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertEquals("application/pdf", view.getType());

		AppStart.checkActivities(true);
		this.web.getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 1);
		view = this.next();
		assertEquals(url, view.getDataString());
		assertNull(view.getType());
	}

	@Test
	public void deniesLocationAndDoublesDatabaseQuota()
	{
		WebChromeClient chrome = this.web.getWebChromeClient();
		final Object[] answer = new Object[2];
		// The callback records the origin and the allow flag; false means the location request is
		// denied.
		chrome.onGeolocationPermissionsShowPrompt("http://example.com", (origin, allow, retain) -> {
			answer[0] = origin;
			answer[1] = allow;
		});
		assertEquals("http://example.com", answer[0]);
		assertEquals(false, answer[1]);

		final long[] quota = new long[1];
		// The estimated size of 5000 becomes a quota of 10000 handed to the updater, twice the
		// estimate.
		chrome.onExceededDatabaseQuota("u", "db", 0, 5000, 0, q -> quota[0] = q);
		assertEquals(10000, quota[0]);
	}
}
