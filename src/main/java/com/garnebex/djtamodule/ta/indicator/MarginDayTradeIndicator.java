package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import com.ui.res.ResourceIds.ColorRes;
import com.ui.res.ResourceIds.IndicatorStringRes;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import com.garnebex.djtamodule.ta.indicator.BaseIndicatorRenderer.DrawMode;
import d.a.b.a.model.IndicatorSeries;

import java.util.Map;

public class MarginDayTradeIndicator extends ArrowIndicatorRenderer {

	protected final String mDayTrade;
	protected final String mDayTradeRatio;

	public MarginDayTradeIndicator (ChartSettings settings) {
		super(settings);
		this.mDayTrade = "";
		// The label gets a trailing space here and a leading one in getIndicatorName, giving a
		// space on each side.
		this.mDayTradeRatio = String.format("%s ", new Object[]{ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MarginDayTradeRatio)});
	}

	@Override
	protected Pair2<String, String> formatValue (double value, int lineIndex) {
		if (1 == lineIndex) {
			return VolumeFormatter.formatPercent(value);
		}
		return super.formatValue(value, lineIndex);
	}

	@Override
	public String getIndicatorName (int idx) {
		if (idx == 0) {
			return this.mDayTrade;
		} else if (1 == idx) {
			return String.format(" %s", new Object[]{this.mDayTradeRatio});
		} else {
			return EmptyString;
		}
	}

	@Override
	protected void fillLinePoints (int lineIndex, int loopEnd, int loopBegin, PointSeries linePoints, IndicatorSeries pricePos) {
		if (AppConfig.mSupportMarginDayTradeRatio) {
			double value = DataConstants.INVALID_VALUE;
			// Min and max start at zero, so the maximum is never below zero. If every value is
			// zero or below, the maximum stays zero and the scale is zero.
			Double maxValue = Double.valueOf(0.0d);
			Double minValue = Double.valueOf(0.0d);
			// The first pass scans the visible range for the largest value, which then sets the
			// scale.
			for (int i = loopEnd; i >= loopBegin; i--) {
				double value2 = this.mTADataAgent.getValue(IndicatorType.fromMid(this.mTA.getMid()), lineIndex, i);
				if (value2 > maxValue.doubleValue()) {
					maxValue = Double.valueOf(value2);
				}
				if (value2 < minValue.doubleValue()) {
					minValue = Double.valueOf(value2);
				}
			}
			// the largest value is drawn at two thirds of the value range
			Double scale = maxValue > 0 ? Double.valueOf(66.6667) / maxValue : 0d;
			for (int i = loopEnd; i >= loopBegin; i--) {
				double value3 = this.mTADataAgent.getValue(IndicatorType.fromMid(this.mTA.getMid()), lineIndex, i);
				if (value3 != DataConstants.INVALID_VALUE.doubleValue()) {
					double topValue = pricePos.getTopValue() - pricePos.getBaseValue();
					// Example: a maximum of 50 gives a scale of 66.6667/50 ≈ 1.3333; with top
					// minus base equal to 300, a value of 50 maps to 50·300·1.3333/100 ≈ 200,
					// which is two thirds of 300.
					linePoints.addPoint(i, getTrendType(lineIndex, value, value3), new Point(this.mTimePosition.getXAt(loopEnd - i), pricePos.indexOfValue((value3 * topValue) * scale.doubleValue() / 100.0d)));
					value = value3;
				}
			}
			// The method returns here so the base plotting does not add a second set of points.
			return;
		}
		super.fillLinePoints(lineIndex, loopEnd, loopBegin, linePoints, pricePos);
	}

	@Override
	public void onLayoutChanged () {
		// The base layout runs first, then the no-data bitmap is made for the new layout.
		super.onLayoutChanged();
		createNoDataBitmap();
	}

	@Override
	protected DrawMode getDrawMode (int lineIndex) {
		if (lineIndex == 0) {
			return DrawMode.bar;
		} else if (1 == lineIndex) {
			return DrawMode.line;
		} else {
			return DrawMode.none;
		}
	}

	@Override
	protected IndicatorSeries getPositionFor (int line) {
		return this.mPricePosition;
	}

	@Override
	protected IndicatorSeries getPricePosition () {
		return this.mPricePosition;
	}

	@Override
	protected void drawMarkers (Canvas canvas, int line, PointSeries points) {
		Point point;
		// Each non-empty point becomes a box one bar wide, anchored at the frame bottom and as
		// tall as the distance from the point's y to the bottom.
		int barWidth = this.mTimePosition.getBarWidth();
		DefaultBoxStyle defaultBoxStyle = new DefaultBoxStyle();
		defaultBoxStyle.setPadding(0, 0, 0, 0);
		ColorPair colorPair = new ColorPair();
		Map pointMap = points.getPointMap();
		if (pointMap.size() > 0) {
			int bottom = this.mFrameRect.bottom;
			for (Map.Entry next : (java.util.Set<Map.Entry>) pointMap.entrySet()) {
				point = (Point)((Pair2)next.getValue()).second;
				// Points that are EmptyPoint draw nothing.
				if (point != EmptyPoint) {
					int x = point.x;
					int y = point.y;
					defaultBoxStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);
					colorPair = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_BranchesOfTradingIndicator);
					defaultBoxStyle.setRectColor(this.mStyler.getPaddingLeft());
					int abs = Math.abs(bottom - y);
					// A minimum height of one dp keeps values that sit at the bottom visible as a
					// thin bar.
					if (abs < this.oneDpPixel) {
						abs = this.oneDpPixel;
					}
					drawBox(canvas, defaultBoxStyle, x, bottom, barWidth, abs, colorPair);
				}
			}
		}
	}

}
