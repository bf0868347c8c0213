/*
 * Tests ActivityStarter and, through Helper, when InterstitialHelperBase.showAd runs the action it
 * is given. Helper's hooks return fixed answers, so each AdState can be checked against two
 * points: the moment the ad is asked for (isAvailable) and the later onDismissed and onClosed
 * callbacks. The loop over states assumes the four AdState values are consecutive ints from
 * RUN_BEFORE_SHOW to RUN_ON_DISMISS_OR_CLOSE.
 */
package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ActivityStarter and the rules of InterstitialHelperBase.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest
{
	/** A helper with a chosen state and ad; counts runs, and the runs made before the ad was asked for. */
	static class Helper extends InterstitialHelperBase
	{
		final int state;
		final boolean available;
		int runs;
		/**
		 * Stays -1 if isAvailable is never called.
		 */
		int runsBeforeAd = -1;

		Helper(int state, boolean available) {
			this.state = state;
			this.available = available;
		}

		/**
		 * Returns showAd's result, which the tests expect to be true only when an ad is available.
		 */
		boolean show() {
			return showAd(new Runnable() {
				@Override
				public void run() { runs++; }
			});
		}

		@Override
		protected int getState() { return state; }
		@Override
		protected boolean canShow(Activity activity) { return available; }
		@Override
		protected boolean isLoading() { return false; }
		/**
		 * Snapshots the run count when the ad is asked for: 1 means the action ran first, 0 means
		 * it had not yet run.
		 */
		@Override
		protected boolean isAvailable() { runsBeforeAd = runs; return available; }
		@Override
		protected void loadAd() {}
	}

	@Test
	public void activityStarterStartsOnce()
	{
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = new Intent(main, Gallery122702.class);
		ActivityStarter.start(main, intent);
		assertSame(intent, shadowOf(main).getNextStartedActivity());
		// Null here proves start launched the intent only once.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void actionRunsOnceAtTheStatesPoint()
	{
		// No ad: every state runs the action at once, and only once
		for (int state = AdState.RUN_BEFORE_SHOW; state <= AdState.RUN_ON_DISMISS_OR_CLOSE; state++) {
			// With no ad, both callbacks fired afterwards must not run the action a second time.
			Helper h = new Helper(state, false);
			assertFalse(h.show());
			h.onDismissed();
			h.onClosed();
			assertEquals("state " + state, 1, h.runs);
		}

		// With an ad: before it, after it, on dismiss, or on dismiss or close
		Helper before = new Helper(AdState.RUN_BEFORE_SHOW, true);
		assertTrue(before.show());
		assertEquals(1, before.runsBeforeAd);
		before.onDismissed();
		assertEquals(1, before.runs);

		Helper after = new Helper(AdState.RUN_AFTER_SHOW, true);
		assertTrue(after.show());
		// 0 at the ad request then 1 after show: the action runs once the ad is shown.
		assertEquals(0, after.runsBeforeAd);
		assertEquals(1, after.runs);
		after.onDismissed();
		assertEquals(1, after.runs);

		Helper dismiss = new Helper(AdState.RUN_ON_DISMISS, true);
		dismiss.show();
		// Closing alone does not count for RUN_ON_DISMISS, and a second dismiss adds no run.
		dismiss.onClosed();
		assertEquals(0, dismiss.runs);
		dismiss.onDismissed();
		dismiss.onDismissed();
		assertEquals(1, dismiss.runs);

		Helper close = new Helper(AdState.RUN_ON_DISMISS_OR_CLOSE, true);
		close.show();
		assertEquals(0, close.runs);
		close.onClosed();
		close.onDismissed();
		assertEquals(1, close.runs);
		// Either callback alone is enough, and whichever comes first is the only one that runs the
		// action.
		Helper closeByDismiss = new Helper(AdState.RUN_ON_DISMISS_OR_CLOSE, true);
		closeByDismiss.show();
		closeByDismiss.onDismissed();
		assertEquals(1, closeByDismiss.runs);
	}
}
