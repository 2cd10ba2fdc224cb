/*
 * Renders the AR indicator on the price grid. Values are shown as percentages, and the lookup
 * label is filled with the day count from the AR parameter. The format string is read once from
 * the theme's UI text and cached in a static field that every instance shares.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_AR;
import com.garnebex.resource.Res.StringRes;

public class ARIndicator extends PriceGridDrawer {
	/**
	 * Loaded lazily by the first constructor call; later instances reuse it without another theme
	 * lookup.
	 */
	private static String ARFormatString;

	public ARIndicator(ChartSettings settings) {
		super(settings);
		loadFormat();
	}

	private void loadFormat() {
		if (ARFormatString == null)
			ARFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_AR_Lookup);
	}

	@Override
	protected Pair2<String, String> formatValue(double a_rawValue, int a_position) {
		return VolumeFormatter.formatPercent(a_rawValue);
	}

	@Override
	public String formatLabel(int a_position) {
		// Assumes mParam holds a TAParam_AR; any other type makes this cast throw
		// ClassCastException.
		TAParam_AR taParam = (TAParam_AR) mParam;
		
		int day = taParam.mDay;
		
		String label = String.format(ARFormatString, day);
		
		return label;
	}
}
