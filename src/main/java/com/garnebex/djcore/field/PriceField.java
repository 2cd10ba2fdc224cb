/*
 * Price cell that pairs text and color with a SettleState and a DelayType quote permission, both
 * starting at Normal. settleState changes through the constructor, setValues, copyFrom,
 * updateSpotData and clear, and the first three ignore a null state. No method here reads or
 * changes quotePermission, and copyFrom and clear leave it as it is.
 */
package com.garnebex.djcore.field;

import com.garnebex.djcore.data.model.DelayType;
import com.garnebex.djcore.data.model.SettleState;

/**
 * 價格欄位
 */
public class PriceField extends Field
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    public SettleState settleState = SettleState.Normal;
    public DelayType quotePermission = DelayType.Normal;
    //=========================================================================
    //      建構式
    //=========================================================================
    public PriceField() {  }
    public PriceField(PriceField src) { copyFrom(src); }
    public PriceField(String val, int color, SettleState dst)
    {
        this.value = val;
        this.color = color;
        if (dst != null) {
            this.settleState = dst;
        }
    }

    /**
     * Repeats the three-argument constructor's assignments on an existing instance; a null dst
     * keeps the current settleState.
     */
    public void setValues(String val, int color, SettleState dst)
    {
        this.value = val;
        this.color = color;
        if (dst != null) {
            this.settleState = dst;
        }
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(PriceField src) {
        this.value = src.value;
        this.color = src.color;
        // A null source state leaves the target's state as it was, rather than copying null.
        if (src.settleState != null) {
            this.settleState = src.settleState;
        }
    }

    @Override
    public Field newInstance() { return new PriceField(); }
    @Override
    public Field duplicate() {
        PriceField newfield = new PriceField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (PriceField) src); }
    @Override
    public void clear() {
        super.clear();
        settleState = SettleState.Normal;
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // Slots nIdx and nIdx+1 give value and color; null or missing slots leave them unchanged.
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
            // Slot nIdx+2 carries an integer code that SettleState.fromCode converts. Any
            // exception there, including a ClassCastException when the slot is not an Integer, is
            // printed and the state falls back to Normal.
            try {
                int state = (Integer) objData2;
                this.settleState = SettleState.fromCode(state);
            } catch(Exception e) {
                e.printStackTrace();
                this.settleState = SettleState.Normal;
            }
        }
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        // settleState is an enum, so it is formatted with %s rather than %d.
        return String.format("%s(%d,%s)", this.value, this.color, this.settleState);
    }
}
