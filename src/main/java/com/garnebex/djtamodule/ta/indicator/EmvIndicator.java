/*
 * Names the EMV line and its average line with the day count from TAParam_EMV. Both format strings
 * are loaded once from theme text, and readings are formatted with VolumeFormatter.formatPrecise.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_EMV;

public class EmvIndicator extends PriceGridRenderer {

	private static String EMVFormatString;
	private static String SMAFormatString;

	public EmvIndicator( ChartSettings settings ) {
		super( settings );
		createReadingDataBitmap();
	}

	private void createReadingDataBitmap() {

		if( EMVFormatString == null ) {
			// A space is appended to the EMV text before it is used as a format string; the
			// average text is used as it is.
			EMVFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_EMV ) + " ";
			SMAFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_EMVA );
		}
	}


	@Override
	protected Pair2<String, String> formatValue( double value, int index ) {
		return Pair2.of( VolumeFormatter.formatPrecise( value ), "" );
	}

	@Override
	public String getIndicatorName( int index ) {
		TAParam_EMV taParam = (TAParam_EMV)mParam;
		int day = taParam.mDay;
		// Both lines share mDay, and indices above 1 return an empty name.
		if( index == 0 )
			return String.format( EMVFormatString, day );
		else if( index == 1 )
			return String.format( SMAFormatString, day );
		else
			return EmptyString;

	}

}
