/*
 * Renders the K, D and RSV lines on a price scale bounded by calls with 100 and 0, with grid marks
 * at 20, 50 and 80. The scale is created on the first isTouchConsumed call and resized by
 * onSizeChanged, so that order is required. onLayoutChanged rebuilds the grid on every call, and
 * onReset keeps all state. Line names come from theme format strings filled with TAParam_KD
 * values, and readings are shown as percentages.
 */
package com.garnebex.djtamodule.ta.indicator;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resource.ui.keys.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_KD;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;

import java.util.LinkedHashMap;

public class KdIndicator extends PriceGridRenderer {

	private static String RSVFormatStirng;
	private static String KFormatString;
	private static String DFormatString;

	public KdIndicator( ChartSettings settings ) {
		super( settings );
		createReadingDataBitmap();
	}

	private void createReadingDataBitmap() {

		// The guard checks only KFormatString, so all three strings load together on the first
		// construction.
		if( KFormatString == null ) {
			KFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_KD_Lookup_K );
			DFormatString = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_KD_Lookup_D );
			RSVFormatStirng = ThemeManager.getInstance().getUIText( IndicatorStringRes.string_TAT_KD_Lookup_RSV );
		}
	}

	@Override
	public boolean hasData(){
		return mGridPrice == null;
	}

	@Override
	public boolean isTouchConsumed( int width, int height ){
		// Creates the scale once and returns true; every later call keeps the existing scale and
		// returns false.
		if( mPricePosition == null  ) {
			mPricePosition = new LinearPriceScale( 0, 0, width, height , false, 0 );
			mPricePosition.isAboveValue( 100 );
			// onSizeChanged dereferences this scale, so it must not run before this method has
			// created it.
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

		// Insertion order fixes the grid levels as 20, 50, 80, and each layout change starts a
		// fresh map.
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
		TAParam_KD taKD = (TAParam_KD)mParam;
		// K uses mDay and mRSVWeight, D uses mDay and mKWeight, and RSV uses only mDay; index 3 or
		// more is unnamed.
		if( index == 0 )
			return String.format( KFormatString, taKD.mDay, taKD.mRSVWeight );
		else if( index == 1 )
			return String.format( DFormatString, taKD.mDay, taKD.mKWeight );
		else if( index == 2 )
			return  String.format( RSVFormatStirng, taKD.mDay );
		else
			return EmptyString;
	}

	//不繪製不支援字眼
	@Override
	protected boolean createNoSupportBitmap() {
		return true;
	}
}
