// Stand-in for the ad network's banner: no ad is served, so the container that would hold one is
// hidden.
package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public final class AdBanner
{
	private static final String TAG = "AdBanner";

	public static void load(Activity activity, LinearLayout container, AdConfig.AdPosition position)
	{
		Log.i(TAG, "no " + position + " ad for " + activity.getClass().getSimpleName());
		if (container != null)
			container.setVisibility(View.GONE);
	}

	public static void onActivityCreated() {
		Log.i(TAG, "activity created");
	}

	public static void onInterstitialFinished() {
		Log.i(TAG, "interstitial finished");
	}
}
