/*
 * Draws each enabled indicator line as separate filled dots at its computed points instead of a
 * connected line. It follows the same drawing sequence and size check as the base class, so later
 * entries in the sequence paint over earlier ones.
 */
package com.garnebex.djchartmode.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

import app.chart.ChartSettings;

abstract public class DotIndicator extends BaseLineIndicator {
	
	public DotIndicator(ChartSettings uiSetting) {
		super(uiSetting);
	}

	@Override
	public void drawIndicator(Canvas canvas) {
		if(!mIsSupport) return;
		
		int drawings [] = mParam.getDrawingSequence();
		if(mIndicatorPositions.size() != drawings.length) return;
		
		for(int order : drawings) {
			IndicatorPoints pv = mIndicatorPositions.get(order);
			if(order < mParam.getLineCount() && mParam.isLineEnable(order)) {
				Paint paint = new Paint();
				paint.setColor(getLineColor(order));
				// Dot radius comes from the styler's minimum value, whereas line drawing uses its
				// maximum value as stroke width.
				int ovalRadius = mStyler.getMinValue();
				paint.setAntiAlias(true); 
				paint.setStrokeWidth(1);
				paint.setStyle(Paint.Style.FILL);
				ArrayList<Pair2<Trend, Point>> pts = pv.getPoints();
				if(pts.size() > 0) {
					for(int i = 0; i < pts.size(); i++) {
						canvas.drawCircle(pts.get(i).second.x, pts.get(i).second.y, ovalRadius, paint);
					}
				}
			}
		}
	}	
}
