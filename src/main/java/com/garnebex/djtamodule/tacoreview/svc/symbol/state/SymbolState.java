/*
 * Holds the chart settings for one symbol, together with flags that record which of them changed.
 * The settings are the symbol id, frequency and bar count, a main indicator with its parameters
 * and visibility, and a fixed number of sub-chart slots, each with its own indicator, parameters
 * and visibility. Setters compare the new value with the current one and raise a flag only on a
 * real change. Callers can then read isFreqChanged, isMainChanged and isSubChanged and clear them
 * all with resetChanges. copy4 makes a snapshot with copied parameter objects and the same flags.
 */
package com.garnebex.djtamodule.tacoreview.svc.symbol.state;

import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

public class SymbolState {
    private String symbolID;
    private int freq;
    private int barCount;

    private TechnicalIndicator mainTA;
    private TAParam mainParam;
    private boolean mainIsVisible;
    /**
     * The slot count comes from the UIConfig in AppObjectStore. This initializer runs before
     * either constructor body, so that config must be present before any instance is built. All
     * four slot arrays take this length.
     */
    private int mMaxSubChartCount = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
    private TechnicalIndicator[] mArraySubTA = null;
    private TAParam[] mArraySubParam = null;
    public String hashcode;
    private boolean[] mArrayIsSubVisible = null;
    private boolean[] mArrayIsSubChange = null;
    /**
     * Raised by a frequency change and also by a symbol id change, so a new symbol is reported
     * through isFreqChanged too.
     */
    private boolean mIsFreqChange;
    private boolean mIsMainChange;

    public SymbolState() {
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
        for(int i=0; i<mMaxSubChartCount; i++) {
            mArraySubTA[i] = TechnicalIndicator.None;
            mArraySubParam[i] = null;
            mArrayIsSubVisible[i] = true;
            mArrayIsSubChange[i] = false;
        }
    }

    /**
     * Copy constructor behind copy4. Parameters are duplicated with copy(), so later edits to the
     * snapshot's parameters do not reach the origin, while indicators, flags and hashcode are
     * taken as they are.
     */
    private SymbolState(SymbolState origin) {
        this.symbolID = origin.getSymbolID();
        this.freq = origin.getFreq();
        this.barCount= origin.getBarCount();
        this.mainIsVisible = origin.isMainVisible();
        this.mainTA = origin.getMainTA();
        if(origin.mainParam != null)
            this.mainParam = origin.getMainParam().copy();

        this.hashcode = origin.hashcode;
        this.mIsFreqChange = origin.isFreqChanged();
        this.mIsMainChange = origin.isMainChanged();

        mArraySubTA = new TechnicalIndicator[mMaxSubChartCount];
        mArraySubParam = new TAParam[mMaxSubChartCount];
        mArrayIsSubVisible = new boolean[mMaxSubChartCount];
        mArrayIsSubChange = new boolean[mMaxSubChartCount];
        for(int i=0; i<mMaxSubChartCount; i++) {
            this.mArraySubTA[i] = origin.getSubTA(i);
            if(origin.getSubParam(i)!=null)
                this.mArraySubParam[i] = origin.getSubParam(i).copy();
            this.mArrayIsSubVisible[i] = origin.isSubVisible(i);
            this.mArrayIsSubChange[i] = origin.isSubChanged(i);
        }
    }

    /**
     * Clears every change flag; values and visibility stay as they are.
     */
    public void resetChanges() {
        mIsFreqChange = false;
        mIsMainChange = false;
        for(int i=0; i<mMaxSubChartCount; i++)
            mArrayIsSubChange[i] = false;
    }

    public SymbolState copy4() {
        return new SymbolState(this);
    }

    public String getSymbolID() {
        return symbolID;
    }
    public void setSymbolID(String symbolID) {
        if( !this.symbolID.contentEquals(symbolID) ) {
            this.symbolID = symbolID;
            mIsFreqChange = true;
        }
    }

