/*
 * Draws the Williams indicator on a price scale. Its grid is fixed at -20, -50 and -80 and does
 * not depend on the data, and values are shown as percentages. The scale is created on the first
 * double tap and resized by scrolling. Labels use one day count per line from the Williams
 * parameter, with a format string cached statically.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_William;
import com.garnebex.resource.Res.StringRes;

import java.util.LinkedHashMap;

public class WilliamIndicator extends PriceGridDrawer {
	private static String WilliamFormatString;
	
	public WilliamIndicator(ChartSettings settings) {
		super(settings);
		
		loadFormat();
	}

	private static void loadFormat() {
		if (WilliamFormatString == null)
			WilliamFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_William_Lookup);
	}

	/**
	 * Left empty, so no update work from the parent class runs for this indicator.
	 */
	@Override
	public void onUpdate() {
		
		
	}

	@Override
	public boolean hasData() {
		return mGridPrice == null;
	}
	
	@Override
	public boolean onDoubleTapAt(int a_x, int a_y) {
		
		if (mPricePosition == null) {
			mPricePosition = new PaddedPriceScale(0, 0, a_x, a_y, false, 0);
			mPricePosition.setWidth(0);
			mPricePosition.setHeight(-100);
			return true;
		}
		
		return false;
	}

	@Override
	public void onScrolled(int a_x, int a_y) {
		// Requires that a double tap has already created mPricePosition; otherwise this call
		// throws NullPointerException.
		mPricePosition.setSpan(a_x, a_y);
	}

	@Override
	public void onRelease() {
		// create fixed grid price to calculate V-space
		mGridPrice = new LinkedHashMap<Double, String>();
		mGridPrice.put(-20D, "-20");
		mGridPrice.put(-50D, "-50");
		mGridPrice.put(-80D, "-80");
	}

	@Override
	protected Pair2<String, String> formatValue(double a_rawValue,
			int a_position) {
		return VolumeFormatter.formatPercent(a_rawValue);
	}

	@Override
	public String formatLabel(int a_position) {
		TAParam_William param = (TAParam_William) mParam;
		
		// Each line position indexes its own entry in mDays, so mDays must have at least as many
		// entries as the indicator has lines.
		String label = String.format(WilliamFormatString, param.mDays[a_position]);
		
		return label;
	}

}
