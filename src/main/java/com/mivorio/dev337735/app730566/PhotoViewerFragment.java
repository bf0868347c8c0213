/*
 * A pager page keeping asset path, title, caption and caption visibility in its arguments, so they
 * survive recreation. onCreateView fills the texts and panel, then shows the image from ImageCache
 * or leaves an ImageLoadTask to fill it later; setCaptionVisible keeps the arguments in step with
 * the panel.
 */
package com.mivorio.dev337735.app730566;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * One page of a photo pager: the photo, and a caption panel with its title and caption.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	public PhotoView photoView;
	private View captionPanel;
	/**
	 * Passed by newInstance but not kept in the arguments, so a page the system recreates has null
	 * here and onCreateView falls back to the singleton.
	 */
	private ImageCache imageCache;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache imageCache)
	{
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = this.getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_page, container, false);

		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
		this.captionPanel = view.findViewById(R.id.caption_panel);
		this.captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

		this.photoView = (PhotoView) view.findViewById(R.id.photo);
		String assetPath = args.getString(ASSET_PATH);
		if (this.imageCache == null)
			this.imageCache = ImageCache.getInstance(this.getActivity());
		// Set before the lookup, so a load task started on a cache miss can tell that the view
		// still wants this path.
		this.photoView.setTag(assetPath);
		BitmapDrawable image = this.imageCache.getDrawable(assetPath, new ImageLoadTask(this.photoView, assetPath));
		if (image != null)
		{
			this.photoView.setImageDrawable(image);
			// A cache hit is already shown; clearing the tag marks the view as served.
			this.photoView.setTag(null);
		}
		// A long press opens the activity's Set as wallpaper / Share menu.
		this.registerForContextMenu(this.photoView);

		return view;
	}

	/**
	 * Shows or hides the caption panel, fading when animate. A page without a view yet keeps the
	 * state for when it gets one.
	 */
	public void setCaptionVisible(boolean visible, boolean animate)
	{
		// Stored first, so a page whose view is built later, or rebuilt, starts in this state.
		this.getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		// Null until onCreateView has run.
		if (this.captionPanel == null)
			return;

		if (animate)
		{
			AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			// Fades over 300 ms; the visibility below changes at once, the animation only drawing
			// the change.
			fade.setDuration(300);
			this.captionPanel.startAnimation(fade);
		}
		this.captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
