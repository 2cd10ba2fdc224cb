/*
 * Shows no series labels; on release the superclass handling runs first, then normalizeGridPrices
 * adjusts the resulting grid prices.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

public class SimpleIndicator extends PriceGridDrawer {

    public SimpleIndicator(ChartSettings chartSettings) {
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
