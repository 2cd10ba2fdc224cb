/*
 * Checkable text view whose click only ever checks it; once it is checked, toggle keeps it checked
 * and just refreshes its drawable state.
 */
package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.util.AttributeSet;

public class CheckedUIFontTextViewMultiState extends CheckedUIFontTextView {
    public CheckedUIFontTextViewMultiState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        if(!isChecked())
            super.toggle();
        else
            setChecked(mChecked);
    }
}
