/*
 * Maps prices to pixel rows on a band centred on a reference price. The band's half-width comes
 * only from how far the day's high or low has moved from it, padded by ratio on both sides.
 * isInBand rebases on a new reference, getYForPrice and getClampedYForPrice feed new highs and
 * lows, and each change recomputes the price per pixel. isPriceInRange and getPriceAt then convert
 * between price and row.
 */
package com.garnebex.djmodechart2.chart.drawer.scale;

import app.chart.PriceFormatter;
import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;

public class LinearPriceScale implements PriceSeries {
    protected IndexRange mPositionRangeY;
    protected double mPerPixelPrice;
    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;
    protected double mTodayHigh;
    protected double mTodayLow;
    protected boolean isHighUpdeated;
    protected boolean isLowUpdateed;
    protected double mRatio;
    protected double mPreClosePrice;
    protected PriceFormatter mFormatter;
    /**
     * startIndex is the row of the bottom price, as getPriceAt shows. If it equals endIndex, the
     * per-pixel price becomes infinite or NaN.
     */
    public LinearPriceScale(double ratio, double preClosePrice, int startIndex, int endIndex,
                            PriceFormatter formatter) {
        mRatio = ratio;
        mPreClosePrice = preClosePrice;
        mFormatter = formatter;
        mTodayHigh = preClosePrice;
        mTodayLow = preClosePrice;
        isHighUpdeated = false;
        isLowUpdateed = false;
        recalculate();
        mPositionRangeY = new IndexRange(startIndex, endIndex);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (startIndex - endIndex);
    }
    @Override
    public boolean isInBand(double preClosePrice, double high, double low) {
        // When the reference changes, the high and low collapse onto it and recalculate falls back
        // to its default width; true reports the change.
        if (mPreClosePrice != preClosePrice) {
            mPreClosePrice = preClosePrice;
            mTodayHigh = preClosePrice;
            mTodayLow = preClosePrice;
            isHighUpdeated = false;
            isLowUpdateed = false;
            recalculate();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
            return true;
        } else {
            return false;
        }
    }
    @Override
    public boolean getYForPrice(double price) {
        boolean updated = false;
        // This takes a high: only a value above the recorded high widens the band.
        if (price > mTodayHigh || (!isHighUpdeated && price > mPreClosePrice)) {
            updated = true;
            mTodayHigh = price;
            isHighUpdeated = true;
        }
        if (updated) {
            recalculate();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }
    @Override
    public boolean getClampedYForPrice(double price) {
        boolean updated = false;
        // This takes a low: only a value below the recorded low widens the band.
        if (price < mTodayLow || (!isLowUpdateed && price < mPreClosePrice)) {
            updated = true;
            mTodayLow = price;
            isLowUpdateed = true;
        }

        if (updated) {
            recalculate();
            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }
        return updated;
    }

    private void recalculate() {
        double range = Math.max(mTodayHigh - mPreClosePrice, mPreClosePrice - mTodayLow);
        // When neither high nor low has moved away, the half-width falls back to about a tenth of
        // the reference. A reference of 50 with ratio 0 gives a band of roughly 45 to 55.
        if (range == 0.0D) {
            range = mPreClosePrice * 0.10000000149011612D;
        }

        mCurrentTopPrice = mPreClosePrice + range * (1 + mRatio);
        mCurrentDownPrice = mPreClosePrice - range * (1 + mRatio);
    }
    @Override
    public double getPriceAt(int y) {
        return mCurrentDownPrice + (double)(mPositionRangeY.getStart() - y) * mPerPixelPrice;
    }

    @Override
    public int isPriceInRange(double price) {
        // Rows are counted back from start and clamped into [end, start], so out-of-band prices
        // pin to an edge.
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
        // A top of 106 with reference 100 gives a bottom of 94.
        mCurrentDownPrice = mPreClosePrice - (price - mPreClosePrice);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double)
                (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }

    @Override
    public void setDownPrice(double price) {
        mCurrentDownPrice = price;
        // The top keeps its value; only the bottom and per-pixel price change.
        mCurrentTopPrice = mPreClosePrice + (mCurrentTopPrice - mPreClosePrice);
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (double)(mPositionRangeY.getStart() - mPositionRangeY.getEnd());
    }
}
