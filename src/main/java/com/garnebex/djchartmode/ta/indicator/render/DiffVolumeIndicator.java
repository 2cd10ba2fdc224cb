package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;

/**
 * 相減量平滑異同移動平均線
 */
public class DiffVolumeIndicator extends SymbetryIndicator {
	public DiffVolumeIndicator(ChartSettings settings) {
		super(settings);
	}
	
	@Override
	public String formatLabel(int line) {
		// Line 0 has no label and line 1 is labeled DIFF. Any other line also gets an empty label.
		String formatString = EmptyString;
		switch (line) {
		case 0:
			formatString = EmptyString;
			break;
		case 1:
			formatString=DIFF;
			break;
		}
		return formatString;
	}
	
	@Override
	protected LineBarIndicator.DrawType getDrawType(int line) {		
		switch (line) {
		case 0:
			return DrawType.line;
		case 1:
			return DrawType.bar;					
		default:
			return DrawType.none;
		}
	}
	
	@Override
	protected Pair2<String, String> formatValue(double value, int line) {
		IndicatorType mid = IndicatorType.fromMid(mTA.getMid());
		
		// Line 0 sets the volume unit, and line 1 is formatted in that same unit.
		if( line==0 ) {
			Pair2<Pair2<String, String>, VolumeUnit> formatResult = VolumeFormatter.formatVolumeValue(mid, value, 
					mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), null);
			mCurrentVolumeFactor = formatResult.second;
			return formatResult.first;
		}else {
			// If line 0 has not been formatted yet there is no unit, so the result is an empty
			// pair.
			if( mCurrentVolumeFactor != null ){
				return VolumeFormatter.formatVolumeValue(mid, value, 
						mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), mCurrentVolumeFactor).first;
			}
		}
			
		return Pair2.of("", "");
	}

}
