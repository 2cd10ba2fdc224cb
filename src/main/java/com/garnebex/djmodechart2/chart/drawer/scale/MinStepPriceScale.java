/*
 * Tracks the highest and lowest prices reported through isPriceInRange and isHighInRange and
 * derives a padded price window from them. It then maps prices to pixels, with startY as the
 * bottom. Each accepted extreme reruns computePriceRange and the price per pixel, and recalculate
 * resets the extremes and flags so that the next reports start fresh. setScale, setCurrentTopPrice
 * and setCurrentDownPrice bypass the computation, while setDownPrice and setRecalcEnabled only
 * change inputs that take effect at the next computation. getTopY and getBottomY return pixel
 * ends, while getTopPrice and getDownPrice return the raw extremes.
 */
package com.garnebex.djmodechart2.chart.drawer.scale;

import app.chart.render.points.IndexRange;

/**
 * <pre>
 *     Y-axis price scale that grows with the highest and lowest prices seen.
 * 	The range is padded by the up/down ratios, at least by the minimum step.
 * </pre>
 */
public class MinStepPriceScale implements PriceScale {

    protected double mUpRatio;
    protected double mDownRatio;
    protected double mRangeHighPrice;
    protected double mRangeLowPrice;
    protected boolean mIsHighUpdated;
    protected boolean mIsLowUpdated;
    /**
     * When true, the computed down price is floored at zero. It is set from the recalcEnable
     * argument and from setRecalcEnabled.
     */
    protected boolean mIsPositive;
    protected double mMinStep;
    protected IndexRange mPositionRangeY;
    protected double mPerPixelPrice;
    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;
    protected double mHighestVolume;



