/*
 * Keeps tick entries three ways: by slot index, mapped to their drawn points, and keyed by the x
 * pixel of each price point, so touch code can go from an x to an entry and back. setTick and
 * resize keep the three in step, removing an x key only while it still refers to the entry being
 * replaced or dropped. findNearestX snaps a touch x to a stored key, and the find methods scan the
 * points map.
 */
package com.garnebex.djchartmode.ta.tickstore;

import android.graphics.Point;

import app.chart.render.points.TickPoints;

import com.garnebex.djchartmode.ta.touch.series.DataWindow;
import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分時Tick資料集合
 */
public class TickDataStore {
    private static final Logger logger = LoggerFactory.getLogger(TickDataStore.class);

    //依索引存放的Tick資料
    protected Vector<DataWindow.Entry2> mTAHistDataList = new Vector<DataWindow.Entry2>();
    //Tick資料點
    protected HashMap<DataWindow.Entry2, TickPoints> mDayTickDataPointsMap = new HashMap<DataWindow.Entry2, TickPoints>();

    // <X軸座標，Tick Entry資料>
    protected LinkedHashMap<Integer, DataWindow.Entry2> mXTickDataMap = new LinkedHashMap<>();

    public TickDataStore() {
    }

    /**
     * 修正分時Tick資料集合大小
     *
     * @param size 新的集合大小
     */
    public void resize(int size) {
        // Growing pads with null slots that setTick can later fill; shrinking drops list slots
        // together with their points and X keys in the other two maps.
        for (int i = size; i < mTAHistDataList.size(); i++) {
            // Read before setSize below, which discards the tail.
            final DataWindow.Entry2 dropped = mTAHistDataList.get(i);
            if (dropped != null) {
                final TickPoints droppedPoints = mDayTickDataPointsMap.remove(dropped);
                // The identity check leaves the key when a later entry has taken the same x.
                if (droppedPoints != null && mXTickDataMap.get(droppedPoints.getPricePoint().x) == dropped) {
                    mXTickDataMap.remove(droppedPoints.getPricePoint().x);
                }
            }
        }
        mTAHistDataList.setSize(size);
    }

    /**
     * 按照X軸座標取得Tick資料
     */
    public DataWindow.Entry2 getTickDataByX(int pointsX) {
        // Exact key only; null when no tick sits at that pixel.
        return mXTickDataMap.get(pointsX);
    }

    /**
     * 從X軸座標找出最接近的資料
     * @param pointsX X軸座標
     * @return 最接近且有資料的X軸座標
     */
    public int findNearestX(int pointsX) {
        // An exact key, or any x when the map is empty, comes back unchanged.
        if (mXTickDataMap.get(pointsX) != null && mXTickDataMap.size() > 0) {
            return pointsX;
        } else if (mXTickDataMap.size() == 0) {
            return pointsX;
        } else {
            int[] xtmp = new int[mXTickDataMap.size()];
            int index = 0;
            int idx = mXTickDataMap.size();
            for (final Integer key : mXTickDataMap.keySet()) {
                xtmp[index] = key;
                index++;
            }
            //由小至大排序
            Arrays.sort(xtmp);
            //已排序好的資料，第1筆最小資料
            int leftX = xtmp[0];
            int rightX = xtmp[idx - 1];

            // At or left of the smallest key snaps to it.
            if (pointsX <= leftX) {
                return leftX;
            }

            // Finds the sorted pair around pointsX, ending on the last pair when none brackets it.
            // Keys 10, 20, 40: 33 picks 40 since 13 > 10; 30 ties and picks 20; 50 ends on 20..40
            // and picks 40.
            for (int i = 0; i < idx - 1; i++) {
                leftX = Math.min(xtmp[i], xtmp[i + 1]);
                rightX = Math.max(xtmp[i], xtmp[i + 1]);

                if (leftX < pointsX && rightX > pointsX) {
                    break;
                }
            }
            //回傳較靠近的x點
            if (pointsX - leftX > (rightX - leftX) / 2) {
                return rightX;
            } else {
                return leftX;
            }
        }


    }

