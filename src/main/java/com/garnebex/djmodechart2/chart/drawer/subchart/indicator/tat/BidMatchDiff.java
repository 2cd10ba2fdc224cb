/*
 * Price-grid indicator that shows a title string taken from the theme and creates a tick formatter
 * for the symbol when first needed. It places every line on one price scale and formats values by
 * the chart's mid, together with the symbol's price precision and market type.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorUnitFormatter;

//----------------------------------------
//委買委賣差
//----------------------------------------

public class BidMatchDiff extends PriceGridIndicator{

	private static String BidMatchDiffFormatString;

	public BidMatchDiff(ChartSettings chartSettings, boolean isMainChartMode) {
		super(chartSettings, isMainChartMode);
		initLineColors();
	}

	private void initLineColors() {
		// The title is static, so only the first construction reads it from ThemeManager, with a
		// trailing space appended. Every later instance then reuses that same string.
		if (BidMatchDiffFormatString == null){
			BidMatchDiffFormatString = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_Chart_BidMatchDiff) + " ";
		}
	}

	@Override
	protected void initStrings() {
		// Created at most once per instance, and later calls keep the existing formatter.
		if(mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	@Override
	protected PriceScale getLinePosition(int lineIdx) {
		// Every line index gets the same scale.
		return mPricePosition;
	}
	
	@Override
	protected Pair2<String, String> formatValue(double value , int lineIdx) {
		return IndicatorUnitFormatter.formatByMid(IndicatorMid.fromMid(mChart.getMid()), value, mSymbolInfo.getPriceInfo().getPrecision(), mSymbolInfo.getMarketInfo().getType());
	}

	/***
	 * 取得標題
	 */
	@Override
	public String getTitle(int index) { return BidMatchDiffFormatString; }

}
