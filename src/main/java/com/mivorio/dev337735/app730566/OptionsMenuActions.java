/*
 * Handles only rate_app, by running Market208466's intent; any other item returns false for the
 * caller to handle.
 */
package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Answers the items of dashboard_options_menu.
 */
public final class OptionsMenuActions
{
	public static boolean handleItem(Activity activity, MenuItem item)
	{
		if (item.getItemId() == R.id.rate_app)
		{
			new Market208466().runIntent(activity);
			return true;
		}
		return false;
	}
}
