/*
 * Draws a shareholding series as bars rising from the bottom edge of the frame. Each bar takes the
 * up or down colour pair from a trend array that initLineColors works out for the series named by
 * mModelID. Subclasses set mModelID and the mPercent label template in their constructors, so the
 * defaults only matter if they do not. Every series and the price position use mPricePosition.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultBoxStyle;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;

import java.util.Map;

public class ShareHoldingBaseTA extends PriceLabelIndicator {
	
	// STRING
	protected String mPercent = "Error Unit";
	/**
	 * Stays MID_None unless a subclass constructor sets it. initLineColors reads the flag and the
	 * values under this ID.
	 */
	protected IndicatorType mModelID = IndicatorType.MID_None;

	public ShareHoldingBaseTA(ChartSettings chartStyle) {
		super(chartStyle);
	}
	
	// Price Axis 
	@Override
	public void initStrings() {
		
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}
	
	// Line string
	@Override
	public String formatLabel(int index) {
		
		return EmptyString;
	}
	
	// Draw type
	@Override
	protected DrawType getDrawType(int index) {
		
		// Every series index is drawn as a bar.
		return DrawType.bar;
	}
	
	// Scale
	@Override
	protected IndicatorSeries getPositionForLine(int index) {
		
		return mPricePosition;
	}
	
	// Price position
	@Override
	protected IndicatorSeries getPricePosition() {
		
		return mPricePosition;
	}
	
	@Override
	protected void drawBar(Canvas canvas, int lineIndex, IndicatorPoints indicatorPoints) {
		
		// Set bar width
		int realBarWidth = mTimePosition.getBarWidth();
		
		// Check up trend
		boolean[] isUp = initLineColors();
		
		// Point style
		DefaultBoxStyle lineStyle = new DefaultBoxStyle();
		lineStyle.setPadding(0, 0, 0, 0);
		ColorPair lineColor = new ColorPair();
				
		// With no points, nothing is drawn.
		Map<Integer, Pair2<Trend, Point>> pointMaps = indicatorPoints.getPointMap();
		if (pointMaps.size() > 0) {
			
			// Every bar is anchored at the bottom edge of the frame, so it grows upward to the
			// point's y.
			int zeroBottomY = mFrameRect.bottom;
			
			int sizeIsUp = isUp.length;
			for (Map.Entry<Integer, Pair2<Trend, Point>> pointMap : pointMaps.entrySet()) {
				
				int idx = pointMap.getKey();
				Pair2<Trend, Point> pointValue = pointMap.getValue();
				Point point = pointValue.second;
				
				// This is a reference comparison, so only the shared EmptyPoint instance is
				// skipped.
				if (point == EmptyPoint) {
					continue;
				}
				
				int x = point.x;
				int y = point.y;
				
				// Set box alignment
				lineStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
				
				// Set box line style
				if (idx < sizeIsUp) {
					// Points whose key falls inside the trend array take the up or down colours.
					// Keys past its end get the up colours, as coded in the else branch.
					if (isUp[idx] == true) {
						lineColor = mStyler.getAxisUi();
						lineStyle.setRectColor(mStyler.getPaddingTop());
					} else {
						lineColor = mStyler.getLabelUi();
						lineStyle.setRectColor(mStyler.getPaddingBottom());
					}
				} else {
					// always up
					lineColor = mStyler.getAxisUi();
					lineStyle.setRectColor(mStyler.getPaddingTop());
				}
				
				// Set bar height
				int realBarHeight = Math.abs(zeroBottomY - y);
				// A height under one dp is raised to oneDpPixel, so values at the baseline still
				// show as a thin bar.
				if (realBarHeight < oneDpPixel) {
					realBarHeight = oneDpPixel;
				}
								
				// Draw box
				drawBox(canvas, lineStyle, x, zeroBottomY, realBarWidth, realBarHeight, lineColor);
			}
		}
	}
		
	// Up trend
	private boolean[] initLineColors() {
		// The flag at position 0 is used as the number of values. A count of 0 gives an empty
		// array, so every bar falls to the up colours.
		int valueCount = this.mTADataAgent.getFlagAt(mModelID, 0);
		boolean[] bUp = new boolean[valueCount];
		
		// The loop walks backward so that on a tie each entry can copy the flag already set for
		// the entry after it. The final entry is always up. For values 5, 3, 3, 4 the result is
		// up, down, down, up.
		for (int i = valueCount-1; i >= 0; i--) {
			// Default
			bUp[i] = false;
			
			// 最後一筆
			if (i == (valueCount-1)) {
				bUp[i] = true;
				continue;
			}
						
			double valueCurr = this.mTADataAgent.getValueAt(mModelID, 0, i);
			double valueNext = this.mTADataAgent.getValueAt(mModelID, 0, i+1);
			
			// An entry is up when it is larger than the next one and down when smaller. Equal
			// values carry over the next entry's flag.
			if (valueCurr > valueNext) {
				bUp[i] = true;
			} else if (valueCurr < valueNext) {
				bUp[i] = false;
			} else {
				bUp[i] = bUp[i+1];
			}
			
		}
		return bUp;
	}
}
