/*
 * Decodes one asset image on a pool thread, bounds first and pixels second, then on the main
 * thread caches it and shows it. ImageCache.getDrawable starts it on a miss; the view's tag, set
 * by the caller to the asset path, tells whether the view still wants this image.
 */
package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread, downsampled to fit TextureLimits when those are
 * known, caches it, and shows it on the view if the view still waits for it.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
	private final ImageView imageView;
	private final String assetPath;
	private final Context context;

	public ImageLoadTask(ImageView imageView, String assetPath)
	{
		this.imageView = imageView;
		this.assetPath = assetPath;
		this.context = imageView.getContext().getApplicationContext();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds-only pass: fills outWidth and outHeight and allocates no pixels.
			this.decode(options);

			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample size until each side fits; a limit of 0 is skipped. E.g. 4000 px
			// wide with maxWidth 2048: 4000 > 2048 gives 2, then 2000 fits, so 2.
			while ((TextureLimits.maxWidth > 0 && options.outWidth / options.inSampleSize > TextureLimits.maxWidth)
					|| (TextureLimits.maxHeight > 0 && options.outHeight / options.inSampleSize > TextureLimits.maxHeight))
				options.inSampleSize *= 2;

			Bitmap bitmap = this.decode(options);
			return bitmap != null ? new BitmapDrawable(this.context.getResources(), bitmap) : null;
		}
		catch (IOException ex)
		{
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException
	{
		// A new stream for each pass, as the bounds pass has already read the first one.
		InputStream stream = this.context.getAssets().open(this.assetPath);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		}
		finally {
			stream.close();
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable)
	{
		if (drawable == null)
			return;

		ImageCache.getInstance(this.context).put(this.assetPath, drawable);

		if (this.assetPath.equals(this.imageView.getTag()))
		{
			this.imageView.setImageDrawable(drawable);
			// Clearing the tag marks the view as served.
			this.imageView.setTag(null);
		}
	}
}
