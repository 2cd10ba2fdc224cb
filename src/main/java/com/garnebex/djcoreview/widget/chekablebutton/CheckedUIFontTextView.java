/*
 * Auto-fitting text view with a checked flag: setChecked stores the flag and refreshes the
 * drawable state, onCreateDrawableState adds state_checked, and a textKeyColor list from XML lets
 * the text colour track that state.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.garnebex.djcoreview.view.ResourceIds.Styleable;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

public class CheckedUIFontTextView extends AutoFitTextView implements Checkable {

	public CheckedUIFontTextView(Context context) {
		// Passes null attributes, so no textKeyColor is found and the text colour is left as the
		// parent sets it.
		this(context, null);
	}

	public CheckedUIFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				Styleable.CheckedUIFontTextView, 0, 0);


		ColorStateList csl = arr
				.getColorStateList(Styleable.CheckedUIFontTextView_textKeyColor);
		arr.recycle();
		if (csl != null) {
			setTextColor(csl);
		}
	}

	protected boolean mChecked = false;
	private static final int[] CheckedStateSet = { android.R.attr.state_checked };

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
		// change states and notify outside
		toggle();

		return super.performClick();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// The slot reserved here is where mergeDrawableStates puts state_checked; without it the
		// merge would find no free entry.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}
		return drawableState;
	}
}
