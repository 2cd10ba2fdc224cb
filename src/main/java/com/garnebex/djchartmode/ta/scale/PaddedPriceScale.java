/*
 * Maps prices to vertical pixel positions, where the span's start is the bottom pixel and its end
 * is the top pixel. Observed values raise the high through isAboveValue and lower the low through
 * isBelowValue. computeRange then pads these by the up and down ratios, each padding at least
 * mMinStep when its ratio is nonzero, and mPerPixelPrice is recomputed after each change. The
 * padded range is used by getValueAt and indexOfValue, while getWidth and getHeight return the raw
 * high and low. The expected order is reset, then feed values, then map them.
 */
package com.garnebex.djchartmode.ta.scale;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.IndicatorSeries;

/**
 * Price scale with padding above highest value and below lowest value.
 */
public class PaddedPriceScale implements IndicatorSeries {

    /**
     * The smallest padding applied on a side whose ratio is nonzero.
     */
    protected double mMinStep;
    protected double mUpRatio;
    protected double mDownRatio;

    protected double mRangeHighPrice;
    protected double mRangeLowPrice;

    /**
     * These flags are false after construction or reset, so the first high and the first low seen
     * are accepted unconditionally, even when they are worse than the 0 placeholders.
     */
    protected boolean mIsHighUpdated;
    protected boolean mIsLowUpdated;

    /**
     * When set, the padded bottom is clamped at 0; setVisible writes this same flag.
     */
    protected boolean mIsPositive;

    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;

    protected IndexRange mPositionRangeY;

    protected double mPerPixelPrice;

    /**
     * The largest value passed to setOffset; it is independent of the price range.
     */
    protected double mHighestVolume;

    public PaddedPriceScale(double upRatio, double downRatio, int startIndex, int endIndex, boolean isPositive, double minStep) {
        mUpRatio = upRatio;
        mDownRatio = downRatio;
        mRangeHighPrice = 0;
        mRangeLowPrice = 0;
        mIsHighUpdated = false;
        mIsLowUpdated = false;
        mIsPositive = isPositive;
        mMinStep = minStep;
        computeRange();
        mPositionRangeY = new IndexRange(startIndex, endIndex);
        // Example: with start 400 and end 0, a padded range from 88 to 112 gives 24 / 400 = 0.06
        // per pixel.
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startIndex - endIndex);
        mHighestVolume = 0;
    }

    @Override
    public void setVisible(boolean visible) {
        mIsPositive = visible;
    }

    @Override
    public double getValueAt(int yIndex) {
        // Pixels above the bottom times price per pixel, added to the padded bottom. The result is
        // not clamped, so indexes outside the span give prices outside the range.
        double diff = (mPositionRangeY.getStart() - yIndex) * mPerPixelPrice;
        return mCurrentDownPrice + diff;
    }

    @Override
    public int indexOfValue(double value) {
        // A flat range maps every price to the bottom pixel.
        if (mPerPixelPrice == 0) return mPositionRangeY.getStart();

        double diff = (value - mCurrentDownPrice);
        int value2 = (int) (diff / mPerPixelPrice);
        // Example: bottom 88, 0.06 per pixel and start 400: a value of 100 gives 12 / 0.06 = 200,
        // so the position is 200. Results are clamped into the span.
        int pos = mPositionRangeY.getStart() - value2;
        if (pos >= mPositionRangeY.getStart())
            pos = mPositionRangeY.getStart();
        else if (pos < mPositionRangeY.getEnd())
            pos = mPositionRangeY.getEnd();
        return pos;
    }

    private void computeRange() {
        double diff = mRangeHighPrice - mRangeLowPrice;
        // Equal high and low use half their value as the spread; a spread of zero becomes 1.
        // Example: high 110, low 90 and ratios 0.1 give a padded range from 88 to 112.
        if (mRangeHighPrice == mRangeLowPrice) diff = mRangeHighPrice / 2;
        if (diff == 0) diff = 1;
        diff = Math.abs(diff);

        double ru = diff * mUpRatio;
        double rd = diff * mDownRatio;
        if (ru < mMinStep && mUpRatio != 0) ru = mMinStep;
        if (rd < mMinStep && mDownRatio != 0) rd = mMinStep;
        double top = mRangeHighPrice + ru;
        double down = mRangeLowPrice - rd;
        if (mIsPositive && down < 0)
            down = 0;
        mCurrentTopPrice = top;
        mCurrentDownPrice = down;
    }

    @Override
    public boolean isAboveValue(double d) {
        boolean ret = false;
        if (d > mRangeHighPrice || !mIsHighUpdated) {
            mRangeHighPrice = d;
            mIsHighUpdated = true;
            ret = true;
        }
        if (ret) {
            computeRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return ret;
    }

    @Override
    public boolean isBelowValue(double d) {
        boolean ret = false;
        if (d < mRangeLowPrice || !mIsLowUpdated) {
            mRangeLowPrice = d;
            mIsLowUpdated = true;
            ret = true;
        }
        if (ret) {
            computeRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return ret;
    }

    @Override
    public void setSpan(int start, int end) {
        mPositionRangeY = new IndexRange(start, end);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (start - end);
    }

    @Override
    public void reset() {
        mRangeHighPrice = 0;
        mRangeLowPrice = 0;
        mIsHighUpdated = false;
        mIsLowUpdated = false;
        computeRange();
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        mHighestVolume = 0;
    }

    @Override
    public double getBaseValue() {
        return mCurrentTopPrice;
    }

    @Override
    public double getTopValue() {
        return mCurrentDownPrice;
    }

    @Override
    public double getLowValue() {
        // Returns the price per pixel, not a price.
        return mPerPixelPrice;
    }

    @Override
    public void setLowValue(double value) {
        mMinStep = value;
    }

    @Override
    public void setWidth(double d) {
        // Sets the padded top directly. The next accepted high or low recomputes the range and
        // replaces this value.
        mCurrentTopPrice = d;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setHeight(double d) {
        mCurrentDownPrice = d;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public double getWidth() {
        return mRangeHighPrice;
    }

    @Override
    public double getHeight() {
        return mRangeLowPrice;
    }

    @Override
    public void setOffset(double offset) {
        if (offset > mHighestVolume)
            mHighestVolume = offset;
    }

    @Override
    public double getOffset() {
        return mHighestVolume;
    }
}
