package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's one memory cache of decoded asset images, keyed by asset path.
 */
public final class ImageCache
{
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache()
	{
		// An eighth of the heap, counted in kilobytes.
		this.cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
		{
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context)
	{
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	/**
	 * Returns the cached image, or starts the task that loads it and returns null.
	 */
	public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task)
	{
		BitmapDrawable drawable = this.cache.get(assetPath);
		if (drawable == null)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return drawable;
	}

	void put(String assetPath, BitmapDrawable drawable) {
		this.cache.put(assetPath, drawable);
	}
}
