/*
 * Price-change cell with text, color and an integer up/down state that defaults to 1 and returns
 * to 1 on clear. updateSpotData fills the three members from consecutive IDataRow slots, and
 * copyFrom and duplicate copy the same three. No method here reads, copies or clears
 * mForceShowUpdownState.
 */
package com.garnebex.djcore.field;

/**
 * 漲跌欄位，updownState 預設為 1
 */
public class PriceChangeField extends Field
{
    public boolean mForceShowUpdownState = false;
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    public int updownState = 1;

    //=========================================================================
    //      建構式
    //=========================================================================
    public PriceChangeField() {}
    public PriceChangeField(PriceChangeField src) { copyFrom(src); }
    public PriceChangeField(String val, int color, int updownState)
    {
        this.value = val;
        this.color = color;
        this.updownState = updownState;
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(PriceChangeField src) {
        // Copies value, color and updownState; mForceShowUpdownState, optionalColor and fontSize
        // stay as the target had them.
        this.value = src.value;
        this.color = src.color;
        this.updownState = src.updownState;
    }

    @Override
    public Field newInstance() { return new PriceChangeField(); }
    @Override
    public Field duplicate() {
        PriceChangeField newfield = new PriceChangeField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (PriceChangeField) src); }
    @Override
    public void clear() {
        super.clear();
        updownState = 1;
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // Slots nIdx to nIdx+2 supply value, color and updownState, and a null or out-of-range
        // slot keeps the current member. A row ending after the color slot therefore leaves
        // updownState at its previous value (1 after clear).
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
            this.updownState = (Integer) objData2;
        }
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        return String.format("%s(%d,%d)", this.value, this.color, this.updownState);
    }
}
