/*
 * Gives a marker-drawing indicator two series on the shared price scale. Series 0 is drawn as a
 * line with no legend text, and series 1 is drawn as a bar labelled with the themed change text.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.res.AppResources.StringRes;

public class ChangeTA extends MarkerDrawer {

	final protected String CHANGE = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_Change);

	public ChangeTA(ChartSettings chartStyle) {
		super(chartStyle);
	}

	@Override
	public void initStrings() {
		// The tick calculator is built once from mSymbolInfo, and later calls keep that first
		// instance.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	public String formatLabel(int index) {
		
		// Index 1 is the only series with a label. Index 0 and every other index return the empty
		// string.
		if (index == 0) {
			return EmptyString;
		} else if (index == 1) {
			return CHANGE;
		}
		return EmptyString;
	}

	// Draw type
	@Override
	protected DrawType getDrawType(int index) {
		// Any index past 1 gets DrawType.none, so extra series are not drawn.
		if (index == 0) {
			return DrawType.line;
		}
		else if (index == 1) {
			return DrawType.bar;
		}
		return DrawType.none;
	}
	
	// Scale
	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}
}
