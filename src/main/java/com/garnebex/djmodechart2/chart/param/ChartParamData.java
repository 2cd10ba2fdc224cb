package com.garnebex.djmodechart2.chart.param;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 指標參數設定 - data provider
 */
public interface ChartParamData {
	/** 取得長條資料量 */
	int getDataSize(int GTAKey_ID);

	/** 主圖選項 string array item by index */
	SparseArray<String> getMainChartListItemMap();

	/** 主圖選項 string array item by string array id */
	SparseArray<Integer> getMainChartListMidItemMap();

	/** 主圖次選單選項 string array item by string array id */
	SparseArray<String[]> getMainChartSubPageItem();

	/** 主圖次選單 flag */
	SparseArray<Integer> getMainChartSubPageFlag();

	/** 副圖選項 string array item by index */
	SparseArray<String> getSubChartListItemMap();

	/** 副圖選項 string array item by string array id */
	SparseArray<Integer> getSubChartListMidItemMap();

	/** 副圖次選單選項 string array item by string array id */
	SparseArray<String[]> getSubChartSubPageItem();

	/** 副圖次選單 flag */
	SparseArray<Integer> getSubChartSubPageFlag();

	/** 指標 range */
	SparseArray<ArrayList<String[]>> getChartParamRagne();

	/** 更新副圖的規格值 */
	void setSubChartSettingData (SparseArray<String> pSubChartListItemMap, SparseArray<Integer> pSubChartListMidItemMap,
		SparseArray<String[]> pSubChartSubPageItem, SparseArray<Integer> pSubChartSubPageFlag);


} // end interface ChartParamData
