/*
 * Plain text cell whose single IDataRow slot is converted with toString, so numbers and other
 * objects are accepted as well as strings. copyFrom copies color and value, and the multi-line
 * subclasses inherit that copying and reading.
 */
package com.garnebex.djcore.field;

/**
 * 一般文字欄位
 */
public class TextField extends Field
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    //=========================================================================
    //      建構式
    //=========================================================================
    public TextField() {  }
    public TextField(TextField src) { copyFrom(src); }
    public TextField(String txt)
    {
        this.value = txt;
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void copyFrom(TextField src) {
        // Only color and value are copied; optionalColor and fontSize stay as the target had them.
        this.color = src.color;
        this.value = src.value;
    }

    @Override
    public Field newInstance() { return new TextField(); }
    @Override
    public Field duplicate() {
        TextField newfield = new TextField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }

    @Override
    public void copyFrom(Field src) { this.copyFrom( (TextField) src); }
    @Override
    public void clear() {
        super.clear();
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    @Override
    public void updateSpotData(IDataRow sd, int nIdx) {
        // A null or out-of-range slot leaves value unchanged; an Integer 12 becomes "12".
        Object slotValue = sd.atPos(nIdx);
        if (slotValue != null)
            this.value = slotValue.toString();
    }

    //=========================================================================
    //      調適
    //=========================================================================
    @Override
    public String toString() {
        return String.format("%s", this.value);
    }
}
