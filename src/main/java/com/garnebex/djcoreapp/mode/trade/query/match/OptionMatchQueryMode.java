/*
 * Options match query mode that adds only constructors. Its clearSymbolFilter is the empty base
 * hook, so this class assigns no account type itself.
 */
package com.garnebex.djcoreapp.mode.trade.query.match;

import android.content.Context;
import android.util.AttributeSet;

public class OptionMatchQueryMode extends MatchQueryModeBase {
    public OptionMatchQueryMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionMatchQueryMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