    public int getFreq() {
        return freq;
    }
    public void setFreq(int freq) {
        if(this.freq != freq) {
            this.mIsFreqChange = true;
            this.freq = freq;
        }
    }
    public boolean isFreqChanged() {
        return mIsFreqChange;
    }
    public void setFreqChanged(boolean isFreqChanged) {
        mIsFreqChange = isFreqChanged;
    }

    public int getBarCount() {
        return barCount;
    }
    /**
     * Bar count raises no change flag.
     */
    public void setBarCount(int barCount) {
        this.barCount = barCount;
    }


    public TechnicalIndicator getMainTA() {
        return mainTA;
    }
    public void setMainTA(TechnicalIndicator mainTA) {
        // Indicators are compared by getMid, so a different object with the same mid counts as no
        // change.
        if(this.mainTA.getMid() != mainTA.getMid()) {
            mIsMainChange = true;
            this.mainTA = mainTA;
        }
    }

    public TAParam getMainParam() {
        return mainParam;
    }

    /**
     * If the main chart is already flagged, for example by setMainTA, the parameter is stored
     * without comparison. Otherwise it is compared with isSameParam, and the flag is raised only
     * when the two differ. Example: setMainTA(X) followed by setMainParam(p) stores p even when p
     * equals the old value.
     */
    public void setMainParam(TAParam param) {
        // if isMainChanged true, should always set param to mainParam.
        if(mIsMainChange==true) {
            mainParam = param;
        } else if(!isSameParam(mainParam, param)) {
            mIsMainChange = true;
            mainParam = param;
        }
    }

    public boolean isMainVisible() {
        return mainIsVisible;
    }

    public void setMainVisible(boolean visible) {
        mainIsVisible = visible;
    }

    public boolean isMainChanged() {
        return mIsMainChange;
    }



    public TechnicalIndicator getSubTA(int index) {
        // An index at or past the slot count yields null.
        if(index >= mArraySubTA.length)
            return null;
        return mArraySubTA[index];
    }

    public void setSubTA(int index, TechnicalIndicator sub) {
        if(index >= mArraySubTA.length)
            return;

        // Same mid comparison as setMainTA, applied to this slot's flag.
        if(mArraySubTA[index].getMid()!=sub.getMid()) {
            mArrayIsSubChange[index] = true;
            mArraySubTA[index] = sub;
        }
    }

    /**
     * Two nulls or the same reference match, and a null first argument against a non-null second
     * does not. Any other pair gives a.equals(b).
     */
    public static boolean isSameParam(TAParam a, TAParam b) {
        if (a == b) return true;
        if (a == null || !a.equals(b)) return false;
        return true;
    }


    public TAParam getSubParam(int index) {
        if(index >= mArraySubParam.length)
            return null;
        return mArraySubParam[index];
    }
    /**
     * Same rule as setMainParam, applied to this slot's flag. Indexes past the end are ignored.
     */
    public void setSubParam(int index, TAParam param) {
        if(index >= mArraySubParam.length)
            return;

        // if isSubChanged true, should always set param to SubParam.
        if(mArrayIsSubChange[index] == true) {
            mArraySubParam[index] = param;
        } else if( !isSameParam(mArraySubParam[index], param) ) {
            mArrayIsSubChange[index] = true;
            mArraySubParam[index] = param;
        }
    }

    public boolean isSubVisible(int index) {
        // Past the end reads as hidden.
        if(index >= mArrayIsSubVisible.length)
            return false;
        return mArrayIsSubVisible[index];
    }
    public void setSubVisible(int index, boolean visible) {
        if(index >= mArrayIsSubVisible.length)
            return;
        mArrayIsSubVisible[index] = visible;
    }

    public boolean isSubChanged(int index) {
        // Past the end reads as unchanged.
        if(index >= mArrayIsSubChange.length)
            return false;

        return mArrayIsSubChange[index];
    }

}
