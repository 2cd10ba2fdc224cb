/*
 * Keeps three views of the same history entries in step: a slot list of TimePoint values, a map
 * from each TimePoint to its TickPoints, and a map from the price point's x back to the TimePoint.
 * resize must run before setEntry, because the slot list starts empty and setEntry ignores any
 * index outside its size.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.a.b;

import app.chart.data.TimePoint;
import app.chart.render.points.TickPoints;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaHistoryCache {

    private static final Logger logger = LoggerFactory.getLogger(TaHistoryCache.class);

    // TA 成歷史資料
    protected Vector<TimePoint> mTAHistDataList = new Vector<TimePoint>();
    protected HashMap<TimePoint, TickPoints> mDayTickDataPointsMap = new HashMap<TimePoint, TickPoints>();
    // 用來記錄 x 轉 TimePoint
    protected LinkedHashMap<Integer, TimePoint> mXTickDataMap = new LinkedHashMap<Integer, TimePoint>();

    public void resize(int size) {
        mTAHistDataList.setSize(size);
    }

    public void setEntry(int index, TimePoint timePoint, TickPoints tickPoints) {

        if (index < 0 || index >= mTAHistDataList.size()) {
            logger.info("mTAHistDataList.size()={}, index={}, out of range, do nothing.", mTAHistDataList.size(), index);
            return;
        }

        // The old entry's keys are removed before the new entry is stored, so neither map keeps a
        // point or an x position that no longer occupies a slot.
        TimePoint oldPoint = mTAHistDataList.get(index);
        if (oldPoint != null) {
            TickPoints oldTickPoints = mDayTickDataPointsMap.remove(oldPoint);
            if (oldTickPoints != null) {
                mXTickDataMap.remove(oldTickPoints.getPricePoint().x);
            }
        }

        mTAHistDataList.set(index, timePoint);

        // 用來記錄 TimePoint 轉 TickPoints
        mDayTickDataPointsMap.put(timePoint, tickPoints);

        // 用來記錄 x 轉 TimePoint
        int x = tickPoints.getPricePoint().x;
        mXTickDataMap.put(x, timePoint);
    }

    public void clear() {
        mTAHistDataList.clear();
        mDayTickDataPointsMap.clear();
        mXTickDataMap.clear();
    }
}
