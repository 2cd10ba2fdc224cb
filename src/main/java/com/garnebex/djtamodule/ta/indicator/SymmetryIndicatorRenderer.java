/*
 * Draws indicators whose bar values are signed around zero. Line-mode lines use the shared linear
 * scale, while bar-mode lines use a separate RatioPriceScale, with bars extending from the y of
 * value zero and coloured by sign. The ratio scale is created in isTouchConsumed, kept in step in
 * onSizeChanged and onReset, and dropped in reset, so those methods need isTouchConsumed to run
 * first. After the base layout has built the grid prices, onLayoutChanged relabels them through
 * createNoDataBitmap.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djtamodule.ta.chart.bar.scale.RatioPriceScale;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries.PointTrend;
import d.a.b.a.model.IndicatorSeries;

public abstract class SymmetryIndicatorRenderer extends BaseIndicatorRenderer {

	/**
	 * Null until isTouchConsumed runs, and null again after reset.
	 */
	protected RatioPriceScale mSymbetryPricePostition;

	public SymmetryIndicatorRenderer(ChartSettings settings) {
		super(settings);
	}

	@Override
	public void reset() {
		super.reset();

		this.mSymbetryPricePostition = null;
	}
	
	@Override
	public boolean isTouchConsumed(int w, int h) {
		// Created before delegating; the returned value only reports whether mPricePosition was
		// created on this call.
		if (mSymbetryPricePostition == null) {
			mSymbetryPricePostition = new RatioPriceScale(w, h, 0.2f);
		}

		return super.isTouchConsumed(w, h);
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		// Throws NullPointerException if the ratio scale has not been created yet; onReset has the
		// same requirement.
		mSymbetryPricePostition.setSpan(w, h);
	}
	
	@Override
	public void onReset() {
		super.onReset();
		mSymbetryPricePostition.reset();
	}

	@Override
	protected IndicatorSeries getPositionFor(int lineIndex) {
		// Disabled lines and lines with draw mode none get null, so the base class leaves their
		// series empty and drawMarkers draws nothing for them.
		if (mParam.isLineEnable(lineIndex)) {
			DrawMode mode = getDrawMode(lineIndex);
			if (mode == DrawMode.line) {
				return mPricePosition;
			} else if (mode == DrawMode.bar) {
				return mSymbetryPricePostition;
			}
		}
		return null;
	}

	@Override
	protected PointSeries.PointTrend getTrendType(int lineIndex, double preVal, double value) {
		if (value == 0) {
			return PointSeries.PointTrend.Even;
		} else if (value > 0) {
			return PointSeries.PointTrend.Up;
		} else {
			return PointSeries.PointTrend.Down;
		}
	}


	@Override
	protected void drawMarkers(Canvas canvas, int lineIndex, PointSeries points) {
		int barWidth = this.mTimePosition.getBarWidth();
		DefaultBoxStyle drawBoxStyle = new DefaultBoxStyle();
		drawBoxStyle.setPadding(0, 0, 0, 0);

		// The colour is replaced for every drawn point, because Even points are skipped and only
		// Up or Down reach the drawing.
		ColorPair styleColor = mStyler.getTitleUi();

		ArrayList<Pair2<PointSeries.PointTrend, Point>> arrayPoint = points.getPoints();
		IndicatorSeries position = getPositionFor(lineIndex);
		if(arrayPoint.size() > 0  && position != null)
		{
			// The zero line comes from the bar line's ratio scale, so bars grow from it in both
			// directions.
			int priceZeroY = position.indexOfValue(0);
			for (int i = 0; i < arrayPoint.size(); i++)
			{
				Point point = arrayPoint.get(i).second;
				PointTrend ptTrand = arrayPoint.get(i).first;
				if(point != EmptyPoint && ptTrand != PointTrend.Even)
				{
					int x = point.x;
					int y = point.y;

					// Up bars use bottom alignment and Down bars top alignment;
					// BoxDrawer.measureBox turns that into the rect placed against the zero line.
					if (ptTrand == PointTrend.Up) {
						styleColor = mStyler.getAxisUi();
						drawBoxStyle.setRectColor(mStyler.getPaddingTop());

						drawBoxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
					} else if (ptTrand == PointTrend.Down) {
						styleColor = mStyler.getLabelUi();
						drawBoxStyle.setRectColor(mStyler.getPaddingBottom());
						drawBoxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
					}

					// For example, a zero line at 150 and a point at 120 give a height of 30; a
					// point at 180 also gives 30.
					int height = Math.abs(priceZeroY - y);
					if (height < this.oneDpPixel) {
						height = this.oneDpPixel;
					}

					drawBox(canvas, drawBoxStyle, x, priceZeroY, barWidth, height, styleColor);
				}
			}
		}
	}
	
	@Override
	public void onLayoutChanged() {
		super.onLayoutChanged();
		
		// The super call must come first, so that mGridPrice is rebuilt before createNoDataBitmap
		// relabels it.
		createNoDataBitmap();
	}
}
