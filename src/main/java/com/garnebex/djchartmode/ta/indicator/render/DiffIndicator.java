package com.garnebex.djchartmode.ta.indicator.render;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;

/**
 * 相減平滑異同移動平均線
 */
public class DiffIndicator extends SymbetryIndicator {

	public DiffIndicator(ChartSettings settings) {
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
		// Line 0 is drawn as a line and line 1 as bars. Any other line is not drawn.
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
		
		// Line 0 sets the volume unit. Other lines reuse it so both share one scale.
		if( line==0 ) {
			Pair2<Pair2<String, String>, VolumeUnit> formatResult = VolumeFormatter.formatVolumeValue(mid, value, 
					mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), null);
			mCurrentVolumeFactor = formatResult.second;
			return formatResult.first;
		}else {
			// A line other than 0 that is formatted before line 0 has no unit yet and returns an
			// empty pair.
			if( mCurrentVolumeFactor != null ){
				return VolumeFormatter.formatVolumeValue(mid, value, 
						mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getMarket().getMarket(), mCurrentVolumeFactor).first;
			}
		}
			
		return Pair2.of("", "");
	}
}
