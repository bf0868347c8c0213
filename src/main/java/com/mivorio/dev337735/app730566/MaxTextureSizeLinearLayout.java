/*
 * Captures the hardware canvas's maximum bitmap width and height into TextureLimits on its first
 * draw, then sets willNotDraw so onDraw is skipped from then on. The constructors clear that flag
 * because a ViewGroup otherwise skips onDraw, and the values are recorded only on
 * ICE_CREAM_SANDWICH or later with hardware acceleration.
 */
package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}
	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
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
		
		this.setWillNotDraw(true);
	}
}
