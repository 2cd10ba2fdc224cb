/*
 * Gives multi-line colored text its own type id and makes newInstance and duplicate return this
 * subclass, reusing ColorTextField's copy, clear and update logic.
 */
package com.garnebex.djcore.field;

/**
 * 多行顯示的 ColorTextField
 */
public class MultipleLineColorTextField extends ColorTextField
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    //=========================================================================
    @Override
    public Field newInstance() { return new MultipleLineColorTextField(); }
    @Override
    public Field duplicate() {
        MultipleLineColorTextField newfield = new MultipleLineColorTextField();
        newfield.copyFrom(this);
        return (Field) newfield;
    }
}
