package com.mivorio.dev337735.app730566;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Device and store checks, and the links and intents that depend on them.
 */
public final class FeatureChecker
{
	private static final String MARKET_PREFIX = "market://";
	private static final String DETAILS_PREFIX = "details?id=";

	public static boolean isAmazonDevice() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isSamsungDevice() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * True where the device has no wallpaper or does not let apps set one.
	 */
	public static boolean isWallpaperDisabled()
	{
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
	}

	/**
	 * "details?id=P" gives "android?p=P"; a sub link that can't be mapped gives "".
	 */
	public static String toAmazonAppId(String subLink) {
		return subLink.startsWith(DETAILS_PREFIX) ? "android?p=" + subLink.substring(DETAILS_PREFIX.length()) : "";
	}

	/**
	 * "details?id=P" gives "samsungapps://ProductDetail/P"; a sub link that can't be mapped gives "".
	 */
	public static String getSamsungAppsLink(Context context, String subLink) {
		return subLink.startsWith(DETAILS_PREFIX) ? "samsungapps://ProductDetail/" + subLink.substring(DETAILS_PREFIX.length()) : "";
	}

	/**
	 * Views the url; where no activity takes it, the fallback opens in the browser.
	 */
	public static void openUrlWithFallback(Context context, String url, String fallbackUrl)
	{
		try {
			openInBrowser(context, url);
		}
		catch (ActivityNotFoundException ex) {
			openInBrowser(context, fallbackUrl);
		}
	}

	/**
	 * Views the url. ActivityNotFoundException reaches the caller.
	 */
	public static void openInBrowser(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Market links are this class's only on Amazon and Samsung devices, whose own stores open them.
	 */
	public static boolean canHandleUrl(String url) {
		return url.startsWith(MARKET_PREFIX) && (isAmazonDevice() || isSamsungDevice());
	}

	/**
	 * Opens a market link in the device's store, mapped as Market208466 maps its sub link. Returns
	 * whether it started something.
	 */
	public static boolean handleUrl(Activity activity, String url)
	{
		String subLink = url.substring(MARKET_PREFIX.length());
		String link = "";
		String fallbackUrl = "";

		if (isAmazonDevice())
		{
			String asin = toAmazonAppId(subLink);
			if (asin.length() > 0)
			{
				link = "amzn://apps/" + asin;
				fallbackUrl = "http://www.amazon.com/gp/mas/dl/" + asin;
			}
		}
		else if (isSamsungDevice())
			link = fallbackUrl = getSamsungAppsLink(activity, subLink);

		if (link.length() == 0)
			return false;

		openUrlWithFallback(activity, link, fallbackUrl);
		return true;
	}

	/**
	 * A chooser that shares the app's name and its store link as text.
	 */
	public static Intent getShareIntent(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " https://play.google.com/store/apps/"
				+ activity.getString(R.string.Market208466_sublink));
		return Intent.createChooser(intent, activity.getString(R.string.share_using));
	}
}
