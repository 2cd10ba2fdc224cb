/*
 * Draws a two-series indicator: series 0 is bars in one themed colour, and series 1 is a line,
 * both on mPricePosition. fillLinePoints rescales every series so that its largest value in the
 * visible window sits at about two thirds of the scale span. Series 0 values are shown as volumes,
 * which also refreshes mCurrentVolumeFactor. Series 1 values are shown as percentages.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultBoxStyle;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.res.AppResources.ColorRes;
import com.garnebex.res.AppResources.StringRes;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockDayTradeTA extends PriceLabelIndicator {

	// STRING
	final protected String mStockDayTrade = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_StockDayTrade_DayTrade);
	final protected String mStockDayTradeRate = ThemeManager.getInstance()
			.getUIText(StringRes.string_TAT_StockDayTrade_Rate);
	
	// Volume unit
	protected VolumeUnit mCurrentVolumeFactor;

	final private Logger		logger				= LoggerFactory
			.getLogger(getClass());
	public StockDayTradeTA(ChartSettings chartStyle) {
		super(chartStyle);
	}
	
	// Price Axis 
	@Override
	public void initStrings() {
		
		// Created only once, from the symbol info available at the first call.
		if (mPriceGridFormatter == null) {
			mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
		}
	}
	
	// Line string
	@Override
	public String formatLabel(int index) {
		
		// Both labels get a trailing space. Any index past 1 is unlabelled.
		if (index == 0) {
			return mStockDayTrade + " ";
		} else if (index == 1) {
			return mStockDayTradeRate + " ";
		}
		return EmptyString;
	}
	
	// Draw type
	@Override
	protected DrawType getDrawType(int index) {
		
		// Series 0 is drawn by drawBar and series 1 as a line. Any other index is not drawn.
		if (index == 0) {
			return DrawType.bar;
		}
		else if (index == 1) {
			return DrawType.line;
		}
		return DrawType.none;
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
	
	// Scale
	@Override
	protected Pair2<String, String> formatValue(double value, int index) {
		
		IndicatorType modelID = IndicatorType.fromMid(mTA.getModelId());
		
		// The first call with any index sets the unit from this value, so the unit is never null
		// after the first format.
		if (mCurrentVolumeFactor == null) {
			mCurrentVolumeFactor = VolumeFormatter.formatVolumeValue(modelID, value, 
					mSymbolInfo.getMarketType().getTradeUnit(), mSymbolInfo.getSymbolType().getValue(), null).second;
		}
		
		// For series 0 the volume formatter's text pair is returned, and its unit replaces the
		// stored one.
		if (index == 0) {
			Pair2<Pair2<String, String>, VolumeUnit> ret = VolumeFormatter.formatVolumeValue(modelID, value, 
					mSymbolInfo.getMarketType().getTradeUnit(), mSymbolInfo.getSymbolType().getValue(), null);
			mCurrentVolumeFactor = ret.second;
			return ret.first;
			
		} else  if (index == 1) {
			// Series 1 is shown as a percentage. Other indexes get an empty pair.
			return VolumeFormatter.formatPercent(value);
		}
		
		return Pair2.of("", "");
	}
	
	// Draw points
	@Override
	protected void fillLinePoints(int lineIndex, int start, int stop, 
			IndicatorPoints indicatorPoints, IndicatorSeries scaleSeries) {
		
		// Starts as the invalid marker, so the first valid point's trend is computed with no real
		// previous value.
		double lastValue = DataConstants.INVALID_VALUE;
		
		// Get max/min value in xy window
		Double dMaxValue = 0d;
		Double dMinValue = 0d;
		// Indexes run downward from start to stop. The maximum starts at 0, so a window of only
		// negative values leaves dMaxValue at 0.
		for (int orderIndex = start; orderIndex >= stop; orderIndex--) {
			double value = this.mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getModelId()), lineIndex, orderIndex);
			if (value > dMaxValue) {
				dMaxValue = value;
			}
			if (value < dMinValue) {
				dMinValue = value;
			}
		}
		
		// Scale so that the largest value reaches about two thirds of the range
		Double p = 66.6667;
		// With a positive maximum, p becomes 66.6667 divided by it. For a maximum of 300, p is
		// about 0.2222, so 300 maps to 0.6667 of the span and 150 maps to 0.3333. A maximum of 0
		// or less gives p 0, which puts every point at the scale's zero.
		p = dMaxValue > 0 ? p / dMaxValue : 0d;
		
		// Loop data
		for (int orderIndex = start; orderIndex >= stop; orderIndex--) {
			double value = this.mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getModelId()), lineIndex, orderIndex);
			// Invalid values get no point, and they do not update lastValue.
			if (value == DataConstants.INVALID_VALUE) {
				continue;
			}
			
			// Trend
			Trend trend = getTrend(lineIndex, lastValue, value);
			
			// x comes from the distance from start, so the newest index lands in the first slot. y
			// is the scaled fraction of the scale's span, turned into a pixel by indexOfValue.
			int x = mTimePosition.getXAt(start - orderIndex);
			// y
			int y = scaleSeries.indexOfValue((scaleSeries.getBaseValue() - scaleSeries.getTopValue()) * value * p / 100);
			
			// Add to indicator points
			indicatorPoints.addPoint(orderIndex, trend, new Point(x, y));
			
			lastValue = value;
		}
	}

	// Draw bar
	@Override
	protected void drawBar(Canvas canvas, int lineIndex, IndicatorPoints indicatorPoints) {
		
		// Set bar width
		int realBarWidth = mTimePosition.getBarWidth();
		
		// Point style
		DefaultBoxStyle lineStyle = new DefaultBoxStyle();
		lineStyle.setPadding(0, 0, 0, 0);
		ColorPair lineColor = new ColorPair();
		
		Map<Integer, Pair2<Trend, Point>> pointMaps = indicatorPoints.getPointMap();
		if (pointMaps.size() > 0) {
			
			// Each bar is anchored at the bottom of the frame and drawn upward to its point.
			int zeroBottomY = mFrameRect.bottom;
			
			for (Map.Entry<Integer, Pair2<Trend, Point>> pointMap : pointMaps.entrySet()) {
				
				Pair2<Trend, Point> pointValue = pointMap.getValue();
				Point point = pointValue.second;
				
				// Only the shared EmptyPoint instance is skipped, and the check is by reference.
				if (point == EmptyPoint) {
					continue;
				}
				
				// Set point
				int x = point.x;
				int y = point.y;
				
				// Set box alignment
				lineStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
				
				// Every bar uses the same themed colour and rect colour, with no up or down
				// colouring.
				lineColor = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_BranchesOfTradingIndicator);
				lineStyle.setRectColor(this.mStyler.getPaddingLeft());
				
				
				// Set bar height
				int realBarHeight = Math.abs(zeroBottomY - y);
				// The height never goes below one dp, so near-zero values are still visible.
				if (realBarHeight < oneDpPixel) {
					realBarHeight = oneDpPixel;
				}
								
				// Draw box
				drawBox(canvas, lineStyle, x, zeroBottomY, realBarWidth, realBarHeight, lineColor);
			}
		}
	}
}
