/*
 * Draws once to record the hardware canvas's maximum bitmap width and height into TextureLimits,
 * then removes itself from its parent. The parent must be a ViewGroup, or the cast fails. No size
 * is recorded below ICE_CREAM_SANDWICH or without hardware acceleration, yet the view still
 * removes itself.
 */
package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MaxTextureSizeView extends View
{	
	public MaxTextureSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.setWillNotDraw(false);
	}
	
	public MaxTextureSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setWillNotDraw(false);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated())
		{
			// Record the largest bitmap size the hardware canvas supports
			TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}
		
		ViewGroup parentView = ((ViewGroup)this.getParent());
		parentView.removeView(this);
		this.setWillNotDraw(true);
	}
}
