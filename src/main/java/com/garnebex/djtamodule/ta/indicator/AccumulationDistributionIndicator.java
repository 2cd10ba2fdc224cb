/*
 * Renders an indicator on a price grid that shows each reading as a formatted amount with an empty
 * second part. Every line index gets the same generic theme text as its name. A static lookup
 * string is read from the theme by the first instance and shared by later ones.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;

public class AccumulationDistributionIndicator extends PriceGridRenderer {

	private static String LookupFormatString;

	public AccumulationDistributionIndicator (ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();
	}

	/**
	 * The null check means the theme is only asked for the text while the static field is still
	 * unset.
	 */
	private static void createReadingDataBitmap () {
		if (LookupFormatString == null) {
			LookupFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_ADI_Lookup);
		}
	}

	@Override
	public void initLineColors () {
		// The tick calculator is built lazily from the current symbol info and then kept, so later
		// calls reuse the first one.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		return Pair2.<String, String>of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String getIndicatorName (int idx) {
		return ThemeManager.getInstance().getUIText(IndicatorStringRes.string_GEN_Default);
	}

}
