/*
 * Turns indicator series values into screen points and draws each enabled line as either a
 * polyline or bars, as chosen per line by subclasses. refresh rebuilds one IndicatorPoints per
 * line, and updateRange refills those same objects for the current window. drawIndicator then
 * walks them in the parameter's drawing sequence. All three return at once when the indicator is
 * not supported. Both fill methods walk bar indices downward from mStartIndex. Bar subclasses
 * supply drawBar and can use drawBox for framed rectangles.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import app.chart.ChartSettings;
import app.draw.BoxDrawer;
import app.chart2.IndicatorType;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultBoxStyle;

import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.uiconfig.ColorPair;

public abstract class LineBarIndicator extends PriceGridDrawer {

	public LineBarIndicator(ChartSettings settings) {
		super(settings);
	}

	protected enum DrawType {
		none, line, bar
	}
	
	@Override
	public void drawIndicator(Canvas a_canvas) {
		if (!mIsSupport)
			return ;
		
		int[] seq = mParam.getDrawingSequence();
		
		// Drawing is skipped unless refresh has built exactly one point set per entry in the
		// drawing sequence. This keeps get(i) from reading a missing or stale index.
		if (mIndicatorPositions.size() == seq.length) { // make sure data in drawable status
			for (int i : seq) {
		
				IndicatorPoints ip = mIndicatorPositions.get(i);
	
				if (mParam.isLineEnable(i)) {
					DrawType drawType = getDrawType(i);
					
					if (drawType == DrawType.line)
						drawLine(a_canvas, i, ip);
					else if (drawType == DrawType.bar)
						drawBar(a_canvas, i, ip);
				}
			}
		}
	}

	@Override
	public void updateRange() {
		if (!mIsSupport || mTADataAgent == null)
			return;
		
		int base = mStartIndex;
		
		int i = 0;
		// Point sets are refilled in place and not cleared. The counter i pairs each stored set
		// with its line id, in the order refresh added them.
		for (IndicatorPoints ip : mIndicatorPositions) {
			
			IndicatorSeries is = getPositionForLine(i);
			// The window covers mRangeSize bars ending at mStartIndex. For example, start 99 and
			// range 50 give end 50, and a start of 10 with range 50 clamps the end to 0.
			int end = mStartIndex - mRangeSize + 1;
			if (end < 0)
				end = 0;
			
			if (is != null) {
				DrawType drawType = getDrawType(i);
				
				if (drawType == DrawType.line)
					fillLinePoints(i, base, end, ip, is);
				else if (drawType == DrawType.bar)
					fillBarPoints(i, base, end, ip, is);
			}
			
			i++;
		}
	}

	@Override
	public void refresh() {
		if (!mIsSupport)
			return;
		
		// Clearing here forces a full rebuild, so the list size always matches the parameter's
		// current line count.
		mIndicatorPositions.clear();
		
		int lineCount = mParam.getLineCount();
		int base = mStartIndex;
		for (int i = 0; i < lineCount; i++) {
			IndicatorPoints ip = new IndicatorPoints();
			IndicatorSeries is = getPositionForLine(i);
			int end = mStartIndex - mRangeSize + 1;
			if (end < 0)
				end = 0;
			
			if (is != null) {
				DrawType drawType = getDrawType(i);
				
				if (drawType == DrawType.line)
					fillLinePoints(i, base, end, ip, is);
				else if (drawType == DrawType.bar) {
					fillBarPoints(i, base, end, ip, is);
				}
			}
			
			
			// An empty set is added even when a line has no series, so list positions stay aligned
			// with line ids.
			mIndicatorPositions.add(ip);
		}
	}
	
	/**
	 * Walks from a_start down to a_end and skips values equal to the invalid marker. The trend for
	 * each point compares it with the last valid value before it, so a gap does not reset the
	 * comparison.
	 */
	protected void fillLinePoints(int a_lineId, int a_start, int a_end, IndicatorPoints a_points, IndicatorSeries a_positions) {
		double cur = 0, last = DataConstants.INVALID_VALUE;
		
		int base = a_start;
		for (int x = a_start; x >= a_end; --x) {
			
			cur = mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getMid()), a_lineId, x);
			if (cur != DataConstants.INVALID_VALUE.doubleValue()) {
				IndicatorPoints.Trend trend = getTrend(a_lineId, last, cur);
				// The x slot is the distance from the window start. For example, a_start 99 and x
				// 97 map to getXAt(2).
				int xPos = mTimePosition.getXAt(base - x);
				int yPos = a_positions.indexOfValue(cur);
				
				a_points.addPoint(x, trend, new Point(xPos, yPos));
				
				last = cur;
			}
		}
	}
	
	protected void fillBarPoints(int a_lineId, int a_start, int a_end, IndicatorPoints a_points, IndicatorSeries a_positions) {
		double cur = 0, last = DataConstants.INVALID_VALUE;
		
		int base = a_start;
		for (int x = a_start; x >= a_end; --x) {
			
			cur = mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getMid()), a_lineId, x);
			
			// Zero values are recorded with the shared EmptyPoint so bar drawers can skip them by
			// identity. last is not updated, so the next bar is compared with the value before the
			// zero.
			if (cur == 0) {
				a_points.addPoint(x, IndicatorPoints.Trend.Even, EmptyPoint);
			} else if (cur != DataConstants.INVALID_VALUE.doubleValue()) {
				IndicatorPoints.Trend trend = compareDirection(a_lineId, last, cur);
				int xPos = mTimePosition.getXAt(base - x);
				int yPos = a_positions.indexOfValue(cur);
				
				a_points.addPoint(x, trend, new Point(xPos, yPos));
				
				last = cur;
			}
		}
	}
	
	/**
	 * Returns Even for the first valid value, when no earlier value exists. Otherwise it gives the
	 * direction of change; for example, last 5 and current 7 give Up.
	 */
	protected IndicatorPoints.Trend compareDirection(int a_lineId, double a_last, double a_current) {
		if (a_last == DataConstants.INVALID_VALUE.doubleValue())
			return IndicatorPoints.Trend.Even;
		
		if (a_last > a_current)
			return IndicatorPoints.Trend.Down;
		else if (a_last < a_current)
			return IndicatorPoints.Trend.Up;
		else
			return IndicatorPoints.Trend.Even;
	}

	/**
	 * Fills the measured rectangle with the background colour, then strokes the foreground outline
	 * on the same Paint object.
	 */
	protected void drawBox(Canvas a_canvas, DefaultBoxStyle a_boxStyle, int a_x, int a_y, int a_widht, int a_height, ColorPair a_ui) {
		Rect rect = BoxDrawer.measureBox(a_boxStyle, a_x, a_y, a_widht, a_height);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setColor(a_ui.background);
		paint.setStyle(Paint.Style.FILL);
		a_canvas.drawRect(rect, paint);

		{
			// Shrinking the rectangle by one pixel on each side keeps the stroke inside the filled
			// area.
			rect.left++;
			rect.top++;
			rect.right--;
			rect.bottom--;
			paint.setColor(a_ui.foreground);
			paint.setStyle(Paint.Style.STROKE);
			a_canvas.drawRect(rect, paint);
		}
	}
	
	protected abstract DrawType getDrawType(int a_lineId);
	
	protected abstract void drawBar(Canvas a_canvas, int a_lineId, IndicatorPoints a_points);

}
