/*
 * Concrete keyboard that adds nothing to TradeFivePriceKeyboardV3; both constructors pass their
 * arguments straight to the parent.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.content.Context;
import android.util.AttributeSet;

public class TradeFivePriceKeyboardMaster extends TradeFivePriceKeyboardV3 {
    public TradeFivePriceKeyboardMaster(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeFivePriceKeyboardMaster(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
