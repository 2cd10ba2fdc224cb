/*
 * Maps prices to vertical pixel positions, with bounds padded outward from the intraday extremes
 * and capped by optional up and down limits. A ratio equal to RatioPriceChart.KEY_FLOW_RATIO makes
 * the padding ratio follow the day's high-low spread; any other ratio is kept as given.
 * Construction, each reset and each widening run updateFlowRatio first, then the affected limit
 * updates, then clampMinimumSpan, and then refresh mPerPixelPrice. getPriceAt and isPriceInRange
 * read the result.
 */
package com.garnebex.djcoreview.chart.price;

import app.chart.PriceFormatter;
import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.chart.intraday.RatioPriceChart;

public class FlowRatioPriceRange implements PriceSeries {

    protected double mTodayHigh;
    protected double mTodayLow;
    protected double mRatio;
    /**
     * When true, mRatio is derived from the intraday spread by updateFlowRatio instead of being
     * fixed at construction.
     */
    protected boolean mIsFlowRatio = false;
    protected double mPreClosePrice;
    /**
     * Caps for the top and bottom bounds; DataConstants.INVALID_VALUE turns a cap off.
     */
    protected double mUplimit;
    protected double mDownlimit;
    protected double mCurrentTopPrice, mCurrentDownPrice;
    protected boolean isHighUpdated;
    protected boolean isLowUpdated;
    protected double mPerPixelPrice;
    protected IndexRange mPositionRangeY;
    protected PriceFormatter mFormatter;

    public FlowRatioPriceRange(double ratio, double preClose, double uplimit, double downlimit, int height, int baseLine, PriceFormatter formatter) {
        if (ratio == RatioPriceChart.KEY_FLOW_RATIO) {
            mIsFlowRatio = true;
        } else {
            mRatio = ratio;
            mIsFlowRatio = false;
        }
        this.mPreClosePrice = preClose;
        this.mUplimit = uplimit;
        this.mDownlimit = downlimit;
        this.mTodayHigh = preClose;
        this.mTodayLow = preClose;
        this.isHighUpdated = false;
        this.isLowUpdated = false;
        this.mFormatter = formatter;
        // Order matters: both limit updates read mRatio, and clampMinimumSpan needs both bounds
        // set.
        updateFlowRatio();
        updateTopLimit();
        updateBottomLimit();
        clampMinimumSpan();
        this.mPositionRangeY = new IndexRange(height, baseLine);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (height - baseLine);
    }

    @Override
    public boolean isInBand(double preClosePrice, double uplimit, double downlimit) {
        // Only a changed previous close resets state and returns true. It also takes the new caps,
        // so caps passed with an unchanged close are ignored.
        if (mPreClosePrice != preClosePrice) {
            mPreClosePrice = preClosePrice;
            mUplimit = uplimit;
            mDownlimit = downlimit;
            mTodayHigh = preClosePrice;
            mTodayLow = preClosePrice;
            isHighUpdated = false;
            isLowUpdated = false;
            updateFlowRatio();
            updateTopLimit();
            updateBottomLimit();
            clampMinimumSpan();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
            return true;
        }
        return false;
    }

    @Override
    public boolean getYForPrice(double high) {
        boolean updated = false;
        if (high > mTodayHigh || (!isHighUpdated && high > mPreClosePrice)) {
            mTodayHigh = high;
            updated = true;
            isHighUpdated = true;
        }
        if (updated) {
            // Only the top is recomputed here, so the bottom keeps the ratio from its own last
            // update.
            updateFlowRatio();
            updateTopLimit();
            clampMinimumSpan();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    @Override
    public boolean getClampedYForPrice(double low) {
        boolean updated = false;
        if (low < mTodayLow || (!isLowUpdated && low < mPreClosePrice)) {
            mTodayLow = low;
            updated = true;
            isLowUpdated = true;
        }
        if (updated) {
            updateFlowRatio();
            updateBottomLimit();
            clampMinimumSpan();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    private void updateFlowRatio() {
        if (mIsFlowRatio) {
            // Equal extremes, as right after a reset, fall back to KEY_DEFAULT_RATIO.
            if (mTodayHigh == mTodayLow) {
                mRatio = RatioPriceChart.KEY_DEFAULT_RATIO;
            } else {
                // The ratio is twice the spread over its midpoint: high 105 and low 95 give (10 /
                // 100) * 2 = 0.2.
                mRatio = ((mTodayHigh - mTodayLow) / ((mTodayHigh + mTodayLow) / 2.0f)) * 2.0f;
            }
        }
    }

    private void updateTopLimit() {
        double topLimit;
        // Pads outward from whichever is higher, the high or the close, by that value times
        // mRatio; a base of 0 pads by mRatio alone. Example: close 100, high 105 and mRatio 0.2
        // give 126, cut to 110 if mUplimit is 110.
        topLimit = Math.max(mTodayHigh, mPreClosePrice);
        topLimit += Math.abs(((topLimit == 0.0f) ? 1.0f : topLimit) * mRatio);
        if (mUplimit != DataConstants.INVALID_VALUE.doubleValue() && topLimit > mUplimit) {
            topLimit = mUplimit;
        }
        mCurrentTopPrice = topLimit;
    }

    private void updateBottomLimit() {
        double downLimit;
        // Mirror of updateTopLimit: close 100, low 95 and mRatio 0.2 give 76, raised to mDownlimit
        // when that is set and higher.
        downLimit = Math.min(mTodayLow, mPreClosePrice);
        downLimit -= Math.abs(((downLimit == 0.0f) ? 1.0f : downLimit) * mRatio);
        if (mDownlimit != DataConstants.INVALID_VALUE.doubleValue() && downLimit < mDownlimit) {
            downLimit = mDownlimit;
        }
        mCurrentDownPrice = downLimit;
    }

    private void clampMinimumSpan() {
        // If the bounds coincide, for example with mRatio 0 and no move from the close, they are
        // spread by KEY_DEFAULT_RATIO of their value each way. A shared 0 is first moved to 1,
        // since a spread proportional to 0 would be 0.
        if (mCurrentTopPrice == mCurrentDownPrice) {
            if (mCurrentTopPrice == 0.0f) {
                mCurrentTopPrice = 1.0f;
                mCurrentDownPrice = 1.0f;
            }
            mCurrentTopPrice += Math.abs(RatioPriceChart.KEY_DEFAULT_RATIO * mCurrentTopPrice);
            mCurrentDownPrice -= Math.abs(RatioPriceChart.KEY_DEFAULT_RATIO * mCurrentDownPrice);
        }
    }

    @Override
    public double getPriceAt(int pixel) {
        double delta = (mPositionRangeY.getStart() - pixel) * mPerPixelPrice;
        return mCurrentDownPrice + delta;
    }

    @Override
    public int isPriceInRange(double bound) {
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
        // The price bounds stay as they are; only the pixel mapping is rebuilt.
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
        // Sets only the top; unlike FixedRatioPriceRange, the bottom is not mirrored. The next top
        // update replaces it.
        this.mCurrentTopPrice = price;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setDownPrice(double price) {
        // Sets only the bottom; the next bottom update replaces it.
        this.mCurrentDownPrice = price;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double) (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

}
