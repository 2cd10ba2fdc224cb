/*
 * ImageView that passes its height spec as both measure specs, so width and height get the same
 * constraint.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewByHeight extends ImageView {

	public SquareImageViewByHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int vS = MeasureSpec.getSize(heightMeasureSpec);

		// With an exact 120 px height spec, ImageView measures against 120 px in both directions.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

}
