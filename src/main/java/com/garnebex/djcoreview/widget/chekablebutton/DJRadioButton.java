package com.garnebex.djcoreview.widget.chekablebutton;

import android.content.Context;
import android.util.AttributeSet;

public class DJRadioButton extends DJCheckBox {
    public DJRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A checked radio stays checked on click; only the group or setChecked can clear it.
     */
    @Override
    public void toggle() {
        // we override to prevent toggle when the radio is already
        // checked (as opposed to check boxes widgets)
        if (!isChecked()) {
            super.toggle();
        }
    }
}
