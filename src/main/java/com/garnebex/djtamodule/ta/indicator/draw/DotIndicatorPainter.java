/*
 * Draws each enabled line as separate filled circles, one per stored point, with no joining path.
 * It keeps the base class's draw order, size check and enabled check, and ignores the trend tags
 * stored with each point.
 */
package com.garnebex.djtamodule.ta.indicator.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.chart.ChartSettings;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

/**
 * 點，以點繪製各條線的數值
 */
public abstract class DotIndicatorPainter extends BaseIndicatorPainter {
	public DotIndicatorPainter(ChartSettings settings) {
		super(settings);
	}

	@Override
	public void drawChart(Canvas canvas) {
		if (!mIsSupport)
			return;
		int[] indicatorDrawOrder = mParam.getDrawingSequence();
		if (mIndicatorPositions.size() == indicatorDrawOrder.length) {
			for (int lineId : indicatorDrawOrder) {
				PointSeries points = mIndicatorPositions.get(lineId);
				if (lineId < mParam.getLineCount() && mParam.isLineEnable(lineId)) {
					/* 每條線有獨立的 Paint 可供客製化 */
					Paint paint = new Paint();
					/* 色彩 */
					int lineColor = getLineColor(lineId);
					paint.setColor(lineColor);
					/* 半徑 */
					int lineWidth = mStyler.getMinValue();

					// lineWidth is used as the circle radius, taken from mStyler.getMinValue(), so
					// a value of 3 gives dots 6 pixels across.
					paint.setAntiAlias(true);
					paint.setStrokeWidth(1);
					paint.setStyle(Paint.Style.FILL);

					ArrayList<Pair2<PointSeries.PointTrend, Point>> pointpairs = points.getPoints();
					if (pointpairs.size() > 0) {
						for (int i = 0; i < pointpairs.size(); i++) {
							canvas.drawCircle(pointpairs.get(i).second.x,
									pointpairs.get(i).second.y, lineWidth, paint);
						}
					}
				}
			}
		}
	}
}
