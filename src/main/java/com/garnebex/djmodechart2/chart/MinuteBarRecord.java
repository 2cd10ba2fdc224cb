/*
 * Holds one minute bar (open, high, low, close, volume, total volume, delta minutes and base
 * difference) parsed from a QuoteData row for the minute chart. The QuoteData constructor requires
 * the time field and folds times at or past 240000 back into the day with normalizeTime. Every
 * other field falls back to its sentinel when the row lacks it. Only the base difference passes
 * through QuoteFormatUtil.applyDecimalScale; the prices and volumes are parsed as given.
 * getMinuteOfDay turns the stored HHmmss time into minutes since midnight, and copy duplicates
 * every field except the dummy flag.
 */
package com.garnebex.djmodechart2.chart;

import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

/**
 * 分時走勢明細資料Item
 */
public class MinuteBarRecord {

    /**
     * Keys passed to QuoteData.getValue. The value of each key picks one field of the row.
     */
    public static final int Time = 47;
    public static final int MinDeltaTime = 508; //分線與前分線相差分鐘
    public static final int MinOpen = 511;
    public static final int MinHigh = 512;
    public static final int MinLow = 513;
    public static final int MinClose = 514;
    public static final int MinVolume = 515;
    public static final int MinTotalVolume = 517;
    /**
     * The base-difference key here is 518, not the 66 that MinBaseDiffRecord uses for its own
     * base-difference field.
     */
    public static final int MinBaseDiff = 518;

    public static final int INVALID_INT_VALUE = Integer.MIN_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, so a missing price holds a tiny positive
     * value; test for absence with this constant, not with a sign or a zero check.
     */
    public static final Double INVALID_VALUE = Double.MIN_VALUE;

    private boolean mbDummyItem = false;
    private int m_time = 0;
    private TimeOfDay mTimeValue;
    private int mMinDeltaTime = INVALID_INT_VALUE;
    private double mMinOpen = INVALID_VALUE;
    private double mMinHigh = INVALID_VALUE;
    private double mMinLow = INVALID_VALUE;
    private double mMinClose = INVALID_VALUE;
    private double mMinVolume = INVALID_VALUE;
    private double mMinTotalVolume = INVALID_VALUE;
    private double mMinBaseDiff = INVALID_VALUE;

    /**
     * Shared mutable instance from the no-arg constructor: time 0, null TimeOfDay, all values at
     * their sentinels.
     */
    public static final MinuteBarRecord Empty = new MinuteBarRecord();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy(), which throws nothing, so the declared CloneNotSupportedException never
        // comes from here.
        return copy();
    }

    public MinuteBarRecord() {
    }

    public MinuteBarRecord(QuoteData nlp, int decimalScale) {


        // Time has no null check and goes through Integer.parseInt, so the row must carry it as an
        // integer string; e.g. "241500" becomes 1500.
        m_time = normalizeTime(Integer.parseInt(nlp.getValue(Time).toString()));
        mTimeValue = new TimeOfDay(String.valueOf(m_time));
        // Delta minutes use the int sentinel Integer.MIN_VALUE when absent. Present values go
        // through Integer.parseInt, so a decimal string would throw NumberFormatException.
        mMinDeltaTime = (nlp.getValue(MinDeltaTime) != null) ? Integer.parseInt(nlp.getValue(MinDeltaTime).toString()) : INVALID_INT_VALUE;
        // Prices and volumes are parsed exactly as received. Any text that Double.parseDouble
        // rejects throws NumberFormatException and aborts the whole construction.
        mMinOpen = (nlp.getValue(MinOpen) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(MinOpen).toString());
        mMinHigh = (nlp.getValue(MinHigh) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(MinHigh).toString());
        mMinLow = (nlp.getValue(MinLow) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(MinLow).toString());
        mMinClose = (nlp.getValue(MinClose) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(MinClose).toString());
        mMinVolume = (nlp.getValue(MinVolume) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(MinVolume).toString());
        mMinTotalVolume = (nlp.getValue(MinTotalVolume) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(MinTotalVolume).toString());


        // Only the base difference is rescaled by decimalScale before parsing, so it may differ in
        // scale from the OHLC fields above.
        mMinBaseDiff = (nlp.getValue(MinBaseDiff) == null) ? INVALID_VALUE
                : Double.parseDouble(QuoteFormatUtil.applyDecimalScale(nlp.getValue(MinBaseDiff).toString(),
                decimalScale));


    }

    /**
     * Keeps mTimeValue in step with m_time but skips normalizeTime, so a caller may store 250000
     * unchanged.
     */
    public void setTime(int value) {
        m_time = value;
        mTimeValue = new TimeOfDay(String.valueOf(value));
    }


    public int getTime() {
        return this.m_time;
    }


    public TimeOfDay getTimeValue() {
        return this.mTimeValue;
    }

    public double getMinOpen() {
        return mMinOpen;
    }

    public double getMinHigh() {
        return mMinHigh;
    }

    public double getMinLow() {
        return mMinLow;
    }

    public double getMinClose() {
        return mMinClose;
    }

    public double getMinVolume() {
        return mMinVolume;
    }

    public double getMinTotalVolume() {
        return mMinTotalVolume;
    }


    public void setDummyItem(boolean value) {
        mbDummyItem = value;
    }

    /**
     * HHmmss bar time to minutes, e.g. 93000 gives 9*60+30 = 570. The sentinel value is not checked.
     */
    public int getMinuteOfDay() {
        // Integer division drops the seconds. A time stored through setTime at or past 240000
        // gives 1440 or more, e.g. 250000 gives 1500.
        return (m_time / 10000) * 60 + (m_time / 100 % 100);
    }

    public MinuteBarRecord copy() {
        // The no-arg constructor leaves the sentinels in place, and the assignments below then
        // overwrite them. mbDummyItem is not carried over, and the TimeOfDay object is shared.
        MinuteBarRecord clone = new MinuteBarRecord();
        clone.m_time = m_time;
        clone.mTimeValue = mTimeValue;
        clone.mMinDeltaTime = mMinDeltaTime;
        clone.mMinOpen = mMinOpen;
        clone.mMinHigh = mMinHigh;
        clone.mMinLow = mMinLow;
        clone.mMinClose = mMinClose;
        clone.mMinVolume = mMinVolume;
        clone.mMinTotalVolume = mMinTotalVolume;
        clone.mMinBaseDiff = mMinBaseDiff;
        return clone;
    }

    /**
     * 將時刻正規化至 24小時制間
     */
    private int normalizeTime(int time) {
        // Subtracts 240000 once only: 253000 becomes 13000, while 490000 becomes 250000, which is
        // still past the day.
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
