/*
 * Draws a percentage indicator on a fixed 0 to 100 scale with grid lines at 20, 50 and 80.
 * onDoubleTapAt creates the scale once, and onScrolled only changes its pixel span afterwards.
 * onRelease builds the grid map that hasData tests. Legend text comes from the day counts in
 * mParam.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_RSI;
import com.garnebex.res.AppResources.StringRes;

import java.util.LinkedHashMap;

public class RsiTA extends PriceGridDrawer {
	
	// STRING
	private static String RSIFormatString;
	
	public RsiTA(ChartSettings chartStyle) {
		super(chartStyle);
		initLineColors();
	}
	
	private static void initLineColors() {
		if (RSIFormatString == null) {
			RSIFormatString = ThemeManager.getInstance()
					.getUIText(StringRes.string_TAT_RSI_Lookup);
		}
	}
	
	@Override
	public boolean hasData() {
		
		// Stays true until onRelease assigns mGridPrice for the first time.
		return mGridPrice == null;
	}

	@Override
	public boolean onDoubleTapAt(int top, int bottom) {
		
		// Only the first call builds the scale, with width 100 and height 0, and returns true.
		// Later calls return false and change nothing.
		if (mPricePosition == null) {
			mPricePosition = new PaddedPriceScale(0d, 0d, top, bottom, 
					false, 0d);
			mPricePosition.setWidth(100d);
			mPricePosition.setHeight(0d);
			return true;
		}
		return false;
	}
	
	@Override
	public void onScrolled(int top, int bottom) {
		
		// This call throws NullPointerException if onDoubleTapAt has not created mPricePosition
		// yet.
		mPricePosition.setSpan(top, bottom);
	}

	@Override
	public void onRelease() {
		
		// Each call builds a new insertion-ordered map, so the grid is 20, 50, 80 in that order,
		// and any earlier map is dropped.
		mGridPrice = new LinkedHashMap<>();
		mGridPrice.put(20d, "20");
		mGridPrice.put(50d, "50");
		mGridPrice.put(80d, "80");
	}

	// Scale
	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		
		// Values are shown through the percent formatter, which returns the full pair of texts.
		return VolumeFormatter.formatPercent(value);
	}

	@Override
	public String formatLabel(int index) {
		
		// Get param
		TAParam_RSI param = (TAParam_RSI)mParam;
		
		// Get m_days
		return String.format(RSIFormatString, param.mDays[index]);
	}

	@Override
	public void onUpdate() {
		// Left empty, so an update does not touch the fixed scale or grid.
		;
	}
}
