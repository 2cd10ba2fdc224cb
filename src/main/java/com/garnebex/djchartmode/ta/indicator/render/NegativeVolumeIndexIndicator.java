/*
 * Sets up an indicator panel on the grid base. Values display as amounts through VolumeFormatter,
 * and the label is always the theme's default text. A static lookup string is fetched from the
 * theme on first construction and kept for later instances. initStrings builds the tick calculator
 * only if none is set.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.res.R;

/**
 * 負量指數
 */
public class NegativeVolumeIndexIndicator extends PriceGridDrawer {
	
	private static String LookupFormatString ;
	
	private static void initLineColors() {
		if(LookupFormatString== null){
			LookupFormatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_NVI_Lookup);
		}
	}
	
	public NegativeVolumeIndexIndicator(ChartSettings settings) {
		super(settings);	
		initLineColors();
	}
	
	@Override
	public void initStrings() {
		if(mPriceGridFormatter == null)
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int line) {
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}
	
	@Override
	public String formatLabel(int line) {
		return ThemeManager.getInstance().getUIText(R.string.string_GEN_Default);
	}

}
