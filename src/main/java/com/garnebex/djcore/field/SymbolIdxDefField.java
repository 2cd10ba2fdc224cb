/*
 * Describes one symbol entry through its id, exchange, st, sst, state, tickIdx and color, filled
 * in order from six IDataRow slots. The symbol id is mirrored into the base value, so code that
 * reads only value still sees the id. copyFrom and duplicate carry every member including exchID,
 * while updateSpotData never sets exchID and clear resets it to null.
 */
package com.garnebex.djcore.field;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;

/**
 * 指數細節物件記錄，可以從DataRow atPos依序填入指定位置資料
 *               0:代號          1:st          2:sst        3:state       4:tickIdx   5:color
 */
public class SymbolIdxDefField extends Field
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    public String symbolID = "";

    /**
     * Null by default and after clear; here only copyFrom or direct assignment sets it.
     */
    public Exchange exchID;

    /**
     * Defaults to the version code of MarketType.ST_NONE, and clear restores that code rather than
     * 0.
     */
    public int st = MarketType.ST_NONE.getVersionCode();
    public int sst = 0;
    public int state = 0;
    public int tickIdx = 0;

    //=========================================================================
    //      建構式
    //=========================================================================
    public SymbolIdxDefField() {  }
    public SymbolIdxDefField(SymbolIdxDefField src) { copyFrom(src); }
    public SymbolIdxDefField(String symbolID, int st, int sst, int state, int tickIdx, int color)
    {
        this.symbolID = symbolID;
        this.st = st;
        this.sst = sst;
        this.state = state;
        this.tickIdx = tickIdx;
        this.color = color;
        this.value = symbolID;
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(SymbolIdxDefField src) {
        this.symbolID = src.symbolID;
        this.st = src.st;
        this.sst = src.sst;
        this.state = src.state;
        this.tickIdx = src.tickIdx;

        this.color = src.color;
        this.value = src.value;

        this.exchID = src.exchID;
    }

    @Override
    public void clear() {
        super.clear();

        this.symbolID = "";
        this.st = MarketType.ST_NONE.getVersionCode();
        this.sst = 0;
        this.state = 0;
        this.tickIdx = 0;

        this.exchID = null;
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {

        // Offsets 0 to 5 map to symbol, st, sst, state, tickIdx and color, the same order as the
        // constructor's arguments. Each null or out-of-range slot keeps its member: a row holding
        // only nIdx and nIdx+1 updates symbol and st and leaves the rest.
        Object symbolValue = sd.atPos(nIdx);
        Object stValue = sd.atPos(nIdx + 1);
        Object sstValue = sd.atPos(nIdx + 2);
        Object stateValue = sd.atPos(nIdx + 3);
        Object tickIdxValue = sd.atPos(nIdx + 4);
        Object colorValue = sd.atPos(nIdx + 5);

        if (symbolValue != null) {
            // The chained assignment keeps value and symbolID equal.
            this.value = this.symbolID = (String) symbolValue;
        }

        if (stValue != null) {
            this.st = (Integer) stValue;
        }

        if (sstValue != null) {
            this.sst = (Integer) sstValue;
        }

        if (stateValue != null) {
            this.state = (Integer) stateValue;
        }

        if (tickIdxValue != null) {
            this.tickIdx = (Integer) tickIdxValue;
        }

        if (colorValue != null) {
            this.color = (Integer) colorValue;
        }
    }

    @Override
    public Field newInstance() { return new SymbolIdxDefField(); }
    @Override
    public Field duplicate() {
        SymbolIdxDefField newfield = new SymbolIdxDefField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        // Prints symbolID rather than value, and leaves out state, color and exchID.
        return String.format("%s(%d,%d,%d)", this.symbolID, this.st, this.sst, this.tickIdx);
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (SymbolIdxDefField) src); }
}
