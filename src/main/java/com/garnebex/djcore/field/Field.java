/*
 * Base for every displayable cell value: it holds text, color, optional color and font size, and
 * fixes the contract each subclass fills in. Subclasses must supply newInstance for a blank
 * instance, duplicate and copyFrom for member copies, and updateSpotData to read their slots from
 * an IDataRow starting at a given index.
 */
package com.garnebex.djcore.field;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 欄位資料物件 基礎
 *  可以Duplicate全新並不相干的Field Instance
 */
public abstract class Field
{
    /**
     * Shared by all subclasses: each class's static gFieldType takes the next value when that
     * class initializes. A superclass initializes before its subclass, so Field gets 1 and a
     * parent's id is lower than its child's.
     */
    public static AtomicInteger gFieldTypeIndexer = new AtomicInteger(0);
    public static Integer    gFieldType      = gFieldTypeIndexer.incrementAndGet();
    public Integer getType() { return gFieldType; }

    //=========================================================================
    //      資料
    //=========================================================================
    public int color = 0;

    public int optionalColor = 0;

    public String value = "";

    /**
     * clear does not reset this value.
     */
    public int fontSize = -1; // -1: no specify.

    //=========================================================================
    //      建構式
    //=========================================================================
    public Field() {
    }

    //=========================================================================
    //      抽象方法
    //=========================================================================
    public abstract Field newInstance();
    public abstract Field duplicate();
    public abstract void copyFrom(Field src);

    public void clear() {
        this.color = 0;
        this.optionalColor = 0;
        this.value = "";
    }

    //=========================================================================
    //      公共方法
    //=========================================================================
    public void setOptionalColor(int optional) {
        this.color = 0;
        this.optionalColor = optional;
    }

    public void setValueColor(String val, int color) {
        this.value = val;
        this.color = color;
    }

    //=========================================================================
    //      資料更新
    //=========================================================================
    public abstract void updateSpotData(IDataRow sd, int nIdx);
}
