/*
 * Holds a text value with a color and a state bitmask that marks it as current, high and/or low
 * price. updateSpotData fills an instance from three consecutive IDataRow slots, copyFrom and
 * duplicate copy it member by member, and the three bit tests read the mask.
 */
package com.garnebex.djcore.field;

//val
//color
//state 現價:1 最高價:2 最低價:4
public class BAColorTextField extends Field
{
    /**
     * Taken from the shared counter when the class initializes, so this subclass gets its own type
     * id, which getType returns instead of the base one.
     */
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    public int state = 0;

    //=========================================================================
    //      建構式
    //=========================================================================
    public BAColorTextField() {}
    public BAColorTextField(BAColorTextField src) { copyFrom(src); }
    public BAColorTextField(String val, int color, int state) {
        this.value = val;
        this.color = color;
        this.state = state;
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(BAColorTextField src) {
        this.value = src.value;
        this.color = src.color;
        this.state = src.state;
    }

    @Override
    public Field newInstance() { return new BAColorTextField(); }
    @Override
    public Field duplicate() {
        BAColorTextField newfield = new BAColorTextField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (BAColorTextField) src); }
    @Override
    public void clear() {
        super.clear();
        this.state = 0;
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // Slots nIdx, nIdx+1 and nIdx+2 hold value, color and state. atPos returns null past
        // either end of the row, and a null slot keeps the current member, so a short row updates
        // only what it carries.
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
            this.state = (Integer) objData2;
        }
    }

    /**
     * Each test masks one bit: with state 5 (1|4), isCurrentPrice and isLowPrice are true and
     * isHighPrice is false.
     */
    public boolean isCurrentPrice() { return (this.state & 0x01) == 0x01; }
    public boolean isHighPrice() { return (this.state & 0x02) == 0x02; }
    public boolean isLowPrice() { return (this.state & 0x04) == 0x04; }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        return String.format("%s(%d,%d)", this.value, this.color, this.state);
    }
}
