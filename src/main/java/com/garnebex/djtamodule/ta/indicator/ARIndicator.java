/*
 * Renders the AR line on a price grid and shows its readings as percentages. The title comes from
 * a localized template, filled with the period length taken from the AR parameter object.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_AR;

public class ARIndicator extends PriceGridRenderer {
	
	/**
	 * Static, so all instances share the text fetched while it was still null, which is on first
	 * construction.
	 */
	private static String ARFormatString;

	public ARIndicator(ChartSettings setting) {
		super(setting);
		createReadingDataBitmap();
	}
	
	private void createReadingDataBitmap() {
		if( ARFormatString == null )
			ARFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_AR_Lookup);
	}

	@Override
	protected Pair2<String, String> formatValue(double value, int lineId) {
		return VolumeFormatter.formatPercent(value);
	}
	
	@Override
	public String getIndicatorName(int index) {
		// mParam must be a TAParam_AR or the cast throws ClassCastException; every index gets the
		// same title.
		TAParam_AR pAR = (TAParam_AR)mParam;
		return String.format(ARFormatString, pAR.mDay);
	}
}
