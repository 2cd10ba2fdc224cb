package com.garnebex.djtamodule.ta.indicator;

import d.a.b.a.model.IndicatorSeries;
import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import com.resources.ids.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;

public class Top3CorporationSizeIndicator extends SymmetryIndicatorRenderer {
	/**
	 * Final instance fields, so the theme is queried for each new indicator rather than cached
	 * statically.
	 */
	protected final String mTop3CorporationSizeNet = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Top3CorporationSizeNet);
	protected final String mTop3CorporationSizeBuy = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Top3CorporationSizeBuy);
	protected final String mTop3CorporationSizeSell = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_Top3CorporationSizeSell);
	
	public Top3CorporationSizeIndicator(ChartSettings setting) {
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
			return mTop3CorporationSizeNet;
		else if( index==1 )
			return mTop3CorporationSizeBuy;
		else if( index==2 )
			return mTop3CorporationSizeSell;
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
