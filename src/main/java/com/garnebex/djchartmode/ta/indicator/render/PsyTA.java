/*
 * Draws a percentage indicator on a fixed 0 to 100 scale with grid lines at 25, 50 and 75.
 * onDoubleTapAt creates the scale once, and onScrolled only moves its span, so it must come after
 * that call. onRelease builds the grid map that hasData checks. Legends take their day counts from
 * mParam.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_Psy;
import com.garnebex.res.AppResources.StringRes;

import java.util.LinkedHashMap;

public class PsyTA extends PriceGridDrawer {
	
	// STRING
	private static String PSYFormatString;
		
	public PsyTA(ChartSettings chartStyle) {
		super(chartStyle);
		initLineColors();
	}
	
	private static void initLineColors() {
		if (PSYFormatString == null) {
			PSYFormatString = ThemeManager.getInstance()
					.getUIText(StringRes.string_TAT_PSY_Lookup);
		}
	}
	
	@Override
	public boolean hasData() {
		
		// Returns true only while mGridPrice is still null, which is before the first onRelease
		// has built the grid map.
		return mGridPrice == null;
	}

	@Override
	public boolean onDoubleTapAt(int top, int bottom) {
		
		// The scale is created on the first call only, spanning the given top and bottom pixels.
		// It returns true then, and false on every later call, which leaves the existing scale as
		// it is.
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
		
		// Needs mPricePosition to have been created by onDoubleTapAt, or this call throws
		// NullPointerException.
		mPricePosition.setSpan(top, bottom);
	}

	@Override
	public void onRelease() {
		
		// A new LinkedHashMap replaces any earlier one on each call, keeping the grid values in
		// insertion order 25, 50, 75 with matching text.
		mGridPrice = new LinkedHashMap<>();
		mGridPrice.put(25d, "25");
		mGridPrice.put(50d, "50");
		mGridPrice.put(75d, "75");
	}

	// Scale
	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		
		return VolumeFormatter.formatPercent(value);
	}

	@Override
	public String formatLabel(int index) {
		
		// Get param
		TAParam_Psy param = (TAParam_Psy)mParam;
		
		// Get days
		return String.format(PSYFormatString, param.mDays[index]);
	}
	
	@Override
	public void onUpdate() {
		// Does nothing, so updates leave the scale and grid that the touch callbacks built.
		;
	}
}
