package com.garnebex.djchartmode.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;

import app.chart.style.api.DefaultTextStyle;
import app.chart.ChartSettings;

/**
 * Draws each enabled line as one connected stroke, with colours and styles folded through
 * wrapIndex.
 */
abstract public class LineIndicator  extends BaseLineIndicator {
	
	public LineIndicator(ChartSettings uiSetting) {
		super(uiSetting);
	}

	@Override
	public void drawIndicator(Canvas canvas){
		
		if(!mIsSupport) return;

		int drawings [] = mParam.getDrawingSequence();
		// The drawing sequence indexes mIndicatorPositions directly, so nothing is drawn unless
		// both hold the same number of lines.
		if(mIndicatorPositions.size() != drawings.length) return;

		for(int order : drawings){
			
			IndicatorPoints pv = mIndicatorPositions.get(order);
			
			if(order < mParam.getLineCount() && mParam.isLineEnable(order)) {
				
				ArrayList<Pair2<Trend, Point>> pts = pv.getPoints();
				if(pts.size() > 0) {
					// Only the colour lookup uses the wrapped index; the points were already taken
					// with the raw order.
					order = wrapIndex(order);
					
					int lineWidth = mStyler.getMaxValue();
					
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStrokeWidth(lineWidth);
					paint.setStyle(Paint.Style.STROKE);
					paint.setDither(true);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setColor(getLineColor(order));
						
					// A path with a single moveTo draws nothing, so a lone point is drawn as a dot
					// of the stroke's width.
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
	}
	
	// Maps a line index onto 0 for the first line and 1..3 cyclically for the rest.
	protected int wrapIndex(int i) {
		if(0 == i) {
			return 0;
		} else {
			// For example 1, 2 and 3 map to 1, 2, 3, and 4, 5 and 6 map to 1, 2, 3 again; negative
			// input gives zero or a negative remainder.
			int remainder = i % 3;
			return (0 == remainder)	? 3	: remainder;
		}
	}	
	
	@Override
	public DefaultTextStyle getLineStyle(int order) {
		return super.getLineStyle(wrapIndex(order));
	}
}
