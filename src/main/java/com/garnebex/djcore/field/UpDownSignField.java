/*
 * Colored up/down sign text that reuses ColorTextField for copying, clearing and reading two
 * IDataRow slots. It adds only its own type id, and newInstance and duplicate return instances of
 * this class.
 */
package com.garnebex.djcore.field;

public class UpDownSignField extends ColorTextField
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    //=========================================================================
    //      建構式
    //=========================================================================
    public UpDownSignField() {}
    /**
     * copyFrom(src) picks ColorTextField's overload, which copies value, color and mFid.
     */
    public UpDownSignField(UpDownSignField src) { copyFrom(src); }
    public UpDownSignField(String val, int color) { super(val, color); }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void UpDownSignField(UpDownSignField src) {
        this.value = src.value;
        this.color = src.color;
    }

    @Override
    public Field newInstance() { return new UpDownSignField(); }
    @Override
    public Field duplicate() {
        UpDownSignField newfield = new UpDownSignField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }


    //=========================================================================
    @Override
    public void copyFrom(Field src) { this.copyFrom( (UpDownSignField) src); }
}
