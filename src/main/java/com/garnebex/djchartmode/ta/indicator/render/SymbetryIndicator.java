/*
 * Base for marker indicators that keep two scales, a rate scale and a padded price scale, and use
 * alternate scaled ticks for grid labels. The DIFF and stock-unit texts are static and shared by
 * all subclasses, loaded from the theme the first time any instance is built.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;

import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djchartmode.ta.scale.RatePriceScale;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.resource.Res.StringRes;

public abstract class SymbetryIndicator extends MarkerDrawer {
	/**
	 * Both strings are loaded together, so checking only DIFF for null is enough to know whether
	 * loading has happened.
	 */
	public static String DIFF;
	public static String StockUnit;
	
	protected VolumeUnit mCurrentVolumeFactor;
	
	public SymbetryIndicator(ChartSettings settings) {
		super(settings);
		
		loadStrings();
	}
	
	protected static void loadStrings() {
		if (DIFF == null) {
			DIFF = ThemeManager.getInstance().getUIText(StringRes.string_TAT_Diff);
			StockUnit = ThemeManager.getInstance().getUIText(StringRes.string_GEN_StockUnit);
		}
	}
	
	@Override
	public boolean onDoubleTapAt(int a_x, int a_y) {

		// The rate scale is created on its own first tap, whether or not the price scale exists.
		// Only creating the price scale makes this return true.
		if (mSymbetryPricePostition == null) {
			mSymbetryPricePostition = new RatePriceScale(a_x, a_y, 0);
		}

		if (mPricePosition == null) {
			mPricePosition = new PaddedPriceScale(0.1f, 0.1f, a_x, a_y, false, 0);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void initStrings() {
		if (mPriceGridFormatter == null) {
			// Created lazily, because it needs mSymbolInfo, which must already be set.
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

}
