/*
 * Draws an indicator with no series labels; on release it runs the superclass handling first and
 * then normalizes the grid prices.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

public class PlainIndicator extends PriceGridDrawer {

    public PlainIndicator(ChartSettings chartSettings) {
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
