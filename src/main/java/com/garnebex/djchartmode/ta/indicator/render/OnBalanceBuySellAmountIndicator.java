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
 * 現貨淨買賣金額
 */
public class OnBalanceBuySellAmountIndicator extends MarkerDrawer {
	
	final protected String strNetBuySell;
	final protected String strGrandTotal;
	
	/**
	 * Null until the first formatValue call; after that, it is shared by all lines of this
	 * instance.
	 */
	protected VolumeUnit mCurrentVolumeFactor;

	public OnBalanceBuySellAmountIndicator(ChartSettings settings) {
		super(settings);
		strNetBuySell = ThemeManager.getInstance().getUIText(R.string.string_TAT_OBBSAmount_NetBuySell );
		strGrandTotal = ThemeManager.getInstance().getUIText(R.string.string_TAT_OBBSAmount_GrandTotal);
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
			// The unit is null here only if the formatter returned no unit, and then the line
			// shows two empty strings.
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
			// A trailing space is appended to each theme label; lines other than 0 and 1 keep the
			// empty string.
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
