package com.garnebex.djtamodule.ta.indicator.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultTextStyle;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

/**
 * 線，lines to link each point by period
 */
public abstract class LineIndicatorPainter extends BaseIndicatorPainter {
	public LineIndicatorPainter(ChartSettings settings) {
		super(settings);
	}

	@Override
	public void drawChart(Canvas canvas) {
		if (!mIsSupport)
			return;

		int[] indicatorDrawOrder = mParam.getDrawingSequence();
		if (mIndicatorPositions.size() == indicatorDrawOrder.length) {
			// 照著指定順序畫
			for (int lineId : indicatorDrawOrder) {
				PointSeries points = mIndicatorPositions.get(lineId);
				if (lineId < mParam.getLineCount() && mParam.isLineEnable(lineId)) {
					ArrayList<Pair2<PointSeries.PointTrend, Point>> pointpairs = points.getPoints();
					if (pointpairs.size() > 0) {
						// The folded id picks only the colour; the series itself is still fetched
						// by the real line id.
						int cyclicId = cyclicIndex(lineId);
						/* 每條線有獨立的 Paint 可供客製化 */
						Paint paint = new Paint();
						/* 線寬 */
						int lineWidth = mStyler.getMaxValue();
						paint.setAntiAlias(true);
						paint.setStrokeWidth(lineWidth);
						paint.setStyle(Paint.Style.STROKE);
						paint.setDither(true);
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setColor(getLineColor(cyclicId));

						if (pointpairs.size() == 1) {
							canvas.drawCircle(pointpairs.get(0).second.x, pointpairs.get(0).second.y, lineWidth / 2f, paint);
						} else {
							Path path = new Path();
							// 先移到起點
							path.moveTo(pointpairs.get(0).second.x, pointpairs.get(0).second.y); // 移動到此點
							// 連接各個數值
							for (int p = 1; p < pointpairs.size(); p++) {
								path.lineTo(pointpairs.get(p).second.x, pointpairs.get(p).second.y); // 由原點連接到此點
							}
							// 繪製
							canvas.drawPath(path, paint);
						}
					}
				}
			}
		}
	}

	// 0 固定，其餘以 1--3 三個顏色循環
	protected int cyclicIndex(int lineId) {
		if (lineId == 0)
			return 0;

		int cyclic_times = lineId % 3; // 3 個顏色循環 3--1
		if (cyclic_times == 0)
			cyclic_times = 3;

		return cyclic_times;
	}

	@Override
	public DefaultTextStyle getLineStyler(int lineId) {
		return super.getLineStyler(cyclicIndex(lineId));
	}
}
