/*
 * Maps prices to vertical pixel positions for a chart whose bounds sit symmetrically around the
 * previous close. The constructor and isInBand seed the intraday high and low at that close.
 * getYForPrice and getClampedYForPrice widen them as new extremes arrive, and each time they rerun
 * recalculateRange and refresh mPerPixelPrice. getPriceAt and isPriceInRange convert between pixel
 * and price using those bounds and mPositionRangeY.
 */
package com.garnebex.djcoreview.chart.price;

import app.chart.PriceFormatter;
import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;

public class FixedRatioPriceRange implements PriceSeries {

    protected double mTodayHigh;
    protected double mTodayLow;
    protected double mRatio;
    protected double mPreClosePrice;
    protected double mCurrentTopPrice, mCurrentDownPrice;
    protected boolean isHighUpdeated;
    protected boolean isLowUpdateed;
    /**
     * Price per pixel is (top - down) divided by the start-minus-end span of mPositionRangeY, and
     * it is recomputed after every bound change.
     */
    protected double mPerPixelPrice;
    protected IndexRange mPositionRangeY;
    protected PriceFormatter mFormatter;

    public FixedRatioPriceRange(double ratio, double preClose, int height, int baseLine, PriceFormatter formatter) {
        this.mRatio = ratio;
        this.mPreClosePrice = preClose;
        this.mTodayHigh = preClose;
        this.mTodayLow = preClose;
        isHighUpdeated = false;
        isLowUpdateed = false;
        this.mFormatter = formatter;
        recalculateRange();
        this.mPositionRangeY = new IndexRange(height, baseLine);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (height - baseLine);
    }

    @Override
    public boolean isInBand(double preClosePrice, double uplimit, double downlimit) {
        // Only a changed previous close resets the intraday high and low and returns true; uplimit
        // and downlimit are not read.
        if (mPreClosePrice != preClosePrice) {
            mPreClosePrice = preClosePrice;
            mTodayHigh = preClosePrice;
            mTodayLow = preClosePrice;
            isHighUpdeated = false;
            isLowUpdateed = false;
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
            return true;
        }
        return false;
    }

    @Override
    public boolean getYForPrice(double high) {
        boolean updated = false;
        // Only a high above both the previous close and the current high widens the range; true
        // means the bounds changed.
        if (high > mTodayHigh || (!isHighUpdeated && high > mPreClosePrice)) {
            mTodayHigh = high;
            updated = true;
            isHighUpdeated = true;
        }
        if (updated) {
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    @Override
    public boolean getClampedYForPrice(double low) {
        boolean updated = false;
        if (low < mTodayLow || (!isLowUpdateed && low < mPreClosePrice)) {
            mTodayLow = low;
            updated = true;
            isLowUpdateed = true;
        }
        if (updated) {
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    private void recalculateRange() {
        double topLimit;
        double downLimit;
        double todayHigh = mTodayHigh;
        double todayLow = mTodayLow;
        double preClose = mPreClosePrice;
        // Pads the larger swing from the close by mRatio on both sides: preClose 100, high 104,
        // low 97 and mRatio 0.25 give largeDiff 4, top 105 and down 95.
        double largeDiff = Math.max(todayHigh - preClose, preClose - todayLow);
        // With no swing yet, this falls back to a tenth of the close, so preClose 100 at mRatio
        // 0.25 gives top about 112.5 and down about 87.5; a close of 0 still leaves top equal to
        // down.
        if (largeDiff == 0) {
            largeDiff = preClose * 0.1f; //note: 給予最小start and end price差距
        }
        topLimit = preClose + largeDiff * (1.0 + mRatio);
        downLimit = preClose - largeDiff * (1.0 + mRatio);
        mCurrentTopPrice = topLimit;
        mCurrentDownPrice = downLimit;
    }

    @Override
    public double getPriceAt(int pixel) {
        // The start of mPositionRangeY maps to the bottom price and the end to the top: down 90,
        // top 110, start 200 and end 0 give 0.1 per pixel, so pixel 100 reads 100.
        double delta = (mPositionRangeY.getStart() - pixel) * mPerPixelPrice;
        return mCurrentDownPrice + delta;
    }

    @Override
    public int isPriceInRange(double bound) {
        // Inverse of getPriceAt, truncated by the int cast and clamped between end and start, so
        // prices beyond the bounds pin to an edge.
        int position = mPositionRangeY.getStart() - (int) ((bound - mCurrentDownPrice) / mPerPixelPrice);
        if (position > mPositionRangeY.getStart()) {
            position = mPositionRangeY.getStart();
        } else if (position < mPositionRangeY.getEnd()) {
            position = mPositionRangeY.getEnd();
        }
        return position;
    }

    @Override
    public void setRange(int height, int base) {
        this.mPositionRangeY = new IndexRange(height, base);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (height - base);
    }

    @Override
    public double getTopY() {
        return mCurrentTopPrice;
    }

    @Override
    public double getBottomY() {
        return mCurrentDownPrice;
    }

    @Override
    public double getPerPixelPrice() {
        return mPerPixelPrice;
    }

    @Override
    public void isHighInRange(double price) {
        this.mCurrentTopPrice = price;
        // Mirrors the new top around the close (preClose 100 and price 108 give down 92); the next
        // widening replaces both.
        this.mCurrentDownPrice = this.mPreClosePrice - (price - this.mPreClosePrice);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setDownPrice(double price) {
        this.mCurrentDownPrice = price;
        this.mCurrentTopPrice = this.mPreClosePrice + (this.mCurrentTopPrice - this.mPreClosePrice);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }
}
