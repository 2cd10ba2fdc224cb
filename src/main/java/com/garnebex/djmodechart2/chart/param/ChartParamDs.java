/*
 * Holds chart setting data for a ChartParamProvider in SparseArrays. It keeps list items, mid
 * items, sub-page flags and sub-page items once for the main chart and once for sub-charts, plus
 * per-key parameter ranges. Callers fill each group through a set* method and read it back through
 * the getters. The getters hand out the live internal maps rather than copies.
 */
package com.garnebex.djmodechart2.chart.param;

import android.util.SparseArray;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;

public class ChartParamDs implements ChartParamProvider {
    private final String TAG = getClass().getSimpleName();
    /**
     * Each key maps to a list of String arrays; setChartParamRange replaces the map as a whole and
     * getChartParamRagne returns it.
     */
    protected SparseArray<ArrayList<String[]>> mChartParamRangeMap = new SparseArray();
    protected SparseArray<String> mMainChartListItemMap = new SparseArray();
    protected SparseArray<Integer> mMainChartListMidItemMap = new SparseArray();
    protected SparseArray<Integer> mMainChartSubPageFlag = new SparseArray();
    protected SparseArray<String[]> mMainChartSubPageItem = new SparseArray();
    protected SparseArray<String> mSubChartListItemMap = new SparseArray();
    protected SparseArray<Integer> mSubChartListMidItemMap = new SparseArray();
    protected SparseArray<Integer> mSubChartSubPageFlag = new SparseArray();
    protected SparseArray<String[]> mSubChartSubPageItem = new SparseArray();

    /**
     * The argument order is list items, sub-page flags, sub-page items, then mid items, which
     * differs from the field order above.
     */
    public void setMainChartSettingData(SparseArray<String> sparseArray, SparseArray<Integer> sparseArray2, SparseArray<String[]> sparseArray3, SparseArray<Integer> sparseArray4) {
        // Clearing every map before DjHelper.putAll keeps keys from an earlier call from surviving
        // alongside the new ones.
        this.mMainChartListItemMap.clear();
        this.mMainChartSubPageFlag.clear();
        this.mMainChartSubPageItem.clear();
        this.mMainChartListMidItemMap.clear();
        DjHelper.putAll(this.mMainChartListItemMap, sparseArray);
        DjHelper.putAll(this.mMainChartSubPageFlag, sparseArray2);
        DjHelper.putAll(this.mMainChartSubPageItem, sparseArray3);
        DjHelper.putAll(this.mMainChartListMidItemMap, sparseArray4);
    }

    @Override
    public void setSubChartSettingData(SparseArray<String> sparseArray, SparseArray<Integer> sparseArray2, SparseArray<String[]> sparseArray3, SparseArray<Integer> sparseArray4) {
        this.mSubChartListItemMap.clear();
        this.mSubChartSubPageFlag.clear();
        this.mSubChartSubPageItem.clear();
        this.mSubChartListMidItemMap.clear();
        DjHelper.putAll(this.mSubChartListItemMap, sparseArray);
        DjHelper.putAll(this.mSubChartSubPageFlag, sparseArray2);
        DjHelper.putAll(this.mSubChartSubPageItem, sparseArray3);
        DjHelper.putAll(this.mSubChartListMidItemMap, sparseArray4);
    }

    public void setChartParamRange(SparseArray<ArrayList<String[]>> sparseArray) {
        this.mChartParamRangeMap.clear();
        DjHelper.putAll(this.mChartParamRangeMap, sparseArray);
    }

    /**
     * Empties all nine maps. Maps already handed out by the getters are these same objects, so
     * their holders see them empty too.
     */
    public void clearAll() {
        this.mMainChartListItemMap.clear();
        this.mMainChartSubPageFlag.clear();
        this.mMainChartSubPageItem.clear();
        this.mMainChartListMidItemMap.clear();
        this.mSubChartListItemMap.clear();
        this.mSubChartSubPageFlag.clear();
        this.mSubChartSubPageItem.clear();
        this.mSubChartListMidItemMap.clear();
        this.mChartParamRangeMap.clear();
    }

    @Override
    public int getDataSize(int i) {
        // Any value other than ChartTabConfig.MAIN_CHART returns the sub-chart size. For example,
        // with 3 entries in the main list map and 5 in the sub list map, MAIN_CHART gives 3 and
        // every other value gives 5.
        return ChartTabConfig.MAIN_CHART == i ? this.mMainChartListItemMap.size() : this.mSubChartListItemMap.size();
    }

    @Override
    public SparseArray<String> getMainChartListItemMap() {
        // This returns the live map, so a caller's edits change this data source, and a later
        // setMainChartSettingData clears what the caller holds.
        return this.mMainChartListItemMap;
    }

    @Override
    public SparseArray<Integer> getMainChartListMidItemMap() {
        return this.mMainChartListMidItemMap;
    }

    @Override
    public SparseArray<Integer> getMainChartSubPageFlag() {
        return this.mMainChartSubPageFlag;
    }

    @Override
    public SparseArray<String[]> getMainChartSubPageItem() {
        return this.mMainChartSubPageItem;
    }

    @Override
    public SparseArray<String> getSubChartListItemMap() {
        return this.mSubChartListItemMap;
    }

    @Override
    public SparseArray<Integer> getSubChartListMidItemMap() {
        return this.mSubChartListMidItemMap;
    }

    @Override
    public SparseArray<Integer> getSubChartSubPageFlag() {
        return this.mSubChartSubPageFlag;
    }

    @Override
    public SparseArray<String[]> getSubChartSubPageItem() {
        return this.mSubChartSubPageItem;
    }

    @Override
    public SparseArray<ArrayList<String[]>> getChartParamRagne() {
        return this.mChartParamRangeMap;
    }
}
