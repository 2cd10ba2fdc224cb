/*
 * Draws MACD as lines plus a bar series on a price scale symmetric about zero. onRelease rebuilds
 * the grid labels from the frame's value range, mirrored above and below a fixed "0".
 * fillBarPoints places each visible value at twice its size. compareDirection colours bars by the
 * sign of the value, not by the change from the previous bar. Labels come from static format
 * strings, loaded once, filled with the MACD parameters.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Point;

import app.chart.ChartSettings;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import price.step.PriceLimitCalculator;
import app.draw.TextDrawer;

import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_MACD;
import com.garnebex.res.R;

import java.util.LinkedHashMap;

/**
 * Moving Average Convergence/Divergence
 */
public class MacdIndicator extends MarkerDrawer {
	
	private static String DIFFormatString ;
	private static String MACDFormatString ;
	
	private static String OSCFormatStirng ;
	
	private void initLineColors() {
		
		if(DIFFormatString == null){
			DIFFormatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_MACD_Lookup_DIF);
			MACDFormatString = ThemeManager.getInstance().getUIText(R.string.string_TAT_MACD_Lookup_MACD);
			OSCFormatStirng = ThemeManager.getInstance().getUIText(R.string.string_TAT_MACD_Lookup_OSC);
		}
	}

	public MacdIndicator(ChartSettings settings) {
		super(settings);
		initLineColors();
	}

	@Override
	public void onRelease() {
		// The grid is replaced on every release, and the zero line always carries the label "0".
		mGridPrice = new LinkedHashMap<Double, String>();
		mGridPrice.put(0.0, "0");
		
		final int textHeight = TextDrawer.measureTextHeight(mStyler.getPaint2());
		final int top = mFrameRect.top;
		// The value range is read half a text height inside the top and bottom of the frame.
		final int bottom = mFrameRect.bottom - (textHeight / 2);
		
		final double upper = mSymbetryPricePostition.getValueAt(top + textHeight/2);
		final double lower = mSymbetryPricePostition.getValueAt(bottom);
		// One third of the value range, used as the target when searching for a nearest price.
		final double zero = (upper - lower) / 3;
		
		final double tickDistance = mSymbetryPricePostition.getLowValue() * textHeight;
		
		initStrings();
		mPriceGridFormatter.calibrate(upper, lower, 3 , tickDistance);
		final double baseTickSize = mPriceGridFormatter.getTickSize();
		final double nearest = mPriceGridFormatter.findNearestPrice(zero, zero + baseTickSize, zero - baseTickSize, true).first;
		// A nearest price of zero falls back to the calibrated tick size. Any step below 0.001 is
		// raised to 0.001, so each pass of the loop moves the price down.
		final double tickSize = nearest == 0.0 ? baseTickSize : nearest;
		final double tickSize1 = tickSize < 0.001 ? 0.001 : tickSize;
		
		if(tickSize1 > 0){
			// grid labels are mirrored around the zero line
			for (double price = upper; price > 0 && tickSize1 > 0;) {
				// Each rounded price gets a positive label and a negative twin, both cut to six
				// characters. For example, if rounding gives 1.0 and then 0.5, the loop adds 1.0,
				// 0.5, -1.0 and -0.5. A rounded zero adds nothing, because "0" is already in the
				// grid.
				Pair2<Double, String> roundResult = mPriceGridFormatter.roundPrice(price, false);
				
				// A negative or NaN rounded price ends the loop, since NaN also fails the >= test.
				if(!(roundResult.first >= 0)){
					break;
				}
				
				if(roundResult.first != 0){
					String labelString = roundResult.second.length()>6? roundResult.second.substring(0, 6):roundResult.second;
					mGridPrice.put(roundResult.first, " " + labelString);
					mGridPrice.put(0 - roundResult.first, "-" + labelString);
				}
				price = PriceLimitCalculator.subtract(roundResult.first, tickSize1);
			}
		}
	}
		
	@Override
	protected void fillBarPoints(int lineDataPosition, int screenEndIdx, int screenBeginIdx, IndicatorPoints points, IndicatorSeries pricePosition) {
		double lastData = DataConstants.INVALID_VALUE;
		// Walks from the newest visible index down to the oldest. x comes from the offset to
		// screenEndIdx, so screenEndIdx sits at offset zero.
		for (int timeIndex = screenEndIdx; timeIndex >= screenBeginIdx; timeIndex--) {
			double data = mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getMid()), lineDataPosition, timeIndex);
			double yValue = data * 2;
			Trend trend;
			// zero values get no bar position
			if (yValue == 0.0) {
				trend = Trend.Even;
				points.addPoint(timeIndex, trend, EmptyPoint);
			} else if (data != DataConstants.INVALID_VALUE) {
				trend = compareDirection(lineDataPosition, lastData, data);
				final int xPosition = mTimePosition.getXAt(screenEndIdx - timeIndex);
				final int yPosition = pricePosition.indexOfValue(yValue);
				points.addPoint(timeIndex, trend, new Point(xPosition, yPosition));				
				lastData = data;
			}
		}
	}
		
	@Override
	protected Trend compareDirection(int lineDataPosition, double lastData, double data) {
		// The trend depends only on the sign of the value: positive is Up, negative is Down, zero
		// is Even. lastData is not consulted.
		if (data == 0.0) {
			return Trend.Even;
		}
		
		return data > 0 ? Trend.Up : Trend.Down;
	}
	
	@Override
	protected Pair2<String, String> formatValue(double value, int line) {
		return Pair2.of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String formatLabel(int line) {
		TAParam_MACD macdParam = (TAParam_MACD)mParam;
		String result = EmptyString;
		
		switch (line) {
		case 0: //DIF
			result = String.format(DIFFormatString, macdParam.mDIF_SHORT, macdParam.mDIF_LONG);				
			break;
		case 1: //MACD
			result = String.format(MACDFormatString, macdParam.mMACD);
			break;
		case 2: //OSC			
			result = OSCFormatStirng;			
			break;
		}
		return result;
	}
	

	@Override
	protected DrawType getDrawType(int line) {		
		if (line == mParam.getLineCount() - 1) {
			return LineBarIndicator.DrawType.bar;
		} else {
			return LineBarIndicator.DrawType.line;
		}
	}
	

	@Override
	protected IndicatorSeries getPricePosition() {
		return mSymbetryPricePostition;
	}
	
	@Override
	protected IndicatorSeries getPositionForLine(int line) {
		return mSymbetryPricePostition;
	}

}
