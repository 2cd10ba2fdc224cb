/*
 * Sets the shareholding bar drawer to the major-holder model and its themed template. The legend
 * for series 0 is formatted with the level filter from a TAParam_ShareHoldingMajor.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_ShareHoldingMajor;
import com.garnebex.res.AppResources.StringRes;

public class ShareHoldingMajorTA extends ShareHoldingBaseTA {

	public ShareHoldingMajorTA(ChartSettings chartStyle) {
		super(chartStyle);
		
		// A space is appended, and the result replaces the base class placeholder text.
		mPercent = ThemeManager.getInstance()
				.getUIText(StringRes.string_TAT_ShareHolding_Major) + " ";
		// This ID selects the series that the base class reads to work out its trend colours.
		mModelID = IndicatorType.MID_ShareHoldingMajor;
	}
	
	// Line string
	@Override
	public String formatLabel(int index) {
		
		// Get param
		TAParam_ShareHoldingMajor param = (TAParam_ShareHoldingMajor)mParam;
		
		// Get level
		int filter = param.mLevel;
		
		// The level is the only format argument. Series past 0 have no legend.
		if (index == 0) {
			return String.format(mPercent, filter);
		}
		
		return EmptyString;
	}
}
