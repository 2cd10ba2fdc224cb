/*
 * Converts between prices and vertical pixel positions for one price band, using a linear ratio of
 * price per pixel. The constructor and setRange build the pixel range from top and bottom;
 * isInBand replaces the price limits. Each of them recomputes mPerPixelPrice from the current
 * limits and range, and getPriceAt and isPriceInRange both measure from the down limit and the
 * range's start. If the range's start equals its end, the ratio comes from a division by zero,
 * which in double arithmetic gives an infinite or NaN value.
 */
package com.garnebex.djcoreview.chart.price;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.PriceSeries;

public class LinearPriceScale implements PriceSeries {


	protected double mUplimit;

	protected	 double mDownlimit;

	protected IndexRange mPositionRangeY;

	protected double mPerPixelPrice;

	public LinearPriceScale(double dUplimit, double dDownLimit, int top, int bottom)
	{
		mUplimit = dUplimit;
		mDownlimit = dDownLimit;
		mPositionRangeY = new IndexRange(top, bottom);
		// With limits 110 and 100, top 200 and bottom 0, each pixel is worth 10 / 200 = 0.05 in
		// price.
		mPerPixelPrice = (mUplimit - mDownlimit) / (top - bottom);
	}

	// Recomputes the per-pixel price for the given limits; returns false when they equal the current ones.
	@Override
	public boolean isInBand(double value, double uplimit, double downlimit) {

		if( mUplimit == uplimit && mDownlimit == downlimit)
		{
			return false;
		}
		
		// The stored limits and the ratio change together, so later mappings measure from the new
		// down limit.
		mUplimit = uplimit;
		mDownlimit = downlimit;
		mPerPixelPrice = (uplimit - downlimit) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		return true;
	}

	@Override
	public boolean getYForPrice(double price) {
		return false;
	}

	@Override
	public boolean getClampedYForPrice(double price) {
		return false;
	}

	@Override
	public int isPriceInRange(double price) {

		// The price offset above the down limit is turned into pixels, truncated toward zero, and
		// subtracted from the start. With start 200, down limit 100 and ratio 0.05, price 105
		// gives 200 - 100 = 100; price 120 gives -200, which the checks below clamp to the end.
		int pt = (mPositionRangeY.getStart() - (int) ((price - mDownlimit) / mPerPixelPrice));

		if (pt > mPositionRangeY.getStart())
		{
			pt = mPositionRangeY.getStart();
		}
		else if (pt < mPositionRangeY.getEnd())
		{
			pt = mPositionRangeY.getEnd();
		}

		return pt;
	}

	@Override
	public void isHighInRange(double price) {
	}

	@Override
	public double getPriceAt(int y) {

		// This is the inverse of isPriceInRange without clamping: with start 200, ratio 0.05 and
		// down limit 100, y = 100 gives 100 + 5 = 105.
		double dis = (mPositionRangeY.getStart() - y) * mPerPixelPrice;
		
		return mDownlimit + dis;
	}

	@Override
	public	void setDownPrice(double price){
	}
	@Override
	public void setRange(int top, int bottom)
	{
		mPositionRangeY = new IndexRange(top, bottom);
		mPerPixelPrice = (mUplimit - mDownlimit) / (top - bottom);
	}

	@Override
	public double getTopY()
	{
		// This returns the up price limit, not a pixel coordinate.
		return mUplimit;
	}

	@Override
	public double getBottomY()
	{
		return mDownlimit;
	}

	@Override
	public double getPerPixelPrice() {
		
		return mPerPixelPrice;
	}

}
