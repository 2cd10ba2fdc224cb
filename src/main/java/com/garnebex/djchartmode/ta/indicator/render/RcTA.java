/*
 * Draws a two-series price-grid indicator with amount-formatted values. Series 0 and 1 are
 * labelled from static templates filled with the two lengths held in a TAParam_RC.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_RC;
import com.garnebex.res.AppResources.StringRes;

public class RcTA extends PriceGridDrawer {

	// STRING
	private static String RCFormatString;
	private static String ERCFormatString;
	
	public RcTA(ChartSettings chartStyle) {
		super(chartStyle);
		initLineColors();
	}
	
	private void initLineColors() {
		// Both templates are loaded together under the null check on RCFormatString. Unlike some
		// sibling templates, neither gets a trailing space.
		if (RCFormatString == null) {
			RCFormatString = ThemeManager.getInstance()
					.getUIText(StringRes.string_TAT_RC);
					
			ERCFormatString = ThemeManager.getInstance()
					.getUIText(StringRes.string_TAT_ERC);
		}
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		
		// The same amount formatting is used for every series index.
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String formatLabel(int index) {
		
		// Get param (mLENGTH, mLENGTH_ERC)
		TAParam_RC param = (TAParam_RC)mParam;
		// mParam must be a TAParam_RC, or the cast above throws ClassCastException.
		int mLENGTH = param.mLENGTH;
		int mLENGTH_ERC = param.mLENGTH_ERC;
		
		// Index 0 uses mLENGTH and index 1 uses mLENGTH_ERC. Any other index gets the empty
		// string.
		if (index == 0) {
			return String.format(RCFormatString, mLENGTH);
		} else if (index == 1) {
			return String.format(ERCFormatString, mLENGTH_ERC);
		}
		
		return EmptyString;
	}
}
