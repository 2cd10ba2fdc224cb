/*
 * Keeps a list of history entries by slot, next to two maps: one from each entry to its screen
 * points, and one from each price-point x to its entry. A touch x can thus be resolved to an
 * entry, and an entry to its point. resize sets the slot count, and setTickData fills a slot while
 * removing the replaced entry from both maps. The x map only loses a key while that key still
 * points at the removed entry, because a later entry may have claimed the same x. findNearestTickX
 * snaps an x onto a stored key, and the max, min and first-entry finders scan only entries that
 * have points.
 */
package com.garnebex.djtamodule.ta.chart.bar;

import android.graphics.Point;

import app.chart.render.points.TickPoints;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.ta.history.HistoryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps tick data together with its screen points and allows lookup by x coordinate.
 */
public class TickDataManager {

    private static final Logger logger = LoggerFactory.getLogger(TickDataManager.class);

    /**
     * Slots addressed by index; they may hold null.
     */
    protected Vector<HistoryData.HistoryEntry> mTAHistDataList = new Vector<>();
    protected HashMap<HistoryData.HistoryEntry, TickPoints> mDayTickDataPointsMap = new HashMap<>();
    /**
     * When two entries share an x, the last one written owns the key.
     */
    protected LinkedHashMap<Integer, HistoryData.HistoryEntry> mXTickDataMap = new LinkedHashMap<>();


    public TickDataManager() {

    }

    /**
     *
     * @param size
     *			new size of the list
     */
    public void resize(int size) {
        // Growing pads with null slots and shrinking drops trailing entries together with their
        // points and x keys in the two maps.
        for (int i = size; i < mTAHistDataList.size(); i++) {
            HistoryData.HistoryEntry dropped = mTAHistDataList.get(i);
            TickPoints droppedTickPoints = dropped == null ? null : mDayTickDataPointsMap.remove(dropped);
            // The identity check leaves a key alone when it now belongs to a different entry.
            if (droppedTickPoints != null && mXTickDataMap.get(droppedTickPoints.getPricePoint().x) == dropped) {
                mXTickDataMap.remove(droppedTickPoints.getPricePoint().x);
            }
        }
        // Nothing is evicted when size is at or above the current length.
        mTAHistDataList.setSize(size);
    }

    /**
     * Looks up the tick data at the given x coordinate.
     * @param currentX
     * @return the tick data, or null if none is at that x
     */
    public HistoryData.HistoryEntry getTickData(int currentX) {
        // Only an exact x matches; snap with findNearestTickX first for touch input.
        return mXTickDataMap.get(currentX);
    }

    /**
     * Finds the x coordinate of the tick nearest to the given x.
     * @param currentX
     * @return
     */
    public int findNearestTickX(int currentX) {
        // An exact hit or an empty map returns the input unchanged, so callers must still check
        // getTickData for null.
        if (mXTickDataMap.get(currentX) != null && mXTickDataMap.size() > 0) {
            return currentX;
        } else if (mXTickDataMap.size() == 0) {
            return currentX;
        }
        int[] keys = new int[mXTickDataMap.size()];
        int pos = 0;
        Set<Integer> set = mXTickDataMap.keySet();
        int count = mXTickDataMap.size();
        for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext(); pos++) {
            keys[pos] = iterator.next().intValue();
        }

