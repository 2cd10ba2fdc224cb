/*
 * Read-only source of chart parameter data: a data size per chart series type, four int-keyed
 * sparse arrays each for the main and sub charts, and per-key lists of string-array ranges.
 */
package com.garnebex.djchartmode.ta.param;

import android.util.SparseArray;

import java.util.ArrayList;

public interface TAParamSource {

	int getDataSize(int chartSeriesType);
	
	SparseArray<String> getMainChartListItemMap();
	SparseArray<Integer> getMainChartListMidItemMap();
	SparseArray<String[]> getMainChartSubPageItem();
	SparseArray<Integer> getMainChartSubPageFlag();
	
	SparseArray<String> getSubChartListItemMap();
	SparseArray<Integer> getSubChartListMidItemMap();
	SparseArray<String[]> getSubChartSubPageItem();
	SparseArray<Integer> getSubChartSubPageFlag();
	
	SparseArray<ArrayList<String[]>> getTAParamRagne();
}
