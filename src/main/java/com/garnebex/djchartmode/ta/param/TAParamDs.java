/*
 * Holds the chart-setting tables for the main chart and the sub chart, plus the indicator
 * parameter ranges, and serves them through TAParamSource. Each chart keeps four parallel maps:
 * tab list items, sub-page flags, sub-page item arrays and K-line period entries. Callers fill
 * them with the setters or wipe everything with clearAll, and the getters hand back the held
 * SparseArray objects themselves, so readers see later replacements and any edits a reader makes
 * land in this store.
 */
package com.garnebex.djchartmode.ta.param;

import android.util.SparseArray;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;

public class TAParamDs implements TAParamSource {

	private final String TAG = getClass().getSimpleName();

	/**
	 * The four main-chart maps are replaced together by setMainChartSettingData, so after that
	 * call they all come from one set of inputs.
	 */
	protected SparseArray<String> mMainChartListItemMap = new SparseArray<>(); //主圖tab addtab用
	protected SparseArray<Integer> mMainChartSubPageFlag = new SparseArray<>(); //主圖tab 子頁用
	protected SparseArray<String[]> mMainChartSubPageItem = new SparseArray<>(); //主圖tab 子頁項目內容
	protected SparseArray<Integer> mMainChartListMidItemMap = new SparseArray<>(); //主圖 K線週期 addtab用

	protected SparseArray<String> mSubChartListItemMap = new SparseArray<>(); //副圖tab addtab用
	protected SparseArray<Integer> mSubChartSubPageFlag = new SparseArray<>(); //副圖tab 子頁用
	protected SparseArray<String[]> mSubChartSubPageItem = new SparseArray<>(); //副圖tab 子頁項目內容
	protected SparseArray<Integer> mSubChartListMidItemMap = new SparseArray<>(); //副圖 K線週期 addtab用

	/**
	 * Per key, a list of string arrays that the existing note describes as lower bound, upper
	 * bound and step of an indicator's parameters.
	 */
	protected SparseArray<ArrayList<String[]>> mTAParamRangeMap = new SparseArray<>(); // 指標參數下限/上限/間距

	/**
	 * Each target is cleared before its entries are added, so keys missing from the new input do
	 * not survive from an earlier call; the maps are refilled through DjHelper.putAll, not swapped
	 * for the given arrays.
	 */
	public void setMainChartSettingData(SparseArray<String> listItemMap, SparseArray<Integer> subPageFlag, SparseArray<String[]> subPageItem, SparseArray<Integer> listMidItemMap) {
		mMainChartListItemMap.clear();
		mMainChartSubPageFlag.clear();
		mMainChartSubPageItem.clear();
		mMainChartListMidItemMap.clear();
		DjHelper.putAll(mMainChartListItemMap, listItemMap);
		DjHelper.putAll(mMainChartSubPageFlag, subPageFlag);
		DjHelper.putAll(mMainChartSubPageItem, subPageItem);
		DjHelper.putAll(mMainChartListMidItemMap, listMidItemMap);
	}

	/**
	 * Same clear-then-fill replacement as the main-chart setter, applied to the four sub-chart
	 * maps.
	 */
	public void setSubChartSettingData(SparseArray<String> listItemMap, SparseArray<Integer> subPageFlag, SparseArray<String[]> subPageItem, SparseArray<Integer> listMidItemMap) {
		mSubChartListItemMap.clear();
		mSubChartSubPageFlag.clear();
		mSubChartSubPageItem.clear();
		mSubChartListMidItemMap.clear();
		DjHelper.putAll(mSubChartListItemMap, listItemMap);
		DjHelper.putAll(mSubChartSubPageFlag, subPageFlag);
		DjHelper.putAll(mSubChartSubPageItem, subPageItem);
		DjHelper.putAll(mSubChartListMidItemMap, listMidItemMap);
	}

	/**
	 * Clears first, so the range table holds only what this call supplies.
	 */
	public void setTAParamRange(SparseArray<ArrayList<String[]>> paramRange) {
		mTAParamRangeMap.clear();
		DjHelper.putAll(mTAParamRangeMap, paramRange);
	}

	/**
	 * Empties all nine maps in place; the map objects stay the same, so references already handed
	 * out by the getters see them empty.
	 */
	public void clearAll() {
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
	public int getDataSize(int tabFlag) {
		// Only MAIN_CHART selects the main chart; any other flag value counts the sub-chart list,
		// and only the list-item map is counted, not the sub-page or period maps.
		if(ChartTabConfig.MAIN_CHART == tabFlag)
			return this.mMainChartListItemMap.size();
		else
			return this.mSubChartListItemMap.size();
	}

	@Override
	public SparseArray<String> getMainChartListItemMap() {
		// Returns the held map, not a copy.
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

	/**
	 * Returns the held range map itself, so callers read whatever the last setTAParamRange or
	 * clearAll left.
	 */
	@Override
	public SparseArray<ArrayList<String[]>> getTAParamRagne() {
	    return mTAParamRangeMap;
	}
	
}
