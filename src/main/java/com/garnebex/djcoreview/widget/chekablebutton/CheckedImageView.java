/*
 * ImageView that keeps its own checked flag and exposes it as state_checked, so a selector
 * drawable can switch images; each click flips the flag.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable {
	private final String TAG = getClass().getSimpleName();

	public CheckedImageView(Context context) {
		super(context);
	}

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected boolean mChecked = false;
	private final static int[] CheckedStateSet = {android.R.attr.state_checked};


	public boolean isChecked() {
		return mChecked;
	}
	public void setChecked(boolean checked) {
		mChecked = checked;
		refreshDrawableState();
	}
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		toggle();

		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot, which is where mergeDrawableStates writes state_checked when
		// the view is checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}
		return drawableState;
	}

}
