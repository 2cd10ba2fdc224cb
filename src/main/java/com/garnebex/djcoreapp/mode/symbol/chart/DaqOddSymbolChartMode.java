/*
 * Odd-symbol chart mode that keeps DJOddSymbolChartMode's behavior but overrides the floating
 * lookup window hook to create nothing.
 */
package com.garnebex.djcoreapp.mode.symbol.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.dalnoro.DJOddSymbolChartMode;

public class DaqOddSymbolChartMode extends DJOddSymbolChartMode {
    public DaqOddSymbolChartMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqOddSymbolChartMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void createFloatingLookupWindow() {
        return;
    }
}
