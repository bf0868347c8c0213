package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's custom views, its Glide module and its audio receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void reset()
	{
		TextureLimits.maxWidth = 0;
		TextureLimits.maxHeight = 0;
		InterstitialHelperBase.ready = false;
		InterstitialHelperBase.currentItem = null;
	}

	/**
	 * A nested-scrolling parent that takes every vertical scroll and records what it is offered.
	 * With a shift, it also moves the view by that much and consumes the whole pre-scroll.
	 */
	static final class RecordingParent extends FrameLayout
	{
		final List<String> offers = new ArrayList<>();
		int shift;

		RecordingParent(Context context) {
			super(context);
		}

		@Override
		public boolean onStartNestedScroll(View child, View target, int axes) {
			return true;
		}

		@Override
		public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
			this.offers.add("pre " + dy);
			if (this.shift != 0) {
				target.offsetTopAndBottom(this.shift);
				consumed[1] = dy;
			}
		}

		@Override
		public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
			this.offers.add("scroll " + dyConsumed + " " + dyUnconsumed);
		}
	}

	private static MotionEvent touch(int action, int pointerId, float y)
	{
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.id = pointerId;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = 50;
		c.y = y;
		return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void webViewOffersVerticalDragToParent()
	{
		RecordingParent parent = new RecordingParent(this.context);
		LayoutInflater.from(this.context).inflate(R.layout.webview_main, parent, true);
		NestedScrollWebView web = (NestedScrollWebView) parent.findViewById(R.id.webView1);

		// Scrolled 10 down, a 30 px drag towards the top: 10 is the view's own, 20 is left over.
		web.setScrollY(10);
		web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
		web.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 130));
		web.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 130));
		assertEquals("[pre -30, scroll -10 -20]", parent.offers.toString());

		parent.offers.clear();
		web.setNestedScrollingEnabled(false);
		web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
		web.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 130));
		web.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 130));
		assertTrue(parent.offers.isEmpty());

		// In a window, the parent moves the view 30 px down: the web view gets shifted copies,
		// and the caller's events stay as they came.
		web.setNestedScrollingEnabled(true);
		Robolectric.setupActivity(Activity.class).setContentView(parent);
		parent.shift = 30;
		web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
		web.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 130));
		MotionEvent next = touch(MotionEvent.ACTION_MOVE, 0, 140);
		web.onTouchEvent(next);
		assertEquals(140, next.getY(), 0);
	}

	/**
	 * MotionEvent that fails on a bad pointer index with IllegalArgumentException, as the
	 * platform's native code does (Robolectric's shadow throws IllegalStateException).
	 */
	@Implements(MotionEvent.class)
	public static class PlatformMotionEvent extends ShadowMotionEvent
	{
		@Implementation
		protected static float nativeGetAxisValue(long ptr, int axis, int index, int historyPos)
		{
			try {
				return ShadowMotionEvent.nativeGetAxisValue(ptr, axis, index, historyPos);
			}
			catch (IllegalStateException ex) {
				throw new IllegalArgumentException(ex.getMessage());
			}
		}
	}

	@Test
	@Config(shadows = PlatformMotionEvent.class)
	public void pagerIgnoresBrokenPointerTouch()
	{
		View photo = LayoutInflater.from(this.context).inflate(R.layout.photo_main, null);
		PhotoViewPager pager = (PhotoViewPager) photo.findViewById(R.id.pager);
		assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100)));
		// A move without the pointer that went down: ViewPager's own intercept throws here.
		assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 7, 130)));
	}

	@Test
	public void textureProbesRecordLimitsAndProbeViewLeaves()
	{
		FrameLayout parent = new FrameLayout(this.context);
		LayoutInflater.from(this.context).inflate(R.layout.photo_main, parent, true);
		ViewGroup root = (ViewGroup) parent.getChildAt(0);
		View probe = root.getChildAt(root.getChildCount() - 1);
		assertTrue(probe instanceof MaxTextureSizeView);
		parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 100, 100);
		parent.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertNull(probe.getParent());
		assertEquals(0, TextureLimits.maxWidth);

		// On a hardware canvas each probe copies its limits.
		Canvas hardware = new Canvas() {
			@Override public boolean isHardwareAccelerated() { return true; }
			@Override public int getMaximumBitmapWidth() { return 4096; }
			@Override public int getMaximumBitmapHeight() { return 2048; }
		};
		ViewGroup again = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.photo_main, parent, false);
		((MaxTextureSizeView) again.getChildAt(again.getChildCount() - 1)).onDraw(hardware);
		assertEquals(4096, TextureLimits.maxWidth);
		assertEquals(2048, TextureLimits.maxHeight);

		TextureLimits.maxWidth = TextureLimits.maxHeight = 0;
		MaxTextureSizeLinearLayout index = (MaxTextureSizeLinearLayout) LayoutInflater.from(this.context).inflate(R.layout.photo_index_main, null);
		index.onDraw(hardware);
		assertEquals(4096, TextureLimits.maxWidth);
		assertEquals(2048, TextureLimits.maxHeight);
	}

	@Test
	public void glideUsesTheManifestsModule()
	{
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
		Glide glide = Glide.get(this.context);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.callInstanceMethod(glide, "getDecodeFormat"));
	}

	@Test
	public void audioReceiverKeepsPausedItemWhileReady()
	{
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		InterstitialHelperBase.ready = true;
		receiver.onReceive(this.context, new AudioIntent("Playing"));
		assertTrue(InterstitialHelperBase.ready);
		assertNull(InterstitialHelperBase.currentItem);

		AudioIntent paused = new AudioIntent("Paused");
		receiver.onReceive(this.context, paused);
		assertFalse(InterstitialHelperBase.ready);
		assertSame(paused.item, InterstitialHelperBase.currentItem);
	}

	/**
	 * The receiver reads its state and its item under the same (empty) extra name, which one
	 * Bundle can't hold both of; this intent gives the item as that name's parcelable.
	 */
	static class AudioIntent extends Intent
	{
		final AudioItem item = new AudioItem();

		AudioIntent(String state) {
			super("");
			this.putExtra("", state);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends Parcelable> T getParcelableExtra(String name) {
			return (T) this.item;
		}
	}
}
