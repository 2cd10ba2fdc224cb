/*
 * Holds one bar (date, open, high, low, close and volume) as public fields, which the converters
 * read directly after casting items from their lists. reset and the no-argument constructor give
 * an empty date and zero values, while copyFrom and hasSameValues copy or compare a whole bar.
 */
package com.garnebex.djtamodule.dataagent.data;

public class KLineItem {
	public String mDate;
    public double mOpen;
    public double mHigh;
    public double mLow;
    public double mClose;
    public double mVolume;

    /**
     * The defaults are overwritten at once by the arguments, so the result holds just the given
     * values.
     */
    public KLineItem(String date, double open, double high, double low, double close, double volume) {
    	mDate = "";
    	mOpen = 0.0;
    	mHigh = 0.0;
    	mLow = 0.0;
    	mClose = 0.0;
    	mVolume = 0.0;
        mDate = date;
        mOpen = open;
        mHigh = high;
        mLow = low;
        mClose = close;
        mVolume = volume;
    }

    public KLineItem() {
        this.reset();
    }

    public void reset() {
        mDate = "";
        mOpen = 0.0;
        mHigh = 0.0;
        mLow = 0.0;
        mClose = 0.0;
        mVolume = 0.0;
    }

    /**
     * Compares prices and volume with exact ==, ignoring the date. A NaN field never matches.
     */
    public boolean hasSameValues(KLineItem other) {
        return this.mVolume == other.mVolume
        		&& this.mClose == other.mClose
                && this.mOpen == other.mOpen
                && this.mHigh == other.mHigh
                && this.mLow == other.mLow;
    }

    /**
     * Copies the date as well as the numbers and always returns true.
     */
    public boolean copyFrom( KLineItem other ) {
        this.mDate = other.mDate;
        this.mOpen = other.mOpen;
        this.mHigh = other.mHigh;
        this.mLow = other.mLow;
        this.mClose = other.mClose;
        this.mVolume = other.mVolume;
        return true;
    }

    public String toString() {
        return String.format("<TAKLineItem info :{%s, %f, %f, %f, %f, %f}>",
                "" + this.mDate,
                this.mOpen,
                this.mHigh,
                this.mLow,
                this.mClose,
                this.mVolume);
    }
}
