/*
 * Draws a three-series indicator: a net series as bars, and buy and sell series as lines. Each has
 * its own themed legend text. Placement uses mSymbetryPricePostition instead of mPricePosition.
 * The labels are instance fields, fetched from the theme once for each object.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.res.AppResources.StringRes;

public class Top3OiTA extends MarkerDrawer {

	// STRING
	final protected String mTop3CorporationOINet = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Top3CorporationOINet);
	final protected String mTop3CorporationOIBuy = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Top3CorporationOIBuy);
	final protected String mTop3CorporationOISell = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Top3CorporationOISell);
	
	public Top3OiTA(ChartSettings chartStyle) {
		super(chartStyle);
	}
	
	// Price Axis 
	@Override
	public void initStrings() {
		
		// The tick calculator is built lazily from mSymbolInfo the first time this runs, and
		// reused after that.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}
	
	// Line string
	@Override
	public String formatLabel(int index) {
		
		// Indexes 0, 1 and 2 map to the net, buy and sell labels. Any other index gives the empty
		// string.
		if (index == 0) {
			return mTop3CorporationOINet;
		} else if (index == 1) {
			return mTop3CorporationOIBuy;
		} else if (index == 2) {
			return mTop3CorporationOISell;
		}
		return EmptyString;
	}
	
	// Draw type
	@Override
	protected DrawType getDrawType(int index) {
		
		// Only the net series is a bar. Both the buy and sell series are lines, and indexes past 2
		// are not drawn.
		if (index == 0) {
			return DrawType.bar;
		}
		else if (index == 1) {
			return DrawType.line;
		} else if (index == 2) {
			return DrawType.line;
		}
		return DrawType.none;
	}
		
	// Price position
	@Override
	protected IndicatorSeries getPricePosition() {
		
		// Returns mSymbetryPricePostition rather than mPricePosition, so the lines are positioned
		// on that series.
		return mSymbetryPricePostition;
	}
}
