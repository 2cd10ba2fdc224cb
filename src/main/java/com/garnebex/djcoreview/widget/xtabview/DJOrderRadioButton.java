/*
 * Radio-style variant of the checkable order button.
 */
package com.garnebex.djcoreview.widget.xtabview;

import android.content.Context;
import android.util.AttributeSet;

public class DJOrderRadioButton extends DJCheckedOrderButton {
    public DJOrderRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        // Toggling only checks the button, so a checked button can be unchecked only through
        // setChecked(false).
        if (!isChecked()) {
            super.toggle();
        }
    }
}
