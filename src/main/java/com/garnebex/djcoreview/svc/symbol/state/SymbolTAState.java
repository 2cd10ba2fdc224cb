/*
 * Holds one chart's indicator selection: symbol, frequency, bar count, a main indicator with its
 * parameters and visibility, and a fixed number of sub-chart slots sized from UIConfig. It also
 * tracks which of these parts changed. Setters raise a change flag only when the new value
 * differs, so a consumer can read isFreqChange, isMainChange and isSubChange to decide what to
 * recompute, then call resetChangeFlags. copy2 produces a snapshot whose parameters are duplicated
 * through TAParam.copy.
 */
package com.garnebex.djcoreview.svc.symbol.state;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcoreview.ta.param.TAParam;

/**
 * The class to store current technical analysis and symbol information.
 *
 */

public class SymbolTAState {
    private String symbolID;
    private int freq;
    private int barCount;
    private TechnicalIndicator mainTA;
    private TAParam mainParam;
    private boolean mainIsVisible;
    /**
     * Read from the UIConfig in AppObjectStore each time an instance is built. Every per-slot
     * array is sized by it, but the index checks below compare against the array lengths, not this
     * field.
     */
    private int mMaxSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
    private TechnicalIndicator[] mArraySubTA;
    private TAParam[] mArraySubParam;
    private boolean[] mArrayIsSubVisible;
    private boolean[] mArrayIsSubChange;

    /**
     * The setters never touch this field; only the constructors assign it, and the copy
     * constructor carries it over.
     */
    public String hashcode;

    /**
     * Raised by a change of either the frequency or the symbol ID, since there is no separate
     * symbol flag.
     */
    private boolean mIsFreqChange;
    private boolean mIsMainChange;

    public SymbolTAState() {
        symbolID = "";
        freq = 0;
        barCount = 0;
        mainTA = TechnicalIndicator.None;
        mainParam = null;
        mainIsVisible = true;
        hashcode = null;

        mIsFreqChange = false;
        mIsMainChange = false;
        mArraySubTA = new TechnicalIndicator[mMaxSubChartCount];
        mArraySubParam = new TAParam[mMaxSubChartCount];
        mArrayIsSubVisible = new boolean[mMaxSubChartCount];
        mArrayIsSubChange = new boolean[mMaxSubChartCount];

        for (int i = 0; i < mMaxSubChartCount; i++) {
            mArraySubTA[i] = TechnicalIndicator.None;
            mArraySubParam[i] = null;
            mArrayIsSubVisible[i] = true;
            mArrayIsSubChange[i] = false;
        }
    }

    /**
     * The field initializer runs again here, so mMaxSubChartCount comes from the current UIConfig.
     * If that count exceeds o's slot count, getSubTA returns null for the extra slots, so those
     * slots hold null rather than None and get false flags.
     */
    private SymbolTAState(SymbolTAState o) {
        this.symbolID = o.getSymbolID();
        this.freq = o.getFreq();
        this.barCount = o.getBarCount();
        this.mainIsVisible = o.isMainVisible();
        this.mainTA = o.getMainTA();
        if (o.mainParam != null) {
            // Parameters go through copy(), and a null parameter stays null.
            this.mainParam = o.getMainParam().copy();
        }
        this.hashcode = o.hashcode;

        this.mIsFreqChange = o.isFreqChange();
        this.mIsMainChange = o.isMainChange();

        this.mArraySubTA = new TechnicalIndicator[mMaxSubChartCount];
        this.mArraySubParam = new TAParam[mMaxSubChartCount];
        this.mArrayIsSubVisible = new boolean[mMaxSubChartCount];
        this.mArrayIsSubChange = new boolean[mMaxSubChartCount];

        for (int i = 0; i < mMaxSubChartCount; i++) {
            this.mArraySubTA[i] = o.getSubTA(i);
            if (o.getSubParam(i) != null)
                this.mArraySubParam[i] = o.getSubParam(i).copy();
            this.mArrayIsSubVisible[i] = o.isSubVisible(i);
            this.mArrayIsSubChange[i] = o.isSubChange(i);

        }

    }

    /**
     * Clears every change flag but keeps all values, so the next comparison starts from the
     * current state.
     */
    public void resetChangeFlags() {
        mIsFreqChange = false;
        mIsMainChange = false;
        for (int i = 0; i < mMaxSubChartCount; i++) {
            mArrayIsSubChange[i] = false;
        }
    }

