/*
 * Multi-line variant of TextField with its own type id; newInstance and duplicate produce this
 * class, while copying, clearing and slot reading come from TextField.
 */
package com.garnebex.djcore.field;

/**
 * 多行顯示的 TextField
 */
public class MultipleLineTextField extends TextField
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    //=========================================================================
    @Override
    public Field newInstance() { return new MultipleLineTextField(); }
    @Override
    public Field duplicate() {
        MultipleLineTextField newfield = new MultipleLineTextField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }
}
