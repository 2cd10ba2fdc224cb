/*
 * Separator panel with a blank label that normalizes its grid prices on release, after the base
 * class has released.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;

/**
 * 分隔面板容器
 */
public class BlankIndicator extends PriceGridDrawer {

	public BlankIndicator(ChartSettings settings) {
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
