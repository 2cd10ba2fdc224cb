/*
 * A price-grid renderer whose lines have no name. It rebuilds the no-data bitmap after every
 * layout change.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;

public class BlankLabelIndicator2 extends PriceGridRenderer {

	public BlankLabelIndicator2( ChartSettings settings ) {
		super( settings );
	}

	@Override public String getIndicatorName( int index ) { return EmptyString; }

	@Override public void onLayoutChanged() {
		super.onLayoutChanged();
		createNoDataBitmap();
	}

}
