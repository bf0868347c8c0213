package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Reaches a screen the way a user does: from the launcher.
 */
final class AppStart
{
	/**
	 * Starts the launcher and taps its section at index; returns the intent that the tap started.
	 */
	static Intent openSection(int index)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.sections);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Runs the main looper until the condition holds, so background image loads can finish.
	 */
	static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.nanoTime() + 5000000000L;
		while (!condition.call() && System.nanoTime() < end)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** Makes unresolvable starts throw; untyped http views get a browser if asked. */
	static void checkActivities(boolean browser)
	{
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		if (browser)
		{
			ComponentName name = new ComponentName("browser", "browser.Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme("http");
			ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
			pm.addActivityIfNotPresent(name);
			pm.addIntentFilterForActivity(name, filter);
		}
	}
}
