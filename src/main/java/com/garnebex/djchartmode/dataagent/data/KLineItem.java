/*
 * Represents one price bar: date text plus open, high, low, close and volume, held in public
 * fields that default to an empty date and zeros. The converters read these price fields directly
 * when computing indicator lines.
 */
package com.garnebex.djchartmode.dataagent.data;

public class KLineItem
{
    public String mDate = "";
    public double mOpen = 0.0;
    public double mHigh = 0.0;
    public double mLow = 0.0;
    public double mClose = 0.0;
    public double mVolume = 0.0;

    public KLineItem()
    {
        reset();
    }

    public KLineItem(String date, double open, double high, double low, double close, double volume)
    {
        this.mDate = date;
        this.mOpen = open;
        this.mHigh = high;
        this.mLow = low;
        this.mClose = close;
        this.mVolume = volume;
    }

    public void reset()
    {
        mDate = "";
        mOpen = 0.0;
        mHigh = 0.0;
        mLow = 0.0;
        mClose = 0.0;
        mVolume = 0.0;
    }

    /**
     * Compares only prices and volume, using exact double equality and ignoring the date; passing
     * a null item throws NullPointerException.
     */
    public boolean equalsData(KLineItem item)
    {
        return mVolume == item.mVolume &&
                mClose == item.mClose &&
                mOpen == item.mOpen &&
                mHigh == item.mHigh &&
                mLow == item.mLow;
    }

    /**
     * Copies every field, including the date, and always returns true.
     */
    public boolean copyFrom(KLineItem item)
    {
        this.mDate = item.mDate;
        this.mOpen = item.mOpen;
        this.mHigh = item.mHigh;
        this.mLow = item.mLow;
        this.mClose = item.mClose;
        this.mVolume = item.mVolume;
        return true;
    }

    @Override
    public String toString()
    {
        // Prints the date and then the five numbers, each formatted with %f to six decimal places.
        return String.format("<TAKLineItem info :{%s, %f, %f, %f, %f, %f}>",
                "" + mDate, mOpen, mHigh, mLow, mClose, mVolume);
    }
}
