/*
 * Labels the bias lines of a price-grid chart and shows their readings as percentages. Each line's
 * name is a format string, loaded once from theme text, filled with the period stored at that
 * line's index in the indicator's parameters.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Bias;

public class BiasIndicator extends PriceGridRenderer {

	/**
	 * Static and loaded lazily, so only the first construction that finds it null calls the theme
	 * lookup.
	 */
	private static String LookupFormatString;

	public BiasIndicator( ChartSettings settings ) {
		super( settings );
		createReadingDataBitmap();
	}

	private static void createReadingDataBitmap() {
		if( LookupFormatString == null ) {
			LookupFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_BIAS_Lookup );
		}
	}


	@Override
	protected Pair2<String, String> formatValue( double value, int index ) {
		return VolumeFormatter.formatPercent( value );
	}

	@Override
	public String getIndicatorName( int index ) {
		// mParam must hold a TAParam_Bias, and index must lie within mBIASs.
		TAParam_Bias taBias = (TAParam_Bias)mParam;
		return String.format( LookupFormatString, taBias.mBIASs[index] );
	}

}
