/*
 * Settings-free ChartParam for RetailAccBuySellOver, built by ChartParamManager via reflection.
 * fromValues accepts and discards any values, toValues returns an empty array, and the one line at
 * index 0 is enabled and maps to itself.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_RetailAccBuySellOver extends ChartParam {

    private static final int LINECOUNT = 1;

    public TickIndicator m_ChartType = TickIndicator.RetailAccBuySellOver;

    @Override
    public ChartParam copy() {
        return new ChartParam_RetailAccBuySellOver();
    }

    @Override
    public boolean equals(Object paramObj) {
        // All instances compare equal, as they carry no parameter state.
        if (!(paramObj instanceof ChartParam_RetailAccBuySellOver))
            return false;
        return true;
    }

    @Override
    public TickIndicator getChartType() {
        return m_ChartType;
    }

    @Override
    public boolean fromValues(Object[] paramValues) {
        return true;
    }

    @Override
    public Object[] toValues() {
        return new Object[0];
    }

    @Override
    public int getLineCount() {
        return LINECOUNT;
    }

    @Override
    public boolean isLineEnable(int lineIndex) {
        // Only index 0 is in range because LINECOUNT is 1.
        if (lineIndex < 0 || lineIndex >= LINECOUNT)
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }

}
