/*
 * Holds one line's plotted points keyed by bar index, in insertion order. Re-adding an index
 * replaces its trend and point but keeps its original position. getPoints copies the values into a
 * new list, while getPointMap returns the live map itself.
 */
package com.garnebex.djchartmode.ta.indicator;

import android.graphics.Point;

import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndicatorPoints {
	
	public enum Trend {
		Up,
		Down,
		Even
	}

	protected LinkedHashMap<Integer, Pair2<Trend, Point>> mValuePointsMap = new LinkedHashMap<Integer, Pair2<Trend, Point>>();
	
	public void addPoint(int pos, Trend trend, Point pt) {
		mValuePointsMap.put(pos, Pair2.of(trend, pt));
	}
	
	public ArrayList<Pair2<Trend, Point>> getPoints() {
		ArrayList<Pair2<Trend, Point>> result = new ArrayList<Pair2<Trend, Point>>();
	 
		for(Map.Entry<Integer, Pair2<Trend, Point>> e : mValuePointsMap.entrySet()) {
			result.add(e.getValue());
		}
		
		return result;
	}
	
	public Map<Integer, Pair2<Trend, Point>> getPointMap() {
		return mValuePointsMap;
	}
}
