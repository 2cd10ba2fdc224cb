/*
 * Image button that a click can check but never uncheck; clearing it takes an explicit
 * setChecked(false).
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.util.AttributeSet;

public class DJCheckedImageRadioButton extends DJCheckImageView {

	public DJCheckedImageRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void toggle() {
		if (!isChecked()) {
			super.toggle();
		}
	}
}
