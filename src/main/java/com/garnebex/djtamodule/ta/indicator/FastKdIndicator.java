/*
 * Renders the fast K and D lines on a price scale bounded by calls with 100 and 0, with grid marks
 * at 20, 50 and 80. isTouchConsumed creates that LinearPriceScale on its first call, so it must
 * run before onSizeChanged, which resizes the scale. onLayoutChanged replaces the grid map on
 * every call, and onReset does nothing, so both the scale and the grid persist. Line names come
 * from theme format strings filled with TAParam_FastKD values, and readings are shown as
 * percentages.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_FastKD;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;

import java.util.LinkedHashMap;

public class FastKdIndicator extends PriceGridRenderer {


	private static String FKFormatString;
	private static String FDFormatString;

	public FastKdIndicator( ChartSettings settings ) {
		super( settings );
		createReadingDataBitmap();
	}

	private static void createReadingDataBitmap() {
		if( FKFormatString == null ) {
			FKFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_FastKD_Lookup_FK );
			FDFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_FastKD_Lookup_FD );
		}
	}

	@Override
	public boolean hasData(){
		// True only while no grid map has been built, that is, before the first onLayoutChanged.
		return mGridPrice == null;
	}

	@Override
	public boolean isTouchConsumed( int width, int height ){
		// Returns true only on the call that creates the scale; every later call leaves it as is
		// and returns false.
		if( mPricePosition == null  ) {
			mPricePosition = new LinearPriceScale( 0, 0, width, height , false, 0 );
			mPricePosition.isAboveValue( 100 );
			mPricePosition.isBelowValue( 0 );
			return true;
		}
		return false;
	}

	@Override
	public void onSizeChanged( int width, int height ) {
		mPricePosition.setSpan( width, height );
	}

	@Override
	public void onLayoutChanged() {

		// A LinkedHashMap keeps the grid levels in insertion order: 20, then 50, then 80.
		mGridPrice = new LinkedHashMap<>();
		mGridPrice.put( 20D, "20" );
		mGridPrice.put( 50D, "50" );
		mGridPrice.put( 80D, "80" );

	}

	@Override
	public void onReset() { }

	@Override
	protected Pair2<String, String> formatValue( double value, int index ) {
		return VolumeFormatter.formatPercent( value );
	}

	@Override
	public String getIndicatorName( int index ) {
		TAParam_FastKD taFKD = (TAParam_FastKD)mParam;
		// The FK name uses only mDay, the FD name uses mDay and mRSVWeight, and any other index is
		// unnamed.
		if( index == 0 )
			return String.format( FKFormatString, taFKD.mDay );
		else if( index == 1 )
			return String.format( FDFormatString, taFKD.mDay, taFKD.mRSVWeight );
		else
			return EmptyString;
	}

	//不繪製不支援字眼
	@Override
	protected boolean createNoSupportBitmap() {
		return true;
	}

}
