/*
 * Checkable text view: a checked flag that shows up as state_checked in the drawable state, plus
 * an optional colour state list from XML, so the text colour can follow the checked state.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

// 繼承自ShadowTextView, 所以有ShadowTextView的功能
public class CheckedTextView extends ShadowTextView implements Checkable {
	private boolean mChecked = false;
	private final static int[] CheckedStateSet = { android.R.attr.state_checked };


	public CheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				Styleable.CheckedUIFontTextView, 0, 0);


		// The list is read before recycle; when the textKeyColor attribute is absent it is null,
		// and the inherited text colour stays.
		ColorStateList csl = arr
				.getColorStateList(Styleable.CheckedUIFontTextView_textKeyColor);
		arr.recycle();
		if (csl != null) {
			setTextColor(csl);
		}
	}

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
		// Flips the flag first, so the click listeners called by super.performClick see the
		// updated state.
		toggle();

		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// The extra slot is where state_checked is merged; without it there would be no free entry
		// for it.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}
		return drawableState;
	}
}
