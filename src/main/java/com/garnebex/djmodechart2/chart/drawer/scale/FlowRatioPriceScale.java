/*
 * Keeps a vertical price window around the previous close and maps prices to pixels within it. The
 * window is padded above the highest and below the lowest seen price by a ratio. The constructor
 * resets the state, and isInBand does the same on a new close; the window then widens as
 * getYForPrice and getClampedYForPrice report new highs and lows. Each change runs computeRatio
 * before computeTopPrice or computeDownPrice, then normalizeRange, then the price per pixel,
 * because both bound computations read mRatio and normalizeRange reads both bounds. isHighInRange
 * and setDownPrice overwrite a bound directly, and a later recomputation replaces that value.
 */
package com.garnebex.djmodechart2.chart.drawer.scale;

import app.chart.PriceFormatter;
import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djmodechart2.chart.drawer.RatioChartDrawer;

/**
 * <pre>
 *     Y-axis price scale around the previous close price.
 *
 * 	The range is widened by a ratio of the highest/lowest price.
 * 	With the flow ratio the ratio follows the spread between today's high and low,
 * 	otherwise the given fixed ratio is used.
 * 	The range is clamped to the up limit and the down limit when they are valid.
 * </pre>
 */
public class FlowRatioPriceScale implements PriceSeries {

    /**
     * Set when the constructor receives RatioChartDrawer.KEY_FLOW_RATIO. The ratio is then derived
     * from today's spread instead of being fixed.
     */
    protected boolean mIsFlowRatio = false;

    protected double mRatio;
    protected double mPreClosePrice;
    protected double mUplimit;
    protected double mDownlimit;
    protected PriceFormatter mFormatter;
    protected double mTodayHigh;
    protected double mTodayLow;
    /**
     * False until a high has been accepted since the last reset; isLowUpdated does the same for
     * lows.
     */
    protected boolean isHighUpdated;
    protected boolean isLowUpdated;
    protected IndexRange mPositionRangeY;
    protected double mPerPixelPrice;
    /**
     * Padded and limit-clamped bounds of the visible window, kept apart from the raw extremes in
     * mTodayHigh and mTodayLow.
     */
    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;


