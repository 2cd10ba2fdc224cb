/*
 * Holds chart-parameter settings for the main chart and the sub chart in two parallel sets of
 * SparseArrays, plus one range map shared by both. Callers fill each set through
 * setMainChartParams, setSubChartSettingData and setChartParamRanges. Each of these clears its
 * target maps before copying in the given entries with DjHelper.putAll. The getters hand out the
 * internal arrays themselves, so any change a caller makes to a returned array changes the store.
 * getDataSize picks which item map to count from the chart constant it is given.
 */
package com.garnebex.djmodechart2.chart.param;

import android.util.SparseArray;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;

/**
 * 存入預設的UI items和initValue.
 */
public class ChartParamStore implements ChartParamData {

    private final String TAG = getClass().getSimpleName();

    /**
     * 主圖的 SparseArray< 項目名稱 > MAP
     */
    protected SparseArray<String> mMainChartListItemMap = new SparseArray<String>();

    /**
     * 主圖的 SparseArray< 檢查項目字串 , Const > MAP
     */
    protected SparseArray<Integer> mMainChartSubPageFlag = new SparseArray<Integer>();

    /**
     * 主圖的 SparseArray< 子頁面的項目名稱list > MAP.
     */
    protected SparseArray<String[]> mMainChartSubPageItem = new SparseArray<String[]>();

    /**
     * 主圖的 SparseArray< 檢查項目Middle字串 , Const > MAP
     */
    protected SparseArray<Integer> mMainChartListMidItemMap = new SparseArray<Integer>();

    /**
     * 副圖的 SparseArray< 項目名稱 > MAP
     */
    protected SparseArray<String> mSubChartListItemMap = new SparseArray<String>();

    /**
     * 副圖的 SparseArray< 檢查項目字串 , Const > MAP.
     */
    protected SparseArray<Integer> mSubChartSubPageFlag = new SparseArray<Integer>();

    /**
     * 副圖的 SparseArray< 子頁面的項目名稱list > MAP
     */
    protected SparseArray<String[]> mSubChartSubPageItem = new SparseArray<String[]>();

    /**
     * 副圖的 SparseArray< 檢查項目Middle字串 , Const > MAP
     */
    protected SparseArray<Integer> mSubChartListMidItemMap = new SparseArray<Integer>();

    /**
     * Range lists keyed by int. This single map serves both charts, unlike the per-chart maps
     * above.
     */
    protected SparseArray<ArrayList<String[]>> mChartParamRangeMap = new SparseArray<ArrayList<String[]>>();

    /**
     * Replaces the main-chart data rather than merging it: all four maps are emptied first, so
     * keys missing from the new arrays are gone afterwards. Nothing here checks that the four
     * arrays use matching keys.
     */
    public void setMainChartParams(SparseArray<String> mainChartList, SparseArray<Integer> listSubPageFlag, SparseArray<String[]> mainChartSubpageList, SparseArray<Integer> listMidItemValue) {
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();

        // Clearing happens before copying, so passing back an array obtained from one of this
        // store's getters would leave that map empty, because it is the same object that was just
        // cleared.
        DjHelper.putAll(mMainChartListItemMap, mainChartList);
        DjHelper.putAll(mMainChartSubPageFlag, listSubPageFlag);
        DjHelper.putAll(mMainChartSubPageItem, mainChartSubpageList);
        DjHelper.putAll(mMainChartListMidItemMap, listMidItemValue);
    }

    /**
     * Sub-chart counterpart of setMainChartParams, with the same clear-then-copy replacement of
     * all four sub-chart maps.
     */
    @Override
    public void setSubChartSettingData(SparseArray<String> subChartList, SparseArray<Integer> listSubPageFlag, SparseArray<String[]> subChartSubpageList, SparseArray<Integer> listMidItemValue) {
        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();

        DjHelper.putAll(mSubChartListItemMap, subChartList);
        DjHelper.putAll(mSubChartSubPageFlag, listSubPageFlag);
        DjHelper.putAll(mSubChartSubPageItem, subChartSubpageList);
        DjHelper.putAll(mSubChartListMidItemMap, listMidItemValue);
    }

    /**
     * Replaces the whole range map at once; earlier keys do not survive.
     */
    public void setChartParamRanges(SparseArray<ArrayList<String[]>> rangeData) {
        mChartParamRangeMap.clear();
        DjHelper.putAll(mChartParamRangeMap, rangeData);
    }

    @Override
    public int getDataSize(int currentChart) {
        // Any value other than ChartTabConfig.MAIN_CHART falls to the sub-chart count. For
        // example, with 5 main items and 3 sub items, MAIN_CHART yields 5 and every other value
        // yields 3.
        if (ChartTabConfig.MAIN_CHART == currentChart) {
            return mMainChartListItemMap.size();
        } else {
            return mSubChartListItemMap.size();
        }
    }

    /**
     * 主圖的item .
     */
    @Override
    public SparseArray<String> getMainChartListItemMap() {
        // Returns the live internal array, not a copy. The other getters below behave the same
        // way.
        return mMainChartListItemMap;
    }

    /**
     * 主圖的item Middle的設定值
     */
    @Override
    public SparseArray<Integer> getMainChartListMidItemMap() {
        return mMainChartListMidItemMap;
    }

    /**
     * 主圖的subPage item flag .
     */
    @Override
    public SparseArray<Integer> getMainChartSubPageFlag() {
        return mMainChartSubPageFlag;
    }

    /**
     * 主圖的subPage item.
     */
    @Override
    public SparseArray<String[]> getMainChartSubPageItem() {
        return mMainChartSubPageItem;
    }

    /**
     * 副圖的item .
     */
    @Override
    public SparseArray<String> getSubChartListItemMap() {
        return mSubChartListItemMap;
    }

    /**
     * 副圖的item Middle的設定值
     */
    @Override
    public SparseArray<Integer> getSubChartListMidItemMap() {
        return mSubChartListMidItemMap;
    }

    /**
     * 副圖的subPage item flag .
     */
    @Override
    public SparseArray<Integer> getSubChartSubPageFlag() {
        return mSubChartSubPageFlag;
    }

    /**
     * 副圖的subPage item.
     */
    @Override
    public SparseArray<String[]> getSubChartSubPageItem() {
        return mSubChartSubPageItem;
    }

    /**
     * return 副圖的ranges。
     */
    @Override
    public SparseArray<ArrayList<String[]>> getChartParamRagne() {
        // Returns the one range map filled by setChartParamRanges, whichever chart is being shown.
        return mChartParamRangeMap;
    }
}
