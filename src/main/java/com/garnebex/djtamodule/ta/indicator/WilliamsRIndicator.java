/*
 * Oscillator drawn on a fixed linear scale, which is given 0.0 and -100.0 through isAboveValue and
 * isBelowValue. It has constant grid lines at -20, -50 and -80, and its readings are formatted as
 * percentages. Each line's title fills a shared localized template with the day count that the
 * parameter holds for that line index.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_William;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;

import java.util.LinkedHashMap;

public class WilliamsRIndicator extends PriceGridRenderer {
	
	private static String WilliamFormatString;
	
	public WilliamsRIndicator(ChartSettings setting) {
		super(setting);
		createReadingDataBitmap();
	}
	
	private static void createReadingDataBitmap() {
		if( WilliamFormatString == null )
			WilliamFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_William_Lookup);
	}
	
	@Override
	public boolean hasData() {
		return (mGridPrice == null);
	}
	@Override
	public boolean isTouchConsumed(int width, int height) {
		// Only the first call builds the scale and returns true; later calls return false and keep
		// the existing scale.
		if( mPricePosition == null ) {
			mPricePosition = new LinearPriceScale(0.0, 0.0, width, height, false, 0.0);
			mPricePosition.isAboveValue(0.0);
			mPricePosition.isBelowValue(-100.0);
			return true;
		}
		return false;
	}
	@Override
	public void onSizeChanged(int width, int height) {
		// Assumes isTouchConsumed already built mPricePosition; otherwise this throws
		// NullPointerException.
		mPricePosition.setSpan(width, height);
	}
	@Override
	public void onReset() {
		// no implement
	}
	
	@Override
	public void onLayoutChanged() {
		// The grid does not depend on data, so every layout change rebuilds the same three
		// entries, kept in insertion order by LinkedHashMap.
		mGridPrice = new LinkedHashMap<Double, String>();
		mGridPrice.put(-20.0, "-20");
		mGridPrice.put(-50.0, "-50");
		mGridPrice.put(-80.0, "-80");
	}
	
	@Override
	protected boolean createNoSupportBitmap() {
		return true;
	}
	
	@Override
	protected Pair2<String, String> formatValue(double value, int lineId) {
		return VolumeFormatter.formatPercent(value);
	}
	
	@Override
	public String getIndicatorName(int index) {
		// index selects from mDays, so it must be below that array's length.
		TAParam_William pWilliam = (TAParam_William)mParam;
		return String.format(WilliamFormatString, pWilliam.mDays[index]);
	}
}
