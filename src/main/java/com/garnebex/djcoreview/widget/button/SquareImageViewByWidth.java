/*
 * ImageView that passes its width spec as both measure specs, so width and height get the same
 * constraint.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewByWidth extends ImageView {

	public SquareImageViewByWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int vS = MeasureSpec.getSize(widthMeasureSpec);

		// With an exact 200 px width spec, ImageView measures against 200 px in both directions.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
