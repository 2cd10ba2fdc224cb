/*
 * A GridView that, by default, measures its height against the fixed 0xFFFF bound rather than the
 * parent's height spec, so it can grow to the height of its content; setWrapContentHeight switches
 * back to normal measuring.
 */
package com.garnebex.djcoreview.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapContentHeightGridView extends GridView{

	protected boolean mWrapContentHeight = true;

	public WrapContentHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WrapContentHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWrapContentHeight(boolean enable) {
		if (mWrapContentHeight == enable) {
			return;
		}
		
		mWrapContentHeight = enable;
		// Layout is requested only when the flag actually changes.
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWrapContentHeight) {
			// An AT_MOST spec lets GridView choose its own height up to the bound, ignoring the
			// parent's limit.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0xFFFF, MeasureSpec.AT_MOST));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
