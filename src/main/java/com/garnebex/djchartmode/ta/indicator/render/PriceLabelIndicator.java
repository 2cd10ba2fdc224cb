/*
 * Adds bar drawing to the line/bar indicator. Each bar rises from the frame bottom to its point's
 * y position, and its colours depend on whether volume rose or fell against the neighbouring bar.
 * A padded price scale is created on the first double tap, and subclasses supply which lines are
 * bars.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;

import com.garnebex.djchartmode.ta.touch.series.DataWindow;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;

import java.util.Map;

public abstract class PriceLabelIndicator extends LineBarIndicator {
	
	public PriceLabelIndicator(ChartSettings settings) {
		super(settings);
	}


	@Override
	public boolean onDoubleTapAt(int a_x, int a_y) {

		// The scale is created only once; the return value tells the caller whether a new scale
		// was made.
		if (mPricePosition == null) {
			mPricePosition = new PaddedPriceScale(0.3f, 0.3f, a_x, a_y, true, 0);
			return true;
		}
		
		return false;
	}

	
	@Override
	public void onUpdate() {
		super.onUpdate();
	}

	@Override
	protected void drawBar(Canvas a_canvas, int a_lineId, IndicatorPoints a_points) {
		// Bar width follows the time scale's bar width, so the bars line up with the x slots from
		// fillBarPoints.
		int barOffset = mTimePosition.getBarWidth();
		int barWidth = barOffset;
		int barHeight = barOffset;
		
		DefaultBoxStyle boxStyle = new DefaultBoxStyle();
		boxStyle.setPadding(0, 0, 0, 0);
		
		ColorPair colorPair = new ColorPair();
		
		Map<Integer, Pair2<IndicatorPoints.Trend, Point>> mapPonts = a_points.getPointMap();

		if (mapPonts.size() > 0) {
			int baseY = mFrameRect.bottom;

			for (Map.Entry<Integer, Pair2<IndicatorPoints.Trend, Point>> between : mapPonts.entrySet()) {
				
				int key = between.getKey();
				
				Pair2<IndicatorPoints.Trend, Point> value = between.getValue();

				Point p = value.second;
				
				// Zero-value bars were stored with this exact EmptyPoint instance, so a reference
				// comparison is enough to skip them.
				if (p == EmptyPoint)
					continue;
				
				int drawX = p.x;
				int drawY = p.y;
				
				boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
				
				// Volume at key is compared with the entry at key + 1. Higher volume uses the axis
				// colours with padding-top, lower uses the label colours with padding-bottom.
				// Equal volume, an index out of range, or a null entry falls back to the title
				// colours with padding-left.
				if (mTAHistoryData != null && key >= 0 && key < mTAHistoryData.getTotal()) {
					
					DataWindow.Entry2 preVolume = mTAHistoryData.getEntry(key + 1);
					DataWindow.Entry2 currentVolume = mTAHistoryData.getEntry(key);
					
					if (preVolume != null && currentVolume != null) {
						if (currentVolume.getVolume() > preVolume.getVolume()) {
							colorPair = mStyler.getAxisUi();
							boxStyle.setRectColor(mStyler.getPaddingTop());
						} else if (currentVolume.getVolume() < preVolume.getVolume()) {
							colorPair = mStyler.getLabelUi();
							boxStyle.setRectColor(mStyler.getPaddingBottom());
						} else {
							colorPair = mStyler.getTitleUi();
							boxStyle.setRectColor(mStyler.getPaddingLeft());
						}
					} else {
						colorPair = mStyler.getTitleUi();
						boxStyle.setRectColor(mStyler.getPaddingLeft());
					}
				} else {
					colorPair = mStyler.getTitleUi();
					boxStyle.setRectColor(mStyler.getPaddingLeft());
				}

				// The height is at least oneDpPixel, so a value drawn exactly at the frame bottom
				// still shows as a thin bar instead of nothing.
				barHeight = Math.abs(baseY - drawY);
				if (barHeight < oneDpPixel)
					barHeight = oneDpPixel;
				
				drawBox(a_canvas, boxStyle, drawX, baseY, barWidth, barHeight, colorPair);
			}
		}
	}

}
