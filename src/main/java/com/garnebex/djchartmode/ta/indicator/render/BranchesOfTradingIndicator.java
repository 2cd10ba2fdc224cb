/*
 * Draws one bar for each plotted point, all in a single theme color, under a blank label. Every
 * line is drawn as bars. Both the line position and the price position map to the same plain price
 * series. On release, the grid prices are normalized after the base release step.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultBoxStyle;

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
 * 分點進出
 */
public class BranchesOfTradingIndicator extends PriceLabelIndicator {
	

	public BranchesOfTradingIndicator(ChartSettings settings) {
		super(settings);
	}

	@Override
	public String formatLabel(int line) {
		return EmptyString;
	}
		
	@Override
	public void onRelease() {
		super.onRelease();
		normalizeGridPrices();
	}
	
	@Override
	protected DrawType getDrawType(int line) {		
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
    protected void drawBar(Canvas canvas, int line, IndicatorPoints lineData){
    	final int itemWidth = mTimePosition.getBarWidth();
    	DefaultBoxStyle boxStylerBar = new DefaultBoxStyle();
    	// clear padding
    	boxStylerBar.setPadding(0, 0, 0, 0);	
    	ColorPair lineColorPair = new ColorPair();
		Map<Integer, Pair2<Trend, Point>> pointsMap = lineData.getPointMap();
		
		if( pointsMap.size() > 0) {
			// Bars grow upward from the bottom edge of the frame, so each bar's height is the
			// distance from that edge to the point's y.
			final int deltaY_Diff = mFrameRect.bottom;
			
			for (Map.Entry<Integer, Pair2<Trend, Point>> entry : pointsMap.entrySet()) {
				Pair2<Trend, Point> pointTrend = entry.getValue();
				Point position = pointTrend.second;
				
				// Points stored as the shared empty point have no position and are skipped, which
				// leaves a gap at that index.
				if (position != EmptyPoint) {
					int xCenter = position.x, yOffset = position.y;		
					boxStylerBar.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
					lineColorPair = ThemeManager.getInstance().getUiColor(R.color.color_TAC_BranchesOfTradingIndicator);
					boxStylerBar.setRectColor(mStyler.getPaddingLeft());
					
					// Heights below one dp are raised to one dp. For example, bottom 400 and y 400
					// give a height of 0, which is drawn as oneDpPixel, so the bar still shows.
					int height = Math.abs(deltaY_Diff - yOffset);
					if(height < oneDpPixel){
						height = oneDpPixel;
					}
					drawBox(canvas, boxStylerBar, xCenter, deltaY_Diff, itemWidth, height, lineColorPair);
				}
				
			}			
		}			
    }	
	
}
