/*
 * Sets the shareholding bar drawer to the retail model and its themed template. The legend for
 * series 0 is filled with the level from a TAParam_ShareHoldingRetail.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_ShareHoldingRetail;
import com.garnebex.res.AppResources.StringRes;

public class ShareHoldingRetailTA extends ShareHoldingBaseTA {

	public ShareHoldingRetailTA(ChartSettings chartStyle) {
		super(chartStyle);
		
		// The themed text, plus a trailing space, replaces the placeholder that the base class
		// set.
		mPercent = ThemeManager.getInstance()
				.getUIText(StringRes.string_TAT_ShareHolding_Retail) + " ";
		// The base class reads the flag and the values for this model when it colours the bars.
		mModelID = IndicatorType.MID_ShareHoldingRetail;
	}
	
	// Line string
	@Override
	public String formatLabel(int index) {
		
		// Get param
		TAParam_ShareHoldingRetail param = (TAParam_ShareHoldingRetail)mParam;
		
		// Get level
		int filter = param.mLevel;
		
		// mParam must be a TAParam_ShareHoldingRetail. Only index 0 gets a label.
		if (index == 0) {
			return String.format(mPercent, filter);
		}
		
		return EmptyString;
	}
}
