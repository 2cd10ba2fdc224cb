/*
 * Supplies the value formatting and line names for the BBandWidth indicator. Values are shown as
 * percentages through VolumeFormatter. Line names come from two theme text templates, filled with
 * the period or the MA frequency from TAParam_BBandWidth.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.chart.resource.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BBandWidth;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

public class BBandWidthIndicatorRenderer extends PriceGridRenderer {

	/**
	 * Both templates are static, shared by every instance, and loaded on the first construction
	 * only. They are set together, so checking one for null covers both.
	 */
	private static String BBandWidthFormatString;
	private static String EMAFormatString;
	private void createReadingDataBitmap()
	{
		if(BBandWidthFormatString == null)
		{
			// A trailing space is appended to this template only.
			BBandWidthFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_BBandWidth) + " ";
			EMAFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_BBandWidth_EMA);
		}		
	}
		
	public BBandWidthIndicatorRenderer(ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int basePrecision) {
		return VolumeFormatter.formatPercent(value);
	}
	
	@Override
	public String getIndicatorName(int lineIndex) {
		// The cast requires mParam to be a TAParam_BBandWidth; any other parameter type throws
		// ClassCastException.
		TAParam_BBandWidth param = (TAParam_BBandWidth)mParam;
		int MASize = param.m_period;
		int maType = param.m_maFreq;
		
		switch(lineIndex)
		{
			case 0:
			{
				// String.format ignores the extra argument if the theme template has no format
				// specifier.
				return String.format(BBandWidthFormatString, MASize);
			}
			case 1:
			{
				return String.format(EMAFormatString, maType);
			}
		}
		// Any line index other than 0 or 1 gets EmptyString.
		return EmptyString;
	}
	
}