    public SymbolTAState copy2() {
        return new SymbolTAState(this);
    }

    public String getSymbolID() {
        return symbolID;
    }

    public void setSymbolID(String symbolID) {
        // contentEquals compares text, so an equal string leaves the flag untouched. A null
        // argument throws NullPointerException.
        if (!this.symbolID.contentEquals(symbolID)) {
            this.symbolID = symbolID;
            mIsFreqChange = true;
        }
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        if (this.freq != freq) {
            mIsFreqChange = true;
            this.freq = freq;
        }
    }

    public boolean isFreqChange() {
        return mIsFreqChange;
    }

    public void setFreqChange(boolean is) {
        mIsFreqChange = is;
    }

    public int getBarCount() {
        return barCount;
    }

    public void setBarCount(int barCount) {
        this.barCount = barCount;
    }

    public TechnicalIndicator getMainTA() {
        return mainTA;
    }

    public void setMainTA(TechnicalIndicator taID) {
        // Compared by mid, not by reference. An indicator with the same mid is ignored and the
        // stored object is kept.
        if (this.mainTA.getMid() != taID.getMid()) {
            mIsMainChange = true;
            this.mainTA = taID;
        }
    }

    public TAParam getMainParam() {
        return mainParam;
    }

    public void setMainParam(TAParam m_param) {
        // Once the indicator itself has changed, the flag is already set, so the parameter is
        // replaced without comparison. Otherwise the flag is raised only when paramsEqual reports
        // a difference.
        if (mIsMainChange) {
            mainParam = m_param;
            return;
        }
        if (!paramsEqual(this.mainParam, m_param)) {
            this.mainParam = m_param;
            mIsMainChange = true;
        }
    }

    public boolean isMainVisible() {
        return mainIsVisible;
    }

    public void setMainVisible(boolean isVisible) {
        this.mainIsVisible = isVisible;
    }

    public boolean isMainChange() {
        return mIsMainChange;
    }

    public TechnicalIndicator getSubTA(int index) {
        // Only the upper bound is checked. An index past the slots returns null, while a negative
        // index throws ArrayIndexOutOfBoundsException; the other indexed accessors behave the same
        // way.
        if (index >= mArraySubTA.length) {
            return null;
        }
        return mArraySubTA[index];
    }

    public void setSubTA(int index, TechnicalIndicator taID) {
        if (index >= mArraySubTA.length) {
            return;
        }
        if (this.mArraySubTA[index].getMid() != taID.getMid()) {
            mArrayIsSubChange[index] = true;
            this.mArraySubTA[index] = taID;
        }
    }

    /**
     * Returns true for the same reference, including both null, and false when only param1 is
     * null. Otherwise TAParam.equals decides.
     */
    public static boolean paramsEqual(TAParam param1, TAParam param2) {
        if (param1 == param2) {
            return true;
        }

        return param1 != null && param1.equals(param2);
    }

    public TAParam getSubParam(int index) {
        if (index >= mArraySubParam.length) {
            return null;
        }

        return mArraySubParam[index];
    }

    public void setSubParam(int index, TAParam param) {
        if (index >= mArraySubParam.length) {
            return;
        }

        // Works like setMainParam but per slot: a slot whose indicator already changed takes the
        // parameter without comparison.
        if (mArrayIsSubChange[index]) {
            mArraySubParam[index] = param;
            return;
        }
        if (!paramsEqual(mArraySubParam[index], param)) {
            this.mArrayIsSubChange[index] = true;
            this.mArraySubParam[index] = param;
        }



    }

    /**
     * An index past the slots reads as not visible rather than failing.
     */
    public boolean isSubVisible(int index) {
        if (index >= mArrayIsSubVisible.length) {
            return false;
        }
        return mArrayIsSubVisible[index];
    }

    public void setSubVisible(int index, boolean isVisible) {
        if (index >= mArrayIsSubVisible.length) {
            return;
        }
        this.mArrayIsSubVisible[index] = isVisible;
    }

    public boolean isSubChange(int index) {
        if (index >= mArrayIsSubChange.length) {
            return false;
        }
        return mArrayIsSubChange[index];
    }

}
