/*
 * Draws the price series as bars with no title. The price scale serves both as each line's
 * plotting position and as the reference position. A scaled tick calculator is created on the
 * first initLineColors call.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.pricing.tick.ScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;

public class PriceBarIndicator extends ArrowIndicatorRenderer {
	public PriceBarIndicator(ChartSettings setting) {
		super(setting);
	}	
	@Override
	public void initLineColors() {
		if( mPriceGridFormatter==null )
			mPriceGridFormatter = new ScaledTickCalculator(mSymbolInfo);
	}	
	@Override
	public String getIndicatorName(int index) {
		// Same empty text for every index, so no line gets a name.
		return EmptyString;
	}
	@Override
	protected DrawMode getDrawMode(int index) {
		return DrawMode.bar;
	}
	@Override
	protected IndicatorSeries getPositionFor(int nLineIndex) {
		return mPricePosition;
	}
	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}
}
