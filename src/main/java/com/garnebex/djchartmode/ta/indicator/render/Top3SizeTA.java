/*
 * Draws a three-series indicator: a net series as bars, and buy and sell series as lines, each
 * labelled with its own themed text. Placement uses mSymbetryPricePostition. The label text is
 * read from the theme once, when each instance is created.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.res.AppResources.StringRes;

public class Top3SizeTA extends MarkerDrawer {

	// STRING
	final protected String mTop3CorporationSizeNet = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Top3CorporationSizeNet);
	final protected String mTop3CorporationSizeBuy = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Top3CorporationSizeBuy);
	final protected String mTop3CorporationSizeSell = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Top3CorporationSizeSell);

	public Top3SizeTA(ChartSettings chartStyle) {
		super(chartStyle);
	}

	// Price Axis 
	@Override
	public void initStrings() {
		
		// Only a missing formatter is replaced, so the first calculator built from mSymbolInfo
		// stays in use.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}
	
	// Line string
	@Override
	public String formatLabel(int index) {
		
		// Index 0 gives the net label, 1 the buy label and 2 the sell label. Any other index is
		// unlabelled.
		if (index == 0) {
			return mTop3CorporationSizeNet;
		} else if (index == 1) {
			return mTop3CorporationSizeBuy;
		} else if (index == 2) {
			return mTop3CorporationSizeSell;
		}
		return EmptyString;
	}
	
	// Draw type
	@Override
	protected DrawType getDrawType(int index) {
		
		// The net series is drawn as bars and the buy and sell series as lines. Indexes outside 0
		// to 2 get DrawType.none.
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
		
		// The lines use mSymbetryPricePostition in place of mPricePosition.
		return mSymbetryPricePostition;
	}
	
}
