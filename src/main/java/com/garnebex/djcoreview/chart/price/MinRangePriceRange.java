/*
 * Maps prices to vertical pixel positions with bounds symmetric around the previous close. The
 * bounds are padded from the larger intraday swing but are never narrower than mMinRange of the
 * close. The constructor and isInBand seed the high and low at the close, and getYForPrice and
 * getClampedYForPrice widen them. Each change reruns recalculateRange and then refreshes
 * mPerPixelPrice for getPriceAt and isPriceInRange.
 */
package com.garnebex.djcoreview.chart.price;

import app.chart.PriceFormatter;
import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;

public class MinRangePriceRange implements PriceSeries { //note: 保持最小幅度

    protected double mCurrentTopPrice, mCurrentDownPrice;
    protected boolean isHighUpdated, isLowUpdated;
    protected double mPreClosePrice, mTodayHigh, mTodayLow;
    /**
     * mMinRange is a fraction of the previous close that sets the smallest half-span before mRatio
     * padding.
     */
    protected double mRatio, mMinRange;
    protected double mPerPixelPrice;
    protected IndexRange mPositionRangeY;
    protected PriceFormatter mFormatter;

    //ratio 最高價和最低價與params差距倍數,
    public MinRangePriceRange(double ratio, double minRange, double preClose, int height, int baseLine, PriceFormatter formatter) {
        this.mRatio = ratio;
        this.mMinRange = minRange;
        this.mPreClosePrice = preClose;
        this.mTodayHigh = preClose;
        this.mTodayLow = preClose;
        isHighUpdated = false;
        isLowUpdated = false;
        this.mFormatter = formatter;
        // The bounds must exist before the per-pixel price below divides their gap.
        recalculateRange();
        this.mPositionRangeY = new IndexRange(height, baseLine);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (height - baseLine);
    }

    @Override
    public boolean isInBand(double preClosePrice, double uplimit, double downlimit) {
        // Resets only when the close changes; uplimit and downlimit go unread, and passing the
        // same close keeps today's extremes.
        if (mPreClosePrice != preClosePrice) {
            mPreClosePrice = preClosePrice;
            mTodayHigh = preClosePrice;
            mTodayLow = preClosePrice;
            isHighUpdated = false;
            isLowUpdated = false;
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
            return true;
        }
        return false;
    }

    @Override
    public boolean getYForPrice(double high) {
        boolean updated = false;
        // Only a new high above mTodayHigh, which starts at the close, counts, so mTodayHigh never
        // falls and true means the bounds moved.
        if (high > mTodayHigh || (!isHighUpdated && high > mPreClosePrice)) {
            mTodayHigh = high;
            updated = true;
            isHighUpdated = true;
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
        // The same rule applies to lows: mTodayLow only falls from the close.
        if (low < mTodayLow || (!isLowUpdated && low < mPreClosePrice)) {
            mTodayLow = low;
            updated = true;
            isLowUpdated = true;
        }
        if (updated) {
            recalculateRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    private void recalculateRange() {
        double topLimit, downLimit;
        double todayHigh = mTodayHigh;
        double todayLow = mTodayLow;
        double preClose = mPreClosePrice;
        // Example: close 100, high 101, low 100, mMinRange 0.02 and mRatio 0.5. The swing of 1 is
        // raised to the floor of 2, giving top 103 and down 97.
        double largeDiff = Math.max(todayHigh - preClose, preClose - todayLow);
        // note: 至少保留 preClose * mMinRange 的幅度
        largeDiff = Math.max(largeDiff, Math.abs(preClose * mMinRange));
        largeDiff = Math.abs(largeDiff);
        // Padding by 1 + mRatio keeps the close centred; with mRatio 0 the bounds sit exactly one
        // swing away.
        topLimit = preClose + largeDiff * (1.0 + mRatio);
        downLimit = preClose - largeDiff * (1.0 + mRatio);
        mCurrentTopPrice = topLimit;
        mCurrentDownPrice = downLimit;
    }

    @Override
    public double getPriceAt(int pixel) {
        // A pixel at the start of mPositionRangeY reads the bottom price, and a pixel at the end
        // reads the top.
        double delta = (mPositionRangeY.getStart() - pixel) * mPerPixelPrice;
        return mCurrentDownPrice + delta;
    }

    @Override
    public int isPriceInRange(double bound) {
        // Truncated by the int cast, then held between end and start so off-range prices pin to an
        // edge.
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
        // Changes only the pixel mapping, not the bounds.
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
        // Mirrors the given top around the close: close 100 and price 106 give down 94.
        // recalculateRange later overwrites both.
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
