/*
 * A value scale that is symmetric around zero, with zero drawn at the middle pixel of the span.
 * Each value that goes beyond the current top or bottom is stored, and computeRange then widens
 * both ends to the larger magnitude times (1 + rate). Because the stored bounds are already
 * widened, each later extension grows from the widened values. The setters for step, width, height
 * and visibility have no effect here.
 */
package com.garnebex.djchartmode.ta.scale;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.IndicatorSeries;

/**
 * Price scale based on rate multiplier.
 */
public class RatePriceScale implements IndicatorSeries {

    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;
    protected float mRate;
    protected IndexRange mPositionRangeY;
    protected double mPerPixelPrice;
    protected double mHighestVolume;

    public RatePriceScale(int startIndex, int endIndex, float rate) {
        mRate = rate;
        // All fields are still 0 at this point, so the range starts at 0 to 0 and the price per
        // pixel is 0 until a value extends it.
        computeRange();
        mPositionRangeY = new IndexRange(startIndex, endIndex);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startIndex - endIndex);
        mHighestVolume = 0;
    }

    @Override
    public double getValueAt(int yIndex) {
        double diff = (mPositionRangeY.getStart() - yIndex) * mPerPixelPrice;
        return mCurrentDownPrice + diff;
    }

    @Override
    public int indexOfValue(double value) {
        // A flat scale or a zero value maps to the middle pixel, the average of start and end
        // rounded down.
        if (mPerPixelPrice == 0 || value == 0) {
            int middle = mPositionRangeY.getStart() + mPositionRangeY.getEnd();
            middle /= 2;
            return middle;
        } else {
            int middle = mPositionRangeY.getStart() + mPositionRangeY.getEnd();
            middle /= 2;
            // Positive values move up from the middle (lower index) and negative values move down.
            // The compound assignment truncates the pixel offset to an int. Example: middle 200,
            // 0.06 per pixel and value 6 give 200 - 100 = 100.
            if (value > 0)
                middle -= value / mPerPixelPrice;
            else
                middle += Math.abs(value) / mPerPixelPrice;

            int pos = middle;
            if (pos >= mPositionRangeY.getStart())
                pos = mPositionRangeY.getStart();
            else if (pos < mPositionRangeY.getEnd())
                pos = mPositionRangeY.getEnd();
            return pos;
        }
    }

    @Override
    public boolean isAboveValue(double topPrice) {
        boolean ret = false;
        // Example: with rate 0.2 and a 0 to 0 range, isAboveValue(10) stores 10 and computeRange
        // makes the range -12 to 12. A later isBelowValue(-5) is then not below -12 and returns
        // false.
        if (topPrice > mCurrentTopPrice) {
            mCurrentTopPrice = topPrice;
            ret = true;
        }
        if (ret) {
            computeRange();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return ret;
    }

    @Override
    public boolean isBelowValue(double downPrice) {
        boolean ret = false;
        if (downPrice < mCurrentDownPrice) {
            mCurrentDownPrice = downPrice;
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
        mCurrentTopPrice = 0;
        mCurrentDownPrice = 0;
        computeRange();
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        mHighestVolume = 0;
    }

    // range is symmetric around zero
    private void computeRange() {
        // Both bounds are replaced by plus or minus the larger magnitude times (1 + rate), so the
        // previous sign of each bound is not kept.
        double max = Math.abs(mCurrentTopPrice) * (mRate + 1);
        max = Math.max(max, Math.abs(mCurrentDownPrice) * (mRate + 1));
        mCurrentTopPrice = max;
        mCurrentDownPrice = 0 - max;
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
    public void setLowValue(double value) {}

    @Override
    public void setWidth(double d) {}

    @Override
    public void setHeight(double d) {}

    /**
     * Raw highs and lows are not tracked here, so both getters return 0.
     */
    @Override
    public double getWidth() {
        return 0;
    }

    @Override
    public double getHeight() {
        return 0;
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

    @Override
    public void setVisible(boolean visible) {}
}