        // Keys are copied and sorted on each call because the linked map keeps insertion order,
        // not x order.
        Arrays.sort(keys);
        int nearestLeftX = keys[0];
        int nearestRightX = keys[count - 1];
        // An x at or left of the smallest key snaps to it. Past the largest key no pair brackets
        // it, so the final test picks the largest key.
        if (currentX <= nearestLeftX) {
            return nearestLeftX;
        }
        for (int i = 0; i < count - 1; i++) {
            int tempLeftX = keys[i];
            int tempRightX = keys[i+1];
            if (tempLeftX < currentX && tempRightX > currentX) {
                nearestLeftX = tempLeftX;
                nearestRightX = tempRightX;
                break;
            }
        }
        // take the closer neighbour; at equal distance the left one wins
        return (currentX - nearestLeftX) <= (nearestRightX - nearestLeftX) / 2 ? nearestLeftX : nearestRightX;
    }

    public void setTickData(int index, HistoryData.HistoryEntry entry, TickPoints tickPoints) {

        // An out-of-range index is logged and ignored, so resize must run before slots are filled.
        if(index < 0 || index >= mTAHistDataList.size()){
            logger.info("mTAHistDataList.size()={}, index={}, out of range, do nothing.", mTAHistDataList.size(), index);
            return;
        }

        HistoryData.HistoryEntry oldDayTickData = mTAHistDataList.get(index);
        if (oldDayTickData != null) {
            TickPoints oldTickPoints = mDayTickDataPointsMap.remove(oldDayTickData);
            if (oldTickPoints != null) {
                // drop the x lookup of the replaced entry
                int oldX = oldTickPoints.getPricePoint().x;
                if (mXTickDataMap.get(oldX) == oldDayTickData) {
                    mXTickDataMap.remove(oldX);
                }
            }
        }

        mTAHistDataList.set(index, entry);
        mDayTickDataPointsMap.put(entry, tickPoints);
        // tickPoints must be non-null, since its price point x becomes the lookup key.
        mXTickDataMap.put(tickPoints.getPricePoint().x, entry);
    }

    public Point getPoint(HistoryData.HistoryEntry tick){
        // Returns null for an entry that has no points.
        if(mDayTickDataPointsMap.containsKey(tick))
            return mDayTickDataPointsMap.get(tick).getPricePoint();
        else
            return null;
    }

    public HashMap<HistoryData.HistoryEntry, TickPoints> getDayTickDataPointsMap() {
        // Returns the live map, so changes made by callers affect getPoint and the finders.
        return mDayTickDataPointsMap;
    }

    public void clear(){
        mTAHistDataList.clear();
        mDayTickDataPointsMap.clear();
        mXTickDataMap.clear();  //key=x   value=>TickDate
    }

    public HistoryData.HistoryEntry findMaxTick(){
        Set<Map.Entry<HistoryData.HistoryEntry, TickPoints>> entrySet = mDayTickDataPointsMap.entrySet();
        // INVALID_VALUE marks that nothing is chosen yet, so the first entry is always taken.
        // Equal highs go to the smaller mIndex, so the result does not depend on HashMap order. An
        // empty map gives null.
        double maxVal = DataConstants.INVALID_VALUE.doubleValue();
        HistoryData.HistoryEntry mostTick = null;
        for(Map.Entry<HistoryData.HistoryEntry, TickPoints> entry : entrySet){
            HistoryData.HistoryEntry tick = entry.getKey();
            double tempMax = tick.getHigh();
            if (tempMax > maxVal || maxVal == DataConstants.INVALID_VALUE.doubleValue()
                    || (tempMax == maxVal && tick.mIndex < mostTick.mIndex)) {
                maxVal = tempMax;
                mostTick = tick;
            }
        }

        return mostTick;
    }

    public HistoryData.HistoryEntry findMinTick(){
        Set<Map.Entry<HistoryData.HistoryEntry, TickPoints>> entrySet = mDayTickDataPointsMap.entrySet();
        // Mirror of findMaxTick, using the lowest getLow, with ties broken by the smaller mIndex.
        double minVal = DataConstants.INVALID_VALUE.doubleValue();
        HistoryData.HistoryEntry mostTick = null;
        for (Map.Entry<HistoryData.HistoryEntry, TickPoints> entry : entrySet) {
            HistoryData.HistoryEntry tick = entry.getKey();
            double tempMin = tick.getLow();
            if (tempMin < minVal || minVal == DataConstants.INVALID_VALUE.doubleValue()
                    || (tempMin == minVal && tick.mIndex < mostTick.mIndex)) {
                minVal = tempMin;
                mostTick = tick;
            }
        }
        return mostTick;
    }

    public Map.Entry<HistoryData.HistoryEntry, TickPoints> getFirstEntry() {
        if(mDayTickDataPointsMap.size() == 0){
            return null;
        }

        List<Map.Entry<HistoryData.HistoryEntry, TickPoints>> entryList =
                new ArrayList<Map.Entry<HistoryData.HistoryEntry, TickPoints>>(mDayTickDataPointsMap.entrySet());
        // Sorts a copy of the entries by ascending mIndex, so element 0 is the entry with the
        // smallest index.
        Collections.sort(entryList, new Comparator() {
            @Override
            public int compare(Object entryObj1, Object entryObj2) {
                return compareEntries((Map.Entry<HistoryData.HistoryEntry, TickPoints>) entryObj1,
                                        (Map.Entry<HistoryData.HistoryEntry, TickPoints>)entryObj2);
            }

            // orders entries by the index of their tick data
            public int compareEntries(Map.Entry<HistoryData.HistoryEntry, TickPoints> entryObj1,
                                      Map.Entry<HistoryData.HistoryEntry, TickPoints> entryObj2) {
                return Double.compare(entryObj1.getKey().mIndex, entryObj2.getKey().mIndex);
            }
    });

        return entryList.get(0);
    }
}
