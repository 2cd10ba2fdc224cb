package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import app.pricing.tick.AlternateScaledTickCalculator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.a.PriceAxis;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorUnitFormatter;
import app.chart.ChartSettings;

//---------------------------------------
// 大戶買賣超
//---------------------------------------

public class BigAccBuySellOverNet extends SymmetryPriceIndicator{

	/**
	 * Read from ThemeManager once per instance during construction, with a trailing space
	 * appended.
	 */
	protected final String mBigAccBuySellOverNet = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_BigAccBuySellOverNet) + " ";

	public BigAccBuySellOverNet(ChartSettings chartSettings, boolean isMainChartMode) {
		super(chartSettings,isMainChartMode);
	}

	@Override
	public void initStrings() {
		if(mPriceGridFormatter == null) {
			// The formatter is created once and reused on later calls.
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}

	/***
	 * 取得標題
	 */
	@Override
	public String getTitle(int index) {
		// Only index 0 has a title; any other index yields EmptyString.
		switch(index) {
			case 0: return mBigAccBuySellOverNet;
		}
		return EmptyString;
	}

	@Override
	protected Pair2<String, String> formatValue(double value , int lineIdx){
		return IndicatorUnitFormatter.formatByMid(IndicatorMid.fromMid(mChart.getMid()), value, mSymbolInfo.getPriceInfo().getPrecision(), mSymbolInfo.getMarketInfo().getType());
	}

	@Override
	protected DrawType previousTime(int index) {
		switch(index) {
			case 0: return DrawType.bar;
		}
		return DrawType.none;
	}

	@Override
	protected PriceScale getPricePosition() {
		// Holds whatever handleTap stored, which may still be null before any tap.
		return mSymbetryPricePostition;
	}

	@Override
	public boolean handleTap(final int x,final int y){
		// The axis is built only while the field is null, from the tap's x and y, so later taps
		// reuse it. super.handleTap runs on every tap.
		if(mSymbetryPricePostition==null){
			mSymbetryPricePostition = new PriceAxis(x, y, 0);
		}

		super.handleTap(x, y);

		// Returns false whatever the superclass did with the tap.
		return false;
	}

}
