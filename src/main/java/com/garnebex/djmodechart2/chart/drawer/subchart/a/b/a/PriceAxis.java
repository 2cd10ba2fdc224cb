/*
 * Maps values to y pixels on a scale kept symmetric around zero, with zero at the midpoint of the
 * pixel range. isPriceInRange and isHighInRange widen one bound, after which expandRange mirrors
 * and widens the range and the per-pixel value is recomputed. recalculate resets everything to
 * zero.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.a.b.a;

import app.chart.render.points.IndexRange;

import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;

public class PriceAxis implements PriceScale {

    protected double mCurrentTopPrice;
    protected double mCurrentDownPrice;

    protected IndexRange mPositionRangeY;

    protected double mHighestVolume;

    protected double mPerPixelPrice;

    protected float mRate;

    public PriceAxis(int start, int end, float rate) {

        mRate = rate;

        //build default range
        expandRange();

        mPositionRangeY = new IndexRange(start, end);

        // All prices are still zero here, so the per-pixel value starts at 0 and getYForPrice
        // returns the midpoint until a price widens the range.
        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (start - end);

        mHighestVolume = 0;
    }

    @Override
    public double getPriceAt(int index)
    {
        // Counts pixels from the start edge. With start 200, end 0 and range -10 to 10, the
        // per-pixel value is 0.1, and index 50 gives -10 + 0.1 × 150 = 5.
        return mCurrentDownPrice + mPerPixelPrice * (mPositionRangeY.getStart() - index);
    }

    @Override
    public int getYForPrice(double price) {
        int y;

        // From the midpoint, positive prices move toward end and negative ones toward start. With
        // the numbers above, 5 maps to 50 and -5 maps to 150. 15 maps to -50, which is then
        // limited to end, 0.
        if (mPerPixelPrice != 0 && price != 0) {

            int startY = (mPositionRangeY.getStart() + mPositionRangeY.getEnd()) / 2;

            if (price > 0) {
                y = (int) (startY - price / mPerPixelPrice);
            } else {
                y = (int) (startY + Math.abs(price) / mPerPixelPrice);
            }

            if (y >= mPositionRangeY.getStart()) {
                y = mPositionRangeY.getStart();
            } else if (y < mPositionRangeY.getEnd()) {
                y = mPositionRangeY.getEnd();
            }

        }
        else {
            y = (mPositionRangeY.getStart() + mPositionRangeY.getEnd()) / 2;
        }

        return y;
    }

    /**
     * Same mapping as getYForPrice, but the result is not limited to the pixel range, so a price
     * outside the range gives a position past either edge.
     */
    @Override
    public int getClampedYForPrice(double price)
    {
        int y;

        if (mPerPixelPrice != 0 && price != 0) {

            int startY = (mPositionRangeY.getStart() + mPositionRangeY.getEnd()) / 2;

            if (price > 0) {
                y = (int) (startY - price / mPerPixelPrice);
            } else {
                y = (int) (startY + Math.abs(price) / mPerPixelPrice);
            }

        }
        else {
            y = (mPositionRangeY.getStart() + mPositionRangeY.getEnd()) / 2;
        }

        return y;
    }

    @Override
    public int getTopY() {
        return mPositionRangeY.getStart();
    }

    @Override
    public int getBottomY() {
        return mPositionRangeY.getEnd();
    }

    /**
     * Only a price above the current top changes the scale. The return value reports whether the
     * scale was widened, not whether the price fit.
     */
    @Override
    public boolean isPriceInRange(double price) {

        //does it will be changed?
        boolean valueChanged = false;

        //calculate price range
        if (price > mCurrentTopPrice) {
            mCurrentTopPrice = price;

            valueChanged = true;
        }

        if (valueChanged) {
            expandRange();

            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }

        return valueChanged;
    }

    /**
     * Mirror of isPriceInRange for the lower bound: only a price below the current bottom widens
     * the scale and returns true.
     */
    @Override
    public boolean isHighInRange(double price) {

        //does it will be changed?
        boolean valueChanged = false;

        //calculate price range
        if (price < mCurrentDownPrice) {
            mCurrentDownPrice = price;

            valueChanged = true;
        }

        if (valueChanged) {
            expandRange();

            mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
        }

        return valueChanged;
    }

    @Override
    public void setRange(int startX, int stopX)
    {
        mPositionRangeY = new IndexRange(startX, stopX);

        mPerPixelPrice = (mCurrentTopPrice-mCurrentDownPrice)/(startX-stopX);
    }

    @Override
    public void recalculate() {

        //reset top/bottom price
        mCurrentTopPrice = 0f;
        mCurrentDownPrice = 0f;

        //reset extra spacing
        expandRange();

        mPerPixelPrice = (mCurrentTopPrice - mCurrentDownPrice) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());

        mHighestVolume = 0;
    }

    // Makes the range symmetric around zero, widened by mRate
    private void expandRange() {

        // The larger magnitude of the two bounds, times one plus mRate, becomes both bounds. With
        // top 10, bottom -4 and rate 0.1, the range becomes -11 to 11.
        mCurrentTopPrice = Math.max(Math.abs(mCurrentTopPrice) * (1f + mRate), Math.abs(mCurrentDownPrice) * (1f + mRate));
        mCurrentDownPrice = 0f - mCurrentTopPrice;
    }

    @Override
    public double getPerPixelPrice() {
        return mPerPixelPrice;
    }

    @Override
    public void setScale(int startY, int endY, double currentTopPrice, double currentDownPrice, double perPixelPrice)
    {
        // The values are stored as given with no recomputation, so the caller must pass a
        // per-pixel value consistent with the range and prices.
        mPositionRangeY = new IndexRange(startY, endY);
        mCurrentTopPrice = currentTopPrice;
        mCurrentDownPrice = currentDownPrice;
        mPerPixelPrice = perPixelPrice;
    }

    @Override
    public void setRecalcEnabled(boolean enabled) {
    }

    @Override
    public double getTopPrice() {
        return 0.0;
    }

    @Override
    public void setDownPrice(double price) {
    }

    @Override
    public double getDownPrice() {
        return 0.0;
    }
}
