package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param;

import com.garnebex.djcore.data.model.TickIndicator;

public class ChartParam_RefProduct extends ChartParam {

    private static final int LINECOUNT = 5;

    public TickIndicator m_ChartType = TickIndicator.RefProduct;
    /**
     * One entry per line, matching LINECOUNT of 5.
     */
    private int[] drawChartSequence = new int[]{1, 1, 1, 1, 1};

    @Override
    public ChartParam copy() {
        return new ChartParam_RefProduct();
    }

    @Override
    public boolean equals(Object paramObj) {
        if (!(paramObj instanceof ChartParam_RefProduct))
            return false;
        return true;
    }

    @Override
    public TickIndicator getChartType() {
        return m_ChartType;
    }

    @Override
    public int[] getDrawingSequence() {
        // Returns this instance's own array, so a caller's change to it persists in this object.
        return drawChartSequence;
    }

    @Override
    public boolean fromValues(Object[] paramValues) {
        // Stored values are ignored, so the sequence above always stays all ones.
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
        if (lineIndex < 0 || lineIndex >= LINECOUNT)
            return false;
        return true;
    }

    @Override
    public int getLineMappingIndex(int lineIndex) {
        return lineIndex;
    }
}
