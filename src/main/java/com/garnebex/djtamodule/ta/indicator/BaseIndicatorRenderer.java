/*
 * Turns per-line indicator values into screen points and draws each line either as a polyline or
 * as bar markers, as getDrawMode chooses. onParamChanged rebuilds mIndicatorPositions with one
 * PointSeries per line. onDataChanged refills those same series in list order. drawChart walks the
 * parameter's drawing sequence over them. Values are read from mStartIndex down to mStartIndex -
 * mRangeSize + 1, clamped at 0; x comes from mTimePosition and y from the scale that
 * getPositionFor returns for the line.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import app.chart2.IndicatorType;
import app.draw.BoxDrawer;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import d.a.b.a.model.IndicatorSeries;

public abstract class BaseIndicatorRenderer extends PriceGridRenderer {

	public BaseIndicatorRenderer(ChartSettings settings) {
		super(settings);
	}

	@Override
	public void drawChart(Canvas canvas) {
		if(mIsSupport){
			int[] sequence = mParam.getDrawingSequence();
			// Nothing is drawn while the series count differs from the sequence length, for
			// example before onParamChanged has built the list.
			if (mIndicatorPositions.size() == sequence.length) {
				// Sequence entries are used directly as list indexes, so their order decides which
				// line paints over which; later lines cover earlier ones.
				for (int lineIndex : sequence) {
					PointSeries pos = mIndicatorPositions.get(lineIndex);
					if (mParam.isLineEnable(lineIndex)) {
						DrawMode mode = getDrawMode(lineIndex);
						if (mode == DrawMode.line) {
							this.drawLine(canvas, lineIndex, pos);
						} else if (mode == DrawMode.bar) {
							this.drawMarkers(canvas, lineIndex, pos);
						}
					}
				}
			}
		}
	}

			
	@Override
	public void onDataChanged() {
		// Refills the existing point series without recreating them.
		
		if(mIsSupport && mTADataAgent != null){
			// The counter i pairs each existing series with line i, which relies on onParamChanged
			// having added exactly one series per line, in line order.
			int startIndex = mStartIndex;
			int i = 0;
			for(PointSeries pos : mIndicatorPositions) {
				IndicatorSeries p = getPositionFor(i);
				// For example, mStartIndex 99 and mRangeSize 30 give 70. mStartIndex 10 gives -19,
				// clamped to 0, so fewer bars are read near the start of the data.
				int endIndex = (mStartIndex - mRangeSize + 1);
				if (endIndex < 0) {
					endIndex = 0;
				}
	
				// A null scale leaves the series untouched for this line; the counter still
				// advances so the later lines keep their pairing.
				if (p != null) {
					DrawMode mode = getDrawMode(i);
					if (mode == DrawMode.line) {
						fillLinePoints(i, startIndex, endIndex, pos, p);
					} else if (mode == DrawMode.bar) {
						fillBarPoints(i, startIndex, endIndex, pos, p);
					}
				}
				i ++;
			}
		}
	}	
	
	@Override
	public void onParamChanged() {
		if(mIsSupport){
			this.mIndicatorPositions.clear();
			
			int lineCount = mParam.getLineCount();
			int startIndex = mStartIndex;
			for (int i = 0; i < lineCount; i++) {
				PointSeries pos = new PointSeries();
				IndicatorSeries p = getPositionFor(i);
				int endIndex = (mStartIndex - mRangeSize + 1);
				if (endIndex < 0) {
					endIndex = 0;
				}
	
				// A line without a scale still gets an empty series below, which keeps list index
				// equal to line index.
				if (p != null) {
					DrawMode mode = getDrawMode(i);
					if (mode == DrawMode.line) {
						fillLinePoints(i, startIndex, endIndex, pos, p);
					} else if (mode == DrawMode.bar) {
						fillBarPoints(i, startIndex, endIndex, pos, p);
					}
				}
				this.mIndicatorPositions.add(pos);
			}
		}
	}


	/**
	 * preVal holds the last valid value seen, so invalid values are skipped without breaking the
	 * trend comparison. Index startIndex maps to getXAt(0), and each older index moves one step
	 * further along the time scale.
	 */
	protected void fillLinePoints(int lineIndex, int startIndex, int endIndex, PointSeries pos, IndicatorSeries p) {
		double preVal = DataConstants.INVALID_VALUE;

		for (int j = startIndex; j >= endIndex; j--) {
			double value = mTADataAgent.getValue(IndicatorType.fromMid(this.mTA.getMid()), lineIndex, j);
			if (value != DataConstants.INVALID_VALUE) {

				PointSeries.PointTrend trand = trendOf(lineIndex, preVal, value);
				int pointX = mTimePosition.getXAt(startIndex - j);
				int pointY = p.indexOfValue(value);
				pos.addPoint(j, trand, new Point(pointX, pointY));
				preVal = value;
			}
		}
	}

	protected void fillBarPoints(int lineIndex, int startIndex, int endIndex, PointSeries pos, IndicatorSeries p) {
		double preVal = DataConstants.INVALID_VALUE;
		for (int j = startIndex; j >= endIndex; j--) {
			double value = mTADataAgent.getValue(IndicatorType.fromMid(this.mTA.getMid()), lineIndex, j);
			// A zero in bar mode becomes an EmptyPoint placeholder with Even trend, and preVal is
			// not updated. The next trend is therefore compared against the last non-zero value.
			if (value == 0) {
				pos.addPoint(j, PointSeries.PointTrend.Even, EmptyPoint);
			} else if (value != DataConstants.INVALID_VALUE) {
				
				PointSeries.PointTrend trand = getTrendType(lineIndex, preVal, value);
				int pointX = mTimePosition.getXAt(startIndex - j);
				int pointY = p.indexOfValue(value);
				pos.addPoint(j, trand, new Point(pointX, pointY));
				preVal = value;
			}
		}
	}
	
	/**
	 * The loops walk from newer to older indexes, so preVal belongs to the later bar. For example,
	 * preVal 5 then value 3 gives Down, 3 then 5 gives Up, and the first valid value (preVal still
	 * invalid) gives Even.
	 */
	protected PointSeries.PointTrend getTrendType(int lineIndex, double preVal, double value) {
		if (preVal == DataConstants.INVALID_VALUE) {
			return PointSeries.PointTrend.Even;
		} else if (preVal > value) {
			return PointSeries.PointTrend.Down;
		} else if (preVal < value) {
			return PointSeries.PointTrend.Up;
		} else
		{
			return PointSeries.PointTrend.Even;
		}
	}


	protected abstract void drawMarkers(Canvas canvas, int lineIndex, PointSeries points);

	protected abstract DrawMode getDrawMode(int lineIndex);


	protected enum DrawMode {
		none, line, bar,
	}

	/**
	 * BoxDrawer.measureBox places the rect from the style's alignment and padding. The rect is
	 * filled with the background colour, then shrunk one pixel on every side and stroked with the
	 * foreground colour. The rect is modified in place, so the inset must come after the fill.
	 */
	protected void drawBox(Canvas canvas, DefaultBoxStyle box, int x, int y, int width, int height, ColorPair color) {
		Rect measureRect = BoxDrawer.measureBox(box, x, y, width, height);

		Paint bPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bPaint.setAntiAlias(true);
		bPaint.setColor(color.background);
		bPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(measureRect, bPaint);

		measureRect.left++;
		measureRect.top++;
		measureRect.right--;
		measureRect.bottom--;

		bPaint.setColor(color.foreground);
		bPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(measureRect, bPaint);
	}
}
