/*
 * Names the three DMI lines of a price-grid chart: plus, minus and ADX in index order. Each name
 * fills its own theme format string with the single day count in TAParam_DMI. Readings are
 * formatted as plain amounts with an empty second part.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_DMI;

public class DmiIndicator extends PriceGridRenderer {

	/**
	 * All three strings load together when the first is null, so the null check on
	 * DMIPlusFormatString stands for the whole group.
	 */
	private static String DMIPlusFormatString;
	private static String DMIMinusFormatString;
	private static String DMIADXFormatString;

	public DmiIndicator( ChartSettings settings ) {
		super( settings );
		createReadingDataBitmap();
	}

	private void createReadingDataBitmap() {
		if( DMIPlusFormatString == null ) {
			DMIPlusFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_DMI_Lookup_DIPlus );
			DMIMinusFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_DMI_Lookup_DIMinus );
			DMIADXFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_DMI_Lookup_ADX );
		}
	}


	@Override
	protected Pair2<String, String> formatValue( double value, int index ) {
		return Pair2.of( VolumeFormatter.formatAmount( value ), "" );
	}

	@Override
	public String getIndicatorName( int index ) {
		TAParam_DMI taDMI = (TAParam_DMI)mParam;
		int day = taDMI.mDay;
		// Every line uses the same day value, and any index above 2 gets an empty name.
		if( index == 0 )
			return String.format( DMIPlusFormatString, day );
		else if( index == 1 )
			return String.format( DMIMinusFormatString, day );
		else if( index == 2 )
			return String.format( DMIADXFormatString, day );
		else
			return EmptyString;
	}
}