    public FlowRatioPriceScale(double ratio, double preClosePrice, double uplimit, double downlimit, int startY, int endY, PriceFormatter formatter) {
        if (ratio == RatioChartDrawer.KEY_FLOW_RATIO) {
            mIsFlowRatio = true;
            mRatio = 0.0d;
        } else {
            mIsFlowRatio = false;
            mRatio = ratio;
        }

        mPreClosePrice = preClosePrice;
        mUplimit = uplimit;
        mDownlimit = downlimit;
        mFormatter = formatter;

        // High and low start at the previous close, so the first computation pads around that
        // single price.
        mTodayHigh = preClosePrice;
        mTodayLow = preClosePrice;
        isHighUpdated = false;
        isLowUpdated = false;

        computeRatio();
        computeTopPrice();
        computeDownPrice();
        normalizeRange();
        mPositionRangeY = new IndexRange(startY, endY);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startY - endY);
    }

    @Override
    public boolean isInBand(double preClosePrice, double uplimit, double downlimit) {
        // Only a change in the previous close resets the scale. When the close is unchanged, the
        // limits passed in are not stored and false is returned.
        if (mPreClosePrice == preClosePrice) {
            return false;
        }

        mPreClosePrice = preClosePrice;
        mUplimit = uplimit;
        mDownlimit = downlimit;

        mTodayHigh = preClosePrice;
        mTodayLow = preClosePrice;
        isHighUpdated = false;
        isLowUpdated = false;

        computeRatio();
        computeTopPrice();
        computeDownPrice();
        normalizeRange();
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());

        return true;
    }

    @Override
    public boolean getYForPrice(double todayHigh) {
        boolean isHighInRange = false;
        // A high is taken only when it is above the stored high, which starts at the previous
        // close. Equal or lower values leave the state unchanged and return false.
        if ((todayHigh > mTodayHigh) || (!isHighUpdated && (todayHigh > mPreClosePrice))) { //update high
            mTodayHigh = todayHigh;
            isHighInRange = true;
            isHighUpdated = true;
        }

        if (isHighInRange) {
            // Only the top bound is recomputed. In flow mode the down bound keeps the value built
            // from the earlier ratio until a new low arrives.
            computeRatio();
            computeTopPrice();
            normalizeRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return isHighInRange;
    }

    @Override
    public boolean getClampedYForPrice(double todayLow) {
        boolean isLowInRange = false;
        if ((todayLow < mTodayLow) || (!isLowUpdated && (todayLow < mPreClosePrice))) { //update low
            mTodayLow = todayLow;
            isLowInRange = true;
            isLowUpdated = true;
        }

        if (isLowInRange) {
            computeRatio();
            computeDownPrice();
            normalizeRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return isLowInRange;
    }

    private void computeRatio() {
        if (mIsFlowRatio) {
            if (mTodayHigh == mTodayLow) {
                mRatio = RatioChartDrawer.KEY_DEFAULT_RATIO;
            } else {
                // The spread relative to the midpoint, doubled: high 105 and low 95 give (10 /
                // 100) * 2 = 0.2. When high equals low the default ratio is used instead.
                mRatio = ((mTodayHigh - mTodayLow) / ((mTodayHigh + mTodayLow) / 2f)) * 2f;
            }
        }
    }

    private void computeTopPrice() {
        double highestPrice = Math.max(mTodayHigh, mPreClosePrice);
        // A zero base is replaced by 1, so the offset is just the ratio. Example: previous close
        // 100, high 105 and ratio 0.2 give 105 + 21 = 126, which is cut to the up limit when that
        // limit is not the invalid marker.
        double offset = Math.abs((highestPrice == 0f ? 1.0d : highestPrice) * mRatio);
        double topPrice = highestPrice + offset;

        if (mUplimit != DataConstants.INVALID_VALUE.doubleValue()) {
            if (topPrice > mUplimit) {
                topPrice = mUplimit;
            }
        }

        mCurrentTopPrice = topPrice;
    }

    private void computeDownPrice() {
        double lowestPrice = Math.min(mTodayLow, mPreClosePrice);
        double offset = Math.abs((lowestPrice == 0f ? 1.0d : lowestPrice) * mRatio);
        // Mirrors the top bound: low 95 with ratio 0.2 gives 95 - 19 = 76, which is raised to the
        // down limit when that limit is valid.
        double downPrice = lowestPrice - offset;

        if (mDownlimit != DataConstants.INVALID_VALUE.doubleValue()) {
            if (downPrice < mDownlimit) {
                downPrice = mDownlimit;
            }
        }

        mCurrentDownPrice = downPrice;
    }

    private void normalizeRange() {
        // The bounds meet, for example, with a fixed ratio of zero while high and low still equal
        // the previous close. A zero pair is first moved to 1 so that the widening has something
        // to scale.
        if (mCurrentTopPrice == mCurrentDownPrice) {
            if (mCurrentTopPrice == 0f) {
                mCurrentTopPrice = 1d;
                mCurrentDownPrice = 1d;
            }

            // widen an empty range by the default ratio
            mCurrentTopPrice = mCurrentTopPrice + Math.abs(RatioChartDrawer.KEY_DEFAULT_RATIO * mCurrentTopPrice);
            // Math.abs keeps the top at or above the bottom even for negative prices.
            mCurrentDownPrice = mCurrentDownPrice - Math.abs(RatioChartDrawer.KEY_DEFAULT_RATIO * mCurrentDownPrice);
        }
    }

    @Override
    public double getPriceAt(int y) {
        double offset = (mPositionRangeY.getStart() - y) * mPerPixelPrice;
        return mCurrentDownPrice + offset;
    }

    @Override
    public int isPriceInRange(double price) {
        // The same truncating, clamped mapping as the fixed scale, but measured from the padded
        // down bound. Prices outside the window pin to startY or endY.
        int y = mPositionRangeY.getStart() - (int) ((price - mCurrentDownPrice) / mPerPixelPrice);
        if (y > mPositionRangeY.getStart()) {
            y = mPositionRangeY.getStart();
        } else if (y < mPositionRangeY.getEnd()) {
            y = mPositionRangeY.getEnd();
        }
        return y;
    }

    @Override
    public void setRange(int startY, int endY) {
        mPositionRangeY = new IndexRange(startY, endY);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startY - endY);
    }

    /**
     * Returns a price, the padded top bound, not a pixel coordinate.
     */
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
    public void isHighInRange(double todayHigh) {
        // Sets the top bound with no ratio, limit or normalization applied. A later new high or
        // new close recomputes the top and replaces this value.
        mCurrentTopPrice = todayHigh;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setDownPrice(double todayLow) {
        // Works like the top override but for the bottom; the next new low or close replaces it.
        mCurrentDownPrice = todayLow;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }
}
