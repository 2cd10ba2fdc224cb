/*
 * Behaves exactly as ForeignIndicator, adding nothing but its own type name.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;

public class ForeignVariantIndicator3 extends ForeignIndicator {

	public ForeignVariantIndicator3( ChartSettings settings ) {
		super( settings );
	}
}
