/*
 * Indicator that draws through the LineIndicator base but adds no visible title or overlay: every
 * title index returns a single space, kept in a static field set on first construction.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.basic;

import android.graphics.Canvas;

import app.chart.ChartSettings;

import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.LineIndicator;

/**
 * 空白指標
 */
public class BlankIndicator extends LineIndicator {
    private static String LookupFormatString;

    public BlankIndicator(ChartSettings settings, boolean tatWithTick) {
        super(settings, tatWithTick);

        initStrings();
    }

    private static void initStrings() {
        if (null == LookupFormatString)
            LookupFormatString = " ";
    }

    @Override
    public String getTitle(int i) {  // index 未使用，一律回傳空白標題
        return LookupFormatString;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
    }

    /**
     * Left empty so nothing is painted over the chart for this indicator.
     */
    @Override
    public void drawOverlay(Canvas canvas) {

    }
}
