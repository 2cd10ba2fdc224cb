/*
 * Holds the chart setting tables for the main chart and the sub chart, plus a table of TA
 * parameter ranges, all in int-keyed SparseArrays. Each setter clears its own tables and then
 * copies the caller's arrays in with DjHelper.putAll, so one call replaces a whole group. The
 * getters hand back the internal arrays themselves, not copies. Anything a caller changes in them
 * shows up here, and a later setter or clearAll also changes what callers hold.
 */
package com.garnebex.djtamodule.ta.param;

import android.util.SparseArray;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;

public class TAParamDs implements ChartParamProvider {
    private final String TAG = getClass().getSimpleName();
    /**
     * The four main-chart tables are always cleared and refilled together by
     * setMainChartSettingData, and likewise the four sub-chart tables by setSubChartSettingData.
     */
    protected SparseArray<String> mMainChartListItemMap = new SparseArray<String>();
    protected SparseArray<Integer> mMainChartSubPageFlag = new SparseArray<Integer>();
    protected SparseArray<String[]> mMainChartSubPageItem = new SparseArray<String[]>();
    protected SparseArray<Integer> mMainChartListMidItemMap = new SparseArray<Integer>();
    protected SparseArray<String> mSubChartListItemMap = new SparseArray<String>();
    protected SparseArray<Integer> mSubChartSubPageFlag = new SparseArray<Integer>();
    protected SparseArray<String[]> mSubChartSubPageItem = new SparseArray<String[]>();
    protected SparseArray<Integer> mSubChartListMidItemMap = new SparseArray<Integer>();
    /**
     * Each key maps to a list of String arrays. Only setTAParamRange and clearAll change this
     * table.
     */
    protected SparseArray<ArrayList<String[]>> mTAParamRangeMap = new SparseArray<ArrayList<String[]>>();

    public void setMainChartSettingData(
            SparseArray<String> mainChartListItemMap,
            SparseArray<Integer> mainChartSubPageFlag,
            SparseArray<String[]> mainChartSubPageItem,
            SparseArray<Integer> mainChartListMidItemMap)
    {
        // Clearing before copying means no key from an earlier call stays in the tables alongside
        // the new data.
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();

        DjHelper.putAll(mMainChartListItemMap, mainChartListItemMap);
        DjHelper.putAll(mMainChartSubPageFlag, mainChartSubPageFlag);
        DjHelper.putAll(mMainChartSubPageItem, mainChartSubPageItem);
        DjHelper.putAll(mMainChartListMidItemMap, mainChartListMidItemMap);
    }

    @Override
    public void setSubChartSettingData(
            SparseArray<String> subChartListItemMap,
            SparseArray<Integer> subChartSubPageFlag,
            SparseArray<String[]> subChartSubPageItem,
            SparseArray<Integer> subChartListMidItemMap)
    {
        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();

        DjHelper.putAll(mSubChartListItemMap, subChartListItemMap);
        DjHelper.putAll(mSubChartSubPageFlag, subChartSubPageFlag);
        DjHelper.putAll(mSubChartSubPageItem, subChartSubPageItem);
        DjHelper.putAll(mSubChartListMidItemMap, subChartListMidItemMap);
    }

    public void setTAParamRange(SparseArray<ArrayList<String[]>> taParamRagneMap)
    {
        // This replaces only the range table and leaves both chart groups as they were.
        mTAParamRangeMap.clear();
        DjHelper.putAll(mTAParamRangeMap, taParamRagneMap);
    }


    /**
     * This is the only method that empties all nine tables at once. Each setter touches only its
     * own group.
     */
    public void clearAll()
    {
        mMainChartListItemMap.clear();
        mMainChartSubPageFlag.clear();
        mMainChartSubPageItem.clear();
        mMainChartListMidItemMap.clear();
        mSubChartListItemMap.clear();
        mSubChartSubPageFlag.clear();
        mSubChartSubPageItem.clear();
        mSubChartListMidItemMap.clear();
        mTAParamRangeMap.clear();
    }

	@Override
	public int getDataSize(int type)
	{
		// Any type other than MAIN_CHART, including an unknown value, gets the sub-chart count.
		// Only the list item map's size is counted, not the sizes of the other tables in the
		// group.
		if (ChartTabSettings.MAIN_CHART == type)
		{
			return mMainChartListItemMap.size();
		}
		else
		{
			return mSubChartListItemMap.size();
		}
	}

    /**
     * This and the getters below return the live fields, so callers see later replacements made by
     * the setters.
     */
    @Override
    public SparseArray<String> getMainChartListItemMap() {
        return mMainChartListItemMap;
    }
    @Override
    public SparseArray<Integer> getMainChartListMidItemMap() {
        return mMainChartListMidItemMap;
    }

    @Override
    public SparseArray<Integer> getMainChartSubPageFlag() {
        return mMainChartSubPageFlag;
    }

    @Override
    public SparseArray<String[]> getMainChartSubPageItem() {
        return mMainChartSubPageItem;
    }

    @Override
    public SparseArray<String> getSubChartListItemMap() {
        return mSubChartListItemMap;
    }

    @Override
    public SparseArray<Integer> getSubChartListMidItemMap() {
        return mSubChartListMidItemMap;
    }

    @Override
    public SparseArray<Integer> getSubChartSubPageFlag() {
        return mSubChartSubPageFlag;
    }

    @Override
    public SparseArray<String[]> getSubChartSubPageItem() {
        return mSubChartSubPageItem;
    }

    @Override
    public SparseArray<ArrayList<String[]>> getTAParamRagne() {
        return mTAParamRangeMap;
    }

}
