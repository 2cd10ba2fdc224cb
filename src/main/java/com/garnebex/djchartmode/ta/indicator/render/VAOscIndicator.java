/*
 * Draws the VA oscillator on the price grid. Values are shown as formatted amounts, and every
 * position gets the same default label from the theme. The lookup format string is cached
 * statically on first construction, and alternate scaled ticks are used for grid labels.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.resource.Res.StringRes;

public class VAOscIndicator extends PriceGridDrawer {
	private static String LookupFormatString;
	
	public VAOscIndicator(ChartSettings settings) {
		super(settings);
		
		loadFormat();
	}
	
	private static void loadFormat() {
		if (LookupFormatString == null)
			LookupFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_VAOsc_Lookup);
	}

	@Override
	public void initStrings() {
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	protected Pair2<String, String> formatValue(double a_rawValue, int a_position) {
		// The second part of the pair is left empty, so no unit or suffix is shown next to the
		// amount.
		return Pair2.of(VolumeFormatter.formatAmount(a_rawValue), "");
	}

	@Override
	public String formatLabel(int a_position) {
		// The label text is looked up again from the theme on every call; it does not depend on
		// the position.
		return ThemeManager.getInstance().getUIText(StringRes.string_GEN_Default);
	}

}
