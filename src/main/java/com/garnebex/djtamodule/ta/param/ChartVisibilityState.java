/*
 * Holds show/hide flags for the main chart and for each sub-chart slot. The slot count comes from
 * the UIConfig held in AppObjectStore when the object is built and stays fixed afterwards, and
 * every flag starts hidden.
 */
package com.garnebex.djtamodule.ta.param;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hold all the visibility state for Main Chart and SubChart(s)
 */

public class ChartVisibilityState {

    private final String TAG = getClass().getSimpleName();

    private static final Logger logger = LoggerFactory.getLogger(ChartVisibilityState.class);

    private boolean mbMainChartVisible = false;

    private boolean[] mbSubChartsVisible = null;
    /**
     * Fixed at construction; every index check against the sub-chart array uses this value rather
     * than the array length.
     */
    private int mMaxSubChartCount = 1;

    public ChartVisibilityState() {
        /******
         For subChart visibility, only support Multiple SubChart visibility
         For United subChart, it will use mbSubChartsVisible[0] to maintain its visibility state
         *******/

        UIConfig uiConfig         = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mMaxSubChartCount         = uiConfig.getTaMaxSupportSubChartCount();   //單指標子圖或多指標子圖, 都只有一個管理陣列

        //default: 不顯示
        mbSubChartsVisible = new boolean[mMaxSubChartCount];
        for(int i=0; i<mMaxSubChartCount; i++)
        {
            mbSubChartsVisible[i] = false;
        }
    }

    public boolean isMainChartVisible() {
        return mbMainChartVisible;
    }

    public void setMainChartVisible(boolean visible) {
        mbMainChartVisible = visible;
    }

    public boolean isSubChartVisible(int subChartIdx) {

        // Indices outside 0..count-1 read as hidden instead of throwing; with a configured count
        // of 3, index 3 or -1 returns false.
        if(subChartIdx < 0 || mMaxSubChartCount <= subChartIdx)
            return false;

        return mbSubChartsVisible[subChartIdx];
    }

    public void setSubChartVisible(int subChartIdx, boolean visible) {

        // Out-of-range indices are ignored silently, so no array bounds error reaches the caller.
        if(subChartIdx < 0 || mMaxSubChartCount <= subChartIdx)
            return;

        mbSubChartsVisible[subChartIdx] = visible;
    }
}
