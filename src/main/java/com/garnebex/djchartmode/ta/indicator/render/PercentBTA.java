/*
 * Draws a two-series price-grid indicator with amount-formatted values. Series 0 and 1 are
 * labelled from static themed templates, filled with the period and the moving-average frequency
 * read from mParam.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_PercentB;
import com.garnebex.res.AppResources.StringRes;

public class PercentBTA extends PriceGridDrawer {

	// STRING
	private static String PercentBFormatString;
	private static String MAFormatString;
	
	public PercentBTA(ChartSettings chartStyle) {
		super(chartStyle);
		initLineColors();
	}
	
	private void initLineColors() {
		// Both static templates are loaded under this single null check, and each gets a trailing
		// space appended. After the first construction, neither is fetched again.
		if (PercentBFormatString == null) {
			PercentBFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_PercentB)
					+ " ";
			MAFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_PercentBMA)
					+ " ";
		}
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		
		// Every series uses amount formatting, so index is ignored here.
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String formatLabel(int index) {
		
		// Get param (period, mafreq)
		TAParam_PercentB param = (TAParam_PercentB)mParam;
		// mParam must be a TAParam_PercentB, or the cast throws ClassCastException.
		int m_period = param.m_period;
		int m_maFreq = param.m_maFreq;
		
		if (index == 0) {
			// The period is passed as the only format argument. If the template holds a specifier
			// such as %d, a period of 20 is written there.
			return String.format(PercentBFormatString, m_period);
		} else if (index == 1) {
			return String.format(MAFormatString, m_maFreq);
		}
		
		return EmptyString;
	}
}
