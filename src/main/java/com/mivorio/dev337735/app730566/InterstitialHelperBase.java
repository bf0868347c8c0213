/*
 * Runs a caller's action around an interstitial ad at the point getState selects: before showing,
 * after showing, on dismissal, or on dismissal or close. Whichever path runs it,
 * AdBanner.onInterstitialFinished is notified. Subclasses supply state, availability and loading.
 * Static fields also hold audio playback state that AudioServiceReceiver updates.
 */
package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	boolean active = true;
	private Runnable pendingAction;
	
	protected abstract int getState();
	protected abstract boolean canShow(Activity activity);
	
	/**
	 * Clears the action after running it, so a later callback never repeats it.
	 */
	private void runPendingAction() {
		if (this.pendingAction != null) {
			this.pendingAction.run();
			this.pendingAction = null;
		}
	}
	
	/**
	 * Returns isAvailable's answer; when it is false the action runs right away so the caller is
	 * never left waiting.
	 */
	public final boolean showAd(Runnable action)
	{
		this.pendingAction = action;
		
		// Run the pending action before the ad when the state asks for it
		if (this.getState() == AdState.RUN_BEFORE_SHOW) {
			this.runPendingAction();
			AdBanner.onInterstitialFinished();
		}
		
		boolean shown = this.isAvailable();
		
		if (!shown || this.getState() == AdState.RUN_AFTER_SHOW) {
			this.runPendingAction();
			AdBanner.onInterstitialFinished();
		}
		
		return shown;
	}
	protected abstract boolean isLoading();
	protected abstract boolean isAvailable();
	protected abstract void loadAd();
	
	protected void onShown() {}
	/**
	 * Dismissal runs the action for either dismiss state; onClosed runs it only for
	 * RUN_ON_DISMISS_OR_CLOSE.
	 */
	protected final void onDismissed() {
		if (getState() == AdState.RUN_ON_DISMISS || getState() == AdState.RUN_ON_DISMISS_OR_CLOSE)
			this.runPendingAction();
		
		AdBanner.onInterstitialFinished();
	}
	protected final void onClosed() {
		if (getState() == AdState.RUN_ON_DISMISS_OR_CLOSE)
			this.runPendingAction();
		
		AdBanner.onInterstitialFinished();
	}
	
	static AudioServiceReceiver audioReceiver;
	static AudioItem currentItem;
	static boolean ready;
	
	static Context appContext;
	
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && "".equals(intent.getAction()))
			{				
				String state = intent.getStringExtra("");
				
				switch (PlaybackEvents.PlaybackState.valueOf(state))
				{
					case Paused:
						// Keep the paused audio item if one is awaited
						if (ready)
						{
							currentItem = intent.getParcelableExtra("");
							ready = false;
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
