package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity as the action of an interstitial ad, so the ad (when there is one) comes
 * first.
 */
public final class ActivityStarter
{
	public static void start(final Activity activity, final Intent intent)
	{
		new InterstitialHelper().showAd(new Runnable()
		{
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
