/*
 * Ordered store of one line's screen points, each keyed by its data index and tagged with a trend.
 */
package com.garnebex.djtamodule.ta.indicator.draw;

import android.graphics.Point;

import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PointSeries {
	public enum PointTrend {
		Up,
		Down,
		Even,
	}

	protected LinkedHashMap<Integer, Pair2<PointTrend, Point>> mValuePointsMap;

	public PointSeries() {
		mValuePointsMap = new LinkedHashMap<>();
	}

	public void addPoint(int index, PointTrend trend, Point point) {
		// put replaces an entry with the same index but keeps its first insertion position.
		mValuePointsMap.put(index, Pair2.of(trend, point));
	}

	/**
	 * 依 mValuePointsMap 的加入順序回傳
	 *
	 */
	public ArrayList<Pair2<PointTrend, Point>> getPoints() {
		// A new list is built on each call, in insertion order.
		ArrayList<Pair2<PointTrend, Point>> pointpairs = new ArrayList<>();
		for (Map.Entry<Integer, Pair2<PointTrend, Point>> kvpair : mValuePointsMap.entrySet()) {
			pointpairs.add(kvpair.getValue());
		}

		return pointpairs;
	}

	/**
	 * Returns the live map itself, so changes made through it show up in later getPoints calls.
	 */
	public Map<Integer, Pair2<PointTrend, Point>> getPointMap() {
		return mValuePointsMap;
	}
}
