/*
 * Stores a bid/ask text with its color and an integer trade state, filled from three consecutive
 * IDataRow slots. updateSpotData overwrites only the members whose slots are non-null. copyFrom
 * and duplicate carry value, color and tradeState into another instance.
 */
package com.garnebex.djcore.field;

/**
 * 委買委賣欄位
 *
 * String value
 * Int [color]
 * Int [tradeState]
 */
public class BidAskField extends Field
{
    /**
     * Own type id, drawn from the shared counter at class initialization; it hides the base field
     * of the same name.
     */
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    public int tradeState = 0;

    //=========================================================================
    //      建構式
    //=========================================================================
    public BidAskField() {  }
    public BidAskField(BidAskField src) { copyFrom(src); }
    public BidAskField(String val, int color,  int tradeState) {
        this.value = val;
        this.color = color;
        this.tradeState = tradeState;
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(BidAskField src) {
        // Copies only value, color and tradeState; optionalColor and fontSize keep the target's
        // values.
        this.value = src.value;
        this.color = src.color;
        this.tradeState = src.tradeState;
    }

    @Override
    public Field newInstance() { return new BidAskField(); }
    @Override
    public Field duplicate() {
        BidAskField newfield = new BidAskField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (BidAskField) src); }
    @Override
    public void clear() {
        // Calls the base clear first so optionalColor is reset too, then resets its own members.
        super.clear();
        this.value = "";
        this.color = 0;
        this.tradeState = 0;
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // Reads value, color and tradeState from slots nIdx to nIdx+2. An out-of-range or null
        // slot leaves that member unchanged, and a slot of another type throws ClassCastException
        // on the cast.
        Object objData0 = sd.atPos(nIdx);
        Object objData1 = sd.atPos(nIdx + 1);
        Object objData2 = sd.atPos(nIdx + 2);

        if (objData0 != null) {
            this.value = (String) objData0;
        }

        if (objData1 != null) {
            this.color = (Integer) objData1;
        }

        if (objData2 != null) {
            this.tradeState = (Integer) objData2;
        }
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        return String.format("%s(%d,%d)", this.value, this.color, this.tradeState);
    }
}
