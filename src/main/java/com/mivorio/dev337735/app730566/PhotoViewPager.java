package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

/**
 * View pager for images
 */
public class PhotoViewPager extends ViewPager
{
	/**
	 * Weak, so the cached view does not keep a destroyed page alive.
	 */
	WeakReference<PhotoView> cachedImageView = null;

	public PhotoViewPager(Context context) {
		super(context);
	}
	
	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Gets the current page's PhotoView through the adapter, whose items must be
	 * PhotoViewerFragment. Returns null when the fragment has no view yet. A cached view that has
	 * been collected is looked up again.
	 */
	public PhotoView getCurrentImageView()
	{
		if (this.cachedImageView == null || this.cachedImageView.get() == null)
		{
			PhotoViewerFragment viewFragment = (PhotoViewerFragment)this.getAdapter().instantiateItem(this, this.getCurrentItem());
			PhotoView imageView = viewFragment.photoView;

			// Nothing is cached while the view is null, so a later call tries again.
			if (imageView != null)
				this.cachedImageView = new WeakReference<PhotoView>(imageView);
		}
	
		return (this.cachedImageView != null) ? this.cachedImageView.get() : null;
	}
	
	/**
	 * An IllegalArgumentException from the pager's intercept logic is treated as not intercepting.
	 * The touch then goes to the child instead of crashing.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
	    boolean handled = false;
	    
	    try {
	    	handled = super.onInterceptTouchEvent(ev);
	    }
	    catch (IllegalArgumentException ex) {
	    	handled = false;
	    }
	    
	    return handled;
	}
}
