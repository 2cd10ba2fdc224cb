/*
 * Declares the lookups a chart host supplies: int-keyed SparseArray tables of list items, mid
 * items, sub-page items and flags for both main and sub charts, parameter ranges per key, and a
 * data size per indicator ID.
 */
package com.garnebex.djtamodule.ta.param;

import android.util.SparseArray;

import java.util.ArrayList;

public interface ChartParamProvider {


    SparseArray<String[]> getSubChartSubPageItem();

    SparseArray<String> getSubChartListItemMap();

    SparseArray<Integer> getSubChartListMidItemMap();

    SparseArray<Integer> getSubChartSubPageFlag();

    SparseArray<String> getMainChartListItemMap();

    SparseArray<Integer> getMainChartListMidItemMap();

    SparseArray<String[]> getMainChartSubPageItem();

    SparseArray<Integer> getMainChartSubPageFlag();

    SparseArray<ArrayList<String[]>> getTAParamRagne();

    //Parent Wrapper: func
    int getDataSize(int indicatorID);

    /**
     * Replaces all four sub-chart tables in one call, taking the same shapes the matching
     * sub-chart getters return.
     */
    void setSubChartSettingData(SparseArray<String> subChartListItemMap, SparseArray<Integer> subChartListMidItemMap, SparseArray<String[]> subChartSubPageItem, SparseArray<Integer> subChartSubPageFlag);
}
