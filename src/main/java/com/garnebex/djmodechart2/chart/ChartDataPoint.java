/*
 * Value object for one chart sample: open, high, low, close, volume, running total volume, two
 * previous-close prices and the rise, plus a clock time. The full constructor fills every price
 * field and works out the rise once. The no-arg constructor, also used for Empty and by copy,
 * leaves the prices at INVALID_VALUE and the time at 0.
 */
package com.garnebex.djmodechart2.chart;

import com.garnebex.djcore.util.tradetime.TimeOfDay;

public class ChartDataPoint
{

    /**
     * Every price field starts with this sentinel until the full constructor or copy overwrites
     * it.
     */
    public static final Double INVALID_VALUE = Double.MIN_VALUE;
    public static final int INVALID_INT_VALUE = Integer.MIN_VALUE;
    public static final int Time = 47;

    public static final ChartDataPoint Empty = new ChartDataPoint();

    private boolean mbDummyItem = false;
    private int m_time = 0;
    private TimeOfDay mTimeValue;
    /**
     * Only copy sets this field; both constructors leave it at INVALID_INT_VALUE.
     */
    private int mMinDeltaTime = INVALID_INT_VALUE;

    private double mOpen = INVALID_VALUE;
    private double mHigh = INVALID_VALUE;
    private double mLow = INVALID_VALUE;
    private double mClose = INVALID_VALUE;
    private double mVolume = INVALID_VALUE; // 成交量
    private double mTotalVolume = INVALID_VALUE; // 累計量

    private double mPreClose = INVALID_VALUE;

    private double mBasePreClose = INVALID_VALUE;

    private double mRise = INVALID_VALUE;

    public ChartDataPoint()
    {

    }

    public ChartDataPoint(int time, double close, double volume, double totalVolume, double preClose, double open, double high, double low, double basePreClose)
    {
        // m_time is normalized, but mTimeValue is built from the raw time, so for 243000 getTime
        // returns 3000 while the TimeOfDay is built from "243000".
        this.m_time = normalizeTime(time);
        this.mTimeValue = new TimeOfDay(String.valueOf(time));
        this.mOpen = open;
        this.mHigh = high;
        this.mLow = low;
        this.mClose = close;
        this.mVolume = volume;
        this.mTotalVolume = totalVolume;
        this.mPreClose = preClose;
        this.mBasePreClose = basePreClose;
        // Computed once from the arguments; for example, close 101.5 and preClose 100 give 1.5. It
        // is not recalculated afterwards.
        mRise = mClose - mPreClose;
    }

    public int getTime()
    {
        return m_time;
    }

    public TimeOfDay getTimeValue() { return mTimeValue; }

    public double getOpen()
    {
        return mOpen;
    }

    public double getHigh()
    {
        return mHigh;
    }

    public double getLow()
    {
        return mLow;
    }

    public double getClose()
    {
        return mClose;
    }

    public double getVolume()
    {
        return mVolume;
    }

    public double getTotalVolume()
    {
        return mTotalVolume;
    }

    public double getPreClose()
    {
        return mPreClose;
    }

    public double getBasePreClose()
    {
        return mBasePreClose;
    }

    public double getRise()
    {
        return mRise;
    }


    /**
     * mbDummyItem is not copied; the copy keeps the default false.
     * mTimeValue is shared with the original.
     */
    public ChartDataPoint copy()
    {
        ChartDataPoint value = new ChartDataPoint();
        value.m_time = m_time;
        value.mTimeValue = mTimeValue;
        value.mMinDeltaTime = mMinDeltaTime;
        value.mOpen = mOpen;
        value.mHigh = mHigh;
        value.mLow = mLow;
        value.mClose = mClose;
        value.mVolume = mVolume;
        value.mTotalVolume = mTotalVolume;
        value.mPreClose = mPreClose;
        value.mBasePreClose = mBasePreClose;
        value.mRise = mRise;
        return value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Delegates to copy, so it never throws and follows the same copying rules.
        return copy();
    }

    @Override
    public String toString()
    {
        return "";
    }


    /**
     * 240000 以上的時間減去 240000
     */
    private int normalizeTime(int time)
    {
        // Subtracts once; for example, 253000 becomes 13000, while values below 240000 pass
        // through unchanged.
        if (time >= 240000) {
            time -= 240000;
        }
        return time;
    }
}
