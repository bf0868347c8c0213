// Stand-in for the ad network's interstitial: its ad is never available, so showAd runs the
// caller's action at once.
package com.mivorio.dev337735.app730566;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase
{
	@Override
	protected int getState() {
		return AdState.RUN_AFTER_SHOW;
	}

	@Override
	protected boolean canShow(Activity activity) {
		return false;
	}

	@Override
	protected boolean isLoading() {
		return false;
	}

	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	protected void loadAd() {
	}
}
