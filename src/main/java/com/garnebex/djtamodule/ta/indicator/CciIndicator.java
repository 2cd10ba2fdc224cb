/*
 * Names each CCI line and formats its readings as plain amounts with an empty second part. The
 * name is a theme format string, loaded once into a static field, filled with the period at that
 * index of TAParam_CCI.mDays.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_CCI;

public class CciIndicator extends PriceGridRenderer {

	private static String LookupFormatString;

	public CciIndicator( ChartSettings settings ) {
		super( settings );
		createReadingDataBitmap();
	}

	private static void createReadingDataBitmap(){
		if( LookupFormatString == null ){
			LookupFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_CCI_Lookup );
		}
	}

	@Override
	protected Pair2<String, String> formatValue( double value, int index ) {
		return Pair2.of( VolumeFormatter.formatAmount( value ), "" );
	}

	@Override
	public String getIndicatorName( int index ) {
		TAParam_CCI taParam = (TAParam_CCI)mParam;
		// index must lie within mDays, and each line reads its own period.
		return String.format( LookupFormatString, taParam.mDays[index] );
	}
}
