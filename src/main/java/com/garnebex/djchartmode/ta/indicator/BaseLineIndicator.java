/*
 * Turns the per-line values of a technical indicator into screen points over the visible bar
 * window and draws them as polylines. refresh builds one IndicatorPoints per configured line. It
 * walks bar indexes from mStartIndex back across mRangeSize bars and converts each valid value to
 * x through the time axis and to y through the price axis. updateRange re-walks the same window
 * into the existing point sets. drawIndicator paints the enabled lines in the order given by the
 * drawing sequence. resetState and onUpdate empty the cached points, so nothing is drawn until
 * refresh runs again.
 */
package com.garnebex.djchartmode.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

import app.chart.ChartSettings;
import app.chart2.IndicatorType;

abstract public class BaseLineIndicator extends BaseIndicator {
	
	protected static Point EmptyPoint = new Point();
	
	/**
	 * One entry per indicator line, indexed by line number; drawIndicator draws only when its size
	 * equals the drawing sequence length.
	 */
	protected ArrayList<IndicatorPoints> mIndicatorPositions = new ArrayList<>();
	
	public BaseLineIndicator(ChartSettings uiSetting) {
		super(uiSetting);
	}
	
	@Override
	public void resetState() {
		super.resetState();
		mIndicatorPositions.clear();
	}	

    @Override
    public boolean hasData() {
        if (!mIsSupport) {
            return false;
        }

        int lineCount = mParam.getLineCount();
        // INVALID_VALUE means no value seen yet, so the first valid value sets both extremes.
        double maxVal = DataConstants.INVALID_VALUE;
		double minVal = DataConstants.INVALID_VALUE;
        for (int i = 0; i < lineCount; ++i) {
            if (!mParam.isLineEnable(i)) {
                continue;
            }

            int currentIndex = mStartIndex;
            // The window covers mRangeSize bars ending at mStartIndex, clamped at 0; for example
            // start 10 with range 30 scans indexes 10 down to 0.
            int minIndex = mStartIndex - mRangeSize + 1;
            if (minIndex < 0)
                minIndex = 0;
            while (currentIndex >= minIndex) {
                double value = mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getMid()), i, currentIndex);
				if (value != DataConstants.INVALID_VALUE) {
					if (value > maxVal || maxVal == DataConstants.INVALID_VALUE)
						maxVal = value;
					
					if (value < minVal || minVal == DataConstants.INVALID_VALUE)
						minVal = value;
				}
                currentIndex--;
            }
        }

		// If no enabled line has a valid value in the window, both flags stay false and the method
		// reports no data.
		boolean bMax = (maxVal == DataConstants.INVALID_VALUE) ? false : mPricePosition.isAboveValue(maxVal);
		boolean bMin = (minVal == DataConstants.INVALID_VALUE) ? false : mPricePosition.isBelowValue(minVal);
		return bMax || bMin;
    }
	
	@Override
	public void updateRange() {
		if (!mIsSupport || mTADataAgent == null)
			return;

		int pos = mStartIndex;
		int lastPos = mStartIndex - mRangeSize + 1;
		if (lastPos < 0)
			lastPos = 0;
			
		int i = 0;
		// Each existing point set is refilled for its own line; an index already in its map keeps
		// its place in the order, while newly reached indexes are appended at the end.
		for(IndicatorPoints points : mIndicatorPositions) {
			addPoints(points, i++, pos, lastPos);
		}
	}

	@Override
	public void refresh() {
		if(!mIsSupport) return;
		
		mIndicatorPositions.clear();

		int lineCount = mParam.getLineCount();
		int pos = mStartIndex;
		int lastPos = mStartIndex - mRangeSize + 1;
		if(lastPos < 0) lastPos = 0;

		// A point set is built for every line, enabled or not, so list positions match line
		// numbers.
		for(int i = 0; i < lineCount; ++i) {
			IndicatorPoints points = new IndicatorPoints();
			addPoints(points, i, pos, lastPos);
			mIndicatorPositions.add(points);
		}
	}
	
	@Override
	public void onUpdate() {
		mIndicatorPositions.clear();
	}

	protected void addPoints(IndicatorPoints points, int ln, int pos, int lastPos) {
		
		double lastVal = DataConstants.INVALID_VALUE;
		int index = pos;
		while(index >= lastPos) {
			double dbVal = mTADataAgent.getValueAt(IndicatorType.fromMid(mTA.getMid()), ln, index);
			// Bars without a value are skipped, so the polyline joins the neighbouring valid
			// points directly, and lastVal keeps the previous valid value for getTrend.
			if(dbVal != DataConstants.INVALID_VALUE) {
				Trend trend = getTrend(ln, lastVal, dbVal);
				// x comes from the offset back from the newest bar: with pos 99 and lastPos 70,
				// index 99 maps to offset 0 and index 70 to offset 29.
				int x = mTimePosition.getXAt(pos - index);
				int y = mPricePosition.indexOfValue(dbVal);
				points.addPoint(index, trend, new Point(x, y));

				lastVal = dbVal;
			}
			--index;
		}
	}
	
	/**
	 * Returns the trend of the current value against the previous one.
	 * Subclasses can override this to classify the points.
	 */
	protected Trend getTrend(int ln, double lastVal, double currVal) {
		// The base class classifies every point as Even.
		return Trend.Even;
	}
	
	@Override
	public void drawIndicator(Canvas canvas) {

		if(!mIsSupport) return;

		int [] drawa = mParam.getDrawingSequence();
		// When the sizes differ, for example after a reset and before refresh, nothing is drawn.
		if(mIndicatorPositions.size() != drawa.length) return;

		for(int i : drawa) {
			IndicatorPoints pv = mIndicatorPositions.get(i);
			if(i < mParam.getLineCount() && mParam.isLineEnable(i)) {
				drawLine(canvas, i, pv);
			}
		}
	}
	
	protected void drawLine(Canvas canvas, int ln, IndicatorPoints pv) {

		ArrayList<Pair2<Trend, Point>> pts = pv.getPoints();
		if(pts.size() > 0) {
			Paint paint = new Paint();
			int lineWidth = mStyler.getMaxValue();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(lineWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setDither(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(getLineColor(ln));
			// A one-point path has no segment to stroke, so a single value is shown as a circle of
			// half the line width.
			if(pts.size() == 1) {
				canvas.drawCircle(pts.get(0).second.x, pts.get(0).second.y, lineWidth / 2f, paint);
			} else {
				Path path = new Path();							
				path.moveTo(pts.get(0).second.x, pts.get(0).second.y);
				for(int i = 1; i < pts.size(); i++) {
					path.lineTo(pts.get(i).second.x, pts.get(i).second.y);
				}
				canvas.drawPath(path, paint);
			}
		}
	}
}
