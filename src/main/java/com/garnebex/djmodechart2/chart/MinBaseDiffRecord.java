/*
 * Holds one timed base-difference value for the minute chart, read from a QuoteData row. The
 * QuoteData constructor reads the time field, folds times at or past 240000 back into a single
 * day, and parses the base-difference field after passing its text through
 * QuoteFormatUtil.applyDecimalScale. A missing base difference leaves the INVALID_VALUE sentinel.
 * copy and clone build a field-by-field duplicate that shares the same TimeOfDay object.
 */
package com.garnebex.djmodechart2.chart;

import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

/**
 * 分時走勢明細資料Item
 */
public class MinBaseDiffRecord {

    /**
     * Keys passed to QuoteData.getValue to pick the time and base-difference fields out of a row.
     */
    public static final int Time = 47;
    public static final int MinBaseDiff = 66;

    public static final int INVALID_INT_VALUE = Integer.MIN_VALUE;
    /**
     * Sentinel for absent doubles. Double.MIN_VALUE is the smallest positive double, not a
     * negative number, so callers must compare against this constant rather than test the sign.
     */
    public static final Double INVALID_VALUE = Double.MIN_VALUE;

    private boolean mbDummyItem = false;
    private int m_time = 0;
    private TimeOfDay mTimeValue;
    private double mMinBaseDiff = INVALID_VALUE;

    /**
     * Shared instance built by the no-arg constructor: time 0, null TimeOfDay and sentinel base
     * difference. It is mutable, so a setTime on it is seen by every holder.
     */
    public static final MinBaseDiffRecord Empty = new MinBaseDiffRecord();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), which throws nothing, so no CloneNotSupportedException arises here
        // even though the class does not implement Cloneable.
        return copy();
    }

    public MinBaseDiffRecord() {
    }

    public MinBaseDiffRecord(QuoteData nlp, int decimalScale) {


        // The time field is read without a null check, so the row must carry it as an integer
        // string; e.g. "253000" normalizes to 13000.
        m_time = normalizeTime(Integer.parseInt(nlp.getValue(Time).toString()));
        mTimeValue = new TimeOfDay(String.valueOf(m_time));


        // Only this value is scaled with the caller's decimalScale before Double.parseDouble; a
        // null field keeps the sentinel instead.
        mMinBaseDiff = (nlp.getValue(MinBaseDiff) == null) ? INVALID_VALUE
                : Double.parseDouble(QuoteFormatUtil.applyDecimalScale(nlp.getValue(MinBaseDiff).toString(), decimalScale));
    }

    public void setTime(int value) {
        m_time = value;
        // Rebuilds the TimeOfDay so getTime and getTimeValue stay consistent, but the value is not
        // normalized the way the constructor's is.
        mTimeValue = new TimeOfDay(String.valueOf(value));
    }


    public int getTime() {
        return this.m_time;
    }


    public TimeOfDay getTimeValue() {
        return this.mTimeValue;
    }

    public double getMinBaseDiff() {
        return mMinBaseDiff;
    }


    public void setDummyItem(boolean value) {
        mbDummyItem = value;
    }


    public MinBaseDiffRecord copy() {
        MinBaseDiffRecord clone = new MinBaseDiffRecord();
        clone.m_time = m_time;
        // The TimeOfDay reference is shared, not rebuilt. mbDummyItem is not copied, so the copy
        // keeps the default false.
        clone.mTimeValue = mTimeValue;
        clone.mMinBaseDiff = mMinBaseDiff;
        return clone;
    }

    /**
     * 將時刻正規化至 24小時制間
     */
    private int normalizeTime(int time) {
        if (time >= 240000) {
            return (time - 240000);
        }
        return time;
    }


    @Override
    public String toString() {
        return "";
    }

}
