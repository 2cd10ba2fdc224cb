/*
 * Maps indicator values to pixel positions, with bounds padded above and below the observed high
 * and low. isAboveValue and isBelowValue record new extremes, and each accepted value reruns
 * recalculateRange and refreshes mPerPixelPrice; reset returns both extremes to 0. getValueAt and
 * indexOfValue convert between pixel and value. setOffset tracks a separate running maximum that
 * only reset clears.
 */
package com.garnebex.djcoreview.chart.price;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.IndicatorSeries;

public class VolumeRange implements IndicatorSeries {

    protected double mUpRatio;
    protected double mDownRatio;
    protected double mRangeHighPrice;
    protected double mRangeLowPrice;
    protected double mHighestVolume;
    protected double mMinStep;
    protected double mCurrentTopPrice, mCurrentDownPrice;
    /**
     * False until the first value for each side arrives; that first value is taken even if it is
     * not beyond the current 0.
     */
    protected boolean mIsHighUpdated, mIsLowUpdated;
    protected double mPerPixelPrice;
    protected IndexRange mPositionRangeY;
    /**
     * When true, the bottom bound is never below 0.
     */
    protected boolean mIsPositive;

    public VolumeRange(double upRatio, double downRatio, int height, int base, boolean isPositive, double minRange) {
        this.mUpRatio = upRatio;
        this.mDownRatio = downRatio;
        mRangeHighPrice = 0.0f;
        mRangeLowPrice = 0.0f;
        mIsHighUpdated = false;
        mIsLowUpdated = false;
        this.mIsPositive = isPositive;
        // Smallest padding on either side, applied only when that side's ratio is non-zero.
        this.mMinStep = minRange;
        recalculateRange();
        this.mPositionRangeY = new IndexRange(height, base);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (height - base);
        mHighestVolume = 0;
    }

    @Override
    public void setVisible(boolean isPositive) {
        // Takes effect at the next recalculation; the current bounds are not changed.
        this.mIsPositive = isPositive;
    }

    @Override
    public double getValueAt(int pixel) {
        double delta = (mPositionRangeY.getStart() - pixel) * mPerPixelPrice;
        return mCurrentDownPrice + delta;
    }

    @Override
    public int indexOfValue(double bound) {
        // A zero per-pixel value, possible when the bounds coincide, would divide by zero, so the
        // start of the pixel range is returned instead.
        if (mPerPixelPrice == 0) return mPositionRangeY.getStart();
        int position = mPositionRangeY.getStart() - (int) ((bound - mCurrentDownPrice) / mPerPixelPrice);
        if (position >= mPositionRangeY.getStart()) {
            position = mPositionRangeY.getStart();
        } else if (position < mPositionRangeY.getEnd()) {
            position = mPositionRangeY.getEnd();
        }
        return position;
    }

    public double getCurrentTopPrice() {
        return mCurrentTopPrice;
    }

    public double getCurrentDownPrice() {
        return mCurrentDownPrice;
    }

    private void recalculateRange() {
        double topLimit;
        double downLimit;
        double largeDiff = 0.0f;
        // Top padding uses the spread, or half the high when there is no spread; a base of 0
        // becomes 1. Example: high 1000, low 200 and mUpRatio 0.1 give 80, so top is 1080 unless
        // mMinStep is larger.
        if (mRangeHighPrice == mRangeLowPrice) {
            largeDiff = mRangeHighPrice / 2.0f;
        } else {
            largeDiff = mRangeHighPrice - mRangeLowPrice;
        }
        largeDiff = Math.abs((largeDiff == 0.0f) ? 1.0f : largeDiff);
        largeDiff = largeDiff * mUpRatio;
        if (largeDiff < mMinStep && mUpRatio != 0.0f) largeDiff = mMinStep;
        topLimit = mRangeHighPrice + largeDiff;
        largeDiff = 0.0f;
        // Bottom padding mirrors this using half the low. With mDownRatio 0 the bottom stays at
        // the low itself, since the mMinStep floor is skipped.
        if (mRangeHighPrice == mRangeLowPrice) {
            largeDiff = mRangeLowPrice / 2.0f;
        } else {
            largeDiff = mRangeHighPrice - mRangeLowPrice;
        }
        largeDiff = Math.abs((largeDiff == 0.0f) ? 1.0f : largeDiff);
        largeDiff = largeDiff * mDownRatio;
        if (largeDiff < mMinStep && mDownRatio != 0.0f) largeDiff = mMinStep;
        downLimit = mRangeLowPrice - largeDiff;
        // After a reset both extremes are 0, so a positive mDownRatio gives a negative bottom;
        // mIsPositive clips it to 0.
        if (mIsPositive && downLimit < 0) {
            downLimit = 0.0f;
        }
        mCurrentTopPrice = topLimit;
        mCurrentDownPrice = downLimit;
    }

    @Override
    public boolean isAboveValue(double value) {
        boolean updated = false;
        // The first call after construction or reset always sets the high, even below 0; later
        // calls accept only larger values.
        if (value > mRangeHighPrice || !mIsHighUpdated) {
            mRangeHighPrice = value;
            updated = true;
            mIsHighUpdated = true;
        }
        if (updated) {
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    @Override
    public boolean isBelowValue(double value) {
        boolean updated = false;
        // Mirror of isAboveValue, applied to the low.
        if (value < mRangeLowPrice || !mIsLowUpdated) {
            mRangeLowPrice = value;
            updated = true;
            mIsLowUpdated = true;
        }
        if (updated) {
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    @Override
    public void setSpan(int height, int base) {
        this.mPositionRangeY = new IndexRange(height, base);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (height - base);
    }

    @Override
    public void reset() {
        mRangeHighPrice = 0.0f;
        mRangeLowPrice = 0.0f;
        mIsHighUpdated = false;
        mIsLowUpdated = false;
        recalculateRange();
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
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
        return mPerPixelPrice;
    }

    @Override
    public void setLowValue(double minRange) {
        // Only stored here; it is used from the next recalculation on.
        this.mMinStep = minRange;
    }

    @Override
    public void setWidth(double top) {
        // Replaced at the next recalculation, which a new extreme or reset triggers.
        this.mCurrentTopPrice = top;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setHeight(double down) {
        this.mCurrentDownPrice = down;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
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
    public void setOffset(double highestVolume) {
        // Keeps the largest value given since construction or the last reset.
        if (highestVolume > mHighestVolume) {
            mHighestVolume = highestVolume;
        }
    }

    @Override
    public double getOffset() {
        return mHighestVolume;
    }
}
