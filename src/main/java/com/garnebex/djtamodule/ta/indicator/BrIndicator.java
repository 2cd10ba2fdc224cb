/*
 * Labels the BR line of a price-grid chart and shows its readings as percentages. The label is the
 * day count from TAParam_BR, placed in a format string fetched once from theme text.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BR;

public class BrIndicator extends PriceGridRenderer {

	/**
	 * Static and filled on the first construction; later instances reuse it.
	 */
	private static String BRFormatString;
	public BrIndicator(ChartSettings settings) {
		super(settings);
		createReadingDataBitmap();

	}

	private void createReadingDataBitmap() {
		if( BRFormatString == null ) {
			BRFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_BR_Lookup );
		}
	}


	@Override
	protected Pair2<String, String> formatValue( double value, int index ) {
		return VolumeFormatter.formatPercent( value );
	}

	@Override
	public String getIndicatorName( int index ) {
		TAParam_BR taParam = (TAParam_BR)mParam;
		// index is not consulted, so every line gets the same day-based name.
		int day = taParam.mDay;
		return String.format( BRFormatString, day );
	}
}
