/*
 * Maps prices to pixel rows on a band centred on a reference price, widening the band as the day's
 * high or low moves further away. recalculate takes the largest of the high's distance, the low's
 * distance and minRange times the reference, then pads it by ratio on both sides. Every change
 * also resets the price per pixel from the band height over the pixel range. isInBand rebases on a
 * new reference, getYForPrice and getClampedYForPrice take new highs and lows, and isPriceInRange
 * and getPriceAt convert between price and row.
 */
package com.garnebex.djmodechart2.chart.drawer.scale;

import app.chart.PriceFormatter;
import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;

public class AbsPriceScale implements PriceSeries {

    protected IndexRange mPositionRangeY;
    protected double mPerPixelPrice;
    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;
    protected double mTodayHigh;
    protected double mTodayLow;
    protected boolean isHighUpdated;
    protected boolean isLowUpdated;
    protected double mRatio;
    protected double mMinRange;
    protected PriceFormatter mFormatter;
    protected double mPreClosePrice;

    /**
     * Until highs or lows arrive, the band's half-width is minRange times the reference price,
     * padded by ratio.
     */
    public AbsPriceScale(double ratio, double minRange, double preClosePrice, int yEnd, int yStart, PriceFormatter formatter) {
        mRatio = ratio;
        mMinRange = minRange;
        mPreClosePrice = preClosePrice;
        mFormatter = formatter;
        mTodayHigh = preClosePrice;
        mTodayLow = preClosePrice;
        isHighUpdated = false;
        isLowUpdated = false;
        recalculate();

        mPositionRangeY = new IndexRange(yEnd, yStart);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (yEnd - yStart);
    }


    @Override
    public boolean isInBand(double openPrice, double high, double low) {
        // Only the first argument is compared and kept. When it differs, the day's high and low
        // collapse onto it, the band shrinks to its minimum, and true reports the change.
        if (mPreClosePrice != openPrice) {
            mPreClosePrice = openPrice;
            mTodayHigh = openPrice;
            mTodayLow = openPrice;
            isHighUpdated = false;
            isLowUpdated = false;

            recalculate();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean getYForPrice(double highPrice) {
        boolean updated = false;
        // This takes a high: a value above the recorded high widens the band and returns true,
        // while a lower value leaves everything unchanged.
        if (highPrice > mTodayHigh || (!isHighUpdated && highPrice > mPreClosePrice)) {
            updated = true;
            mTodayHigh = highPrice;
            isHighUpdated = true;
        }

        if (updated) {
            recalculate();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }

        return updated;
    }

    @Override
    public boolean getClampedYForPrice(double lowPrice) {
        boolean updated = false;
        if (lowPrice < mTodayLow || (!isLowUpdated && lowPrice < mPreClosePrice)) {
            updated = true;
            mTodayLow = lowPrice;
            isLowUpdated = true;
        }

        if (updated) {
            this.recalculate();
            this.mPerPixelPrice = (this.mCurrentTopPrice - this.mCurrentDownPrice) / (double)(mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }

        return updated;
    }



    private void recalculate() {
        // With reference 100, high 104, low 98, minRange 0.02 and ratio 0.25, the range is max(4,
        // 2, 2) = 4, giving top 105 and down 95.
        double range = Math.max(Math.max(mTodayHigh - mPreClosePrice, mPreClosePrice - mTodayLow), Math.abs(mPreClosePrice * mMinRange));
        range = Math.abs(range);
        mCurrentTopPrice = mPreClosePrice + range * (1 + mRatio);
        mCurrentDownPrice = mPreClosePrice - range * (1 + mRatio);
    }

    @Override
    public double getPriceAt(int y) {
        // Row start maps to the down price, and each row toward end adds one per-pixel step. With
        // the band above over 200 rows, the row 100 before start reads about 100.
        return mCurrentDownPrice + (double)(mPositionRangeY.getStart() - y) * mPerPixelPrice;
    }

    @Override
    public int isPriceInRange(double price) {
        // The row is counted back from start and clamped into [end, start], which assumes start is
        // the larger index; prices outside the band pin to an edge.
        int y = mPositionRangeY.getStart() - (int)((price - mCurrentDownPrice) / mPerPixelPrice);
        if (y > mPositionRangeY.getStart()) {
            y = mPositionRangeY.getStart() ;
        } else if (y < mPositionRangeY.getEnd()) {
            y = mPositionRangeY.getEnd();
        }

        return y;
    }

    @Override
    public void setRange(int start, int end) {
        mPositionRangeY = new IndexRange(start, end);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double)(start - end);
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
        mCurrentTopPrice = price;
        // Sets the top directly and mirrors the bottom about the reference: price 106 with
        // reference 100 gives down 94.
        mCurrentDownPrice = mPreClosePrice - (price - mPreClosePrice);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double)(mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setDownPrice(double price) {
        mCurrentDownPrice = price;
        // The top keeps its value; only the bottom and the per-pixel price change.
        mCurrentTopPrice = mPreClosePrice + (mCurrentTopPrice - mPreClosePrice);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double)(mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }
}