    public MinStepPriceScale(double upRatio, double downRatio, int startY, int endY, boolean recalcEnable, double minStep) {
        mUpRatio = upRatio;
        mDownRatio = downRatio;
        mRangeHighPrice = 0f;
        mRangeLowPrice = 0f;
        mIsHighUpdated = false;
        mIsLowUpdated = false;
        mIsPositive = recalcEnable;
        mMinStep = minStep;
        // With both extremes at zero, diff becomes 1, so the window runs from 0 plus upRatio to 0
        // minus downRatio, each raised to minStep when smaller. Example: ratios 0.1 and minStep
        // 0.5 give 0.5 to -0.5, or 0.5 to 0 when the floor applies.
        computePriceRange();
        mPositionRangeY = new IndexRange(startY, endY);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startY - endY);
        mHighestVolume = 0f;
    }


    @Override
    public double getPriceAt(int y) {
        double offset = (mPositionRangeY.getStart() - y) * mPerPixelPrice;
        return mCurrentDownPrice + offset;
    }

    @Override
    public int getYForPrice(double price) {
        // Dividing by a zero price per pixel would give infinity or NaN, so every price maps to
        // startY instead.
        if (mPerPixelPrice == 0) {
            return mPositionRangeY.getStart();
        }
        int y = mPositionRangeY.getStart() - (int) ((price - mCurrentDownPrice) / mPerPixelPrice);
        if (y >= mPositionRangeY.getStart()) {
            y = mPositionRangeY.getStart();
        } else if (y < mPositionRangeY.getEnd()) {
            y = mPositionRangeY.getEnd();
        }
        return y;
    }

    // like getYForPrice, but the result is not limited to the range
    @Override
    public int getClampedYForPrice(double price) {
        if (mPerPixelPrice == 0) {
            return mPositionRangeY.getStart();
        }
        // A price below the down bound yields a y past startY, and one above the top bound yields
        // a y before endY.
        return mPositionRangeY.getStart() - (int) ((price - mCurrentDownPrice) / mPerPixelPrice);
    }

    /**
     * Returns the pixel start of the span, whereas the same method in FlowRatioPriceScale returns
     * a price.
     */
    @Override
    public int getTopY() {
        return mPositionRangeY.getStart();
    }

    @Override
    public int getBottomY() {
        return mPositionRangeY.getEnd();
    }

    public double getCurrentTopPrice() {
        return mCurrentTopPrice;
    }

    public double getCurrentDownPrice() {
        return mCurrentDownPrice;
    }

    private void computePriceRange() {
        double diff;
        // With no spread, half of the single price is the base: high and low of 50 give diff 25.
        if (mRangeHighPrice == mRangeLowPrice) {
            diff = mRangeHighPrice / 2f;
        } else {
            diff = mRangeHighPrice - mRangeLowPrice;
        }

        // A zero base becomes 1 so that the offsets still follow the ratios.
        diff = Math.abs((diff == 0f ? 1.0d : diff));

        double topOffset = diff * mUpRatio;
        double downOffset = diff * mDownRatio;

        // A zero ratio turns off padding on that side completely, even though the offset is below
        // minStep.
        if (topOffset < mMinStep && mUpRatio != 0f) {
            topOffset = mMinStep;
        }

        if (downOffset < mMinStep && mDownRatio != 0f) {
            downOffset = mMinStep;
        }

        // Example: high 100, low 80, both ratios 0.1 and minStep 5 give offsets of 2, each raised
        // to 5, so the window runs from 105 to 75.
        double newTopPrice = mRangeHighPrice + topOffset;
        double newDownPrice = mRangeLowPrice - downOffset;

        if (mIsPositive && newDownPrice < 0) {
            newDownPrice = 0;
        }

        mCurrentTopPrice = newTopPrice;
        mCurrentDownPrice = newDownPrice;
    }

    @Override
    public boolean isPriceInRange(double highestPrice) {
        boolean isHighInRange = false;
        // The first report after construction or recalculate is accepted even when lower,
        // replacing the initial zero; later reports must exceed the stored high.
        if ((highestPrice > mRangeHighPrice) || (!mIsHighUpdated)) { //update high
            mRangeHighPrice = highestPrice;
            isHighInRange = true;
            mIsHighUpdated = true;
        }

        if (isHighInRange) {
            computePriceRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return isHighInRange;
    }

    @Override
    public boolean isHighInRange(double lowestPrice) {
        boolean isLowInRange = false;
        // Lows follow the same rule. Until the first low arrives the low stays 0, so an earlier
        // high of 100 makes the window span from 0.
        if ((lowestPrice < mRangeLowPrice) || (!mIsLowUpdated)) { //update low
            mRangeLowPrice = lowestPrice;
            isLowInRange = true;
            mIsLowUpdated = true;
        }

        if (isLowInRange) {
            computePriceRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return isLowInRange;
    }

    @Override
    public void setScale(int startY, int endY, double currentTopPrice, double currentDownPrice, double perPixelPrice) {
        // Values are stored as given. The price per pixel is not derived from them and the tracked
        // extremes are untouched, so the next accepted extreme recomputes the window.
        mPositionRangeY = new IndexRange(startY, endY);
        mCurrentTopPrice = currentTopPrice;
        mCurrentDownPrice = currentDownPrice;
        mPerPixelPrice = perPixelPrice;
    }

    @Override
    public void setRange(int startY, int endY) {
        mPositionRangeY = new IndexRange(startY, endY);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startY - endY);
    }

    @Override
    public void setRecalcEnabled(boolean recalcEnable) {
        // Only stored here; the zero floor applies from the next computePriceRange.
        mIsPositive = recalcEnable;
    }

    @Override
    public void recalculate() {
        // Clearing the flags makes the next high and low reports replace these zeros whatever
        // their value.
        mRangeHighPrice = 0f;
        mRangeLowPrice = 0f;
        mIsHighUpdated = false;
        mIsLowUpdated = false;
        computePriceRange();
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        mHighestVolume = 0f;
    }

    @Override
    public double getPerPixelPrice() {
        return mPerPixelPrice;
    }


    @Override
    public void setDownPrice(double minStep) {
        // Stores the argument as the minimum step without recomputing the current window.
        mMinStep = minStep;
    }

    public void setCurrentTopPrice(double topPrice) {
        mCurrentTopPrice = topPrice;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    public void setCurrentDownPrice(double downPrice) {
        mCurrentDownPrice = downPrice;
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public double getTopPrice() {
        // The raw highest reported price, without padding.
        return mRangeHighPrice;
    }

    @Override
    public double getDownPrice() {
        return mRangeLowPrice;
    }
}
