/*
 * Image view with radio-style behaviour: a click checks it but never unchecks it, and each real
 * change of state is reported to two listeners.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.util.AttributeSet;

public class DJCheckedImageRadioButton2 extends CheckedImageView implements
		CheckableWidget {
	public DJCheckedImageRadioButton2(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void setChecked(boolean checked) {
		// The change guard keeps the listeners quiet for repeated values; super.setChecked stores
		// the flag and refreshes the drawable state before the listeners run.
		if (mChecked != checked) {
			super.setChecked(checked);

			if (mCheckChangeListener != null) {
				mCheckChangeListener.onCheckedChanged(this, mChecked);
			}

			if (mOnCheckedChangeWidgetListener != null) {
				mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
			}
		}
	}

	public void setOnCheckChangeListener(
			CheckedChangeListener checkChangeListener) {
		this.mCheckChangeListener = checkChangeListener;
	}

	protected CheckedChangeListener  mCheckChangeListener;

	@Override
	public void setOnCheckedChangeWidgetListener(CheckedChangeListener listener) {
		mOnCheckedChangeWidgetListener = listener;
	}

	protected CheckedChangeListener mOnCheckedChangeWidgetListener;

	@Override
	public void toggle() {
		// Once checked, a click leaves it checked; only setChecked(false) clears it.
		if (!isChecked()) {
			super.toggle();
		}
	}


}
