/*
 * Draws a price-grid indicator with values in amount format and a legend of the generic default
 * text. A static lookup template is fetched once for all instances.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.res.AppResources.StringRes;

public class PviTA extends PriceGridDrawer {

	// STRING
	private static String LookupFormatString;
	
	public PviTA(ChartSettings chartStyle) {
		super(chartStyle);
		initLineColors();
	}
	
	/**
	 * The static field is filled only once, by whichever instance is constructed first.
	 */
	private static void initLineColors() {
		if (LookupFormatString == null) {
			LookupFormatString = ThemeManager.getInstance()
					.getUIText(StringRes.string_TAT_PVI_Lookup);
		}
	}
	
	@Override
	public void initStrings() {
		// The tick calculator is created lazily from mSymbolInfo and reused after that.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		
		// Amount formatting is used for every series, and the second text of the pair is always
		// empty.
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String formatLabel(int index) {
		// The label does not depend on index.
		return ThemeManager.getInstance().getUIText(StringRes.string_GEN_Default);
	}
}
