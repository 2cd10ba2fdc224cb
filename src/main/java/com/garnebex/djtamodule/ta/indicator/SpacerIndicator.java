/*
 * Renders a price-grid indicator that names no line and rebuilds the no-data bitmap after the base
 * layout on each layout change.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;

public class SpacerIndicator extends PriceGridRenderer {

	public SpacerIndicator (ChartSettings settings) {
		super(settings);
	}

	@Override
	public String getIndicatorName (int idx) {
		return EmptyString;
	}

	@Override
	public void onLayoutChanged () {
		super.onLayoutChanged();
		createNoDataBitmap();
	}

}
