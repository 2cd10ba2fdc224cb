/*
 * Turns per-line indicator values into screen points and draws them as connected strokes.
 * onParamChanged rebuilds mIndicatorPositions with one PointSeries per line. onDataChanged refills
 * those series, and drawChart strokes them, so the other two calls have nothing to work on until
 * onParamChanged has run. Each pass reads values from mTADataAgent over a window from mStartIndex
 * down through mRangeSize items, clamped at index 0, and maps them through mTimePosition and
 * mPricePosition. Subclasses can change trend tagging through trendOf and stroke width through
 * initEmptyStrings.
 */
package com.garnebex.djtamodule.ta.indicator.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

public abstract class BaseIndicatorPainter extends BaseIndicatorView {
	/**
	 * List position equals line id: onParamChanged adds one series per line in line order,
	 * disabled lines included, and drawChart looks series up by line id.
	 */
	protected ArrayList<PointSeries> mIndicatorPositions;

	public BaseIndicatorPainter(ChartSettings settings) {
		super(settings);
		mIndicatorPositions = new ArrayList<>();
	}

	@Override
	public void reset() {
		super.reset();
		mIndicatorPositions.clear();
	}

	/**
	 * 該 Panel 對應的區段，是否有資料，
	 *
	 */
	@Override
	public boolean hasData() {
		if (!mIsSupport) {
			return false;
		}

		/* 最大、最小值的搜尋 */
		boolean bMax = false;
		boolean bMin = false;
		double max = DataConstants.INVALID_VALUE;
		double min = DataConstants.INVALID_VALUE;

		int lineCount = mParam.getLineCount(); // 現有幾條線

		for (int line = 0; line < lineCount; line++) {
			/* 是否要畫 */
			boolean enable = mParam.isLineEnable(line);
			if (!enable) {
				continue;
			}

			/* 值域範圍 */
			int startIndex = mStartIndex;
			// The window runs newest to oldest. With mStartIndex 99 and mRangeSize 30 it covers 99
			// down to 70; with mStartIndex 10 the stop of -19 is clamped to 0, giving 11 items.
			int stopIndex = mStartIndex - mRangeSize + 1; // 沒這麼多 item

			if (stopIndex < 0) {
				stopIndex = 0;
			}

			// 取得各條線數值並搜尋最大最小值
			for (int i = startIndex; i >= stopIndex; --i) {
				double number = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getMid()), line, i);
				if (number == DataConstants.INVALID_VALUE)
					continue;  // 略過無效值

				if (number > max || max == DataConstants.INVALID_VALUE) {
					max = number;
					bMax = true;
				}

				if (number < min || min == DataConstants.INVALID_VALUE) {
					min = number;
					bMin = true;
				}
			} // end for
		} // end for

		// Both flags are set by the first valid value, so they stay false only when every enabled
		// line is invalid across the window; otherwise the answer comes from
		// mPricePosition.isAboveValue on the maximum or isBelowValue on the minimum.
		return (bMax && mPricePosition.isAboveValue(max)) || (bMin && mPricePosition.isBelowValue(min));
	}

	@Override
	public void onDataChanged() {
		/* 沒資料也不要改變 */
		if (!mIsSupport || mTADataAgent == null)
			return;

		int startIndex = mStartIndex;
		int stopIndex = mStartIndex - mRangeSize + 1;

		if (stopIndex < 0) {
			stopIndex = 0;
		}

		// Series are refilled in list order, so this counter matches the line id given in
		// onParamChanged; a reused index replaces its old point instead of adding another.
		int line = 0;
		for (PointSeries points : mIndicatorPositions) {
			fillPoints(points, line, startIndex, stopIndex);
			++line;
		}
	}

	@Override
	public void onParamChanged() {
		/* 沒開啟的就不用 work 了 */
		if (!mIsSupport)
			return;

		mIndicatorPositions.clear();    // Clear the old.
		int lineCount = mParam.getLineCount(); // 現有幾條線
		int startIndex = mStartIndex;
		int stopIndex = mStartIndex - mRangeSize + 1; // 沒這麼多 item

		if (stopIndex < 0) {
			stopIndex = 0;
		}

		for (int line = 0; line < lineCount; line++) {
			/* 線計算，此時還不準備轉換座標 */
			PointSeries points = new PointSeries();
			fillPoints(points, line, startIndex, stopIndex);
			mIndicatorPositions.add(points);
		}
	}

	@Override
	public void onDetached() {
		mIndicatorPositions.clear();
	}

	protected void fillPoints(PointSeries points, int line, int startIndex, int stopIndex) {
		/* 前一個數值，用於判斷上、下 */
		double lastNumber = DataConstants.INVALID_VALUE;

		for (int i = startIndex; i >= stopIndex; --i) {
			/* 數值 */
			double number = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getMid()), line, i);

			/* 略過無效值 */
			if (number == DataConstants.INVALID_VALUE)
				continue;

			/* trend : up/down/even */
			final PointSeries.PointTrend trend = trendOf(line, lastNumber, number);

			/* positions : X/Y */
			// 畫線由左而右，但 List 資料由 oldest ~ latest，對調
			int xpos = mTimePosition.getXAt((startIndex - i));
			int ypos = mPricePosition.indexOfValue(number);

			/* add 新的 one */
			points.addPoint(i, trend, new Point(xpos, ypos));

			/* 數值記錄，作為 trend 判斷用 */
			lastNumber = number;
		}
	}

	/**
	 * Ignores its inputs and returns Even; fillPoints passes the previous valid value,
	 * INVALID_VALUE for the first point, so an override can compare neighbours.
	 */
	protected PointSeries.PointTrend trendOf(int line, double last, double number) {
		return PointSeries.PointTrend.Even;
	}

	@Override
	public void drawChart(Canvas canvas) {
		/* 沒開啟時就不用了 */
		if (!mIsSupport)
			return;

		/* 指定的畫線順序 */
		int[] indicatorDrawOrder = mParam.getDrawingSequence();
		// Nothing is drawn unless the series count matches the sequence length; lines later in the
		// sequence paint over earlier ones.
		if (mIndicatorPositions.size() == indicatorDrawOrder.length) {
			/* 針對有序 index 畫各條線 */
			for (int lineId : indicatorDrawOrder) {
				// 該線座標
				PointSeries points = mIndicatorPositions.get(lineId);
				// Only draw the enabled
				if (lineId < mParam.getLineCount() && mParam.isLineEnable(lineId)) {
					/* 畫出該線 */
					drawLine(canvas, lineId, points);
				}
			}
		}
	}

	/**
	 * A lone point becomes a circle of radius half the stroke width; two or more points are joined
	 * in list order into one path.
	 */
	protected void drawLine(Canvas canvas, int lineId, PointSeries points) {
		ArrayList<Pair2<PointSeries.PointTrend, Point>> pointpairs = points.getPoints();
		/* 畫線 */
		if (pointpairs.size() > 0) {
			/* 每條線有獨立的 Paint 可供客製化 */
			Paint paint = new Paint();
			/* 線寬 */
			int lineWidth = initEmptyStrings();

			paint.setAntiAlias(true);
			paint.setStrokeWidth(lineWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setDither(true);
			paint.setStrokeCap(Paint.Cap.ROUND);

			paint.setColor(getLineColor(lineId));

			if (pointpairs.size() == 1) {
				canvas.drawCircle(pointpairs.get(0).second.x, pointpairs.get(0).second.y, lineWidth / 2f, paint);
			} else {
				Path path = new Path();
				// 先移到起點
				path.moveTo(pointpairs.get(0).second.x, pointpairs.get(0).second.y);    // 移動到此點
				// 連接各個數值
				for (int p = 1; p < pointpairs.size(); p++) {
					path.lineTo(pointpairs.get(p).second.x, pointpairs.get(p).second.y);    // 由原點連接到此點
				}
				canvas.drawPath(path, paint);
			}
		}
	}

	protected int initEmptyStrings() {
		return mStyler.getMaxValue();
	}

	static protected Point EmptyPoint = new Point();
}
