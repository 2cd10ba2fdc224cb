/*
 * Indicator without series labels; release runs the superclass handling and only afterwards
 * normalizes the grid prices it leaves behind.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

public class RawIndicator extends PriceGridDrawer {

    public RawIndicator(ChartSettings chartSettings) {
        super(chartSettings);
    }

    @Override
    public String formatLabel(int index) {
        return EmptyString;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        normalizeGridPrices();
    }
}
