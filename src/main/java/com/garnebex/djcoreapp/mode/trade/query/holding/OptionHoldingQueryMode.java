/*
 * Options holding screen that adds nothing to HoldingQueryModeBase. It has no clearSymbolFilter
 * override, so it never assigns mAccountType itself.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding;

import android.content.Context;
import android.util.AttributeSet;

public class OptionHoldingQueryMode extends HoldingQueryModeBase {

    public OptionHoldingQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionHoldingQueryMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
