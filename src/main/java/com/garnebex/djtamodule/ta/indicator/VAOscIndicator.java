/*
 * Price-grid indicator whose readings are shown as plain formatted amounts with no unit. A lookup
 * template is loaded into a static field on first construction. An alternate tick calculator is
 * created on the first initLineColors call.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;

public class VAOscIndicator extends PriceGridRenderer {
	
	/**
	 * Static, so every instance shares the text fetched while it was still null.
	 */
	private static String LookupFormatString;

	public VAOscIndicator(ChartSettings setting) {
		super(setting);
		createReadingDataBitmap();
	}
	
	private static void createReadingDataBitmap() {
		if( LookupFormatString == null )
			LookupFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_VAOsc_Lookup);
	}
	
	@Override
	public void initLineColors() {
		if( mPriceGridFormatter==null )
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int lineId) {
		// Second part is empty, so no unit is shown beside the amount.
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}
	
	@Override
	public String getIndicatorName(int index) {
		// Looked up from the theme on every call; the same label is returned for every index.
		return ThemeManager.getInstance().getUIText(IndicatorStringRes.string_GEN_Default);
	}
}
