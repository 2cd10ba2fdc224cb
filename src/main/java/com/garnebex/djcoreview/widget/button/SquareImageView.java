/*
 * ImageView measured as a square whose side is the smaller of the width spec size minus 20 and the
 * height spec size minus 20. super.onMeasure is never called, so the drawable's own size plays no
 * part.
 */
package com.garnebex.djcoreview.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int hM = MeasureSpec.getMode(widthMeasureSpec);
		int hS = MeasureSpec.getSize(widthMeasureSpec);

		int vM = MeasureSpec.getMode(heightMeasureSpec);
		int vS = MeasureSpec.getSize(heightMeasureSpec);

		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		// A bounded height spec gives the spec size minus 20 pixels; an unspecified height spec
		// places no limit, so the width decides the side.
		if (vM == MeasureSpec.AT_MOST || vM == MeasureSpec.EXACTLY) {
			h = vS - 20;
		} else {
			h = Integer.MAX_VALUE;
		}

		// All three width modes set w to the width spec size minus 20.
		if (hM == MeasureSpec.AT_MOST) {
			w = hS - 20;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.EXACTLY);
		} else if (hM == MeasureSpec.EXACTLY) {
			w = hS - 20;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.EXACTLY);
		} else if (hM == MeasureSpec.UNSPECIFIED) {
			w = hS - 20;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.EXACTLY);
		}

		// Example: width EXACTLY 300 and height AT_MOST 200 give w 280 and h 180, so the view is
		// 180 by 180; with an unspecified height the side is 280.
		int sq = Math.min(w, h);
		setMeasuredDimension(sq, sq);
	}

}
