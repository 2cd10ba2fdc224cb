/*
 * Renders MACD as an indicator symmetric around zero. Every line uses the symmetric price
 * position; the last line is drawn as bars and the others as lines. onLayoutChanged rebuilds the
 * grid labels by calibrating the tick formatter to the frame and stepping down from the top value,
 * adding a matching positive and negative label at each step. Bar points are plotted at twice
 * their raw value and coloured by sign. The three static format strings are loaded by the first
 * instance.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.draw.TextDrawer;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MACD;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries.PointTrend;
import com.garnebex.djtamodule.ta.indicator.BaseIndicatorRenderer.DrawMode;
import d.a.b.a.model.IndicatorSeries;
import price.step.PriceLimitCalculator;

import java.util.LinkedHashMap;

public class MacdIndicator extends SymmetryIndicatorRenderer {

	private static String DIFFormatString = null;
	private static String MACDFormatString = null;
	private static String OSCFormatStirng = null;

	public MacdIndicator (ChartSettings settings) {
		super(settings);
		initFormatStrings();
	}

	private void initFormatStrings () {
		// DIF alone is tested because all three strings are assigned together.
		if (DIFFormatString == null) {
			DIFFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MACD_Lookup_DIF);
			MACDFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MACD_Lookup_MACD);
			OSCFormatStirng = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MACD_Lookup_OSC);
		}
	}

	@Override
	public void onLayoutChanged () {
		// A fresh map on each layout drops labels from the old frame; being a LinkedHashMap, it
		// keeps zero as the first entry.
		this.mGridPrice = new LinkedHashMap();
		this.mGridPrice.put(Double.valueOf(0.0d), "0");
		int textHeight = TextDrawer.measureTextHeight(this.mStyler.getPaint2());
		// The top and bottom values are read half a text height inside each frame edge.
		double value = this.mSymbetryPricePostition.getValueAt(this.mFrameRect.top + (textHeight / 2));
		double value2 = this.mSymbetryPricePostition.getValueAt(this.mFrameRect.bottom - (textHeight / 2));
		// The target step between labels is a third of the visible range; for example, top 3.0 and
		// bottom -3.0 give a step of 2.0.
		double d = (value - value2) / 3.0d;
		double lowValue = this.mSymbetryPricePostition.getLowValue() * ((double) textHeight);
		initLineColors();
		this.mPriceGridFormatter.calibrate(value, value2, 3, lowValue);
		double tickSize = this.mPriceGridFormatter.getTickSize();
		Pair2 nearestPrice = this.mPriceGridFormatter.findNearestPrice(d, d + tickSize, d - tickSize, true);
		// A zero nearest price falls back to one tick, and the step is then kept at 0.001 or more,
		// so each loop pass moves down by a positive amount.
		double doubleValue = ((Double) nearestPrice.first).doubleValue() != 0.0d ? ((Double) nearestPrice.first).doubleValue() : tickSize;
		if (doubleValue < 0.001d) {
			doubleValue = 0.001d;
		}
		if (doubleValue > 0.0d) {
			Pair2 roundPrice;
			while (true) {
				// Loop trace with top 3.0 and step 1.0: the rounded prices 3, 2 and 1 each add a
				// plus and minus label, then the value reaches 0 and the first check returns. The
				// labels are 0, ±3, ±2 and ±1. A rounded zero adds nothing but still steps down.
				if (!(value > 0.0d && doubleValue > 0.0d)) {
					return;
				} else if (!(((Double)(roundPrice = this.mPriceGridFormatter.roundPrice(value,false)).first).doubleValue() >= 0.0d)) {
					return;
				} else if (((Double)roundPrice.first).doubleValue() != 0.0d) {
					// grid labels are cut to six characters
					String label;
					if (((String) roundPrice.second).length() > 6) {
						label = ((String) roundPrice.second).substring(0, 6);
					} else {
						label = (String) roundPrice.second;
					}
					((LinkedHashMap) this.mGridPrice).put((Double)roundPrice.first, " " + label);
					// The positive label has a leading space and the negative one a minus, so both
					// labels have the same length for the same magnitude.
					this.mGridPrice.put(Double.valueOf(0.0d - ((Double) roundPrice.first).doubleValue()), "-" + label);
				}
				// The next value is stepped from the rounded price, not the raw value.
				value = PriceLimitCalculator.subtract((Double)roundPrice.first, Double.valueOf(doubleValue));

			}
		}
	}

	@Override
	protected void fillBarPoints (int lineIndex, int loopEnd, int loopBegin, PointSeries linePoints, IndicatorSeries pricePos) {
		// This holds the last valid raw value and is passed to getTrendType, which here looks only
		// at the current value.
		double value = DataConstants.INVALID_VALUE;
		for (int loop = loopEnd; loop >= loopBegin; loop--) {
			double rawValue = this.mTADataAgent.getValue(IndicatorType.fromMid(this.mTA.getMid()), lineIndex, loop);
			// Bars are placed at double the raw value; for example, raw 0.5 is positioned at 1.0.
			// A zero gets EmptyPoint with an Even trend.
			double value2 = rawValue * 2.0d;
			if (value2 == 0.0d) {
				linePoints.addPoint(loop, PointTrend.Even, EmptyPoint);
			} else if (rawValue != DataConstants.INVALID_VALUE.doubleValue()) {
				// X comes from the distance to loopEnd, so loopEnd lands at offset 0 and earlier
				// indexes lie further along.
				linePoints.addPoint(loop, getTrendType(lineIndex, value, rawValue), new Point(this.mTimePosition.getXAt(loopEnd - loop), pricePos.indexOfValue(value2)));
				value = rawValue;
			}
		}
	}

	@Override
	protected PointTrend getTrendType (int lineIndex, double v1, double v2) {
		// Only the sign of v2 decides the trend; v1 is not read.
		if (v2 == 0.0d) {
			return PointTrend.Even;
		}
		if (v2 > 0.0d) {
			return PointTrend.Up;
		}
		return PointTrend.Down;
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		return Pair2.<String, String>of(VolumeFormatter.formatAmount(value), "");
	}

	@Override
	public String getIndicatorName (int idx) {
		TAParam_MACD tAParam_MACD = (TAParam_MACD)this.mParam;
		if (idx == 0) {
			return String.format(DIFFormatString, new Object[]{Integer.valueOf(tAParam_MACD.mDIF_SHORT), Integer.valueOf(tAParam_MACD.mDIF_LONG)});
		} else if (idx == 1) {
			return String.format(MACDFormatString, new Object[]{Integer.valueOf(tAParam_MACD.mMACD)});
		} else if (idx == 2) {
			return OSCFormatStirng;
		} else {
			return EmptyString;
		}
	}

	@Override
	protected DrawMode getDrawMode (int lineIndex) {
		// With three lines, indexes 0 and 1 are drawn as lines and only index 2, the last, as
		// bars.
		if (lineIndex == this.mParam.getLineCount() - 1) {
			return DrawMode.bar;
		} else {
			return DrawMode.line;
		}
	}

	@Override
	protected IndicatorSeries getPricePosition (){
		return mSymbetryPricePostition;
	}

	@Override
	protected IndicatorSeries getPositionFor (int line) {
		return mSymbetryPricePostition;
	}

}
