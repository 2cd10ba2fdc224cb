package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultBoxStyle;
import app.chart2.IndicatorType;
import app.pricing.tick.AlternateScaledTickCalculator;

import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.res.R;

import java.util.Map;

/**
 * 單月營收 
 */
public class MonthlyIncomeIndicator extends PriceLabelIndicator {

	public MonthlyIncomeIndicator(ChartSettings settings) {
		super(settings);
		// This replaces the "Error Text" default, since field initializers run before the
		// constructor body.
		mMonthlyIncome = ThemeManager.getInstance().getUIText(R.string.string_TAT_MonthlyIncome);
	}
	
	@Override
	public void initStrings() {
		if(mPriceGridFormatter == null)
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
	}
	
	@Override
	public String formatLabel(int line) {		
		if (line==0) {
			return mMonthlyIncome + " ";
		}
		return EmptyString;
	}
	
	@Override
	protected LineBarIndicator.DrawType getDrawType(int line) {		
		return LineBarIndicator.DrawType.bar;
	}
	
	@Override
	protected IndicatorSeries getPositionForLine(int line) {
		return mPricePosition;
	}
	
	@Override
	protected IndicatorSeries getPricePosition() {
		return mPricePosition;
	}	
    
    @Override
    protected void drawBar(Canvas canvas, int line, IndicatorPoints lineData) {
    	final int itemWidth = mTimePosition.getBarWidth();
    	// The flags are rebuilt from the data agent on every draw.
    	boolean[] isRiseFall = initLineColors();
    	DefaultBoxStyle boxStylerBar = new DefaultBoxStyle();
    	// clear padding
    	boxStylerBar.setPadding(0, 0, 0, 0);	
    	ColorPair lineColorPair = new ColorPair();
		Map<Integer, Pair2<Trend, Point>> pointsMap = lineData.getPointMap();
		
		if( pointsMap.size() > 0) {
			final int deltaY_Diff = mFrameRect.bottom;
			final int upSize = isRiseFall.length;
			for (Map.Entry<Integer, Pair2<Trend, Point>> entry : pointsMap.entrySet()) {
				int index = entry.getKey();		
				Pair2<Trend, Point> pointTrend = entry.getValue();
				Point position = pointTrend.second;
				
				if (position != EmptyPoint) {
					int xCenter = position.x, yOffset = position.y;		
					boxStylerBar.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);

					// Indexes past the end of the flag array use the rising colours; when the
					// count is zero, that is every index.
					if(index  < upSize){
						if (isRiseFall[index]) {
							lineColorPair = mStyler.getAxisUi();
							boxStylerBar.setRectColor(mStyler.getPaddingTop());
						} else {
							lineColorPair = mStyler.getLabelUi();
							boxStylerBar.setRectColor(mStyler.getPaddingBottom());
						}
					}else{
						lineColorPair = mStyler.getAxisUi();
						boxStylerBar.setRectColor(mStyler.getPaddingTop());
					}			
					
					// Height is the distance from the bottom edge to the point, raised to at least
					// one dp.
					int height = Math.abs(deltaY_Diff - yOffset);
					if(height < oneDpPixel){
						height = oneDpPixel;
					}
					drawBox(canvas, boxStylerBar, xCenter, deltaY_Diff, itemWidth, height, lineColorPair);
				}
			}			
		}			
    }

	// flags each bar by comparing its value with the one at the next index; ties take that bar's flag
	private boolean[] initLineColors() {
		// The count is the data agent's flag for this model. The last index is always flagged true
		// because it has no next value to compare with. For example, values 5, 3, 3, 4 give index
		// 3 true, index 2 false (3 < 4), index 1 false (a tie copies index 2), and index 0 true (5
		// > 3).
		final int count = mTADataAgent.getFlagAt(mModelID, 0);
		boolean[] colorFlag = new boolean[count];
		int timeIndex1 = count - 1;
		for (int timeIndex = timeIndex1; timeIndex >= 0; timeIndex--) {
			colorFlag[timeIndex] = false;
			if (timeIndex == timeIndex1) {
				colorFlag[timeIndex] = true;
			} else {
				double data1 = mTADataAgent.getValueAt(mModelID, 0, timeIndex);
				double data2 = mTADataAgent.getValueAt(mModelID, 0, timeIndex+1);				
				if( data1 > data2 ){
					colorFlag[timeIndex] = true;
				}else if( data1 < data2 ){
					colorFlag[timeIndex] = false;
				}else{
					colorFlag[timeIndex] = colorFlag[timeIndex + 1];
				}
			}
		}
		
		return colorFlag;
	}
    
	
	/////////////////////////
	// fields
	/////////////////////////
	protected String mMonthlyIncome = "Error Text";
	/**
	 * Model id used for both the count lookup and the value lookups.
	 */
	protected IndicatorType mModelID = IndicatorType.MID_MonthlyIncome;
}
