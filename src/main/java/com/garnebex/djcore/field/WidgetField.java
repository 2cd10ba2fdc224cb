/*
 * Abstract field that adds one requirement: subclasses return an Android View for the cell through
 * getView, and they must still implement the Field copy and update methods.
 */
package com.garnebex.djcore.field;

import android.view.View;

/**
 * 一般可視模組，提供欄位對應的 View
 */
public abstract class WidgetField extends Field
{
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    @Override
    public Integer getType() { return gFieldType; }

    //=========================================================================
    //      建構式
    //=========================================================================
    public WidgetField() {}

    //=========================================================================
    //      通用介面
    //=========================================================================
    public abstract View getView();
}
