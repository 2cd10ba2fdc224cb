package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_ShareHoldingMajor;

public class ShareHoldingMajorIndicator extends BarChartIndicator {

	public ShareHoldingMajorIndicator(ChartSettings setting) {
		super(setting);
		mPercent = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_ShareHolding_Major) + " ";
		mModelID = IndicatorType.MID_ShareHoldingMajor;
	}
	
	@Override
	public String getIndicatorName(int index) {
		// mParam must be a TAParam_ShareHoldingMajor; only index 0 gets a title, others get empty
		// text.
		int level = ((TAParam_ShareHoldingMajor)mParam).mLevel;
		return ( index==0 ) ? String.format(mPercent, level) : EmptyString;
	}
}
