/*
 * A RecyclerView decoration that insets every cell by one density-independent pixel on all four
 * sides.
 */
package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives every cell of a grid the same small spacing on each side.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
	private final int spacing;

	public GridSpacingDecoration(Context context) {
		// 1 dp in pixels for this display, truncated by the cast: at xxhdpi (density 3) it is 3
		// px.
		this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Equal insets on every side put 2 spacings between neighbouring cells and 1 at the grid's
		// edges.
		outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
	}
}
