/*
 * Maps prices linearly onto a vertical pixel span between two fixed price limits, with the down
 * limit at startY and the up limit at endY. The price per pixel comes from the limit spread and
 * the span, and it is recomputed when either changes through isInBand or setRange. The four
 * tracking methods at the end do nothing here.
 */
package com.garnebex.djmodechart2.chart.drawer.scale;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;

/**
 * Price scale fixed between the up limit and the down limit.
 */
public class FixedLimitPriceScale implements PriceSeries {

    protected double mUplimit;
    protected double mDownlimit;
    protected IndexRange mPositionRangeY;
    protected double mPerPixelPrice;

    public FixedLimitPriceScale(double uplimit, double downlimit, int startY, int endY) {
        mUplimit = uplimit;
        mDownlimit = downlimit;
        mPositionRangeY = new IndexRange(startY, endY);
        // Example: limits 200 and 100 over startY 200 and endY 0 give (200 - 100) / (200 - 0) =
        // 0.5 price per pixel. The clamping below assumes startY is not less than endY.
        mPerPixelPrice = (uplimit - downlimit) / (startY - endY);
    }

    @Override
    public boolean isInBand(double preClosePrice, double uplimit, double downlimit) {
        // Returns false and leaves the state untouched when both limits equal the stored ones, so
        // a true result means the scale changed.
        if (mUplimit == uplimit && mDownlimit == downlimit) {
            return false;
        }

        // The stored limits and the per-pixel price are updated from the new limits.
        mUplimit = uplimit;
        mDownlimit = downlimit;
        mPerPixelPrice = (uplimit - downlimit) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        return true;
    }

    @Override
    public int isPriceInRange(double price) {
        // With the example above, price 150 gives 200 - (int)(50 / 0.5) = 100. The cast truncates
        // toward zero, and prices beyond the limits are clamped, so 250 maps to endY 0.
        int y = mPositionRangeY.getStart() - (int) ((price - mDownlimit) / mPerPixelPrice);
        if (y > mPositionRangeY.getStart()) {
            y = mPositionRangeY.getStart();
        } else if (y < mPositionRangeY.getEnd()) {
            y = mPositionRangeY.getEnd();
        }
        return y;
    }

    @Override
    public double getPriceAt(int y) {
        // This is the inverse mapping and it does no clamping: y 100 gives 100 + (200 - 100) * 0.5
        // = 150.
        double offset = (mPositionRangeY.getStart() - y) * mPerPixelPrice;
        return mDownlimit + offset;
    }

    @Override
    public void setRange(int startY, int endY) {
        mPositionRangeY = new IndexRange(startY, endY);
        mPerPixelPrice = (mUplimit - mDownlimit) / (startY - endY);
    }

    @Override
    public double getTopY() {
        return mUplimit;
    }

    @Override
    public double getBottomY() {
        return mDownlimit;
    }

    @Override
    public double getPerPixelPrice() {
        return mPerPixelPrice;
    }

    @Override
    public boolean getYForPrice(double todayHigh) {
        return false;
    }

    @Override
    public boolean getClampedYForPrice(double todayLow) {
        return false;
    }

    @Override
    public void isHighInRange(double todayHigh) {

    }

    @Override
    public void setDownPrice(double todayLow) {

    }
}
