/*
 * Records which indicator and parameters are selected for the main chart and for each sub-chart
 * slot, plus per-slot visibility and a change flag, with the slot count taken from UIConfig for
 * the current odd mode. The indicator setters raise a change flag only when the new indicator's
 * MID differs from the current one. The parameter setters raise it only when isSameParam reports a
 * difference, and once the flag is up they overwrite without comparing. A consumer reads the
 * flags, acts on them and calls resetChangeFlags. copy() produces a snapshot whose parameters pass
 * through ChartParam.copy, and isSameDataAs compares only indicator MIDs and mode.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;

import java.util.Arrays;

public class SubChartDataSet {

    private String symbolID;

    private int barCount;

    // main chart
    private TickIndicator mainChart;
    private ChartParam mainParam; // 所有參數的class
    private boolean mIsMainChange;
    private boolean mainIsVisible;

    // sub chart
    private TickIndicator[] mArraySubChart;
    private ChartParam[] mArraySubParam; // 所有參數的class
    private boolean[] mArrayIsSubChange;
    private boolean[] mArrayIsSubVisible; // 可指定位置是否隱藏

    private boolean mIsOddMode;
    private int mMaxSubChartCount;

    /**
     * Starts null and is carried over by reference in copy(); nothing else here reads or writes
     * it.
     */
    public String hashcode;


    public SubChartDataSet(boolean isOddMode) {
        mMaxSubChartCount = 0;

        mArraySubChart = null;
        mArraySubParam = null;
        mArrayIsSubVisible = null;
        mArrayIsSubChange = null;

        mIsOddMode = isOddMode;
        // Every array below is sized to this count. Slots start with no indicator, no parameters,
        // visible and unchanged, while the main chart starts with no indicator but visible.
        mMaxSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
                .getChartMaxSupportSubChartCount(mIsOddMode);

        // init
        symbolID = "";
        barCount = 0;
        mainChart = TickIndicator.None;
        mainParam = null;
        mainIsVisible = true;

        hashcode = null;

        mIsMainChange = false;

        mArraySubChart = new TickIndicator[mMaxSubChartCount];
        mArraySubParam = new ChartParam[mMaxSubChartCount];
        mArrayIsSubVisible = new boolean[mMaxSubChartCount];
        mArrayIsSubChange = new boolean[mMaxSubChartCount];
        for (int i = 0; i < mMaxSubChartCount; i++) {
            mArraySubChart[i] = TickIndicator.None;
            mArraySubParam[i] = null;
            mArrayIsSubVisible[i] = true; // default set true
            mArrayIsSubChange[i] = false;
        }
    }


    private SubChartDataSet(SubChartDataSet source) {
        mMaxSubChartCount = 0;

        mArraySubChart = null;
        mArraySubParam = null;
        mArrayIsSubVisible = null;
        mArrayIsSubChange = null;

        mIsOddMode = source.mIsOddMode;
        // The count comes from UIConfig for the copied mode rather than from the source's array
        // lengths, and each slot is read through the source's bounds-checked getters.
        mMaxSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
                .getChartMaxSupportSubChartCount(mIsOddMode);

        symbolID = source.getSymbolID();
        barCount = source.getBarCount();
        mainIsVisible = source.isMainVisible();

        mainChart = source.getMainChart();
        // Parameters go through ChartParam.copy instead of being assigned by reference; a null
        // source param leaves this one null.
        if (source.mainParam != null)
            mainParam = source.getMainParam().copy();

        hashcode = source.hashcode;

        // Change flags are copied too, so a copy taken before resetChangeFlags still reports the
        // pending changes.
        mIsMainChange = source.isMainChange();

        mArraySubChart = new TickIndicator[mMaxSubChartCount];
        mArraySubParam = new ChartParam[mMaxSubChartCount];
        mArrayIsSubVisible = new boolean[mMaxSubChartCount];
        mArrayIsSubChange = new boolean[mMaxSubChartCount];
        for (int i = 0; i < mMaxSubChartCount; i++) {

            mArraySubChart[i] = source.getSubChart(i);
            if (source.getSubParam(i) != null)
                mArraySubParam[i] = source.getSubParam(i).copy();
            mArrayIsSubVisible[i] = source.isSubVisible(i);
            mArrayIsSubChange[i] = source.isSubChange(i);
        }
    }

    /**
     * Call once the pending changes have been handled. While a flag stays up, its param setter
     * skips the comparison, and the flag never drops on its own.
     */
    public void resetChangeFlags() {

        mIsMainChange = false;
        for (int i = 0; i < mMaxSubChartCount; i++) {
            mArrayIsSubChange[i] = false;
        }
    }


    public SubChartDataSet copy() {
        return new SubChartDataSet(this);
    }


    public String getSymbolID() {
        return symbolID;
    }

    public void setSymbolID(String symbolID) {
        // Only the text changes; a new symbol raises no change flag.
        if (this.symbolID.contentEquals(symbolID) == false) {
            this.symbolID = symbolID;
        }
    }

    public int getBarCount() {
        return barCount;
    }

    public void setBarCount(int value) {
        barCount = value;
    }

    public TickIndicator getMainChart() {
        return mainChart;
    }

    public void setMainChart(TickIndicator chart) {
        // Indicators count as the same when their MIDs match, so passing one with an equal MID
        // keeps the current indicator and leaves the flag untouched.
        if (mainChart.getMid() == chart.getMid()) {
            return;
        }

        mIsMainChange = true;
        mainChart = chart;
    }

    public ChartParam getMainParam() {
        return mainParam;
    }

    public void setMainParam(ChartParam param) {
        // Once the main chart is marked changed, the new param is stored without comparison.
        // Otherwise it is stored, and the flag raised, only when isSameParam says it differs.
        if (mIsMainChange) {
            mainParam = param;
        } else {
            if (isSameParam(mainParam, param) == false) {
                mainParam = param;
                mIsMainChange = true;
            }
        }
    }

    public boolean isMainVisible() {
        return mainIsVisible;
    }

    public void setMainVisible(boolean isVisible) {
        mainIsVisible = isVisible;
    }

    public boolean isMainChange() {
        return mIsMainChange;
    }

    // ----------------------------------------------------------------

    public TickIndicator getSubChart(int index) {
        // Only the upper bound is checked: an index at or past the slot count returns null, while
        // a negative index is left to the array access.
        if (index >= mArraySubChart.length) {
            return null;
        }

        return mArraySubChart[index];
    }

    public void setSubChart(int index, TickIndicator chart) {
        if (index >= mArraySubChart.length) {
            return;
        }

        // Same MID rule as the main chart: setting slot 1 to an indicator whose MID equals the
        // current one's returns early and leaves that slot's flag as it was.
        if (mArraySubChart[index].getMid() == chart.getMid()) {
            return;
        }

        mArrayIsSubChange[index] = true;
        mArraySubChart[index] = chart;
    }


    public static boolean isSameParam(ChartParam param1, ChartParam param2) {
        if (param1 == param2) { // 位址相同或皆空,屬於同樣狀況
            return true;
        }

        // At this point the two differ by reference. A null param1 with a non-null param2 falls
        // through to false; otherwise ChartParam.equals decides.
        if (param1 != null) {
            return param1.equals(param2);
        }

        return false;
    }


    public ChartParam getSubParam(int index) {
        if (index >= mArraySubParam.length) {
            return null;
        }

        return mArraySubParam[index];
    }

    public void setSubParam(int index, ChartParam param) {
        if (index >= mArraySubParam.length) {
            return;
        }

        // Mirrors setMainParam for one slot: once the slot is flagged changed, the param is
        // replaced unconditionally.
        if (mArrayIsSubChange[index]) {
            mArraySubParam[index] = param;
        } else {
            if (isSameParam(mArraySubParam[index], param) == false) {
                mArrayIsSubChange[index] = true;
                mArraySubParam[index] = param;
            }
        }
    }

    public boolean isSubVisible(int index) {
        // An index past the end reads as hidden.
        if (index >= mArrayIsSubVisible.length) {
            return false;
        }

        return mArrayIsSubVisible[index];
    }

    public void setSubVisible(int index, boolean isVisible) {
        if (index >= mArrayIsSubVisible.length) {
            return;
        }
        mArrayIsSubVisible[index] = isVisible;
    }

    public boolean isSubChange(int index) {
        if (index >= mArrayIsSubChange.length) {
            return false;
        }

        return mArrayIsSubChange[index];
    }


    // 比較兩者主圖、副圖的MID與mode是否相同
    public boolean isSameDataAs(SubChartDataSet other) {
        if (other == null) {
            return false;
        }

        if (mainChart.getMid() != other.mainChart.getMid()) {
            return false;
        }

        if (mIsOddMode != other.mIsOddMode) {
            return false;
        }

        // The count is re-read for this set's mode and stored in the field. Only that many slots
        // are compared, and parameters and visibility play no part.
        mMaxSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
                .getChartMaxSupportSubChartCount(mIsOddMode);
        for (int i = 0; i < mMaxSubChartCount; i++) {
            if (mArraySubChart[i].getMid() != other.mArraySubChart[i].getMid()) {
                return false;
            }
        }

        return true;
    }


    /**
     * The arrays grow to a larger count, with new slots at their defaults; a smaller count leaves
     * them at their current length.
     */
    public void setOddMode(boolean isOddMode) {
        mIsOddMode = isOddMode;
        // The field follows the new mode even when it shrinks. In that case resetChangeFlags and
        // isSameDataAs cover only the first count slots, while the arrays keep their old length.
        mMaxSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig))
                .getChartMaxSupportSubChartCount(mIsOddMode);
        int oldCount = mArraySubChart.length;
        if (mMaxSubChartCount > oldCount) {
            mArraySubChart = Arrays.copyOf(mArraySubChart, mMaxSubChartCount);
            mArraySubParam = Arrays.copyOf(mArraySubParam, mMaxSubChartCount);
            mArrayIsSubVisible = Arrays.copyOf(mArrayIsSubVisible, mMaxSubChartCount);
            mArrayIsSubChange = Arrays.copyOf(mArrayIsSubChange, mMaxSubChartCount);
            // Arrays.copyOf pads with null and false, so only indicator and visibility need
            // setting. For example, growing from 2 to 3 slots gives slot 2 TickIndicator.None,
            // visible, a null param and no change flag.
            for (int i = oldCount; i < mMaxSubChartCount; i++) {
                mArraySubChart[i] = TickIndicator.None;
                mArrayIsSubVisible[i] = true; // default set true
            }
        }
    }
}
