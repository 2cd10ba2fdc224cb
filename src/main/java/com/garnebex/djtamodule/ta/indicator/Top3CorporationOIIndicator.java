package com.garnebex.djtamodule.ta.indicator;

import d.a.b.a.model.IndicatorSeries;
import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;

public class Top3CorporationOIIndicator extends SymmetryIndicatorRenderer {
	/**
	 * Final instance fields, so the theme is queried for each new indicator rather than cached
	 * statically.
	 */
	protected final String mTop3CorporationOINet = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Top3CorporationOINet);
	protected final String mTop3CorporationOIBuy = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Top3CorporationOIBuy);
	protected final String mTop3CorporationOISell = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Top3CorporationOISell);
	
	public Top3CorporationOIIndicator(ChartSettings setting) {
		super(setting);
	}
	@Override
	public void initLineColors() {
		if( mPriceGridFormatter==null )
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
	}
	@Override
	public String getIndicatorName(int index) {
		// Any index above 2 gets empty text here and DrawMode.none in getDrawMode.
		if( index==0 )
			return mTop3CorporationOINet;
		else if( index==1 )
			return mTop3CorporationOIBuy;
		else if( index==2 )
			return mTop3CorporationOISell;
		else
			return EmptyString;
	}
	@Override
	protected DrawMode getDrawMode(int index) {
		// Only the net line is drawn as bars; buy and sell are lines.
		if( index==0 )
			return DrawMode.bar;
		else if( index==1 )
			return DrawMode.line;
		else if( index==2 )
			return DrawMode.line;
		else
			return DrawMode.none;
	}
	@Override
	protected IndicatorSeries getPricePosition() {
		return mSymbetryPricePostition;
	}
}
