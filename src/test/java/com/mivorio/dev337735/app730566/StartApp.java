/*
 * Starts the app the way its launcher would and reports what it shows. It asks the package manager
 * for the launch intent, loads the activity class named in that intent, builds it through setup
 * and visible, and drains the main looper so posted work runs before anything is read. It prints
 * the title and every item of the sections list, then draws the window's decor view into a bitmap
 * and writes it as a PNG; native graphics mode makes that drawing produce real pixels.
 */
package com.mivorio.dev337735.app730566;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the launcher that the manifest names, prints the sections it
 * lists and writes a screenshot of its window to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window so the decor view is laid out with a real size;
		// createBitmap throws on a width or height of zero.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		shadowOf(activity.getMainLooper()).idle();

		System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.sections);
		// Each item is printed through its toString.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + list.getAdapter().getItem(i));

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; FileOutputStream throws if
		// target does not exist.
		File out = new File("target/dashboard.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument has no effect; try-with-resources closes
			// the stream even if compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
