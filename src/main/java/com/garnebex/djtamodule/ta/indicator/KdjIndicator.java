/*
 * Renders KDJ readings on a price grid and shows every value through the percent formatter. Line
 * names come from four static theme format strings, filled with the indicator's day and weight
 * parameters. The strings are loaded by the first instance and shared by all later ones.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_KDJ;

public class KdjIndicator extends PriceGridRenderer {

	private static String KFormatString = null;
	private static String DFormatString = null;
	private static String JFormatString = null;
	private static String RSVFormatStirng = null;

	public KdjIndicator (ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();
	}

	private void createReadingDataBitmap () {
		// Only K is tested because all four strings are assigned together in this block, so a set
		// K means the rest are set too.
		if (KFormatString == null) {
			KFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_KDJ_Lookup_K);
			DFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_KDJ_Lookup_D);
			RSVFormatStirng = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_KDJ_Lookup_RSV);
			JFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_KDJ_Lookup_J);
		}
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		return VolumeFormatter.formatPercent(value);
	}

	@Override
	public String getIndicatorName (int idx) {
		// The cast requires the renderer's parameters to be KDJ parameters; any other type throws
		// ClassCastException here.
		TAParam_KDJ tAParam_KDJ = (TAParam_KDJ)this.mParam;
		// Index 0 uses day and RSV weight, 1 uses day and K weight, 2 is J's fixed text, and 3
		// uses the day alone; any other index gets EmptyString.
		if (idx == 0) {
			return String.format(KFormatString, new Object[]{Integer.valueOf(tAParam_KDJ.mDay), Integer.valueOf(tAParam_KDJ.mRSVWeight)});
		} else if (idx == 1) {
			return String.format(DFormatString, new Object[]{Integer.valueOf(tAParam_KDJ.mDay), Integer.valueOf(tAParam_KDJ.mKWeight)});
		} else if (idx == 2) {
			return JFormatString;
		} else if (idx == 3) {
			return String.format(RSVFormatStirng, new Object[]{Integer.valueOf(tAParam_KDJ.mDay)});
		} else {
			return EmptyString;
		}
	}

}
