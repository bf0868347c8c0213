package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its methods, and the
 * SDK 35 jar lacks it; without it on the test class path, WallpaperManager can't be loaded.
 */
public final class WallpaperDescription
{
}
