/*
 * Holds the visibility of the main chart and of each sub-chart slot for one layout mode. The slot
 * count is read from UIConfig for the given odd-mode flag. Every flag starts hidden. Both slot
 * accessors range-check the position, so out-of-range reads report hidden and out-of-range writes
 * are dropped.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.uiconfig.UIConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartVisibilityState {
    private static final Logger logger = LoggerFactory.getLogger(ChartVisibilityState.class);
    private final String TAG = getClass().getSimpleName();

    private boolean mbMainChartVisible = false;
    private boolean[] mbSubChartsVisible = null;
    private int mMaxSubChartCount = 1;
    private final boolean mbOddMode;

    public ChartVisibilityState(boolean mbOddMode) {
        this.mbOddMode = mbOddMode;

        // The count is read only here, so the array length stays fixed for the life of this
        // instance.
        mMaxSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
                .getChartMaxSupportSubChartCount(mbOddMode);
        mbSubChartsVisible = new boolean[mMaxSubChartCount];
        for (int i = 0; i < mMaxSubChartCount; i++) {
            mbSubChartsVisible[i] = false;
        }
    }


    public boolean isOddMode() {
        return mbOddMode;
    }

    public boolean isMainChartVisible() {
        return mbMainChartVisible;
    }

    public void setMainChartVisible(boolean visible) {
        mbMainChartVisible = visible;
    }

    public boolean isSubChartVisible(int position) {
        // With a count of 2, positions 0 and 1 are stored; -1 or 2 return false without touching
        // the array.
        if (position < 0 || mMaxSubChartCount <= position)
            return false;
        return mbSubChartsVisible[position];
    }

    public void setSubChartVisible(int position, boolean visible) {
        // Out-of-range positions are ignored silently, matching the read side.
        if (position < 0 || mMaxSubChartCount <= position)
            return;

        mbSubChartsVisible[position] = visible;
    }

}
