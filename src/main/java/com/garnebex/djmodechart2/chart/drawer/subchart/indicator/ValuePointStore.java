/*
 * Keeps trend and screen-point pairs in insertion order and hands them back as a new list.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import android.graphics.Point;

import com.garnebex.djcore.util.Pair2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class ValuePointStore {
    protected LinkedHashMap<Integer, Pair2<Trend, Point>> mValuePointsMap = new LinkedHashMap<>();

    public ValuePointStore() {
    }

    public void putValuePoint(int kindIdx, Trend trend, Point point) {
        // Replacing an existing kindIdx keeps that entry's original position in the iteration
        // order.
        mValuePointsMap.put(kindIdx, Pair2.of(trend, point)); // 以kindIdx當作key
    }

    public void addValuePoint(Trend trend, Point point) {
        // The key is the current count, so mixing this with putValuePoint can overwrite: after
        // putValuePoint(1, ...) on an empty store, this call uses key 1 and replaces that pair.
        int index = mValuePointsMap.size();
        mValuePointsMap.put(index, Pair2.of(trend, point)); // 以目前筆數當作key
    }

    public ArrayList<Pair2<Trend, Point>> getValuePoints() {
        ArrayList<Pair2<Trend, Point>> valuePointPairArray = new ArrayList<>();

        Iterator<Entry<Integer, Pair2<Trend, Point>>> it = mValuePointsMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<Integer, Pair2<Trend, Point>> entry = it.next();
            valuePointPairArray.add(entry.getValue());
        }

        return valuePointPairArray;
    }

    public enum Trend {
        Up, // 上漲
        Down, // 下跌
        Even, // 持平
    }
}
