/*
 * The launcher dashboard: reads section class names from activity_000_classes, looks up each one's
 * title string, lists the titles, and on a tap builds an explicit intent for that class and hands
 * it to ActivityStarter, so an interstitial can come before the section opens.
 */
package com.mivorio.dev337735.app730566;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's sections by title and opens the one tapped.
 */
public class MainActivity extends DashboardActivity
{
	/**
	 * Shared by every instance; it holds no state.
	 */
	private static MivorioActivity.AccessChecker accessChecker = new MivorioActivity.AccessChecker();

	@Override
	public final String[] getActivityClasses() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.app_name);
	}

	@Override
	protected final String getAnalyticsCategory() {
		return "Dashboard";
	}

	@Override
	protected final boolean hasAccess() {
		// "none" is the one key AccessChecker allows, so the launcher is never finished for lack
		// of access.
		return accessChecker.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.dashboard_main);
	}

	@Override
	protected final boolean shouldHideActionBar() {
		return false;
	}

	@Override
	protected final boolean showContentAd() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setActivityTitle(R.string.app_name);

		// Kept final for the click listener; a list position indexes it directly because the
		// titles are built in the same order.
		final String[] classes = this.getActivityClasses();
		String[] titles = new String[classes.length];
		// Each entry's title is the string named "<entry>_activity_title".
		for (int i = 0; i < classes.length; i++)
			titles[i] = this.getString(this.getResources().getIdentifier(classes[i] + "_activity_title", "string", this.getPackageName()));

		ListView list = (ListView) this.findViewById(R.id.sections);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				// The class name joins the package name and the entry, so entry "Gallery122701"
				// becomes "<package>.Gallery122701".
				intent.setClassName(MainActivity.this, MainActivity.this.getPackageName() + "." + classes[position]);
				ActivityStarter.start(MainActivity.this, intent);
			}
		});
	}
}
