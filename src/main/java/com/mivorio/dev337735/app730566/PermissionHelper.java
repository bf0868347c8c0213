package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds which apps can take a photo to set as wallpaper.
 */
public final class PermissionHelper
{
	private static PackageManager packageManager() {
		return MivorioApplication.getInstance().getPackageManager();
	}

	/**
	 * Whether an activity takes ACTION_ATTACH_DATA for images.
	 */
	public static boolean isSetAsSupported()
	{
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setType("image/*");
		return !packageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Whether the system wallpaper picker is there.
	 */
	public static boolean hasFallback() {
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
	}

	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
