/*
 * Renders the VR indicator on the price grid. Values are shown as percentages, and the lookup
 * label is filled with the day count from the VR parameter. The format string is read once from
 * the theme and kept in a static field that all instances share.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_VR;
import com.garnebex.resource.Res.StringRes;

public class VRIndicator extends PriceGridDrawer {
	
	private static String VRFormatString;

	public VRIndicator(ChartSettings settings) {
		super(settings);
		loadFormat();
	}

	private void loadFormat() {
		if (VRFormatString == null)
			VRFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_VR_Lookup);
	}

	@Override
	protected Pair2<String, String> formatValue(double a_rawValue, int a_position) {
		return VolumeFormatter.formatPercent(a_rawValue);
	}

	@Override
	public String formatLabel(int a_position) {
		// Assumes the parameter is a TAParam_VR; any other type makes this cast throw.
		TAParam_VR taParam = (TAParam_VR) mParam;
		
		int day = taParam.mDay;
		
		// One day count fills the format, so every line position gets the same label.
		String label = String.format(VRFormatString, day);
		
		return label;
	}

}
