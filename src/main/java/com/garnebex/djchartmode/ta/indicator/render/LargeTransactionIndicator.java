package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.res.R;

/**
 * 大戶券商進出 -- 大戶買賣超
 */
public class LargeTransactionIndicator extends MarkerDrawer {
	
	final protected String strNetBuySell;
	final protected String strGrandTotal;
	
	/**
	 * Volume unit from the latest automatic format. It is null until formatValue first runs.
	 */
	protected VolumeUnit mCurrentVolumeFactor;

	public LargeTransactionIndicator(ChartSettings settings) {
		super(settings);
		strNetBuySell = ThemeManager.getInstance().getUIText(R.string.string_TAT_LargeTrans_NetBuySell);
		strGrandTotal = ThemeManager.getInstance().getUIText(R.string.string_TAT_LargeTrans_GrandTotal);
	}

	@Override
	public void initStrings() {
		if(mPriceGridFormatter == null)
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
	}
	
	@Override
	protected Pair2<String, String> formatValue(double value, int line) {
		IndicatorType mid = IndicatorType.fromMid(mTA.getMid());
		
		if( mCurrentVolumeFactor == null ){
			Pair2<Pair2<String, String>, VolumeUnit> formatResult = VolumeFormatter.formatVolumeValue(mid, value, 
					mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), null);
			mCurrentVolumeFactor = formatResult.second;
		}

		if( line==0 ) {
			Pair2<Pair2<String, String>, VolumeUnit> formatResult = VolumeFormatter.formatVolumeValue(mid, value, 
					mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), null);
			mCurrentVolumeFactor = formatResult.second;
			return formatResult.first;
		}else {
			if( mCurrentVolumeFactor != null ){
				return VolumeFormatter.formatVolumeValue(mid, value, 
						mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), mCurrentVolumeFactor).first;
			}
		}
			
		return Pair2.of("", "");
	}

	@Override
	public String formatLabel(int line) {
		
		String result = EmptyString;
		
		if (line == 0) {
			result = String.format("%s ", strNetBuySell);
		} else if (line == 1) {
			result = String.format("%s ", strGrandTotal);
		}
		
		return result;
	}
	
	@Override
	protected DrawType getDrawType(int line) {		
		if (line == 0) {
			return LineBarIndicator.DrawType.bar;
			
		} else if (line == 1) {
			return LineBarIndicator.DrawType.line;
			
		} else {
			return LineBarIndicator.DrawType.none;
		}
	}	

	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}



}
