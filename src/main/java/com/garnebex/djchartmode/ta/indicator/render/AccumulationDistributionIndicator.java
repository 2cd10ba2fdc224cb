/*
 * Sets up an indicator panel drawn by its grid base class. Its values show as amounts through
 * VolumeFormatter, and its label is always the theme's default text. The constructor loads a
 * lookup string from the theme into a static field once, and later instances reuse it. initStrings
 * builds the tick calculator only if none is set, so repeated calls keep the first one.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.res.R;

/**
 * 買賣力道
 */
public class AccumulationDistributionIndicator extends PriceGridDrawer {
	
	private static String LookupFormatString ;
	
	private static void initLineColors() {
		if(LookupFormatString== null){
			LookupFormatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_ADI_Lookup);
		}
	}
	
	public AccumulationDistributionIndicator(ChartSettings settings) {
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