    /**
     * 設定Tick資料
     * @param index Tick Point Index
     * @param tickDataEntry Tick Point Entry
     * @param newTickPoints Tick Point
     */
    public void setTick(int index, DataWindow.Entry2 tickDataEntry, TickPoints newTickPoints) {
        // Out-of-range indexes are logged and ignored, so resize must have grown the list first.
        if (index < 0 || index >= mTAHistDataList.size()) {
            logger.info("mTAHistDataList.size()={}, index={}, out of range, do nothing.", mTAHistDataList.size(), index);
            return;
        }

        final DataWindow.Entry2 oldTaHistDataEntry = mTAHistDataList.get(index);

        if (oldTaHistDataEntry != null) {
            final TickPoints oldPoints = mDayTickDataPointsMap.remove(oldTaHistDataEntry);
            if (oldPoints != null) {
                final int oldX = oldPoints.getPricePoint().x;
                if (mXTickDataMap.get(oldX) == oldTaHistDataEntry) {
                    mXTickDataMap.remove(oldX);
                }
            }
        }
        mTAHistDataList.set(index, tickDataEntry);
        mDayTickDataPointsMap.put(tickDataEntry, newTickPoints);

        // A new entry sharing an x overwrites that key, while the earlier entry keeps its points.
        mXTickDataMap.put(newTickPoints.getPricePoint().x, tickDataEntry);
    }

    /**
     * 從Tick資料Entry找出Point
     */
    public Point getPoint(DataWindow.Entry2 entry2) {
        if (mDayTickDataPointsMap.containsKey(entry2)) {
            return mDayTickDataPointsMap.get(entry2).getPricePoint();
        }
        return null;
    }

    public HashMap<DataWindow.Entry2, TickPoints> getPointsMap() {
        // Returns the live map; changes through it do not reach the index list or x map.
        return mDayTickDataPointsMap;
    }

    public void clear() {
        mTAHistDataList.clear();
        mDayTickDataPointsMap.clear();
        mXTickDataMap.clear();
    }

    public DataWindow.Entry2 findMaxTick() {
        Map.Entry<DataWindow.Entry2, TickPoints> maxEntry = null;
        double max = DataConstants.INVALID_VALUE;
        Set<Map.Entry<DataWindow.Entry2, TickPoints>> entrys = mDayTickDataPointsMap.entrySet();
        for (Map.Entry<DataWindow.Entry2, TickPoints> entry : entrys) {
            DataWindow.Entry2 key = entry.getKey();
            // The first entry is taken while max is still INVALID_VALUE; then a higher close wins,
            // and an equal close only with a smaller mIndex, so closes 12 at index 7 and 12 at
            // index 3 give index 3 in any HashMap order.
            if (key.getClose() > max || (max == DataConstants.INVALID_VALUE)
                    || (key.getClose() == max && key.mIndex < maxEntry.getKey().mIndex)) {  //價格相同取時間較早
                maxEntry = entry;
                max = key.getClose();
            }
        }
        if (maxEntry != null) {
            return maxEntry.getKey();
        }
        return null;
    }

    public DataWindow.Entry2 findMinTick() {
        Map.Entry<DataWindow.Entry2, TickPoints> minEntry = null;
        double min = DataConstants.INVALID_VALUE;
        Set<Map.Entry<DataWindow.Entry2, TickPoints>> entrys = mDayTickDataPointsMap.entrySet();
        for (Map.Entry<DataWindow.Entry2, TickPoints> entry : entrys) {
            DataWindow.Entry2 key = entry.getKey();
            // Same scan as findMaxTick on getLow.
            if (key.getLow() < min || (min == DataConstants.INVALID_VALUE)
                    || (key.getLow() == min && key.mIndex < minEntry.getKey().mIndex)) {   //價格相同取時間較早
                minEntry = entry;
                min = key.getLow();
            }
        }
        if (minEntry != null) {
            return minEntry.getKey();
        }
        return null;
    }

    public Map.Entry<DataWindow.Entry2, TickPoints> getFirstEntry() {
        if (mDayTickDataPointsMap.size() == 0) {
            return null;
        }

        // Sorts a copy by mIndex ascending and returns the smallest; the map is untouched.
        List<Map.Entry<DataWindow.Entry2, TickPoints>> entries = new ArrayList<Map.Entry<DataWindow.Entry2, TickPoints>>(mDayTickDataPointsMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<DataWindow.Entry2, TickPoints>>() {
            public int compare(Map.Entry<DataWindow.Entry2, TickPoints> entry1,
                               Map.Entry<DataWindow.Entry2, TickPoints> entry2) {
                return Double.compare(entry1.getKey().mIndex, entry2.getKey().mIndex);
            }
        });

        return entries.get(0);
    }
}
