/*
 * Holds a scaling factor, a trading date, a server count and a sorted concurrent map of PvhItem by
 * key. reset restores all four to their initial values.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.model.PvhItem;

import java.util.concurrent.ConcurrentSkipListMap;

public class PvhState {
    public int mScalingFactor = 1;
    public int mTDate = 0;
    public int mServerCount = 0;
    public ConcurrentSkipListMap<String, PvhItem> mPvhMap = new ConcurrentSkipListMap<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public void reset() {
        mPvhMap.clear();
        mScalingFactor = 1;
        mTDate = 0;
        mServerCount = 0;
    }

    /**
     * Only the map carries over, as a shallow clone that shares the PvhItem objects; the scalar
     * fields start at their defaults.
     */
    public PvhState copy() {
        PvhState dst = new PvhState();

        // init new state
        dst.mScalingFactor = 1;
        dst.mTDate = 0;
        dst.mServerCount = 0;

        // copy mPvhMap to new state
        dst.mPvhMap = this.mPvhMap.clone();

        return dst;
    }

}
