/*
 * Draws bar-mode indicator lines as filled, outlined boxes that rise from the bottom edge of the
 * frame to each point's y. Each box is coloured by comparing the history close at the point's
 * index with the close at the next index. BaseIndicatorRenderer fills the point map and calls
 * drawMarkers only for lines whose draw mode is bar. The price scale is created lazily on the
 * first isTouchConsumed call.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.Map;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djtamodule.ta.history.HistoryData.HistoryEntry;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries.PointTrend;

public abstract class ArrowIndicatorRenderer extends BaseIndicatorRenderer {

	public ArrowIndicatorRenderer(ChartSettings settings) {
		super(settings);
	}

	@Override
	public boolean isTouchConsumed(int w, int h) {
		// The scale is built once, with 0.3f margins and a true flag where PriceGridRenderer
		// passes 0.01f and false; true is returned only on the call that creates it.
		if (mPricePosition == null) {
			mPricePosition = new LinearPriceScale(0.3f, 0.3f, w, h, true, 0.0);
			return true;
		}
		return false;
	}

	@Override
	public void onReset() {
		super.onReset();
	}

	@Override
	protected void drawMarkers(Canvas canvas, int lineIndex, PointSeries points) {
		int barWidth = mTimePosition.getBarWidth();
		// One style object and one colour pair are reused for every point, so alignment and rect
		// colour are set again on each pass before drawing.
		DefaultBoxStyle drawBoxStyle = new DefaultBoxStyle();
		drawBoxStyle.setPadding(0, 0, 0, 0);
		ColorPair styleColor = new ColorPair();
		Map<Integer, Pair2<PointTrend, Point>> pointMap = points.getPointMap();
		if(pointMap.size() > 0)
		{
			// Every box is anchored at the frame's bottom edge rather than at the y of a zero
			// value.
			int priceZeroY = mFrameRect.bottom;
			for (Map.Entry<Integer, Pair2<PointTrend, Point>> entry:pointMap.entrySet())
			{
				int index = entry.getKey();
				Point point = entry.getValue().second;
				// fillBarPoints stores the shared EmptyPoint for zero values, and the identity
				// check skips those indices.
				if(point != EmptyPoint)
				{
					int x = point.x;
					int y = point.y;
					
					drawBoxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);

					// A valid index compares close[index] with close[index + 1]: for example 10.5
					// against 10.0 takes the axis/top colours, 9.5 against 10.0 takes the
					// label/bottom colours, and equal closes take the title/left colours. No
					// history, an out-of-range index or a missing entry also falls back to the
					// title/left colours.
					if (mTAHistoryData != null && index >= 0 && index < mTAHistoryData.getTotal())
					{
						HistoryEntry ccc = mTAHistoryData.getEntry(index + 1);
						HistoryEntry ddd = mTAHistoryData.getEntry(index);
						if (ccc != null && ddd != null) {
							if (ddd.getClose() > ccc.getClose()) {
								styleColor = mStyler.getAxisUi();
								drawBoxStyle.setRectColor(mStyler.getPaddingTop());
							} else if (ddd.getClose() < ccc.getClose()) {
								styleColor = mStyler.getLabelUi();
								drawBoxStyle.setRectColor(mStyler.getPaddingBottom());
							} else {
								styleColor = mStyler.getTitleUi();
								drawBoxStyle.setRectColor(mStyler.getPaddingLeft());
							}
						}
						else{
							styleColor = mStyler.getTitleUi();
							drawBoxStyle.setRectColor(mStyler.getPaddingLeft());
						}
					}
					else{
						styleColor = mStyler.getTitleUi();
						drawBoxStyle.setRectColor(mStyler.getPaddingLeft());
					}
						// For example, a bottom of 400 and a y of 395 give a height of 5. A y of
						// 400 gives 0, which is raised to oneDpPixel so the marker stays visible.
						int height = Math.abs(priceZeroY - y);
						if (height < this.oneDpPixel) {
							height = this.oneDpPixel;
						}

						drawBox(canvas, drawBoxStyle, x, priceZeroY, barWidth, height, styleColor);
				}
			}
			
		}
	}
}
