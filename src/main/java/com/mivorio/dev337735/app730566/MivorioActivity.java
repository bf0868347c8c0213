package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: sets the theme and the content layout, shows the Up arrow on detail
 * screens, reports the screen view, and closes a screen the user has no access to.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
	public abstract String[] getActivityClasses();

	protected abstract void setContentLayout();

	protected abstract String getActivityTitle();

	protected abstract boolean hasAccess();

	protected String getAnalyticsCategory() {
		return "Activity";
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected int getThemeStyle() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setTheme(this.getThemeStyle());
		super.onCreate(savedInstanceState);
		this.setContentLayout();

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null && this.isDetailActivity())
			actionBar.setDisplayHomeAsUpEnabled(true);

		Analytics.trackEvent(this.getAnalyticsCategory(), this.getActivityTitle());

		if (!this.hasAccess())
			this.finish();
	}

	protected void setActivityTitle(int titleId)
	{
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(titleId);
	}

	/**
	 * "none" needs no purchase. Any other key names a purchase that this app cannot make, so it is
	 * refused.
	 */
	public static class AccessChecker
	{
		public boolean isAllowed(Activity activity, String key) {
			return "none".equals(key);
		}
	}
}
