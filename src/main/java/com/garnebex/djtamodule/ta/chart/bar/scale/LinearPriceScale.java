/*
 * Maps prices linearly onto a vertical pixel span. isAboveValue and isBelowValue feed observed
 * extremes, and each change recomputes the padded top and down prices and the price per pixel. The
 * pixel at the span start shows the down price, and the clamp in indexOfValue expects start >=
 * end. Several getters and setters expose fields under the interface's names; for example,
 * getBaseValue returns the padded top price and getLowValue the price per pixel. setOffset keeps a
 * running maximum volume.
 */
package com.garnebex.djtamodule.ta.chart.bar.scale;

import app.chart.render.points.IndexRange;
import d.a.b.a.model.IndicatorSeries;

/**
 * Maps prices linearly onto a vertical pixel range.
 */
public class LinearPriceScale implements IndicatorSeries {

	protected double mRangeHighPrice, mRangeLowPrice;
	protected double mMinStep;
	protected double mCurrentTopPrice, mCurrentDownPrice;
	protected IndexRange mPositionRangeY;
	protected boolean mIsHighUpdated, mIsLowUpdated;
	protected boolean mIsPositive;
	protected double mUpRatio, mDownRatio;
	protected double mPerPixelPrice;
	protected double mHighestVolume;

	/**
	 * @param upRatio
	 * @param downRatio
	 * @param topY
	 * @param downY
	 * @param isPositive
	 * @param minStep
	 */
	public LinearPriceScale(double upRatio, double downRatio, int topY, int downY, boolean isPositive, double minStep) {
		mUpRatio = upRatio;
		mDownRatio = downRatio;
		mRangeHighPrice = 0;
		mRangeLowPrice = 0;
		mIsHighUpdated = false;
		mIsLowUpdated = false;
		this.mIsPositive = isPositive;
		mMinStep = minStep;
		computeRange();
		mPositionRangeY = new IndexRange(topY, downY);
		// Example: topY 200, downY 0, top 110 and down 90 give 0.1 price per pixel.
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (topY - downY);
		this.mHighestVolume = 0.0d;
	}

	@Override
	public void setVisible(boolean visible) {
		// Toggles the clamp of the down price at zero; it takes effect on the next computeRange.
		mIsPositive = visible;
	}

	@Override
	public double getValueAt(int pixel) {
		// With the example scale, pixel 150 gives 90 + 50 * 0.1 = 95.
		double distance = (mPositionRangeY.getStart() - pixel) * mPerPixelPrice;
		return mCurrentDownPrice + distance;
	}

	@Override
	public int indexOfValue(double value) {
		// A zero price per pixel means a flat range, so every value maps to the start pixel.
		if(mPerPixelPrice == 0) {
			return mPositionRangeY.getStart();
		}
		// With the example scale, value 100 gives y = 200 - 10 / 0.1 = 100. The result is clamped
		// into the span.
		int y = mPositionRangeY.getStart() - (int)((value-mCurrentDownPrice) / mPerPixelPrice);
		if(y>=mPositionRangeY.getStart()) {
			y = mPositionRangeY.getStart();
		}
		else if(y<mPositionRangeY.getEnd()) {
			y = mPositionRangeY.getEnd();
		}
		return y;
	}

	// pads the price range by the up/down ratios, at least by the min step
	private void computeRange() {
		// Example: high 100, low 90, up ratio 0.1 and min step 2 give a gap of 10, an up size
		// raised from 1 to 2 and a top of 102. A down ratio of 0 adds nothing, so the down price
		// stays 90. If high equals low, half the high is used as the gap, and a zero gap becomes
		// 1.
		double gapPrice = mRangeHighPrice==mRangeLowPrice?mRangeHighPrice/2:mRangeHighPrice-mRangeLowPrice;
		gapPrice = gapPrice==0?1:gapPrice;
		gapPrice = Math.abs(gapPrice);
		double upSize = gapPrice * mUpRatio;
		double downSize = gapPrice * mDownRatio;
		upSize = upSize<mMinStep && mUpRatio!=0 ? mMinStep : upSize;
		downSize = downSize<mMinStep && mDownRatio!=0 ? mMinStep : downSize;
		double tempDownPrice = mRangeLowPrice - downSize;
		mCurrentTopPrice = mRangeHighPrice + upSize;
		mCurrentDownPrice = mIsPositive && tempDownPrice<0 ? 0 : tempDownPrice;

	}


	@Override
	public boolean isAboveValue(double highValue) {
		boolean changed;
		// The first call takes the value even if it is below the initial 0, so that 0 never stays
		// as the high.
		if (highValue > mRangeHighPrice || !mIsHighUpdated) {
			mRangeHighPrice = highValue;
			mIsHighUpdated = true;
			changed = true;
		}
		else
			changed = false;

		if (changed) {
			computeRange();
			mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		}
		return changed;
	}

	@Override
	public boolean isBelowValue(double lowValue) {
		boolean changed;
		// The first call likewise replaces the initial 0 low.
		if (lowValue < mRangeLowPrice || !mIsLowUpdated) {
			mRangeLowPrice = lowValue;
			mIsLowUpdated = true;
			changed = true;
		}
		else
			changed = false;

		if(changed) {
			computeRange();
			mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		}
		return changed;
	}

	@Override
	public void setSpan(int top, int buttom) {
		mPositionRangeY = new IndexRange(top, buttom);
		// Prices stay as they are; only the pixel mapping is rebuilt.
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (top - buttom);
	}

	@Override
	public void reset() {
		// Returns to the constructed state and clears the volume maximum.
		mRangeHighPrice = 0;
		mRangeLowPrice = 0;
		mIsHighUpdated = false;
		mIsLowUpdated = false;
		computeRange();
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
		this.mHighestVolume = 0.0d;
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
	public void setLowValue(double value) {
		// Sets the minimum step used by the next computeRange.
		mMinStep = value;
	}

	@Override
	public void setWidth(double width) {
		// Overrides the padded top directly. The next change of high or low recomputes it and
		// discards this value.
		mCurrentTopPrice = width;
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
	}

	@Override
	public void setHeight(double height) {
		mCurrentDownPrice = height;
		mPerPixelPrice = ((mCurrentTopPrice) - (mCurrentDownPrice)) / (mPositionRangeY.getStart() - mPositionRangeY.getEnd());
	}

	@Override
	public double getWidth() {
		return mRangeHighPrice;
	}

	@Override
	public double getHeight() {
		return mRangeLowPrice;
	}

	@Override
	public void setOffset(double value) {
		// Keeps the largest value seen since the last reset.
		if(value > mHighestVolume) {
			this.mHighestVolume = value;
		}
	}

	@Override
	public double getOffset() {
		return mHighestVolume;
	}
}
