/*
 * Placeholder panel with a blank label that runs the base release first and then normalizes its
 * grid prices.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

/**
 * Placeholder Indicator
 */
public class PlaceholderIndicator extends PriceGridDrawer {

	public PlaceholderIndicator(ChartSettings settings) {
		super(settings);
	}
	
	@Override
	public String formatLabel(int line) {
		return EmptyString;
	}
	
	@Override
	public void onRelease() {
		super.onRelease();
		normalizeGridPrices();
	}
	
	
}
